/*
 * Holds the small user actions that the screen tests share. These steps find text in view trees
 * and rows, answer the latest dialog and follow to the next started activity. They also wait for
 * log lines and act on or read the fake server directly. Most waits go through AppRunner.idle with
 * a 10-second limit. On timeout, a step returns null or false or fails on a later line instead of
 * throwing at once.
 */
package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.miratra.localmanager.AppPreferences;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** A user's steps on the screens of the season, shop and push tests. Not a test. */
final class ScreenSteps {
    private ScreenSteps() { }

    static boolean shows(View v, String text) {
        // Searches depth first: a TextView with exactly this text matches, and a group matches
        // when any child does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static View row(RecyclerView list, String text) {
        // Only the list's attached children are searched, so a row that is scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    static View waitRow(RecyclerView list, String text) {
        AppRunner.idle(() -> row(list, text) != null, 10000);
        // Gives null when no row shows the text within 10 seconds.
        return row(list, text);
    }

    static void press(int button) {
        // Waits until the latest dialog is showing, then clicks one of its buttons by its dialog
        // button constant.
        AppRunner.idle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // An idle with a limit of 0 runs the work that the click posted before the caller goes on.
        AppRunner.idle(() -> true, 0);
    }

    /** Goes on to the activity the app started last, as the system would. */
    static <T extends Activity> T next(Class<T> cls) {
        // Reading the next started activity takes it off the queue, so each started activity can
        // be followed only once.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Billing results reach the screens' listeners, which only log them. */
    static boolean logged(String tag, String part) {
        // The test can only see the result in the log, so it waits up to 10 seconds for a matching
        // line.
        return AppRunner.idle(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part)), 10000);
    }

    /** The signed-in player's request straight to the server, to set up a state. */
    static JSONObject post(String op, String query) throws Exception {
        String email = AppPreferences.getUserEmail(RuntimeEnvironment.getApplication());
        // The credentials ride in the query string, and "secret1" must match the password the
        // server was given for the player.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.serverUrl() + "api/mobile/" + op + "?email=" + email
                + "&password=secret1&" + query).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The player's state on the server: [enrolled in season 2, purchases reported, balance]. */
    static double[] account(JSONObject user) {
        // Doubles let the two counts share the array with the balance, which sums ob_price over
        // the player's user record.
        double[] a = new double[3];
        for (JSONObject e : AppRunner.server().enrollments) a[0] += e.optInt("user") == user.optInt("id") && e.optInt("season") == 2 ? 1 : 0;
        for (JSONObject p : AppRunner.server().purchases) a[1] += p.optInt("user_id") == user.optInt("id") ? 1 : 0;
        for (JSONObject u : AppRunner.server().users) a[2] += u.optInt("id") == user.optInt("id") ? u.optDouble("ob_price") : 0;
        return a;
    }
}
