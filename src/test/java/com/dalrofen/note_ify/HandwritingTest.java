/*
 * Drives HandWritingActivity through its real views under Robolectric with native graphics, so
 * bitmaps are really compressed and decoded. One test taps the lines background to get the plain
 * one, draws two strokes with synthetic touch events, and undoes and redoes one of them. It then
 * confirms the save dialog on back and polls Firestore until the drawing note appears, and checks
 * that its image URI decodes to a bitmap. The other test feeds a real PNG back as the result of
 * the image picker and then taps the lines background. The `doc` and `idle` helpers come from
 * FoldersTest.
 */
package com.dalrofen.note_ify;

import static com.dalrofen.note_ify.FoldersTest.doc;
import static com.dalrofen.note_ify.FoldersTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dalrofen.note_ify.view.HandwritingView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/** HandWritingActivity: the plain background, strokes drawn, undone and redone; the drawing saved as a "drawing" note. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingTest {

    /**
     * Used to build intents, read resources, and open the saved image through its content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends one whole gesture to the view with a single down time: down at (x, y), move to (x+40,
     * y+30), up at (x+80, y+60). For example, stroke(view, 10, 10) ends at (90, 70). It goes
     * through dispatchTouchEvent so the view's own touch handling records it, and the test expects
     * one new stroke per call.
     */
    private static void stroke(HandwritingView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 40, y + 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 80, y + 60, 0));
    }

    /**
     * Reads the view's private `strokes` list by reflection, since no public count is used here.
     * This breaks if the field is renamed or stops being a List.
     */
    private static int strokes(HandwritingView view) throws Exception {
        Field strokes = HandwritingView.class.getDeclaredField("strokes");
        strokes.setAccessible(true);
        return ((List<?>) strokes.get(view)).size();
    }

    @Test
    public void strokesUndoneRedoneAndDrawingSavedAsNote() throws Exception {
        // Registers Picasso's provider so Picasso can find a context when the activity loads
        // images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret123");
        // Lets the sign-up finish first; otherwise getCurrentUser would be null on the next line.
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String noteId = UUID.randomUUID().toString();

        // The folderId and noteId given here are the last two parts of the Firestore path that is
        // polled below.
        Intent intent = new Intent(app, HandWritingActivity.class).putExtra("isNew", true).putExtra("folderId", "Notebook").putExtra("noteId", noteId);
        HandWritingActivity activity = Robolectric.buildActivity(HandWritingActivity.class, intent).setup().get();
        // tapping the selected lines background again shows the plain one
        activity.findViewById(R.id.imageViewLines2).performClick();
        // The plain background is expected to be a ColorDrawable filled with darkModePrimary.
        assertEquals(app.getResources().getColor(R.color.darkModePrimary),
                ((ColorDrawable) ((ImageView) activity.findViewById(R.id.imageViewImage)).getDrawable()).getColor());
        HandwritingView view = (HandwritingView) ((ViewGroup) activity.findViewById(R.id.drawView)).getChildAt(0);
        stroke(view, 10, 10);
        stroke(view, 100, 20);
        assertEquals(2, strokes(view));
        // The eraser button works as undo and drops the last stroke (2 to 1); redo puts it back (1
        // to 2).
        activity.findViewById(R.id.imageViewEraser).performClick();
        assertEquals(1, strokes(view));
        activity.findViewById(R.id.imageViewRedo).performClick();
        assertEquals(2, strokes(view));

        // Backing out of an unsaved drawing opens a dialog; its positive button saves and finishes
        // the activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // the upload runs on its own thread
        DocumentSnapshot note = null;
        // Polls up to 100 times at 50 ms, about five seconds in all, and stops as soon as the
        // document exists.
        for (int i = 0; i < 100 && (note == null || !note.exists()); i++) {
            Thread.sleep(50);
            note = doc("Users/" + uid + "/Main/Notebook/Notebook/" + noteId);
        }
        assertTrue(note.exists());
        assertEquals("drawing", note.getString("viewType"));
        // The stored imageUrl must be a URI the content resolver can open; decodeStream returns
        // null for anything that is not an image.
        Uri image = Uri.parse(note.getString("imageUrl"));
        try (InputStream in = app.getContentResolver().openInputStream(image)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void backgroundTappedAfterAPickedImageIsLoaded() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Grants the storage permission before the add-image tap, which is then expected to start
        // the picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HandWritingActivity activity = Robolectric.buildActivity(HandWritingActivity.class,
                new Intent(app, HandWritingActivity.class).putExtra("isNew", true).putExtra("folderId", "Notebook").putExtra("noteId", "n")).setup().get();
        // Writes a real 40x40 PNG so that the returned URI points at data that can be decoded.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.imageViewAddImage).performClick();
        // Answers the picker intent that the tap started with RESULT_OK and the file's URI, as if
        // the user had chosen that file.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        activity.findViewById(R.id.imageViewLines2).performClick();
        // The dot under the lines icon marks the lines background as the selected one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLines2Dot).getVisibility());
    }
}
