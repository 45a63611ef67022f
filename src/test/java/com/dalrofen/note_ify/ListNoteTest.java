/*
 * Tests a list note in ListActivity and EditItemActivity against the Firestore emulator, with a
 * new user signed in before each test. The helpers type an item name, press the increase button a
 * set number of times, and add the item. Results are then read back from Firestore under the
 * note's List collection, not from the adapter. Swipes are made by calling the ItemTouchHelper
 * callbacks directly by reflection. The tests cover adding items, refusing an empty name with a
 * toast, striking and unstriking, the parent note written on back, items kept across recreation,
 * and editing an item's name.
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
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.UUID;

/** A list note: items added, struck by a swipe, edited in EditItemActivity, and the note written on back. */
@RunWith(RobolectricTestRunner.class)
public class ListNoteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own note and item paths.
     */
    private final String noteId = UUID.randomUUID().toString();
    /**
     * Set in signIn before each test; listPath and the note path depend on it.
     */
    private String uid;

    @Before
    public void signIn() {
        // A random email per test avoids clashing with accounts left over from earlier runs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret123");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * For example, with uid "u1" and noteId "n1" this gives Users/u1/Main/Shop/Shop/n1/List.
     * "Shop" is the folderId passed in the intent, and it appears twice in the path.
     */
    private String listPath() {
        return "Users/" + uid + "/Main/Shop/Shop/" + noteId + "/List";
    }

    /**
     * Queries the collection again on every call, so the checks see what the activity wrote rather
     * than cached adapter data.
     */
    private QuerySnapshot items() {
        return await(FirebaseFirestore.getInstance().collection(listPath()).get());
    }

    /**
     * Opens an existing note with folderId "Shop" and title "Groceries"; idle lets the first loads
     * finish before items are added.
     */
    private ListActivity startList() {
        Intent intent = new Intent(app, ListActivity.class).putExtra("folderId", "Shop").putExtra("noteId", noteId).putExtra("title", "Groceries");
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The stored amount equals `plus` in these tests. For example, "Eggs" with one press is stored
     * as "1", and "Milk" with two presses shows up as "2 Milk" in the note description.
     */
    private static void addItem(ListActivity activity, String name, int plus) {
        ((TextView) activity.findViewById(R.id.searchField)).setText(name);
        for (int i = 0; i < plus; i++) activity.findViewById(R.id.button_increase).performClick();
        activity.findViewById(R.id.button_add).performClick();
        idle();
    }

    /** The app's swipe: the callback of the index-th ItemTouchHelper on the list (0 = left/strike, 1 = right/unstrike). */
    private static void swipe(RecyclerView recyclerView, int helper, int row) throws Exception {
        // ItemTouchHelper adds itself as an item decoration, so `helper` picks a helper by the
        // order in which they were attached. mCallback is a private AndroidX field, and onSwiped
        // is called on it directly, without any drag animation. The row must already be laid out,
        // or findViewHolderForAdapterPosition returns null.
        ItemTouchHelper touchHelper = (ItemTouchHelper) recyclerView.getItemDecorationAt(helper);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(touchHelper)).onSwiped(recyclerView.findViewHolderForAdapterPosition(row), helper == 0 ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
        idle();
    }

    /**
     * Returns the strike flag of the first stored item with this name, and fails with the name as
     * the message if none matches.
     */
    private boolean struck(String name) {
        for (DocumentSnapshot item : items()) {
            if (name.equals(item.getString("name"))) return item.getBoolean("strike");
        }
        throw new AssertionError(name);
    }

    @Test
    public void itemsAddedListedStruckAndNoteWrittenOnBack() throws Exception {
        ListActivity activity = startList();
        addItem(activity, "Milk", 2);
        addItem(activity, "Bread", 0);
        // Both Firestore and the adapter hold the two items.
        assertEquals(2, items().size());
        RecyclerView recyclerView = list(activity, R.id.recyclerView);
        assertEquals(2, recyclerView.getAdapter().getItemCount());

        // an empty name is refused
        addItem(activity, "", 0);
        // The item count stays at 2, so the empty name was never written.
        assertEquals(app.getString(R.string.toast_enter_item_name), ShadowToast.getTextOfLatestToast());
        assertEquals(2, items().size());

        // The test does not fix which item comes first, so it reads row 0 and picks the name its
        // text ends with; the text may carry a prefix before the name.
        String first = ((TextView) recyclerView.getChildAt(0).findViewById(R.id.textview_name_item)).getText().toString();
        String name = first.endsWith("Milk") ? "Milk" : "Bread";
        swipe(recyclerView, 0, 0);
        assertTrue(struck(name));
        // Fetched again after the swipe; the struck item has moved to row 1, which is why the
        // right swipe uses row 1.
        recyclerView = list(activity, R.id.recyclerView);
        swipe(recyclerView, 1, 1); // struck items sort last
        assertFalse(struck(name));

        // Back writes the parent note document: viewType "list", the title from the intent, a
        // description containing "2 Milk", and a non-empty datePublished.
        activity.onBackPressed();
        idle();
        DocumentSnapshot note = doc("Users/" + uid + "/Main/Shop/Shop/" + noteId);
        assertEquals("list", note.getString("viewType"));
        assertEquals("Groceries", note.getString("title"));
        assertTrue(note.getString("description").contains("2 Milk"));
        assertTrue(note.getString("datePublished").length() > 0);
    }

    @Test
    public void newListKeepsItsItemsWhenTheScreenIsRecreated() {
        // No noteId or title is given, so this is a new list. A count of 2 after recreate shows
        // that "Milk" survived it.
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
                new Intent(app, ListActivity.class).putExtra("folderId", "Shop")).setup();
        idle();
        addItem(controller.get(), "Milk", 0);
        controller.recreate();
        idle();
        addItem(controller.get(), "Bread", 0);
        assertEquals(2, list(controller.get(), R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void itemEditedInEditItemActivityAndEmptyNameRefused() {
        ListActivity activity = startList();
        addItem(activity, "Eggs", 1);
        RecyclerView recyclerView = list(activity, R.id.recyclerView);
        // Tapping a row is expected to start EditItemActivity; the test builds that activity
        // itself from the captured intent.
        recyclerView.getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditItemActivity.class.getName(), edit.getComponent().getClassName());

        EditItemActivity editor = Robolectric.buildActivity(EditItemActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.searchField)).setText("");
        editor.onBackPressed();
        idle();
        assertEquals(app.getString(R.string.toast_enter_item_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Eggs", items().getDocuments().get(0).getString("name"));
        assertFalse(editor.isFinishing());

        ((TextView) editor.findViewById(R.id.searchField)).setText("Brown eggs");
        // With a valid name, back saves and finishes. The amount stays "1", from the single
        // increase press in addItem.
        editor.onBackPressed();
        idle();
        assertTrue(editor.isFinishing());
        DocumentSnapshot item = items().getDocuments().get(0);
        assertEquals("Brown eggs", item.getString("name"));
        assertEquals("1", item.getString("amount"));
    }
}
