/*
 * Shows the signed-in user's folders as a live list and copies or moves one note into the folder
 * the user taps. onCreate reads the note and its source folder from the extras, resolves the user
 * id and binds a FoldersAdapter to the folders query. onStart and onStop start and stop the
 * adapter's Firestore listening. A tap on a different folder calls moveNote, which hands each
 * source and target document pair to NoteMover and then closes the screen. The user id, note id
 * and source folder are kept in fields because the click listener and moveNote read them later.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.dalrofen.note_ify.actions.NoteMover;
import com.dalrofen.note_ify.adapter.FoldersAdapter;
import com.dalrofen.note_ify.object.Folder;
import com.dalrofen.note_ify.view.CustomLayoutManager;

/**
 * Lists the user's folders so a note (extra noteId, in folder selectedFolder) can be copied
 * (isCopy true) or moved into the folder tapped. Its list items and versions go with it.
 */
public class MoveToFolderActivity extends AppCompatActivity {

    private FoldersAdapter foldersAdapter;
    private FirebaseFirestore firestore;
    private String userId;
    private String noteId;
    private String selectedFolder;
    private boolean isCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_to_folder_list);

        SharedPreferences prefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // With no stored preference the screen is drawn in dark mode.
        boolean darkModeOn = prefs.getBoolean("darkModeOn", true);

        Bundle extras = getIntent().getExtras();
        // With no extras, noteId and selectedFolder stay null and isCopy stays false.
        if (extras != null) {
            noteId = extras.getString("noteId");
            selectedFolder = extras.getString("selectedFolder");
            isCopy = extras.getBoolean("isCopy");
        }

        firestore = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The auth client's uid is used first, and the userId kept in "sharedPrefs" is the
        // fallback when nobody is signed in there; the folders query below builds its path from
        // this value.
        if (user != null) {
            userId = user.getUid();
        }
        if (userId == null) {
            userId = prefs.getString("userId", null);
        }

        TextView title = findViewById(R.id.textViewMoveToFolderTitle);
        if (darkModeOn) {
            findViewById(R.id.moveToFolderContainer).setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
            title.setTextColor(getResources().getColor(R.color.darkModeText));
        } else {
            findViewById(R.id.moveToFolderContainer).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            title.setTextColor(getResources().getColor(R.color.textPrimary));
        }

        // Each document under Main is one folder, read as a Folder and sorted A to Z by its
        // "folder" field; while listening, the adapter keeps the list in step with changes.
        Query query = firestore.collection("Users").document(userId).collection("Main")
                .orderBy("folder", Query.Direction.ASCENDING);
        FirestoreRecyclerOptions<Folder> options = new FirestoreRecyclerOptions.Builder<Folder>()
                .setQuery(query, Folder.class)
                .build();

        RecyclerView recyclerView = findViewById(R.id.recyclerViewFolders);
        recyclerView.setLayoutManager(new CustomLayoutManager(this));
        foldersAdapter = new FoldersAdapter(options, this, darkModeOn, false);
        recyclerView.setAdapter(foldersAdapter);

        foldersAdapter.setClickListener(new FoldersAdapter.OnFolderClickListener() {
            @Override
            public void onItemClick(com.google.firebase.firestore.DocumentSnapshot snapshot, int position) {
                // A snapshot that maps to no object is ignored.
                Folder folder = snapshot.toObject(Folder.class);
                if (folder == null) {
                    return;
                }
                // Moving a note onto itself would write it and then delete it.
                if (folder.getFolder().equals(selectedFolder)) {
                    Toast.makeText(MoveToFolderActivity.this, getResources().getString(R.string.move_to_folder_same_folder), Toast.LENGTH_LONG).show();
                    return;
                }
                // The folder's "folder" field is the target id, the same string notesOf puts into
                // both path segments.
                moveNote(folder.getFolder());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This pairs with stopListening in onStop, so the live query runs only while the screen is
        // visible.
        foldersAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        foldersAdapter.stopListening();
    }

    private CollectionReference notesOf(String folder) {
        // A folder name is both the document id under Main and the name of the subcollection that
        // holds its notes, e.g. "Work" gives Users/{userId}/Main/Work/Work.
        return firestore.collection("Users").document(userId).collection("Main").document(folder).collection(folder);
    }

    /**
     * A copy leaves the source as it is; a move deletes each source document once its copy is
     * written. The note's List items and Versions go with it.
     */
    private void moveNote(String targetFolder) {
        // The note keeps its id, and only the folder segments of the path change.
        final DocumentReference fromRef = notesOf(selectedFolder).document(noteId);
        final DocumentReference toRef = notesOf(targetFolder).document(noteId);
        final NoteMover noteMover = new NoteMover();

        // The List and Versions reads run asynchronously; their copies or moves start only when
        // each read returns, after the note itself has been handed to NoteMover and the screen has
        // finished. A failed read leaves that subcollection where it is and reports nothing.
        fromRef.collection("List").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot item : task.getResult()) {
                    // Each item keeps its document id under the target's List.
                    DocumentReference fromItem = fromRef.collection("List").document(item.getId());
                    DocumentReference toItem = toRef.collection("List").document(item.getId());
                    if (isCopy) {
                        noteMover.copyItem(fromItem, toItem);
                    } else {
                        noteMover.startMoveItem(fromItem, toItem);
                    }
                }
            }
        });

        fromRef.collection("Versions").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot version : task.getResult()) {
                    DocumentReference fromVersion = fromRef.collection("Versions").document(version.getId());
                    DocumentReference toVersion = toRef.collection("Versions").document(version.getId());
                    if (isCopy) {
                        // Versions are note documents, so they go through copyNote and
                        // startMoveNote like the note itself, not through the item methods.
                        noteMover.copyNote(fromVersion, toVersion);
                    } else {
                        noteMover.startMoveNote(fromVersion, toVersion);
                    }
                }
            }
        });

        if (isCopy) {
            noteMover.copyNote(fromRef, toRef);
            Toast.makeText(this, getResources().getString(R.string.move_to_folder_note_copied), Toast.LENGTH_LONG).show();
        } else {
            noteMover.startMoveNote(fromRef, toRef);
            // A favourite copy, if there is one, follows the note to its new folder.
            firestore.collection("Users").document(userId).collection("Favourites").document(noteId)
                    .update("folder", targetFolder);
            Toast.makeText(this, getResources().getString(R.string.move_to_folder_note_moved), Toast.LENGTH_LONG).show();
        }
        // finish runs without waiting for any write, so the toasts above mean the work was
        // started, not that it completed.
        finish();
    }
}
