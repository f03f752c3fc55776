/*
 * Checks SafeJSONObject and SafeJSONArray parsing, and how Request sends a server answer either to
 * its callback or to the screen. Each Request case launches a screen with AppRunner, points a
 * Request at a URL that serve makes from a status and a body, and reads back what the recording
 * Answer got. JSON codes 1 to 3 reach onRequestComplete while the progress dialog is still
 * showing. Other codes and unparsable bodies are shown on the screen instead, and HTTP or
 * connection failures go to onRequestError and then to an alert.
 */
package com.jaldera;

import static com.jaldera.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebServiceRulesTest {

    @Test
    public void safeJsonCoercesGivesDefaultsForAbsentKeysAndLiveChildren() {
        // Numbers and booleans arrive as strings, and one key holds a string of the wrong type, so
        // both the coercion and the fallback of the getters are tested.
        SafeJSONObject o = new SafeJSONObject("{\"n\":\"5\",\"bad\":\"x\",\"b\":\"true\",\"i\":7,\"nul\":null,"
                + "\"child\":{\"a\":1},\"list\":[{\"a\":1},2]}");
        // Trace: "5" reads as 5, "x" falls back to 0, "true" reads as true, the number 7 reads as
        // the string "7", and a JSON null reads as the empty string.
        assertEquals(List.of(5, 0, true, "7", ""), List.of(o.getInt("n"), o.getInt("bad"), o.getBoolean("b"), o.getString("i"), o.getString("nul")));
        // An absent key gives the type's default for scalars, but null for objects and arrays.
        assertEquals(List.of("", 0, 0.0, false), List.of(o.getString("no"), o.getInt("no"), o.getDouble("no"), o.getBoolean("no")));
        assertNull(o.getJSONObject("no"));
        assertNull(o.getJSONArray("no"));
        // Unparsable text gives an empty object rather than an exception.
        assertEquals(0, new SafeJSONObject("not json").length());
        // The children returned by the getters are edited, then the parent is serialised and
        // parsed again; the edits survive, so the getters return live children.
        o.getJSONObject("child").putInt("a", 2);
        o.getJSONArray("list").getJSONObject(0).putString("k", "v");
        assertEquals("{\"a\":2}", new SafeJSONObject(o.toString()).getJSONObject("child").toString());
        SafeJSONArray list = new SafeJSONObject(o.toString()).getJSONArray("list");
        assertEquals("v", list.getJSONObject(0).getString("k"));
        // In the array, a non-object element and an index out of range both give null from
        // getJSONObject; getInt gives 2 and the default 0.
        assertNull(list.getJSONObject(1));
        assertNull(list.getJSONObject(9));
        assertEquals(List.of(2, 0), List.of(list.getInt(1), list.getInt(9)));
    }

    /** Records what Request hands the screen. */
    private static final class Answer implements AsyncTaskCallBack {
        /**
         * Holds the callback arguments in call order, plus whether the dialog was showing, so one
         * list comparison checks them all.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void onRequestComplete(String result, Dialog dialog) {
            got.add(result);
            got.add(dialog.isShowing());
            // isShowing is recorded before dismissing, which is what lets the tests show that
            // Request leaves the dialog open for the callback.
            dialog.dismiss();
        }

        @Override
        public void onRequestError(int httpCode, String error, Dialog dialog) {
            got.add(httpCode);
            got.add(error);
            got.add(dialog.isShowing());
            dialog.dismiss();
        }
    }

    /** Sends a request from the screen; waits for the callback when one is due. */
    private static Answer call(Activity a, String url, boolean callback) {
        Answer answer = new Answer();
        Request r = new Request(a, url);
        r.setParams("q", "1");
        r.executeString(answer);
        // Cases that end on the screen never call back, so waiting would only run out the timeout;
        // those callers pass false and check the screen instead.
        if (callback) AppRunner.idle(() -> !answer.got.isEmpty(), 10000);
        return answer;
    }

    @Test
    public void codesOneToThreeReachTheScreenOthersShowTheMessage() throws Exception {
        Activity a = AppRunner.launch();
        for (int code = 1; code <= 3; code++) {
            String body = "{\"code\":" + code + ",\"data\":{\"id\":" + code + "}}";
            Answer answer = call(a, serve(200, body), true);
            assertEquals(List.of(body, true), answer.got);
        }
        // Code 0 never reaches the callback: its message goes to a snackbar and the progress
        // dialog is closed.
        Answer refused = call(a, serve(200, "{\"code\":0,\"message\":\"Not enough points\"}"), false);
        assertEquals("Not enough points", snackbar(a));
        assertTrue(refused.got.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Code 7 with an empty message falls back to the generic error title.
        Activity b = AppRunner.launch();
        Answer other = call(b, serve(200, "{\"code\":7,\"message\":\"\"}"), false);
        assertEquals(b.getString(R.string.string_alert_title_error), snackbar(b));
        assertTrue(other.got.isEmpty());
        Answer unread = call(b, serve(200, "<html>Service Unavailable</html>"), false); // no JSON: the dialog closes
        // Read right after the call, so the check at the end looks at this request's progress
        // dialog and not at the alert.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(b.getString(R.string.string_alert_msg_server_not_responding), alert());
        assertTrue(unread.got.isEmpty());
        assertFalse(progress.isShowing());
    }

    @Test
    public void httpErrorsReachOnRequestErrorThenAnAlert() throws Exception {
        Activity a = AppRunner.launch();
        Answer failed = call(a, serve(500, "down for maintenance"), true);
        // The error text is a kind tag followed by the raw body, and the dialog is still open when
        // onRequestError runs.
        assertEquals(List.of(500, "responseFromServerError - down for maintenance", true), failed.got);
        assertEquals(a.getString(R.string.response_from_server_error), alert());
        // Binds a free loopback port and closes it at once, so nothing listens there; the failed
        // connection arrives as code 0 with a null detail.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/v2/";
        closed.close();
        Answer lost = call(a, unreachable, true);
        assertEquals(List.of(0, "connectionError - null", true), lost.got);
        assertEquals(a.getString(R.string.connection_error), alert());
    }
}
