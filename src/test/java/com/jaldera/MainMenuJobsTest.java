package com.jaldera;

import static com.jaldera.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import com.jaldera.app.R;
import com.jaldera.season_bets.ActivitySeasonBets;
import com.jaldera.webservices.APIs;
import com.miratra.localmanager.AppPreferences;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

    @Test
    public void nameAndBalanceRefreshOnResume() throws Exception {
        JSONObject user = AppRunner.signIn();
        AppRunner.launch();
        // Built through an ActivityController from the launcher's started intent, so the test can
        // pause and resume the menu later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next()).setup();
        Activity menu = c.get();
        assertEquals(user.getString("name"), text(menu, R.id.tv_header));
        assertTrue(AppRunner.idle(() -> text(menu, R.id.textview_dollar).equals("1000"), 10000));
        // Edited while holding the server object's monitor, as the other tests do when they change
        // its records.
        synchronized (AppRunner.server()) {
            serverUser(user.getInt("id")).put("ob_price", 1234.5).put("name", "Renamed " + user.getInt("id"));
        }
        // The token set before resuming must reach the server; the first resume shows the balance
        // 1234.5 and sends the token, and the second shows the new name.
        AppPreferences.setToken(menu, "new-token");
        c.pause().resume();
        assertTrue(AppRunner.idle(() -> text(menu, R.id.textview_dollar).equals("1234.5"), 10000));
        assertEquals("new-token", serverUser(user.getInt("id")).getString("android_token"));
        c.pause().resume();
        assertEquals("Renamed " + user.getInt("id"), text(menu, R.id.tv_header));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        AppRunner.signIn();
        Activity menu = open(MainActivity.class, new Intent());
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // The screens that adapter positions 0 to 5 must start, in order.
        Class<?>[] screens = {ActivityMyJaldera.class, ActivityTournaments.class, ActivitySeasonBets.class,
                ActivitySitAndGo.class, ActivityLeaderBoard.class, ActivityShop.class};
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(screens[i].getName(), nextScreen());
        }
        click(menu, R.id.img_user);
        Intent settings = next();
        assertEquals(ActivitySettings.class.getName(), settings.getComponent().getClassName());
        click(open(ActivitySettings.class, settings), R.id.imgHistory);
        assertEquals(ActivityHistory.class.getName(), nextScreen());
    }

    /**
     * Creates a share for a tournament or season as the given user and returns the share_id of the
     * answer's share object.
     */
    private static String share(JSONObject user, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(APIs.URL_BASE + "api/mobile/share/tournament?email="
                + user.getString("email") + "&password=secret1&" + params).openConnection();
        c.setRequestMethod("POST");
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("share").getString("share_id");
    }

    @Test
    public void sharedLinkLeadsToLobbyOrSeasonOnceLoggedIn() throws Exception {
        JSONObject user = loggedOut();
        String tournamentCode = share(user, "tournament_id=101&private_id=");
        String seasonCode = share(user, "season_id=1&season_private_id=0");

        // logged out: the link opens the login screen, the lobby follows the login
        Activity login = open(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(APIs.URL_BASE + "share?code=" + tournamentCode)));
        type(login, R.id.edit_user_name, user.getString("email"));
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.btn_login);
        open(MainActivity.class, next());
        // After login the main menu starts first and the lobby after it, with the shared
        // tournament id as a string extra.
        Intent lobby = next();
        assertEquals(ActivityLobby.class.getName(), lobby.getComponent().getClassName());
        assertEquals("101", lobby.getStringExtra("tournament_id"));

        // logged in: straight to the main menu, then the season screen
        open(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(APIs.URL_BASE + "share?code=" + seasonCode)));
        // Already logged in, the season link goes straight to the main menu and then to the season
        // screen with season_id 1.
        open(MainActivity.class, next());
        Intent season = next();
        assertEquals(ActivitySeasonBets.class.getName(), season.getComponent().getClassName());
        assertEquals("1", season.getStringExtra("season_id"));
    }
}
