package com.jaldera;

import static com.jaldera.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebServiceRulesTest {

    @Test
    public void safeJsonCoercesAndGivesDefaultsForAbsentKeys() {
        SafeJSONObject o = new SafeJSONObject("{\"n\":\"5\",\"d\":\"2.5\",\"bad\":\"x\",\"b\":\"true\",\"i\":7,"
                + "\"nul\":null,\"child\":{\"a\":1},\"list\":[{\"a\":1},2]}");
        assertEquals(5, o.getInt("n"));
        assertEquals(2.5, o.getDouble("d"), 0);
        assertEquals(0, o.getInt("bad"));
        assertTrue(o.getBoolean("b"));
        assertEquals("7", o.getString("i"));
        assertEquals("", o.getString("nul"));
        assertEquals("", o.getString("none"));
        assertEquals(0, o.getInt("none"));
        assertEquals(0, o.getLong("none"));
        assertEquals(0, o.getDouble("none"), 0);
        assertFalse(o.getBoolean("none"));
        assertNull(o.getJSONObject("none"));
        assertNull(o.getJSONArray("none"));
        assertNull(o.getJSONObject("n"));
        assertEquals(0, new SafeJSONObject("not json").length());
        assertEquals(0, new SafeJSONObject((String) null).length());
        // children are live views of the parent
        o.getJSONObject("child").putInt("a", 2);
        assertSame(o.getJSONObject("child"), o.getJSONObject("child"));
        assertTrue(o.toString().contains("\"child\":{\"a\":2}"));
        SafeJSONArray list = o.getJSONArray("list");
        list.getJSONObject(0).putString("k", "v");
        assertTrue(new SafeJSONObject(o.toString()).getJSONArray("list").getJSONObject(0).getString("k").equals("v"));
        assertNull(list.getJSONObject(1));
        assertNull(list.getJSONObject(9));
        assertEquals(2, list.getInt(1));
        assertEquals(0, list.getInt(9));
        assertEquals(0, new SafeJSONArray("{}").length());
    }

    /** Records what Request hands the screen. */
    private static final class Answer implements AsyncTaskCallBack {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onRequestComplete(String result, Dialog dialog) {
            got.add(result);
            got.add(dialog.isShowing());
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
        Answer refused = call(a, serve(200, "{\"code\":0,\"message\":\"Not enough points\"}"), false);
        assertEquals("Not enough points", snackbar(a));
        assertTrue(refused.got.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Activity b = AppRunner.launch();
        Answer other = call(b, serve(200, "{\"code\":7,\"message\":\"\"}"), false);
        assertEquals(b.getString(R.string.string_alert_title_error), snackbar(b));
        assertTrue(other.got.isEmpty());
    }

    @Test
    public void httpErrorsReachOnRequestErrorThenAnAlert() throws Exception {
        Activity a = AppRunner.launch();
        Answer failed = call(a, serve(500, "down for maintenance"), true);
        assertEquals(List.of(500, "responseFromServerError - down for maintenance", true), failed.got);
        assertEquals(a.getString(R.string.response_from_server_error), alert());
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/v2/";
        closed.close();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        Answer lost = call(a, unreachable, true);
        assertEquals(List.of(0, "connectionError - null", true), lost.got);
        assertEquals(a.getString(R.string.connection_error), alertAfter(first));
    }
}
