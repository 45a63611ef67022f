/*
 * Exercises MainActivity's tabs under Robolectric, with Firestore data under Users/{uid} set up
 * directly or through the UI. It checks the rows drawn, the intents started and the documents and
 * preferences written. Each test signs up a fresh random user, so paths never collide. await idles
 * the main looper and requires the task to be done. list lays the RecyclerView out at a fixed size
 * so its rows exist as children. Folders are documents in Users/{uid}/Main, and a folder's notes
 * sit in a subcollection named after it.
 */
package com.dalrofen.note_ify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Folder;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.RecentSearch;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.gms.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Main screen tabs: folders, a folder's notes, favourites and the profile settings. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private SharedPreferences prefs;
    private String uid;

    @Before
    public void signIn() {
        prefs = app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // no mailing-list call and no demo content unless a test asks for it
        prefs.edit().putBoolean("isAddedToList", true).putBoolean("setUpTemplates", false).commit();
        // The task isn't awaited here; the idle() that follows lets it finish before the uid is
        // read.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret123");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails the test instead of blocking when the task is still incomplete after the looper has
     * run.
     */
    static <T> T await(Task<T> task) {
        idle();
        assertTrue(task.isComplete());
        return task.getResult();
    }

    private CollectionReference main() {
        return firestore.collection("Users").document(uid).collection("Main");
    }

    private void addNote(String folder, String id, String title, String date, String viewType) {
        // A note lives at Main/{folder}/{folder}/{id}, and its viewType decides which screen opens
        // it.
        await(main().document(folder).collection(folder).document(id).set(new Note(id, title, "body", "me", date,
                "", "", "", "", "", "", "", viewType, "html", "", "", "", uid, 0, folder)));
    }

    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        return activity;
    }

    /** Lays the list out so that its rows exist as views. */
    static RecyclerView list(android.app.Activity activity, int id) {
        idle();
        RecyclerView recyclerView = activity.findViewById(id);
        // A fixed exact size, tall enough that every row these tests use is laid out as a child.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView;
    }

    private static String text(RecyclerView recyclerView, int row, int id) {
        // row is a child index, which matches the adapter position only while the list is
        // unscrolled.
        return ((TextView) recyclerView.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static DocumentSnapshot doc(String path) {
        String[] p = path.split("/");
        // Same path convention as AccountTest: an even number of segments, alternating collection
        // and document.
        DocumentReference ref = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
        for (int i = 2; i < p.length; i += 2) {
            ref = ref.collection(p[i]).document(p[i + 1]);
        }
        return await(ref.get());
    }

    @Test
    public void folderCreatedRecolouredAndDeletedWithItsNotes() {
        MainActivity activity = startMain();

        // create "Recipes" through the fab's sheet and the folder dialog
        activity.findViewById(R.id.floatingActionButton).performClick();
        activity.findViewById(R.id.containerFolder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(" Recipes ");
        clickPositive();
        Folder folder = doc("Users/" + uid + "/Main/Recipes").toObject(Folder.class);
        assertEquals("Recipes", folder.getFolder());
        // A new folder gets "default" in folderDate, the field that recolouring later overwrites.
        assertEquals("default", folder.getFolderDate());

        RecyclerView folders = list(activity, R.id.recyclerView);
        assertEquals("Recipes", text(folders, 0, R.id.textViewFolderName));

        // recolour from the row's menu
        folders.getChildAt(0).findViewById(R.id.imageButtonMenu).performClick();
        activity.findViewById(R.id.containerEditFolder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutBlue).performClick();
        clickPositive();
        // Picking blue writes the colour name "blue" into folderDate.
        assertEquals("blue", doc("Users/" + uid + "/Main/Recipes").getString("folderDate"));

        // delete it with its note, the note's list item and its favourite
        addNote("Recipes", "n1", "Soup", "2024-01-01", "list");
        // An empty List item under the note checks that deletion reaches nested subcollections.
        await(main().document("Recipes").collection("Recipes").document("n1").collection("List").document("i1").set(new java.util.HashMap<String, Object>()));
        await(firestore.collection("Users").document(uid).collection("Favourites").document("n1").set(new Favourite("n1", "Soup",
                "body", "me", "2024-01-01", "", "", "", "", "", "", "", "list", "html", "", "", "", uid, 0, "Recipes")));
        // The list is laid out again so the row matches current data before its menu is opened.
        folders = list(activity, R.id.recyclerView);
        folders.getChildAt(0).findViewById(R.id.imageButtonMenu).performClick();
        activity.findViewById(R.id.containerDeleteFolder).performClick();
        clickPositive();
        // Deleting the folder removes the folder, its note, the note's List item and the matching
        // Favourites entry.
        assertFalse(doc("Users/" + uid + "/Main/Recipes").exists());
        assertFalse(doc("Users/" + uid + "/Main/Recipes/Recipes/n1").exists());
        assertFalse(doc("Users/" + uid + "/Main/Recipes/Recipes/n1/List/i1").exists());
        assertFalse(doc("Users/" + uid + "/Favourites/n1").exists());
    }

    @Test
    public void folderNameWithSlashAndNotebookDeletionAreRefused() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.floatingActionButton).performClick();
        activity.findViewById(R.id.containerFolder).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).setText("a/b");
        clickPositive();
        // A folder name with a slash is refused with a toast, and no folder document is written.
        assertEquals(app.getString(R.string.toast_folder_names_may_not_contain), ShadowToast.getTextOfLatestToast());
        assertTrue(await(main().get()).isEmpty());

        await(main().document("Notebook").set(new Folder("Notebook", "default")));
        RecyclerView folders = list(activity, R.id.recyclerView);
        folders.getChildAt(0).findViewById(R.id.imageButtonMenu).performClick();
        activity.findViewById(R.id.containerDeleteFolder).performClick();
        // The "Notebook" folder can't be deleted; a toast is shown and its document stays.
        assertEquals(app.getString(R.string.toast_cannot_delete_folder), ShadowToast.getTextOfLatestToast());
        assertTrue(doc("Users/" + uid + "/Main/Notebook").exists());
    }

    @Test
    public void folderNotesSortedAndOpenedInTheirScreens() {
        await(main().document("Work").set(new Folder("Work", "default")));
        // Dates are out of insertion order, so newest-first gives Beta (03), Gamma (02), Alpha
        // (01).
        addNote("Work", "text1", "Beta", "2024-01-03", "image");
        addNote("Work", "list1", "Alpha", "2024-01-01", "list");
        addNote("Work", "draw1", "Gamma", "2024-01-02", "drawing");
        MainActivity activity = startMain();

        // Tapping the folder row shows its notes in the same activity, so the list is looked up
        // again by the same id.
        list(activity, R.id.recyclerView).getChildAt(0).performClick();
        idle();
        // newest first by default
        RecyclerView notes = list(activity, R.id.recyclerView);
        assertEquals("Work", ((TextView) activity.findViewById(R.id.textViewFolder)).getText().toString());
        assertEquals("Beta", text(notes, 0, R.id.title));
        assertEquals("Gamma", text(notes, 1, R.id.title));
        assertEquals("Alpha", text(notes, 2, R.id.title));

        activity.findViewById(R.id.imageViewSort).performClick();
        activity.findViewById(R.id.containerSortAlphabetical).performClick();
        notes = list(activity, R.id.recyclerView);
        // The chosen sort order is saved in prefs under "sort".
        assertEquals("alphabetical", prefs.getString("sort", null));
        assertEquals("Alpha", text(notes, 0, R.id.title));
        assertEquals("Beta", text(notes, 1, R.id.title));
        assertEquals("Gamma", text(notes, 2, R.id.title));

        // After sorting, row 0 is Alpha (list), which opens ListActivity with its note and folder
        // ids. Row 1 is Beta (image), which opens ContentImageActivity. Row 2 is Gamma (drawing),
        // which opens HandWritingActivity.
        notes.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("list1", opened.getStringExtra("noteId"));
        assertEquals("Work", opened.getStringExtra("folderId"));
        notes.getChildAt(1).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Beta", opened.getStringExtra("title"));
        notes.getChildAt(2).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandWritingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("draw1", opened.getStringExtra("noteId"));
    }

    @Test
    public void favouriteListedOnFavouritesTab() {
        await(firestore.collection("Users").document(uid).collection("Favourites").document("f1").set(new Favourite("f1",
                "Starred note", "body", "me", "2024-01-01", "", "", "", "", "", "", "", "image", "html", "", "", "", uid, 0, "Notebook")));
        MainActivity activity = startMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_favourites);
        RecyclerView favourites = list(activity, R.id.recyclerView);
        // Only the one document in Users/{uid}/Favourites is listed.
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Starred note", text(favourites, 0, R.id.title));
    }

    @Test
    public void recentSearchesSuggestedAndMoreCardsOpenTheirScreens() {
        DatabaseRepository repository = new DatabaseRepository(app);
        // Cleared first so the suggestion adapter holds exactly one term.
        repository.clearRecentSearches();
        repository.addRecentSearch(new RecentSearch(1L, "soup"));
        MainActivity activity = startMain();
        AutoCompleteTextView searchField = activity.findViewById(R.id.searchField);
        ListAdapter suggestions = searchField.getAdapter();
        assertEquals(1, suggestions.getCount());
        // nothing typed yet: the row is drawn without a highlight (and without looping)
        View row = suggestions.getView(0, null, new android.widget.FrameLayout(activity));
        assertEquals("soup", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_more);
        idle();
        // Cards on the More tab start their screens directly.
        activity.findViewById(R.id.cardViewTemplates).performClick();
        assertEquals(TemplatesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.cardViewVoiceNote).performClick();
        Intent voiceNote = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), voiceNote.getComponent().getClassName());
        // The voice-note card opens NoteActivity with isVoiceNote set.
        assertTrue(voiceNote.getBooleanExtra("isVoiceNote", false));
    }

    @Test
    public void profileSettingsWrittenAndReadBack() {
        MainActivity activity = startMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_profile);
        idle();
        ((SwitchCompat) activity.findViewById(R.id.switchSecurity)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.switchNotifications)).setChecked(false);
        // a named accent is premium: unpaid, the purchase screen opens, nothing is saved and the group shows the stored accent
        ((RadioButton) activity.findViewById(R.id.radioAccentRed)).setChecked(true);
        assertEquals(BuyPremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("default", prefs.getString("accentColor", "default"));
        assertTrue(((RadioButton) activity.findViewById(R.id.radioAccentDefault)).isChecked());
        // With hasPurchasedSub set, a named accent is accepted and saved, and the main screen is
        // started again.
        prefs.edit().putBoolean("hasPurchasedSub", true).apply();
        ((RadioButton) activity.findViewById(R.id.radioAccentBlue)).setChecked(true);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((SwitchCompat) activity.findViewById(R.id.switchDarkMode)).setChecked(false);
        assertTrue(prefs.getBoolean("securityOn", false));
        assertFalse(prefs.getBoolean("notificationsOn", true));
        assertEquals("blue", prefs.getString("accentColor", null));
        assertFalse(prefs.getBoolean("darkModeOn", true));

        // the restarted main screen: light folders tab, and the profile tab showing the choices
        MainActivity next = startMain();
        assertEquals(next.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) next.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getView()
                        .findViewById(R.id.container).getBackground()).getColor());
        ((BottomNavigationView) next.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_profile);
        idle();
        // The profile tab of the new screen shows the stored accent and switch states.
        assertTrue(((RadioButton) next.findViewById(R.id.radioAccentBlue)).isChecked());
        assertFalse(((SwitchCompat) next.findViewById(R.id.switchDarkMode)).isChecked());
        assertTrue(((SwitchCompat) next.findViewById(R.id.switchSecurity)).isChecked());
    }
}
