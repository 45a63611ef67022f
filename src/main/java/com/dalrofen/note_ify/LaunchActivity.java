/*
 * Decides the first real screen after launch. A signed-in Firebase user goes to MainActivity,
 * after a biometric or device-credential prompt when the securityOn preference is set; anyone else
 * goes to RegisterActivity. Every route starts the next activity and calls finishAffinity, so this
 * screen leaves the back stack. If the prompt errors or fails, a retry button and info text
 * appear. Retry recreates the activity, which runs the whole routing again.
 */
package com.dalrofen.note_ify;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.dalrofen.note_ify.actions.AuthHelper;

import java.util.concurrent.Executor;

public class LaunchActivity extends AppCompatActivity {

    private final Context context = this;

    private FirebaseAuth auth;
    private FirebaseAnalytics analytics;

    private SharedPreferences prefs;

    private TextView retryButton;
    private TextView infoText;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // Register shared prefs
        prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);

        // Grab retry button and info text
        retryButton = findViewById(R.id.buttonRetryAuth);
        infoText = findViewById(R.id.textViewInfoAuthFailed);
        // Hidden until a biometric attempt errors or fails.
        retryButton.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);

        // Register auth
        auth = FirebaseAuth.getInstance();

        // Register analytics
        analytics = FirebaseAnalytics.getInstance(this);

        // validateSession runs here on every launch, and again in routeToNextScreen when a user is
        // signed in.
        AuthHelper authHelper = new AuthHelper();
        authHelper.validateSession();

        // Route to next screen
        routeToNextScreen();
    }

    private void routeToNextScreen () {
        // The signed-in check uses Firebase's cached current user.
        if (auth.getCurrentUser() != null) {
            AuthHelper authHelper = new AuthHelper();
            authHelper.validateSession();

            // Check for security
            if (prefs.getBoolean("securityOn", false)) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager != null) {
                    // With no secure lock screen the prompt is skipped: the user goes straight to
                    // MainActivity and securityOn is switched off, so later launches skip this
                    // check too.
                    if (!keyguardManager.isKeyguardSecure()) {
                        // Device has no secure lock screen, skip biometric check
                        startActivity(new Intent(context, MainActivity.class));
                        finishAffinity();

                        // Set shared prefs
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("securityOn", false);
                        editor.apply();
                    } else {
                        showBiometricPrompt();
                    }
                } else {
                    // Device does not have keyguard, skip biometric check
                    startActivity(new Intent(context, MainActivity.class));
                    finishAffinity();
                }
            } else {
                // Security is off, show next screen
                startActivity(new Intent(context, MainActivity.class));
                finishAffinity();
            }
        } else {
            startActivity(new Intent(context, RegisterActivity.class));
            finishAffinity();
        }
    }

    /**
     * The callbacks run on the main executor, so they can change views directly.
     */
    private void showBiometricPrompt () {
        // Pull biometric methods
        Executor executor = ContextCompat.getMainExecutor(context);
        BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode,
                                                      CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);

                        // UI elements
                        retryButton.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                        // recreate rebuilds the activity, so onCreate hides these views again and
                        // routing starts over with a new prompt.
                        retryButton.setOnClickListener(view -> recreate());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // Called when a biometric is read but not recognised; the retry controls
                        // are shown then as well.
                        super.onAuthenticationFailed();

                        // UI elements
                        retryButton.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(view -> recreate());
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);

                        // UI elements
                        retryButton.setVisibility(View.GONE);
                        infoText.setVisibility(View.GONE);

                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        // Success opens the main screen and clears the task; the analytics event
                        // carries no parameters.
                        finishAffinity();

                        Bundle params = new Bundle();
                        analytics.logEvent("biometric_auth_successful", params);
                    }
                });

        // Set biometric prompt info
        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptInfoBuilder.setTitle(getResources().getString(R.string.security_screen_title));
        promptInfoBuilder.setDescription(getResources().getString(R.string.security_screen_description));
        // Allows PIN, pattern or password as a fallback, which is why the builder sets no negative
        // button text.
        promptInfoBuilder.setDeviceCredentialAllowed(true);

        BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();

        // Display biometric prompt
        biometricPrompt.authenticate(promptInfo);
    }
}
