/*
 * Shows the user's folders from Firestore as a list or a two-column grid. It also drives the
 * screen around them: theming from shared preferences, search, the layout and sort toggles, and
 * bottom sheets for creating, editing and deleting folders. onCreateView reads the preferences and
 * the user id, wires the views, then calls applyDarkTheme or applyLightTheme, and each of those
 * ends by calling loadFolders to build the FoldersAdapter. loadFolders runs again whenever the
 * layout or sort order changes, and each run replaces the adapter. The folderColor, userId,
 * firestore and analytics fields are package-visible because FolderSaveListener and
 * FolderSaveCallback read them when a folder is saved.
 */
package com.dalrofen.note_ify.fragments;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.MainActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.SearchActivity;
import com.dalrofen.note_ify.actions.AdManager;
import com.dalrofen.note_ify.actions.FabStyler;
import com.dalrofen.note_ify.actions.ProfilePicLoader;
import com.dalrofen.note_ify.actions.SearchSuggestions;
import com.dalrofen.note_ify.adapter.FoldersAdapter;
import com.dalrofen.note_ify.adapter.SearchArrayAdapter;
import com.dalrofen.note_ify.object.Folder;
import com.dalrofen.note_ify.util.AppUtils;
import com.dalrofen.note_ify.view.CustomLayoutManager;

import java.util.List;

public class FoldersFragment extends Fragment {

    private AutoCompleteTextView searchField;
    private BottomNavigationView bottomNav;
    private CoordinatorLayout coordinator;
    private AppBarLayout appBar;
    /**
     * The same RecyclerView stays in place while loadFolders swaps adapters and the layout toggle
     * swaps layout managers.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced on every loadFolders call, and onStart and onStop act on whichever instance is
     * current. It stays null if loadFolders never had a user id.
     */
    private FoldersAdapter foldersAdapter;

    /**
     * Read once in onCreateView. It picks between the dark and light drawables and layouts below
     * and is passed to every new adapter.
     */
    private boolean darkMode;
    /**
     * Persisted under "gridOnFoldersFragment" and defaults to true, so with no saved preference
     * the screen opens as a grid. Every adapter built by loadFolders receives its current value.
     */
    private boolean gridLayout;
    /**
     * Matched against "pink", "blue", "red", "orange", "yellow", "green" and "default"; any other
     * value takes the default branch of each switch.
     */
    private String accentColor;

    private BottomSheetLayout bottomSheet;
    private ImageView sortButton;

    /**
     * Taken from the signed-in Firebase user, or from the "userId" preference when no user is
     * signed in. If both are missing it stays null, and loadFolders then shows only an error
     * toast.
     */
    String userId;
    FirebaseFirestore firestore;
    FirebaseAnalytics analytics;

    /**
     * Colour chosen in the folder dialog. Each colour row overwrites it, and FolderSaveListener
     * reads it when OK is pressed, so it holds the last choice made in the open dialog.
     */
    String folderColor;

    /**
     * Kept so that loadFolders can read "folderSort" again each time it rebuilds the query.
     */
    private android.content.SharedPreferences prefs;

    /**
     * Created anew on every onResume. The handlers that call showAdIfDue use it without a null
     * check, so they rely on the fragment having been resumed before the user can tap.
     */
    private AdManager adManager;

    @Override
    public void onResume() {
        super.onResume();
        adManager = new AdManager (getActivity());

        adManager.loadAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is null when loadFolders found no user id, and the check avoids a call on it
        // in that case.
        if (foldersAdapter != null) {
            foldersAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping ends the Firestore snapshot listener while the fragment is not visible, and
        // onStart restarts it on the same adapter.
        if (foldersAdapter != null) {
            foldersAdapter.stopListening();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        // Inflated first so a view can be returned even if the activity is gone.
        View mView = inflater.inflate(R.layout.fragment_home, container, false);

        // Everything below goes through getActivity(), so without it the inflated view is returned with no
        // listeners, theme or data.
        if (getActivity() == null) {
            return mView;
        }

        // Get shared preferences to get background colour preference
        prefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Missing keys fall back to accent "default" and dark mode on.
        accentColor = prefs.getString("accentColor", "default");
        darkMode = prefs.getBoolean("darkModeOn", true);

        gridLayout = prefs.getBoolean("gridOnFoldersFragment", true);
        // One editor serves the whole view and is captured by the layout and sort handlers below.
        // Each handler calls apply() after putting its value.
        final android.content.SharedPreferences.Editor editor = prefs.edit();

        firestore = FirebaseFirestore.getInstance();
        analytics = FirebaseAnalytics.getInstance(getActivity());

        // Get user id
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            userId = currentUser.getUid();
        }
        // The stored preference is used only when no Firebase user is signed in.
        if (userId == null) {
            userId = prefs.getString("userId", null);
        }

        // The bottom nav and bottom sheet come from getActivity(), not from this fragment's view, so their
        // contents are looked up through getActivity() as well.
        bottomNav = getActivity().findViewById(R.id.bottom_nav);
        bottomSheet = getActivity().findViewById(R.id.bottomsheet);
        // Only coordinator, appBar, searchField and sortButton come from this fragment's view, and
        // the theme methods recolour them later.
        coordinator = mView.findViewById(R.id.container);

        FloatingActionButton fab = mView.findViewById(R.id.floatingActionButton);
        appBar = mView.findViewById(R.id.appBarLayout);
        // A null outline provider removes the app bar's elevation shadow.
        appBar.setOutlineProvider(null);

        // FabStyler receives the app bar and the button to style them for the current theme.
        FabStyler.applyTheme(getActivity(), appBar, fab);

        TextView textViewFolder = mView.findViewById(R.id.textViewFolder);
        // This screen does not use the folder title or the back button from fragment_home.
        textViewFolder.setVisibility(View.GONE);

        ImageView imageButtonBack = mView.findViewById(R.id.imageButtonBack);
        imageButtonBack.setVisibility(View.GONE);

        // Search view
        searchField = mView.findViewById(R.id.searchField);
        // Only the keyboard's search action starts a search. Other actions return false so the
        // system still handles them.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true; // Consume the event
                }
                return false;
            }
        });
        // Set up the autocomplete adapter
        List<String> suggestions = SearchSuggestions.getSuggestions(getActivity());
        // Suggestions are loaded once when the view is created and are not refreshed while this
        // view exists.
        SearchArrayAdapter autocompleteAdapter = new SearchArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, suggestions);
        searchField.setAdapter(autocompleteAdapter);

        // Picking a suggestion puts it in the field and searches at once, without waiting for the
        // search key.
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performSearch();
            }
        });

        // Layout manager options (list and grid)
        ImageView imageViewListGrid = mView.findViewById(R.id.imageViewListGrid);
        // The icon shows the layout a tap would switch to: grid mode shows a list icon and list
        // mode shows a grid icon, each in a light or dark variant to suit the background.
        if (darkMode) {
            if (gridLayout) {
                imageViewListGrid.setImageResource(R.drawable.icon_list_white);
            } else {
                imageViewListGrid.setImageResource(R.drawable.icon_grid_light);
            }
        } else {
            if (gridLayout) {
                imageViewListGrid.setImageResource(R.drawable.icon_list_black);
            } else {
                imageViewListGrid.setImageResource(R.drawable.icon_grid_dark);
            }
        }
        // Both managers are built once, so the toggle always swaps between the same two instances
        // with two grid columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        final CustomLayoutManager linearLayoutManager = new CustomLayoutManager(getActivity());

        // Set up the recycler view and its initial layout manager
        recyclerView = mView.findViewById(R.id.recyclerView);
        // Fixed size lets the RecyclerView skip re-measuring itself when items change, and
        // disabling change animations stops updated rows from cross-fading.
        recyclerView.setHasFixedSize(true);
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        if (gridLayout) {
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        imageViewListGrid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches layout manager between linear and grid
                if (gridLayout) {
                    gridLayout = false;

                    recyclerView.setLayoutManager(linearLayoutManager);
                    // loadFolders builds a new adapter that is given the updated gridLayout value,
                    // which is why the field is changed before the call. The preference is saved
                    // afterwards.
                    loadFolders();
                    editor.putBoolean("gridOnFoldersFragment", gridLayout);
                    editor.apply();

                    if (darkMode) {
                        imageViewListGrid.setImageResource(R.drawable.icon_grid_light);
                    } else {
                        imageViewListGrid.setImageResource(R.drawable.icon_grid_dark);
                    }
                } else {
                    gridLayout = true;

                    recyclerView.setLayoutManager(gridLayoutManager);
                    // Same sequence as the list branch, but for the grid manager and the list
                    // icon.
                    loadFolders();
                    editor.putBoolean("gridOnFoldersFragment", gridLayout);
                    editor.apply();

                    if (darkMode) {
                        imageViewListGrid.setImageResource(R.drawable.icon_list_white);
                    } else {
                        imageViewListGrid.setImageResource(R.drawable.icon_list_black);
                    }
                }
            }
        });

        // Options on fab click
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adManager.showAdIfDue();

                // The note-type sheet is reused here, with only its folder row left visible; the
                // text, handwriting and list rows are hidden below.
                if (darkMode) {
                    bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_note_type_dark, bottomSheet, false));
                } else {
                    bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_note_type, bottomSheet, false));
                }

                // The rows live in the activity's bottom sheet, so they are looked up through the
                // activity. This runs after showWithSheetView, which has just inflated and
                // attached them.
                if (getActivity() != null) {
                    ConstraintLayout containerFolder = getActivity().findViewById(R.id.containerFolder);
                    containerFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty name and colour open the dialog in create mode with the
                            // default colour selected.
                            showFolderDialog(false, "", "");
                            if (bottomSheet.isSheetShowing()) {
                                bottomSheet.dismissSheet();
                            }
                        }
                    });

                    ConstraintLayout containerTextNote = getActivity().findViewById(R.id.containerTextNote);
                    containerTextNote.setVisibility(View.GONE);

                    ConstraintLayout containerHandWritingNote = getActivity().findViewById(R.id.containerHandWritingNote);
                    containerHandWritingNote.setVisibility(View.GONE);

                    ConstraintLayout containerListNote = getActivity().findViewById(R.id.containerListNote);
                    containerListNote.setVisibility(View.GONE);
                }
            }
        });

        sortButton = mView.findViewById(R.id.imageViewSort);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (darkMode) {
                    // The sort sheet offers two orders, each stored in "folderSort" before the
                    // list is rebuilt.
                    bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_sort_folders_dark, bottomSheet, false));
                } else {
                    bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_sort_folders, bottomSheet, false));
                }

                if (getActivity() != null) {
                    ConstraintLayout containerSortColor = getActivity().findViewById(R.id.containerSortColor);
                    containerSortColor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This row stores "folderDate", so loadFolders orders by the
                            // folderDate field. apply() updates the in-memory preferences at once,
                            // so the loadFolders call right after already reads the new value.
                            editor.putString("folderSort", "folderDate");
                            editor.apply();
                            loadFolders();
                            if (bottomSheet.isSheetShowing()) {
                                bottomSheet.dismissSheet();
                            }
                        }
                    });

                    ConstraintLayout containerSortAlphabetical = getActivity().findViewById(R.id.containerSortAlphabetical);
                    containerSortAlphabetical.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // "folder" makes loadFolders order folders by name.
                            editor.putString("folderSort", "folder");
                            editor.apply();
                            loadFolders();
                            if (bottomSheet.isSheetShowing()) {
                                bottomSheet.dismissSheet();
                            }
                        }
                    });
                }
            }
        });

        // Background settings
        if (darkMode) {
            // Both theme methods end by calling loadFolders, and that call is how the folder list
            // is first loaded.
            applyDarkTheme();
        } else {
            applyLightTheme();
        }

        ImageView imageViewProfilePic = mView.findViewById(R.id.image_view_profile_pic);
        ProfilePicLoader.showProfilePic(getActivity(), imageViewProfilePic);

        return mView;
    }

    /**
     * Colours the window bars, background, app bar, bottom nav and search field with the dark
     * resources, tints the bottom nav items for the accent colour, then loads the folders. It uses
     * coordinator, appBar, bottomNav, sortButton and searchField without null checks, so it must
     * run only after onCreateView has found them.
     */
    private void applyDarkTheme() {
        if (getActivity() == null) {
            return;
        }

        getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkModePrimary));
        // SYSTEM_UI_FLAG_VISIBLE clears every system UI flag, including a light-status-bar flag
        // left by the light theme, so the bar icons are drawn light on the dark bar.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        coordinator.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        appBar.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkModeBottomNav));
        sortButton.setImageResource(R.drawable.icon_sort_dark);

        // The search field gets a dark rounded background, dark text colours and a white search
        // icon to match.
        searchField.setBackgroundResource(R.drawable.rounded_edges_dark_secondary);
        searchField.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.darkModeSecondary));
        searchField.setTextColor(getResources().getColor(R.color.darkModeText));
        searchField.setHintTextColor(getResources().getColor(R.color.darkModeTextSecondary));
        searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search_white), null, null, null);

        // A null accent leaves the bottom nav tint unchanged. "green", "default" and any value not
        // listed all get the green selectors.
        if (accentColor != null) {
            switch (accentColor) {
                case "pink":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                    break;
                case "blue":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                    break;
                case "red":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                    break;
                case "orange":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                    break;
                case "yellow":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                    break;
                case "green":
                case "default":
                default:
                    // Default to green or any other case not explicitly handled
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_green));
                    break;
            }
        }

        loadFolders();
    }

    /**
     * Light counterpart of applyDarkTheme: it has the same view preconditions and the same closing
     * call to loadFolders, but it leaves the navigation bar colour unchanged.
     */
    private void applyLightTheme() {
        if (getActivity() == null) {
            return;
        }

        // From API 23 the status bar can show dark icons, so it takes the light primary colour
        // with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. Older versions cannot darken the icons, so the bar
        // takes an accent-based colour instead; for example "orange" maps to R.color.voiceNote and
        // an unknown accent to R.color.colorAccent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            if (accentColor != null) {
                switch (accentColor) {
                    case "pink":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingPink));
                        break;
                    case "red":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.reminder));
                        break;
                    case "blue":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingBlue));
                        break;
                    case "yellow":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingYellow));
                        break;
                    case "orange":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.voiceNote));
                        break;
                    case "green":
                    case "default":
                    default:
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        break;
                }
            }
        }
        // Background, app bar, bottom nav, sort icon and search field then get their light
        // resources regardless of API level.
        coordinator.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightBottomNav));
        sortButton.setImageResource(R.drawable.icon_sort_light);

        searchField.setBackgroundResource(R.drawable.rounded_edges_white_box);
        searchField.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
        searchField.setTextColor(getResources().getColor(R.color.textPrimary));
        searchField.setHintTextColor(getResources().getColor(R.color.textSecondary));
        searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search), null, null, null);

        if (accentColor != null) {
            switch (accentColor) {
                case "pink":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                    break;
                case "blue":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                    break;
                case "red":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                    break;
                case "orange":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                    break;
                case "yellow":
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                    break;
                case "green":
                case "default":
                default:
                    // Default to green or any other case not explicitly handled
                    bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                    bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_green));
                    break;
            }
        }

        loadFolders();
    }

    /**
     * Opens the folder options sheet after a long press or a menu tap and wires its delete and
     * edit rows to this folder. The ad check runs before the null check, so it happens even when
     * the snapshot could not be turned into a Folder.
     */
    private void showFolderOptions(Folder folder) {
        adManager.showAdIfDue();

        if (folder == null) {
            return;
        }

        if (darkMode) {
            // The sheet is inflated before the row lookups below, because those rows exist only
            // once it is shown.
            bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_folder_dark, bottomSheet, false));
        } else {
            bottomSheet.showWithSheetView(LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_folder, bottomSheet, false));
        }

        if (getActivity() != null) {
            ConstraintLayout constraintLayoutDelete = getActivity().findViewById(R.id.containerDeleteFolder);
            constraintLayoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "Notebook" folder can never be deleted here; any other folder first asks
                    // for confirmation.
                    if (folder.getFolder().equals("Notebook")) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_cannot_delete_folder), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.delete_folder_title);
                        builder.setMessage(R.string.delete_folder_message);
                        // Notes sit in a subcollection named after the folder, inside the folder's
                        // own document, so a note with id abc in "Work" lives at
                        // Users/{userId}/Main/Work/Work/abc.
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Delete every note in the folder together with its versions,
                                // list items and favourite entry, then the folder itself
                                firestore.collection("Users").document(userId)
                                        .collection("Main").document(folder.getFolder())
                                        .collection(folder.getFolder())
                                        .get()
                                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(Task<QuerySnapshot> task) {
                                                // Deleting a Firestore document does not remove its
                                                // subcollections, so each note's Versions and List
                                                // documents are deleted one by one, along with its
                                                // Favourites entry. None of the deletes are awaited:
                                                // the folder document is deleted and the toast shown
                                                // as soon as they are issued, not when they
                                                // complete.
                                                if (task.isSuccessful()) {
                                                    // In an empty folder the loop does nothing, and only
                                                    // the folder document is deleted.
                                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                                        // Versions
                                                        firestore.collection("Users").document(userId)
                                                                .collection("Main").document(folder.getFolder())
                                                                .collection(folder.getFolder())
                                                                .document(document.getId())
                                                                .collection("Versions")
                                                                .get()
                                                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                                    @Override
                                                                    public void onComplete(Task<QuerySnapshot> task) {
                                                                        if (task.isSuccessful()) {
                                                                            // Each version found is deleted by its own id under
                                                                            // the same note path.
                                                                            for (QueryDocumentSnapshot version : task.getResult()) {
                                                                                firestore.collection("Users").document(userId)
                                                                                        .collection("Main").document(folder.getFolder())
                                                                                        .collection(folder.getFolder())
                                                                                        .document(document.getId())
                                                                                        .collection("Versions")
                                                                                        .document(version.getId())
                                                                                        .delete();
                                                                            }
                                                                        }
                                                                    }
                                                                });

                                                        // List items
                                                        firestore.collection("Users").document(userId)
                                                                .collection("Main").document(folder.getFolder())
                                                                .collection(folder.getFolder())
                                                                .document(document.getId())
                                                                .collection("List")
                                                                .get()
                                                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                                    @Override
                                                                    public void onComplete(Task<QuerySnapshot> task) {
                                                                        if (task.isSuccessful()) {
                                                                            // List items are removed the same way as versions,
                                                                            // one document per item.
                                                                            for (QueryDocumentSnapshot listItem : task.getResult()) {
                                                                                firestore.collection("Users").document(userId)
                                                                                        .collection("Main").document(folder.getFolder())
                                                                                        .collection(folder.getFolder())
                                                                                        .document(document.getId())
                                                                                        .collection("List")
                                                                                        .document(listItem.getId())
                                                                                        .delete();
                                                                            }
                                                                        }
                                                                    }
                                                                });

                                                        // Favourite
                                                        firestore.collection("Users").document(userId)
                                                                .collection("Favourites")
                                                                .document(document.getId())
                                                                .get()
                                                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                                    @Override
                                                                    public void onComplete(Task<DocumentSnapshot> task) {
                                                                        if (task.isSuccessful()) {
                                                                            // This snapshot is the Favourites entry, whose id
                                                                            // equals the note id, so the delete targets the path
                                                                            // just read. exists() skips notes that were never
                                                                            // favourited.
                                                                            DocumentSnapshot document = task.getResult();

                                                                            if (document.exists()) {
                                                                                firestore.collection("Users").document(userId)
                                                                                        .collection("Favourites")
                                                                                        .document(document.getId())
                                                                                        .delete();
                                                                            }
                                                                        }
                                                                    }
                                                                });

                                                        // Documents inside folder
                                                        firestore.collection("Users").document(userId)
                                                                .collection("Main").document(folder.getFolder())
                                                                .collection(folder.getFolder())
                                                                .document(document.getId())
                                                                .delete();
                                                    }

                                                    // Folder to be deleted
                                                    firestore.collection("Users").document(userId)
                                                            .collection("Main").document(folder.getFolder())
                                                            .delete();

                                                    if (getActivity() != null) {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_folder_deleted), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    // When the notes cannot be read, nothing is deleted,
                                                    // not even the folder document.
                                                    if (getActivity() != null) {
                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_internet_required), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        });
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }

                    // The sheet closes in both branches, including when the folder is protected
                    // and no dialog opens.
                    if (bottomSheet.isSheetShowing()) {
                        bottomSheet.dismissSheet();
                    }
                }
            });

            ConstraintLayout containerEditFolder = getActivity().findViewById(R.id.containerEditFolder);
            containerEditFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFolderDialog(true, folder.getFolder(), folder.getFolderDate());
                    if (bottomSheet.isSheetShowing()) {
                        bottomSheet.dismissSheet();
                    }
                }
            });
        }
    }

    /**
     * Builds the create or edit dialog with a name field and seven colour rows, each with a dot
     * that marks the current choice. The choice lives in the folderColor field rather than in the
     * dialog. FolderSaveListener reads that field, together with the name field or originalName,
     * when OK is pressed.
     */
    private void showFolderDialog(boolean isEdit, String folder, String color) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View editTextLayout = inflater.inflate(R.layout.prompt_new_folder, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(editTextLayout);

        // In create mode this is the empty string passed in and goes unused, because
        // FolderSaveListener reads the typed name instead.
        final String originalName = folder;

        final EditText nameInput = editTextLayout.findViewById(R.id.editTextDialogUserInput);
        TextView title = editTextLayout.findViewById(R.id.textView1);

        // Edit mode hides the name field, so only the colour can change and the folder keeps
        // originalName as its document id.
        if (isEdit) {
            folderColor = color;
            nameInput.setVisibility(View.GONE);
            title.setText(getResources().getString(R.string.options_menu_edit_folder));
        } else {
            folderColor = "default";
            nameInput.setVisibility(View.VISIBLE);
        }

        final ImageView imageViewDefaultDot = editTextLayout.findViewById(R.id.imageViewDefaultDot);
        final ImageView imageViewGreenDot = editTextLayout.findViewById(R.id.imageViewGreenDot);
        final ImageView imageViewBlueDot = editTextLayout.findViewById(R.id.imageViewBlueDot);
        final ImageView imageViewRedDot = editTextLayout.findViewById(R.id.imageViewRedDot);
        final ImageView imageViewYellowDot = editTextLayout.findViewById(R.id.imageViewYellowDot);
        final ImageView imageViewPinkDot = editTextLayout.findViewById(R.id.imageViewPinkDot);
        final ImageView imageViewOrangeDot = editTextLayout.findViewById(R.id.imageViewOrangeDot);

        // Only the dot for the starting colour is made visible here, and the rest keep whatever
        // visibility the layout gave them. An unknown colour marks the default dot.
        switch (folderColor) {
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
            case "default":
            default:
                imageViewDefaultDot.setVisibility(View.VISIBLE);
                break;
        }

        LinearLayout layoutDefault = editTextLayout.findViewById(R.id.layoutDefault);
        // Each colour row stores its value in folderColor and shows only its own dot while hiding
        // the other six, so the visible dot always matches the stored value.
        layoutDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderColor = "default";

                imageViewDefaultDot.setVisibility(View.VISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout layoutGreen = editTextLayout.findViewById(R.id.layoutGreen);
        layoutGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderColor = "green";

                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.VISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout layoutBlue = editTextLayout.findViewById(R.id.layoutBlue);
        layoutBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderColor = "blue";

                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.VISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout layoutRed = editTextLayout.findViewById(R.id.layoutRed);
        layoutRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderColor = "red";

                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.VISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout layoutYellow = editTextLayout.findViewById(R.id.layoutYellow);
        layoutYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderColor = "yellow";

                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.VISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout layoutPink = editTextLayout.findViewById(R.id.layoutPink);
        layoutPink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderColor = "pink";

                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.VISIBLE);
                imageViewOrangeDot.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout layoutOrange = editTextLayout.findViewById(R.id.layoutOrange);
        layoutOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderColor = "orange";

                imageViewDefaultDot.setVisibility(View.INVISIBLE);
                imageViewGreenDot.setVisibility(View.INVISIBLE);
                imageViewBlueDot.setVisibility(View.INVISIBLE);
                imageViewRedDot.setVisibility(View.INVISIBLE);
                imageViewYellowDot.setVisibility(View.INVISIBLE);
                imageViewPinkDot.setVisibility(View.INVISIBLE);
                imageViewOrangeDot.setVisibility(View.VISIBLE);
            }
        });

        // Back presses and outside taps cannot close the dialog. Pressing OK dismisses it even
        // when FolderSaveListener rejects the name, so a rejected name means opening the dialog
        // again.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok), new FolderSaveListener(this, isEdit, nameInput, originalName));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel leaves folderColor at the last colour picked; the next dialog resets it
                // before use.
                dialog.cancel();

                if (getActivity() != null) {
                    AppUtils.hideKeyboard(getActivity());
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the field's text, trimmed and lowercased, to SearchActivity as "searchTerm", then
     * hides the keyboard and logs a "search" event with the same term. For example, "  Shopping
     * List " is sent as "shopping list". An empty field still starts the activity with an empty
     * term.
     */
    private void performSearch() {
        if (getActivity() != null) {
            // Fetch the search term
            String searchTerm = searchField.getText().toString().trim().toLowerCase();

            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
            searchIntent.putExtra("searchTerm", searchTerm);  // Pass searchTerm to SearchActivity
            startActivity(searchIntent);

            AppUtils.hideKeyboard(getActivity());

            // Log the event to analytics
            Bundle bundle = new Bundle();
            bundle.putString("search_term", searchTerm);
            analytics.logEvent("search", bundle);
        }
    }

    /**
     * Builds a new FoldersAdapter for Users/{userId}/Main, ordered by the "folderSort" preference,
     * attaches it to the recycler view and wires its click, long-click and menu callbacks. Every
     * theme apply, layout toggle and sort change calls it, and each call replaces the previous
     * adapter.
     */
    private void loadFolders() {
        if (getActivity() == null) {
            return;
        }

        if (userId != null) {
            // Get folders
            Query mainQuery = firestore.collection("Users").document(userId)
                    .collection("Main");

            // "folder", or no stored value, orders by name; any other stored value orders by
            // folderDate. Both orders are ascending.
            String sortType = prefs.getString("folderSort", "folder");
            if (sortType != null) {
                if (sortType.equals("folder")) {
                    mainQuery = mainQuery.orderBy("folder", Query.Direction.ASCENDING);
                } else {
                    mainQuery = mainQuery.orderBy("folderDate", Query.Direction.ASCENDING);
                }
            } else {
                mainQuery = mainQuery.orderBy("folder", Query.Direction.ASCENDING);
            }

            // FirebaseUI maps each folder document to a Folder through these options.
            FirestoreRecyclerOptions.Builder<Folder> foldersOptions = new FirestoreRecyclerOptions.Builder<Folder>();
            foldersOptions.setQuery(mainQuery, Folder.class);
            FirestoreRecyclerOptions<Folder> options = foldersOptions.build();
            // The previous adapter is stopped and replaced. Click listeners belong to this instance,
            // which is why they are set again below.
            if (foldersAdapter != null) {
                foldersAdapter.stopListening();
            }
            // darkMode and gridLayout are passed as values when the adapter is built, so a change
            // to either needs a new adapter.
            foldersAdapter = new FoldersAdapter(options, getActivity(), darkMode, gridLayout);
            foldersAdapter.stopListening();
            recyclerView.setAdapter(foldersAdapter);
            // Listening starts only once the adapter is attached to the recycler view.
            foldersAdapter.startListening();

            // Listeners are set on this new instance; the replaced adapter kept its own and is no
            // longer attached.
            foldersAdapter.setClickListener(new FoldersAdapter.OnFolderClickListener() {

                @Override
                public void onItemClick(DocumentSnapshot snapshot, int position) {
                    adManager.showAdIfDue();

                    if (getActivity() == null) {
                        return;
                    }

                    // Set scrolling location
                    recyclerView.smoothScrollToPosition(position);

                    // Send user to notes view
                    Folder folder = snapshot.toObject(Folder.class);
                    // toObject returns null for a snapshot without data, and the tap then does
                    // nothing beyond the scroll.
                    if (folder != null) {
                        Bundle bundle = new Bundle();
                        // NotesFragment receives the folder name under "selectedFolder", and
                        // MainActivity shows it with the tag "notes"; the cast requires this
                        // fragment to be hosted by MainActivity.
                        bundle.putString("selectedFolder", folder.getFolder());
                        Fragment fragment = new NotesFragment();
                        fragment.setArguments(bundle);
                        ((MainActivity)getActivity()).showFragment(fragment, "notes");
                    }
                }

            });

            // A long press and the item menu both open the same options sheet for the tapped
            // folder.
            foldersAdapter.setLongClickListener(new FoldersAdapter.OnFolderLongClickListener() {

                @Override
                public void onItemLongClick(DocumentSnapshot snapshot, int position) {
                    showFolderOptions(snapshot.toObject(Folder.class));
                }

            });

            foldersAdapter.setMenuListener(new FoldersAdapter.OnFolderMenuClickListener() {

                @Override
                public void onMenuItemClick(DocumentSnapshot snapshot, int position) {
                    showFolderOptions(snapshot.toObject(Folder.class));
                }

            });
        } else {
            // Without a user id no query runs, and any adapter already attached stays in place.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }

}
