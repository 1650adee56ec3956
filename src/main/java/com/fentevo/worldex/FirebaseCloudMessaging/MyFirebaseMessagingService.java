/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications.
 * onMessageReceived reads the initiatetitle, initiatebody and initiateActivity keys and hands them
 * to sendNotification. sendNotification opens AssignedPickups when SharedPreferenceManager reports
 * stored preferences, otherwise SplashScreenActivity, and passes initiateActivity on as the
 * REQUESTID extra. Notification IDs come from a per-instance counter seeded from the clock, so
 * separate messages do not replace each other.
 */
package com.fentevo.worldex.FirebaseCloudMessaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fentevo.worldex.Activities.AssignedPickups;
import com.fentevo.worldex.Activities.SplashScreenActivity;
import com.fentevo.worldex.R;
import com.fentevo.worldex.SharedPreferenceManager.SharedPreferenceManager;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the value fits an int. The same
     * number is used as the PendingIntent request code and, after each post, incremented as the
     * notification ID.
     */
    int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        //Calling method to generate notification
        if (remoteMessage != null) {
            // Map.get returns null for an absent key, and that null is passed on as the title,
            // body or extra. Any exception while building or posting is printed and swallowed.
            try {
                Map<String, String> params = remoteMessage.getData();
                sendNotification(params.get("initiatetitle"), params.get("initiatebody"), params.get("initiateActivity"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String title, String messageBody, String response) {
        Class<?> tClass = SplashScreenActivity.class;
        if (SharedPreferenceManager.getSharedPreferenceExistence(this)) {
            tClass = AssignedPickups.class;
        }
        Intent intent = new Intent(this, tClass);
        intent.putExtra("FROMPAGE", "NOTIFICATION");
        intent.putExtra("REQUESTID", response);
        // A distinct action per call makes this Intent unequal to earlier ones, so the system
        // creates a new PendingIntent carrying the current extras instead of matching an existing
        // one.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // If the target activity is already in the task, the activities above it are finished and
        // it receives this Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a second tap on the same
        // notification launches nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification when tapped, and ongoing keeps the user from
        // swiping it away.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSound(defaultSoundUri)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        // The expanded view shows the full body and title, which a single collapsed line would cut
        // off.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(messageBody);
        notificationBuilder.setStyle(bigTextStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Post-incrementing gives the next message handled by this service instance the next ID,
        // so earlier notifications stay visible.
        notificationManager.notify(notificationId++, notificationBuilder.build());
    }
}
