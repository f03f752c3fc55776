package com.jaldera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.jaldera.app.R;
import com.miratra.localmanager.AppPreferences;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on a screen, for the account and main-menu tests; not a test itself. */
final class Steps {
    private static HttpServer web;

    private Steps() { }

    /** A player known to the server, logged out on this device (password "secret1"). */
    static JSONObject loggedOut() throws Exception {
        JSONObject user = AppRunner.signIn();
        AppPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        return user;
    }

    static JSONObject serverUser(int id) {
        for (JSONObject u : AppRunner.server().users) if (u.optInt("id") == id) return u;
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the app started (waits for it). */
    static Intent next() {
        Intent[] i = new Intent[1];
        AppRunner.idle(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return i[0];
    }

    static String nextScreen() {
        return next().getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRunner.idle(() -> false, 100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the alert on screen (not a progress dialog); closes it. */
    static String alert() {
        AppRunner.idle(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        }, 10000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }

    /**
     * The snackbar's text; the clock runs on so one a past test left queued can go. Then it runs on
     * until this one has left, as on a device: a snackbar shown while another is still up waits in
     * a queue that holds it only weakly, and a garbage collection there loses it.
     */
    static String snackbar(Activity a) {
        String[] s = new String[1];
        AppRunner.idle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (s[0] = find(a.getWindow().getDecorView())) != null;
        }, 10000);
        AppRunner.idle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return find(a.getWindow().getDecorView()) == null;
        }, 10000);
        return s[0];
    }

    private static String find(View v) {
        if (v.getId() == R.id.snackbar_text) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = find(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /** A picture file, as a gallery holds it. */
    static File picture(int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        File f = File.createTempFile("gallery", ".png");
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picks an avatar through the picker and cropper, answering the system's picker; returns the stored path. */
    static String pickAvatar(Activity screen, int button) throws Exception {
        click(screen, button);
        Intent pickerIntent = next();
        Activity picker = open(ImagePickerActivity.class, pickerIntent);
        Intent cropIntent = next();
        Activity crop = open(CropImageActivity.class, cropIntent);
        Intent getContent = next();
        if (!Intent.ACTION_GET_CONTENT.equals(getContent.getAction())) throw new AssertionError(getContent);
        shadowOf(crop).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 200))));
        shadowOf(picker).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(screen).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent().getStringExtra("destination");
    }

    /** Serves the body on 127.0.0.1 with the given status; returns its URL. */
    static synchronized String serve(int status, byte[] body) throws Exception {
        if (web == null) {
            web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            web.start();
        }
        String path = "/r" + System.nanoTime();
        web.createContext(path, ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    static String serve(int status, String text) throws Exception {
        return serve(status, text.getBytes("UTF-8"));
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
