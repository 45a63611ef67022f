/*
 * Searches the user's notes held in a local database and shows the matches along with a list of
 * recent searches. onCreate applies an accent theme from shared preferences, binds the views and
 * picks a grid or list layout. It then calls loadNotes, which copies every folder's notes from
 * Firestore into the local database and calls performSearch as each folder arrives. performSearch
 * reads the text field, records the term as a recent search, queries the local database and
 * rebuilds both adapters. The keyboard search action, suggestion taps, recent-search taps and the
 * layout toggle all go through performSearch, which relies on the views and repository that
 * onCreate sets up.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.actions.AdStateCallback;
import com.dalrofen.note_ify.actions.NoteMenu;
import com.dalrofen.note_ify.actions.SearchSuggestions;
import com.dalrofen.note_ify.adapter.NoteAdapter;
import com.dalrofen.note_ify.adapter.RecentSearchAdapter;
import com.dalrofen.note_ify.adapter.SearchArrayAdapter;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Folder;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.RecentSearch;
import com.dalrofen.note_ify.util.AppUtils;
import com.dalrofen.note_ify.view.CustomLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements AdStateCallback {

    private RecyclerView recyclerView, recentSearchesRecycler;
    private BottomSheetLayout bottomSheet;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Both flags are read from shared preferences in onCreate and default to true.
     * gridOnSearchActivity is flipped and saved again by the list/grid icon, and it is passed to
     * every new NoteAdapter.
     */
    private boolean darkModeOn, gridOnSearchActivity;
    private DatabaseRepository database;
    private AutoCompleteTextView searchField;
    /**
     * userId comes from the current Firebase user, or from the "userId" preference when no user is
     * signed in. searchTerm is overwritten from the field on every performSearch, so the intent
     * extra only sets the field's starting text.
     */
    private String userId, searchTerm, accentColor;
    private FirebaseAnalytics analytics;
    /**
     * Holds the latest search results. performSearch replaces this list with the repository's
     * result each time and hands the same list to the note adapter.
     */
    private List<Note> notes = new ArrayList<>();
    private FirebaseFirestore firestore;
    private AppBarLayout appBarLayout;
    private ImageView backButton;
    private TextView recentSearchesLabel;

    /**
     * The status bar gets the dark primary color, and SYSTEM_UI_FLAG_VISIBLE clears any
     * light-status-bar flag so the status bar icons draw light on the dark bar.
     */
    private void applyDarkTheme() {
        //Change statusbar and navbar color
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.darkModePrimary));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        //Set colors of views
        coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        ImageViewCompat.setImageTintList(backButton, ContextCompat.getColorStateList(this, R.color.darkModeText));
        recentSearchesLabel.setTextColor(getResources().getColor(R.color.darkModeText));
        searchField.setBackgroundResource(R.drawable.rounded_edges_dark_secondary);
        searchField.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.darkModeSecondary));
        searchField.setTextColor(getResources().getColor(R.color.darkModeText));
        searchField.setHintTextColor(getResources().getColor(R.color.darkModeTextSecondary));
        searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search_white), null, null, null);
    }

    /**
     * Used when dark mode is off. Only the status bar color depends on the Android version; the
     * view colors below are the same on every version.
     */
    private void applyLightTheme() {
        //Change statusbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            if (accentColor != null) {
                switch (accentColor) {
                    // default matches any value other than the five names below, including the
                    // stored "default". A null accent skips the switch and leaves the theme's own
                    // status bar color.
                    default:
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
                        break;
                    case "red":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.reminder));
                        break;
                    case "orange":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.voiceNote));
                        break;
                    case "yellow":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingYellow));
                        break;
                    case "pink":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingPink));
                        break;
                    case "blue":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingBlue));
                        break;
                }
            }
        }

        //Set colors of views
        coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ImageViewCompat.setImageTintList(backButton, ContextCompat.getColorStateList(this, R.color.textPrimary));
        recentSearchesLabel.setTextColor(getResources().getColor(R.color.textPrimary));
        searchField.setBackgroundResource(R.drawable.rounded_edges_white_box);
        searchField.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
        searchField.setTextColor(getResources().getColor(R.color.textPrimary));
        searchField.setHintTextColor(getResources().getColor(R.color.textSecondary));
        searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search), null, null, null);
    }

    /**
     * Reads in two levels: first the folder documents under Users/{userId}/Main, then each
     * folder's note collection at Main/{folderTitle}/{folderTitle}. The local notes table is
     * cleared only once the folder list succeeds, so a failed folder-list query leaves the
     * previous local copy in place. Without a user id nothing is read and an error toast is shown.
     */
    private void loadNotes() {
        if(userId!=null){
            firestore.collection("Users").document(userId).collection("Main").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if(task.isSuccessful()) {
                        // This runs once the folder list has loaded. A folder whose query fails
                        // puts nothing back.
                        database.clearNotes();
                        for(QueryDocumentSnapshot document: task.getResult()) {
                            Folder folder = document.toObject(Folder.class);
                            String folderTitle = folder.getFolder();
                            // Each folder's query completes on its own. With three folders this
                            // listener runs three times, each time adding that folder's notes and
                            // rerunning performSearch, so the results grow as folders arrive.
                            firestore.collection("Users").document(userId).collection("Main").document(folderTitle).collection(folderTitle).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if(task.isSuccessful()) {
                                        for(QueryDocumentSnapshot document: task.getResult()) {
                                            Note note = document.toObject(Note.class);
                                            String note_id = note.getNoteId();
                                            String noteTitle = note.getTitle();
                                            String description = note.getDescription();
                                            String noteAuthor = note.getAuthor();
                                            String datePublished = note.getDatePublished();
                                            String attachmentUrl = note.getAttachmentUrl();
                                            String attachmentName = note.getAttachmentName();
                                            String audioUrl = note.getAudioUrl();
                                            String audioZipUrl = note.getAudioZipUrl();
                                            String audioZipName = note.getAudioZipName();
                                            String imageUrl = note.getImageUrl();
                                            String videoUrl = note.getVideoUrl();
                                            String viewType = note.getViewType();
                                            String webViewType = note.getWebViewType();
                                            String tags = note.getTags();
                                            String topic = note.getTopic();
                                            String category = note.getCategory();
                                            String owner = note.getOwner();
                                            int likes = note.getLikes();
                                            // Rebuilding the note attaches folderTitle from the
                                            // enclosing folder document, so each local row records
                                            // its folder. openNoteOptions later passes
                                            // note.getFolder() to the note menu.
                                            Note newNote = new Note(note_id, noteTitle, description, noteAuthor, datePublished, attachmentUrl, attachmentName, audioUrl, audioZipUrl, audioZipName, imageUrl, videoUrl, viewType, webViewType, tags, topic, category, owner, likes, folderTitle);
                                            database.addNote(newNote);
                                        }
                                        // Runs once for each folder that loads, so the field text
                                        // is read again and recorded as a recent search each time.
                                        performSearch();
                                    }
                                }
                            });
                        }
                    }else{
                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            Toast.makeText(SearchActivity.this, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }

    private void openNoteOptions(Note note) {
        NoteMenu noteMenu = new NoteMenu(SearchActivity.this);
        noteMenu.showMenu(bottomSheet, note, note.getFolder(), SearchActivity.this);
    }

    /**
     * Lowercases the trimmed field text, so "  Math " and "math" search and are stored as the same
     * recent term.
     */
    private void performSearch() {
        //Set searchTerm
        searchTerm = searchField.getText().toString().trim().toLowerCase();

        //Save searchTerm to recentSearches database
        List<String> recentSearches = new ArrayList<>();
        for(RecentSearch recentSearch: database.getRecentSearches()) {
            recentSearches.add(recentSearch.getSearchTerm());
        }

        //Databases
        if(recentSearches.contains(searchTerm)||searchTerm.equals("")){
            if(recentSearches.contains(searchTerm)){
                //Delete then add
                long deleteId = database.findTimeStampBySearchTerm(searchTerm);
                RecentSearch deleteSearch = new RecentSearch(deleteId, searchTerm);
                database.deleteRecentSearch(deleteSearch);
                long addId = System.currentTimeMillis();
                RecentSearch addSearch = new RecentSearch(addId, searchTerm);
                database.addRecentSearch(addSearch);
            }
        }else{
            long id = System.currentTimeMillis();
            RecentSearch recentSearch = new RecentSearch(id, searchTerm);
            database.addRecentSearch(recentSearch);
        }

        //Search database for notes
        notes.clear();
        notes = database.searchNotes(searchTerm);

        //Create adapter for recyclerView
        NoteAdapter note_adapter = new NoteAdapter(notes, SearchActivity.this, firestore, userId, analytics, database, darkModeOn, accentColor, gridOnSearchActivity);
        recyclerView.setAdapter(note_adapter);

        //Set onLongClickListener to recyclerView
        note_adapter.setLongClickListener(new NoteAdapter.LongClickListener() {
            @Override
            public void onNoteLongClick(Note note, int pos) {
                openNoteOptions(note);
            }
        });

        //Set onMenuClickListener to recyclerView
        note_adapter.setMenuClickListener(new NoteAdapter.MenuClickListener() {
            @Override
            public void onMenuClick(Note note, int pos) {
                openNoteOptions(note);
            }
        });

        //Check if recentSearches list is empty
        List<RecentSearch> storedRecentSearches = database.getRecentSearches();

        if(storedRecentSearches.isEmpty()){
            recentSearchesRecycler.setVisibility(View.GONE);
            recentSearchesLabel.setVisibility(View.GONE);
        }else{
            recentSearchesRecycler.setVisibility(View.VISIBLE);
            recentSearchesLabel.setVisibility(View.VISIBLE);
        }

        //Create adapter for recent searches recyclerView
        recentSearchesRecycler.setAdapter(new RecentSearchAdapter(SearchActivity.this, darkModeOn, storedRecentSearches, accentColor, new RecentSearchAdapter.OnRecentSearchClickListener() {
            @Override
            public void onSearchClick(RecentSearch recentSearch) {
                searchField.setText(recentSearch.getSearchTerm());
                // Puts the tapped term back in the field and reruns the search. Stored terms are
                // already lowercased, so the term matches the existing entry and moves to a fresh
                // timestamp through the delete-then-add branch.
                searchTerm = searchField.getText().toString().trim();
                performSearch();
            }
        }));
    }

    @Override
    public void onAdStateChanged(boolean isLoaded) {
        //Reload notes when notified
        if(isLoaded){
            loadNotes();
        }
    }

    @Override
    public void onBackPressed() {
        if(bottomSheet.isSheetShowing()){
            bottomSheet.dismissSheet();
        }else{
            super.onBackPressed();
            finish();
            AppUtils.transitionAnimation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Shared preferences
        SharedPreferences sharedPrefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // The preference defaults are the "default" accent, dark mode on and grid layout on.
        accentColor = sharedPrefs.getString("accentColor", "default");
        darkModeOn = sharedPrefs.getBoolean("darkModeOn", true);
        gridOnSearchActivity = sharedPrefs.getBoolean("gridOnSearchActivity", true);
        // setTheme runs before super.onCreate and setContentView so that the accent style applies
        // to the inflated layout.
        if(accentColor!=null) {
            switch (accentColor) {
                default:
                    setTheme(R.style.NoActionBar);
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
                case "blue":
                    setTheme(R.style.Blue);
                    break;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //Get intent
        Bundle extras = getIntent().getExtras();
        // The "searchTerm" extra is optional. Without it the field starts empty, and the first
        // performSearch searches for the empty term.
        if(extras!=null){
            searchTerm = extras.getString("searchTerm");
        }

        analytics = FirebaseAnalytics.getInstance(this);

        //Initialize FirebaseFirestore variable
        firestore = FirebaseFirestore.getInstance();

        //Get current userId
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user!=null){
            userId = user.getUid();
        }
        // Falls back to the id saved in preferences at sign-in when FirebaseAuth has no current
        // user, so loadNotes can still query. If both are missing, userId stays null and loadNotes
        // shows an error.
        if(userId==null){
            userId = sharedPrefs.getString("userId", null);
        }

        database = new DatabaseRepository(getApplication());

        bottomSheet = findViewById(R.id.bottomsheet);
        coordinatorLayout = findViewById(R.id.container);
        appBarLayout = findViewById(R.id.appBarLayout);
        // A null outline provider removes the app bar's elevation shadow.
        appBarLayout.setOutlineProvider(null);

        //Set drawable for list/grid icon
        ImageView imageViewListGrid = findViewById(R.id.imageViewListGrid);
        // The icon shows the layout a tap would switch to: a list icon in grid mode and a grid
        // icon in list mode, in a light or dark variant to suit the theme.
        if(darkModeOn){
            if(gridOnSearchActivity){
                imageViewListGrid.setImageResource(R.drawable.icon_list_white);
            }else{
                imageViewListGrid.setImageResource(R.drawable.icon_grid_light);
            }
        }else{
            if(gridOnSearchActivity){
                imageViewListGrid.setImageResource(R.drawable.icon_list_black);
            }else{
                imageViewListGrid.setImageResource(R.drawable.icon_grid_dark);
            }
        }

        //Create layout managers
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        // Both managers are created once and reused by the toggle, so switching back and forth
        // allocates nothing new. The grid uses two vertical columns.
        CustomLayoutManager listLayoutManager = new CustomLayoutManager(this);

        //Set onClickListener to icon
        imageViewListGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch swaps the layout manager, then reruns performSearch so a new adapter
                // is built with the updated flag. It then saves the flag with apply, which writes
                // asynchronously, and swaps the icon.
                SharedPreferences.Editor editor = sharedPrefs.edit();

                //Set boolean and change icon and change layoutManager
                if(gridOnSearchActivity){
                    //List
                    gridOnSearchActivity = false;
                    recyclerView.setLayoutManager(listLayoutManager);
                    performSearch();

                    editor.putBoolean("gridOnSearchActivity", gridOnSearchActivity);
                    editor.apply();

                    if(darkModeOn) {
                        imageViewListGrid.setImageResource(R.drawable.icon_grid_light);
                    }else{
                        imageViewListGrid.setImageResource(R.drawable.icon_grid_dark);
                    }
                }else{
                    //Grid
                    gridOnSearchActivity = true;
                    recyclerView.setLayoutManager(gridLayoutManager);
                    performSearch();

                    editor.putBoolean("gridOnSearchActivity", gridOnSearchActivity);
                    editor.apply();

                    if(darkModeOn) {
                        imageViewListGrid.setImageResource(R.drawable.icon_list_white);
                    }else{
                        imageViewListGrid.setImageResource(R.drawable.icon_list_black);
                    }
                }
            }
        });

        //Initialize RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size,
        // which skips full relayouts.
        recyclerView.setHasFixedSize(true);
        // Turning off change animations stops the cross-fade flash when an item updates in place.
        // The cast assumes the animator is a SimpleItemAnimator.
        if(recyclerView.getItemAnimator()!=null){
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        //Check which layoutManager is being used from bool and set as layout manager
        if(gridOnSearchActivity){
            recyclerView.setLayoutManager(gridLayoutManager);
        }else{
            recyclerView.setLayoutManager(listLayoutManager);
        }

        //Initialize textView
        recentSearchesLabel = findViewById(R.id.textViewRecent);

        recentSearchesRecycler = findViewById(R.id.recent_searches_recycler);
        recentSearchesRecycler.setLayoutManager(new CustomLayoutManager(SearchActivity.this));
        recentSearchesRecycler.setHasFixedSize(true);
        // With nested scrolling off, the recent-searches list scrolls along with its parent.
        recentSearchesRecycler.setNestedScrollingEnabled(false);

        //Initialize EditText and set OnEditorActionListener and set text
        searchField = findViewById(R.id.searchField);
        searchField.setText(searchTerm);
        // Only the keyboard's search action is consumed. Other actions return false and fall
        // through to the default handling.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //Perform search
                    performSearch();

                    //Log Firebase Analytics
                    Bundle bundle = new Bundle();
                    // searchTerm is logged after performSearch has run, so the event carries the
                    // trimmed, lowercased term.
                    bundle.putString("search_term", searchTerm);
                    analytics.logEvent("search", bundle);

                    AppUtils.transitionAnimation(SearchActivity.this);
                    handled = true;
                }
                return handled;
            }
        });

        //Initialize autoCompleteTextView and create array adapter and set adapter
        SearchArrayAdapter searchArrayAdapter = new SearchArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, SearchSuggestions.getSuggestions(this));
        searchField.setAdapter(searchArrayAdapter);

        //Set onItemClickListener
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                //Perform search
                performSearch();

                //Log Firebase Analytics
                Bundle bundle = new Bundle();
                bundle.putString("search_term", searchTerm);
                analytics.logEvent("search", bundle);

                AppUtils.transitionAnimation(SearchActivity.this);
            }
        });

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Theme colors are applied only after every view is bound, because both theme methods
        // write to the search field, label and back button.
        if(darkModeOn){
            applyDarkTheme();
        }else{
            applyLightTheme();
        }

        // Nothing is searched at startup until loadNotes has loaded at least one folder.
        loadNotes();
    }
}
