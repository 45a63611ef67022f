/*
 * Shows templates from the Firestore "Templates" collection in a list or a two-column grid, with a
 * horizontal category bar for filtering. onCreate reads the accent color, dark mode, grid choice
 * and user id from shared preferences, builds the views and theme, then calls loadCategories and
 * loadNotes("All"). loadCategories keeps a live snapshot listener that rebuilds the category bar
 * on each change, and a category tap calls loadNotes, which swaps in a new TemplatesAdapter for
 * the matching query. The adapter listens between onStart and onStop, and the category listener is
 * removed in onDestroy.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.adapter.CategoryAdapter;
import com.dalrofen.note_ify.adapter.TemplatesAdapter;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.view.CustomLayoutManager;

import java.util.ArrayList;

public class TemplatesActivity extends AppCompatActivity {

    private FirebaseFirestore firestore;
    private FirebaseAnalytics analytics;
    private String userId;
    private String accentColor;
    private boolean isDarkModeOn;
    /**
     * Grid or list mode. It is passed to every new TemplatesAdapter and flipped by the toggle
     * button.
     */
    private boolean isGridView;
    private TemplatesAdapter adapter;
    /**
     * Handle for the live category query, kept so onDestroy can detach it.
     */
    private ListenerRegistration categoriesRegistration;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ImageView backButton;
    private RecyclerView categoryRecyclerView;
    private RecyclerView recyclerView;

    /**
     * Applies dark-mode colors to the window and the four container views. Every view field used
     * here must already be assigned, which onCreate ensures by calling this only after finding the
     * views.
     */
    private void applyDarkTheme() {
        Window window = this.getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.darkModePrimary));
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any light-status-bar flag and the status
        // bar icons draw light on the dark bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // tint back button with the dark mode text color
        ImageViewCompat.setImageTintList(this.backButton, ContextCompat.getColorStateList(this, R.color.darkModeText));
        this.recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.darkModePrimary));
        this.categoryRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.darkModePrimary));
        this.coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        this.appBarLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
    }

    private void applyLightTheme() {
        // View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M) on. There the bar uses the
        // primary color with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Older versions lack the light-status-bar flag, so the bar takes the accent color
            // instead. For example, "pink" maps to handWritingPink, while "default" (the
            // preference fallback) or any unknown value maps to colorAccent. A null accent leaves
            // the status bar unchanged.
            if (this.accentColor != null) {
                switch (this.accentColor) {
                    case "blue":
                        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingBlue));
                        break;
                    case "red":
                        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.reminder));
                        break;
                    case "yellow":
                        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingYellow));
                        break;
                    case "pink":
                        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingPink));
                        break;
                    case "orange":
                        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.voiceNote));
                        break;
                    default:
                        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
                        break;
                }
            }
        }

        // tint back button with the primary text color
        ImageViewCompat.setImageTintList(this.backButton, ContextCompat.getColorStateList(this, R.color.textPrimary));
        this.recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        this.categoryRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        this.coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        this.appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    private void loadCategories() {
        // collect categories from the templates

        Query categoriesQuery = this.firestore.collection("Templates")
                .orderBy("category", Query.Direction.ASCENDING);

        // Sorted by category ascending, so the bar lists names alphabetically after the fixed
        // entries. The listener stays attached until onDestroy removes it through
        // categoriesRegistration.
        this.categoriesRegistration = categoriesQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
                // On a listener error the existing bar is left as it is.
                if (e != null) return;

                ArrayList<String> categories = new ArrayList<>();
                categories.clear();
                // The bar always starts with the two filters "All" and "New", which loadNotes
                // treats specially. Each distinct category from the documents follows in query
                // order, e.g. categories Work, Home, Work give [All, New, Home, Work].
                categories.add("All");
                categories.add("New");

                for (QueryDocumentSnapshot document : value) {
                    Note note = document.toObject(Note.class);

                    if (!categories.contains(note.getCategory()) && !note.getCategory().equals("All")) {
                        categories.add(note.getCategory());
                    }
                }

                // A new CategoryAdapter and click listener are built for every snapshot. The
                // highlight is set back to "All" when the guard below allows it, without reloading
                // the templates list.
                final CategoryAdapter categoryAdapter = new CategoryAdapter(isDarkModeOn, accentColor, TemplatesActivity.this, categories);
                categoryRecyclerView.setAdapter(categoryAdapter);

                // Selection is applied only when the bar is not mid-layout and not scrolling,
                // since RecyclerView does not accept adapter changes during a layout pass.
                if (!categoryRecyclerView.isComputingLayout() && categoryRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                    categoryAdapter.setSelected("All");

                categoryAdapter.setListener(new CategoryAdapter.OnCategoryClickListener() {
                    @Override
                    public void onCategoryClick(String category, int position) {

                        // select category
                        if (!categoryRecyclerView.isComputingLayout() && categoryRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                            categoryAdapter.setSelected(category);

                        categoryRecyclerView.smoothScrollToPosition(position);

                        // update notes
                        loadNotes(category);
                    }
                });

            }
        });
    }

    /**
     * Swaps the template list to a new FirestoreRecyclerAdapter built for the filter. "All" and
     * "New" are reserved values, and any other string is taken as a category name.
     */
    private void loadNotes(String filter) {
        // Filter notes based on category
        Query baseQuery = this.firestore.collection("Templates");

        Query query;

        // "All" ranks by likes and "New" by newest datePublished. A category name such as "Work"
        // returns only documents whose category is "Work", newest first.
        if (filter.equals("All"))
            query = baseQuery.orderBy("likes", Query.Direction.DESCENDING);
        else if (filter.equals("New"))
            query = baseQuery.orderBy("datePublished", Query.Direction.DESCENDING);
        else
            query = baseQuery.whereEqualTo("category", filter)
                    .orderBy("datePublished", Query.Direction.DESCENDING);

        FirestoreRecyclerOptions.Builder<Note> optionsBuilder = new FirestoreRecyclerOptions.Builder<Note>();
        optionsBuilder.setQuery(query, Note.class);
        FirestoreRecyclerOptions<Note> options = optionsBuilder.build();

        // The old adapter stops listening before it is replaced, so its Firestore listener does
        // not keep running for a list that is no longer shown.
        if (this.adapter != null)
            this.adapter.stopListening();
        // The adapter takes the current grid flag and theme, so a layout change needs a new
        // adapter; this is why the toggle calls this method.
        this.adapter = new TemplatesAdapter(options, this, this.firestore, this.userId, this.analytics, this.isDarkModeOn, this.accentColor, this.isGridView);

        this.recyclerView.setAdapter(adapter);
        // Started here directly because reloads from a category tap or the toggle happen while the
        // activity is already started, and onStart will not run again.
        this.adapter.startListening();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);

        // load shared preferences
        final SharedPreferences preferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Defaults when nothing is saved: accent "default", dark mode on and grid view on.
        this.accentColor = preferences.getString("accentColor", "default");
        this.isDarkModeOn = preferences.getBoolean("darkModeOn", true);
        this.isGridView = preferences.getBoolean("gridOnTemplatesFragment", true);

        // initialize firebase
        this.firestore = FirebaseFirestore.getInstance();
        this.analytics = FirebaseAnalytics.getInstance(this);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) this.userId = currentUser.getUid();
        if (this.userId == null) this.userId = preferences.getString("userId", null); // loads userId from preferences if its still null

        // initialize variables
        this.coordinatorLayout = findViewById(R.id.container);
        this.appBarLayout = findViewById(R.id.appBarLayout);
        // A null outline provider removes the app bar's elevation shadow.
        this.appBarLayout.setOutlineProvider(null);
        this.backButton = findViewById(R.id.imageViewBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.categoryRecyclerView = findViewById(R.id.scrollView);
        this.categoryRecyclerView.setHasFixedSize(true);
        this.categoryRecyclerView.setNestedScrollingEnabled(false);
        this.categoryRecyclerView.setLayoutManager(new CustomLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ImageView list_grid = findViewById(R.id.imageViewListGrid);
        // The toggle icon shows the mode a tap switches to: grid view shows a list icon and list
        // view a grid icon, each in a light or dark variant for the theme.
        if (this.isDarkModeOn) {
            if (this.isGridView)
                list_grid.setImageResource(R.drawable.icon_list_white);
            else
                list_grid.setImageResource(R.drawable.icon_grid_light);
        } else {
            if (this.isGridView)
                list_grid.setImageResource(R.drawable.icon_list_black);
            else
                list_grid.setImageResource(R.drawable.icon_grid_dark);
        }

        // create grid layout manager and list layout manager for switching views
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        // Both layout managers are created once and reused by the toggle, with the grid above
        // having two columns.
        final CustomLayoutManager layoutManager = new CustomLayoutManager(this);

        // set on click listener
        list_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips isGridView, swaps the layout manager, reloads with "All" whatever
                // category was highlighted, and saves the choice for the next launch. recyclerView
                // is assigned later in onCreate, which works because taps only arrive after
                // onCreate returns.
                final SharedPreferences.Editor editor = preferences.edit();

                // check if grid or list view
                if (isGridView) {
                    // grid view
                    isGridView = false;
                    // switch to list layout manager
                    recyclerView.setLayoutManager(layoutManager);
                    // update recycler view
                    loadNotes("All");
                    // update shared preferences
                    editor.putBoolean("gridOnTemplatesFragment", isGridView);
                    editor.apply();

                    // update imageview src
                    if (isDarkModeOn)
                        list_grid.setImageResource(R.drawable.icon_grid_light);
                    else
                        list_grid.setImageResource(R.drawable.icon_grid_dark);
                } else {
                    // list view
                    isGridView = true;
                    // switch to grid layout manager
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // update recycler view
                    loadNotes("All");
                    // update shared preferences
                    editor.putBoolean("gridOnTemplatesFragment", isGridView);
                    editor.apply();

                    // update imageview src
                    if (isDarkModeOn)
                        list_grid.setImageResource(R.drawable.icon_list_white);
                    else
                        list_grid.setImageResource(R.drawable.icon_list_black);
                }
            }
        });

        // initialize recyclerView
        this.recyclerView = findViewById(R.id.recyclerView);
        // setHasFixedSize lets RecyclerView skip re-measuring itself when content changes. Turning
        // off change animations below makes items updated by the live query redraw in place rather
        // than cross-fade.
        this.recyclerView.setHasFixedSize(true);
        // disable change animations
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // The layout manager must be set before loadNotes attaches the adapter. The theme methods
        // run next because they use all the view fields found above.
        if (this.isGridView)
            this.recyclerView.setLayoutManager(gridLayoutManager); // load grid layout manager
        else
            this.recyclerView.setLayoutManager(layoutManager);

        if (isDarkModeOn)
            applyDarkTheme();
        else
            applyLightTheme();

        // load categories + notes
        loadCategories();
        loadNotes("All");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is null until loadNotes has run. This restarts the listener that onStop
        // paused when the activity returns to the foreground.
        if (this.adapter != null)
            this.adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops Firestore updates to the list while the activity is not visible.
        if (this.adapter != null)
            this.adapter.stopListening();
    }

    @Override
    protected void onDestroy() {
        // The category listener is not paused in onStop, so it keeps rebuilding the bar until it
        // is removed here.
        if (this.categoriesRegistration != null)
            this.categoriesRegistration.remove();
        super.onDestroy();
    }
}
