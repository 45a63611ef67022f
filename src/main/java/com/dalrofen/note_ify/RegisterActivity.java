/*
 * Signs up, through Firebase Authentication, either a user who enters an email and password or a
 * guest with a generated email and password. Both paths show a progress dialog, create the
 * account, and save the user id, email and a generated user name to the "sharedPrefs" preferences
 * and to Firestore. Both then log a registration event, open MainActivity and close the task's
 * activities below it. Only the email path checks its input first, and only it adds the email to
 * User_List and the mailing list sender. Links lead to the sign-in screen, and onPause dismisses
 * any open dialog.
 */
package com.dalrofen.note_ify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalrofen.note_ify.actions.AuthHelper;
import com.dalrofen.note_ify.actions.BillingManager;
import com.dalrofen.note_ify.email.ListEmailSender;
import com.dalrofen.note_ify.util.AppUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity {

    /**
     * The activity itself, kept as a field so anonymous listeners can pass it as a Context.
     */
    private final Context context = this;

    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    /**
     * Guest confirmation dialog, kept so onPause can dismiss it; it is null until the guest button
     * is first tapped.
     */
    private AlertDialog alertDialog;
    private FirebaseAnalytics analytics;
    /**
     * Created in onCreate and shared by both sign-up paths; onPause dismisses it.
     */
    private ProgressDialog progressDialog;
    private EditText emailInput, passwordInput, confirmPasswordInput;
    private SharedPreferences preferences;
    /**
     * Set from the new account inside the auth callbacks, then used as the Firestore document id
     * for user details.
     */
    private String userId;
    /**
     * Set only on the email path; used as the User_List document id and given to the mailing list
     * sender.
     */
    private String userEmail;

    /**
     * One shared generator for every random number drawn here.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * The lookaheads require at least one ASCII letter and no whitespace anywhere, then .{6,}
     * requires six or more characters. For example, "abc123" passes, "123456" fails for lacking a
     * letter, and "abc12" fails on length.
     */
    private static final Pattern passwordPattern =
            Pattern.compile("^" +
        "(?=.*[a-zA-Z])" +      //any letter
        "(?=\\S+$)" +           //no white spaces
        ".{6,}" +               //at least 6 characters
        "$");

    /**
     * Validates the form and stops at the first failing check with an error on that field;
     * otherwise it creates the account and finishes setup in the auth callback.
     */
    private void registerUser() {
        // Trimmed and lowercased with Locale.ROOT, so the same address gives the same string
        // whatever the device language.
        String email = emailInput.getText().toString().trim().toLowerCase(Locale.ROOT);
        // The password is trimmed before both the pattern check and sign-up, so leading and
        // trailing spaces never reach the account.
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        TextInputLayout emailAddressErrorMessage = findViewById(R.id.textInputLayoutEmailAddress);
        // Errors from a previous attempt are cleared first, so only the current failure is shown.
        emailAddressErrorMessage.setError(null);
        TextInputLayout passwordErrorMessage = findViewById(R.id.textInputLayoutPassword);
        passwordErrorMessage.setError(null);
        TextInputLayout confirmPasswordErrorMessage = findViewById(R.id.textInputLayoutConfirmPassword);
        confirmPasswordErrorMessage.setError(null);


        // Checks run in order: empty email, email format, password pattern, then matching
        // confirmation. Each failure returns before any network call.
        if (TextUtils.isEmpty(email)) {
            emailAddressErrorMessage.setError(getResources().getString(R.string.text_input_layout_sign_up_email));
            // Focus moves to the field whose check failed.
            emailAddressErrorMessage.requestFocus();
            emailAddressErrorMessage.clearFocus();
            emailAddressErrorMessage.requestFocus();
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailAddressErrorMessage.setError(getResources().getString(R.string.text_input_layout_sign_up_valid_email));
            emailAddressErrorMessage.requestFocus();
            emailAddressErrorMessage.clearFocus();
            emailAddressErrorMessage.requestFocus();
            return;
        } else if (!passwordPattern.matcher(password).matches()) {
            passwordErrorMessage.setError(getResources().getString(R.string.text_input_layout_sign_up_password_length));
            passwordErrorMessage.requestFocus();
            passwordErrorMessage.clearFocus();
            passwordErrorMessage.requestFocus();
            return;
        } else if (!password.equals(confirmPassword)) {
            confirmPasswordErrorMessage.setError(getResources().getString(R.string.text_input_layout_confirm_password));
            confirmPasswordErrorMessage.requestFocus();
            confirmPasswordErrorMessage.clearFocus();
            confirmPasswordErrorMessage.requestFocus();
            return;
        } else {
            // The dialog stays up until the auth callback dismisses it on either outcome.
            progressDialog.setMessage(getResources().getString(R.string.sign_up_progress_dialog_registering));
            progressDialog.show();

            // Creates New User
            auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(
                    RegisterActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                SharedPreferences.Editor editor = preferences.edit();
                                // Stores and Saves User Data to SharedPrefs
                                FirebaseUser currentUser = auth.getCurrentUser();
                                // Preferences get the id and email only when a signed-in user is
                                // available.
                                if (currentUser != null) {
                                    userId = currentUser.getUid();
                                    userEmail = currentUser.getEmail();
                                    editor.putString("userId", userId);
                                    // The email stored in preferences comes from the account, not
                                    // from the typed field.
                                    editor.putString("userEmailAddress", currentUser.getEmail());
                                    editor.apply();
                                }

                                // Firebase Analytics
                                Bundle analyticsBundle = new Bundle();
                                analyticsBundle.putString("user_id", userId);
                                // The event carries the new user id. Both paths log the same event
                                // name, so guests and email users are not told apart here.
                                analytics.logEvent("user_registered", analyticsBundle);

                                // sets username using Random number
                                String newUserName = "user" + Integer.toString(random.nextInt(99999999) + 1000000);
                                Map<String, Object> userName = new HashMap<>();
                                userName.put("userName", newUserName);
                                // Written without a completion listener; the name is saved to
                                // preferences whether or not this write succeeds.
                                firestore.collection("Users")
                                        .document(userId)
                                        .collection("User_Details")
                                        .document("User_Name")
                                        .set(userName);
                                editor.putString("userName", newUserName);
                                editor.apply();

                                // Uploads User to User List
                                Map<String, Object> user = new HashMap<>();
                                user.put("userId", userId);
                                firestore.collection("User_List")
                                        .document(userEmail)
                                        .set(user);
                                // Given the account's email once the User_List write has been
                                // issued; that write is not awaited.
                                ListEmailSender.sendEmailToList(userEmail);

                                // Opens Main Activity
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                AppUtils.prepareNewUser(RegisterActivity.this);
                                Intent goToMainActivity = new Intent(context, MainActivity.class);
                                startActivity(goToMainActivity);
                                // finishAffinity closes this activity and those below it in the
                                // task, so Back from MainActivity does not return to this screen.
                                finishAffinity();

                            } else {
                                // Every failure gets the same generic toast; the exception itself
                                // is not shown.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(
                                        context,
                                        getResources().getString(R.string.sign_up_toast_registration_error),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Creates an account from a generated guest email with no form input. The same random digits
     * build both the email and the user name.
     */
    private void registerGuest() {
        // Same range as the email path, 1000000 to 100999998; a draw of 3200000 gives digits
        // 4200000 and the user name "user4200000".
        String randomDigits = Integer.toString(random.nextInt(99999999) + 1000000);

        String guestEmail = "guest" + randomDigits + "@mail.example";
        // The password is a random one from AppUtils.generatePassword, which keeps it in the prefs
        // under the guest email. It is not kept in this class.
        String guestPass = AppUtils.generatePassword(this, guestEmail);
        progressDialog.setMessage(getResources().getString(R.string.sign_up_progress_dialog_guest_registering));
        progressDialog.show();

        // Creates New User
        auth.createUserWithEmailAndPassword(guestEmail, guestPass).addOnCompleteListener(
                RegisterActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            SharedPreferences.Editor editor = preferences.edit();
                            // Stores and Saves User Data to SharedPrefs
                            FirebaseUser currentUser = auth.getCurrentUser();
                            // userEmail is not set on this path, and guests get no User_List entry
                            // or mailing list call.
                            if (currentUser != null) {
                                userId = currentUser.getUid();
                                editor.putString("userId", userId);
                                editor.putString("userEmailAddress", currentUser.getEmail());
                                editor.apply();
                            }

                            // Firebase Analytics
                            Bundle analyticsBundle = new Bundle();
                            analyticsBundle.putString("user_id", userId);
                            analytics.logEvent("user_registered", analyticsBundle);

                            // sets username using Random number
                            String newUserName = "user" + randomDigits;
                            Map<String, Object> userName = new HashMap<>();
                            userName.put("userName", newUserName);
                            firestore.collection("Users")
                                    .document(userId)
                                    .collection("User_Details")
                                    .document("User_Name")
                                    .set(userName);
                            editor.putString("userName", newUserName);
                            editor.apply();

                            // Opens Main Activity
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            AppUtils.prepareNewUser(RegisterActivity.this);
                            Intent goToMainActivity = new Intent(context, MainActivity.class);
                            startActivity(goToMainActivity);
                            finishAffinity();

                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(
                                    context,
                                    getResources().getString(R.string.sign_up_toast_registration_error),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Sets Status Bar Color
        getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.widget));

        // The same preferences file both sign-up paths write to, under the keys userId,
        // userEmailAddress and userName.
        preferences = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        // Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(this);
        progressDialog = new ProgressDialog(context);

        // Registration Input Fields
        emailInput = findViewById(R.id.edit_text_email_address);
        passwordInput = findViewById(R.id.edit_text_password);
        confirmPasswordInput = findViewById(R.id.edit_text_confirm_password);

        Button registerBtn = findViewById(R.id.button_sign_up);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });

        // Guest sign-up needs a second tap: registerGuest runs only from the dialog's positive
        // button.
        Button guestBtn = findViewById(R.id.button_sign_up_later);
        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setTitle(R.string.sign_up_guest_sign_up_title);

                alertDialogBuilder.setMessage(R.string.sign_up_guest_sign_up_message);

                alertDialogBuilder.setPositiveButton(R.string.got_it,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                registerGuest();
                            }
                        });

                // Cancel only closes the dialog.
                alertDialogBuilder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                alertDialog = alertDialogBuilder.show();
            }
        });

        TextView goToSignInScreen = findViewById(R.id.text_view_go_to_sign_in);
        goToSignInScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in opens on top of this activity, which stays in the back stack; the second
                // link below does the same.
                Intent intent = new Intent(context, SignInActivity.class);
                startActivity(intent);
            }
        });

        TextView goToSignInScreen2 = findViewById(R.id.text_view_go_to_sign_in_2);
        goToSignInScreen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SignInActivity.class);
                startActivity(intent);
            }
        });

        // Both checks run on every creation of this screen, after the views are wired.
        new BillingManager(this).checkExistingPurchases();
        new AuthHelper().validateSession();
    }

    /**
     * Dismissing here keeps neither dialog on screen once the activity leaves the foreground, for
     * example when MainActivity opens.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
