/*
 * Builds the profile tab, showing the stored name, the signed-in or cached e-mail and the saved
 * picture. It wires switches and an accent picker that write straight into the shared preferences.
 * Dark mode and accent changes take effect only after a restart of MainActivity, so those
 * listeners end by restarting it. A picked image is scaled, turned upright, written as a JPEG into
 * app-private storage and shown again. onCreateView must run first, because it sets the prefs and
 * profilePic fields that the listeners and onActivityResult use.
 */
package com.dalrofen.note_ify.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalrofen.note_ify.BuyPremiumActivity;
import com.dalrofen.note_ify.MainActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.UpdateUserDetailsActivity;
import com.dalrofen.note_ify.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Profile tab: the user's name, e-mail and profile picture, and the settings the other screens
 * read from "sharedPrefs": darkModeOn, securityOn, notificationsOn and accentColor.
 */
public class ProfileFragment extends Fragment {

    /**
     * Request code for the image picker. onActivityResult ignores results carrying any other code.
     */
    private static final int PICK_PROFILE_PIC = 31;

    /**
     * Set in onCreateView; every listener below reads and writes through it.
     */
    private SharedPreferences prefs;
    private ImageView profilePic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Without an activity, the bare layout is returned with nothing bound or themed, and prefs
        // stays unset.
        if (getActivity() == null) {
            return view;
        }

        prefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // With nothing stored, dark mode counts as on and the accent as "default".
        boolean darkModeOn = prefs.getBoolean("darkModeOn", true);
        String accentColor = prefs.getString("accentColor", "default");

        // The signed-in user's e-mail wins; the cached one is the fallback, as on the other tabs.
        String userEmail = null;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            userEmail = currentUser.getEmail();
        }
        if (userEmail == null) {
            userEmail = prefs.getString("userEmailAddress", null);
        }

        TextView nameText = view.findViewById(R.id.textViewProfileName);
        // Shows an empty name when none has been saved.
        nameText.setText(prefs.getString("userName", ""));
        TextView emailText = view.findViewById(R.id.textViewProfileEmail);
        emailText.setText(userEmail);

        profilePic = view.findViewById(R.id.imageViewProfilePicture);
        // Shows the saved picture if there is one; otherwise the layout's own image stays.
        showProfilePic();
        view.findViewById(R.id.buttonChangePicture).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The chosen image's URI arrives in onActivityResult under PICK_PROFILE_PIC.
            startActivityForResult(intent, PICK_PROFILE_PIC);
        });

        // Each switch shows the stored value first, so setting it does not fire its listener.
        SwitchCompat darkModeSwitch = view.findViewById(R.id.switchDarkMode);
        darkModeSwitch.setChecked(darkModeOn);
        darkModeSwitch.setOnCheckedChangeListener((button, checked) -> {
            // apply updates the in-memory preferences at once, so the restarted MainActivity
            // already sees the new value.
            prefs.edit().putBoolean("darkModeOn", checked).apply();
            // The screens read the theme when they are created, so the app is restarted.
            restartMainActivity();
        });

        SwitchCompat securitySwitch = view.findViewById(R.id.switchSecurity);
        // Security defaults to off and notifications to on; both are only stored here and take
        // effect elsewhere.
        securitySwitch.setChecked(prefs.getBoolean("securityOn", false));
        securitySwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("securityOn", checked).apply());

        SwitchCompat notificationsSwitch = view.findViewById(R.id.switchNotifications);
        notificationsSwitch.setChecked(prefs.getBoolean("notificationsOn", true));
        notificationsSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("notificationsOn", checked).apply());

        RadioGroup accentGroup = view.findViewById(R.id.radioGroupAccent);
        // Checking before the listener is attached keeps the initial selection from saving or
        // restarting anything.
        accentGroup.check(accentButtonId(accentColor));
        accentGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id not matched below, including radioAccentDefault, counts as "default". For
            // example, radioAccentRed gives "red".
            String selected = "default";
            if (checkedId == R.id.radioAccentBlue) {
                selected = "blue";
            } else if (checkedId == R.id.radioAccentYellow) {
                selected = "yellow";
            } else if (checkedId == R.id.radioAccentRed) {
                selected = "red";
            } else if (checkedId == R.id.radioAccentPink) {
                selected = "pink";
            } else if (checkedId == R.id.radioAccentOrange) {
                selected = "orange";
            }
            // Showing the stored accent again, as below, changes nothing.
            String stored = prefs.getString("accentColor", "default");
            if (selected.equals(stored)) {
                return;
            }
            // As in the older accent picker, only the default accent is free: a named accent is
            // saved only when either purchase flag is set, else the purchase screen opens and the
            // group shows the stored accent again.
            if (!selected.equals("default") && !prefs.getBoolean("hasPurchased", false)
                    && !prefs.getBoolean("hasPurchasedSub", false)) {
                startActivity(new Intent(getActivity(), BuyPremiumActivity.class));
                // Checking the stored button fires this listener again. That second call finds
                // selected equal to stored and returns.
                group.check(accentButtonId(stored));
                return;
            }
            // Reached when the choice is "default", or when either purchase flag is set.
            prefs.edit().putString("accentColor", selected).apply();
            // MainActivity sets its style from the accent in onCreate.
            restartMainActivity();
        });

        Button updateDetailsButton = view.findViewById(R.id.buttonUpdateDetails);
        updateDetailsButton.setOnClickListener(v ->
                startActivity(new Intent(getActivity(), UpdateUserDetailsActivity.class)));

        Button buyPremiumButton = view.findViewById(R.id.buttonBuyPremium);
        buyPremiumButton.setOnClickListener(v ->
                startActivity(new Intent(getActivity(), BuyPremiumActivity.class)));

        // theme
        int background = darkModeOn ? R.color.darkModePrimary : R.color.colorPrimary;
        int textColor = darkModeOn ? R.color.darkModeText : R.color.textPrimary;
        view.findViewById(R.id.profileContainer).setBackgroundColor(getResources().getColor(background));
        // Every id here is recoloured through a TextView cast, so each must be a TextView or a
        // subclass such as a switch or radio button.
        int[] texts = {R.id.textViewProfileName, R.id.textViewProfileEmail, R.id.switchDarkMode, R.id.switchSecurity,
                R.id.switchNotifications, R.id.textViewAccent, R.id.radioAccentDefault, R.id.radioAccentBlue,
                R.id.radioAccentYellow, R.id.radioAccentRed, R.id.radioAccentPink, R.id.radioAccentOrange};
        for (int id : texts) {
            ((TextView) view.findViewById(id)).setTextColor(getResources().getColor(textColor));
        }

        return view;
    }

    /**
     * Saves the picked image as profile_pic.jpg in the "Images" folder, where ProfilePicLoader
     * reads it on the other tabs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early on other request codes, a cancelled pick, no returned URI, or a detached
        // fragment.
        if (requestCode != PICK_PROFILE_PIC || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || getActivity() == null) {
            return;
        }
        try {
            // loadBitmap halves the size while both sides stay at least 500. A 4000x3000 image
            // gets sample size 4 and decodes at 1000x750, then is rotated by its EXIF orientation.
            Bitmap bitmap = AppUtils.loadBitmap(getActivity(), data.getData(), 500);
            if (bitmap == null) {
                // An undecodable image is turned into an IOException, so it shows the same error
                // toast as a failed read or write.
                throw new IOException("not an image");
            }
            // Overwrites any earlier profile_pic.jpg.
            FileOutputStream out = new FileOutputStream(profilePicFile());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            showProfilePic();
        } catch (IOException e) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getDir creates the "Images" directory in app-private storage if it is not there. This needs
     * an attached activity.
     */
    private File profilePicFile() {
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        return new File(directory, "profile_pic.jpg");
    }

    private void showProfilePic() {
        File file = profilePicFile();
        // If no picture has been saved yet, the image view is left as it is.
        if (file.exists()) {
            profilePic.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    /** The accent values are the ones MainActivity maps to its styles; "default" is green. */
    private static int accentButtonId(String accentColor) {
        // A null accent is treated as "default", and any unknown value also selects the default
        // button.
        switch (accentColor != null ? accentColor : "default") {
            case "blue":
                return R.id.radioAccentBlue;
            case "yellow":
                return R.id.radioAccentYellow;
            case "red":
                return R.id.radioAccentRed;
            case "pink":
                return R.id.radioAccentPink;
            case "orange":
                return R.id.radioAccentOrange;
            default:
                return R.id.radioAccentDefault;
        }
    }

    /**
     * Starts a new MainActivity, then finishAffinity closes this activity and those below it in
     * the task that share its affinity, so screens come back built from the new settings. Nothing
     * happens when the fragment is detached.
     */
    private void restartMainActivity() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finishAffinity();
        }
    }
}
