/*
 * Tests MainActivity started with no extras for a freshly created Firebase user, with the
 * Sendinblue client pointed at a LocalSendinblueServer. The tests seed the "sharedPrefs" file
 * before startMain (launchCount, accentColor) and read flags back from it afterwards. They cover
 * bottom-tab switching and back handling, the theme chosen from the accent colour, demo content
 * written on first start, and dialogs that depend on the launch count. The last test checks the
 * start-up effects: favourites copied into the local database, a saved token, a session counter, a
 * weekly alarm, a User_List entry, and a contact request sent to the mail API.
 */
package com.dalrofen.note_ify;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.fragments.FoldersFragment;
import com.dalrofen.note_ify.fragments.MoreFragment;
import com.dalrofen.note_ify.fragments.ProfileFragment;
import com.dalrofen.note_ify.fragments.StarredFragment;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.receiver.FileDeleteReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sendinblue.Configuration;
import sendinblue.LocalSendinblueServer;

/** MainActivity as LaunchActivity starts it for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private LocalSendinblueServer mailServer;
    private SharedPreferences prefs;
    private String email;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown.
        mailServer = new LocalSendinblueServer();
        // Sends the app's contact request to mailServer, where the last test waits for it.
        Configuration.getDefaultApiClient().setBasePath(mailServer.getBasePath());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // The result is checked without idling, so sign-up is expected to be complete when it
        // returns; uid is read straight after.
        assertTrue(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "abc123").isSuccessful());
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @After
    public void tearDown() {
        // Signing out and stopping the server keep one test's user and requests out of the next.
        FirebaseAuth.getInstance().signOut();
        mailServer.stop();
    }

    @Test
    public void tabsSwitchAndBackReturnsToFoldersThenDoubleBackLeaves() {
        MainActivity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        assertTrue(shown(main) instanceof FoldersFragment);
        nav.setSelectedItemId(R.id.navigation_favourites);
        assertTrue(shown(main) instanceof StarredFragment);
        nav.setSelectedItemId(R.id.navigation_profile);
        assertTrue(shown(main) instanceof ProfileFragment);
        nav.setSelectedItemId(R.id.navigation_more);
        assertTrue(shown(main) instanceof MoreFragment);

        // Back on any tab other than Folders returns to Folders. On Folders, the first back only
        // shows a toast and the second one finishes.
        main.onBackPressed();
        assertTrue(shown(main) instanceof FoldersFragment);
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_activity_double_back_press), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void accentColourPicksTheTheme() {
        prefs.edit().putString("accentColor", "red").apply();
        MainActivity main = startMain();
        // getThemeResId is called by reflection; an accent of "red" must map to R.style.Red.
        assertEquals(R.style.Red, (int) ReflectionHelpers.callInstanceMethod(main, "getThemeResId"));
    }

    @Test
    public void firstStartWritesDemoFolderNotesAndListItems() {
        // On a first start the setUpTemplates flag is unset. MainActivity writes a Notebook folder
        // with three notes, including a groceries list with four items, and then sets the flag to
        // false.
        startMain();
        DocumentReference notebook = FirebaseFirestore.getInstance().collection("Users").document(uid)
                .collection("Main").document("Notebook");
        // Reads with getResult() straight away, so the write and read tasks must already be
        // complete after startMain idles the looper.
        assertEquals("Notebook", notebook.get().getResult().getString("folder"));
        List<String> noteIds = new ArrayList<>();
        for (QueryDocumentSnapshot note : notebook.collection("Notebook").get().getResult()) {
            noteIds.add(note.getId());
        }
        assertEquals(3, noteIds.size());
        assertTrue(noteIds.containsAll(List.of("groceriesNote", "demoNote", "videoDemoNote")));
        assertEquals(4, notebook.collection("Notebook").document("groceriesNote").collection("List").get().getResult().size());
        assertFalse(prefs.getBoolean("setUpTemplates", true));
    }

    @Test
    public void secondLaunchShowsDialogThirdShowsRatePromptFiveStarsOpensStore() {
        // With a count of 2, this start shows the helper dialog and stores 3; the next start then
        // shows the rate prompt.
        prefs.edit().putInt("launchCount", 2).apply();
        MainActivity second = startMain();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(second.getString(R.string.dialog_helper_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(3, prefs.getInt("launchCount", 0));
        ShadowDialog.getLatestDialog().dismiss();

        MainActivity main = startMain();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.imageViewStar5).performClick();
        // Five stars opens the store page through a market: URI and records that the app was
        // rated.
        assertEquals(Uri.parse("market://details?id=com.dalrofen.note_ify"), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(prefs.getBoolean("hasRatedAppNew2", false));
    }

    @Test
    public void ratePromptWithFewerStarsThanksTheUser() {
        // A count of 5 also gets the rate prompt. Three stars plus the positive button thanks the
        // user instead of opening the store.
        prefs.edit().putInt("launchCount", 5).apply();
        startMain();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.imageViewStar3).performClick();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is posted, so the looper is drained before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_toast_thank_you), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("hasRatedAppNew2", false));
    }

    @Test
    public void tenthLaunchIsLogged() {
        prefs.edit().putInt("launchCount", 10).apply();
        startMain();
        // The launch event is found in the log under the "FA" tag, with a message containing
        // ten_launches.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("ten_launches")));
    }

    @Test
    public void startMirrorsFavouritesSavesTokenSetsAlarmAddsToListAndCountsSession() throws Exception {
        String textId = UUID.randomUUID().toString();
        String templateId = UUID.randomUUID().toString();
        // One text favourite and one template favourite. After start, only the text one is
        // expected in the local database.
        favourite(textId, "text");
        favourite(templateId, "template");

        startMain();

        List<String> local = new ArrayList<>();
        for (Favourite favourite : new DatabaseRepository(RuntimeEnvironment.getApplication()).getFavourites()) {
            local.add(favourite.getNoteId());
        }
        assertTrue(local.contains(textId));
        assertFalse(local.contains(templateId));

        DocumentReference user = FirebaseFirestore.getInstance().collection("Users").document(uid);
        assertNotNull(user.collection("User_Details").document("Token").get().getResult().getString("tokenId"));
        // The android session counter is 1 after a single start in this test.
        assertEquals(1L, (long) user.collection("Stats").document("Sessions").get().getResult().getLong("android"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A repeating alarm every seven days that fires FileDeleteReceiver.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        assertEquals(FileDeleteReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // a later start replaces the weekly alarm rather than adding one
        startMain();
        // Still one scheduled alarm after a second start.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The User_List document is keyed by email and holds the uid.
        assertEquals(uid, FirebaseFirestore.getInstance().collection("User_List").document(email).get().getResult().getString("userId"));
        assertTrue(prefs.getBoolean("isAddedToList", false));
        // Waits up to 10000 ms for a request to /v3/contacts; its body must contain the user's
        // email.
        LocalSendinblueServer.Request contact = mailServer.awaitRequest("/v3/contacts", 10000);
        assertNotNull(contact);
        assertTrue(contact.body.contains(email));
    }

    /**
     * Builds the activity with no extras and runs it through setup. It then idles the main looper
     * so work posted during start-up has run before the test checks anything.
     */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Idles first so that pending fragment transactions from a tab change or back press are
        // committed before the frame is read.
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * Writes a Favourites document keyed by noteId with a placeholder title. The write is not
     * awaited here; the next startMain idles the looper before anything reads it.
     */
    private void favourite(String noteId, String viewType) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("noteId", noteId);
        fields.put("title", "t");
        fields.put("viewType", viewType);
        FirebaseFirestore.getInstance().collection("Users").document(uid).collection("Favourites").document(noteId).set(fields);
    }
}
