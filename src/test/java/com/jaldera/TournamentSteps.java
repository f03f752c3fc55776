package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jaldera.app.R;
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

/** What a player does on the screens of the tournament jobs: follow to the next screen, tap rows, read texts. */
final class TournamentSteps {
    private TournamentSteps() { }

    /** The screen the app just asked for, after checking its class. */
    static Intent started(Class<?> cls) {
        AppRunner.idle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    static <T extends Activity> T next(Class<T> cls) {
        return open(cls).get();
    }

    static View row(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        rv.scrollToPosition(position);
        AppRunner.idle(() -> rv.findViewHolderForAdapterPosition(position) != null, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the main list to hold that many rows (-1: some). */
    static void rows(Activity a, int count) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.idle(() -> count < 0 ? rv.getAdapter().getItemCount() > 0 : rv.getAdapter().getItemCount() == count, 10000));
    }

    /** Texts of the views with this id in the rows of the main list, in order. */
    static List<String> texts(Activity a, int textId) {
        List<String> out = new ArrayList<>();
        for (int p = 0; p < ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount(); p++) {
            TextView t = row(a, R.id.recyclerView, p).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static List<String> values(View v, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(text(v, id));
        return out;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(shown(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The row of the main list whose name reads name. */
    static View rowNamed(Activity a, String name) {
        for (int p = 0; p < ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount(); p++) {
            View row = row(a, R.id.recyclerView, p);
            if (row.findViewById(R.id.textview_name) != null && text(row, R.id.textview_name).equals(name)) return row;
        }
        throw new AssertionError(name + " not in " + texts(a, R.id.textview_name));
    }

    /** Taps the row of the main list whose name reads name. */
    static void tapRow(Activity a, String name) {
        rowNamed(a, name).performClick();
    }

    /** The alert on screen (waiting for it), after checking its message unless null. */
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

    static void ok(String message) {
        alert(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Drags a seek bar to progress as a finger would: touch, move, release. */
    static void drag(View bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf((SeekBar) bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch((SeekBar) bar);
        ((SeekBar) bar).setProgress(progress);
        l.onProgressChanged((SeekBar) bar, progress, true);
        l.onStopTrackingTouch((SeekBar) bar);
    }

    /** A call to the game server as another phone of a player would make it. */
    static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.serverUrl() + "api/mobile/" + path + "?" + q.substring(1)).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static JSONObject user(JSONObject player) {
        for (JSONObject u : AppRunner.server().users)
            if (u.optInt("id") == player.optInt("id")) return u;
        throw new AssertionError("no user " + player);
    }

    static JSONObject last(List<JSONObject> state) {
        return state.get(state.size() - 1);
    }
}
