/*
 * Builds a screen of three cards. One starts a new note with a search-text flag, one opens
 * templates, and one starts a new voice note. It then colors the screen, the system bars and the
 * host activity's bottom navigation from the saved dark-mode and accent-color preferences.
 * onCreateView looks up all views into fields first and only then calls one of the two theme
 * methods, which read those fields and the stored accent. The bottom navigation is found through
 * the activity, so the colors set here change it for the whole activity, not just this fragment's
 * view.
 */
package com.dalrofen.note_ify.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalrofen.note_ify.NoteActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.TemplatesActivity;

public class MoreFragment extends Fragment {

    /**
     * Root layout of this fragment's view, recolored by both theme methods; it shares its name
     * with the onCreateView parameter, hence the explicit this.
     */
    private ConstraintLayout container;
    /**
     * Found through the activity's views rather than this fragment's inflated layout.
     */
    private BottomNavigationView bottomNav;

    private CardView searchCard;
    private CardView templatesCard;
    private CardView voiceNoteCard;

    private ImageView searchImage;
    private ImageView templatesImage;
    private ImageView voiceNoteImage;

    private TextView searchText;
    private TextView templatesText;
    private TextView voiceNoteText;

    /**
     * Accent name read in onCreateView; both theme methods switch on it, so it must be set before
     * either runs.
     */
    private String accentColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the check below fails, this view is returned unthemed and without click listeners,
        // since everything after it dereferences getActivity().
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // check for null activity
        if (getActivity() == null)
            return view;

        // The same "sharedPrefs" file RateAppDialog uses.
        SharedPreferences prefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Missing keys give "default" and true, so with no saved settings the screen uses the dark
        // theme and the green bottom nav selector from the default branch.
        accentColor = prefs.getString("accentColor", "default");
        boolean darkModeOn = prefs.getBoolean("darkModeOn", true);

        // All view fields must be assigned before the theme call at the end, because both theme
        // methods use them without null checks.
        this.container = view.findViewById(R.id.container);
        bottomNav = getActivity().findViewById(R.id.bottom_nav);

        searchCard = view.findViewById(R.id.cardViewTextSearch);
        templatesCard = view.findViewById(R.id.cardViewTemplates);
        voiceNoteCard = view.findViewById(R.id.cardViewVoiceNote);

        searchImage = view.findViewById(R.id.imageViewTextSearch);
        templatesImage = view.findViewById(R.id.imageViewTemplates);
        voiceNoteImage = view.findViewById(R.id.imageViewVoiceNote);

        searchText = view.findViewById(R.id.textViewTextSearch);
        templatesText = view.findViewById(R.id.textViewTemplates);
        voiceNoteText = view.findViewById(R.id.textViewVoiceNote);

        // set click listeners
        searchCard.setOnClickListener( v -> {

            // Both this card and the voice-note card send isNewNote; this one adds searchTextImage
            // where the other adds isVoiceNote.
            Intent intent = new Intent(getActivity(), NoteActivity.class);
            intent.putExtra("isNewNote", true);
            intent.putExtra("searchTextImage", true);
            startActivity(intent);

        });
        templatesCard.setOnClickListener(v -> {

            Intent intent = new Intent(getActivity(), TemplatesActivity.class);
            startActivity(intent);

        });
        voiceNoteCard.setOnClickListener(v -> {

            Intent intent = new Intent(getActivity(), NoteActivity.class);
            intent.putExtra("isNewNote", true);
            intent.putExtra("isVoiceNote", true);
            startActivity(intent);

        });

        // set theme
        if (darkModeOn)
            applyDarkTheme();
        else
            applyLightTheme();

        return view;
    }

    /**
     * Returns early without an activity, leaving the views in their inflated colors. Unlike
     * applyLightTheme, it never sets the bottom nav background.
     */
    private void applyDarkTheme() {

        // check for null activity
        if (getActivity() == null)
            return;

        // set system bar colors
        getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        // The status bar uses darkModePrimary, the same color given to the container below.
        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkModePrimary));
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag, including the light status bar
        // flag the light theme sets, which keeps the status bar icons light on the dark bar.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // set background colors
        container.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));

        // set card colors
        searchCard.setCardBackgroundColor(getResources().getColor(R.color.darkModeSecondary));
        templatesCard.setCardBackgroundColor(getResources().getColor(R.color.darkModeSecondary));
        voiceNoteCard.setCardBackgroundColor(getResources().getColor(R.color.darkModeSecondary));

        // set images colors
        ImageViewCompat.setImageTintList(searchImage, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
        ImageViewCompat.setImageTintList(templatesImage, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
        ImageViewCompat.setImageTintList(voiceNoteImage, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));

        // set text colors
        searchText.setTextColor(getResources().getColor(R.color.darkModeText));
        templatesText.setTextColor(getResources().getColor(R.color.darkModeText));
        voiceNoteText.setTextColor(getResources().getColor(R.color.darkModeText));

        // set bottom nav colors for the accent color in dark theme
        if (accentColor != null) {
            // Any accent other than the five named ones, including the stored default "default",
            // falls to the green selector; for example "purple" gives
            // bottom_nav_selector_dark_green. One selector tints both the icons and the labels.
            switch (accentColor) {
                case "pink":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                    break;
                case "yellow":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                    break;
                case "red":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                    break;
                case "blue":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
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

    /**
     * The whole body is skipped when there is no activity. Besides the colors applyDarkTheme sets,
     * it also sets the bottom nav background to lightBottomNav.
     */
    private void applyLightTheme() {
        if (getActivity() != null) {
            // The light status bar flag exists only from API 23; there the bar gets colorPrimary
            // with dark icons, while older versions get a status bar in the accent color instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // setSystemUiVisibility replaces all flags at once, so this leaves only the light
                // status bar flag set.
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                if (accentColor != null) {
                    // Accent names map to differently named colors: red uses reminder, orange uses
                    // voiceNote, pink, yellow and blue use the handWriting colors, and anything
                    // else uses colorAccent.
                    switch (accentColor) {
                        case "pink":
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingPink));
                            break;
                        case "yellow":
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingYellow));
                            break;
                        case "red":
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.reminder));
                            break;
                        case "blue":
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingBlue));
                            break;
                        case "orange":
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.voiceNote));
                            break;
                        default:
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                            break;
                    }
                }
            }

            // set background colors
            container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // Only the light theme sets this background; applyDarkTheme leaves whatever background
            // the bottom nav already has.
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightBottomNav));

            // set card colors
            searchCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            templatesCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            voiceNoteCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

            // set images colors
            ImageViewCompat.setImageTintList(searchImage, ContextCompat.getColorStateList(getActivity(), R.color.textPrimary));
            ImageViewCompat.setImageTintList(templatesImage, ContextCompat.getColorStateList(getActivity(), R.color.textPrimary));
            ImageViewCompat.setImageTintList(voiceNoteImage, ContextCompat.getColorStateList(getActivity(), R.color.textPrimary));

            // set text colors
            searchText.setTextColor(getResources().getColor(R.color.textPrimary));
            templatesText.setTextColor(getResources().getColor(R.color.textPrimary));
            voiceNoteText.setTextColor(getResources().getColor(R.color.textPrimary));

            // set bottom nav colors for the accent color in light theme
            if (accentColor != null) {
                // Same mapping as the dark switch but with the light selectors; an unknown accent
                // such as "default" gives bottom_nav_selector_green.
                switch (accentColor) {
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        break;
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        break;
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        break;
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        break;
                }
            }
        }
    }
}
