package com.dalrofen.note_ify.actions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Checks the signed-in session when an entry screen or the main screen opens. The stored user is
 * reloaded from the auth service, so an account that was deleted or disabled elsewhere is found
 * out. With nobody signed in it does nothing. The result is not awaited.
 */
public class AuthHelper {

    public void validateSession() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            user.reload();
        }
    }
}
