/*
 * Runs after the password update finishes. On success it reauthenticates with the new email and
 * new password, taken from the CreateUserListener at the start of the chain, then passes on to
 * UpdateDetailsCompleteListener. On failure it closes the progress dialog, shows an error and ends
 * the chain.
 */
package com.dalrofen.note_ify;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;

class ReauthenticateListener implements OnCompleteListener<Void> {
    final UpdatePasswordListener updatePasswordListener;

    ReauthenticateListener(UpdatePasswordListener updatePasswordListener) {
        this.updatePasswordListener = updatePasswordListener;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            // reauthenticate user
            AuthCredential credential = com.google.firebase.auth.EmailAuthProvider.getCredential(updatePasswordListener.createUserListener.email, updatePasswordListener.createUserListener.password);

            updatePasswordListener.createUserListener.activity.currentUser.reauthenticate(credential)
                    .addOnCompleteListener(new UpdateDetailsCompleteListener(this));
        } else {
            if (updatePasswordListener.createUserListener.activity.progressDialog != null) {
                updatePasswordListener.createUserListener.activity.progressDialog.dismiss();
            }

            // shows error message
            Toast.makeText(updatePasswordListener.createUserListener.activity.context, updatePasswordListener.createUserListener.activity.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }
}
