/*
 * Builds a note app's home screen: a horizontal strip of folders and a vertical list of the notes
 * in the selected folder, both fed live from Firestore under Users/{userId}/Main, with notes
 * stored at Main/{folder}/{folder}/{noteId}. onCreateView reads saved preferences (folder, theme,
 * accent, purchase flags, user ID), wires the views, then calls one activate*Theme method; that
 * method colors the screen and calls setUpHorizontalRecyclerView and setUpRecyclerView to build
 * fresh Firestore adapters. Tapping a folder changes the shared selectedFolder field, saves it as
 * savedFolder and rebuilds the note list, while taps and long presses on notes open editors or a
 * sheet for versions, copy, move and delete. Dialogs create or recolor folders and, on first run,
 * ask for a theme and then an accent color, with premium choices gated by the stored purchase
 * flags. onStart and onStop resume and pause the adapters' snapshot listeners.
 */
package com.dalrofen.note_ify.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.dalrofen.note_ify.BuyPremiumActivity;
import com.dalrofen.note_ify.ContentImageActivity;
import com.dalrofen.note_ify.ContentVideoActivity;
import com.dalrofen.note_ify.EditNoteActivity;
import com.dalrofen.note_ify.HandWritingActivity;
import com.dalrofen.note_ify.ListActivity;
import com.dalrofen.note_ify.MainActivity;
import com.dalrofen.note_ify.MoveToFolderActivity;
import com.dalrofen.note_ify.NewNoteActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.SearchActivity;
import com.dalrofen.note_ify.VersionActivity;
import com.dalrofen.note_ify.adapter.CollectionAdapter;
import com.dalrofen.note_ify.adapter.HomeAdapter;
import com.dalrofen.note_ify.config.History;
import com.dalrofen.note_ify.config.Review;
import com.dalrofen.note_ify.database.Repository;
import com.dalrofen.note_ify.object.Collection;
import com.dalrofen.note_ify.object.ContentItem;
import com.dalrofen.note_ify.util.Util;
import com.dalrofen.note_ify.view.PreCachingLayoutManager;
import com.squareup.picasso.Picasso;

/**
 * Most methods below use fields assigned in onCreateView and check getActivity() first. Theme and
 * accent strings, purchase flags and the user ID are read from preferences once per view creation.
 * Values saved later therefore reach these fields only when the view is recreated. The exception
 * is theme, which selectTheme also updates in place.
 */
public class HomeFragment extends Fragment {

    /**
     * Adapter for the horizontal folder strip. setUpHorizontalRecyclerView replaces it on every
     * run and stops the previous instance's listener first. onStart and onStop pause and resume
     * whichever instance is current.
     */
    private CollectionAdapter collectionAdapter;
    /**
     * Adapter for the vertical note list of selectedFolder. setUpRecyclerView replaces it whenever
     * the folder or theme changes, with the same stop-before-replace rule as collectionAdapter.
     */
    private HomeAdapter contentAdapter;
    /**
     * Single Firestore handle used for both list queries and for every folder and note write and
     * delete in this class.
     */
    private FirebaseFirestore mFireBaseFireStore;
    /**
     * Analytics handle used for the theme_select, accent_color_set and new_folder_created events,
     * and passed on to HomeAdapter.
     */
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Root container of the inflated layout. Each activate*Theme method paints it, either with a
     * plain color or with a drawable background.
     */
    private ConstraintLayout constraintLayout;
    private RecyclerView recyclerView;
    /**
     * Horizontal list of folders bound to collectionAdapter; tapping one of its items is what
     * changes selectedFolder.
     */
    private RecyclerView recyclerViewButtons;
    /**
     * Name of the folder shown in the note list. It is both the Firestore document ID under Main
     * and the name of that document's note subcollection, so notes live at
     * Main/{selectedFolder}/{selectedFolder}/{noteId}. It starts as the saved preference and is
     * written back as savedFolder whenever a folder tap or goToNotebook changes it.
     */
    private String selectedFolder;
    private TextView textViewFolderName;
    private ImageView imageViewSearch;
    private ImageView imageViewAddFolder;
    /**
     * Bottom navigation bar of the host activity, recolored by every theme method to match the
     * theme and accent.
     */
    private BottomNavigationView bottomNav;
    /**
     * Sheet container owned by the activity layout. A sheet view is inflated into it on each tap,
     * and its rows are then found with getActivity().findViewById, which only works while that
     * sheet view is attached.
     */
    private BottomSheetLayout bottomSheet;
    /**
     * Pending choice in the accent color dialog. It starts equal to sharedPrefAccentColor and is
     * saved only when the user confirms a change.
     */
    private String accentColor;
    /**
     * Pending choice in the folder dialog. The color rows' listeners write it, and the OK handler
     * reads it. The newFolderPrompt parameter with the same name shadows it, which is why that
     * method writes this.folderColor.
     */
    private String folderColor;
    /**
     * Purchase flags read from preferences. Either one being true unlocks search, version history,
     * copy, the premium themes and the premium accent colors.
     */
    private boolean hasPurchased;
    private boolean hasPurchasedSub;
    /**
     * Whether the accent dialog has been shown before. It is read once, so when selectAccentColor
     * writes the preference, this field does not change.
     */
    private boolean hasSelectedAccentColor;
    /**
     * Current theme key, such as "dark" or "light". The activate switch, the sheet layout choice
     * and HomeAdapter all branch on it. A key outside the eight cases matches none of them.
     */
    private String theme;
    /**
     * Accent color key from preferences, "default" when unset. A key not matched by the activate
     * switches falls into their default branches, which use the green selectors.
     */
    private String sharedPrefAccentColor;
    private SharedPreferences sharedPreferences;
    /**
     * Created from the Application and passed on to HomeAdapter; nothing else in this class uses
     * it.
     */
    private Repository repository;
    /**
     * Request code for the three new-note activities launched from the floating button.
     * onActivityResult matches it to decide whether to show the review card.
     */
    private static final int REQUEST_REVIEW = 11;

    // current user ID to identify user saved data
    private String mCurrentUserId;

    /**
     * Android recreates fragments through a public no-argument constructor, so all state here
     * comes from preferences in onCreateView rather than from constructor arguments.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Reads preferences, wires views and listeners, then applies the theme. The theme method fills
     * both lists, so everything it uses (selectedFolder, mCurrentUserId, the views, the Firestore
     * handles) must be set before the theme switch near the end. The first-run theme or accent
     * dialog opens last, on top of the already themed screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without an attached activity nothing is initialised: the bare inflated layout is
        // returned and every field stays null.
        if (getActivity() != null) {
            repository = new Repository(getActivity().getApplication());
            // The defaults define the first-run state: folder "Notebook", theme "dark", accent
            // "default", no purchases, and neither first-run dialog seen yet.
            sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
            String savedFolder = sharedPreferences.getString("savedFolder", "Notebook");
            theme = sharedPreferences.getString("theme", "dark");
            sharedPrefAccentColor = sharedPreferences.getString("accentColor", "default");
            hasPurchased = sharedPreferences.getBoolean("hasPurchased", false);
            hasPurchasedSub = sharedPreferences.getBoolean("hasPurchasedSub", false);
            // Kept local because only the first-run check at the end of this method reads it;
            // selectTheme writes the same key so the prompt does not come back.
            boolean hasSelectedTheme = sharedPreferences.getBoolean("hasSelectedThemeNew", false);
            hasSelectedAccentColor = sharedPreferences.getBoolean("hasSelectedAccentColor", false);
            // getInstance returns the default instances of Firestore and Analytics, so creating
            // them here on every view creation does not build new clients.
            mFireBaseFireStore = FirebaseFirestore.getInstance();
            mFireBaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // get current user ID from Firebase Auth, falling back to the one saved in shared preferences
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // A signed-in user takes priority, and the saved "userId" preference is used only when
            // there is none. If both are missing, mCurrentUserId stays null and both list setups
            // show an error toast instead of querying.
            if (currentUser != null) {
                mCurrentUserId = currentUser.getUid();
            }
            if (mCurrentUserId == null) {
                // restore userId here
                mCurrentUserId = sharedPreferences.getString("userId", null);
            }

            // These two views belong to the activity layout, not this fragment's view, so they are
            // looked up on the activity.
            bottomNav = getActivity().findViewById(R.id.bottom_nav);
            bottomSheet = getActivity().findViewById(R.id.bottomsheet);
            constraintLayout = view.findViewById(R.id.container);
            recyclerViewButtons = view.findViewById(R.id.scrollView);
            // Fixed size tells RecyclerView that adapter changes do not alter the view's own size,
            // so each live update avoids a full relayout. Nested scrolling is turned off for both
            // lists.
            recyclerViewButtons.setHasFixedSize(true);
            recyclerViewButtons.setNestedScrollingEnabled(false);
            // apply horizontal layout manager
            LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewButtons.setLayoutManager(layout);
            // The note list uses PreCachingLayoutManager, while the folder strip uses the plain
            // horizontal LinearLayoutManager set above.
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            PreCachingLayoutManager manager = new PreCachingLayoutManager(getActivity());
            recyclerView.setLayoutManager(manager);
            // The cast assumes the default item animator, which extends SimpleItemAnimator.
            // Turning off change animations stops updates from the live query being drawn as a
            // cross-fade.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);

            textViewFolderName = view.findViewById(R.id.textViewFolderName);
            // The label shows the saved folder name right away, before any Firestore data arrives.
            textViewFolderName.setText(savedFolder);

            imageViewSearch = view.findViewById(R.id.imageViewSearch);
            // Premium users go to search with an empty term; everyone else goes to the purchase
            // screen.
            imageViewSearch.setOnClickListener(v -> {
                if (hasPurchased || hasPurchasedSub) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("searchTerm", "");
                    startActivity(intent);
                } else {
                    Intent intent7 = new Intent(getActivity(), BuyPremiumActivity.class);
                    startActivity(intent7);
                }
            });

            imageViewAddFolder = view.findViewById(R.id.imageViewNewFolder);
            // Passing false and empty strings opens the dialog in create mode, which shows the
            // name field and starts on the default color.
            imageViewAddFolder.setOnClickListener(v -> newFolderPrompt(false, "", ""));

            FloatingActionButton fab = view.findViewById(R.id.floatingActionButton);
            // Shows a note-type sheet, then wires its three rows to launch a text, handwriting or
            // list note. Each row reads selectedFolder when it is tapped, so the new note goes
            // into whichever folder is showing at that moment.
            fab.setOnClickListener(v -> {
                // show the note type sheet matching the theme
                if (theme != null) {
                    switch (theme) {
                        case "dark":
                        case "red":
                        case "blue":
                        case "green":
                            // The dark, red, blue and green themes share the dark sheet layout;
                            // light, pink, purple and orange share the light one. With an unknown
                            // theme no sheet is shown.
                            bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.note_type_sheet_layout_dark, bottomSheet, false));
                            break;
                        case "light":
                        case "pink":
                        case "purple":
                        case "orange":
                            bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.note_type_sheet_layout, bottomSheet, false));
                            break;
                    }
                }
                if (getActivity() != null) {
                    // These lookups run after showWithSheetView, so they find the rows of the
                    // sheet just inflated into the activity hierarchy.
                    ConstraintLayout containerTextNote = getActivity().findViewById(R.id.containerTextNote);
                    ConstraintLayout containerHandWritingNote = getActivity().findViewById(R.id.containerHandWritingNote);
                    ConstraintLayout containerListNote = getActivity().findViewById(R.id.containerListNote);
                    containerTextNote.setOnClickListener(v1 -> {
                        Intent newNoteIntent = new Intent(getActivity(), NewNoteActivity.class);
                        newNoteIntent.putExtra("folderId", selectedFolder);
                        // Started for a result so that a RESULT_OK return reaches
                        // onActivityResult, which shows the review card.
                        startActivityForResult(newNoteIntent, REQUEST_REVIEW);
                        // dismiss dialog if it is still showing
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }
                    });
                    containerHandWritingNote.setOnClickListener(v1 -> {
                        Intent handWritingIntent = new Intent(getActivity(), HandWritingActivity.class);
                        // Only the handwriting launch adds the isNew extra; the text and list
                        // launches pass just folderId.
                        handWritingIntent.putExtra("isNew", true);
                        handWritingIntent.putExtra("folderId", selectedFolder);
                        startActivityForResult(handWritingIntent, REQUEST_REVIEW);
                        // dismiss dialog if it is still showing
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }
                    });
                    containerListNote.setOnClickListener(v1 -> {
                        Intent listIntent = new Intent(getActivity(), ListActivity.class);
                        listIntent.putExtra("folderId", selectedFolder);
                        startActivityForResult(listIntent, REQUEST_REVIEW);
                        // dismiss dialog if it is still showing
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }
                    });
                }
            });

            // Must be set before the theme switch below. Each activate method calls
            // setUpRecyclerView, which builds the note query path from selectedFolder, and a null
            // folder name cannot form that path.
            selectedFolder = savedFolder;

            // For a known key exactly one activate method runs, and that method also builds both
            // lists. A key outside these eight leaves the screen unthemed and both lists without
            // adapters.
            if (theme != null) {
                switch (theme) {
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
                    case "light":
                        activateLightTheme();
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

            // check to see if user has selected a theme
            if (!hasSelectedTheme)
                selectTheme();
            else if (!hasSelectedAccentColor)
                selectAccentColor();
        }
        // When a theme matched, the returned view already has both adapters attached and
        // listening. onStart runs after this method and calls startListening on the same adapters.
        return view;
    }

    /**
     * Dark theme: black navigation bar, dark status bar and background, light icons and label, and
     * a bottom nav tinted with the dark selector for the accent. It ends by rebuilding both lists,
     * so the adapters receive the current theme key; all the activate methods end this way.
     */
    private void activateDarkTheme() {
        if (getActivity() != null) {
            // set dark bars at the bottom and top of the screen where applicable
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            // The status bar uses the same resource as the background set below, so the top of the
            // screen reads as one surface.
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkModePrimary));

            // A plain color here; the picture themes replace the background with a drawable
            // instead.
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));

            // set dark colors for bottom nav bar
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkModeBottomNav));

            // find out what the accent color is set to
            if (sharedPrefAccentColor != null) {
                // Accent-to-selector mapping: blue, red, yellow, pink and orange each have a dark
                // selector, while "default", "green" and any unknown key use the green selector.
                // Icon tint and item text share one selector, so their selected and unselected
                // states match.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        // set bottom nav colors to blue accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        // set bottom nav colors to red accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        // set bottom nav colors to yellow accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        // set bottom nav colors to pink accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        // set bottom nav colors to orange accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        // set bottom nav colors to green accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }

            // set search and add folder icons
            ImageViewCompat.setImageTintList(imageViewSearch, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));
            ImageViewCompat.setImageTintList(imageViewAddFolder, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));

            // set text color of folder label to light
            textViewFolderName.setTextColor(getResources().getColor(R.color.darkModeText));

            // add horizontal recycler view items
            setUpHorizontalRecyclerView();

            // add recycler view items
            setUpRecyclerView();
        }
    }

    /**
     * Light theme: the status bar follows the accent instead of a fixed shade, the background and
     * bottom nav use the primary color, and icons and label use dark text. This method does not
     * set the navigation bar color.
     */
    private void activateLightTheme() {
        if (getActivity() != null) {
            // change status bar color
            if (sharedPrefAccentColor != null) {
                // Each accent key maps to one status bar color resource; "default" and unknown
                // keys use colorAccent.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        // set status bar to blue
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.handWritingBlue));
                        break;
                    case "red":
                        // set status bar to red
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.reminder));
                        break;
                    case "yellow":
                        // set status bar to yellow
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.handWritingYellow));
                        break;
                    case "pink":
                        // set status bar to pink
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.handWritingPink));
                        break;
                    case "orange":
                        // set status bar to orange
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.voiceNote));
                        break;
                    default:
                        // set status bar to the default accent color
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.colorAccent));
                        break;
                }
            }
            // set colors for bottom nav bar
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

            // find out what the accent color is set to
            if (sharedPrefAccentColor != null) {
                // Same accent keys as the dark themes, but mapped to the non-dark
                // bottom_nav_selector_* lists to suit the light bar. Unmatched keys fall back to
                // green.
                switch (sharedPrefAccentColor) {
                    case "red":
                        // set bottom nav colors to red accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_red));
                        break;
                    case "yellow":
                        // set bottom nav colors to yellow accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_yellow));
                        break;
                    case "blue":
                        // set bottom nav colors to blue accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_blue));
                        break;
                    case "pink":
                        // set bottom nav colors to pink accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_pink));
                        break;
                    case "orange":
                        // set bottom nav colors to orange accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_orange));
                        break;
                    default:
                        // set bottom nav colors to green accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_green));
                        break;
                }
            }

            // set search icon color
            ImageViewCompat.setImageTintList(imageViewSearch, ContextCompat.getColorStateList(
                    getActivity(), R.color.textPrimary));

            // Unlike the picture themes, this is a plain color, so the status bar tint above stays
            // separate from the background.
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            // set add folder icon color
            ImageViewCompat.setImageTintList(imageViewAddFolder, ContextCompat.getColorStateList(
                    getActivity(), R.color.textPrimary));

            // set text color of folder label to dark
            textViewFolderName.setTextColor(getResources().getColor(R.color.textPrimary));

            // add horizontal recycler view items
            setUpHorizontalRecyclerView();

            // add recycler view items
            setUpRecyclerView();
        }
    }

    /**
     * Red theme: black navigation bar, and a status bar made transparent through Util so the
     * drawable background shows behind it. It has its own bottom nav color, dark accent selectors,
     * and light icons and label.
     */
    private void activateRedTheme() {
        if (getActivity() != null) {
            // set black bar at bottom of screen
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            // set status bar to be transparent
            Util.setUpTransparentStatusBar(getActivity());

            // setBackground with a drawable replaces whatever color or drawable an earlier theme
            // put on the same container.
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.vader));

            // set dark colors for bottom nav bar
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.crimsonRedBottomNav));

            // find out what the accent color is set to
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "blue":
                        // set bottom nav colors to blue accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        // set bottom nav colors to red accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        // set bottom nav colors to yellow accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        // set bottom nav colors to pink accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        // set bottom nav colors to orange accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        // set bottom nav colors to green accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }

            // set search and add folder icons
            ImageViewCompat.setImageTintList(imageViewSearch, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));
            ImageViewCompat.setImageTintList(imageViewAddFolder, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));

            // set text color of folder label to light
            textViewFolderName.setTextColor(getResources().getColor(R.color.darkModeText));

            // add horizontal recycler view items
            setUpHorizontalRecyclerView();

            // add recycler view items
            setUpRecyclerView();
        }
    }

    /**
     * Blue theme repeats the red theme step for step. Only the background drawable and the bottom
     * nav color resource differ.
     */
    private void activateBlueTheme() {
        if (getActivity() != null) {
            // set black bar at bottom of screen
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            // set status bar to be transparent
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.vault));

            // set dark colors for bottom nav bar
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.oceanBlueBottomNav));

            // find out what the accent color is set to
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "blue":
                        // set bottom nav colors to blue accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        // set bottom nav colors to red accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        // set bottom nav colors to yellow accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        // set bottom nav colors to pink accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        // set bottom nav colors to orange accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        // set bottom nav colors to green accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }

            // set search and add folder icons
            ImageViewCompat.setImageTintList(imageViewSearch, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));
            ImageViewCompat.setImageTintList(imageViewAddFolder, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));

            // set text color of folder label to light
            textViewFolderName.setTextColor(getResources().getColor(R.color.darkModeText));

            // add horizontal recycler view items
            setUpHorizontalRecyclerView();

            // add recycler view items
            setUpRecyclerView();
        }
    }

    /**
     * Green theme matches the red and blue themes except for its drawable and bottom nav color. It
     * is also the only activate method that forces the search icon visible.
     */
    private void activateGreenTheme() {
        if (getActivity() != null) {
            // set black bar at bottom of screen
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            // set status bar to be transparent
            Util.setUpTransparentStatusBar(getActivity());

            // Drawable background for this theme; the transparent status bar set just before lets
            // it show under the status bar area.
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.avengers));

            // set dark colors for bottom nav bar
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greenBottomNav));

            // find out what the accent color is set to
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "blue":
                        // set bottom nav colors to blue accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        // set bottom nav colors to red accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        // set bottom nav colors to yellow accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        // set bottom nav colors to pink accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        // set bottom nav colors to orange accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        // set bottom nav colors to green accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }

            // set search and add folder icons
            imageViewSearch.setVisibility(View.VISIBLE); // make search icon visible
            ImageViewCompat.setImageTintList(imageViewSearch, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));
            ImageViewCompat.setImageTintList(imageViewAddFolder, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));

            // set text color of folder label to light
            textViewFolderName.setTextColor(getResources().getColor(R.color.darkModeText));

            // add horizontal recycler view items
            setUpHorizontalRecyclerView();

            // add recycler view items
            setUpRecyclerView();
        }
    }

    /**
     * Pink theme: transparent status bar and drawable background like the red theme, but the
     * navigation bar color is left untouched. Icons, label and accent selectors use the dark
     * variants.
     */
    private void activatePinkTheme() {
        if (getActivity() != null) {
            // set status bar to be transparent
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.beach));

            // set colors for bottom nav bar
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pinkBottomNav));

            // find out what the accent color is set to
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "blue":
                        // set bottom nav colors to blue accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        // set bottom nav colors to red accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        // set bottom nav colors to yellow accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        // set bottom nav colors to pink accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        // set bottom nav colors to orange accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        // set bottom nav colors to green accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }

            // set search and add folder icons
            ImageViewCompat.setImageTintList(imageViewSearch, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));
            ImageViewCompat.setImageTintList(imageViewAddFolder, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));

            // set text color of folder label to light
            textViewFolderName.setTextColor(getResources().getColor(R.color.darkModeText));

            // add horizontal recycler view items
            setUpHorizontalRecyclerView();

            // add recycler view items
            setUpRecyclerView();
        }
    }

    /**
     * Purple theme mirrors the pink theme with its own drawable and bottom nav color.
     */
    private void activatePurpleTheme() {
        if (getActivity() != null) {
            // set status bar to be transparent
            Util.setUpTransparentStatusBar(getActivity());

            constraintLayout.setBackground(getResources().getDrawable(R.drawable.reef));

            // set colors for bottom nav bar
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.purpleBottomNav));

            // find out what the accent color is set to
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "blue":
                        // set bottom nav colors to blue accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "red":
                        // set bottom nav colors to red accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_red));
                        break;
                    case "yellow":
                        // set bottom nav colors to yellow accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        // set bottom nav colors to pink accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_pink));
                        break;
                    case "orange":
                        // set bottom nav colors to orange accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_orange));
                        break;
                    default:
                        // set bottom nav colors to green accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_dark_green));
                        break;
                }
            }

            // set search and add folder icons
            ImageViewCompat.setImageTintList(imageViewSearch, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));
            ImageViewCompat.setImageTintList(imageViewAddFolder, ContextCompat.getColorStateList(
                    getActivity(), R.color.darkModeText));

            // set text color of folder label to light
            textViewFolderName.setTextColor(getResources().getColor(R.color.darkModeText));

            // add horizontal recycler view items
            setUpHorizontalRecyclerView();

            // add recycler view items
            setUpRecyclerView();
        }
    }

    /**
     * Orange theme combines the light theme's accent-driven status bar and non-dark selectors with
     * a drawable background, and puts dark text and icons over it.
     */
    private void activateOrangeTheme() {
        if (getActivity() != null) {
            // change status bar color
            if (sharedPrefAccentColor != null) {
                // Same accent-to-status-bar mapping as the light theme; "default" and unknown keys
                // use colorAccent.
                switch (sharedPrefAccentColor) {
                    case "blue":
                        // set status bar to blue
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.handWritingBlue));
                        break;
                    case "red":
                        // set status bar to red
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.reminder));
                        break;
                    case "yellow":
                        // set status bar to yellow
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.handWritingYellow));
                        break;
                    case "pink":
                        // set status bar to pink
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.handWritingPink));
                        break;
                    case "orange":
                        // set status bar to orange
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.voiceNote));
                        break;
                    default:
                        // set status bar to the default accent color
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.colorAccent));
                        break;
                }
            }

            // The background is set after the status bar, and no transparent status bar is
            // requested here, unlike the other picture themes.
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.flowers));

            // set colors for bottom nav bar
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orangeBottomNav));

            // find out what the accent color is set to
            if (sharedPrefAccentColor != null) {
                // Non-dark selectors, as in the light theme, because this theme's bottom bar and
                // text are dark-on-light.
                switch (sharedPrefAccentColor) {
                    case "red":
                        // set bottom nav colors to red accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_red));
                        break;
                    case "yellow":
                        // set bottom nav colors to yellow accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_yellow));
                        break;
                    case "blue":
                        // set bottom nav colors to blue accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_blue));
                        break;
                    case "pink":
                        // set bottom nav colors to pink accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_pink));
                        break;
                    case "orange":
                        // set bottom nav colors to orange accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_orange));
                        break;
                    default:
                        // set bottom nav colors to green accent
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(),
                                R.color.bottom_nav_selector_green));
                        break;
                }
            }

            // set search icon color
            ImageViewCompat.setImageTintList(imageViewSearch, ContextCompat.getColorStateList(
                    getActivity(), R.color.textPrimary));

            // set add folder icon color
            ImageViewCompat.setImageTintList(imageViewAddFolder, ContextCompat.getColorStateList(
                    getActivity(), R.color.textPrimary));

            // set text color of folder label to dark
            textViewFolderName.setTextColor(getResources().getColor(R.color.textPrimary));

            // add horizontal recycler view items
            setUpHorizontalRecyclerView();

            // add recycler view items
            setUpRecyclerView();
        }
    }

    /**
     * Returns the screen to the built-in "Notebook" folder: updates the field and label, rebuilds
     * the note list and saves the choice. It is public and has no getActivity() check, so it
     * expects onCreateView to have set sharedPreferences and the views. The folder-delete flow
     * calls it after removing a folder.
     */
    public void goToNotebook() {
        selectedFolder = "Notebook";
        textViewFolderName.setText("Notebook");
        // add recycler view items
        setUpRecyclerView();
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // next getString of savedFolder already returns "Notebook".
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString("savedFolder", selectedFolder);
        prefsEditor.apply();
    }

    /**
     * Builds a live Firestore adapter over the user's folder documents and wires folder taps and
     * long presses. It needs mCurrentUserId; when that is null an error toast is shown and any
     * previous adapter stays attached.
     */
    private void setUpHorizontalRecyclerView() {
        if (getActivity() != null) {
            // The query reads Users/{userId}/Main ordered by the "folder" field. Firestore's
            // orderBy leaves out documents that lack that field, so only folder documents with a
            // name value appear, sorted by name.
            if (mCurrentUserId != null) {
                // query
                Query query = mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                        .collection("Main").orderBy("folder", Query.Direction.ASCENDING);

                // The options bind query results to the Collection model class, which turns each
                // folder document into one strip item.
                FirestoreRecyclerOptions<Collection> options = new FirestoreRecyclerOptions.Builder<Collection>()
                        .setQuery(query, Collection.class)
                        .build();

                // Stopping the old adapter first removes its snapshot listener, so repeated theme
                // changes do not leave several live queries feeding adapters that are no longer
                // shown.
                if (collectionAdapter != null)
                    collectionAdapter.stopListening();
                collectionAdapter = new CollectionAdapter(options, getActivity(), theme);
                collectionAdapter.stopListening(); // prevents flickering of view items
                recyclerViewButtons.setAdapter(collectionAdapter);
                // Listening starts after the adapter is attached, so the first snapshot fills the
                // visible list.
                collectionAdapter.startListening();

                // set on item click listener
                collectionAdapter.setOnItemClickListener(new CollectionAdapter.OnItemClickListener() {
                    // A folder tap scrolls the strip to it, makes it the selected folder, relabels
                    // the screen, rebuilds the note list and saves the folder as savedFolder. The
                    // rebuild must come after the field change because setUpRecyclerView reads
                    // selectedFolder.
                    @Override
                    public void onItemClick(DocumentSnapshot documentSnapshot, int position) {
                        // scroll to selected position
                        recyclerViewButtons.smoothScrollToPosition(position);

                        // get selected folder parameters from snapshot
                        Collection collection = documentSnapshot.toObject(Collection.class);
                        // The folder name from the model becomes the path segment, in two places,
                        // for the next note query.
                        selectedFolder = collection.getFolder();

                        // set the label for the folder to the selected folder
                        textViewFolderName.setText(selectedFolder);

                        // add recycler view items
                        setUpRecyclerView();
                        // Saving here makes the next launch open on this folder, through the
                        // savedFolder read in onCreateView.
                        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                        prefsEditor.putString("savedFolder", selectedFolder);
                        prefsEditor.apply();
                    }
                });

                // A long press opens the folder sheet with edit and delete rows for the pressed
                // folder. Those rows act on the model captured here, not on selectedFolder, so a
                // folder can be edited or deleted without selecting it first.
                collectionAdapter.setOnItemLongClickListener((documentSnapshot, position) -> {
                    Collection model = documentSnapshot.toObject(Collection.class);
                    if (model != null) {
                        if (theme != null) {
                            switch (theme) {
                                case "dark":
                                case "red":
                                case "blue":
                                case "green":
                                    // Same theme-to-layout split as the note-type sheet; an
                                    // unknown theme shows no sheet.
                                    bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.folder_sheet_layout_dark, bottomSheet, false));
                                    break;
                                case "light":
                                case "pink":
                                case "purple":
                                case "orange":
                                    bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.folder_sheet_layout, bottomSheet, false));
                                    break;
                            }
                        }
                        if (getActivity() != null) {
                            // Found through the activity after the sheet is shown, in the same way
                            // as the note-type rows.
                            ConstraintLayout containerEditFolder = getActivity().findViewById(R.id.containerEditFolder);
                            ConstraintLayout containerDeleteFolder = getActivity().findViewById(R.id.containerDeleteFolder);
                            containerEditFolder.setOnClickListener(v -> {
                                // Opens the folder dialog in edit mode for this folder. Edit mode
                                // hides the name field, so only the color can change.
                                newFolderPrompt(true, model.getFolder(), model.getFolderDate());
                                // dismiss dialog if it is still showing
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            });
                            containerDeleteFolder.setOnClickListener(v -> {
                                // "Notebook" is the folder goToNotebook falls back to, so deleting
                                // it is refused with a toast.
                                if (model.getFolder().equals("Notebook")) {
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), getActivity()
                                                .getResources().getString(R.string.toast_cannot_delete_folder), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Confirmation dialog before deleting. The sheet is dismissed
                                    // right after this dialog is shown, not after the user
                                    // answers.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.delete_folder_title)
                                            .setMessage(R.string.delete_folder_message)

                                            // Specifying a listener allows you to take an action before dismissing the dialog.
                                            // The dialog is automatically dismissed when a dialog button is clicked.
                                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                                // query all files from folder
                                                mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                    .collection("Main").document(model.getFolder())
                                                        .collection(model.getFolder()).get()
                                                        .addOnCompleteListener(folderTask -> {
                                                        // Deletion starts from one read of every note in the
                                                        // folder's subcollection. Firestore does not remove
                                                        // subcollections when a parent document is deleted,
                                                        // so each note's Versions and List documents and its
                                                        // Favourites entry are deleted one by one, along
                                                        // with the note itself.
                                                        if (folderTask.isSuccessful()) {
                                                            // None of these requests waits for another, so a
                                                            // note can be deleted before its Versions or List
                                                            // reads finish. This still works because those reads
                                                            // and deletes address documents by full path, not
                                                            // through the parent document.
                                                            for (QueryDocumentSnapshot document : folderTask.getResult()) {
                                                                // get versions from note and delete them at the same time
                                                                mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                        .collection("Main").document(model.getFolder())
                                                                        .collection(model.getFolder())
                                                                        .document(document.getId())
                                                                        .collection("Versions").get()
                                                                        .addOnCompleteListener(task -> {
                                                                            // If the Versions read fails it is skipped without
                                                                            // feedback, and those version documents stay in
                                                                            // place.
                                                                            if (task.isSuccessful()) {
                                                                                for (QueryDocumentSnapshot noteVersion : task.getResult()) {
                                                                                    // delete each version
                                                                                    mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                                            .collection("Main").document(model.getFolder())
                                                                                            .collection(model.getFolder())
                                                                                            .document(document.getId())
                                                                                            .collection("Versions")
                                                                                            .document(noteVersion.getId())
                                                                                            .delete();
                                                                                }
                                                                            }
                                                                        });
                                                                // get list items from note and delete them at the same time
                                                                mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                        .collection("Main").document(model.getFolder())
                                                                        .collection(model.getFolder())
                                                                        .document(document.getId())
                                                                        .collection("List").get()
                                                                        .addOnCompleteListener(task -> {
                                                                            // List items follow the same pattern, and a failed
                                                                            // read is also skipped without feedback.
                                                                            if (task.isSuccessful()) {
                                                                                for (QueryDocumentSnapshot listItem : task.getResult()) {
                                                                                    // delete each list item
                                                                                    mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                                            .collection("Main").document(model.getFolder())
                                                                                            .collection(model.getFolder())
                                                                                            .document(document.getId())
                                                                                            .collection("List")
                                                                                            .document(listItem.getId())
                                                                                            .delete();
                                                                                }
                                                                            }
                                                                        });
                                                                // delete file in Favourites
                                                                mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                    .collection("Favourites").document(document.getId()).get()
                                                                    .addOnCompleteListener(task -> {
                                                                        // The Favourites entry is looked up by the note's
                                                                        // document ID and deleted only if it exists.
                                                                        if (task.isSuccessful()) {
                                                                            DocumentSnapshot favouriteDocument = task.getResult();
                                                                            if (favouriteDocument.exists()) {
                                                                                // delete it
                                                                                mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                                        .collection("Favourites").document(favouriteDocument.getId()).delete();
                                                                            }
                                                                        }
                                                                    });
                                                                // delete file from main collection
                                                                mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                    .collection("Main").document(model.getFolder())
                                                                    .collection(model.getFolder()).document(document.getId()).delete();
                                                            }
                                                            // then delete folder
                                                            mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                    .collection("Main").document(model.getFolder()).delete();
                                                            // go to Notebook
                                                            goToNotebook();
                                                            // The switch to Notebook and the success toast come
                                                            // as soon as the deletes have been issued, before
                                                            // Firestore confirms them. goToNotebook runs first,
                                                            // so the list stops querying the folder being
                                                            // removed.
                                                            if (getActivity() != null) {
                                                                Toast.makeText(getActivity(), getActivity()
                                                                        .getResources().getString(R.string.toast_folder_deleted), Toast.LENGTH_LONG).show();
                                                            }
                                                        } else {
                                                            // If the initial read of the folder's notes fails,
                                                            // nothing is deleted and the toast asks for an
                                                            // internet connection.
                                                            if (getActivity() != null) {
                                                                Toast.makeText(getActivity(), getActivity()
                                                                        .getResources().getString(R.string.toast_internet_required), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                            })

                                            // The cancel button only dismisses the dialog.
                                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                                // do nothing
                                            })
                                            .show();
                                }
                                // dismiss dialog if it is still showing
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            });
                        }
                    }
                });
            } else {
                // show error toast
                Toast.makeText(getActivity(), getActivity()
                        .getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a live Firestore adapter for the notes of selectedFolder, ordered by datePublished
     * descending, and wires item taps and long presses. Notes with no datePublished field are left
     * out by that ordering. Like the folder setup, it needs mCurrentUserId and shows an error
     * toast when that is null.
     */
    private void setUpRecyclerView() {
        if (getActivity() != null) {
            if (mCurrentUserId != null) {
                // query
                Query query = mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                        .collection("Main").document(selectedFolder)
                        .collection(selectedFolder).orderBy("datePublished", Query.Direction.DESCENDING);

                // Binds each note document to ContentItem, the model that the click handlers below
                // read their fields from.
                FirestoreRecyclerOptions<ContentItem> options = new FirestoreRecyclerOptions.Builder<ContentItem>()
                        .setQuery(query, ContentItem.class)
                        .build();

                // Stopping the old adapter prevents two snapshot listeners on different folders
                // from running at once after a folder switch.
                if (contentAdapter != null)
                    contentAdapter.stopListening();
                // The adapter gets the Firestore handle, user ID, analytics, folder, theme,
                // repository and accent; the two false arguments are passed as they stand.
                contentAdapter = new HomeAdapter(options, getActivity(), mFireBaseFireStore, mCurrentUserId,
                        mFireBaseAnalytics, false, selectedFolder, theme, repository, false, sharedPrefAccentColor);
                contentAdapter.stopListening(); // prevents flickering of view items
                recyclerView.setAdapter(contentAdapter);
                contentAdapter.startListening();

                // set on item click listener
                contentAdapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
                    // A tap converts the snapshot to ContentItem and opens the screen for its view
                    // type. selectedFolder is passed along so the opened screen knows which
                    // subcollection holds the note.
                    @Override
                    public void onItemClick(DocumentSnapshot documentSnapshot, int position) {
                        // get home items
                        ContentItem contentItem = documentSnapshot.toObject(ContentItem.class);

                        // switch for how each item is viewed by user
                        if (contentItem != null) {
                            // Any exception while building or starting an intent is caught and
                            // shown as a generic error toast. This includes a null view type
                            // reaching the string switch, or a null webViewType reaching equals.
                            try {
                                switch (contentItem.getViewType()) {
                                    // Handwriting notes open with just the note ID, the stored
                                    // image URL and the folder.
                                    case "drawing":
                                        Intent handWritingIntent = new Intent(getActivity(), HandWritingActivity.class);
                                        // setup data to travel with intent
                                        handWritingIntent.putExtra("noteId", contentItem.getNoteId());
                                        handWritingIntent.putExtra("imageUrl", contentItem.getImageUrl());
                                        handWritingIntent.putExtra("folderId", selectedFolder);
                                        // start new activity
                                        startActivity(handWritingIntent);
                                        break;
                                    // List notes pass the stored image URL under the
                                    // headerImageDownloadUrl key, together with ID, title and
                                    // folder.
                                    case "list":
                                        Intent listIntent = new Intent(getActivity(), ListActivity.class);
                                        // setup data to travel with intent
                                        listIntent.putExtra("headerImageDownloadUrl", contentItem.getImageUrl());
                                        listIntent.putExtra("noteId", contentItem.getNoteId());
                                        listIntent.putExtra("folderId", selectedFolder);
                                        listIntent.putExtra("title", contentItem.getTitle());
                                        // start new activity
                                        startActivity(listIntent);
                                        break;
                                    // Video items receive the full set of item fields, plus
                                    // directory "Main", the collection they were read from.
                                    case "video":
                                        // start video note here
                                        Intent videoIntent = new Intent(getActivity(), ContentVideoActivity.class);
                                        // setup data to travel with intent
                                        videoIntent.putExtra("noteId", contentItem.getNoteId());
                                        videoIntent.putExtra("title", contentItem.getTitle());
                                        videoIntent.putExtra("description", contentItem.getDescription());
                                        videoIntent.putExtra("author", contentItem.getAuthor());
                                        videoIntent.putExtra("datePublished", contentItem.getDatePublished());
                                        videoIntent.putExtra("attachmentUrl", contentItem.getAttachmentUrl());
                                        videoIntent.putExtra("attachmentName", contentItem.getAttachmentName());
                                        videoIntent.putExtra("audioUrl", contentItem.getAudioUrl());
                                        videoIntent.putExtra("audioZipUrl", contentItem.getAudioZipUrl());
                                        videoIntent.putExtra("audioZipName", contentItem.getAudioZipName());
                                        videoIntent.putExtra("imageUrl", contentItem.getImageUrl());
                                        videoIntent.putExtra("videoUrl", contentItem.getVideoUrl());
                                        videoIntent.putExtra("viewType", contentItem.getViewType());
                                        videoIntent.putExtra("webViewType", contentItem.getWebViewType());
                                        videoIntent.putExtra("tags", contentItem.getTags());
                                        videoIntent.putExtra("topic", contentItem.getTopic());
                                        videoIntent.putExtra("category", contentItem.getCategory());
                                        videoIntent.putExtra("owner", contentItem.getOwner());
                                        videoIntent.putExtra("likes", contentItem.getLikes());
                                        videoIntent.putExtra("directory", "Main");
                                        videoIntent.putExtra("folderId", selectedFolder);
                                        // start new activity
                                        startActivity(videoIntent);
                                        break;
                                    // Any other view type is routed by webViewType: "link" opens
                                    // the image content screen, anything else opens the text
                                    // editor. Both receive the same item fields, but only the link
                                    // screen gets the directory extra.
                                    default:
                                        // check webViewType
                                        // start web image view here
                                        if (contentItem.getWebViewType().equals("link")) {
                                            Intent intentImage = new Intent(getActivity(), ContentImageActivity.class);
                                            // setup data to travel with intent
                                            intentImage.putExtra("noteId", contentItem.getNoteId());
                                            intentImage.putExtra("title", contentItem.getTitle());
                                            intentImage.putExtra("description", contentItem.getDescription());
                                            intentImage.putExtra("author", contentItem.getAuthor());
                                            intentImage.putExtra("datePublished", contentItem.getDatePublished());
                                            intentImage.putExtra("attachmentUrl", contentItem.getAttachmentUrl());
                                            intentImage.putExtra("attachmentName", contentItem.getAttachmentName());
                                            intentImage.putExtra("audioUrl", contentItem.getAudioUrl());
                                            intentImage.putExtra("audioZipUrl", contentItem.getAudioZipUrl());
                                            intentImage.putExtra("audioZipName", contentItem.getAudioZipName());
                                            intentImage.putExtra("imageUrl", contentItem.getImageUrl());
                                            intentImage.putExtra("videoUrl", contentItem.getVideoUrl());
                                            intentImage.putExtra("viewType", contentItem.getViewType());
                                            intentImage.putExtra("webViewType", contentItem.getWebViewType());
                                            intentImage.putExtra("tags", contentItem.getTags());
                                            intentImage.putExtra("topic", contentItem.getTopic());
                                            intentImage.putExtra("category", contentItem.getCategory());
                                            intentImage.putExtra("owner", contentItem.getOwner());
                                            intentImage.putExtra("likes", contentItem.getLikes());
                                            intentImage.putExtra("directory", "Main");
                                            intentImage.putExtra("folderId", selectedFolder);
                                            // start new activity
                                            startActivity(intentImage);
                                        } else {
                                            Intent intent = new Intent(getActivity(), EditNoteActivity.class);
                                            // setup data to travel with intent
                                            intent.putExtra("noteId", contentItem.getNoteId());
                                            intent.putExtra("title", contentItem.getTitle());
                                            intent.putExtra("description", contentItem.getDescription());
                                            intent.putExtra("author", contentItem.getAuthor());
                                            intent.putExtra("datePublished", contentItem.getDatePublished());
                                            intent.putExtra("attachmentUrl", contentItem.getAttachmentUrl());
                                            intent.putExtra("attachmentName", contentItem.getAttachmentName());
                                            intent.putExtra("audioUrl", contentItem.getAudioUrl());
                                            intent.putExtra("audioZipUrl", contentItem.getAudioZipUrl());
                                            intent.putExtra("audioZipName", contentItem.getAudioZipName());
                                            intent.putExtra("imageUrl", contentItem.getImageUrl());
                                            intent.putExtra("videoUrl", contentItem.getVideoUrl());
                                            intent.putExtra("viewType", contentItem.getViewType());
                                            intent.putExtra("webViewType", contentItem.getWebViewType());
                                            intent.putExtra("tags", contentItem.getTags());
                                            intent.putExtra("topic", contentItem.getTopic());
                                            intent.putExtra("category", contentItem.getCategory());
                                            intent.putExtra("owner", contentItem.getOwner());
                                            intent.putExtra("likes", contentItem.getLikes());
                                            intent.putExtra("folderId", selectedFolder);
                                            // start new activity
                                            startActivity(intent);
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                // The toast needs an attached activity; the stack trace is printed
                                // either way.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getActivity()
                                            .getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // A long press shows the note options sheet (version history, copy, move, delete),
                // and its rows act on the pressed note.
                contentAdapter.setOnItemLongClickListener((documentSnapshot, position) -> {
                    ContentItem model = documentSnapshot.toObject(ContentItem.class);
                    if (model != null) {
                        if (theme != null) {
                            switch (theme) {
                                case "dark":
                                case "red":
                                case "blue":
                                case "green":
                                    // Same theme-to-layout split as the other sheets; an unknown
                                    // theme shows no sheet.
                                    bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.versions_edit_move_bin_layout_dark, bottomSheet, false));
                                    break;
                                case "light":
                                case "pink":
                                case "purple":
                                case "orange":
                                    bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.versions_edit_move_bin_layout, bottomSheet, false));
                                    break;
                            }
                        }
                        if (getActivity() != null) {
                            // These rows are looked up after the sheet is shown, so they belong to
                            // the sheet just inflated.
                            ConstraintLayout containerVersionHistory = getActivity().findViewById(R.id.containerVersionHistory);
                            ConstraintLayout containerCopy = getActivity().findViewById(R.id.containerCopy);
                            ConstraintLayout containerMove = getActivity().findViewById(R.id.containerMove);
                            ConstraintLayout containerDelete = getActivity().findViewById(R.id.containerDelete);
                            // hide version button if a list item is long clicked
                            if (model.getViewType().equals("list")) {
                                // List notes have no version history, so that row is hidden and
                                // given no listener. Other types get the version screen, which
                                // needs a purchase flag.
                                containerVersionHistory.setVisibility(View.GONE);
                            } else {
                                containerVersionHistory.setOnClickListener(v -> {
                                    // send user to premium menu if they have not purchased
                                    if (!hasPurchased && !hasPurchasedSub) {
                                        Intent intent2 = new Intent(getActivity(), BuyPremiumActivity.class);
                                        startActivity(intent2);
                                    } else {
                                        Intent versionIntent = new Intent(getActivity(), VersionActivity.class);
                                        // The version screen gets the note ID and folder, which
                                        // are enough to address the note's Versions subcollection.
                                        versionIntent.putExtra("noteId", model.getNoteId());
                                        versionIntent.putExtra("folderId", selectedFolder);
                                        startActivity(versionIntent);
                                    }
                                    // dismiss dialog if it is still showing
                                    if (bottomSheet.isSheetShowing()) {
                                        bottomSheet.dismissSheet();
                                    }
                                });
                            }
                            // Copy and move both open MoveToFolderActivity and differ only in
                            // isCopy. Copy needs a purchase flag; move is open to every user.
                            containerCopy.setOnClickListener(v -> {
                                // send user to premium menu if they have not purchased
                                if (!hasPurchased && !hasPurchasedSub) {
                                    Intent intent2 = new Intent(getActivity(), BuyPremiumActivity.class);
                                    startActivity(intent2);
                                } else {
                                    Intent moveIntent = new Intent(getActivity(), MoveToFolderActivity.class);
                                    moveIntent.putExtra("noteId", model.getNoteId());
                                    moveIntent.putExtra("selectedFolder", selectedFolder);
                                    moveIntent.putExtra("isCopy", true);
                                    startActivity(moveIntent);
                                }
                                // dismiss dialog if it is still showing
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            });
                            containerMove.setOnClickListener(v -> {
                                Intent moveIntent = new Intent(getActivity(), MoveToFolderActivity.class);
                                moveIntent.putExtra("noteId", model.getNoteId());
                                moveIntent.putExtra("selectedFolder", selectedFolder);
                                moveIntent.putExtra("isCopy", false);
                                startActivity(moveIntent);
                                // dismiss dialog if it is still showing
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            });
                            containerDelete.setOnClickListener(v -> {
                                // Note deletion repeats the per-note part of folder deletion:
                                // Versions, List, the note document and its Favourites entry, each
                                // request sent on its own. selectedFolder is read when OK is
                                // pressed, and it still names the folder of the list on screen.
                                new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.delete_note_title)
                                    .setMessage(R.string.delete_note_message)

                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        // get versions from note and delete them at the same time
                                        mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                .collection("Main").document(selectedFolder)
                                                .collection(selectedFolder)
                                                .document(model.getNoteId())
                                                .collection("Versions").get()
                                                .addOnCompleteListener(task -> {
                                                    // A failed read here is skipped without feedback,
                                                    // leaving that subcollection's documents in place.
                                                    if (task.isSuccessful()) {
                                                        for (QueryDocumentSnapshot noteVersion : task.getResult()) {
                                                            // delete each version
                                                            mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                    .collection("Main").document(selectedFolder)
                                                                    .collection(selectedFolder)
                                                                    .document(model.getNoteId())
                                                                    .collection("Versions")
                                                                    .document(noteVersion.getId())
                                                                    .delete();
                                                        }
                                                    }
                                                });
                                        // get list items from note and delete them at the same time
                                        mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                .collection("Main").document(selectedFolder)
                                                .collection(selectedFolder)
                                                .document(model.getNoteId())
                                                .collection("List").get()
                                                .addOnCompleteListener(task -> {
                                                    if (task.isSuccessful()) {
                                                        for (QueryDocumentSnapshot listItem : task.getResult()) {
                                                            // delete each list item
                                                            mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                    .collection("Main").document(selectedFolder)
                                                                    .collection(selectedFolder)
                                                                    .document(model.getNoteId())
                                                                    .collection("List")
                                                                    .document(listItem.getId())
                                                                    .delete();
                                                        }
                                                    }
                                                });
                                        // delete note from main collection
                                        mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                .collection("Main").document(selectedFolder)
                                                .collection(selectedFolder).document(model.getNoteId())
                                                .delete()
                                                .addOnSuccessListener(aVoid -> {
                                                    // Only the note document's own delete reports back
                                                    // to the user; the subcollection and favourite
                                                    // deletes give no feedback.
                                                    if (getActivity() != null) {
                                                        // success toast
                                                        Toast.makeText(getActivity(), getActivity()
                                                                .getResources().getString(R.string.toast_note_deleted), Toast.LENGTH_LONG).show();
                                                    }
                                                }).addOnFailureListener(e -> {
                                                    if (getActivity() != null) {
                                                        // error toast
                                                        Toast.makeText(getActivity(), getActivity()
                                                                .getResources().getString(R.string.toast_error_deleting_note), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                        // delete file in Favourites
                                        mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                .collection("Favourites").document(model.getNoteId()).get()
                                                .addOnCompleteListener(task -> {
                                                    // The favourite is checked with a read first, and
                                                    // deleted only when the document exists.
                                                    if (task.isSuccessful()) {
                                                        DocumentSnapshot favouriteDocument = task.getResult();
                                                        if (favouriteDocument.exists()) {
                                                            // delete it
                                                            mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                                    .collection("Favourites").document(model.getNoteId()).delete();
                                                        }
                                                    }
                                                });
                                        // add activity event to history
                                        if (getActivity() != null) {
                                            // History is recorded as soon as the deletes are sent,
                                            // whatever their outcome, using the title from the
                                            // pressed item.
                                            History history = new History(getActivity());
                                            history.recordActivity("deleted the note", model.getTitle());
                                        }
                                    })

                                    // The cancel button only dismisses the dialog.
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                        // do nothing
                                    })
                                    .show();
                                // dismiss dialog if it is still showing
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            });
                        }
                    }
                });
            } else {
                // show error toast
                Toast.makeText(getActivity(), getActivity()
                        .getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }

    // prompts user to create a new folder of items to organise their notes
    private void newFolderPrompt(boolean isEdit, String folder, String folderColor) {
        // Shows the folder dialog in create or edit mode. Create mode asks for a name and starts
        // on the default color. Edit mode hides the name field, keeps the passed name and starts
        // on the passed color key. On OK the document Main/{name} is written with the chosen
        // color.
        if (getActivity() != null) {
            // inflate the new folder prompt view
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
            // A null parent is used because the AlertDialog attaches the view itself through
            // setView.
            @SuppressLint("InflateParams")
            View mView = layoutInflaterAndroid.inflate(R.layout.prompt_new_folder, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
            alertDialogBuilderUserInput.setView(mView);

            // init user input
            EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);

            // init text view
            TextView textViewTitle = mView.findViewById(R.id.textView1);

            // Edit mode seeds the shared folderColor field from the argument, so pressing OK
            // without tapping a color keeps that value.
            if (isEdit) {
                this.folderColor = folderColor;
                // hide edit text if editing folder
                userInputDialogEditText.setVisibility(View.GONE);
                // set edit folder title text
                textViewTitle.setText(getResources().getString(R.string.options_menu_edit_folder));
            } else {
                // Create mode always starts on "default", whatever was chosen the last time the
                // dialog was open.
                this.folderColor = "default";
                // show edit text if creating folder
                userInputDialogEditText.setVisibility(View.VISIBLE);
            }

            // init color background views
            ImageView imageViewDefaultDot = mView.findViewById(R.id.imageViewDefaultDot);
            ImageView imageViewGreenDot = mView.findViewById(R.id.imageViewGreenDot);
            ImageView imageViewBlueDot = mView.findViewById(R.id.imageViewBlueDot);
            ImageView imageViewRedDot = mView.findViewById(R.id.imageViewRedDot);
            ImageView imageViewYellowDot = mView.findViewById(R.id.imageViewYellowDot);
            ImageView imageViewPinkDot = mView.findViewById(R.id.imageViewPinkDot);
            ImageView imageViewOrangeDot = mView.findViewById(R.id.imageViewOrangeDot);

            // show selected color
            switch (this.folderColor) {
                // The current color key selects one dot to show. Any key other than the six named
                // colors shows the default dot.
                case "green":
                    imageViewGreenDot.setVisibility(View.VISIBLE);
                    break;
                case "blue":
                    imageViewBlueDot.setVisibility(View.VISIBLE);
                    break;
                case "red":
                    imageViewRedDot.setVisibility(View.VISIBLE);
                    break;
                case "yellow":
                    imageViewYellowDot.setVisibility(View.VISIBLE);
                    break;
                case "pink":
                    imageViewPinkDot.setVisibility(View.VISIBLE);
                    break;
                case "orange":
                    imageViewOrangeDot.setVisibility(View.VISIBLE);
                    break;
                default: // show default color
                    imageViewDefaultDot.setVisibility(View.VISIBLE);
                    break;
            }

            // scroll view buttons to select folder color
            LinearLayout layoutDefault = mView.findViewById(R.id.layoutDefault);
            LinearLayout layoutGreen = mView.findViewById(R.id.layoutGreen);
            LinearLayout layoutBlue = mView.findViewById(R.id.layoutBlue);
            LinearLayout layoutRed = mView.findViewById(R.id.layoutRed);
            LinearLayout layoutYellow = mView.findViewById(R.id.layoutYellow);
            LinearLayout layoutPink = mView.findViewById(R.id.layoutPink);
            LinearLayout layoutOrange = mView.findViewById(R.id.layoutOrange);

            // Each color row stores its key in the folderColor field and shows only its own dot,
            // so after any tap the field and the visible dot agree.
            layoutDefault.setOnClickListener(v -> {
                this.folderColor = "default";
                imageViewDefaultDot.setVisibility(View.VISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutGreen.setOnClickListener(v -> {
                this.folderColor = "green";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.VISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutBlue.setOnClickListener(v -> {
                this.folderColor = "blue";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.VISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutRed.setOnClickListener(v -> {
                this.folderColor = "red";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.VISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutYellow.setOnClickListener(v -> {
                this.folderColor = "yellow";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.VISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutPink.setOnClickListener(v -> {
                this.folderColor = "pink";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.VISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutOrange.setOnClickListener(v -> {
                this.folderColor = "orange";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.VISIBLE);
            });

            // set dialog message
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            (dialogBox, id) -> {
                                // The dialog is not cancelable, so only OK or Cancel close it. An
                                // AlertDialog closes after its button handler runs, so the early
                                // returns below also close it, and the user must reopen it to try
                                // again.
                                if (getActivity() != null) {
                                    // editing keeps the existing folder name
                                    String userInputString = folder;
                                    if (!isEdit) {
                                        // The name is trimmed first, so "  Work  " is saved as
                                        // "Work" and a name of only spaces becomes empty.
                                        userInputString = userInputDialogEditText.getText().toString().trim();

                                        // check if folder name is valid
                                        if (TextUtils.isEmpty(userInputString)) {
                                            // Empty names, including whitespace-only input after
                                            // trimming, are rejected with a toast.
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), getActivity().getResources()
                                                        .getString(R.string.toast_enter_folder_name), Toast.LENGTH_LONG).show();
                                            }
                                            return;
                                        } else if (userInputString.contains("/")) {
                                            // The name becomes a document ID and a collection name
                                            // in the Firestore path, where a slash would split it
                                            // into extra segments, so such names are rejected.
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), getActivity().getResources()
                                                        .getString(R.string.toast_folder_names_may_not_contain), Toast.LENGTH_LONG).show();
                                            }
                                            return;
                                        }
                                    }

                                    // set writes the whole document, so a name matching an
                                    // existing folder replaces that folder's stored fields rather
                                    // than creating a second folder. In edit mode this is how the
                                    // new color is saved under the unchanged name. A null name or
                                    // user ID shows the error toast instead.
                                    if (mCurrentUserId != null && userInputString != null) {
                                        // set final string so it can be used in analytics below
                                        final String finalUserInputString = userInputString;

                                        // add the folder to the main menu
                                        mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                                .collection("Main").document(userInputString)
                                                .set(new Collection(userInputString, this.folderColor)).addOnSuccessListener(aVoid -> {
                                                    // Toasts and analytics run only on success; a failed
                                                    // write shows nothing. Analytics record only
                                                    // creations, along with the folder name.
                                                    if (isEdit) {
                                                        if (getActivity() != null) {
                                                            Toast.makeText(getActivity(), getActivity().getResources()
                                                                    .getString(R.string.toast_folder_saved), Toast.LENGTH_LONG).show();
                                                        }
                                                    } else {
                                                        if (getActivity() != null) {
                                                            Toast.makeText(getActivity(), getActivity().getResources()
                                                                    .getString(R.string.toast_folder_created), Toast.LENGTH_LONG).show();
                                                        }
                                                        // create a new bundle for analytics
                                                        Bundle bundle = new Bundle();
                                                        // The name is read from a final copy so the success
                                                        // listener can capture it.
                                                        bundle.putString("folder_name" , finalUserInputString);
                                                        // log new folder created event
                                                        mFireBaseAnalytics.logEvent("new_folder_created", bundle);
                                                    }
                                        });
                                    } else {
                                        // show error toast
                                        Toast.makeText(getActivity(), getActivity()
                                                .getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                                    }
                                    // The keyboard is hidden after a submit that passed
                                    // validation; the early returns above skip this.
                                    if (getActivity() != null) {
                                        // hide keyboard
                                        Util.hideKeyboardFragment(getActivity());
                                    }
                                }
                            })

                    .setNegativeButton(getResources().getString(R.string.cancel),
                            (dialogBox, id) -> {
                                // Cancel closes the dialog without writing anything, and the
                                // chosen color stays only in the folderColor field.
                                dialogBox.cancel();
                                // hide keyboard
                                if (getActivity() != null) {
                                    Util.hideKeyboardFragment(getActivity());
                                }
                            });

            // The dialog is created from the builder only after every row listener and button is
            // wired.
            AlertDialog alertDialog = alertDialogBuilderUserInput.create();
            alertDialog.show();
        }
    }

    /**
     * Resumes the snapshot listeners of whichever adapters exist, pairing with onStop so no query
     * runs while the fragment is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (collectionAdapter != null)
            collectionAdapter.startListening();
        if (contentAdapter != null)
            contentAdapter.startListening();
    }

    /**
     * Stops both listeners but keeps the adapters, so onStart can resume them without rebuilding.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (collectionAdapter != null)
            collectionAdapter.stopListening();
        if (contentAdapter != null)
            contentAdapter.stopListening();
    }

    /**
     * First-run theme picker. It marks the prompt as seen before the user chooses, so dismissing
     * it with back or an outside tap still keeps it from returning. Free themes apply at once;
     * premium ones apply only with a purchase flag, and otherwise open the purchase screen. Every
     * tile then closes the dialog and opens the accent picker if the accent flag was false when
     * the view was created.
     */
    private void selectTheme() {
        if (getActivity() != null) {
            // set has selected theme to true on first use of app
            SharedPreferences.Editor prefsEditor1 = sharedPreferences.edit();
            // The flag is written to the saved key hasSelectedThemeNew, the same key onCreateView
            // checks.
            prefsEditor1.putBoolean("hasSelectedThemeNew", true);
            prefsEditor1.apply();

            // inflate the theme selection prompt view
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
            @SuppressLint("InflateParams")
            View mView = layoutInflaterAndroid.inflate(R.layout.prompt_select_theme, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
            alertDialogBuilderUserInput.setView(mView);

            // The dialog is shown before the tiles are wired. It has no buttons, so the only ways
            // out are a tile tap or dismissing it.
            AlertDialog alertDialog = alertDialogBuilderUserInput.create();
            alertDialog.show();

            // load tile image into preview view
            ImageView imageViewDarkPhone = mView.findViewById(R.id.imageViewDarkPhone);
            // Each tile's preview is loaded from a drawable resource through Picasso.
            Picasso.get()
                    .load(R.drawable.tile_dark)
                    .into(imageViewDarkPhone);

            // The same editor prefsEditor1 is reused after its first apply; each later apply
            // commits just the newly put theme key.
            imageViewDarkPhone.setOnClickListener(v -> {
                // Saving the theme key means the next view creation runs the same activate method
                // from onCreateView.
                prefsEditor1.putString("theme", "dark");
                prefsEditor1.apply();
                // update theme variable
                this.theme = sharedPreferences.getString("theme", "dark");

                // Applying the theme rebuilds both lists, so the new theme reaches the adapters at
                // once, without restarting the activity.
                activateDarkTheme();

                // create a new bundle for analytics
                Bundle bundle = new Bundle();
                bundle.putString("theme" , "theme_dark");

                // log theme selected event
                mFireBaseAnalytics.logEvent("theme_select", bundle);

                alertDialog.dismiss();
                // hasSelectedAccentColor still holds the value read in onCreateView, so on first
                // run this goes straight into the accent picker.
                if (!hasSelectedAccentColor)
                    selectAccentColor();
            });

            ImageView imageViewLightPhone = mView.findViewById(R.id.imageViewLightPhone);
            Picasso.get()
                    .load(R.drawable.tile_light)
                    .into(imageViewLightPhone);

            // The light tile is free, like dark, and is logged under the label theme_classic.
            imageViewLightPhone.setOnClickListener(v -> {
                prefsEditor1.putString("theme", "light");
                prefsEditor1.apply();
                // update theme variable
                this.theme = sharedPreferences.getString("theme", "dark");

                activateLightTheme();

                // create a new bundle for analytics
                Bundle bundle = new Bundle();
                bundle.putString("theme" , "theme_classic");

                // log theme selected event
                mFireBaseAnalytics.logEvent("theme_select", bundle);

                alertDialog.dismiss();
                if (!hasSelectedAccentColor)
                    selectAccentColor();
            });

            ImageView imageViewRedPhone = mView.findViewById(R.id.imageViewRedPhone);
            Picasso.get()
                    .load(R.drawable.tile_star_wars)
                    .into(imageViewRedPhone);

            // Premium themes: without a purchase flag the purchase screen opens and nothing is
            // saved, yet the dialog still closes and the accent picker may still follow.
            imageViewRedPhone.setOnClickListener(v -> {
                if (!hasPurchased && !hasPurchasedSub) {
                    Intent intent7 = new Intent(getActivity(), BuyPremiumActivity.class);
                    startActivity(intent7);
                } else {
                    prefsEditor1.putString("theme", "red");
                    prefsEditor1.apply();
                    // update theme variable
                    this.theme = sharedPreferences.getString("theme", "dark");

                    activateRedTheme();

                    // create a new bundle for analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("theme" , "theme_star_wars");

                    // log theme selected event
                    mFireBaseAnalytics.logEvent("theme_select", bundle);
                }

                // These run whether or not the theme was applied, so a free user who taps a
                // premium tile also leaves this dialog.
                alertDialog.dismiss();
                if (!hasSelectedAccentColor)
                    selectAccentColor();
            });

            ImageView imageViewBluePhone = mView.findViewById(R.id.imageViewBluePhone);
            Picasso.get()
                    .load(R.drawable.tile_fallout)
                    .into(imageViewBluePhone);

            // Follows the same purchase rule as the red tile, with key "blue" and its own
            // analytics label.
            imageViewBluePhone.setOnClickListener(v -> {
                if (!hasPurchased && !hasPurchasedSub) {
                    Intent intent7 = new Intent(getActivity(), BuyPremiumActivity.class);
                    startActivity(intent7);
                } else {
                    prefsEditor1.putString("theme", "blue");
                    prefsEditor1.apply();
                    // update theme variable
                    this.theme = sharedPreferences.getString("theme", "dark");

                    activateBlueTheme();

                    // create a new bundle for analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("theme" , "theme_fallout");

                    // log theme selected event
                    mFireBaseAnalytics.logEvent("theme_select", bundle);
                }

                alertDialog.dismiss();
                if (!hasSelectedAccentColor)
                    selectAccentColor();
            });

            ImageView imageViewGreenPhone = mView.findViewById(R.id.imageViewGreenPhone);
            Picasso.get()
                    .load(R.drawable.tile_marvel)
                    .into(imageViewGreenPhone);

            // Same purchase rule, saving "green" and applying the green theme when a purchase flag
            // is set.
            imageViewGreenPhone.setOnClickListener(v -> {
                if (!hasPurchased && !hasPurchasedSub) {
                    Intent intent7 = new Intent(getActivity(), BuyPremiumActivity.class);
                    startActivity(intent7);
                } else {
                    prefsEditor1.putString("theme", "green");
                    prefsEditor1.apply();
                    // update theme variable
                    this.theme = sharedPreferences.getString("theme", "dark");

                    activateGreenTheme();

                    // create a new bundle for analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("theme" , "theme_marvel");

                    // log theme selected event
                    mFireBaseAnalytics.logEvent("theme_select", bundle);
                }

                alertDialog.dismiss();
                if (!hasSelectedAccentColor)
                    selectAccentColor();
            });

            ImageView imageViewPinkPhone = mView.findViewById(R.id.imageViewPinkPhone);
            Picasso.get()
                    .load(R.drawable.tile_beach)
                    .into(imageViewPinkPhone);

            // Same purchase rule, saving "pink" and applying the pink theme when a purchase flag
            // is set.
            imageViewPinkPhone.setOnClickListener(v -> {
                if (!hasPurchased && !hasPurchasedSub) {
                    Intent intent7 = new Intent(getActivity(), BuyPremiumActivity.class);
                    startActivity(intent7);
                } else {
                    prefsEditor1.putString("theme", "pink");
                    prefsEditor1.apply();
                    // update theme variable
                    this.theme = sharedPreferences.getString("theme", "dark");

                    activatePinkTheme();

                    // create a new bundle for analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("theme" , "theme_beach");

                    // log theme selected event
                    mFireBaseAnalytics.logEvent("theme_select", bundle);
                }

                alertDialog.dismiss();
                if (!hasSelectedAccentColor)
                    selectAccentColor();
            });

            ImageView imageViewPurplePhone = mView.findViewById(R.id.imageViewPurplePhone);
            Picasso.get()
                    .load(R.drawable.tile_reef)
                    .into(imageViewPurplePhone);

            // Same purchase rule, saving "purple" and applying the purple theme when a purchase
            // flag is set.
            imageViewPurplePhone.setOnClickListener(v -> {
                if (!hasPurchased && !hasPurchasedSub) {
                    Intent intent7 = new Intent(getActivity(), BuyPremiumActivity.class);
                    startActivity(intent7);
                } else {
                    prefsEditor1.putString("theme", "purple");
                    prefsEditor1.apply();
                    // update theme variable
                    this.theme = sharedPreferences.getString("theme", "dark");

                    activatePurpleTheme();

                    // create a new bundle for analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("theme" , "theme_reef");

                    // log theme selected event
                    mFireBaseAnalytics.logEvent("theme_select", bundle);
                }

                alertDialog.dismiss();
                if (!hasSelectedAccentColor)
                    selectAccentColor();
            });

            ImageView imageViewOrangePhone = mView.findViewById(R.id.imageViewOrangePhone);
            Picasso.get()
                    .load(R.drawable.tile_flowers)
                    .into(imageViewOrangePhone);

            // Same purchase rule, saving "orange" and applying the orange theme when a purchase
            // flag is set.
            imageViewOrangePhone.setOnClickListener(v -> {
                if (!hasPurchased && !hasPurchasedSub) {
                    Intent intent7 = new Intent(getActivity(), BuyPremiumActivity.class);
                    startActivity(intent7);
                } else {
                    prefsEditor1.putString("theme", "orange");
                    prefsEditor1.apply();
                    // update theme variable
                    this.theme = sharedPreferences.getString("theme", "dark");

                    activateOrangeTheme();

                    // create a new bundle for analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("theme" , "theme_flowers");

                    // log theme selected event
                    mFireBaseAnalytics.logEvent("theme_select", bundle);
                }

                alertDialog.dismiss();
                if (!hasSelectedAccentColor)
                    selectAccentColor();
            });
        }
    }

    /**
     * Accent picker. It marks the accent prompt as seen up front, preselects the stored accent and
     * lets the user choose. On OK a changed choice is saved and the app restarts so every screen
     * picks up the new accent. Blue, red, yellow, pink and orange need a purchase flag; "default"
     * does not. The Later button closes the dialog without saving.
     */
    private void selectAccentColor() {
        if (getActivity() != null) {
            // set has selected accent color to true on first use of app
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            // Written before the dialog appears, so choosing Later still keeps the prompt from
            // showing automatically again.
            prefsEditor.putBoolean("hasSelectedAccentColor", true);
            prefsEditor.apply();

            // set the accent color variable to the shared pref value as default
            accentColor = sharedPrefAccentColor;

            // inflate the accent color prompt view
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
            @SuppressLint("InflateParams")
            View mView = layoutInflaterAndroid.inflate(R.layout.prompt_select_accent_color, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
            alertDialogBuilderUserInput.setView(mView);

            // init color background views
            ImageView imageViewDefaultDot = mView.findViewById(R.id.imageViewDefaultDot);
            ImageView imageViewBlueDot = mView.findViewById(R.id.imageViewBlueDot);
            ImageView imageViewRedDot = mView.findViewById(R.id.imageViewRedDot);
            ImageView imageViewYellowDot = mView.findViewById(R.id.imageViewYellowDot);
            ImageView imageViewPinkDot = mView.findViewById(R.id.imageViewPinkDot);
            ImageView imageViewOrangeDot = mView.findViewById(R.id.imageViewOrangeDot);

            // show selected color
            switch (sharedPrefAccentColor) {
                // The stored accent selects the preselected dot. Unlike the folder dialog, every
                // dot's visibility is set explicitly here, and unknown keys show the default dot.
                case "blue":
                    imageViewDefaultDot.setVisibility(View.INVISIBLE);
                    imageViewBlueDot.setVisibility(View.VISIBLE);
                    imageViewRedDot.setVisibility(View.INVISIBLE);
                    imageViewYellowDot.setVisibility(View.INVISIBLE);
                    imageViewPinkDot.setVisibility(View.INVISIBLE);
                    imageViewOrangeDot.setVisibility(View.INVISIBLE);
                    break;
                case "red":
                    imageViewDefaultDot.setVisibility(View.INVISIBLE);
                    imageViewBlueDot.setVisibility(View.INVISIBLE);
                    imageViewRedDot.setVisibility(View.VISIBLE);
                    imageViewYellowDot.setVisibility(View.INVISIBLE);
                    imageViewPinkDot.setVisibility(View.INVISIBLE);
                    imageViewOrangeDot.setVisibility(View.INVISIBLE);
                    break;
                case "yellow":
                    imageViewDefaultDot.setVisibility(View.INVISIBLE);
                    imageViewBlueDot.setVisibility(View.INVISIBLE);
                    imageViewRedDot.setVisibility(View.INVISIBLE);
                    imageViewYellowDot.setVisibility(View.VISIBLE);
                    imageViewPinkDot.setVisibility(View.INVISIBLE);
                    imageViewOrangeDot.setVisibility(View.INVISIBLE);
                    break;
                case "pink":
                    imageViewDefaultDot.setVisibility(View.INVISIBLE);
                    imageViewBlueDot.setVisibility(View.INVISIBLE);
                    imageViewRedDot.setVisibility(View.INVISIBLE);
                    imageViewYellowDot.setVisibility(View.INVISIBLE);
                    imageViewPinkDot.setVisibility(View.VISIBLE);
                    imageViewOrangeDot.setVisibility(View.INVISIBLE);
                    break;
                case "orange":
                    imageViewDefaultDot.setVisibility(View.INVISIBLE);
                    imageViewBlueDot.setVisibility(View.INVISIBLE);
                    imageViewRedDot.setVisibility(View.INVISIBLE);
                    imageViewYellowDot.setVisibility(View.INVISIBLE);
                    imageViewPinkDot.setVisibility(View.INVISIBLE);
                    imageViewOrangeDot.setVisibility(View.VISIBLE);
                    break;
                default:
                    imageViewDefaultDot.setVisibility(View.VISIBLE);
                    imageViewBlueDot.setVisibility(View.INVISIBLE);
                    imageViewRedDot.setVisibility(View.INVISIBLE);
                    imageViewYellowDot.setVisibility(View.INVISIBLE);
                    imageViewPinkDot.setVisibility(View.INVISIBLE);
                    imageViewOrangeDot.setVisibility(View.INVISIBLE);
                    break;
            }

            // scroll view buttons to select accent color
            LinearLayout layoutDefault = mView.findViewById(R.id.layoutDefault);
            LinearLayout layoutBlue = mView.findViewById(R.id.layoutBlue);
            LinearLayout layoutRed = mView.findViewById(R.id.layoutRed);
            LinearLayout layoutYellow = mView.findViewById(R.id.layoutYellow);
            LinearLayout layoutPink = mView.findViewById(R.id.layoutPink);
            LinearLayout layoutOrange = mView.findViewById(R.id.layoutOrange);

            // The rows change only the pending accentColor and the dots; nothing is saved until
            // OK.
            layoutDefault.setOnClickListener(v -> {
                accentColor = "default";
                imageViewDefaultDot.setVisibility(View.VISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutBlue.setOnClickListener(v -> {
                accentColor = "blue";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.VISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutRed.setOnClickListener(v -> {
                accentColor = "red";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.VISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutYellow.setOnClickListener(v -> {
                accentColor = "yellow";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.VISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutPink.setOnClickListener(v -> {
                accentColor = "pink";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.VISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            });
            layoutOrange.setOnClickListener(v -> {
                accentColor = "orange";
                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.VISIBLE);
            });

            // set dialog message
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            (dialogBox, id) -> {
                                // check if accent color has changed
                                if (!sharedPrefAccentColor.equals(accentColor)) {
                                    // only the premium accent colors need a purchase
                                    if (!accentColor.equals("blue") && !accentColor.equals("red")
                                            && !accentColor.equals("yellow") && !accentColor.equals("pink")
                                            && !accentColor.equals("orange")) {
                                        // save selected accent color in shared prefs
                                        SharedPreferences.Editor prefsEditor1 = sharedPreferences.edit();
                                        // Worked case: stored accent "blue", user picks "default".
                                        // The choice differs and is not a premium key, so it is
                                        // saved without a purchase check and the app restarts.
                                        prefsEditor1.putString("accentColor", accentColor);
                                        prefsEditor1.apply();
                                        // restart main activity to apply the accent color
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        startActivity(intent);
                                        // finishAffinity closes this activity and the ones below
                                        // it in the task that share its affinity, leaving the
                                        // newly started MainActivity to read the new accent.
                                        if (getActivity() != null)
                                            getActivity().finishAffinity();
                                    } else {
                                        // checks if user has purchased premium features
                                        if (hasPurchased || hasPurchasedSub) {
                                            // save selected accent color in shared prefs
                                            SharedPreferences.Editor prefsEditor1 = sharedPreferences.edit();
                                            // A premium accent with a purchase flag is saved the
                                            // same way, followed by the same restart.
                                            prefsEditor1.putString("accentColor", accentColor);
                                            prefsEditor1.apply();
                                            // restart main activity to apply the accent color
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            startActivity(intent);
                                            if (getActivity() != null)
                                                getActivity().finishAffinity();
                                        } else {
                                            // send to buy premium activity if user has not purchased
                                            Intent intent7 = new Intent(getActivity(), BuyPremiumActivity.class);
                                            // Worked case: stored "default", user picks "blue"
                                            // without a purchase. The purchase screen opens, the
                                            // preference keeps "default", and the dialog closes
                                            // after the handler.
                                            startActivity(intent7);
                                        }
                                    }
                                } else {
                                    // An unchanged choice just closes the dialog, with no save and
                                    // no restart.
                                    dialogBox.dismiss();
                                }
                                // create a new bundle for analytics
                                Bundle bundle = new Bundle();
                                // The event is logged on every OK press, including unchanged
                                // choices and the purchase redirect, with the color picked in the
                                // dialog.
                                bundle.putString("color" , accentColor);

                                // log color set event
                                mFireBaseAnalytics.logEvent("accent_color_set", bundle);
                            })

                    .setNegativeButton(getResources().getString(R.string.later),
                            (dialogBox, id) -> dialogBox.cancel());

            // The dialog is not cancelable, so OK or Later are the only ways to close it.
            AlertDialog alertDialog = alertDialogBuilderUserInput.create();
            alertDialog.show();
        }
    }

    /**
     * Acts only on REQUEST_REVIEW, which the three new-note launches from the floating button use.
     * Other request codes and non-OK results only reach the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                if (getActivity() != null) {
                    // The review card is shown only after a new note's screen returns RESULT_OK
                    // and the fragment is still attached.
                    Review review = new Review(getActivity());
                    review.showReviewCard();
                }
            }
        }
    }
}
