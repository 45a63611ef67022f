package com.dalrofen.note_ify.actions;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalrofen.note_ify.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

// Logs history events and tracks usage stats of the user's actions
public class ActivityTracker {

    private final Context context;
    private final FirebaseFirestore firestore;
    private String userId;

    /**
     * The signed-in Firebase user id takes priority. The id stored in shared preferences is used
     * only when no user is signed in, and if neither exists every method below does nothing.
     */
    public ActivityTracker(Context context) {
        this.context = context;
        SharedPreferences sharedPrefs = context.getSharedPreferences("sharedPrefs", context.MODE_PRIVATE);
        firestore = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }
        if (userId == null) {
            userId = sharedPrefs.getString("userId", null);
        }
    }

    // Logs a user's recent action and adds it to their history
    // withData describes whether the action involves a string of data
    // action is a string describing what action has taken place
    // actionData is a string of data if one is involved in the action taken
    public void logHistory(boolean withData, String action, String actionData) {
        if (userId != null) {
            try {
                // Formats date and time for history entry
                Calendar calendar = Calendar.getInstance();
                // Formatted in the device's default locale and time zone: yyyy-MM-dd, the date_at
                // string, then 24-hour HH:mm.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                String date = dateFormat.format(calendar.getTime());
                String time = timeFormat.format(calendar.getTime());
                String dateTime = date + " " + context.getResources().getString(R.string.date_at) + " " + time;

                // With data, action "Deleted" and data "List" give "Deleted 'List'". document()
                // with no id creates an auto-id document, so each call adds a new entry, and the
                // write is not awaited.
                Map<String, String> historyEntry = new HashMap<>();
                if (withData) {
                    historyEntry.put("action", action + " '" + actionData + "'");
                } else {
                    historyEntry.put("action", action);
                }
                historyEntry.put("dateTime", dateTime);

                // Add history entry
                firestore.collection("Users").document(userId).collection("History").document().set(historyEntry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Increments the number of notes saved stat for current month and year
    public void incrementNotesStat() {
        if (userId != null) {
            try {
                // Formats year and month
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                // MMMM gives the full month name in the default locale, so the document id depends
                // on the device language.
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");

                String year = yearFormat.format(calendar.getTime());
                String month = monthFormat.format(calendar.getTime());

                final DocumentReference documentReference = firestore.collection("Users").document(userId).collection("Stats").document("Saves").collection(year).document(month);
                // The document is read and the count is then incremented by one on the server. A
                // missing document starts the count at 1, and a failed read changes nothing.
                documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot> () {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists() ) {
                                Map<String, Object> updateNotesStat = new HashMap<>();
                                updateNotesStat.put("notes", FieldValue.increment(1));

                                // Updates number of notes saved stat
                                documentReference.update(updateNotesStat);
                            } else {
                                Map<String, Object> createNotesStat = new HashMap<>();
                                createNotesStat.put("notes", 1);

                                documentReference.set(createNotesStat);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Increments the number of sessions the user has had on Android
    public void incrementSessionStat() {
        if (userId != null) {
            try {
                // The Sessions document holds android and web counters. Only android is
                // incremented here, and web starts at 0 when the document is first created.
                final DocumentReference documentReference = firestore.collection("Users").document(userId).collection("Stats").document("Sessions");
                documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot> () {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists() ) {
                                Map<String, Object> updateSessionStat = new HashMap<>();
                                updateSessionStat.put("android", FieldValue.increment(1));

                                // Updates number of Android sessions stat
                                documentReference.update(updateSessionStat);
                            } else {
                                Map<String, Object> createSessionStat = new HashMap<>();
                                createSessionStat.put("android", 1);
                                createSessionStat.put("web", 0);

                                documentReference.set(createSessionStat);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
