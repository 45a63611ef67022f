/*
 * Drives NoteActivity under Robolectric and checks what it writes to Firestore, to the local
 * reminder store and to the shadow alarm manager. Each test signs in a new user, builds the screen
 * from an intent with noteId and folderId extras, and acts on its views and dialogs. Most tests
 * then save by tapping the screen's own back button. Afterwards the tests read documents through
 * user() and note(), which nest as Users/uid/Main/folder/folder/noteId. Firestore tasks and dialog
 * callbacks only finish when idle() runs the main looper, so result() idles before it checks a
 * task.
 */
package com.dalrofen.note_ify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.Reminder;
import com.dalrofen.note_ify.receiver.ReminderReceiver;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    /**
     * Static because the static path helpers user() and note() read it; signIn sets it again
     * before every test.
     */
    private static String UID;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // System.nanoTime makes the email different on every run, so each test gets its own
        // account and its own Users document.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("note" + System.nanoTime() + "@test.com", "secret1");
        UID = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private NoteActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // listeners are attached when this returns.
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    private Intent noteIntent(String noteId, String folderId) {
        return new Intent(app, NoteActivity.class).putExtra("noteId", noteId).putExtra("folderId", folderId);
    }

    /**
     * Fills the two fields the save reads: the title EditText and the RichEditor's HTML.
     */
    private void type(Activity activity, String title, String html) {
        ((EditText) activity.findViewById(R.id.edit_text_title)).setText(title);
        ((RichEditor) activity.findViewById(R.id.mEditor)).setHtml(html);
    }

    /**
     * Idles after the click so the save's Firestore writes and callbacks finish before the test
     * asserts anything.
     */
    private void back(Activity activity) {
        activity.findViewById(R.id.imageButtonBack).performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper, which includes Firestore completion callbacks and
     * dialog button handlers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DocumentReference user() {
        return FirebaseFirestore.getInstance().collection("Users").document(UID);
    }

    private static DocumentReference note(String folder, String noteId) {
        // The folder name appears twice: as a document under Main, and as the name of the
        // subcollection inside that document.
        return user().collection("Main").document(folder).collection(folder).document(noteId);
    }

    /**
     * Idles first because the task only completes once the looper runs; a failed task fails the
     * test here rather than at getResult.
     */
    private static <T> T result(Task<T> task) {
        idle();
        assertTrue(task.isSuccessful());
        return task.getResult();
    }

    /**
     * Builds a stored note with the given title and folder and the body <p>old</p>; every other
     * text field is blank or a fixed placeholder.
     */
    private static Note newNote(String noteId, String title, String folder) {
        return new Note(noteId, title, "<p>old</p>", "me", "2020-01-01", "", "", "", "", "", "", "",
                "image", "html", "", "", "", UID, 0, folder);
    }

    @Test
    public void newNoteIsSavedWithAVersion() {
        // With isNewNote set, the screen saves a new note under the given id.
        NoteActivity activity = open(noteIntent("n-new", "Work").putExtra("isNewNote", true));
        type(activity, "Groceries", "<p>milk</p>");
        back(activity);

        // Back both saves and finishes the screen.
        assertTrue(activity.isFinishing());
        Note saved = result(note("Work", "n-new").get()).toObject(Note.class);
        assertEquals("Groceries", saved.getTitle());
        assertEquals("<p>milk</p>", saved.getDescription());
        // A single save of a new note leaves exactly one document in Versions, and it holds the
        // title that was saved.
        QuerySnapshot versions = result(note("Work", "n-new").collection("Versions").get());
        assertEquals(1, versions.size());
        assertEquals("Groceries", versions.getDocuments().get(0).toObject(Note.class).getTitle());
    }

    @Test
    public void editUpdatesTheNoteItsVersionsAndItsFavourite() {
        // The folder document is created so the note sits under an existing folder, as the app's
        // own data would.
        Map<String, Object> folder = new HashMap<>();
        folder.put("folder", "Work");
        user().collection("Main").document("Work").set(folder);
        note("Work", "n-edit").set(newNote("n-edit", "Old", "Work"));
        // A favourite copy of the note is seeded so the test can check that the edit reaches it as
        // well.
        user().collection("Favourites").document("n-edit").set(newNote("n-edit", "Old", "Work"));
        // Idles once so all three seed writes are stored before the screen opens.
        idle();

        // The title and description extras match the stored note, so the editor opens showing its
        // old content.
        NoteActivity activity = open(noteIntent("n-edit", "Work").putExtra("title", "Old")
                .putExtra("description", "<p>old</p>"));
        type(activity, "New", "<p>new</p>");
        back(activity);

        assertEquals("New", result(note("Work", "n-edit").get()).toObject(Note.class).getTitle());
        // Editing a note that had no versions leaves exactly one version.
        assertEquals(1, result(note("Work", "n-edit").collection("Versions").get()).size());
        Favourite favourite = result(user().collection("Favourites").document("n-edit").get()).toObject(Favourite.class);
        assertEquals("New", favourite.getTitle());
        assertEquals("<p>new</p>", favourite.getDescription());
    }

    @Test
    public void emptyNoteIsNotSaved() {
        // Nothing is typed, so both the title and the body stay empty.
        NoteActivity activity = open(noteIntent("n-empty", "Notebook").putExtra("isNewNote", true));
        back(activity);

        assertTrue(activity.isFinishing());
        // The read succeeds, but the document does not exist.
        assertFalse(result(note("Notebook", "n-empty").get()).exists());
    }

    /**
     * Sets the title before opening the pickers because the reminder takes "Dentist" as its title.
     * The date dialog opens first and the time dialog follows it.
     */
    private void pickReminder(NoteActivity activity, int yearOffset) {
        ((EditText) activity.findViewById(R.id.edit_text_title)).setText("Dentist");
        activity.findViewById(R.id.cardReminderIcon).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The offset is counted from the current year, so 1 is always in the future and -1 is
        // always in the past. Month 5 is June because DatePickerDialog counts months from zero.
        int year = Calendar.getInstance().get(Calendar.YEAR) + yearOffset;
        date.updateDate(year, 5, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the date dialog's positive handler has opened the time dialog before the test
        // fetches it.
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void reminderIsStoredWithItsAlarm() {
        NoteActivity activity = open(noteIntent("n-rem", "Work"));
        pickReminder(activity, 1);

        // A new DatabaseRepository reads the reminder the activity stored, not any copy the
        // activity keeps in memory.
        Reminder reminder = new DatabaseRepository(app).getReminder("n-rem");
        assertNotNull(reminder);
        assertEquals("09:30", reminder.getTime());
        assertEquals("Dentist", reminder.getTitle());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(reminder.getDateTimeMillis(), alarm.getTriggerAtMs());
        // The alarm's PendingIntent holds the intent that fires later; it must target
        // ReminderReceiver and carry the note id and the title as "event".
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("n-rem", fired.getStringExtra("noteId"));
        assertEquals("Dentist", fired.getStringExtra("event"));

        // a second reminder for the note takes the first one's place, alarm and all
        pickReminder(activity, 2);
        // Two reminders have been set but only one alarm is left, and its trigger time is the
        // second reminder's time, two years ahead.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(new DatabaseRepository(app).getReminder("n-rem").getDateTimeMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void newNoteKeepsItsIdAndVideoLinkWhenTheScreenIsRecreated() {
        // There is no noteId extra, so the activity makes up its own id; the test can only find
        // that id afterwards through the alarm.
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra("folderId", "Work").putExtra("isNewNote", true)).setup();
        // The reminder also sets the title to "Dentist", which the saved note must keep.
        pickReminder(controller.get(), 1);
        String link = "https://www.youtube.com/watch?v=kAphgHhlteM";
        // The video icon opens a prompt whose text field takes the link.
        controller.get().findViewById(R.id.imageViewYouTube).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(link);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // recreate destroys the activity and builds a new one, as a configuration change does. The
        // generated id and the link must survive that.
        controller.recreate();
        back(controller.get());

        // The noteId extra on the scheduled alarm is the id the first activity generated. The save
        // after recreation must use that same id.
        String noteId = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("noteId");
        Note saved = result(note("Work", noteId).get()).toObject(Note.class);
        assertEquals("Dentist", saved.getTitle());
        assertEquals(link, saved.getVideoUrl());
    }

    @Test
    public void reminderInThePastIsRefused() {
        NoteActivity activity = open(noteIntent("n-past", "Work"));
        // With an offset of -1 the chosen date falls last year, so the reminder is in the past
        // whatever today's date is.
        pickReminder(activity, -1);

        assertNull(new DatabaseRepository(app).getReminder("n-past"));
        // No alarm was scheduled at all, and the screen shows the refusal toast instead.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(app.getString(R.string.reminder_cannot_be_in_the_past), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentDownloadUriIsSavedOnTheNote() throws Exception {
        // A real file with known bytes, so the content can be compared after the upload.
        File file = new File(app.getFilesDir(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("the plan".getBytes());
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NoteActivity activity = open(noteIntent("n-att", "Work").putExtra("isNewNote", true));
        activity.findViewById(R.id.cardAttachmentIcon).performClick();
        // The click starts a picker for a result. The test plays the picker's part and answers
        // with RESULT_OK and the file's URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The upload runs on its own thread and reports back on the main looper.
        for (int i = 0; i < 100 && activity.attachmentUrl.isEmpty(); i++) {
            // Polls up to 100 times, 20 ms apart (about 2 seconds), and stops once attachmentUrl
            // is no longer empty; each idle delivers callbacks posted to the main looper.
            Thread.sleep(20);
            idle();
        }
        // A title is given so the note is not empty and gets saved; the empty body does not
        // matter.
        type(activity, "Plan", "");
        back(activity);

        Note saved = result(note("Work", "n-att").get()).toObject(Note.class);
        assertEquals("plan.txt", saved.getAttachmentName());
        Uri download = Uri.parse(saved.getAttachmentUrl());
        // The stored attachment URL is parsed as a URI whose path must point at a file that holds
        // the original bytes.
        assertEquals("the plan", new String(java.nio.file.Files.readAllBytes(new File(download.getPath()).toPath())));
    }

    @Test
    public void clipFromHistoryIsPastedIntoTheBody() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is placed on the clipboard before the screen opens, so it is already on the
        // clipboard when the paste dialog lists clips.
        clipboard.setPrimaryClip(ClipData.newPlainText("clip", "copied words"));
        NoteActivity activity = open(noteIntent("n-clip", "Work").putExtra("description", "<p>start</p>"));

        // what the editor holds once more text is typed
        ((RichEditor) activity.findViewById(R.id.mEditor)).setHtml("<p>start</p><p>typed</p>");

        // The paste icon opens a dialog of clips, and textViewClip1 is the first one.
        activity.findViewById(R.id.imageViewPaste).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.textViewClip1).performClick();

        // The clip is appended after the editor's current HTML, not after the description extra,
        // and is followed by <br>.
        assertEquals("<p>start</p><p>typed</p>copied words<br>",
                ((RichEditor) activity.findViewById(R.id.mEditor)).getHtml());
    }
}
