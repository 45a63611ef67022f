/*
 * Final step of the account-update chain. It closes the progress dialog, records the new email in
 * Firestore and shared preferences, calls ListEmailSender, refreshes the session, logs an
 * analytics event and restarts the app at MainActivity. It reaches the activity and the new email
 * by walking back through ReauthenticateListener, UpdatePasswordListener and CreateUserListener.
 * The task result is not inspected, so these steps run once the last reauthentication completes,
 * whatever its outcome.
 */
package com.dalrofen.note_ify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalrofen.note_ify.email.ListEmailSender;
import com.dalrofen.note_ify.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

class UpdateDetailsCompleteListener implements OnCompleteListener<Void> {
    final ReauthenticateListener reauthenticateListener;

    UpdateDetailsCompleteListener(ReauthenticateListener reauthenticateListener) {
        this.reauthenticateListener = reauthenticateListener;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (reauthenticateListener.updatePasswordListener.createUserListener.activity.progressDialog != null) {
            reauthenticateListener.updatePasswordListener.createUserListener.activity.progressDialog.dismiss();
        }

        // add user to user list firebase database
        Map<String, Object> userList = new HashMap<>();
        // The User_List document id is the new email and its only field is the user id. Because
        // set() without merge replaces the whole document, a later update to the same email
        // overwrites it; the returned task is not awaited.
        userList.put("userId", reauthenticateListener.updatePasswordListener.createUserListener.activity.userId);
        reauthenticateListener.updatePasswordListener.createUserListener.activity.firestore
                .collection("User_List")
                .document(reauthenticateListener.updatePasswordListener.createUserListener.email)
                .set(userList);

        ListEmailSender.sendEmailToList(reauthenticateListener.updatePasswordListener.createUserListener.email);

        // update email in shared preferences
        SharedPreferences.Editor editor = reauthenticateListener.updatePasswordListener.createUserListener.activity.preferences.edit();
        editor.putString("userEmailAddress", reauthenticateListener.updatePasswordListener.createUserListener.email);
        // apply changes
        editor.apply();

        AppUtils.updateUserSession(reauthenticateListener.updatePasswordListener.createUserListener.activity);
        Toast.makeText(reauthenticateListener.updatePasswordListener.createUserListener.activity.context, reauthenticateListener.updatePasswordListener.createUserListener.activity.getResources().getString(R.string.sign_up_toast_update_details_success), Toast.LENGTH_LONG).show();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", reauthenticateListener.updatePasswordListener.createUserListener.activity.userId);
        reauthenticateListener.updatePasswordListener.createUserListener.activity.analytics.logEvent("user_details_updated", bundle);

        // return to home page
        final Intent intent = new Intent(reauthenticateListener.updatePasswordListener.createUserListener.activity.context, MainActivity.class);
        reauthenticateListener.updatePasswordListener.createUserListener.activity.startActivity(intent);
        // finishAffinity closes this activity and every activity beneath it in the task.
        // MainActivity becomes the only screen, so back cannot return to the form.
        reauthenticateListener.updatePasswordListener.createUserListener.activity.finishAffinity();
    }
}
