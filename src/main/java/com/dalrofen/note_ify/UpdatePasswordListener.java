/*
 * Receives the reauthentication result from CreateUserListener and, without inspecting it, sets
 * the user's password to the new one from the form. The outcome then passes to
 * ReauthenticateListener.
 */
package com.dalrofen.note_ify;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class UpdatePasswordListener implements OnCompleteListener<Void> {
    final CreateUserListener createUserListener;

    UpdatePasswordListener(CreateUserListener createUserListener) {
        this.createUserListener = createUserListener;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // attempt to update password
        createUserListener.activity.currentUser.updatePassword(createUserListener.password)
                .addOnCompleteListener(new ReauthenticateListener(this));
    }
}
