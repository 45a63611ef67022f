/*
 * Signs a user in with email and password through Firebase Authentication after checking both
 * fields locally. signIn clears old errors, checks that the email is present and well formed and
 * that the password matches PASSWORD_PATTERN, then shows a progress dialog and starts the sign-in.
 * On success it stores the uid and email in the "sharedPrefs" file and logs an analytics event. It
 * then starts two Firestore reads that copy the user name and profile picture URL into the same
 * preferences, and opens MainActivity while closing the earlier screens in the task. onCreate must
 * run first because it creates the auth, Firestore, preferences and dialog fields that signIn
 * uses.
 */
package com.dalrofen.note_ify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalrofen.note_ify.actions.AuthHelper;
import com.dalrofen.note_ify.actions.BillingManager;
import com.dalrofen.note_ify.util.AppUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class SignInActivity extends AppCompatActivity {

    /**
     * Requires at least one ASCII letter, no whitespace and at least six characters. For example,
     * "abc123" passes, "123456" fails for lacking a letter, and "abc 123" fails for its space. The
     * input is trimmed first, so only inner spaces reach this check.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[a-zA-Z])(?=\\S+$).{6,}$");
    private EditText emailField, passwordField;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private String userId;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;

    //Context
    private final Context context = this;

    /**
     * Reads Users/{userId}/User_Details/Profile_Pic and copies profilePicUrl into preferences. A
     * missing document stores null, which clears any previously stored URL, and a failed read
     * changes nothing.
     */
    private void saveProfilePicUrl(){
        //Save users profile pic Url
        firestore.collection("Users").document(userId).collection("User_Details").document("Profile_Pic").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if(documentSnapshot.exists()){
                        String fetchedProfilePicUrl = documentSnapshot.getString("profilePicUrl");

                        //Put profile pic url into sharedPrefs
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("profilePicUrl",fetchedProfilePicUrl);
                        editor.apply();
                    }else{
                        //Put null into sharedPrefs
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("profilePicUrl",null);
                        editor.apply();
                    }
                }
            }
        });
    }

    /**
     * The same lookup for User_Name, except that a missing document leaves any stored userName
     * unchanged.
     */
    private void saveUserName(){
        //Save users username
        firestore.collection("Users").document(userId).collection("User_Details").document("User_Name").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if(documentSnapshot.exists()){
                        String fetchedUserName = documentSnapshot.getString("userName");

                        //Put username into sharedPrefs
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("userName", fetchedUserName);
                        editor.apply();
                    }
                }
            }
        });
    }

    private void signIn() {
        //Get input from EditTexts
        String emailInput = emailField.getText().toString().trim().toLowerCase(Locale.ROOT);
        String passwordInput = passwordField.getText().toString().trim();

        //Get textInputLayouts
        TextInputLayout textInputLayoutEmail = findViewById(R.id.textInputLayoutEmailAddress);
        // Errors from an earlier attempt are cleared first, so only the current failure is shown.
        textInputLayoutEmail.setError(null);
        TextInputLayout textInputLayoutPassword = findViewById(R.id.textInputLayoutPassword);
        textInputLayoutPassword.setError(null);

        // The checks stop at the first failure and return before the dialog appears, so each
        // attempt shows at most one field error.
        if(TextUtils.isEmpty(emailInput)){
            //Email empty so set error
            textInputLayoutEmail.setError(getResources().getString(R.string.text_input_layout_sign_up_email));
            
            //Gain focus
            textInputLayoutEmail.requestFocus();
            textInputLayoutEmail.clearFocus();
            textInputLayoutEmail.requestFocus();

            return;
        }else if(!Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()){
            //Not in email format
            textInputLayoutEmail.setError(getResources().getString(R.string.text_input_layout_sign_up_valid_email));

            //Gain focus
            textInputLayoutEmail.requestFocus();
            textInputLayoutEmail.clearFocus();
            textInputLayoutEmail.requestFocus();
            
            return;
        }

        if(!PASSWORD_PATTERN.matcher(passwordInput).matches()){
            //Password doesn't match the required pattern
            textInputLayoutPassword.setError(getResources().getString(R.string.text_input_layout_sign_up_password_length));

            //Gain focus
            textInputLayoutPassword.requestFocus();
            textInputLayoutPassword.clearFocus();
            textInputLayoutPassword.requestFocus();
            return;
        }

        //If validations pass
        progressDialog.setMessage(getResources().getString(R.string.sign_up_progress_dialog_sign_in));
        progressDialog.show();
        // Passing the activity ties the listener to it, so the listener is removed if the activity
        // stops before the result arrives.
        auth.signInWithEmailAndPassword(emailInput, passwordInput).addOnCompleteListener(SignInActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    //Get userId
                    FirebaseUser user = auth.getCurrentUser();
                    if(user != null){
                        userId = user.getUid();
                        
                        //Save userId and email address in sharedPrefs
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("userId", userId);
                        editor.putString("userEmailAddress", user.getEmail());
                        editor.apply();
                    }
                    
                    //Firebase analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", userId);
                    analytics.logEvent("user_signed_in", bundle);

                    //Get userName
                    saveUserName();

                    //Save profile pic url
                    saveProfilePicUrl();
                    
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    //Update UI
                    AppUtils.transitionAnimation(SignInActivity.this);
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    // finishAffinity closes this activity and those beneath it in the task, so
                    // pressing back from MainActivity does not return here.
                    finishAffinity();
                } else {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // On failure the user stays on this screen with the fields still filled in,
                    // and one generic message covers every cause.
                    Toast.makeText(context, getResources().getString(R.string.sign_up_toast_sign_in_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The register links and the back button all come here, so leaving always plays the same
        // transition.
        super.onBackPressed();
        
        finish();
        AppUtils.transitionAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.widget));

        //Initialize sharedPrefs
        preferences = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        //Initialize FirebaseAuth variable
        auth = FirebaseAuth.getInstance();

        //Initialize FirebaseFirestore variable
        firestore = FirebaseFirestore.getInstance();

        //Initialize FirebaseAnalytics
        analytics = FirebaseAnalytics.getInstance(this);

        //Initialize EditTexts
        emailField = findViewById(R.id.edit_text_email_address);
        passwordField = findViewById(R.id.edit_text_password);

        //Initialize progress dialog
        progressDialog = new ProgressDialog(context);

        //Initialize and set buttons
        Button buttonSignIn = findViewById(R.id.button_sign_in);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Sign in
                signIn();
            }
        });

        TextView textViewGoToRegister = findViewById(R.id.text_view_go_to_register);
        textViewGoToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textViewGoToRegister2 = findViewById(R.id.text_view_go_to_register_2);
        textViewGoToRegister2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textViewGoToForgotPassword = findViewById(R.id.text_view_go_to_forgot_password);
        textViewGoToForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
        TextView textViewGoToForgotPassword2 = findViewById(R.id.text_view_go_to_forgot_password_2);
        textViewGoToForgotPassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        ImageButton imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Existing purchases and the session are checked after all views are wired, each time this
        // screen is created.
        BillingManager billingManager = new BillingManager(this);
        billingManager.checkExistingPurchases();

        new AuthHelper().validateSession();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing on pause keeps the dialog from staying attached once the activity is no
        // longer in front.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }
}
