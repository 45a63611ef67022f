/*
 * Drives a like toggle for one template stored under Templates/{templateId}/Likes, where each like
 * is a document keyed by the user's id. updateLikeState first paints the icon and count color from
 * likeColor. It then attaches two snapshot listeners: one counts the documents in Likes to fill
 * the count text, and the other watches the current user's own document to pick the filled or
 * outline icon. A click reads that document once and creates or deletes it, and the listeners then
 * redraw the view. Both registrations are removed when the owning activity is destroyed.
 */
package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class LikeButton {

    private final Activity activity;
    private final String templateId;
    private final com.google.firebase.firestore.FirebaseFirestore firestore;
    private final String userId;
    private final android.widget.ImageView likeIcon;
    private final TextView likeCountView;
    private final String likeColor;
    /**
     * Rebuilt from zero on every snapshot of the Likes collection, and written only by the
     * collection listener.
     */
    private int likeCount;
    /**
     * Listener for the whole Likes collection; null until updateLikeState runs and again after
     * removeListeners.
     */
    private com.google.firebase.firestore.ListenerRegistration likesRegistration;
    private com.google.firebase.firestore.ListenerRegistration likeRegistration;

    // Constructor with all dependencies
    public LikeButton(Activity activity,
                      String templateId,
                      com.google.firebase.firestore.FirebaseFirestore firestore,
                      String userId,
                      android.widget.ImageView likeIcon,
                      TextView likeCountView,
                      String likeColor) {
        this.activity = activity;
        this.templateId = templateId;
        this.firestore = firestore;
        this.userId = userId;
        this.likeIcon = likeIcon;
        this.likeCountView = likeCountView;
        this.likeColor = likeColor;
        // Application-level callbacks fire for every activity in the app, so onActivityDestroyed
        // compares against the activity this button was built with before cleaning up.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override
            public void onActivityDestroyed(Activity a) {
                // Drops both Firestore listeners and then unregisters this callback, so no
                // listener stays active after the activity is gone.
                if (a == LikeButton.this.activity) {
                    removeListeners();
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * The null checks let this run before any listener exists, and nulling the fields makes a
     * second call do nothing.
     */
    private void removeListeners() {
        if (likesRegistration != null) likesRegistration.remove();
        if (likeRegistration != null) likeRegistration.remove();
        likesRegistration = null;
        likeRegistration = null;
    }

    /**
     * Formats large numbers with k, M, B suffixes
     */
    private String formatCount(Number n) {
        // Index 0 is a blank used only when key is 0, which the factor >= 3 test never lets
        // through.
        char[] suffixes = new char[]{ ' ', 'k', 'M', 'B', 'T', 'P', 'E' };
        long value = n.longValue();
        double d = value;
        // factor is the digit count minus one: 1500 gives log10 ≈ 3.18, so factor 3 and key 1,
        // while 999 gives factor 2 and takes the plain format. 0 gives negative infinity, which
        // casts to Integer.MIN_VALUE, fails factor >= 3 and prints "0".
        int factor = (int) Math.floor(Math.log10(d));
        int key = factor / 3;

        // key < suffixes.length keeps the index inside the table. A long tops out near 9.2e18, which is
        // key 6 and "E".
        if (factor >= 3 && key < suffixes.length) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            // Divides by 1000^key and keeps one decimal. 1500 becomes 1.5 and prints "1.5k";
            // 2,345,678 has factor 6 and key 2, and prints "2.3M".
            return decimalFormat.format(d / Math.pow(10, key * 3)) + suffixes[key];
        }
        // Below 1000 the count prints whole with grouping, so 999 stays "999".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");
        return decimalFormat.format(value);
    }

    /**
     * Updates the like button state and handles click events
     */
    public void updateLikeState() {
        // Without both ids no listener or click handler is attached, and the views keep what they
        // showed before.
        if (userId != null && templateId != null){
            // set like button image color
            switch (likeColor) {
                case "orange":
                    likeIcon.setImageResource(R.drawable.ic_like_orange);
                    likeCountView.setTextColor(activity.getResources().getColor(R.color.voiceNote));
                    break;
                case "red":
                    likeIcon.setImageResource(R.drawable.ic_like_red);
                    likeCountView.setTextColor(activity.getResources().getColor(R.color.reminder));
                    break;
                case "pink":
                    likeIcon.setImageResource(R.drawable.ic_like_pink);
                    likeCountView.setTextColor(activity.getResources().getColor(R.color.handWritingPink));
                    break;
                case "yellow":
                    likeIcon.setImageResource(R.drawable.ic_like_yellow);
                    likeCountView.setTextColor(activity.getResources().getColor(R.color.handWritingYellow));
                    break;
                case "blue":
                    likeIcon.setImageResource(R.drawable.ic_like_blue);
                    likeCountView.setTextColor(activity.getResources().getColor(R.color.handWritingBlue));
                    break;
                default:
                    likeIcon.setImageResource(R.drawable.ic_like);
                    likeCountView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }

            // listen for likes added or removed
            removeListeners();
            // The old registrations are removed just above, so a second call to updateLikeState
            // replaces the listeners rather than stacking another pair on the same views.
            likesRegistration = firestore.collection("Templates").document(templateId).collection("Likes").addSnapshotListener(new com.google.firebase.firestore.EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException error) {
                    if (error != null) {
                        return;
                    }

                    // store likes count
                    likeCount = 0;
                    // The count is the number of documents in Likes at this snapshot. Because each
                    // like is keyed by userId, a user adds at most one.
                    for (com.google.firebase.firestore.QueryDocumentSnapshot ignored : querySnapshot) {
                        likeCount++;
                    }

                    if (likeCount != 0) {
                        likeCountView.setText(formatCount(likeCount));
                    } else {
                        likeCountView.setText("");
                    }
                }
            });

            // listen for this user's like on the template
            com.google.firebase.firestore.DocumentReference likeRef = firestore.collection("Templates").document(templateId).collection("Likes").document(userId);
            // Only the presence of the Likes/{userId} document marks a like; its fields are never
            // read here.
            likeRegistration = likeRef.addSnapshotListener(new com.google.firebase.firestore.EventListener<com.google.firebase.firestore.DocumentSnapshot>() {
                @Override
                public void onEvent(com.google.firebase.firestore.DocumentSnapshot value, FirebaseFirestoreException error) {
                    if (error != null) {
                        return;
                    }
                    // show the filled like button image if the user has liked the template
                    if (value != null && value.exists()) {
                        // Only the icon changes here; the count color set by the first switch
                        // stays as it is.
                        switch (likeColor) {
                            case "orange":
                                likeIcon.setImageResource(R.drawable.ic_like_filled_orange);
                                break;
                            case "red":
                                likeIcon.setImageResource(R.drawable.ic_like_filled_red);
                                break;
                            case "yellow":
                                likeIcon.setImageResource(R.drawable.ic_like_filled_yellow);
                                break;
                            case "blue":
                                likeIcon.setImageResource(R.drawable.ic_like_filled_blue);
                                break;
                            case "pink":
                                likeIcon.setImageResource(R.drawable.ic_like_filled_pink);
                                break;
                            default:
                                likeIcon.setImageResource(R.drawable.ic_like_filled);
                        }
                    } else {
                        // A missing document, or a null value, restores the same outline icon the
                        // first switch set.
                        switch (likeColor) {
                            case "orange":
                                likeIcon.setImageResource(R.drawable.ic_like_orange);
                                break;
                            case "pink":
                                likeIcon.setImageResource(R.drawable.ic_like_pink);
                                break;
                            case "yellow":
                                likeIcon.setImageResource(R.drawable.ic_like_yellow);
                                break;
                            case "blue":
                                likeIcon.setImageResource(R.drawable.ic_like_blue);
                                break;
                            case "red":
                                likeIcon.setImageResource(R.drawable.ic_like_red);
                                break;
                            default:
                                likeIcon.setImageResource(R.drawable.ic_like);
                        }
                    }
                }
            });

            // Each call replaces the previous click listener on likeIcon, so repeated
            // updateLikeState calls still give one toggle per tap.
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle decides from the result of likeRef.get(), not from the current
                    // icon. The two listeners above then redraw the icon and the count.
                    likeRef.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                if (!task.getResult().exists()) {
                                    // has not liked this template
                                    Map<String, Object> data = new HashMap<>();
                                    // The map holds only userId. The document id already carries
                                    // it, and the listeners only check that the document exists.
                                    data.put("userId", userId);

                                    // Neither set nor delete is awaited; their effect shows up
                                    // only through the snapshot listeners.
                                    likeRef.set(data);
                                } else {
                                    // has already liked this template
                                    likeRef.delete();
                                }
                            } else {
                                // When task.isSuccessful() is false nothing is written; only the toast
                                // appears.
                                Toast.makeText(activity, activity.getResources().getString(R.string.toast_internet_required), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
    }

}
