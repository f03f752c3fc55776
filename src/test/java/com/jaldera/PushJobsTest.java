/*
 * Follows a device token from the messaging service to the server and checks that pushed messages
 * open the right screen. onNewToken stores the token locally first. The login that follows, with
 * user data cleared, must carry that token to the server's user record. Each pushed message must
 * then post exactly one notification. Its content intent opens the lobby when bet_invited is "1"
 * and the finished-tournament screen when it is "0".
 */
package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldera.app.R;
import com.miratra.localmanager.AppPreferences;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void newTokenGoesWithTheNextLoginAndMessagesOpenLobbyOrResult() throws Exception {
        JSONObject user = AppRunner.signIn();
        // With the stored user data gone, the launched activity is the one whose login fields are
        // filled below.
        AppPreferences.removeKeys(RuntimeEnvironment.getApplication(), AppPreferences.PREF_KEY_USER_DATA);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        String token = "device-token-" + user.getInt("id");
        service.onNewToken(token);
        assertEquals(token, AppPreferences.getToken(service));

        Activity login = AppRunner.launch();
        ((TextView) login.findViewById(R.id.edit_user_name)).setText(user.getString("email"));
        ((TextView) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        AppRunner.idle(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        // The login request must have carried the new token, which the server keeps as
        // android_token.
        assertTrue(AppRunner.server().users.stream().anyMatch(u -> u.optInt("id") == user.optInt("id") && token.equals(u.optString("android_token"))));

        Notification invite = post(service, "Bob invites you", "1", "101");
        assertEquals("Bob invites you", shadowOf(invite).getContentText());
        TextView league = open(invite, ActivityLobby.class).findViewById(R.id.textview_league);
        // The league name appears only after the lobby loads tournament 101, hence the wait.
        assertTrue(AppRunner.idle(() -> "Premier Weekend".contentEquals(league.getText()), 10000));

        TextView sub = open(post(service, "Midweek Derby is over", "0", "301"), ActivityMyJalderaFinished.class).findViewById(R.id.tv_sub_header);
        // The finished screen shows the tournament id from the message, here 301.
        assertTrue(AppRunner.idle(() -> "Jaldera ID NO 301".contentEquals(sub.getText()), 10000));
    }

    private static Notification post(MyFirebaseMessagingService service, String body, String invited, String tournament) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications lets the count of exactly one below belong to this
        // message alone.
        nm.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("body", body)
                .addData("bet_invited", invited).addData("tournament_id", tournament).build());
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Taps the notification: the activity its content intent names opens. */
    private static Activity open(Notification n, Class<? extends Activity> expected) {
        // The saved intent is what tapping would send, so the opened activity gets the message's
        // extras.
        Intent content = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(expected.getName(), content.getComponent().getClassName());
        return Robolectric.buildActivity(expected, content).setup().get();
    }
}
