/*
 * Builds the plans screen, which compares a free tier with a premium tier and shows whether
 * premium is already owned. It also styles the screen, the host activity's window and the
 * activity's bottom navigation bar from stored preferences. onCreateView reads the theme, accent
 * colour and purchase flags from the "sharedPrefs" store, finds the views, wires the purchase
 * entry points to BuyPremium, then calls one activate…Theme method before it recolours cards, text
 * and check icons. The theme methods share state with onCreateView through fields, so
 * sharedPrefAccentColor, constraintLayout, bottomNav and the card and text fields must be assigned
 * before they run, and the order inside onCreateView ensures this. Window and navigation bar
 * changes land on the activity, and nothing in this class reverts them.
 */
package com.dalrofen.note_ify.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.config.BuyPremium;
import com.dalrofen.note_ify.util.Util;

/**
 * Look and behaviour are decided once, each time the view is created, from preferences read in
 * onCreateView. Nothing here listens for preference changes, so a new theme, accent or purchase
 * flag shows only after the view is created again.
 */
public class PlansFragment extends Fragment {

    /**
     * Holds the Firebase uid of the signed-in user, or the stored "userId" preference when no user
     * is signed in. It stays null when neither source has a value.
     */
    private String mCurrentUserId;
    /**
     * Holds the accent key, read in onCreateView with "default" as the fallback. The theme methods
     * switch on it, so it must be set before any of them runs. Values other than blue, red,
     * yellow, pink and orange fall to each switch's default branch.
     */
    private String sharedPrefAccentColor;
    /**
     * Two divider views. Every theme branch that touches them gives them the same colour as the
     * titles.
     */
    private View viewLine, viewLine2;
    /**
     * The free and premium plan cards. The premium card also starts the purchase flow when tapped,
     * whatever the purchase flags say.
     */
    private CardView cardViewFree, cardViewPremium;
    /**
     * Heading texts. activateRedTheme and the second theme switch in onCreateView both colour
     * them.
     */
    private TextView textViewTitle, textViewTitle2, textViewSubTitle;
    /**
     * Root layout of the fragment view (R.id.container). Depending on the theme, the theme methods
     * paint it with a plain colour or install a drawable on it.
     */
    private ConstraintLayout constraintLayout;
    /**
     * Bottom navigation bar owned by the host activity, not by this fragment's layout. It is
     * looked up through getActivity() so the theme methods can restyle the shared bar, and those
     * changes remain after this fragment is gone.
     */
    private BottomNavigationView bottomNav;

    /**
     * The steps run in a fixed order: inflate, read preferences, resolve the user id, find views,
     * set purchase state and click handlers, apply the theme, recolour cards and text, then tint
     * icons by accent. Each later step relies on fields set by an earlier one. When getActivity()
     * is null, every step after inflation is skipped and the bare XML layout is returned unstyled.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would give the view a parent twice, and
        // adding it would then fail.
        View v = inflater.inflate(R.layout.fragment_plans, container, false);
        // Preferences, the window and the bottom bar all come from the host activity, so every
        // step that wires or styles the view sits inside this check.
        if (getActivity() != null) {
            // All settings come from one private preferences file named "sharedPrefs". The keys
            // read below must match the keys used wherever the app writes them.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
            // A missing "theme" key falls back to "dark", so a first launch takes the
            // activateDarkTheme path and the dark card colours in the second pass.
            String theme = sharedPreferences.getString("theme", "dark");
            // Stored in a field rather than a local because the activate…Theme methods called
            // further down read it. "default" matches none of the named accent cases. A missing
            // key therefore lands in every default branch: colorAccent tints in this method and
            // the green-named bottom-nav selectors in the theme methods.
            sharedPrefAccentColor = sharedPreferences.getString("accentColor", "default");
            // The two purchase flags are read separately, and either one being true counts as
            // owning premium below. For example, hasPurchased=false with hasPurchasedSub=true
            // still shows the check icon and hides the trial button.
            boolean purchased = sharedPreferences.getBoolean("hasPurchased", false);
            boolean purchasedSub = sharedPreferences.getBoolean("hasPurchasedSub", false);

            // FirebaseAuth.getCurrentUser() returns null when nobody is signed in, so the uid is
            // read only under a null check, and the stored id is tried after that.
            FirebaseUser mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
            // get current user's id
            if (mCurrentUser != null) {
                mCurrentUserId = mCurrentUser.getUid();
            }

            // if userId is null, set it from shared preferences
            if (mCurrentUserId == null) {
                // This fallback applies only while the field is still null. getString with a null
                // default leaves mCurrentUserId null if "userId" was never stored. Because the
                // field lives on the fragment, a uid set during an earlier view creation is kept
                // and not replaced here.
                mCurrentUserId = sharedPreferences.getString("userId", null);
            }

            // get items we need
            bottomNav = getActivity().findViewById(R.id.bottom_nav);
            // These fields, together with bottomNav above, must be assigned before the theme
            // switch further down. The activate…Theme methods and the second switch use them
            // directly and would throw NullPointerException if they ran first.
            constraintLayout = v.findViewById(R.id.container);
            cardViewFree = v.findViewById(R.id.cardView);
            cardViewPremium = v.findViewById(R.id.cardView2);
            viewLine = v.findViewById(R.id.view);
            viewLine2 = v.findViewById(R.id.view2);
            textViewTitle = v.findViewById(R.id.title);
            textViewTitle2 = v.findViewById(R.id.title2);
            textViewSubTitle = v.findViewById(R.id.subtitle);

            // feature images
            ImageView imageViewCheckFree = v.findViewById(R.id.imageViewCheckFree);
            // There are twenty check icons in all, counting imageViewCheckFree above: free,
            // premium, eight free features and ten premium features. Every accent branch below
            // tints the same twenty, so an icon added to the layout needs a line here and in each
            // branch.
            ImageView imageViewCheckPremium = v.findViewById(R.id.imageViewCheckPremium);
            ImageView imageViewCheckFeature1 = v.findViewById(R.id.imageViewCheckFeature1);
            ImageView imageViewCheckFeature2 = v.findViewById(R.id.imageViewCheckFeature2);
            ImageView imageViewCheckFeature3 = v.findViewById(R.id.imageViewCheckFeature3);
            ImageView imageViewCheckFeature4 = v.findViewById(R.id.imageViewCheckFeature4);
            ImageView imageViewCheckFeature5 = v.findViewById(R.id.imageViewCheckFeature5);
            ImageView imageViewCheckFeature6 = v.findViewById(R.id.imageViewCheckFeature6);
            ImageView imageViewCheckFeature7 = v.findViewById(R.id.imageViewCheckFeature7);
            ImageView imageViewCheckFeaturePremium1 = v.findViewById(R.id.imageViewCheckFeaturePremium1);
            ImageView imageViewCheckFeaturePremium2 = v.findViewById(R.id.imageViewCheckFeaturePremium2);
            ImageView imageViewCheckFeaturePremium3 = v.findViewById(R.id.imageViewCheckFeaturePremium3);
            ImageView imageViewCheckFeaturePremium4 = v.findViewById(R.id.imageViewCheckFeaturePremium4);
            ImageView imageViewCheckFeaturePremium5 = v.findViewById(R.id.imageViewCheckFeaturePremium5);
            ImageView imageViewCheckFeaturePremium6 = v.findViewById(R.id.imageViewCheckFeaturePremium6);
            ImageView imageViewCheckFeaturePremium7 = v.findViewById(R.id.imageViewCheckFeaturePremium7);
            ImageView imageViewCheckFeaturePremium8 = v.findViewById(R.id.imageViewCheckFeaturePremium8);
            ImageView imageViewCheckFeaturePremium9 = v.findViewById(R.id.imageViewCheckFeaturePremium9);
            ImageView imageViewCheckFeature8 = v.findViewById(R.id.imageViewCheckFeature8);
            ImageView imageViewCheckFeaturePremium10 = v.findViewById(R.id.imageViewCheckFeaturePremium10);

            // feature text views
            TextView textViewFeature1 = v.findViewById(R.id.textViewFeature1);
            // There are eighteen feature labels, counting textViewFeature1 above. With the three
            // titles, they are recoloured in both groups of the second theme switch, so an added
            // label needs a line in each group.
            TextView textViewFeature2 = v.findViewById(R.id.textViewFeature2);
            TextView textViewFeature3 = v.findViewById(R.id.textViewFeature3);
            TextView textViewFeature4 = v.findViewById(R.id.textViewFeature4);
            TextView textViewFeature5 = v.findViewById(R.id.textViewFeature5);
            TextView textViewFeature6 = v.findViewById(R.id.textViewFeature6);
            TextView textViewFeature7 = v.findViewById(R.id.textViewFeature7);
            TextView textViewFeaturePremium1 = v.findViewById(R.id.textViewFeaturePremium1);
            TextView textViewFeaturePremium2 = v.findViewById(R.id.textViewFeaturePremium2);
            TextView textViewFeaturePremium3 = v.findViewById(R.id.textViewFeaturePremium3);
            TextView textViewFeaturePremium4 = v.findViewById(R.id.textViewFeaturePremium4);
            TextView textViewFeaturePremium5 = v.findViewById(R.id.textViewFeaturePremium5);
            TextView textViewFeaturePremium6 = v.findViewById(R.id.textViewFeaturePremium6);
            TextView textViewFeaturePremium7 = v.findViewById(R.id.textViewFeaturePremium7);
            TextView textViewFeaturePremium8 = v.findViewById(R.id.textViewFeaturePremium8);
            TextView textViewFeaturePremium9 = v.findViewById(R.id.textViewFeaturePremium9);
            TextView textViewFeature8 = v.findViewById(R.id.textViewFeature8);
            TextView textViewFeaturePremium10 = v.findViewById(R.id.textViewFeaturePremium10);

            // button
            Button button = v.findViewById(R.id.buttonTrial);

            // check if user has purchased the app
            if (purchased || purchasedSub) {
                // Owned case: the premium header icon becomes a check, and GONE removes the trial
                // button from layout so it takes no space. getActivity() cannot be null inside
                // this block because of the outer check.
                imageViewCheckPremium.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_check_circle));
                button.setVisibility(View.GONE);
            } else {
                // Not owned: the premium header icon shows an add symbol. VISIBLE is set
                // explicitly so the result does not depend on the visibility declared in the
                // layout XML.
                imageViewCheckPremium.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_circle));
                button.setVisibility(View.VISIBLE);
                // The listener calls getActivity() at click time, not when it is attached. Each
                // tap builds a fresh BuyPremium and starts its flow.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BuyPremium buyPremium = new BuyPremium(getActivity());
                        // This fragment does not read the outcome of startProcess. The purchase
                        // state shown on this screen changes only when the view is created again
                        // and the flags are read anew.
                        buyPremium.startProcess();
                    }
                });
            }

            // set on click
            cardViewPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs on every tap of the premium card. This listener is attached outside the
                    // purchased check, so an owner tapping the card also starts BuyPremium, unlike
                    // the trial button, which is hidden for owners.
                    BuyPremium buyPremium = new BuyPremium(getActivity());
                    buyPremium.startProcess();
                }
            });

            // change theme to correct colour depending on what the user has selected
            if (theme != null) {
                // First pass: each known theme calls its activate…Theme method, which styles the
                // activity window, the root background and the shared bottom bar. An unknown value
                // matches no case, so the window and bar keep their previous colours and the
                // layout keeps its XML colours.
                switch (theme) {
                    case "light":
                        activateLightTheme();
                        break;
                    case "dark":
                        activateDarkTheme();
                        break;
                    case "red":
                        activateRedTheme();
                        break;
                    case "blue":
                        activateBlueTheme();
                        break;
                    case "green":
                        activateGreenTheme();
                        break;
                    case "pink":
                        activatePinkTheme();
                        break;
                    case "purple":
                        activatePurpleTheme();
                        break;
                    case "orange":
                        activateOrangeTheme();
                        break;
                }
            }

            if (theme != null) {
                // Second pass, run after the theme method so these card and text colours are the
                // last ones set. Themes split into two groups: light, pink, purple and orange get
                // colorPrimary cards; dark, red, blue and green get darkModeSecondary cards.
                // activateRedTheme already set red's cards, dividers and titles to these same
                // values, so for red only the feature labels change here.
                switch (theme) {
                    case "light":
                    case "pink":
                    case "purple":
                    case "orange":
                        // Light group: cards take colorPrimary, which is the same colour
                        // activateLightTheme gives the root and the bottom bar.
                        cardViewFree.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        cardViewPremium.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        viewLine.setBackgroundColor(getActivity().getResources().getColor(R.color.textPrimary));
                        viewLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.textPrimary));
                        textViewTitle.setTextColor(getActivity().getResources().getColor(R.color.textPrimary));
                        textViewTitle2.setTextColor(getActivity().getResources().getColor(R.color.textPrimary));
                        textViewSubTitle.setTextColor(getActivity().getResources().getColor(R.color.textPrimary));
                        // Feature labels take textSecondary while titles and dividers take
                        // textPrimary, so in this group the headings and the feature lists use two
                        // different colours.
                        textViewFeature1.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeature2.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeature3.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeature4.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeature5.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeature6.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeature7.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium1.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium2.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium3.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium4.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium5.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium6.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium7.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium8.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium9.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeature8.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        textViewFeaturePremium10.setTextColor(getActivity().getResources().getColor(R.color.textSecondary));
                        break;
                    // Dark group: one darkModeText colour covers the dividers, the three titles
                    // and all eighteen feature labels, unlike the two text colours of the light
                    // group.
                    case "dark":
                    case "red":
                    case "blue":
                    case "green":
                        cardViewFree.setCardBackgroundColor(getActivity().getResources().getColor(R.color.darkModeSecondary));
                        cardViewPremium.setCardBackgroundColor(getActivity().getResources().getColor(R.color.darkModeSecondary));
                        viewLine.setBackgroundColor(getActivity().getResources().getColor(R.color.darkModeText));
                        viewLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewTitle.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewTitle2.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewSubTitle.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeature1.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeature2.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeature3.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeature4.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeature5.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeature6.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeature7.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium1.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium2.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium3.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium4.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium5.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium6.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium7.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium8.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium9.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeature8.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        textViewFeaturePremium10.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
                        break;
                }
            }

            // change color of images depending on accent color
            if (sharedPrefAccentColor != null) {
                // Accent pass: each case tints all twenty check icons with one colour and gives
                // the trial button a matching rounded drawable with the same tint. It runs whether
                // or not premium is owned, so a hidden button is still styled. A null accent skips
                // the whole pass and leaves the icon tints from the layout.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        ImageViewCompat.setImageTintList(imageViewCheckFree, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature1, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature2, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature3, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature4, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature5, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature6, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature7, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature8, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        // setBackground runs before setBackgroundTintList so the tint applies to
                        // the newly installed drawable. Each case pairs a drawable with a tint,
                        // for example blue pairs rounded_edges_solid_blue with handWritingBlue.
                        button.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_blue));
                        button.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.handWritingBlue));
                        break;
                    // The red accent uses R.color.reminder for the icons and the button tint.
                    // activateLightTheme and activateOrangeTheme use the same resource for the
                    // status bar when the accent is red.
                    case "red":
                        ImageViewCompat.setImageTintList(imageViewCheckFree, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature1, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature2, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature3, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature4, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature5, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature6, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature7, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature8, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        button.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_red));
                        button.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.reminder));
                        break;
                    // Yellow is offered as an accent although no theme is named yellow. Its
                    // resources are handWritingYellow and rounded_edges_solid_yellow.
                    case "yellow":
                        ImageViewCompat.setImageTintList(imageViewCheckFree, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature1, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature2, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature3, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature4, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature5, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature6, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature7, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature8, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        button.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_yellow));
                        button.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.handWritingYellow));
                        break;
                    // Accent and theme are chosen independently. For example, theme "pink" with
                    // accent "blue" takes the light card colours from the second pass and the blue
                    // tints from this one.
                    case "pink":
                        ImageViewCompat.setImageTintList(imageViewCheckFree, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature1, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature2, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature3, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature4, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature5, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature6, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature7, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature8, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        button.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_pink));
                        button.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.handWritingPink));
                        break;
                    // The orange accent takes R.color.voiceNote, the same resource the orange case
                    // uses for the status bar in activateLightTheme and activateOrangeTheme.
                    case "orange":
                        ImageViewCompat.setImageTintList(imageViewCheckFree, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature1, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature2, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature3, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature4, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature5, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature6, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature7, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature8, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        button.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_orange));
                        button.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.voiceNote));
                        break;
                    // Catches "default" (the fallback when no accent was stored), "green" and any
                    // unrecognised string, all of which get colorAccent and
                    // rounded_edges_solid_accent. In the theme methods these same values map to
                    // green-named bottom-nav selectors instead.
                    default:
                        ImageViewCompat.setImageTintList(imageViewCheckFree, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckPremium, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature1, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature2, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature3, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature4, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature5, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature6, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature7, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium1, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium2, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium3, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium4, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium5, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium6, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium7, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium8, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium9, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeature8, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        ImageViewCompat.setImageTintList(imageViewCheckFeaturePremium10, ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        button.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_accent));
                        button.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorAccent));
                        break;
                }
            }
        }
        // The view is returned in every case, styled or not. With a null activity it is just the
        // inflated XML.
        return v;
    }

    // Dark Theme
    // **********
    private void activateDarkTheme() {
        // Dark theme: black navigation bar, darkModePrimary for both the status bar and the root
        // background, and darkModeBottomNav behind the shared bottom bar. The accent then picks
        // one of the dark_ bottom-nav selectors. The null check repeats the one in onCreateView so
        // the method stays guarded if called from elsewhere.
        if (getActivity() != null) {
            // Window colours belong to the activity, so they persist after this fragment is
            // replaced until some other code sets them.
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkModePrimary));

            // A plain colour is set on the root here. The red, blue, green, pink, purple and
            // orange methods install drawables instead.
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkModeBottomNav));

            // set correct accent color
            if (sharedPrefAccentColor != null) {
                // The same colour state list goes to both setItemIconTintList and
                // setItemTextColor, so each item's icon and label follow one set of colours.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));

                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        break;
                    // Unrecognised accents, including "default", get
                    // bottom_nav_selector_dark_green here, while onCreateView tints the icons with
                    // colorAccent for the same value. The red, blue, green, pink and purple
                    // methods use the same default.
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }
        }
    }

    // Light Theme
    // ***********
    private void activateLightTheme() {
        // Light theme: the status bar takes the accent colour itself (for example, accent "red"
        // gives R.color.reminder). The root and the bottom bar both take colorPrimary, and the bar
        // uses the selectors without the dark_ prefix. The navigation bar colour is not set here,
        // so it keeps whatever an earlier call left.
        if (getActivity() != null) {
            // Local copy of the field, read again below for the bar selectors. A null accent skips
            // both the status bar switch and the bottom-nav tint, leaving them as they were.
            String sharedPrefAccentColor = this.sharedPrefAccentColor;
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "blue":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingBlue));
                        break;
                    case "red":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.reminder));
                        break;
                    case "yellow":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingYellow));
                        break;
                    case "pink":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingPink));
                        break;
                    case "orange":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.voiceNote));
                        break;
                    default:
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        break;
                }
            }

            // Root and bottom bar get the same colorPrimary. The cards get it too in the second
            // pass of onCreateView.
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

            // set correct accent color
            String sharedAccentColor = this.sharedPrefAccentColor;
            if (sharedAccentColor != null) {
                switch (sharedAccentColor) {
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        break;
                    // The light-group default is bottom_nav_selector_green, the counterpart of the
                    // dark_green selector used by the darker themes.
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        break;
                }
            }
        }

    }

    // Red Theme
    // *********
    private void activateRedTheme() {
        // Red theme: black navigation bar, a status bar set through
        // Util.setUpTransparentStatusBar, a drawable as the root background and
        // crimsonRedBottomNav behind the bar. Unlike the other theme methods, it also colours the
        // cards, dividers and titles, using the same darkModeSecondary and darkModeText values the
        // second pass of onCreateView applies to red.
        if (getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            // The red, blue, green, pink and purple methods hand the status bar to this helper
            // instead of setting a fixed status bar colour themselves.
            Util.setUpTransparentStatusBar(getActivity());

            // setBackground replaces whatever colour or drawable the root had before, so this
            // drawable shows behind the cards.
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.vader));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.crimsonRedBottomNav));

            // These seven setters rely on the card, divider and title fields that onCreateView
            // looks up before the theme switch. Calling this method before those lookups would
            // throw NullPointerException.
            cardViewFree.setCardBackgroundColor(getActivity().getResources().getColor(R.color.darkModeSecondary));
            cardViewPremium.setCardBackgroundColor(getActivity().getResources().getColor(R.color.darkModeSecondary));
            viewLine.setBackgroundColor(getActivity().getResources().getColor(R.color.darkModeText));
            viewLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.darkModeText));
            textViewTitle.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
            textViewTitle2.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));
            textViewSubTitle.setTextColor(getActivity().getResources().getColor(R.color.darkModeText));

            // set correct accent color
            if (sharedPrefAccentColor != null) {
                // Same accent-to-selector mapping as activateDarkTheme, using only the dark_
                // selectors.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }
        }
    }

    // Blue Theme
    // **********
    private void activateBlueTheme() {
        // Blue theme: the same steps as the red theme, but with its own drawable and
        // oceanBlueBottomNav behind the bar. It leaves the cards and titles to the second pass in
        // onCreateView, which puts blue in the dark group.
        if (getActivity() != null) {
            // A black navigation bar is shared by the dark, red, blue and green methods. The pink,
            // purple, light and orange methods leave it alone.
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.vault));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.oceanBlueBottomNav));

            // set correct accent color
            if (sharedPrefAccentColor != null) {
                // Dark_ selectors again. For example, accent "orange" gives
                // bottom_nav_selector_dark_orange on an oceanBlueBottomNav background.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }
        }
    }

    // Green Theme
    // ***********
    private void activateGreenTheme() {
        // Green theme: black navigation bar, helper-managed status bar, its own drawable behind
        // the page and greenBottomNav behind the bar, with dark_ selectors for the accent. The
        // second pass in onCreateView gives the cards and text the dark group's colours.
        if (getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            Util.setUpTransparentStatusBar(getActivity());

            // The drawable replaces the root's background entirely, the same step the other
            // drawable-based themes take.
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.avengers));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greenBottomNav));

            // set correct accent color
            if (sharedPrefAccentColor != null) {
                // This accent switch is identical across the dark, red, blue, green, pink and
                // purple methods. A new accent needs a case in each of them and in the tint pass
                // of onCreateView.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }
        }
    }

    // Pink Theme
    // **********
    private void activatePinkTheme() {
        // Pink theme: helper-managed status bar, its own drawable and pinkBottomNav. The
        // navigation bar colour is not set, so it keeps its previous value. The bar uses dark_
        // selectors, while the second pass in onCreateView gives the cards the light group's
        // colours.
        if (getActivity() != null) {
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.beach));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pinkBottomNav));

            // set correct accent color
            if (sharedPrefAccentColor != null) {
                // For example, accent "pink" with this theme gives bottom_nav_selector_dark_pink
                // on a pinkBottomNav background.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }
        }
    }

    // Purple Theme
    // ************
    private void activatePurpleTheme() {
        // Purple theme: the same steps as the pink theme, with a different drawable and
        // purpleBottomNav. The navigation bar is likewise left as it was. The bar uses dark_
        // selectors although the cards fall in the light group.
        if (getActivity() != null) {
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.reef));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.purpleBottomNav));

            // set correct accent color
            if (sharedPrefAccentColor != null) {
                // Unrecognised accents, including "default", fall through to the dark_green
                // selector here as well.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }
        }
    }

    // Orange Theme
    // ************
    private void activateOrangeTheme() {
        // Orange theme: sets the status bar from the accent and picks the bar selectors without
        // the dark_ prefix, as activateLightTheme does. Unlike the light theme, it installs a
        // drawable as the root background and puts orangeBottomNav behind the bar. The navigation
        // bar is not set.
        if (getActivity() != null) {
            // A null accent skips the status bar, leaving the colour the window already had. With
            // accent "orange" the bar becomes R.color.voiceNote.
            String sharedPrefAccentColor = this.sharedPrefAccentColor;
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "blue":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingBlue));
                        break;
                    case "red":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.reminder));
                        break;
                    case "yellow":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingYellow));
                        break;
                    case "pink":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingPink));
                        break;
                    case "orange":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.voiceNote));
                        break;
                    default:
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        break;
                }
            }

            // A drawable background here, unlike the plain colorPrimary of the light theme,
            // although both themes fall in the light card group in onCreateView.
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.flowers));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orangeBottomNav));

            // set correct accent color
            String sharedAccentColor = this.sharedPrefAccentColor;
            // Same mapping as in activateLightTheme. The local variable reads the same field under
            // another name.
            if (sharedAccentColor != null) {
                switch (sharedAccentColor) {
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        break;
                    // "default", "green" and any unrecognised accent get bottom_nav_selector_green
                    // here.
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        break;
                }
            }
        }
    }
}
