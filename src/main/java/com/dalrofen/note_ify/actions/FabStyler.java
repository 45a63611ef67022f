/*
 * Tints a floating action button with the accent colour the user chose, read from the
 * "accentColor" key in "sharedPrefs".
 */
package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.dalrofen.note_ify.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Gives a screen's floating action button the accent colour from "sharedPrefs".
 */
public class FabStyler {

    /**
     * The app bar is coloured by the screen's own theme code; only the button is styled here.
     */
    public static void applyTheme(Activity activity, AppBarLayout appBar, FloatingActionButton fab) {

        SharedPreferences prefs = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // With no stored value the key reads "default".
        String accentColor = prefs.getString("accentColor", "default");

        int color;
        switch (accentColor) {
            // Each named accent maps to an app colour resource; red and orange reuse the reminder
            // and voice-note colours.
            case "pink":
                color = R.color.handWritingPink;
                break;
            case "blue":
                color = R.color.handWritingBlue;
                break;
            case "red":
                color = R.color.reminder;
                break;
            case "yellow":
                color = R.color.handWritingYellow;
                break;
            case "orange":
                color = R.color.voiceNote;
                break;
            // "green", "default" and any unknown string all give colorAccent.
            case "green":
            case "default":
            default:
                color = R.color.colorAccent;
                break;
        }
        // The resource becomes a ColorStateList resolved against the activity's theme, so the tint
        // covers every button state.
        fab.setBackgroundTintList(ContextCompat.getColorStateList(activity, color));
    }
}
