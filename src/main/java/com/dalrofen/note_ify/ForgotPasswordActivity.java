/*
 * Sends a Firebase password reset email to an address the user types in. onCreate connects the
 * send button to sendResetLink, and both the text link and the back arrow to onBackPressed.
 * sendResetLink normalises and validates the address, showing any error on its input layout, then
 * starts the reset request. Its completion listener logs an analytics event and leaves the screen
 * on success, or shows an error toast on failure.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.dalrofen.note_ify.util.AppUtils;

import java.util.Locale;

public class ForgotPasswordActivity extends AppCompatActivity {

    private final Context context = this;

    private EditText emailField;

    private FirebaseAuth auth;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The status bar takes the widget colour; this screen reads no theme preference.
        getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.widget));

        // Register auth instance
        auth = FirebaseAuth.getInstance();

        // Register analytics
        analytics = FirebaseAnalytics.getInstance(this);

        // Register UI elements
        emailField = findViewById(R.id.edit_text_email_address);
        Button sendLinkButton = findViewById(R.id.button_send_link);
        sendLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResetLink();
            }
        });

        TextView goBackToTextView = findViewById(R.id.text_view_go_to_sign_in);
        goBackToTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageButton backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void sendResetLink() {
        String email = emailField.getText().toString().trim().toLowerCase(Locale.ROOT);
        // Any error left from an earlier attempt is cleared before the checks, so a now-valid
        // address shows no message.
        TextInputLayout textInputLayoutEmailAddress = findViewById(R.id.textInputLayoutEmailAddress);

        // Reset error text
        textInputLayoutEmailAddress.setError(null);

        // Check for errors
        if (TextUtils.isEmpty(email)) {
            // An empty address and a malformed one each set their own message and return before
            // any request is made.
            textInputLayoutEmailAddress.setError(getResources().getString(R.string.text_input_layout_sign_up_email));
            textInputLayoutEmailAddress.requestFocus();
            textInputLayoutEmailAddress.clearFocus();
            textInputLayoutEmailAddress.requestFocus();
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            textInputLayoutEmailAddress.setError(getResources().getString(R.string.text_input_layout_sign_up_valid_email));
            textInputLayoutEmailAddress.requestFocus();
            textInputLayoutEmailAddress.clearFocus();
            textInputLayoutEmailAddress.requestFocus();
            return;
        }

        // Send forgot password email
        auth.sendPasswordResetEmail(email).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            // The listener is registered with this activity, so Play services removes it when the
            // activity stops.
            @Override
            public void onComplete(Task<Void> task) {
                // Analytics logging, the "sent" toast and leaving the screen happen only on
                // success; a failure shows the error toast.
                if (task.isSuccessful()) {
                    Bundle params = new Bundle();
                    // The analytics event records the normalised address the reset was sent to.
                    params.putString("email_address", email);
                    analytics.logEvent("forgot_password_link_sent", params);
                    AppUtils.transitionAnimation(ForgotPasswordActivity.this);
                    onBackPressed();
                    Toast.makeText(context, getResources().getString(R.string.sign_up_toast_forgot_password_email_sent), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Every exit leads here: the text link, the arrow, the system back and a successful send. Each
     * closes the screen and applies the app's transition animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        AppUtils.transitionAnimation(this);
    }
}
