/*
 * Lets a signed-in Firebase user replace their email and password. onCreate collects preferences,
 * Firebase handles and the user's uid and current email, wires the back and update buttons, then
 * reauthenticates with the saved password. attemptUpdate checks the form and starts a listener
 * chain: updateEmail, then CreateUserListener, UpdatePasswordListener, ReauthenticateListener and
 * UpdateDetailsCompleteListener, each step starting the next Firebase call. Those listeners read
 * the package-private fields directly, so the fields must be set in onCreate before the update
 * button is used.
 */
package com.dalrofen.note_ify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalrofen.note_ify.util.AppUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class UpdateUserDetailsActivity extends AppCompatActivity {

    // shared preferences, firebase and user details
    SharedPreferences preferences;
    FirebaseAnalytics analytics;
    String currentEmail;
    String userId;
    /**
     * Created in onCreate. attemptUpdate shows it, and the listeners and onPause dismiss it after
     * checking for null.
     */
    ProgressDialog progressDialog;
    FirebaseFirestore firestore;
    FirebaseUser currentUser;

    // input fields, context and password pattern
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    final Context context = this;
    /**
     * The whole input must be non-whitespace, contain at least one ASCII letter and be six or more
     * characters long. "abc123" matches, while "123456" has no letter and "abc 12" has a space, so
     * both fail.
     */
    private static final Pattern passwordPattern = Pattern.compile("^(?=.*[a-zA-Z])(?=\\S+$).{6,}$");

    private void reauthenticateUser() {
        // gets user's password so user can be reauthenticated
        if (this.currentEmail != null) {
            // currentEmail is set only when currentUser was non-null, so the check above also
            // keeps this call away from a missing user. The returned task is not awaited, and the
            // chain later reauthenticates on its own.
            String password = AppUtils.getSavedPassword(this, this.currentEmail);
            AuthCredential credential = EmailAuthProvider.getCredential(this.currentEmail, password);

            this.currentUser.reauthenticate(credential);
        } else {
            // shows error
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            // With no signed-in email there is nothing to update, so the screen closes.
            finish();
        }
    }

    private void attemptUpdate() {
        // get user input
        String email = emailEditText.getText().toString().trim().toLowerCase(Locale.ROOT);
        String password = passwordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();

        // initialize error text input views
        TextInputLayout emailTextInputLayout = findViewById(R.id.textInputLayoutEmailAddress);
        // Errors from a previous attempt are cleared first. The checks below then stop at the
        // first failure, so only one field shows an error at a time.
        emailTextInputLayout.setError(null);
        TextInputLayout passwordTextInputLayout = findViewById(R.id.textInputLayoutPassword);
        passwordTextInputLayout.setError(null);
        TextInputLayout confirmPasswordTextInputLayout = findViewById(R.id.textInputLayoutConfirmPassword);
        confirmPasswordTextInputLayout.setError(null);

        // checks if there is an email
        if (TextUtils.isEmpty(email)) {
            emailTextInputLayout.setError(getResources().getString(R.string.text_input_layout_sign_up_email)); // sets error message message
            emailTextInputLayout.requestFocus(); //focus the field
            emailTextInputLayout.clearFocus(); emailTextInputLayout.requestFocus();
            return;
        }

        // checks if email is a valid email
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailTextInputLayout.setError(getResources().getString(R.string.text_input_layout_sign_up_valid_email));
            emailTextInputLayout.requestFocus(); //focus the field
            emailTextInputLayout.clearFocus(); emailTextInputLayout.requestFocus();
            return;
        }

        // checks if password is valid (at least 6 characters, one letter, no whitespace)
        if (!passwordPattern.matcher(password).matches()) {
            // Because the password was trimmed, leading or trailing spaces never reach the
            // pattern; only inner spaces make it fail.
            passwordTextInputLayout.setError(getResources().getString(R.string.text_input_layout_sign_up_password_length)); // sets error message
            passwordTextInputLayout.requestFocus(); //focus the field
            passwordTextInputLayout.clearFocus(); passwordTextInputLayout.requestFocus();
            return;
        }

        // checks if passwords match
        if (!password.equals(confirmPassword)) {
            // Both fields were trimmed before this comparison, so "abc123 " and "abc123" count as
            // matching.
            confirmPasswordTextInputLayout.setError(getResources().getString(R.string.text_input_layout_confirm_password)); // sets error message
            confirmPasswordTextInputLayout.requestFocus(); //focus the field
            confirmPasswordTextInputLayout.clearFocus(); confirmPasswordTextInputLayout.requestFocus();
            return;
        }

        // if everything is valid, attempts to update user details
        progressDialog.setMessage(getResources().getString(R.string.sign_up_progress_dialog_registering));
        // Every end of the listener chain, success or failure, dismisses this dialog. The new
        // email and password travel inside the first listener, and each later listener keeps a
        // reference to the one before it to reach them and this activity.
        progressDialog.show();

        // starts the chain of account updates with the new email
        currentUser.updateEmail(email)
                .addOnCompleteListener(new CreateUserListener(this, email, password));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();

        // finish() only marks the activity to close, so this call still runs afterwards.
        AppUtils.updateUserSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_details);

        // set status bar color
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this.context, R.color.widget));

        // initialize shared preferences and firebase instance
        preferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        this.firestore = FirebaseFirestore.getInstance();
        this.analytics = FirebaseAnalytics.getInstance(this.context);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        this.currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) {
            this.userId = this.currentUser.getUid();
            this.currentEmail = this.currentUser.getEmail();
        }
        if (this.userId == null) this.userId = preferences.getString("userId", null); // loads userId from preferences if its still null

        // declare variables
        progressDialog = new ProgressDialog(this.context);
        emailEditText = findViewById(R.id.edit_text_email_address);
        passwordEditText = findViewById(R.id.edit_text_password);
        confirmPasswordEditText = findViewById(R.id.edit_text_confirm_password);
        ImageButton backImageButton = findViewById(R.id.imageButtonBack);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button updateButton = findViewById(R.id.button_sign_up);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptUpdate();
            }
        });

        // attempt to reauthenticate user
        reauthenticateUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed whenever the screen leaves the foreground, even if the update chain is still
        // in progress.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
