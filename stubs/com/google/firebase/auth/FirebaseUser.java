// Replacement for Firebase Auth (a sign-in service): accounts and the signed-in user kept in this process. Not the real SDK.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/** The signed-in account. */
public class FirebaseUser {
    final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        FirebaseAuth.Account account = FirebaseAuth.getInstance().account(uid);
        return account == null ? null : account.email;
    }

    /** Succeeds when the credential's e-mail and password are this account's. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.getInstance().reauthenticate(this, credential);
    }

    public Task<Void> updateEmail(String email) {
        return FirebaseAuth.getInstance().updateEmail(this, email);
    }

    public Task<Void> updatePassword(String password) {
        return FirebaseAuth.getInstance().updatePassword(this, password);
    }

    /** Fails when the account no longer exists. */
    public Task<Void> reload() {
        return FirebaseAuth.getInstance().reload(this);
    }
}
