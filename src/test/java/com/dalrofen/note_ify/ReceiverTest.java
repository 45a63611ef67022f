/*
 * Exercises the app's broadcast receivers, the starred-notes widget and its remote views factory.
 * Each receiver gets its onReceive called directly with a hand-built intent. The side effects are
 * read through shadows of the notification, alarm and widget managers and of the activities
 * started. All tests share the Robolectric application. The reminder and widget tests also use the
 * local DatabaseRepository. Cases that depend on Firestore first create a user and seed a folder
 * and a note. They use await and idle from FoldersTest to let tasks and the main looper settle.
 */
package com.dalrofen.note_ify;

import static com.dalrofen.note_ify.FoldersTest.await;
import static com.dalrofen.note_ify.FoldersTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.Reminder;
import com.dalrofen.note_ify.receiver.BootCompleteReceiver;
import com.dalrofen.note_ify.receiver.FileDeleteReceiver;
import com.dalrofen.note_ify.receiver.ReminderReceiver;
import com.dalrofen.note_ify.receiver.ShortcutReceiver;
import com.dalrofen.note_ify.widget.StarredAppWidgetProvider;
import com.dalrofen.note_ify.widget.StarredAppWidgetService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Reminder alarm, boot, weekly file delete, shortcut callback and the favourites widget. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the extras a reminder alarm carries: the event text, a fixed "09:00" time, a numeric
     * id and the note id. Each call site passes a different id.
     */
    private static Intent reminder(String event, String noteId, int id) {
        return new Intent().putExtra("event", event).putExtra("time", "09:00").putExtra("id", id).putExtra("noteId", noteId);
    }

    @Test
    public void reminderNotifiesSignedOutUserAndOpensNoteForSignedInUser() throws Exception {
        // Signing out first makes the first half run with no current user, where the reminder only
        // posts a notification.
        FirebaseAuth.getInstance().signOut();
        new ReminderReceiver().onReceive(app, reminder("Buy milk", "n1", 4242));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Buy milk", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // each reminder's notification opens the app once, whichever is tapped first
        new ReminderReceiver().onReceive(app, reminder("Call Ann", "n2", 4244));
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Fires each notification's PendingIntent. The method throws Exception, so a
            // CanceledException from either send fails the test.
            notification.contentIntent.send();
        }

        // Account creation isn't awaited; idle() runs the queued work so that getCurrentUser()
        // below is not null.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret123");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The folder document is written before the note. The note lives under a subcollection
        // named after the folder id: Users/uid/Main/Work/Work/n1.
        await(firestore.collection("Users").document(uid).collection("Main").document("Work").set(new com.dalrofen.note_ify.object.Folder("Work", "")));
        await(firestore.collection("Users").document(uid).collection("Main").document("Work").collection("Work").document("n1")
                .set(new Note("n1", "Milk", "<p>2 l</p>", "me", "2024-01-01", "", "", "", "", "", "", "", "image", "html", "", "", "", uid, 0, "Work")));
        // With a user signed in and the note stored, the receiver starts an activity for the note
        // instead of leaving only a notification.
        new ReminderReceiver().onReceive(app, reminder("Buy milk", "n1", 4243));
        // Lets the receiver's note lookup finish before the next started activity is read.
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n1", opened.getStringExtra("noteId"));
    }

    @Test
    public void bootReArmsFutureRemindersOnly() {
        // Random note ids keep this test's reminders apart from any other rows in the database.
        String future = UUID.randomUUID().toString(), past = UUID.randomUUID().toString();
        DatabaseRepository database = new DatabaseRepository(app);
        // One reminder is stored 3,600,000 ms (one hour) ahead of now, the other one hour behind.
        // Only the first should be scheduled again.
        database.addReminder(new Reminder(future, "Work", "Later", "10:00", "2099-01-01", System.currentTimeMillis() + 3600_000, 777001));
        database.addReminder(new Reminder(past, "Work", "Earlier", "08:00", "2000-01-01", System.currentTimeMillis() - 3600_000, 777002));

        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each scheduled alarm's PendingIntent is unwrapped to its saved Intent. The first
            // Reminder argument comes back as its "noteId" extra.
            armed.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("noteId"));
        }
        assertTrue(armed.contains(future));
        assertFalse(armed.contains(past));
    }

    @Test
    public void fileDeleteEmptiesImagesAndDocuments() throws Exception {
        File images = app.getDir("Images", Context.MODE_PRIVATE), documents = app.getDir("Documents", Context.MODE_PRIVATE);
        // createNewFile returns false if the file already exists, so these asserts make sure each
        // directory holds a file before the receiver runs.
        assertTrue(new File(images, "a.jpg").createNewFile());
        assertTrue(new File(documents, "b.pdf").createNewFile());
        new FileDeleteReceiver().onReceive(app, new Intent());
        // listFiles returns null for a missing directory, so these lines also require the receiver
        // to empty the directories without removing them.
        assertEquals(0, images.listFiles().length);
        assertEquals(0, documents.listFiles().length);
    }

    @Test
    public void shortcutCallbackReachesShortcutReceiver() {
        Intent added = new Intent("general.intent.action.SHORTCUT_ADDED").setPackage(app.getPackageName());
        // The broadcast is resolved through the package manager rather than sent, so only the
        // manifest registration is checked. get(0) throws if no receiver matches the action and
        // package.
        assertEquals(ShortcutReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
    }

    @Test
    public void widgetFilledAndFavouritesListedAndOpened() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow creates a widget with the dark starred layout and lets the provider fill it.
        // getViewFor returns the view built from it.
        int id = shadowOf(manager).createWidget(StarredAppWidgetProvider.class, R.layout.starred_widget_dark);
        View widget = shadowOf(manager).getViewFor(id);
        assertNotNull(widget.findViewById(R.id.widget_stack_view));
        // The click fires the button's pending intent, so the next started activity is
        // NoteActivity with isNewNote set.
        widget.findViewById(R.id.widgetNewNote).performClick();
        Intent newNote = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), newNote.getComponent().getClassName());
        assertTrue(newNote.getBooleanExtra("isNewNote", false));

        DatabaseRepository database = new DatabaseRepository(app);
        // Clearing first keeps the count of 2 below independent of favourites left by other tests.
        database.clearFavourites();
        // The first description holds more than 25 words plus a table. The row shows a fixed
        // notice instead of the text, so the table decides what is displayed.
        database.addFavourite(new Favourite("f1", "Starred one", "<p>first " + "word ".repeat(25) + "</p><table class=\"t\"><tr><td>x</td></tr></table>", "me", "2024-01-02", "", "", "", "", "", "", "", "image", "html", "", "", "", "me", 0, "Work"));
        database.addFavourite(new Favourite("f2", "Starred two", "<p>second</p>", "me", "2024-01-01", "", "", "", "", "", "", "", "image", "html", "", "", "", "me", 0, "Work"));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(StarredAppWidgetService.class).onGetViewFactory(new Intent());
        // onCreate then onDataSetChanged is the order a widget host uses; the rows are loaded
        // before getCount is asked.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        RemoteViews row = factory.getViewAt(0);
        // apply() inflates the RemoteViews into a real view tree so that its TextViews can be
        // read.
        assertEquals("Starred one", ((TextView) row.apply(app, null).findViewById(R.id.widgetNoteTitle)).getText().toString());
        assertEquals("This note contains tables. Click to view.", ((TextView) row.apply(app, null).findViewById(R.id.widgetNoteDescription)).getText().toString());

        // a tapped favourite: the provider gets the row's extras and opens the note
        Intent click = new Intent("actionClick").putExtra("noteId", "f1").putExtra("title", "Starred one").putExtra("viewType", "image")
                .putExtra("description", "<p>first</p>").putExtra("folderId", "Work");
        // onReceive is called directly with the "actionClick" action and the extras a row carries.
        // Here that leads to ContentImageActivity for the note.
        new StarredAppWidgetProvider().onReceive(app, click);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("f1", opened.getStringExtra("noteId"));
    }
}
