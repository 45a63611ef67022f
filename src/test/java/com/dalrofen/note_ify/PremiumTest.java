/*
 * Checks that the premium screens grant nothing when no purchase can be completed. Both tests read
 * the shared preferences file the app writes ("sharedPrefs") and assert that the two purchase
 * flags stay false. The first test also forces the light setting and checks the container colour
 * before it taps the buy button and reads the toast.
 */
package com.dalrofen.note_ify;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying premium and restoring purchases without a Play Store. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Taken from the Robolectric application, so this handle reads the same file the activities
     * write during each test.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

    @Test
    public void lightScreenBuyButtonEndsInUnavailableMessageWithNothingGranted() {
        // commit() writes synchronously, so the flag is stored before the activity below is
        // created.
        prefs.edit().putBoolean("darkModeOn", false).commit();
        BuyPremiumActivity activity = Robolectric.buildActivity(BuyPremiumActivity.class).setup().get();
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) activity.findViewById(R.id.container).getBackground()).getColor());
        activity.findViewById(R.id.buttonTrial).performClick();
        // Drains work posted by the click, including the toast, before the assertions read it.
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_ensure_signed_into_google_play), ShadowToast.getTextOfLatestToast());
        // getBoolean falls back to false, so a flag that was never written passes the same as one
        // written false.
        assertFalse(prefs.getBoolean("hasPurchased", false));
        assertFalse(prefs.getBoolean("hasPurchasedSub", false));
    }

    @Test
    public void restoreOnSignInScreenGrantsNothing() {
        // setup() runs the activity through to resumed, and idling the looper runs the callbacks
        // it posted before the flags are read.
        Robolectric.buildActivity(SignInActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertFalse(prefs.getBoolean("hasPurchased", false));
        assertFalse(prefs.getBoolean("hasPurchasedSub", false));
    }
}
