/*
 * Checks the actions on a note's menu in MainActivity against the Firestore documents they leave
 * behind. openNotebook sets two preference flags, signs in a random user, and seeds folders
 * Notebook and Work. It also seeds note n1 in Notebook, with list item i1 and version v1. It then
 * opens MainActivity and taps the first row. Each test works on the first row of the list that
 * opens, and reads results by slash path through doc(). The helpers await, doc, idle and list are
 * shared from FoldersTest.
 */
package com.dalrofen.note_ify;

import static com.dalrofen.note_ify.FoldersTest.await;
import static com.dalrofen.note_ify.FoldersTest.doc;
import static com.dalrofen.note_ify.FoldersTest.idle;
import static com.dalrofen.note_ify.FoldersTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dalrofen.note_ify.object.Folder;
import com.dalrofen.note_ify.object.Item;
import com.dalrofen.note_ify.object.Note;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** A note's menu in a folder: move and copy through MoveToFolderActivity, delete, and the favourite heart. */
@RunWith(RobolectricTestRunner.class)
public class NoteMenuTest {

    /**
     * Unlike NoteEditorTest, the uid is held per instance and set in openNotebook.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;
    private MainActivity activity;

    @Before
    public void openNotebook() {
        // commit() writes synchronously, so MainActivity reads these flags when it starts.
        app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("isAddedToList", true).putBoolean("setUpTemplates", false).commit();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret123");
        // Idles so the sign-in task finishes before getCurrentUser is read.
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        CollectionReference main = FirebaseFirestore.getInstance().collection("Users").document(uid).collection("Main");
        // Every seed write is awaited, so all the data exists before MainActivity loads.
        await(main.document("Notebook").set(new Folder("Notebook", "default")));
        await(main.document("Work").set(new Folder("Work", "blue")));
        await(main.document("Notebook").collection("Notebook").document("n1").set(new Note("n1", "Shopping", "milk", "me",
                "2024-01-01", "", "", "", "", "", "", "", "list", "html", "", "", "", uid, 0, "Notebook")));
        // The item's name, "milk", is checked at the new path after a move.
        await(main.document("Notebook").collection("Notebook").document("n1").collection("List").document("i1")
                .set(new Item("i1", "1", "milk", false, "2")));
        // The version's description, "eggs", differs from the note's "milk", so a moved version
        // can be told apart from the note.
        await(main.document("Notebook").collection("Notebook").document("n1").collection("Versions").document("v1").set(new Note("v1", "Shopping", "eggs", "me",
                "2023-12-01", "", "", "", "", "", "", "", "list", "html", "", "", "", uid, 0, "Notebook")));

        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The first row is tapped and the click idled; the tests then find note n1 as child 0 of
        // the same list.
        list(activity, R.id.recyclerView).getChildAt(0).performClick();
        idle();
    }

    /** Opens the note's menu, picks the option and taps "Work" in the folder list it opens. */
    private void sendToWork(int option) {
        list(activity, R.id.recyclerView).getChildAt(0).findViewById(R.id.imageButtonMenu).performClick();
        activity.findViewById(option).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoveToFolderActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds MoveToFolderActivity
        // from it by hand.
        MoveToFolderActivity chooser = Robolectric.buildActivity(MoveToFolderActivity.class, intent).setup().get();
        RecyclerView folders = list(chooser, R.id.recyclerViewFolders);
        // Index 1 is the row the test expects to be Work, the second of the two seeded folders.
        folders.getChildAt(1).performClick();
        idle();
        // Picking a folder finishes the chooser.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void noteMovedToAnotherFolderWithItsVersionsAndFavourite() {
        String favourite = "Users/" + uid + "/Favourites/n1";
        // The note is made a favourite before the move, so the move must also update the
        // favourite's folder.
        list(activity, R.id.recyclerView).getChildAt(0).findViewById(R.id.imageViewFavoriteBorder).performClick();
        sendToWork(R.id.containerMove);
        String base = "Users/" + uid + "/Main/";
        assertEquals("Shopping", doc(base + "Work/Work/n1").getString("title"));
        assertEquals("Work", doc(base + "Work/Work/n1").getString("folder"));
        assertEquals("Work", doc(favourite).getString("folder"));
        assertEquals("milk", doc(base + "Work/Work/n1/List/i1").getString("name"));
        assertEquals("eggs", doc(base + "Work/Work/n1/Versions/v1").getString("description"));
        // A move deletes the source note and its List and Versions subcollections.
        assertFalse(doc(base + "Notebook/Notebook/n1").exists());
        assertFalse(doc(base + "Notebook/Notebook/n1/List/i1").exists());
        assertFalse(doc(base + "Notebook/Notebook/n1/Versions/v1").exists());
    }

    @Test
    public void noteCopiedToAnotherFolder() {
        sendToWork(R.id.containerCopy);
        String base = "Users/" + uid + "/Main/";
        assertEquals("Work", doc(base + "Work/Work/n1").getString("folder"));
        assertTrue(doc(base + "Work/Work/n1/List/i1").exists());
        assertTrue(doc(base + "Work/Work/n1/Versions/v1").exists());
        // A copy leaves the original in Notebook with its folder field unchanged.
        assertEquals("Notebook", doc(base + "Notebook/Notebook/n1").getString("folder"));
        assertTrue(doc(base + "Notebook/Notebook/n1/List/i1").exists());
    }

    @Test
    public void drawingDeletedWithItsListItemsAndLogged() {
        // The viewType is changed to "drawing" so the delete logs the note as a drawing.
        await(FirebaseFirestore.getInstance().collection("Users").document(uid).collection("Main").document("Notebook")
                .collection("Notebook").document("n1").update("viewType", "drawing"));
        list(activity, R.id.recyclerView).getChildAt(0).findViewById(R.id.imageButtonMenu).performClick();
        activity.findViewById(R.id.containerDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String base = "Users/" + uid + "/Main/Notebook/Notebook/n1";
        assertFalse(doc(base).exists());
        assertFalse(doc(base + "/List/i1").exists());
        assertEquals(app.getString(R.string.toast_note_deleted), ShadowToast.getTextOfLatestToast());
        QuerySnapshot history = await(FirebaseFirestore.getInstance().collection("Users").document(uid).collection("History").get());
        // The first History document records the action with the note's type and title.
        assertEquals("deleted a drawing 'Shopping'", history.getDocuments().get(0).getString("action"));
    }

    @Test
    public void favouriteTurnedOnAndOff() {
        String favourite = "Users/" + uid + "/Favourites/n1";
        // The first tap creates a favourite copy with the note's title and folder; the second tap
        // deletes it.
        list(activity, R.id.recyclerView).getChildAt(0).findViewById(R.id.imageViewFavoriteBorder).performClick();
        idle();
        assertEquals("Shopping", doc(favourite).getString("title"));
        assertEquals("Notebook", doc(favourite).getString("folder"));
        list(activity, R.id.recyclerView).getChildAt(0).findViewById(R.id.imageViewFavoriteBorder).performClick();
        idle();
        assertFalse(doc(favourite).exists());
    }
}
