/*
 * Tests the read-only note screens ContentImageActivity and ContentVideoActivity, the
 * VersionActivity list, and the share, PDF, Drive-app and email actions. There is no sign-in here:
 * setUp stores a fixed user id in shared preferences and creates Picasso's provider. noteIntent
 * supplies a full set of note extras. versionsShown seeds a note with two versions, opens
 * VersionActivity and lays out its list by hand, so tests can click view holders by adapter
 * position. Firestore reads and writes only settle when idle() runs the main looper.
 */
package com.dalrofen.note_ify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import org.robolectric.RuntimeEnvironment;

import com.dalrofen.note_ify.adapter.NotesAdapter;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import sendinblue.Configuration;
import sendinblue.LocalSendinblueServer;

@RunWith(RobolectricTestRunner.class)
public class NoteViewTest {

    /**
     * A fixed id used in place of a signed-in user; setUp writes it to shared preferences as
     * "userId".
     */
    private static final String UID = "view-user";
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    // The Firestore replacement lives as long as the JVM: every test works on its own note id
    private final String noteId = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        // Android creates the manifest's providers at start, Robolectric only when one is asked for
        Robolectric.setupContentProvider(PicassoProvider.class);
        // commit() is synchronous, so activities built afterwards already see the id.
        app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putString("userId", UID).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent noteIntent(Class<?> screen, String title) {
        return new Intent(app, screen).putExtra("noteId", noteId).putExtra("folderId", "Notebook")
                .putExtra("title", title).putExtra("description", "<p>Body text</p><img src=\"file:///pic.png\">")
                .putExtra("datePublished", "2021-03-01 10:00").putExtra("attachmentName", "").putExtra("attachmentUrl", "")
                .putExtra("audioZipName", "").putExtra("audioZipUrl", "").putExtra("imageUrl", "")
                .putExtra("videoUrl", "https://www.youtube.com/watch?v=kAphgHhlteM")
                .putExtra("viewType", "image").putExtra("webViewType", "html");
    }

    private DocumentReference notebook(String id) {
        return firestore.collection("Users").document(UID).collection("Main").document("Notebook").collection("Notebook").document(id);
    }

    /**
     * Idles so the read completes, then returns its result without checking whether the task
     * succeeded.
     */
    private DocumentSnapshot read(DocumentReference doc) {
        Task<DocumentSnapshot> task = doc.get();
        idle();
        return task.getResult();
    }

    /**
     * The body is the title wrapped in <p>, so shared text repeats the title, as in
     * "Second\n\nSecond".
     */
    private static Note note(String id, String title, String date) {
        return new Note(id, title, "<p>" + title + "</p>", "me", date, "", "", "", "", "", "", "", "image", "html", "", "", "", UID, 0, "Notebook");
    }

    @Test
    public void readOnlyNoteOpensTappedImageAndEditor() throws Exception {
        // Each of the two read-only screens must pass the same three checks.
        for (Class<? extends Activity> screen : new Class[]{ContentImageActivity.class, ContentVideoActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen, noteIntent(screen, "Trip plan")).setup().get();
            assertEquals("Trip plan", ((TextView) activity.findViewById(R.id.title)).getText().toString());

            // what inject_image_click_handlers.js calls when an image in the page is tapped
            Object bridge = shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("Android");
            // The bridge is called through reflection because the test never names its class.
            bridge.getClass().getMethod("imgClickHandler", String.class).invoke(bridge, "file:///pic.png");
            Intent image = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
            assertEquals("file:///pic.png", image.getStringExtra("imageUrl"));
            // The image screen is built from the captured intent to check that it starts from
            // those extras.
            Robolectric.buildActivity(ImageViewActivity.class, image).setup();

            // The edit button starts NoteActivity for the same note id.
            activity.findViewById(R.id.containerEditNote).performClick();
            Intent edit = shadowOf(activity).getNextStartedActivity();
            assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(noteId, edit.getStringExtra("noteId"));
        }
    }

    @Test
    public void videoLinkWithFurtherParametersCuesItsVideo() {
        // Both link forms carry a time parameter, and each must reduce to the bare video id.
        for (String link : new String[]{"https://www.youtube.com/watch?v=kAphgHhlteM&t=42s", "https://youtu.be/kAphgHhlteM?t=42"}) {
            Activity activity = Robolectric.buildActivity(ContentVideoActivity.class,
                    noteIntent(ContentVideoActivity.class, "Clip").putExtra("videoUrl", link)).setup().get();
            // The player fragment lives in the framework fragment manager; its private videoId
            // field is read by reflection.
            Object player = activity.getFragmentManager().findFragmentById(R.id.youtube_player);
            assertEquals("kAphgHhlteM", ReflectionHelpers.getField(player, "videoId"));
        }
    }

    private RecyclerView versionsShown() {
        // The seed writes are not awaited; the idle after the screen is built runs them along with
        // the screen's load.
        notebook(noteId).set(note(noteId, "Now", "2021-03-01 10:00"));
        notebook(noteId).collection("Versions").document("v1").set(note("v1", "First", "2021-01-01 10:00"));
        notebook(noteId).collection("Versions").document("v2").set(note("v2", "Second", "2021-02-01 10:00"));
        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class,
                new Intent(app, VersionActivity.class).putExtra("noteId", noteId).putExtra("folderId", "Notebook")).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand in a 1080 by 4000 frame; without a layout,
        // findViewHolderForAdapterPosition returns no holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void versionsListedNewestFirstOpenedAndRestored() {
        firestore.collection("Users").document(UID).collection("Favourites").document(noteId)
                .set(new Favourite(noteId, "Now", "", "me", "2021-03-01 10:00", "", "", "", "", "", "", "", "image", "html", "", "", "", UID, 0, "Notebook"));
        RecyclerView list = versionsShown();
        NotesAdapter adapter = (NotesAdapter) list.getAdapter();
        // Only the two Versions documents are listed, not the parent note.
        assertEquals(2, adapter.getItemCount());
        // Newest first by date: "Second" (2021-02-01) comes before "First" (2021-01-01).
        assertEquals("Second", adapter.getItem(0).getTitle());
        assertEquals("First", adapter.getItem(1).getTitle());

        Activity activity = (Activity) list.getContext();
        // Position 1 is "First". Since the seeded notes have the "image" view type, it opens in
        // ContentImageActivity, marked as a version of the parent note.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentImageActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isVersions", false));
        assertEquals(noteId, opened.getStringExtra("parentNoteId"));

        // A long press opens the bottom sheet that holds the restore and delete options.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        activity.findViewById(R.id.containerRestore).performClick();
        idle();

        // Restoring "First" overwrites the parent note and its favourite copy, then starts
        // MainActivity.
        assertEquals("First", read(notebook(noteId)).getString("title"));
        assertEquals("Notebook", read(notebook(noteId)).getString("folder"));
        assertEquals("First", read(firestore.collection("Users").document(UID).collection("Favourites").document(noteId)).getString("title"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheVersionSheetBeforeTheScreen() {
        RecyclerView list = versionsShown();
        VersionActivity activity = (VersionActivity) list.getContext();
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The first back only hides the sheet and the screen stays open; the second back finishes
        // it.
        activity.onBackPressed();
        assertFalse(((BottomSheetLayout) activity.findViewById(R.id.bottomsheet)).isSheetShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceNoteWithNoPlayerAppGivesAToast() {
        // With checkActivities on, startActivity throws when no activity resolves the intent; this
        // is the no-player case.
        shadowOf(app).checkActivities(true);
        // v3 is dated 2021-04-01, newer than the other versions, so it takes position 0; it
        // carries an audio file URI.
        notebook(noteId).collection("Versions").document("v3").set(new Note("v3", "Voice", "", "me", "2021-04-01 10:00", "", "", "file:///voice.m4a",
                "", "", "", "", "image", "html", "", "", "", UID, 0, "Notebook"));
        RecyclerView list = versionsShown();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.audio_icon).performClick();
        assertEquals(app.getString(R.string.toast_unable_to_open_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionDeletedAfterConfirming() {
        RecyclerView list = versionsShown();
        // Position 0 is v2, so the delete must remove v2, keep v1 and leave one item in the
        // adapter.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((Activity) list.getContext()).findViewById(R.id.containerBin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(read(notebook(noteId).collection("Versions").document("v2")).exists());
        assertTrue(read(notebook(noteId).collection("Versions").document("v1")).exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void noteSharedAsText() {
        RecyclerView list = versionsShown();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewShare).performClick();

        // The share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text begins with the title, a blank line, then the body with its tags
        // stripped.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Second\n\nSecond"));
    }

    @Test
    public void pdfOfTheNoteWritten() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(ContentImageActivity.class, noteIntent(ContentImageActivity.class, "Pdf note")).setup().get();
        activity.findViewById(R.id.imageViewPDF).performClick();

        // The PDF is named after the note's title and written to the app's external Downloads
        // directory.
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Pdf note.pdf");
        // ISO-8859-1 maps each byte to exactly one char, so the raw bytes can be searched for the
        // "%PDF-" header and the title.
        String bytes = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.startsWith("%PDF-"));
        assertTrue(bytes.contains("Pdf note"));
    }

    @Test
    public void noteBackedUpToTheDriveApp() {
        // A package with this name is installed so the Drive action finds an app to send to.
        shadowOf(app.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{
            packageName = "com.google.android.apps.docs";
        }});
        Activity activity = Robolectric.buildActivity(ContentImageActivity.class, noteIntent(ContentImageActivity.class, "Drive note")).setup().get();
        activity.findViewById(R.id.imageViewGoogleDrive).performClick();

        // The PDF is first written to the app's private "Documents" directory, and it must not be
        // empty.
        assertTrue(new File(app.getDir("Documents", Context.MODE_PRIVATE), "Drive note.pdf").length() > 0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent is aimed at that package and carries the file as EXTRA_STREAM.
        assertEquals("com.google.android.apps.docs", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noteEmailedThroughSendinblue() throws Exception {
        // A local server stands in for the Sendinblue API. The default client's base path is
        // pointed at it, so the email request reaches it.
        LocalSendinblueServer server = new LocalSendinblueServer();
        Configuration.getDefaultApiClient().setBasePath(server.getBasePath());
        try {
            Activity activity = Robolectric.buildActivity(ContentImageActivity.class, noteIntent(ContentImageActivity.class, "Mail note")).setup().get();
            activity.findViewById(R.id.imageViewEmail).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("friend@example.com");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            // Waits up to 5000 ms for a request on the email endpoint; its body must hold the
            // recipient and the note title.
            LocalSendinblueServer.Request email = server.awaitRequest("/v3/smtp/email", 5000);
            assertNotNull(email);
            assertTrue(email.body.contains("friend@example.com"));
            assertTrue(email.body.contains("Mail note"));
        } finally {
            // Stopped in finally, so the server is closed even when an assertion fails.
            server.stop();
        }
    }
}
