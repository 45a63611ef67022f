/*
 * Shows the premium upgrade screen and colors it from two stored preferences: a dark/light flag
 * and an accent name. onCreate reads both from the "sharedPrefs" store, inflates the layout, and
 * looks up the header, a card, twelve feature rows with their check icons, and a trial button. It
 * then wires the back arrow, the card and the button. Tapping the card or the button passes this
 * activity to a new BuyPremium and calls startProcess, so the purchase flow itself runs there.
 * Colors are applied in two passes that touch separate views: the theme sets backgrounds, text
 * and, in dark mode, the status bar; the accent then sets the check icons and the button.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalrofen.note_ify.config.BuyPremium;

/**
 * All view lookups and coloring happen once, in onCreate. The views are held only in its local
 * variables, so any later recoloring has to find them again by id.
 */
public class BuyPremiumActivity extends AppCompatActivity {

    private String mCurrentUserId;
    /**
     * Set when the instance is constructed, so it is the activity itself. It serves as the Context
     * for the ContextCompat color and tint lookups below.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass setup must run before the content view is inflated.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call. Lookups made earlier find no
        // views and return null, and the first listener or color call on one of them would throw.
        setContentView(R.layout.activity_buy_premium);

        // Both strings are filled from preferences just below. They drive the two color switches
        // at the end of onCreate.
        String theme;
        String accentColor;

        // The file name "sharedPrefs" and the keys "darkModeOn", "accentColor" and "userId" must
        // match what other screens write. A different name silently yields the defaults.
        SharedPreferences sharedPrefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // The Profile switch's "darkModeOn" picks the "dark" or "light" branch below. With no
        // stored value it is on, so a fresh install gets the dark branch.
        theme = sharedPrefs.getBoolean("darkModeOn", true) ? "dark" : "light";
        // A missing key yields "default", which matches no accent case, so both accent switches
        // fall to their colorAccent branch.
        accentColor = sharedPrefs.getString("accentColor", "default");

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            mCurrentUserId = user.getUid();
        }
        if (mCurrentUserId == null) {
            mCurrentUserId = sharedPrefs.getString("userId", null);
        }

        // Bind views
        ImageView imageViewBack = findViewById(R.id.imageViewBack);
        // The back arrow behaves like the system back key. This class does not override
        // onBackPressed, so the handling inherited from AppCompatActivity applies.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Every id looked up below must exist in activity_buy_premium. A missing id makes
        // findViewById return null, and the later color or listener call on it would throw a
        // NullPointerException.
        ConstraintLayout container = findViewById(R.id.container);
        CardView cardView = findViewById(R.id.cardView);
        View view = findViewById(R.id.view);
        TextView title = findViewById(R.id.title);
        // imageViewCheckPremium is tinted together with the twelve feature checks, so each accent
        // case below sets thirteen icons.
        ImageView imageViewCheckPremium = findViewById(R.id.imageViewCheckPremium);
        ImageView imageViewCheckFeaturePremium1 = findViewById(R.id.imageViewCheckFeaturePremium1);
        ImageView imageViewCheckFeaturePremium2 = findViewById(R.id.imageViewCheckFeaturePremium2);
        ImageView imageViewCheckFeaturePremium3 = findViewById(R.id.imageViewCheckFeaturePremium3);
        ImageView imageViewCheckFeaturePremium4 = findViewById(R.id.imageViewCheckFeaturePremium4);
        ImageView imageViewCheckFeaturePremium5 = findViewById(R.id.imageViewCheckFeaturePremium5);
        ImageView imageViewCheckFeaturePremium6 = findViewById(R.id.imageViewCheckFeaturePremium6);
        ImageView imageViewCheckFeaturePremium7 = findViewById(R.id.imageViewCheckFeaturePremium7);
        ImageView imageViewCheckFeaturePremium8 = findViewById(R.id.imageViewCheckFeaturePremium8);
        ImageView imageViewCheckFeaturePremium9 = findViewById(R.id.imageViewCheckFeaturePremium9);
        ImageView imageViewCheckFeaturePremium10 = findViewById(R.id.imageViewCheckFeaturePremium10);
        ImageView imageViewCheckFeaturePremium11 = findViewById(R.id.imageViewCheckFeaturePremium11);
        ImageView imageViewCheckFeaturePremium12 = findViewById(R.id.imageViewCheckFeaturePremium12);
        // The twelve feature labels are colored only by the theme switch, never by the accent
        // switch.
        TextView textViewFeaturePremium1 = findViewById(R.id.textViewFeaturePremium1);
        TextView textViewFeaturePremium2 = findViewById(R.id.textViewFeaturePremium2);
        TextView textViewFeaturePremium3 = findViewById(R.id.textViewFeaturePremium3);
        TextView textViewFeaturePremium4 = findViewById(R.id.textViewFeaturePremium4);
        TextView textViewFeaturePremium5 = findViewById(R.id.textViewFeaturePremium5);
        TextView textViewFeaturePremium6 = findViewById(R.id.textViewFeaturePremium6);
        TextView textViewFeaturePremium7 = findViewById(R.id.textViewFeaturePremium7);
        TextView textViewFeaturePremium8 = findViewById(R.id.textViewFeaturePremium8);
        TextView textViewFeaturePremium9 = findViewById(R.id.textViewFeaturePremium9);
        TextView textViewFeaturePremium10 = findViewById(R.id.textViewFeaturePremium10);
        TextView textViewFeaturePremium11 = findViewById(R.id.textViewFeaturePremium11);
        TextView textViewFeaturePremium12 = findViewById(R.id.textViewFeaturePremium12);
        // The accent switch replaces this button's background drawable, so whatever background the
        // layout gives it does not survive onCreate.
        Button buttonTrial = findViewById(R.id.buttonTrial);

        // Set onClick listener for buttonTrial
        buttonTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new BuyPremium is built on each tap and given this activity. No instance from
                // an earlier tap is reused here.
                new BuyPremium(BuyPremiumActivity.this).startProcess();
            }
        });

        // The card runs the same action as the trial button, so it is a second way to start the
        // purchase. A change to one listener should be made in the other as well.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BuyPremium(BuyPremiumActivity.this).startProcess();
            }
        });

        // Set colors
        if (theme != null) {
            // theme is "dark" or "light" here. The other six names are the older theme setting's;
            // a new theme must be added to one of the two groups.
            switch (theme) {
                // Light group: the back arrow, divider view and title take textPrimary. The
                // container and the card both take colorPrimary, and all twelve labels take
                // textSecondary.
                case "light":
                case "pink":
                case "purple":
                case "orange":
                    ImageViewCompat.setImageTintList(imageViewBack, ContextCompat.getColorStateList(context, R.color.textPrimary));
                    container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    view.setBackgroundColor(getResources().getColor(R.color.textPrimary));
                    title.setTextColor(getResources().getColor(R.color.textPrimary));
                    textViewFeaturePremium1.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium2.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium3.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium4.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium5.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium6.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium7.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium8.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium9.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium10.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium11.setTextColor(getResources().getColor(R.color.textSecondary));
                    textViewFeaturePremium12.setTextColor(getResources().getColor(R.color.textSecondary));

                    // Only the light group sets the status bar from the accent. For example, "red"
                    // gives R.color.reminder and "orange" gives R.color.voiceNote. "default", or
                    // any name without a case, falls to colorAccent.
                    if (accentColor != null) {
                        switch (accentColor) {
                            case "blue":
                                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.handWritingBlue));
                                break;
                            case "red":
                                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.reminder));
                                break;
                            case "yellow":
                                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.handWritingYellow));
                                break;
                            case "pink":
                                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.handWritingPink));
                                break;
                            case "orange":
                                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.voiceNote));
                                break;
                            default:
                                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorAccent));
                                break;
                        }
                    }

                    // Without this break, the light case would fall through into the dark
                    // statements and overwrite every color just set.
                    break;
                // Dark group: the card takes darkModeSecondary while the container takes
                // darkModePrimary, so the two use different colors. The arrow, divider, title and
                // all labels share darkModeText.
                case "dark":
                case "red":
                case "blue":
                case "green":
                    ImageViewCompat.setImageTintList(imageViewBack, ContextCompat.getColorStateList(context, R.color.darkModeText));
                    container.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
                    cardView.setCardBackgroundColor(getResources().getColor(R.color.darkModeSecondary));
                    view.setBackgroundColor(getResources().getColor(R.color.darkModeText));
                    title.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium1.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium2.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium3.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium4.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium5.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium6.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium7.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium8.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium9.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium10.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium11.setTextColor(getResources().getColor(R.color.darkModeText));
                    textViewFeaturePremium12.setTextColor(getResources().getColor(R.color.darkModeText));

                    // The status bar matches the container background whatever the accent. In dark
                    // mode, the accent therefore shows only on the check icons and the button.
                    getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));

                    // The switch has no default case. A theme string outside both groups applies
                    // none of these colors, leaving the layout's own colors and the window's
                    // current status bar.
                    break;
            }
        }

        // Second pass, run for both themes after the first. It touches only the check icons and
        // the trial button, which the theme pass never sets, so the two passes do not overwrite
        // each other.
        if (accentColor != null) {
            switch (accentColor) {
                // Each case pairs an accent name with one color and one rounded drawable: "blue"
                // uses R.color.handWritingBlue and rounded_edges_solid_blue. A new accent needs a
                // case here and in the status-bar switch above, or it falls to the default in
                // both.
                case "blue":
                    ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium11, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium12, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    // The button gets a solid rounded background plus a tint list of the same
                    // color, so both the drawable and its tint follow the accent.
                    buttonTrial.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_blue));
                    buttonTrial.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));

                    break;
                // The accent named "red" uses R.color.reminder for the icon and button tints, with
                // the rounded_edges_solid_red drawable. The status-bar switch above maps the same
                // name to the same color.
                case "red":
                    ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium11, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium12, ContextCompat.getColorStateList(context, R.color.reminder));
                    buttonTrial.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_red));
                    buttonTrial.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.reminder));

                    break;
                // "yellow" uses R.color.handWritingYellow here, matching its status-bar color in
                // the light theme.
                case "yellow":
                    ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium11, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium12, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    buttonTrial.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_yellow));
                    buttonTrial.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));

                    break;
                // "pink" uses R.color.handWritingPink, the same color the light theme gives the
                // status bar for this accent.
                case "pink":
                    ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium11, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium12, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    buttonTrial.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_pink));
                    buttonTrial.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));

                    break;
                // The accent named "orange" uses R.color.voiceNote, matching the status-bar
                // mapping above, with the rounded_edges_solid_orange drawable.
                case "orange":
                    ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium11, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium12, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    buttonTrial.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_orange));
                    buttonTrial.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));

                    break;
                // Reached for the stored "default", for a missing key, and for any name without a
                // case, such as "green". All thirteen checks and the button then take colorAccent
                // with rounded_edges_solid_accent.
                default:
                    ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium11, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium12, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    buttonTrial.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_accent));
                    buttonTrial.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));

                    break;
            }
        }
    }
}
