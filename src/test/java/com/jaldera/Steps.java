package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.SeekBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on the screens of the tournament jobs: open the next screen, tap rows, read texts. */
final class Steps {
    private Steps() { }

    /** Opens the screen the app just started, as the system would, after checking it is of the given class. */
    static <T extends Activity> T next(Class<T> cls) {
        return open(cls).get();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        AppRunner.idle(() -> false, 0);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** The row view at an adapter position, scrolled into place. */
    static View row(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        rv.scrollToPosition(position);
        AppRunner.idle(() -> rv.findViewHolderForAdapterPosition(position) != null, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Texts of the views with this id in every row of a list, in order. */
    static List<String> texts(Activity a, int listId, int textId) {
        RecyclerView rv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            TextView t = row(a, listId, p).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text shown under a view. */
    static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(shown(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** A call to the game server as another device of a player would make it. */
    static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.serverUrl() + "api/mobile/" + path + "?" + q).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Taps the list row whose textview_name reads name. */
    static void tapRow(Activity a, String name) {
        List<String> names = texts(a, com.jaldera.app.R.id.recyclerView, com.jaldera.app.R.id.textview_name);
        RecyclerView rv = a.findViewById(com.jaldera.app.R.id.recyclerView);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            TextView t = row(a, com.jaldera.app.R.id.recyclerView, p).findViewById(com.jaldera.app.R.id.textview_name);
            if (t != null && t.getText().toString().equals(name)) {
                row(a, com.jaldera.app.R.id.recyclerView, p).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not in " + names);
    }

    /** The alert on screen (waiting for it), after checking its message. */
    static AlertDialog alert(String message) {
        AppRunner.idle(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        }, 10000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no alert", d != null && d.isShowing() && !(d instanceof ProgressDialog));
        if (message != null) assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    /** Drags a seek bar to progress as a finger would: touch, move, release. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    /** The server's copy of a player. */
    static JSONObject user(JSONObject signedIn) {
        for (JSONObject u : AppRunner.server().users)
            if (u.optInt("id") == signedIn.optInt("id")) return u;
        throw new AssertionError("no user " + signedIn);
    }
}
