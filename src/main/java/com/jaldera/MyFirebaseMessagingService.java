/*
 * Receives Firebase Cloud Messaging events. It saves each refreshed token to preferences, where
 * SignUp reads it as the device token sent to the server. For each data message it copies the bet
 * and tournament IDs into fields, then builds a system notification. That notification uses the
 * app name as its title and the "body" value as its text. Tapping it opens either the lobby or the
 * finished-bets history, depending on the "bet_invited" flag. The fields carry state from
 * onMessageReceived into sendNotification(String, String), so they must be set before that method
 * runs.
 */
package com.jaldera;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miratra.localmanager.AppPreferences;
import com.miratra.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldera.app.R;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

/**
 * Overwritten on every received message; a key missing from the data payload leaves its field
 * null.
 */
String betId,betInvited,tournament_id;
    private static final String TAG = "MyFirebaseMsgService";


    @Override
    public void onNewToken(String s) {
        Logger.debug("Refreshed token");
        // Stored so that registration can later send it as "android_token".
        AppPreferences.setToken(this, s);
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "full: " + remoteMessage.toString());
        Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        Log.d(TAG, "Message data payload: " + remoteMessage.getMessageId());
        Log.d(TAG, "Message data payload: " + remoteMessage.getMessageType());
        // Only the data payload drives the notification. The title always comes from the app_name
        // string, whatever the notification part of the message holds.
        Map<String, String> data = remoteMessage.getData();
        String payloadBody = data.get("body");
        betId = data.get ("bet_id");
        betInvited = data.get("bet_invited");
        tournament_id = data.get("tournament_id");
        Log.d(TAG, "Message data payloadBody: " + payloadBody);
        Log.e(TAG, "Message data payloadBody: " + payloadBody);
        Log.e(TAG, "Message data payloadmsgBetId: " + betId+ ", tournament_id: " +tournament_id +", bet_invited: "+betInvited);
        Log.e(TAG, "Message data getMessageId: " + remoteMessage.getNotification());
        sendNotification(getResources().getString(R.string.app_name),payloadBody);


    }
    /**
     * Builds a notification from the message's notification part on the resource-defined channel.
     * The ID is always 0, so each call replaces the notification shown by the previous call.
     */
    private void sendNotification(RemoteMessage messageBody) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The long millisecond clock is cast to int, which keeps its low 32 bits. The result
        // differs from call to call and serves as the PendingIntent request code, so a new
        // PendingIntent is made rather than an earlier one being matched.
        int notificationID = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationID, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                        .setTicker(getApplicationContext().getResources().getString(R.string.app_name))
                        .setContentTitle("MyContentTitle")
                        .setContentText(messageBody.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis());
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
    /**
     * Chooses the screen to open from the fields set in onMessageReceived, then posts a
     * notification whose expanded form shows the whole message text.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        Intent intent;

        // With bet_invited equal to "1", the tap opens the lobby for tournament_id, adding bet_id
        // as "private_id" only when it is non-empty. Any other value, including null, opens the
        // finished-bets screen on its history fragment.
        if(betInvited != null && betInvited.equals("1")){
            intent= new Intent(getApplicationContext(), ActivityLobby.class).putExtra("tournament_id",tournament_id);
            if (betId != null && !betId.isEmpty()){
                intent= intent.putExtra("private_id",betId);
            }

        }else{
            intent = new Intent(getApplicationContext(), ActivityMyJalderaFinished.class)
                    .putExtra("bet_id", betId)
                    .putExtra("tournament_id", tournament_id)
                    .putExtra("status", "status")
                    .putExtra("fragment", "history");
        }

        // Sent to whichever screen opens, so that screen can tell it was launched from a
        // notification.
        intent.putExtra("press_back_to_home_after_notification_clicked",true);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        int notificationID = (int) System.currentTimeMillis();
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationID, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A fixed channel ID, which the Oreo branch below creates so the notification has a
        // channel to post to.
        String channelId = "my_channel_id_01";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                        .setTicker(getApplicationContext().getResources().getString(R.string.app_name))
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))

                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis());
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Random random = new Random();
        // nextInt(8999) gives 0 to 8998, so m falls in 1000 to 9998. Each message therefore
        // usually gets its own notification instead of replacing the last one, but two messages
        // can draw the same number.
        int m = random.nextInt(9999 - 1000) + 1000;


        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel human readable title", importance);

            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(m/* ID of notification */, notificationBuilder.build());
    }
}
