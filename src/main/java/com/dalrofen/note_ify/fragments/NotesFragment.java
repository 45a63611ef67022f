/*
 * Shows one folder's notes for the current user as a live list from a Firestore query, with
 * controls to search, sort, switch between a two-column grid and a single list, and create a text,
 * handwriting or list note. onCreateView reads the folder from the arguments and the settings from
 * shared preferences, resolves the user id and email, and wires the listeners. It then applies the
 * dark or light theme, and each theme method ends by calling loadNotes. loadNotes builds a fresh
 * adapter from the stored sort order and the current grid flag. onStart and onStop start or stop
 * whichever adapter is current, and the sort and layout choices are saved back to the preferences.
 */
package com.dalrofen.note_ify.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.dalrofen.note_ify.HandWritingActivity;
import com.dalrofen.note_ify.ListActivity;
import com.dalrofen.note_ify.MainActivity;
import com.dalrofen.note_ify.NoteActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.SearchActivity;
import com.dalrofen.note_ify.actions.AdManager;
import com.dalrofen.note_ify.actions.FabStyler;
import com.dalrofen.note_ify.actions.NoteMenu;
import com.dalrofen.note_ify.actions.NoteSaver;
import com.dalrofen.note_ify.actions.ProfilePicLoader;
import com.dalrofen.note_ify.actions.SearchSuggestions;
import com.dalrofen.note_ify.adapter.NotesAdapter;
import com.dalrofen.note_ify.adapter.SearchArrayAdapter;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.util.AppUtils;
import com.dalrofen.note_ify.view.CustomLayoutManager;

/**
 * Keeps the folder, the user identity and the theme flags in fields because the click listeners
 * and loadNotes run later and read the values set up in onCreateView.
 */
public class NotesFragment extends Fragment {

    /**
     * Null until loadNotes first builds an adapter and replaced on every later call, which is why
     * onStart and onStop check it before use.
     */
    private NotesAdapter notesAdapter;
    private RecyclerView recyclerView;
    /**
     * The sharedPrefs file, which holds accentColor, darkModeOn, gridOnNotesFragment, userId,
     * userEmailAddress and the sort choice that loadNotes reads.
     */
    private SharedPreferences prefs;
    /**
     * Not used by this fragment itself; it is passed to each new NotesAdapter.
     */
    private DatabaseRepository noteDatabase;
    /**
     * Used in three places: as both the document id and the subcollection name under Main in the
     * query, as the folder label text, and as the folderId extra for new notes. Starts as Notebook
     * from the constructor unless the arguments replace it.
     */
    private String selectedFolder;

    /**
     * Comes from the signed-in user, or else from the userEmailAddress preference.
     */
    private String userEmail;
    /**
     * For the bottom nav tints only orange, yellow, red, blue and pink are matched; any other
     * value, including the stored fallback "default", picks green in both themes.
     */
    private String accentColor;
    /**
     * Comes from the signed-in user, or else from the userId preference; while it is null,
     * loadNotes shows an error toast instead of querying.
     */
    private String userId;

    /**
     * True means two columns. It is flipped by the grid button and saved back under
     * gridOnNotesFragment.
     */
    private boolean gridOn;
    /**
     * Read once in onCreateView; a missing key counts as dark mode.
     */
    private boolean darkModeOn;

    private FirebaseFirestore firestore;
    private FirebaseAnalytics analytics;

    /**
     * Looked up on the activity, not in this fragment's layout. The sort sheet, the note type
     * sheet and the note options menu all open in it.
     */
    private BottomSheetLayout bottomSheet;
    private CoordinatorLayout container;
    /**
     * Also belongs to the activity, so the theme methods recolor a view this fragment does not
     * own.
     */
    private BottomNavigationView bottomNav;
    private AppBarLayout appBar;
    private ImageView sortButton;
    private ImageView backButton;
    private AutoCompleteTextView searchField;
    private TextView folderLabel;

    //ads
    private AdManager adManager;

    /**
     * With no arguments, the fragment shows the Notebook folder because of the value set here.
     */
    public NotesFragment() {
        // Required empty public constructor
        selectedFolder = "Notebook";
    }

    /**
     * The order of steps matters. The theme methods at the end use the views found earlier and
     * call loadNotes, which needs prefs, firestore, selectedFolder and userId to be set first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Everything below needs getActivity(). When it is null, the inflated layout is returned with no
        // listeners, no theme and no notes loaded.
        if (getActivity() != null) {

            //check whether it is new instance or called with bundle
            if (getArguments() != null) {
                // getString returns null when the bundle has no selectedFolder key, and that null
                // then replaces the Notebook default.
                selectedFolder = getArguments().getString("selectedFolder");
            }

            //init database
            noteDatabase = new DatabaseRepository(getActivity().getApplication());

            //init shared prefs
            prefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
            // The sort listeners and the grid listener all use this one editor. Each apply call
            // writes the values put since the last one.
            SharedPreferences.Editor editor = prefs.edit();

            //accent color
            accentColor = prefs.getString("accentColor", "default");

            //dark mode
            darkModeOn = prefs.getBoolean("darkModeOn", true);

            //card or list layout
            gridOn = prefs.getBoolean("gridOnNotesFragment", true);

            //authentication
            firestore = FirebaseFirestore.getInstance();
            analytics = FirebaseAnalytics.getInstance(getActivity());
            // A signed-in user takes priority. The two checks below fill only fields still left
            // null, so with nobody signed in both values come from the preferences.
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                userEmail = firebaseUser.getEmail();
                userId = firebaseUser.getUid();
            }

            //get userId from prefs if firebaseUser is null
            if (userId == null) {
                userId = prefs.getString("userId", null);
            }

            //get userEmail from prefs if firebaseUser is null
            if (userEmail == null) {
                userEmail = prefs.getString("userEmailAddress", null);
            }

            //initialise views
            bottomNav = getActivity().findViewById(R.id.bottom_nav);
            // The bottom sheet and bottom nav are found through the activity's layout, but the
            // container on the next line comes from this fragment's view. The this qualifier is
            // needed because the method parameter named container hides the field.
            bottomSheet = getActivity().findViewById(R.id.bottomsheet);
            this.container = view.findViewById(R.id.container);
            FloatingActionButton fab = view.findViewById(R.id.floatingActionButton);
            appBar = view.findViewById(R.id.appBarLayout);
            //remove app bar shadow
            appBar.setOutlineProvider(null);
            FabStyler.applyTheme(getActivity(), appBar, fab);
            folderLabel = view.findViewById(R.id.textViewFolder);
            // Shows the folder name exactly as it came from the arguments or the default.
            folderLabel.setText(selectedFolder);
            backButton = view.findViewById(R.id.imageButtonBack);

            //return to folders fragment on back press
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click can arrive after the fragment has lost getActivity(). The check keeps the
                    // cast to MainActivity from running on null.
                    if (getActivity() != null) {
                        // Each click creates a new FoldersFragment and hands it to MainActivity
                        // under the folders tag.
                        FoldersFragment foldersFragment = new FoldersFragment();
                        //switch to folders fragment
                        ((MainActivity)getActivity()).showFragment(foldersFragment, "folders");
                    }
                }
            });

            //search field
            searchField = view.findViewById(R.id.searchField);
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only the keyboard's search action starts a search. Returning false for other
                    // actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        //search entered
                        performSearch();

                        return true;
                    }
                    return false;
                }
            });

            // SearchSuggestions.getSuggestions is called once, when the view is created, and its
            // result backs the drop-down.
            SearchArrayAdapter searchSuggestionAdapter = new SearchArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, SearchSuggestions.getSuggestions(getActivity()));
            searchField.setAdapter(searchSuggestionAdapter);
            searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // AutoCompleteTextView puts the chosen suggestion into the field before this
                    // listener runs, so performSearch reads and sends that text.
                    performSearch();
                }
            });

            //sort button
            sortButton = view.findViewById(R.id.imageViewSort);
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //open selection menu
                    if (darkModeOn) {
                        // Both the dark and light sort layouts must contain containerSortDate and
                        // containerSortAlphabetical, because the lookups below expect them.
                        bottomSheet.showWithSheetView(LayoutInflater.from(getActivity())
                                .inflate(R.layout.bottom_sheet_sort_dark,
                                        bottomSheet, false));
                    } else {
                        bottomSheet.showWithSheetView(LayoutInflater.from(getActivity())
                                .inflate(R.layout.bottom_sheet_sort,
                                        bottomSheet, false));
                    }

                    // The option views are looked up through getActivity() only after the inflated sort
                    // layout has been given to bottomSheet.showWithSheetView. Keep that order, or the lookups
                    // would run before the layout they belong to has been handed over.
                    if (getActivity() != null) {
                        ConstraintLayout sortByDateOption = getActivity().findViewById(R.id.containerSortDate);
                        sortByDateOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // apply updates the in-memory preferences at once, so the
                                // loadNotes call on the next line already sees date and orders by
                                // datePublished, newest first.
                                editor.putString("sort", "date").apply();
                                loadNotes();

                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            }
                        });

                        ConstraintLayout sortAlphabeticallyOption = getActivity().findViewById(R.id.containerSortAlphabetical);
                        sortAlphabeticallyOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In loadNotes any sort value other than date, such as
                                // alphabetical, orders the notes by title in ascending order.
                                editor.putString("sort", "alphabetical").apply();
                                loadNotes();

                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            }
                        });
                    }

                }
            });

            //get button to toggle between grid and list
            ImageView gridButton = view.findViewById(R.id.imageViewListGrid);

            //set icon dependent on whether dark mode is on
            if (darkModeOn) {
                // The icon shows the layout the button switches to. In grid mode it shows a list
                // icon, and in list mode a grid icon, in the variant that suits the theme.
                if (gridOn) {
                    gridButton.setImageResource(R.drawable.icon_list_white);
                } else {
                    gridButton.setImageResource(R.drawable.icon_grid_light);
                }
            } else {
                if (gridOn) {
                    gridButton.setImageResource(R.drawable.icon_list_black);
                } else {
                    gridButton.setImageResource(R.drawable.icon_grid_dark);
                }
            }

            //declare layout managers for different layouts
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
            // Both layout managers are built once here and kept by the grid listener, so toggling
            // swaps between the same two instances. The grid manager lays items out in two
            // vertical columns.
            CustomLayoutManager listLayoutManager = new CustomLayoutManager(getActivity());

            // Every layout change and every adapter swap in this fragment goes through this one
            // RecyclerView.
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            //Dont blink on update
            if (recyclerView.getItemAnimator() != null) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            //set layout manager
            if (gridOn) {
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(listLayoutManager);
            }

            //get if grid button is clicked
            gridButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each branch flips gridOn, swaps the layout manager, rebuilds the adapter,
                    // saves the new value and switches the icon to the other layout.
                    if (gridOn) {
                        gridOn = false;
                        recyclerView.setLayoutManager(listLayoutManager);
                        // The rebuild is needed because gridOn is passed into the NotesAdapter
                        // constructor, so an existing adapter would keep the old value.
                        loadNotes();
                        editor.putBoolean("gridOnNotesFragment", gridOn);
                        editor.apply();
                        if (darkModeOn) {
                            gridButton.setImageResource(R.drawable.icon_grid_light);
                        } else {
                            gridButton.setImageResource(R.drawable.icon_grid_dark);
                        }
                    } else {
                        gridOn = true;
                        recyclerView.setLayoutManager(gridLayoutManager);
                        loadNotes();
                        editor.putBoolean("gridOnNotesFragment", gridOn);
                        editor.apply();
                        if (darkModeOn) {
                            gridButton.setImageResource(R.drawable.icon_list_white);
                        } else {
                            gridButton.setImageResource(R.drawable.icon_list_black);
                        }
                    }
                }
            });

            //get if fab is pushed
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // adManager is created in onResume; AdManager decides whether an ad is due.
                    adManager.showAdIfDue();

                    //open selection menu
                    if (darkModeOn) {
                        bottomSheet.showWithSheetView(LayoutInflater.from(getActivity())
                                .inflate(R.layout.bottom_sheet_note_type_dark,
                                        bottomSheet, false));
                    } else {
                        bottomSheet.showWithSheetView(LayoutInflater.from(getActivity())
                                .inflate(R.layout.bottom_sheet_note_type,
                                        bottomSheet, false));
                    }

                    // Same order as the sort menu: the option views are looked up only after the
                    // note type layout has been handed to bottomSheet.showWithSheetView.
                    if (getActivity() != null) {
                        //menu options
                        ConstraintLayout typeTextOption = getActivity().findViewById(R.id.containerTextNote);
                        typeTextOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(getActivity(), NoteActivity.class);
                                // Text notes are marked new with the isNewNote extra, while
                                // handwriting notes use isNew and list notes get no such flag.
                                // Each activity reads its own key.
                                intent.putExtra("folderId", selectedFolder);
                                intent.putExtra("isNewNote", true);
                                startActivity(intent);

                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            }
                        });

                        ConstraintLayout typeHandWriteOption = getActivity().findViewById(R.id.containerHandWritingNote);
                        typeHandWriteOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(getActivity(), HandWritingActivity.class);
                                intent.putExtra("isNew", true);
                                intent.putExtra("folderId", selectedFolder);
                                startActivity(intent);

                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            }
                        });

                        ConstraintLayout typeListOption = getActivity().findViewById(R.id.containerListNote);
                        typeListOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(getActivity(), ListActivity.class);
                                intent.putExtra("folderId", selectedFolder);
                                // Only the folder is passed here, so ListActivity receives no
                                // new-note flag from this fragment.
                                startActivity(intent);

                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            }
                        });

                        //change to folder is not needed
                        if (getActivity() != null) {
                            // The note type sheet is inflated again on every click, so this option
                            // has to be hidden again each time the sheet opens.
                            ConstraintLayout changeFolderLayout = getActivity().findViewById(R.id.containerFolder);
                            changeFolderLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });

            //change ui to dark mode if enabled
            if (darkModeOn) {
                // Each theme method ends with loadNotes, so the first adapter is built here during
                // onCreateView.
                applyDarkTheme();
            } else {
                applyLightTheme();
            }

            //load profile picture
            ImageView profilePic = view.findViewById(R.id.image_view_profile_pic);
            ProfilePicLoader.showProfilePic(getActivity(), profilePic);
        }

        return view;
    }

    @Override
    public void onStart() {
        //start listening for changes in notes
        super.onStart();

        if (notesAdapter != null) {
            // On first creation the adapter is already listening because loadNotes started it;
            // this call restarts listening after an onStop.
            notesAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        //stop listening for changes in notes
        super.onStop();

        if (notesAdapter != null) {
            notesAdapter.stopListening();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh AdManager is created each time onResume runs and replaces the earlier one.
        adManager = new AdManager(getActivity());
        // Ads are loaded again on every resume, through the new AdManager.
        adManager.loadAds();
    }

    /**
     * Recolors the window bars, background, app bar, bottom nav, header controls and search field
     * for dark mode, then rebuilds the notes list so the adapter gets darkModeOn.
     */
    private void applyDarkTheme() {
        if (getActivity() != null) {
            //navigation bar and status bar color
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkModePrimary));
            View decor = getActivity().getWindow().getDecorView();
            // Setting SYSTEM_UI_FLAG_VISIBLE clears every system UI flag, including the light
            // status bar flag that applyLightTheme sets. The status bar icons therefore draw light
            // on the dark bar.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            //background color
            container.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));

            //app bar and bottom nav color
            appBar.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color.darkModeBottomNav));

            sortButton.setImageResource(R.drawable.icon_sort_dark);
            ImageViewCompat.setImageTintList(backButton, ContextCompat.getColorStateList(getActivity(), R.color.darkModeText));
            folderLabel.setTextColor(getResources().getColor(R.color.darkModeText));

            searchField.setBackgroundResource(R.drawable.rounded_edges_dark_secondary);
            searchField.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.darkModeSecondary));
            searchField.setTextColor(getResources().getColor(R.color.darkModeText));
            searchField.setHintTextColor(getResources().getColor(R.color.darkModeTextSecondary));
            searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search_white), null, null, null);

            //bottom nav bar tint
            if (accentColor != null) {
                // Dark mode uses the dark variants of the bottom nav selectors. The icon tint and
                // the text color always take the same selector.
                switch (accentColor) {
                    case "orange": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        break;
                    }
                    case "yellow": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        break;
                    }
                    case "red": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        break;
                    }
                    case "blue": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        break;
                    }
                    case "pink": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        break;
                    }
                    // Any accent not matched above ends here and gets the green selector.
                    default: {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                    }
                }
            }

            //Recycler View Adapter
            loadNotes();
        }
    }

    /**
     * Mirrors applyDarkTheme with light colors, but on older platforms it also matches the status
     * bar to the accent. It ends with loadNotes as well.
     */
    private void applyLightTheme() {
        if (getActivity() != null) {
            //navigation bar and status bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M the status bar can draw dark icons, so it can take the light
                // primary color. Older versions cannot draw dark icons, so the else branch colors
                // the bar by accent instead.
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                //dark statusbar text
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                //status bar in accent color
                if (accentColor != null) {
                    // Each accent name maps to an existing color resource; for example, orange
                    // maps to voiceNote and red to reminder.
                    switch (accentColor) {
                        case "orange": {
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.voiceNote));
                            break;
                        }
                        case "yellow": {
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingYellow));
                            break;
                        }
                        case "red": {
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.reminder));
                            break;
                        }
                        case "blue": {
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingBlue));
                            break;
                        }
                        case "pink": {
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingPink));
                            break;
                        }
                        // An unmatched accent, including "default", uses colorAccent. If
                        // accentColor is null, no status bar color is set on these older versions.
                        default: {
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        }
                    }
                }
            }

            //background color
            container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            //app bar and bottom nav color
            appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightBottomNav));

            sortButton.setImageResource(R.drawable.icon_sort_light);
            ImageViewCompat.setImageTintList(backButton, ContextCompat.getColorStateList(getActivity(), R.color.textPrimary));
            folderLabel.setTextColor(getResources().getColor(R.color.textPrimary));

            searchField.setBackgroundResource(R.drawable.rounded_edges_white_box);
            searchField.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
            searchField.setTextColor(getResources().getColor(R.color.textPrimary));
            searchField.setHintTextColor(getResources().getColor(R.color.textSecondary));
            searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search), null, null, null);

            //bottom nav bar tint
            if (accentColor != null) {
                switch (accentColor) {
                    case "orange": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        break;
                    }
                    case "yellow": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        break;
                    }
                    case "red": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        break;
                    }
                    case "blue": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        break;
                    }
                    case "pink": {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        break;
                    }
                    // Same fallback as the dark theme, using the light green selector.
                    default: {
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                    }
                }
            }

            //Recycler View Adapter
            loadNotes();
        }
    }

    /**
     * Long press and the item's menu button both lead here. The ad check runs first, then NoteMenu
     * opens in the activity's bottom sheet with the note and the current folder.
     */
    private void showNoteOptions(Note clickedNote) {
        adManager.showAdIfDue();

        //open selection menu
        NoteMenu noteMenu = new NoteMenu(getActivity());
        noteMenu.showMenu(bottomSheet, clickedNote, selectedFolder, null);
    }

    private void performSearch() {
        if (getActivity() != null) {
            //user has clicked on search button
            String searchTerm = searchField.getText().toString().trim().toLowerCase();

            //open search results
            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
            // The term is trimmed and lowercased first, so " Milk " becomes "milk" both in this
            // extra and in the analytics event below.
            searchIntent.putExtra("searchTerm", searchTerm);
            startActivity(searchIntent);
            // The keyboard is hidden after SearchActivity is started.
            AppUtils.hideKeyboard(getActivity());

            //store search for analytics
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
            // Uses Firebase Analytics' standard search event and search term parameter, so the
            // term appears with the built-in search reporting.
            analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }
    }

    /**
     * Rebuilds the list from scratch: it builds the folder query, applies the stored sort, swaps
     * in a new listening adapter and attaches its click listeners. It is called from both theme
     * methods, both sort options and the grid toggle.
     */
    private void loadNotes() {
        if (getActivity() != null) {
            // The query path is Users/{userId}/Main/{folder}/{folder}, so the default folder reads
            // Users/{userId}/Main/Notebook/Notebook. With no user id, no query is built and the
            // RecyclerView keeps whatever adapter it already had.
            if (userId != null) {
                //user has signed in
                Query notesQuery = firestore.collection("Users")
                        .document(userId).collection("Main")
                        .document(selectedFolder).collection(selectedFolder);

                // A missing sort key counts as date. Any other stored string takes the title
                // branch.
                String sortOrder = prefs.getString("sort", "date");

                if (sortOrder != null) {
                    if (sortOrder.equals("date")) {
                        //sort by date
                        notesQuery = notesQuery.orderBy("datePublished", Query.Direction.DESCENDING);
                    } else {
                        //sort by alphabetical order
                        notesQuery = notesQuery.orderBy("title", Query.Direction.ASCENDING);
                    }
                } else {
                    //sort by date
                    notesQuery = notesQuery.orderBy("datePublished", Query.Direction.DESCENDING);
                }

                // No lifecycle owner is set on the options, so listening is controlled by hand
                // here and in onStart and onStop.
                FirestoreRecyclerOptions<Note> options = new FirestoreRecyclerOptions.Builder<Note>()
                        .setQuery(notesQuery, Note.class)
                        .build();

                // A new adapter is built on each call, so notesAdapter always refers to the latest
                // one. onStart and onStop act only on that adapter.
                if (notesAdapter != null) {
                    // The old adapter is stopped before it is replaced, so it stops receiving
                    // query updates once the new one takes over.
                    notesAdapter.stopListening();
                }
                // darkModeOn, accentColor and gridOn are fixed when the adapter is built. That is
                // why the grid toggle, and not only the layout manager swap, calls loadNotes.
                notesAdapter = new NotesAdapter(options, getActivity(), firestore, userId, analytics, selectedFolder, darkModeOn, noteDatabase, false, accentColor, gridOn);

                notesAdapter.stopListening();
                recyclerView.setAdapter(notesAdapter);
                // Listening starts after the adapter is attached to the RecyclerView.
                notesAdapter.startListening();

                notesAdapter.setClickListener(new NotesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(DocumentSnapshot snapshot, int position) {
                        // A tap first checks whether an ad is due. It then opens the note through
                        // NoteSaver for the current folder; a snapshot that converts to null is
                        // ignored.
                        adManager.showAdIfDue();

                        //open clicked note
                        Note clickedNote = snapshot.toObject(Note.class);
                        if (clickedNote != null) {
                            NoteSaver noteSaver = new NoteSaver(getActivity());
                            noteSaver.openNote(clickedNote, selectedFolder, false, false, null);
                        }
                    }
                });

                // The converted note goes straight to showNoteOptions without the null check used
                // by the tap listener.
                notesAdapter.setLongClickListener(new NotesAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(DocumentSnapshot snapshot, int position) {
                        //open selection menu
                        final Note clickedNote = snapshot.toObject(Note.class);
                        showNoteOptions(clickedNote);
                    }
                });

                // The item's menu button opens the same options sheet as a long press.
                notesAdapter.setMenuListener(new NotesAdapter.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(DocumentSnapshot snapshot, int position) {
                        //open selection menu
                        final Note clickedNote = snapshot.toObject(Note.class);
                        showNoteOptions(clickedNote);
                    }
                });
            } else {
                //user has not signed in
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }

}
