/*
 * Shows the per-note action sheet and wires its four entries. showMenu resolves the user id,
 * inflates a dark or light sheet, and binds version history, copy and move, which open other
 * activities with the note and folder ids. It also binds delete, which asks for confirmation and
 * then removes the note at Users/{uid}/Main/{folder}/{folder}/{noteId}, its Versions and List
 * subcollections, and any Favourites entry. userId is a field, so the click listeners read the
 * value set by the latest showMenu call.
 */
package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.MoveToFolderActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.VersionActivity;
import com.dalrofen.note_ify.object.Note;

public class NoteMenu {

    private final Activity activity;
    /**
     * Set again on each showMenu call. The delete listeners read it when the dialog is confirmed,
     * not when the sheet opened.
     */
    private String userId;

    public NoteMenu(Activity activity) {
        this.activity = activity;
    }

    public void showMenu(final BottomSheetLayout bottomSheet, final Note note, final String folderId, final AdStateCallback callback) {
        // Both the dark-mode flag and the fallback user id come from the "sharedPrefs" file.
        SharedPreferences prefs = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Dark mode is the default when the preference was never written.
        boolean darkModeOn = prefs.getBoolean("darkModeOn", true);
        final com.google.firebase.firestore.FirebaseFirestore firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Reset first so that an id from an earlier call never carries over.
        userId = null;
        if (currentUser != null){
            userId = currentUser.getUid();
        }

        // The signed-in user's uid takes priority, and the stored "userId" preference is used only
        // when no one is signed in.
        if (userId == null){
            userId = prefs.getString("userId", null);
        }

        // With no note or no resolvable user, the sheet never opens and no listener is bound.
        if (note != null && userId != null){
            // inflate bottom sheet
            if (darkModeOn){
                bottomSheet.showWithSheetView(LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_note_dark, bottomSheet, false));
            } else {
                bottomSheet.showWithSheetView(LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_note, bottomSheet, false));
            }
            // The entries are found through the activity rather than the inflated view, after
            // showWithSheetView has added the sheet to the layout.
            ConstraintLayout layoutVersionHistory = activity.findViewById(R.id.containerVersionHistory);

            // version history is not available for lists
            if (note.getViewType().equals("list")) {
                layoutVersionHistory.setVisibility(View.GONE);
            } else {
                // Dismissal follows startActivity and is guarded by isSheetShowing, so a sheet
                // that is already closed is left alone.
                layoutVersionHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // open version history activity
                        Intent versionActivity = new Intent(activity, VersionActivity.class);
                        versionActivity.putExtra("noteId", note.getNoteId());
                        versionActivity.putExtra("folderId", folderId);
                        activity.startActivity(versionActivity);

                        // close menu
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }
                    }
                });
            }

            ConstraintLayout layoutCopy = activity.findViewById(R.id.containerCopy);
            // Copy and move start the same activity with the same extras and differ only in
            // isCopy: true here, false in the move entry.
            layoutCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open move to folder activity
                    Intent moveToFolderActivity = new Intent(activity, MoveToFolderActivity.class);
                    moveToFolderActivity.putExtra("noteId", note.getNoteId());
                    moveToFolderActivity.putExtra("selectedFolder", folderId);
                    moveToFolderActivity.putExtra("isCopy", true);
                    activity.startActivity(moveToFolderActivity);

                    // close menu
                    if (bottomSheet.isSheetShowing()) {
                        bottomSheet.dismissSheet();
                    }
                }
            });

            ConstraintLayout layoutMove = activity.findViewById(R.id.containerMove);
            layoutMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open move to folder activity
                    Intent moveToFolderActivity = new Intent(activity, MoveToFolderActivity.class);
                    moveToFolderActivity.putExtra("noteId", note.getNoteId());
                    moveToFolderActivity.putExtra("selectedFolder", folderId);
                    moveToFolderActivity.putExtra("isCopy", false);
                    activity.startActivity(moveToFolderActivity);

                    // close menu
                    if (bottomSheet.isSheetShowing()) {
                        bottomSheet.dismissSheet();
                    }
                }
            });

            ConstraintLayout layoutDelete = activity.findViewById(R.id.containerDelete);
            // Nothing is deleted until the OK button is pressed; the cancel button only closes the
            // dialog.
            layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.delete_note_title);
                    builder.setMessage(R.string.delete_note_message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // delete note version history
                            firestore.collection("Users").document(userId).collection("Main").document(folderId).collection(folderId).document(note.getNoteId()).collection("Versions").get()
                                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(com.google.android.gms.tasks.Task<QuerySnapshot> task) {
                                            // Versions are deleted one document at a time after a
                                            // read, because deleting the note document leaves its
                                            // subcollections in place. A failed read skips them
                                            // all.
                                            if (task.isSuccessful()) {
                                                for (com.google.firebase.firestore.QueryDocumentSnapshot document : task.getResult()) {
                                                    // Each delete is fired without waiting, so the loop
                                                    // ends before any of them completes.
                                                    firestore.collection("Users").document(userId).collection("Main").document(folderId).collection(folderId).document(note.getNoteId()).collection("Versions").document(document.getId()).delete();
                                                }
                                            }
                                        }
                                    });

                            // delete note list
                            firestore.collection("Users").document(userId).collection("Main").document(folderId).collection(folderId).document(note.getNoteId()).collection("List").get()
                                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(com.google.android.gms.tasks.Task<QuerySnapshot> task) {
                                            // The same read-then-delete pass for List. The
                                            // subcollection, note and favourite deletes all start
                                            // in parallel, and none waits for another.
                                            if (task.isSuccessful()) {
                                                for (com.google.firebase.firestore.QueryDocumentSnapshot document : task.getResult()) {
                                                    firestore.collection("Users").document(userId).collection("Main").document(folderId).collection(folderId).document(note.getNoteId()).collection("List").document(document.getId()).delete();
                                                }
                                            }
                                        }
                                    });

                            // delete note
                            firestore.collection("Users").document(userId).collection("Main").document(folderId).collection(folderId).document(note.getNoteId())
                                    .delete()
                                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void n) {
                                            // Only the note document's own delete drives a toast;
                                            // the subcollection and favourite deletes report
                                            // nothing.
                                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_note_deleted), Toast.LENGTH_LONG).show();
                                        }
                                    })
                                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_error_deleting_note), Toast.LENGTH_LONG).show();
                                        }
                                    });

                            // remove from favourites if needed
                            firestore.collection("Users").document(userId).collection("Favourites").document(note.getNoteId()).get()
                                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> task) {
                                            if (task.isSuccessful()) {
                                                // The favourite is deleted only when the read finds
                                                // it, and a failed read leaves it in place.
                                                if (task.getResult().exists()) {
                                                    firestore.collection("Users").document(userId).collection("Favourites").document(note.getNoteId())
                                                            .delete();
                                                }
                                            }
                                        }
                                    });

                            // History is logged at once, before any delete has finished, so it
                            // records the request, not the outcome.
                            ActivityTracker activityTracker = new ActivityTracker(activity);
                            // Drawings and lists pass true as the first logHistory argument; other
                            // notes pass false.
                            if (note.getViewType().equals("drawing")) {
                                activityTracker.logHistory(true, "deleted a drawing", note.getTitle());
                            } else if (note.getViewType().equals("list")){
                                activityTracker.logHistory(true, "deleted the list", note.getTitle());
                            } else {
                                activityTracker.logHistory(false, "deleted the note", note.getTitle());
                            }

                            // The callback receives true after every confirmed delete, whether or
                            // not the deletes later succeed.
                            if (callback != null){
                                callback.onAdStateChanged(true);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The dialog is built on the activity, not on the sheet, so dismissing the
                    // sheet just after does not close it.
                    builder.show();

                    // close menu
                    if (bottomSheet.isSheetShowing()) {
                        // Runs right after builder.show(), before the user answers the dialog.
                        bottomSheet.dismissSheet();
                    }
                }
            });
        }
    }

}
