/*
 * Handles a reminder alarm broadcast. It copies the event title, time, id and note id extras into
 * fields, resolves the user id from Firebase Auth or shared preferences, then either opens the
 * reminder's note or posts a notification. With a signed-in user, loadReminderNote lists the
 * user's Firestore folders, searches each folder's subcollection for the note id, fetches the
 * matching document and hands the Note to NoteSaver.openNote; a failed step falls back to a
 * notification that opens MainActivity. Without a user it posts a notification that opens
 * LaunchActivity. onReceive must fill the fields first, because the asynchronous listeners read
 * them later.
 */
package com.dalrofen.note_ify.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.LaunchActivity;
import com.dalrofen.note_ify.MainActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.actions.NoteSaver;
import com.dalrofen.note_ify.object.Note;

public class ReminderReceiver extends BroadcastReceiver {

    // Database
    private FirebaseFirestore firestore;

    // Vars
    private String userId;
    private String event;
    private String time;
    /**
     * requestId is both the PendingIntent request code and the notification id, so a later
     * reminder with the same id replaces the earlier notification. It is 0 when the "id" extra is
     * absent.
     */
    private int requestId;

    private String noteId;

    /**
     * Stored so the Firestore listeners, which complete asynchronously, can still build intents
     * and notifications.
     */
    private Context context;

    /**
     * Runs three nested asynchronous lookups. First it lists the folders under
     * Users/{userId}/Main. It then queries each folder's subcollection, which has the same name as
     * the folder id, for documents whose "noteId" field equals noteId. For each match it fetches
     * the document whose id is noteId. Each failed task posts a notification that opens
     * MainActivity; a query that succeeds but finds nothing makes no further call.
     */
    private void loadReminderNote() {
        if(userId != null && noteId != null) {
            // Only exceptions thrown while starting the first query land in this catch. A task
            // that later fails is handled inside its listener when isSuccessful() is false.
            try {
                // Search every folder for the note with this id, then load and save it
                firestore.collection("Users")
                    .document(userId)
                    .collection("Main")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if(task.isSuccessful()) {
                                // Each folder starts its own query. With three folders whose
                                // queries all fail, showReminderNotification runs three times, but
                                // the shared requestId leaves one visible notification.
                                for(QueryDocumentSnapshot mainFolder: task.getResult()) {
                                    // folderId is captured by the inner listeners and later passed
                                    // to openNote, so the note opens in the folder where it was
                                    // found.
                                    String folderId = mainFolder.getId();
                                    firestore.collection("Users")
                                        .document(userId)
                                        .collection("Main")
                                        .document(folderId)
                                        .collection(folderId)
                                        .whereEqualTo("noteId", noteId)
                                        .get()
                                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(Task<QuerySnapshot> task) {
                                                if(task.isSuccessful()) {
                                                    // The matched snapshot's own document id is not
                                                    // used. The fetch addresses document noteId
                                                    // directly, so it succeeds only when the note's
                                                    // document id equals its noteId field.
                                                    for(QueryDocumentSnapshot matchingNote: task.getResult()) {
                                                        firestore.collection("Users")
                                                                .document(userId)
                                                                .collection("Main")
                                                                .document(folderId)
                                                                .collection(folderId)
                                                                .document(noteId)
                                                                .get()
                                                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

                                                                    @Override
                                                                    public void onComplete(Task<DocumentSnapshot> task) {
                                                                        if(task.isSuccessful()) {
                                                                            DocumentSnapshot document = task.getResult();
                                                                            // If note existed it is given to openNote()
                                                                            if(document.exists()) {
                                                                                // toObject maps the snapshot fields onto a Note; a
                                                                                // null result skips both opening and notifying.
                                                                                Note note = document.toObject(Note.class);
                                                                                if(note != null) {
                                                                                    NoteSaver noteSaver = new NoteSaver(context);
                                                                                    // On this path no notification is posted; NoteSaver
                                                                                    // is created with the receiver's context.
                                                                                    noteSaver.openNote(note, folderId, true, false, null);
                                                                                }
                                                                            } else {
                                                                                // The field query matched, but no document exists
                                                                                // under the id noteId in that folder.
                                                                                showReminderNotification(new Intent(context, MainActivity.class));
                                                                            }
                                                                        } else {
                                                                            showReminderNotification(new Intent(context, MainActivity.class));
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                } else {
                                                    showReminderNotification(new Intent(context, MainActivity.class));
                                                }
                                            }
                                        });
                                }
                            } else {
                                showReminderNotification(new Intent(context, MainActivity.class));
                            }
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
                showReminderNotification(new Intent(context, MainActivity.class));
            }
        }
        // Without a user or note id, show a notification that opens the main screen
        else {
            showReminderNotification(new Intent(context, MainActivity.class));
        }
    }

    private void showReminderNotification(Intent intent) {
        // CLEAR_TOP removes the activities above an existing copy of the target in its task
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is requestId, so each reminder's notification gets its own
        // PendingIntent, which FLAG_ONE_SHOT lets fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_ONE_SHOT);

        // Notification channels exist from API 26 on. Creating a channel with an id that already
        // exists adds no duplicate, so this runs on every notification.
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

        // The builder's channel id must match the channel created above. The title and text come
        // from the "event" and "time" extras and are null when those extras are missing.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "General Notifications")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(event)
                        .setContentText(time)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);
        // The notification is posted under requestId after it is built.
        Notification notification = notificationBuilder.build();

        // Deliver the notification
        NotificationManagerCompat.from(context).notify(requestId, notification);

        // Log event
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // The analytics event records the reminder title under "title", whichever intent the
        // notification opens.
        Bundle params = new Bundle();
        params.putString("title", event);
        analytics.logEvent("reminder_notification_sent", params);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "sharedPrefs" file supplies the saved userId fallback.
        SharedPreferences sharedPrefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        // Get reminder properties
        event = intent.getStringExtra("event");
        time = intent.getStringExtra("time");
        requestId = intent.getIntExtra("id", 0);
        noteId = intent.getStringExtra("noteId");
        this.context = context;

        // Auth
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Get user info
        firestore = FirebaseFirestore.getInstance();
        if(user != null) userId = user.getUid();
        // Falls back to the id saved under "userId" when Firebase Auth gives no uid.
        if(userId == null) userId = sharedPrefs.getString("userId", null);

        // If a user is signed in load the reminder's note, otherwise show a notification that opens the launch screen
        if(user != null) loadReminderNote();
        else {
            // With no signed-in user, no note lookup is tried, and the notification opens
            // LaunchActivity.
            showReminderNotification(new Intent(context, LaunchActivity.class));
        }
    }
}
