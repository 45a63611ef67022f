// Replacement for Firebase Auth (a sign-in service): accounts and the signed-in user kept in this process. Not the real SDK.
// Results come back as completed Tasks (their listeners run on the main looper). Refusals are
// FirebaseAuthExceptions with the real service's error codes and messages.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        final String uid;
        String email;
        String password;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    /** Accounts by uid. */
    private final Map<String, Account> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * Unlike the real SDK, which throws IllegalStateException when the default FirebaseApp has not
     * been initialized, this stub makes its instance without any app setup.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes an account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        FirebaseAuthException refusal = checkEmail(email, null);
        if (refusal == null) {
            refusal = checkPassword(password);
        }
        if (refusal != null) {
            // The real SDK refuses with subclasses such as FirebaseAuthUserCollisionException,
            // FirebaseAuthWeakPasswordException, FirebaseAuthInvalidUserException and
            // FirebaseAuthInvalidCredentialsException. Every refusal in this stub is a plain
            // FirebaseAuthException, so a catch of one of those subclasses never matches.
            return Tasks.forException(refusal);
        }
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        Account account = new Account(uid.toString(), email, password);
        accounts.put(account.uid, account);
        currentUser = new FirebaseUser(account.uid);
        return Tasks.<AuthResult>forResult(new AuthResult() { });
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        Account account = byEmail(email);
        if (account == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        currentUser = new FirebaseUser(account.uid);
        return Tasks.<AuthResult>forResult(new AuthResult() { });
    }

    /** Succeeds for a known account (no e-mail is sent from this process). */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        checkNotEmpty(email);
        if (!EMAIL.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (byEmail(email) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    // ---- account changes made through FirebaseUser ----

    synchronized Account account(String uid) {
        return accounts.get(uid);
    }

    synchronized Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        Account account = accounts.get(user.uid);
        if (account == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (credential.email == null || !credential.email.equalsIgnoreCase(account.email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user."));
        }
        if (!account.password.equals(credential.password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return Tasks.forResult(null);
    }

    /**
     * The real service may refuse e-mail and password changes with ERROR_REQUIRES_RECENT_LOGIN
     * when the last sign-in is not recent. This stub never checks how recent the sign-in is, in
     * this method or in updatePassword.
     */
    synchronized Task<Void> updateEmail(FirebaseUser user, String email) {
        checkNotEmpty(email);
        Account account = accounts.get(user.uid);
        if (account == null) {
            return reload(user);
        }
        FirebaseAuthException refusal = checkEmail(email, account);
        if (refusal != null) {
            return Tasks.forException(refusal);
        }
        account.email = email;
        return Tasks.forResult(null);
    }

    synchronized Task<Void> updatePassword(FirebaseUser user, String password) {
        checkNotEmpty(password);
        Account account = accounts.get(user.uid);
        if (account == null) {
            return reload(user);
        }
        FirebaseAuthException refusal = checkPassword(password);
        if (refusal != null) {
            return Tasks.forException(refusal);
        }
        account.password = password;
        return Tasks.forResult(null);
    }

    synchronized Task<Void> reload(FirebaseUser user) {
        if (accounts.get(user.uid) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return Tasks.forResult(null);
    }

    // ---- rules ----

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.toLowerCase(Locale.ROOT).equals(email.trim().toLowerCase(Locale.ROOT))) {
                return account;
            }
        }
        return null;
    }

    private FirebaseAuthException checkEmail(String email, Account owner) {
        if (!EMAIL.matcher(email.trim()).matches()) {
            return new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        Account existing = byEmail(email);
        if (existing != null && existing != owner) {
            return new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        return null;
    }

    private static FirebaseAuthException checkPassword(String password) {
        if (password.length() < 6) {
            return new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        return null;
    }

    private static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }
}
