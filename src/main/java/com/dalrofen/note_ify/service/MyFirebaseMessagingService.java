/*
 * Receives Firebase Cloud Messaging messages and turns qualifying ones into a local notification
 * that opens LaunchActivity. onMessageReceived shows one only when a Firebase user is signed in,
 * the "notificationsOn" preference is true, the data payload has a "title", and "click_action"
 * equals one fixed action string. showNotification then uses the same "General Notifications"
 * channel and styling as ReminderReceiver.
 */
package com.dalrofen.note_ify.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalrofen.note_ify.LaunchActivity;
import com.dalrofen.note_ify.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The service is itself a Context, so context is the service instance.
     */
    private final Context context = this;

    private void showNotification(String title, String body) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is fixed, so every push notification builds its PendingIntent in the same
        // slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "General Notifications";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "General Notifications",
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "General Notifications")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);
        // Notification id 0 is fixed, so each new push replaces the previous one if it is still
        // shown. A reminder whose "id" extra was missing also posts under 0, so the two can
        // replace each other.
        Notification notification = notificationBuilder.build();

        // Deliver the notification
        NotificationManagerCompat.from(context).notify(0, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

            // A missing key reads as true, so notifications stay on until the preference is stored
            // as false.
            if(sharedPrefs.getBoolean("notificationsOn", true)) {
                if (remoteMessage.getData().get("title") != null) {
                    // Set up variables
                    String notificationTitle = remoteMessage.getData().get("title");
                    // "body" may be absent, which leaves the content text null while the title is
                    // present.
                    String notificationMessage = remoteMessage.getData().get("body");

                    // Check if right notification should be shown
                    String clickAction = remoteMessage.getData().get("click_action");
                    // Messages whose "click_action" is missing or different are dropped without a
                    // notification; clickAction is checked for null before equals is called.
                    if(clickAction != null && clickAction.equals("com.dalrofen.note_ify.FirebasePushNotifications.TARGETNOTIFICATIONFEATURE")) {
                        showNotification(notificationTitle, notificationMessage);
                    }
                }
            }
        }
    }
}
