/*
 * Shows the current user's favourited notes from the Firestore collection
 * Users/{userId}/Favourites in a RecyclerView, with a search field, a sort sheet and a list/grid
 * toggle. onCreateView reads the theme, accent, layout and user settings from the "sharedPrefs"
 * preferences, wires the toolbar controls, applies the dark or light theme and then calls
 * loadNotes. loadNotes is the one place that builds the StarredAdapter, from the stored sort and
 * the gridOn flag; the sort rows and the layout toggle both save their choice to preferences and
 * then call it again. A tap opens the note through NoteSaver, while a long press or the menu
 * button converts the document to a Favourite and shows NoteMenu in the activity's bottom sheet. A
 * search leaves this screen by starting SearchActivity with the lowercased term.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.SearchActivity;
import com.dalrofen.note_ify.actions.NoteMenu;
import com.dalrofen.note_ify.actions.NoteSaver;
import com.dalrofen.note_ify.actions.ProfilePicLoader;
import com.dalrofen.note_ify.actions.SearchSuggestions;
import com.dalrofen.note_ify.adapter.SearchArrayAdapter;
import com.dalrofen.note_ify.adapter.StarredAdapter;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.util.AppUtils;
import com.dalrofen.note_ify.view.CustomLayoutManager;

/**
 * Fields are assigned in onCreateView and read later by listeners and by loadNotes, so they are
 * only usable after a creation pass that had an activity.
 */
public class StarredFragment extends Fragment {

    /**
     * True for a two-column grid. It is read from "gridOnStarredFragment" (default true), flipped
     * by the toggle and passed to each new adapter.
     */
    private boolean gridOn;
    /**
     * Read once per onCreateView (default true). It picks the sort sheet layout, the toggle icons
     * and the theme, and it is passed to each adapter.
     */
    private boolean darkModeOn;
    /**
     * The adapter currently set on recyclerView. It is null until loadNotes runs with a user id,
     * and each later loadNotes call replaces it.
     */
    private StarredAdapter adapter;
    private AutoCompleteTextView searchField;
    private RecyclerView recyclerView;
    private ImageView sortImage;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private BottomNavigationView bottomNav;
    private BottomSheetLayout bottomSheet;
    private FirebaseFirestore firestore;
    private FirebaseAnalytics analytics;
    private SharedPreferences sharedPrefs;
    /**
     * "orange", "red", "blue", "yellow" and "pink" select matching colours. Any other value,
     * including the "default" fallback, gets the green bottom-nav selector in both themes.
     */
    private String accentColor;
    private DatabaseRepository database;
    /**
     * The Firebase uid when signed in, else the uid saved under "userId". If both are missing it
     * stays null, and loadNotes shows an error toast instead of querying.
     */
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_starred, container, false);
        // When getActivity() is null, no setup runs and the inflated view comes back with every field left
        // null. The adapter then stays null, which onStart and onStop check for.
        if (getActivity() != null) {
            database = new DatabaseRepository(getActivity().getApplication());
            sharedPrefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
            // One editor is shared by the sort rows and the layout toggle. apply updates the
            // in-memory preferences at once and writes to disk later, so the loadNotes call right
            // after a put already reads the new "sort" value.
            final SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();

            // Fallbacks when nothing is stored: accent "default" (green), dark mode on, grid
            // layout on.
            accentColor = sharedPrefs.getString("accentColor", "default");
            darkModeOn = sharedPrefs.getBoolean("darkModeOn", true);
            gridOn = sharedPrefs.getBoolean("gridOnStarredFragment", true);

            firestore = FirebaseFirestore.getInstance();
            analytics = FirebaseAnalytics.getInstance(getActivity());
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            if (firebaseUser != null) {
                userId = firebaseUser.getUid();
            }

            // A signed-out user can still see favourites if a uid was saved earlier under
            // "userId".
            if (userId == null) {
                userId = sharedPrefs.getString("userId", null);
            }

            // These views belong to the activity layout, not to rootView, so the hosting activity
            // must provide bottom_nav and bottomsheet. The theme methods recolour bottomNav for
            // the whole activity.
            bottomNav = getActivity().findViewById(R.id.bottom_nav);
            bottomSheet = getActivity().findViewById(R.id.bottomsheet);

            coordinatorLayout = rootView.findViewById(R.id.container);

            appBarLayout = rootView.findViewById(R.id.appBarLayout);
            // A null outline provider removes the shadow the app bar would cast from its
            // elevation.
            appBarLayout.setOutlineProvider(null);

            searchField = rootView.findViewById(R.id.searchField);
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is consumed. Other actions return false so
                    // the default editor handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch();
                        return true;
                    }
                    return false;
                }
            });

            // This local adapter shadows the StarredAdapter field. It only feeds search
            // suggestions to the text field, and the field keeps pointing at the notes adapter.
            SearchArrayAdapter adapter = new SearchArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, SearchSuggestions.getSuggestions(getActivity()));
            searchField.setAdapter(adapter);

            // Picking a suggestion puts it in the field, and the search starts at once without a
            // separate submit.
            searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    performSearch();
                }
            });

            sortImage = rootView.findViewById(R.id.imageViewSort);
            sortImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh sheet view is inflated on every tap, so the click listeners below
                    // are attached to new views each time the sheet opens.
                    if (darkModeOn) {
                        View viewDarkSort = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_sort_dark, bottomSheet, false);
                        bottomSheet.showWithSheetView(viewDarkSort);
                    }
                    else {
                        View viewSort = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_sort, bottomSheet, false);
                        bottomSheet.showWithSheetView(viewSort);
                    }
                    // The sort rows are found through getActivity(), not through the inflated view. So this
                    // lookup must come after the sheet view is handed to bottomSheet. Both the
                    // dark and light sort layouts must define containerSortDate and
                    // containerSortAlphabetical, or findViewById returns null.
                    if (getActivity() != null) {
                        ConstraintLayout date = getActivity().findViewById(R.id.containerSortDate);
                        date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Example: tapping the date row stores "sort" = "date", loadNotes
                                // then orders by datePublished descending, and the sheet is closed
                                // if it is still open.
                                sharedPrefsEdit.putString("sort", "date");
                                sharedPrefsEdit.apply();
                                loadNotes();
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            }
                        });

                        ConstraintLayout alphabetical = getActivity().findViewById(R.id.containerSortAlphabetical);
                        alphabetical.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sharedPrefsEdit.putString("sort", "alphabetical");
                                sharedPrefsEdit.apply();
                                loadNotes();
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }
                            }
                        });
                    }
                }
            });

            // Declared final so the toggle's click listener can change its own icon.
            final ImageView togglelistGrid = rootView.findViewById(R.id.imageViewListGrid);

            // The icon shows the layout a tap would switch to. In grid mode it shows a list icon,
            // in list mode a grid icon, and dark mode uses the light-coloured icons.
            if (darkModeOn) {
                if (gridOn) {
                    togglelistGrid.setImageResource(R.drawable.icon_list_white);
                }
                else  {
                    togglelistGrid.setImageResource(R.drawable.icon_grid_light);
                }
            }
            else {
                if (gridOn) {
                    togglelistGrid.setImageResource(R.drawable.icon_list_black);
                }
                else  {
                    togglelistGrid.setImageResource(R.drawable.icon_grid_dark);
                }
            }

            // Both layout managers are created once and reused by every toggle. The grid has two
            // columns that scroll vertically.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
            final CustomLayoutManager customLayoutManager = new CustomLayoutManager(getActivity());

            togglelistGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout manager is swapped before loadNotes, so the new adapter, built
                    // with the updated gridOn, binds its rows into the matching layout.
                    if (gridOn) {
                        gridOn = false;
                        recyclerView.setLayoutManager(customLayoutManager);
                        loadNotes();

                        // Saved so that the next onCreateView starts in the same layout.
                        sharedPrefsEdit.putBoolean("gridOnStarredFragment", gridOn);
                        sharedPrefsEdit.apply();

                        if (darkModeOn) {
                            togglelistGrid.setImageResource(R.drawable.icon_grid_light);
                        }
                        else  {
                            togglelistGrid.setImageResource(R.drawable.icon_grid_dark);
                        }
                    }
                    else {
                        gridOn = true;
                        recyclerView.setLayoutManager(gridLayoutManager);
                        loadNotes();

                        sharedPrefsEdit.putBoolean("gridOnStarredFragment", gridOn);
                        sharedPrefsEdit.apply();

                        if (darkModeOn) {
                            togglelistGrid.setImageResource(R.drawable.icon_list_white);
                        }
                        else  {
                            togglelistGrid.setImageResource(R.drawable.icon_list_black);
                        }
                    }
                }
            });

            // recyclerView is assigned after the toggle listener is created. That is fine because
            // the listener reads the field only on a click, after onCreateView has finished.
            recyclerView = rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            // With change animations off, an updated row is redrawn in place instead of
            // cross-fading. The cast holds for RecyclerView's default animator.
            if (recyclerView.getItemAnimator() != null) {
                ((androidx.recyclerview.widget.SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            if (gridOn) {
                recyclerView.setLayoutManager(gridLayoutManager);
            }
            else {
                recyclerView.setLayoutManager(customLayoutManager);
            }

            // Both theme methods touch coordinatorLayout, appBarLayout, bottomNav, sortImage and
            // searchField, so this call must stay after all of them are assigned.
            if (darkModeOn) {
                applyDarkTheme();
            }
            else  {
                applyLightTheme();
            }

            ImageView profilePic = rootView.findViewById(R.id.image_view_profile_pic);
            ProfilePicLoader.showProfilePic(getActivity(), profilePic);

            // onCreateView runs before onStart, so after this call onStart finds an adapter to
            // start.
            loadNotes();
        }

        return rootView;
    }

    /**
     * This restarts the Firestore listener that onStop stopped. The adapter is null if creation
     * had no activity or no user id.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.startListening();
        }
    }

    /**
     * Stops snapshot updates while the fragment is not visible. onStart restarts the same adapter.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    /**
     * Paints the window bars, the background, the search field and the bottom navigation for dark
     * mode. Nothing happens when getActivity() is null.
     */
    private void applyDarkTheme() {
        if (getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkModePrimary));
            View decor = getActivity().getWindow().getDecorView();
            // Setting SYSTEM_UI_FLAG_VISIBLE clears every other system UI flag, including the
            // light-status-bar flag, so the status bar icons turn light on the dark bar.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkModeBottomNav));
            sortImage.setImageResource(R.drawable.icon_sort_dark);
            searchField.setBackgroundResource(R.drawable.rounded_edges_dark_secondary);
            searchField.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.darkModeSecondary));
            searchField.setTextColor(getResources().getColor(R.color.darkModeText));
            searchField.setHintTextColor(getResources().getColor(R.color.darkModeTextSecondary));
            searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search_white), null, null, null);

            // A null accent skips tinting, so the bottom nav keeps whatever tint it had before.
            if (accentColor != null) {
                switch (accentColor) {
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_orange));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_red));
                        break;
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_blue));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_dark_pink));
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
     * Light counterpart of applyDarkTheme. On API 23 and later the status bar takes colorPrimary
     * with dark icons, because SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from that level. Below
     * API 23 the bar is tinted with the accent instead: for example "blue" gives handWritingBlue
     * and "default" gives colorAccent. Nothing happens when getActivity() is null.
     */
    private void applyLightTheme() {
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                View decor = getActivity().getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else {
                if (accentColor != null) {
                    switch (accentColor) {
                        case "orange":
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.voiceNote));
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
                        case "pink":
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingPink));
                            break;
                        default:
                            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                            break;
                    }
                }
            }

            // From here on the steps run on every API level.
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            bottomNav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightBottomNav));
            sortImage.setImageResource(R.drawable.icon_sort_light);
            searchField.setBackgroundResource(R.drawable.rounded_edges_white_box);
            searchField.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
            searchField.setTextColor(getResources().getColor(R.color.textPrimary));
            searchField.setHintTextColor(getResources().getColor(R.color.textSecondary));
            searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search), null, null, null);

            if (accentColor != null) {
                switch (accentColor) {
                    case "orange":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_orange));
                        break;
                    case "red":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_red));
                        break;
                    case "blue":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_blue));
                        break;
                    case "yellow":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_yellow));
                        break;
                    case "pink":
                        bottomNav.setItemIconTintList(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
                        bottomNav.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.bottom_nav_selector_pink));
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
     * NoteMenu works on a Note, so every Favourite field is copied into the Note constructor in
     * that constructor's argument order. Reordering either list would silently swap values. The
     * folder is passed both inside the note and as a separate argument.
     */
    private void showFavouriteSheet(Favourite fav) {
        Note note = new Note(fav.getNoteId(), fav.getTitle(), fav.getDescription(), fav.getAuthor(), fav.getDatePublished(), fav.getAttachmentUrl(),
            fav.getAttachmentName(), fav.getAudioUrl(), fav.getAudioZipUrl(), fav.getAudioZipName(), fav.getImageUrl(), fav.getVideoUrl(),
            fav.getViewType(), fav.getWebViewType(), fav.getTags(), fav.getTopic(), fav.getCategory(), fav.getOwner(), fav.getLikes(), fav.getFolder());

        NoteMenu noteMenu = new NoteMenu(getActivity());
        noteMenu.showMenu(bottomSheet, note, fav.getFolder(), null);
    }

    /**
     * Example: "  Algebra " becomes "algebra", which is sent to SearchActivity under "searchTerm"
     * and logged as the analytics SEARCH term. An empty field still starts SearchActivity with an
     * empty term. The keyboard is hidden after the new activity is started.
     */
    private void performSearch() {
        if (getActivity() != null) {
            String term = searchField.getText().toString().trim().toLowerCase();
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("searchTerm", term);
            startActivity(intent);
            AppUtils.hideKeyboard(getActivity());

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, term);
            analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }
    }

    /**
     * Builds a new adapter on every call: on create, on a sort change and on a layout toggle. The
     * field always points at the newest adapter, which is the one onStart and onStop act on.
     */
    private void loadNotes() {
        // When detached, nothing is rebuilt and the current adapter stays in place.
        if (getActivity() != null) {
            if (userId != null) {
                Query query = firestore.collection("Users")
                        .document(userId)
                        .collection("Favourites");

                // "date" is the default. Any other stored value, such as "alphabetical", sorts by
                // title ascending, and a null value falls back to datePublished descending.
                String sort = sharedPrefs.getString("sort", "date");
                if (sort != null) {
                    if (sort.equals("date")) {
                        query = query.orderBy("datePublished", Query.Direction.DESCENDING);
                    }
                    else {
                        query = query.orderBy("title", Query.Direction.ASCENDING);
                    }
                }
                else {
                    query = query.orderBy("datePublished", Query.Direction.DESCENDING);
                }

                // Each document in the query is mapped to Note for the adapter.
                FirestoreRecyclerOptions.Builder optionsBuilder = new FirestoreRecyclerOptions.Builder<>();
                optionsBuilder.setQuery(query, Note.class);

                FirestoreRecyclerOptions options = optionsBuilder
                    .build();

                // The replaced adapter is stopped so its snapshot listener no longer delivers
                // updates once the RecyclerView holds the new one.
                if (adapter != null) {
                    adapter.stopListening();
                }
                adapter = new StarredAdapter(
                        options,
                        getActivity(),
                        firestore,
                        userId,
                        analytics,
                        darkModeOn,
                        database,
                        accentColor,
                        gridOn
                );

                // The new adapter is attached and started here. onStart starts only the adapter that
                // exists when it runs, so an adapter made later would otherwise never listen.
                adapter.stopListening();
                recyclerView.setAdapter(adapter);
                adapter.startListening();

                // Click listeners
                adapter.setClickListener(new StarredAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(DocumentSnapshot documentSnapshot, int position) {
                        // A tap converts the document to a Note and opens it in the note's own
                        // folder. A document that maps to null is ignored.
                        Note note = documentSnapshot.toObject(Note.class);
                        if (note != null) {
                            NoteSaver noteSaver = new NoteSaver(getActivity());
                            noteSaver.openNote(note, note.getFolder(), false, false, null);
                        }
                    }
                });

                adapter.setLongClickListener(new StarredAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(DocumentSnapshot documentSnapshot, int position) {
                        // A long press reads the same document as a Favourite rather than as a
                        // Note, because showFavouriteSheet builds the Note from the Favourite's
                        // fields.
                        Favourite favourite = documentSnapshot.toObject(Favourite.class);
                        if (favourite != null) {
                            showFavouriteSheet(favourite);
                        }
                    }
                });

                // The row's menu button opens the same sheet as a long press.
                adapter.setMenuClickListener(new StarredAdapter.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(DocumentSnapshot documentSnapshot, int position) {
                        Favourite favourite = documentSnapshot.toObject(Favourite.class);
                        if (favourite != null) {
                            showFavouriteSheet(favourite);
                        }
                    }
                });
            }
            else {
                // Without a user id no query is built, and the previous adapter, if any, remains
                // attached.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }
}
