/*
 * Shows the user's starred items in a RecyclerView, styled by the theme and accent colour saved in
 * shared preferences. The items come from the Firestore "Favourites" subcollection under
 * "Users/{id}". onCreateView reads the preferences and the user id, looks up views, applies one
 * theme method, then builds the live adapter in setUpRecyclerView. onStart and onStop start and
 * stop the adapter's listening, and onStart re-checks whether the collection is empty to switch
 * between the list and an empty-state container. A long press on an image, video or drawing item
 * opens an options sheet in the host activity; its version-history row leads to VersionActivity or
 * BuyPremiumActivity depending on the stored purchase flags. The host activity must provide views
 * with ids bottomsheet and bottom_nav.
 */
package com.dalrofen.note_ify.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.BuyPremiumActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.VersionActivity;
import com.dalrofen.note_ify.adapter.StarredAdapter;
import com.dalrofen.note_ify.database.Repository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.util.Util;
import com.dalrofen.note_ify.view.PreCachingLayoutManager;

/**
 * Fragment whose state is held in fields filled during onCreateView and read later by onStart,
 * onStop and the listeners, so those callbacks rely on onCreateView having run while an activity
 * was attached.
 */
public class StarredFragment extends Fragment {

    // Private Variables
    private String mCurrentUserId;
    /**
     * Assigned only inside onCreateView's activity check. onStart dereferences it only when
     * mCurrentUserId is non-null, and that id can only be set in the same block, so when the id
     * exists this instance exists too.
     */
    private FirebaseFirestore mFireBaseFireStore;
    /**
     * Passed to StarredAdapter along with the other collaborators built in onCreateView.
     */
    private FirebaseAnalytics mFireBaseAnalytics;

    // XML Components
    private StarredAdapter contentAdapter;
    /**
     * Visible when the collection has documents and set to INVISIBLE when it is empty, alternating
     * with containerEmptyView.
     */
    private RecyclerView recyclerView;
    /**
     * Found in the host activity, not in this fragment's layout, so the theme methods recolour a
     * view outside the fragment's own hierarchy.
     */
    private BottomNavigationView bottomNav;
    /**
     * Accent key read from preferences with the fallback "default". That value matches no switch
     * case, so every accent switch falls to its default branch, a green selector or a colorAccent
     * status bar.
     */
    private String sharedPrefAccentColor;

    /**
     * Root of the fragment layout; each theme method gives it either a solid colour or a full
     * drawable as the page background.
     */
    private ConstraintLayout constraintLayout;
    /**
     * Host activity's bottom sheet; the long-press handler inflates an options layout into it, and
     * the version-history click dismisses it.
     */
    private BottomSheetLayout bottomSheet;
    /**
     * Empty-state container shown opposite recyclerView; the theme methods tint its icon and text
     * so they contrast with the chosen background.
     */
    private ConstraintLayout containerEmptyView;
    private ImageView imageViewEmptyViewIcon;
    private TextView textViewEmptyView;

    // Misc
    private String theme;
    /**
     * Purchase flags read once in onCreateView. If either is true, the version-history action
     * opens VersionActivity instead of BuyPremiumActivity. They are not re-read, so they hold the
     * values present when the view was created.
     */
    private boolean hasPurchased;
    private boolean hasPurchasedSub;
    /**
     * Built from the application context in onCreateView and only handed on to StarredAdapter.
     */
    private Repository repository;


    /**
     * Public no-argument constructor, which the fragment framework needs in order to re-create the
     * fragment.
     */
    public StarredFragment() {

    }

    /**
     * Inflates the layout and, only when an activity is attached, does all setup. The order
     * matters: the theme methods use the view fields looked up here, and setUpRecyclerView needs
     * the Firestore instance, the user id and the theme string. With no activity the bare inflated
     * view is returned and no field is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_starred, container, false);

        if (getActivity() != null) {

            // Initialise Repository
            repository = new Repository(getActivity().getApplication());

            // getSharedPreferences

            SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

            // Get SharedPref Accent Colour
            sharedPrefAccentColor = sharedPref.getString("accentColor", "default");
            // Missing keys read as false, so a first run is treated as having no purchase.
            hasPurchased = sharedPref.getBoolean("hasPurchased", false);
            hasPurchasedSub = sharedPref.getBoolean("hasPurchasedSub", false);

            // Firebase Setup
            mFireBaseFireStore = FirebaseFirestore.getInstance();
            mFireBaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

            // The signed-in user's uid is used first. The uid stored under "userId" in preferences
            // is the fallback when no user is signed in. If both are absent, mCurrentUserId stays
            // null and no Firestore query runs anywhere in this fragment.
            final FirebaseUser mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();

            if (mCurrentUser != null) {
                mCurrentUserId = mCurrentUser.getUid();
            }

            if (mCurrentUserId == null) {
                mCurrentUserId = sharedPref.getString("userId", null);
            }

            // XML Instantiations

            bottomSheet = getActivity().findViewById(R.id.bottomsheet);
            // bottomSheet above is looked up in the activity, while this root and the empty-state
            // views below come from the fragment's own inflated layout.
            constraintLayout = view.findViewById(R.id.container);

            containerEmptyView = view.findViewById(R.id.containerEmptyView);
            imageViewEmptyViewIcon = view.findViewById(R.id.imageViewEmptyViewIcon);
            textViewEmptyView = view.findViewById(R.id.textViewEmptyView);


            recyclerView = view.findViewById(R.id.recyclerView);
            // A fixed size lets RecyclerView skip re-measuring itself when adapter contents
            // change. Turning nested scrolling off keeps the list out of a parent's nested-scroll
            // handling.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            // Improve RecyclerView performance
            PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
            // The cast on the next line expects the list's item animator to be a
            // SimpleItemAnimator. Turning off change animations stops rows from cross-fading when
            // the live query reports a modified document.
            recyclerView.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            // Looked up before the theme switch because every theme method sets this bar's
            // background and item colours.
            bottomNav = (BottomNavigationView) getActivity().findViewById(R.id.bottom_nav);


            // Set Theme
            theme = sharedPref.getString("theme", "dark");

            // Theme key with the fallback "dark". A stored value outside the eight cases runs no
            // theme method and leaves the layout's own colours. The same string later goes to
            // StarredAdapter and decides the long-press sheet layout.
            if (theme != null) {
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

            // Set up Recyclerview
            setUpRecyclerView();
        }

        return view;
    }

    /**
     * Dark theme: black navigation bar, darkModePrimary for both the status bar and the page
     * background, a dark bottom bar and the dark selector set. For example, accent "pink" picks
     * bottom_nav_selector_dark_pink for icons and labels, and accent "default" falls through to
     * bottom_nav_selector_dark_green.
     */
    private void activateDarkTheme() {
        if (getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkModePrimary));
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));

            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkModeBottomNav));

            // Set Accent Colour
            if (sharedPrefAccentColor != null) {
                // The same colour state list drives both icon tint and label colour, so selected
                // and unselected items stay matched. A null accent skips the switch and keeps the
                // bar's current item colours.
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

            // The empty-state icon and text take the dark-mode text colour so they stand out on
            // the dark page.
            ImageViewCompat.setImageTintList(imageViewEmptyViewIcon, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
            textViewEmptyView.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    /**
     * Light theme: the status bar gets a solid colour matched to the accent, the page and bottom
     * bar use colorPrimary, the empty state uses textPrimary, and the bottom bar gets the non-dark
     * selector set. This method does not set the navigation bar colour.
     */
    private void activateLightTheme() {
        if (getActivity() != null) {
            // Set Status Bar Colour
            if (sharedPrefAccentColor != null) {
                // Maps accent to status bar colour, and activateOrangeTheme repeats the same
                // mapping: blue to handWritingBlue, red to reminder, yellow to handWritingYellow,
                // pink to handWritingPink, orange to voiceNote, anything else to colorAccent. For
                // example, the fallback accent "default" gives a colorAccent status bar.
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

            constraintLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

            // Set Fragment Colours
            ImageViewCompat.setImageTintList(imageViewEmptyViewIcon, ContextCompat.getColorStateList(getActivity(), R.color.textPrimary));
            textViewEmptyView.setTextColor(getResources().getColor(R.color.textPrimary));

            // Set Accent Colour
            if (sharedPrefAccentColor != null) {
                // Same keys as the dark switch but using the non-dark selectors, so accent "red"
                // gives bottom_nav_selector_red here but bottom_nav_selector_dark_red under the
                // dark theme.
                switch (sharedPrefAccentColor) {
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
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        break;
                }
            }

        }
    }

    /**
     * Red theme: black navigation bar, a status bar handled by Util, the vader drawable as the
     * full page background and a crimson bottom bar, with the dark selector set and dark-mode
     * empty-state text. For example, accent "yellow" gives bottom_nav_selector_dark_yellow.
     */
    private void activateRedTheme() {
        if (getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            // The status bar is handed to Util.setUpTransparentStatusBar rather than given a
            // colour, as in the blue, green, pink and purple themes.
            Util.setUpTransparentStatusBar(getActivity());

            // setBackground replaces whatever background the root had, so the drawable fills the
            // whole page area.
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.vader));

            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.crimsonRedBottomNav));

            // Set Accent Colour
            if (sharedPrefAccentColor != null) {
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

            ImageViewCompat.setImageTintList(imageViewEmptyViewIcon, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
            textViewEmptyView.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    /**
     * Blue theme: the same steps as the red theme, but with the vault drawable and the
     * oceanBlueBottomNav bar colour; accents map to the dark selector set.
     */
    private void activateBlueTheme() {
        if (getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.vault));

            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.oceanBlueBottomNav));

            // Set Accent Colour
            if (sharedPrefAccentColor != null) {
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

            ImageViewCompat.setImageTintList(imageViewEmptyViewIcon, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
            textViewEmptyView.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    /**
     * Green theme: the same steps as the red theme, but with the avengers drawable and the
     * greenBottomNav bar colour, again with dark selectors and dark-mode empty-state text.
     */
    private void activateGreenTheme() {
        if (getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.avengers));

            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greenBottomNav));

            // Set Accent Colour
            if (sharedPrefAccentColor != null) {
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

            ImageViewCompat.setImageTintList(imageViewEmptyViewIcon, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
            textViewEmptyView.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    /**
     * Pink theme: status bar handled by Util, the beach drawable, a pinkBottomNav bar, dark
     * selectors and dark-mode empty-state text. Unlike red, blue and green, it leaves the
     * navigation bar colour unchanged. The empty state is coloured before the accent switch, which
     * does not change the result because the two steps touch different views.
     */
    private void activatePinkTheme() {
        if (getActivity() != null) {
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.beach));

            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pinkBottomNav));

            ImageViewCompat.setImageTintList(imageViewEmptyViewIcon, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
            textViewEmptyView.setTextColor(getResources().getColor(R.color.darkModeText));

            // Set Accent Colour
            if (sharedPrefAccentColor != null) {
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

    /**
     * Purple theme: the same steps as the pink theme, but with the reef drawable and the
     * purpleBottomNav bar colour.
     */
    private void activatePurpleTheme() {
        if (getActivity() != null) {
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.reef));

            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.purpleBottomNav));

            ImageViewCompat.setImageTintList(imageViewEmptyViewIcon, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
            textViewEmptyView.setTextColor(getResources().getColor(R.color.darkModeText));

            // Set Accent Colour
            if (sharedPrefAccentColor != null) {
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

    /**
     * Orange theme mixes the two families: a drawable background (flowers) like the image themes,
     * but the accent-matched status bar, textPrimary empty state and non-dark selectors of the
     * light theme. For example, accent "orange" gives a voiceNote status bar and
     * bottom_nav_selector_orange.
     */
    private void activateOrangeTheme() {
        if (getActivity() != null) {
            // Set Status Bar Colour
            if (sharedPrefAccentColor != null) {
                // Same accent to status bar mapping as activateLightTheme.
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

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.flowers));

            ImageViewCompat.setImageTintList(imageViewEmptyViewIcon, ContextCompat.getColorStateList(getActivity(), R.color.textPrimary));
            textViewEmptyView.setTextColor(getResources().getColor(R.color.textPrimary));

            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orangeBottomNav));

            // Set Accent Colour
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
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
                    default:
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        break;
                }
            }
        }
    }

    /**
     * Runs after onCreateView. A one-time read of the Favourites collection decides whether the
     * list or the empty state is visible; then the adapter, if one was built, starts listening for
     * live updates. The read finishes asynchronously, so visibility may change after the list has
     * drawn.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Without a user id no read is made, and the visibility left by the layout or an earlier
        // check stays as it is.
        if (mCurrentUserId != null) {
            mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Favourites")
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // Unlike the check in setUpRecyclerView, this one handles both
                            // outcomes. A collection that was empty at creation but has items by a
                            // later start therefore shows the list again. INVISIBLE keeps each
                            // hidden view's layout space.
                            if (queryDocumentSnapshots.isEmpty()) {
                                // Show Empty View
                                recyclerView.setVisibility(View.INVISIBLE);
                                containerEmptyView.setVisibility(View.VISIBLE);

                            } else {
                                // Show Recyclerview
                                recyclerView.setVisibility(View.VISIBLE);
                                containerEmptyView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }

        // contentAdapter is null when setup found no activity or no user id. startListening
        // attaches the adapter's query listener so the rows follow Firestore changes.
        if (contentAdapter != null) {
            contentAdapter.startListening();
        }
    }

    /**
     * Pairs with onStart: stopping the adapter detaches its query listener while the fragment is
     * stopped. The null check covers the case where no adapter was built.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Same null case as in onStart: no adapter exists when setup had no user id.
        if (contentAdapter != null) {
            contentAdapter.stopListening();
        }
    }

    /**
     * Builds the live, ordered Firestore query and its adapter for the current user, runs an
     * initial empty check and installs the long-press handler. With an attached activity but no
     * user id it only shows an error toast and leaves contentAdapter null.
     */
    private void setUpRecyclerView() {
        if (getActivity() != null) {

            // Check if logged in before querying
            if (mCurrentUserId != null) {

                CollectionReference query = mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Favourites");
                // Newest first: documents are sorted by their datePublished field in descending
                // order. A Firestore orderBy leaves out documents that lack that field.
                Query recyclerQuery = query.orderBy("datePublished", Query.Direction.DESCENDING);

                // The options bind the ordered query to the Favourite model class, so the adapter
                // receives each snapshot converted to a Favourite.
                FirestoreRecyclerOptions<Favourite> options = new FirestoreRecyclerOptions.Builder<Favourite>()
                        .setQuery(recyclerQuery, Favourite.class)
                        .build();

                // Set up Adapter
                contentAdapter = new StarredAdapter(options, getActivity(), mFireBaseFireStore, mCurrentUserId, mFireBaseAnalytics, theme, repository, sharedPrefAccentColor);
                // The adapter is stopped, attached to the list, then started, so it is already
                // listening when onStart calls startListening again.
                contentAdapter.stopListening();
                recyclerView.setAdapter(contentAdapter);
                contentAdapter.startListening();

                // A separate one-shot read of the unordered collection detects only the empty
                // case, hiding the list and showing the empty state. The non-empty case is left to
                // the read in onStart.
                query.get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                if (queryDocumentSnapshots.isEmpty()) {
                                    // Show Empty View
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    containerEmptyView.setVisibility(View.VISIBLE);

                                }
                            }
                        });

                // Long press on a row: only items whose viewType is "image", "video" or "drawing"
                // open the options sheet. Other types, and snapshots that convert to null, do
                // nothing.
                contentAdapter.setOnItemLongClickListener(new StarredAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(DocumentSnapshot documentSnapshot, int position) {
                        final Favourite model = documentSnapshot.toObject(Favourite.class);

                        if (model != null) {
                            if (model.getViewType().equals("image") || model.getViewType().equals("video") || model.getViewType().equals("drawing")) {

                                if (theme != null) {
                                    // The sheet layout follows the theme: dark, red, blue and
                                    // green inflate the dark options layout, while light, pink,
                                    // purple and orange inflate the standard one. For example,
                                    // theme "purple" inflates favorites_options_layout. A theme
                                    // outside these eight shows no sheet.
                                    switch (theme) {
                                        case "dark":
                                        case "red":
                                        case "blue":
                                        case "green":
                                            bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.favorites_options_layout_dark, bottomSheet, false));
                                            break;

                                        case "light":
                                        case "pink":
                                        case "purple":
                                        case "orange":
                                            bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.favorites_options_layout, bottomSheet, false));
                                            break;

                                        default:
                                            break;
                                    }
                                }

                                if (getActivity() != null) {
                                    // Looked up through the activity because the options view was
                                    // inflated into bottomSheet, which belongs to the activity's
                                    // hierarchy rather than this fragment's layout. It therefore
                                    // has to follow showWithSheetView. Each long press sets a new
                                    // listener that captures that press's model and replaces the
                                    // previous one.
                                    ConstraintLayout constraintLayoutVersionHistory = getActivity().findViewById(R.id.containerVersionHistory);

                                    constraintLayoutVersionHistory.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Either purchase flag unlocks version history; these
                                            // are the values read in onCreateView.
                                            if (hasPurchased || hasPurchasedSub) {
                                                Intent intent = new Intent(getActivity(), VersionActivity.class);

                                                // VersionActivity receives the pressed item's note
                                                // id and folder under the keys "noteId" and
                                                // "folderId", taken from the model captured by the
                                                // long-press callback.
                                                intent.putExtra("noteId", model.getNoteId());
                                                intent.putExtra("folderId", model.getFolder());

                                                startActivity(intent);
                                            } else {
                                                // Without a purchase the user is sent to
                                                // BuyPremiumActivity, and no item data is passed
                                                // along.
                                                Intent intent = new Intent(getActivity(), BuyPremiumActivity.class);

                                                startActivity(intent);
                                            }

                                            // The sheet is closed after either navigation; the
                                            // isSheetShowing check skips the dismissal when the
                                            // sheet is no longer shown.
                                            if (bottomSheet.isSheetShowing()) {
                                                bottomSheet.dismissSheet();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            } else {
                // Reached when neither the signed-in user nor preferences gave an id. No adapter
                // is created, so onStart and onStop skip their adapter calls and the list stays
                // empty.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }
}
