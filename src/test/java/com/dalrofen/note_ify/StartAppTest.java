/*
 * Follows the app's start as a signed-out user sees it. It resolves the launcher intent from the
 * manifest, runs LaunchActivity, follows the activity it starts, then renders that screen. The
 * native graphics mode and the fixed 360×640 dp xhdpi qualifiers make the decor view draw real
 * pixels at a set size, and those pixels are saved as a PNG. printTexts walks the view tree
 * depth-first and prints each visible, non-empty text.
 */
package com.dalrofen.note_ify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app: the manifest's launcher activity (LaunchActivity), with nobody signed in, routes to
 * RegisterActivity. Prints the texts of that first screen and writes a PNG of it (target/screen.png).
 * Alone: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherRoutesSignedOutUserToRegisterScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared MAIN/LAUNCHER, so
        // assertNotNull fails with a clear message.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());

        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // The next screen is built from the exact intent LaunchActivity started, so its extras
        // carry over.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        // Runs posted work so the decor view is laid out. A width or height of zero would make
        // createBitmap throw IllegalArgumentException.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The "screenshot.file" system property overrides the path. The default,
        // target/screen.png, is relative to the working directory.
        File out = new File(System.getProperty("screenshot.file", "target/screen.png"));
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect; compress returns false if
            // encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("Wrote " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view stops the walk for its whole subtree, so hidden children's
        // texts are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
