/*
 * Handles the result of changing the signed-in user's email. On success it reauthenticates with
 * the new email and the password saved under the old one, then hands off to
 * UpdatePasswordListener. On failure it closes the progress dialog, shows an error and ends the
 * chain.
 */
package com.dalrofen.note_ify;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.dalrofen.note_ify.util.AppUtils;

class CreateUserListener implements OnCompleteListener<Void> {
    final UpdateUserDetailsActivity activity;
    final String email;
    final String password;

    CreateUserListener(UpdateUserDetailsActivity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            // get current password
            String currentPassword = AppUtils.getSavedPassword(activity, activity.currentEmail);
            // re authenticate user before updating
            AuthCredential credential = com.google.firebase.auth.EmailAuthProvider.getCredential(email, currentPassword);

            activity.currentUser.reauthenticate(credential)
                    .addOnCompleteListener(new UpdatePasswordListener(this));
        } else {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }

            // shows error message
            Toast.makeText(activity.context, activity.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }
}
