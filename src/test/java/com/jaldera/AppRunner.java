package com.jaldera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import com.miratra.localmanager.AppPreferences;
import gameserver.GameServer;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import store.PlayStoreInstaller;

/**
 * Does the host's part for the start and the tests: one game-server stand-in on 127.0.0.1 for the
 * whole run (APIs.URL_BASE is fixed once read), permissions, the store stand-in, the launcher.
 */
public final class AppRunner {
    private static GameServer server;

    private AppRunner() { }

    public static synchronized GameServer server() {
        if (server == null) {
            try {
                server = GameServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("jaldera.url_base", server.url());
        }
        return server;
    }

    public static String serverUrl() {
        return server().url();
    }

    /** Prepares the device as the Play Store and the user would: permissions and the store. */
    public static Application device() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // an installed app is signed; Robolectric's package has no signature of its own
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        PlayStoreInstaller.install(app);
        return app;
    }

    private static int users;

    /** A new player signed up on the server and logged in on the device, stored as LoginActivity stores it. */
    public static JSONObject signIn() throws Exception {
        device();
        String email = "player" + (++users) + "." + System.nanoTime() + "@test.example";
        String q = "username=" + URLEncoder.encode("Player " + email.substring(0, email.indexOf('@')), "UTF-8")
                + "&email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret1";
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "api/mobile/user/add?" + q).openConnection();
        c.setRequestMethod("POST");
        JSONObject user;
        try (InputStream in = c.getInputStream()) {
            user = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
        AppPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_user_id", user.getString("id"))
                .putString("pref_user_email", email)
                .putString("pref_user_password", "secret1")
                .putString("pref_user_data", user.toString()).apply();
        return user;
    }

    /** Opens the launcher activity as the home screen would. */
    public static Activity launch() throws Exception {
        device();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle(() -> false, 1000);
        return a;
    }

    /** Runs the main looper until the condition holds or the time is up; answers arrive there. */
    public static boolean idle(BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return until.getAsBoolean();
    }
}
