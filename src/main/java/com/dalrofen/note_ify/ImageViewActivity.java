/*
 * Shows one image full screen, loaded with Picasso from the URL passed as the imageUrl extra.
 * Before inflating the layout, onCreate applies the accent theme from shared preferences. It then
 * colours the window and background for dark or light mode, with dark as the default when no
 * preference is saved.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

public class ImageViewActivity extends AppCompatActivity {

    private final Context context = this;

    /**
     * Stays null when the intent carries no extras.
     */
    private String imageUrl;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        //Get shared prefs
        SharedPreferences prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);

        // Apply accent theme
        String accentColor = prefs.getString("accentColor", "default");
        boolean darkModeOn = prefs.getBoolean("darkModeOn", true);
        if (accentColor != null) {
            // Must come before super.onCreate so the chosen theme is used when the layout
            // inflates; unknown accents fall back to NoActionBar.
            switch (accentColor) {
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                case "red":
                    setTheme(R.style.Red);
                    break;
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                case "yellow":
                    setTheme(R.style.Yellow);
                    break;
                case "pink":
                    setTheme(R.style.Pink);
                    break;
                default:
                    setTheme(R.style.NoActionBar);
                    break;
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);

        ConstraintLayout container = findViewById(R.id.container);
        ImageView imageView = findViewById(R.id.imageView);

        // Update UI to match dark mode pref
        if (darkModeOn) {
            // Update navigation bar
            getWindow().setNavigationBarColor(ContextCompat.getColor(context, android.R.color.black));
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));
            // SYSTEM_UI_FLAG_VISIBLE is 0, which clears the light status bar flag so the icons
            // stay light on the dark bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            // Update view backgrounds
            container.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        } else {
            // Update view background
            container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            // Update status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the status bar takes the primary colour with dark icons through the
                // light status bar flag; earlier versions use the accent colour instead.
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Light status bar icons are unavailable, use the accent colour for the status bar
                if (accentColor != null) {
                    // Each accent maps to its own colour resource; for example, "orange" uses
                    // voiceNote and any unknown value uses colorAccent.
                    switch (accentColor) {
                        case "orange":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.voiceNote));
                            break;
                        case "yellow":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingYellow));
                            break;
                        case "red":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.reminder));
                            break;
                        case "blue":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingBlue));
                            break;
                        case "pink":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingPink));
                            break;
                        default:
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
                            break;
                    }
                }
            }
        }

        // Get bundle extras
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            imageUrl = extras.getString("imageUrl");

        // Picasso fetches the image in the background and binds it to imageView when it arrives.
        Picasso.get().load(imageUrl).into(imageView);
    }
}
