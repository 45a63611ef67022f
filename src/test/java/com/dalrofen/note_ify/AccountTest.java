/*
 * Drives the launch, register, sign-in, password-reset and upgrade screens under Robolectric
 * against Firebase Auth and Firestore. Results are checked in the intent of the next started
 * activity, the "sharedPrefs" preferences, Firestore documents and the welcome-mail request. setUp
 * signs out and points the Sendinblue API client at a LocalSendinblueServer; tearDown signs out
 * and stops that server. Each UI flow idles the main looper before it asserts, so queued callbacks
 * have run. The helpers walk Firestore paths given as slash strings, fill the form fields the
 * screens share, and name the next started activity.
 */
package com.dalrofen.note_ify;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dalrofen.note_ify.util.AppUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.UUID;

import sendinblue.Configuration;
import sendinblue.LocalSendinblueServer;

/** Launch routing, register, guest, sign in, password reset, guest upgrade, welcome e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Receives the requests the Sendinblue client makes during a test; a new one is made for each
     * test.
     */
    private LocalSendinblueServer mailServer;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Signing out first keeps a user left from an earlier test from changing launch routing.
        FirebaseAuth.getInstance().signOut();
        mailServer = new LocalSendinblueServer();
        // Sends calls made through the default API client to the local server, so the welcome mail
        // can be read back with awaitRequest.
        Configuration.getDefaultApiClient().setBasePath(mailServer.getBasePath());
        // The same preferences file the screens write, read directly to check what they saved.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        mailServer.stop();
    }

    @Test
    public void launchRoutesSignedInUserToMain() {
        createAccount(uniqueEmail(), "abc123");
        // With a user signed in and no security flag, LaunchActivity starts MainActivity during
        // setup.
        assertEquals(MainActivity.class.getName(), nextStarted(Robolectric.buildActivity(LaunchActivity.class).setup().get()));
    }

    @Test
    public void launchWithSecurityOnButNoSecureLockScreenGoesToMainAndTurnsSecurityOff() {
        createAccount(uniqueEmail(), "abc123");
        // Robolectric's KeyguardManager reports no secure lock by default, and the test expects
        // the securityOn flag to be cleared and routing to go on to MainActivity.
        prefs.edit().putBoolean("securityOn", true).apply();
        assertEquals(MainActivity.class.getName(), nextStarted(Robolectric.buildActivity(LaunchActivity.class).setup().get()));
        assertFalse(prefs.getBoolean("securityOn", true));
    }

    @Test
    public void launchWithSecurityOnAndSecureLockScreenShowsBiometricPromptFirst() {
        createAccount(uniqueEmail(), "abc123");
        prefs.edit().putBoolean("securityOn", true).apply();
        // With the keyguard marked secure, launch shows the biometric prompt and starts nothing
        // until it is answered.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNull(nextStarted(launch));
        // The prompt is found through the fragment tag that androidx.biometric gives its
        // BiometricFragment.
        assertNotNull(launch.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
    }

    @Test
    public void registrationWithGoodInputOpensMainWritesDocsAndPrefsAndSendsWelcomeMail() throws Exception {
        String email = uniqueEmail();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, email, "abc123", "abc123");
        register.findViewById(R.id.button_sign_up).performClick();
        // Idling runs the queued Auth and Firestore callbacks before the assertions look at their
        // effects.
        shadowOf(getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), nextStarted(register));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, prefs.getString("userId", null));
        assertEquals(email, prefs.getString("userEmailAddress", null));
        String userName = prefs.getString("userName", null);
        // A new user gets a generated name starting "user", stored both in prefs and in Firestore.
        assertTrue(userName.startsWith("user"));
        assertEquals(userName, doc("Users/" + uid + "/User_Details/User_Name").getString("userName"));
        // User_List documents are keyed by e-mail address and hold the account's uid.
        assertEquals(uid, doc("User_List/" + email).getString("userId"));

        // Waits up to 10000 ms for a request to the send-mail path; null means none arrived in
        // time.
        LocalSendinblueServer.Request mail = mailServer.awaitRequest("/v3/smtp/email", 10000);
        assertNotNull(mail);
        assertEquals("YOUR_API_KEY", mail.apiKey);
        assertTrue(mail.body.contains(email));
        // The body is checked as raw JSON text: it must name the new address and template id 22.
        assertTrue(mail.body.contains("\"templateId\":22"));
    }

    @Test
    public void malformedEmailAndShortPasswordAreRefusedOnTheField() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The e-mail check comes first. With a valid address the e-mail error is cleared and the
        // password-length error is shown instead.
        fill(register, "not-an-email", "abc123", "abc123");
        register.findViewById(R.id.button_sign_up).performClick();
        assertEquals(register.getString(R.string.text_input_layout_sign_up_valid_email), error(register, R.id.textInputLayoutEmailAddress));

        fill(register, uniqueEmail(), "ab1", "ab1");
        register.findViewById(R.id.button_sign_up).performClick();
        assertNull(error(register, R.id.textInputLayoutEmailAddress));
        assertEquals(register.getString(R.string.text_input_layout_sign_up_password_length), error(register, R.id.textInputLayoutPassword));

        shadowOf(getMainLooper()).idle();
        // Neither attempt starts an activity or signs anyone in.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void guestRegistrationThenSignInOfThatAccount() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // "Sign up later" asks for confirmation, and its positive button creates a guest account.
        register.findViewById(R.id.button_sign_up_later).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), nextStarted(register));
        String guestEmail = prefs.getString("userEmailAddress", null);
        assertTrue(guestEmail.matches("guest\\d+@mail\\.example"));
        String uid = prefs.getString("userId", null);
        String userName = doc("Users/" + uid + "/User_Details/User_Name").getString("userName");
        assertEquals("user" + guestEmail.substring(5, guestEmail.indexOf('@')), userName);
        // Guest accounts are not entered in User_List.
        assertFalse(doc("User_List/" + guestEmail).exists());

        // The guest's password is read back through AppUtils so that the same account can be
        // signed into once prefs are cleared.
        String guestPassword = AppUtils.getSavedPassword(register, guestEmail);
        FirebaseAuth.getInstance().signOut();
        // With prefs cleared, the later checks show that sign-in reloads userId and userName from
        // the account.
        prefs.edit().clear().apply();
        SignInActivity signIn = signIn(guestEmail, guestPassword);
        assertEquals(MainActivity.class.getName(), nextStarted(signIn));
        assertEquals(uid, prefs.getString("userId", null));
        assertEquals(userName, prefs.getString("userName", null));
    }

    @Test
    public void signInWithWrongPasswordIsRefused() {
        String email = uniqueEmail();
        createAccount(email, "abc123");
        FirebaseAuth.getInstance().signOut();

        SignInActivity signIn = signIn(email, "wrong123");
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A wrong password leaves the user signed out and shows the sign-in error toast.
        assertEquals(signIn.getString(R.string.sign_up_toast_sign_in_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetOfKnownEmailReportsSuccessAndLeavesUnknownEmailReportsError() {
        // The "i" prefix makes the upper-cased address begin with "I".
        String email = "i" + uniqueEmail();
        createAccount(email, "abc123");
        FirebaseAuth.getInstance().signOut();

        // typed in capitals on a Turkish phone, where the default lower case of "I" is a dotless i
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
            ((EditText) forgot.findViewById(R.id.edit_text_email_address)).setText(email.toUpperCase(Locale.ROOT));
            forgot.findViewById(R.id.button_send_link).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(forgot.getString(R.string.sign_up_toast_forgot_password_email_sent), ShadowToast.getTextOfLatestToast());
            assertTrue(forgot.isFinishing());
        } finally {
            // Restored in finally so the Turkish default can't leak into later tests in the same
            // JVM.
            Locale.setDefault(locale);
        }

        ForgotPasswordActivity unknown = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) unknown.findViewById(R.id.edit_text_email_address)).setText(uniqueEmail());
        unknown.findViewById(R.id.button_send_link).performClick();
        shadowOf(getMainLooper()).idle();
        // An unknown address gets the generic error toast, and the screen stays open.
        assertEquals(unknown.getString(R.string.toast_an_error_occurred), ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void guestUpgradedToEmailCanSignInWithNewEmailAndPassword() {
        String guestEmail = "guest" + System.nanoTime() + "@mail.example";
        // The account gets a guest-style address and the password AppUtils generates for it. The
        // upgrade screen then acts on this signed-in user.
        createAccount(guestEmail, AppUtils.generatePassword(RuntimeEnvironment.getApplication(), guestEmail));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String newEmail = uniqueEmail();

        UpdateUserDetailsActivity update = Robolectric.buildActivity(UpdateUserDetailsActivity.class).setup().get();
        fill(update, newEmail, "newpass1", "newpass1");
        update.findViewById(R.id.button_sign_up).performClick();
        shadowOf(getMainLooper()).idle();

        // The uid is unchanged after the upgrade, so the same account moves to the new address
        // rather than a new account being made.
        assertEquals(MainActivity.class.getName(), nextStarted(update));
        assertEquals(uid, doc("User_List/" + newEmail).getString("userId"));
        assertEquals(newEmail, prefs.getString("userEmailAddress", null));

        FirebaseAuth.getInstance().signOut();
        SignInActivity signIn = signIn(newEmail, "newpass1");
        assertEquals(MainActivity.class.getName(), nextStarted(signIn));
        // Signing in with the new credentials reaches the same uid.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private static String uniqueEmail() {
        // The first 8 hex digits of a random UUID keep addresses apart between tests.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private static void createAccount(String email, String password) {
        // Checks the task at once, so it relies on the Auth call having completed synchronously
        // here.
        assertTrue(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).isSuccessful());
    }

    private static DocumentSnapshot doc(String path) {
        // Segments alternate collection and document names, so the path needs an even count; an
        // odd count fails at p[i + 1].
        String[] p = path.split("/");
        com.google.firebase.firestore.DocumentReference ref = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
        for (int i = 2; i < p.length; i += 2) {
            ref = ref.collection(p[i]).document(p[i + 1]);
        }
        // getResult throws if the task is not yet complete, since this helper does not idle first.
        return ref.get().getResult();
    }

    /**
     * Register and update screens share these field ids, so one helper fills both.
     */
    private static void fill(Activity activity, String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.edit_text_email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_text_confirm_password)).setText(confirm);
    }

    private static SignInActivity signIn(String email, String password) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.edit_text_email_address)).setText(email);
        ((EditText) signIn.findViewById(R.id.edit_text_password)).setText(password);
        signIn.findViewById(R.id.button_sign_in).performClick();
        shadowOf(getMainLooper()).idle();
        return signIn;
    }

    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call returns the next one or
        // null.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
