/*
 * Shows one informational alert with a title, a message and a single acknowledge button.
 */
package com.dalrofen.note_ify.actions;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.dalrofen.note_ify.R;

/**
 * The dialog MainActivity shows once, on the second launch.
 */
public class DialogHelper {

    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        // With a null listener on the positive button, a tap only closes the dialog and nothing is
        // recorded here.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_helper_title)
                .setMessage(R.string.dialog_helper_message)
                .setPositiveButton(R.string.got_it, null)
                .show();
    }
}
