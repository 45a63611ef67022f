/*
 * Shows a live list of templates from the Firestore "Templates" collection, filtered by a category
 * picked from a horizontal row of buttons. onCreateView reads theme and accent from shared
 * preferences, resolves the user id, configures both RecyclerViews, applies one of eight theme
 * methods, then registers a live categories listener and runs an initial "All" query. Each
 * category choice builds a new Firestore query and swaps in a fresh TemplatesAdapter after
 * stopping the previous one. The adapter's listening follows onStart and onStop, while the
 * categories listener stays registered until onDestroyView removes it.
 */
package com.dalrofen.note_ify.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.adapter.MaterialButtonAdapter;
import com.dalrofen.note_ify.adapter.TemplatesAdapter;
import com.dalrofen.note_ify.object.ContentItem;
import com.dalrofen.note_ify.util.Util;
import com.dalrofen.note_ify.view.PreCachingLayoutManager;

import java.util.ArrayList;

public class TemplatesFragment extends Fragment {

    // Firebase
    private FirebaseFirestore mFireBaseFireStore;
    /**
     * Only passed through to each TemplatesAdapter; this class logs no analytics events itself.
     */
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * May stay null when there is no signed-in user and no "userId" saved in preferences; it is
     * passed as is to every adapter.
     */
    private String mCurrentUserId;

    // Objects
    private TemplatesAdapter contentAdapter;
    /**
     * Kept so onDestroyView can remove the categories listener; onStop does not pause it.
     */
    private ListenerRegistration categoriesRegistration;

    // Layout objects
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewButtons;
    private TextView textViewCategory;
    private ConstraintLayout constraintLayout;

    // Other variables
    private String sharedPrefAccentColor;
    /**
     * Theme name read once per onCreateView; besides choosing the activate method it is also
     * passed to each adapter.
     */
    private String theme;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Instantiate layout
        View rootView = inflater.inflate(R.layout.fragment_templates, container, false);

        // Initial checks not null
        if (getActivity() != null) {

            // Get shared preferences
            SharedPreferences pref = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
            // Defaults to "default", which no accent case matches, so the light and orange themes
            // then fall through to colorAccent.
            sharedPrefAccentColor = pref.getString("accentColor", "default");
            // With no saved theme, the "dark" default selects activateDarkTheme.
            theme = pref.getString("theme", "dark");

            // Instantiate / initialise objects
            mFireBaseFireStore = FirebaseFirestore.getInstance();
            mFireBaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // The signed-in user's id wins; the preference value is read only when no id was
            // obtained this way.
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser != null) {
                mCurrentUserId = currentUser.getUid();
            }
            if (mCurrentUserId == null) {
                mCurrentUserId = pref.getString("userId", null);
            }

            // Initialize layout objects
            textViewCategory = rootView.findViewById(R.id.textViewCategory);
            constraintLayout = rootView.findViewById(R.id.container);

            // Initialize recyclerview categories select scrollview
            recyclerViewButtons = rootView.findViewById(R.id.scrollView);
            // Fixed size lets the row skip re-measuring itself when adapter contents change, and
            // with nested scrolling off it does not take part in nested scrolling with a parent.
            recyclerViewButtons.setHasFixedSize(true);
            recyclerViewButtons.setNestedScrollingEnabled(false);
            // Horizontal, non-reversed layout turns the category buttons into a single
            // sideways-scrolling row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewButtons.setLayoutManager(linearLayoutManager);

            // Main recyclerview for the templates adapter
            recyclerView = rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            PreCachingLayoutManager mLayoutManager = new PreCachingLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            // Set theme
            if (theme != null) {
                // Each known name maps to one method; any other stored value matches no case,
                // leaving the layout's own colours and the window bars unchanged. This must run
                // after textViewCategory and constraintLayout are assigned above, since every
                // theme method writes to both.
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

            // Fill category select horizontal recyclerview and set up main recyclerview
            setUpHorizontalRecyclerView();
            // The first load shows every template ordered by likes; textViewCategory is not set
            // here, so it shows the layout's own text until a button is clicked.
            setUpRecyclerViewCategory("All");

        }

        // If there was no activity, the inflated view is returned with no adapters, theme or
        // listeners set up.
        return rootView;
    }

    /**
     * Black navigation bar, darkModePrimary for both the status bar and the background, and
     * darkModeText for the category header.
     */
    private void activateDarkTheme() {
        if (getActivity() != null) {
            // Set black system navigation color
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            // Set status bar color
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkModePrimary));

            // Change all layouts to dark mode theme
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
            textViewCategory.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    /**
     * The navigation bar is left untouched and the status bar follows the saved accent; for
     * example accent "pink" gives handWritingPink, while "default" or any unknown name gives
     * colorAccent.
     */
    private void activateLightTheme() {
        if (getActivity() != null) {
            // Set statusbar color to accent color
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "yellow":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingYellow));
                        break;
                    case "red":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.reminder));
                        break;
                    case "blue":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingBlue));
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

            // Change all layouts to light mode theme
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            textViewCategory.setTextColor(getResources().getColor(R.color.textPrimary));
        }
    }

    /**
     * Red, blue and green themes differ only in their background drawable: each sets a black
     * navigation bar, makes the status bar transparent through Util, then uses darkModeText over
     * the image.
     */
    private void activateRedTheme() {
        if (getActivity() != null) {
            // Set black system navigation color
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            // Set status bar transparent
            Util.setUpTransparentStatusBar(getActivity());

            // Set background drawable
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.vader));

            // Set text color
            textViewCategory.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    private void activateBlueTheme() {
        if (getActivity() != null) {
            // Set black system navigation color
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            // Set status bar transparent
            Util.setUpTransparentStatusBar(getActivity());

            // Set background drawable
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.vault));

            // Set text color
            textViewCategory.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    private void activateGreenTheme() {
        if (getActivity() != null) {
            // Set black system navigation color
            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            // Set status bar transparent
            Util.setUpTransparentStatusBar(getActivity());

            // Set background drawable
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.avengers));

            // Set text color
            textViewCategory.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    /**
     * Unlike red, blue and green, the pink and purple themes do not set the navigation bar colour,
     * so it keeps whatever the window already had.
     */
    private void activatePinkTheme() {
        if (getActivity() != null) {
            // Set status bar transparent
            Util.setUpTransparentStatusBar(getActivity());

            // Set background drawable
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.beach));

            // Set text color
            textViewCategory.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    private void activatePurpleTheme() {
        if (getActivity() != null) {
            // Set status bar transparent
            Util.setUpTransparentStatusBar(getActivity());

            // Set background drawable
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.reef));

            // Set text color
            textViewCategory.setTextColor(getResources().getColor(R.color.darkModeText));
        }
    }

    /**
     * Combines the light theme's accent-based status bar and textPrimary text with the flowers
     * drawable in place of a plain background; its accent switch duplicates activateLightTheme's,
     * so a new accent needs adding to both.
     */
    private void activateOrangeTheme() {
        if (getActivity() != null) {
            // Set statusbar color to accent color
            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "yellow":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingYellow));
                        break;
                    case "red":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.reminder));
                        break;
                    case "blue":
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.handWritingBlue));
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

            // Set background drawable
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.flowers));

            // Set text color
            textViewCategory.setTextColor(getResources().getColor(R.color.textPrimary));
        }
    }

    /**
     * Listens to the whole Templates collection, so any added, removed or edited template rebuilds
     * the category buttons. Firestore leaves out documents that lack a category field from a query
     * ordered on it, and returns the rest in ascending category order, so distinct categories
     * follow the fixed "All" and "New" entries in that order.
     */
    private void setUpHorizontalRecyclerView() {
        // Query categories from db and add each distinct one to the list of category buttons
        categoriesRegistration = mFireBaseFireStore.collection("Templates").orderBy("category", Query.Direction.ASCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // Fill arrayList with categories in db
                if (e != null)
                    return;
                final ArrayList<String> categories = new ArrayList<>();
                categories.clear();
                // "All" and "New" are always the first two entries and map to special queries in
                // setUpRecyclerViewCategory; a stored category with either name is not added
                // again. For example categories Work, Study, Work arrive sorted as Study, Work,
                // Work and yield [All, New, Study, Work].
                categories.add("All");
                categories.add("New");
                for (QueryDocumentSnapshot doc : snapshot) {
                    // Each document is mapped onto ContentItem here only to read its category.
                    ContentItem item = doc.toObject(ContentItem.class);
                    String category = item.getCategory();
                    if (!categories.contains(category) && !category.equals("All")) {
                        categories.add(category);
                    }
                }
                // Set adapter
                MaterialButtonAdapter buttonAdapter = new MaterialButtonAdapter(getActivity(), categories, new MaterialButtonAdapter.OnItemClickListener() {
                    // Scrolls the row to the tapped button, shows its name as the header, and
                    // reruns the templates query for that category.
                    @Override
                    public void onItemClick(String category, int position) {
                        recyclerViewButtons.smoothScrollToPosition(position);
                        textViewCategory.setText(category);
                        setUpRecyclerViewCategory(category);
                    }
                });
                // A new button adapter replaces the previous one on every snapshot event, so the
                // row always reflects the latest category list.
                recyclerViewButtons.setAdapter(buttonAdapter);
            }
        });
    }

    /**
     * Each call builds a new TemplatesAdapter bound to the query for the given category, rather
     * than changing the old adapter's query; it does nothing when the fragment has no activity.
     */
    private void setUpRecyclerViewCategory(String category) {
        // Query db based on category selected and populate recyclerview
        if (getActivity() != null) {
            // Query Firestore
            CollectionReference templatesRef = mFireBaseFireStore.collection("Templates");
            Query query;
            // "All" and "New" both cover the whole collection and differ only in their sort field;
            // any other name filters on an exact category match, so "Work" and "work" are
            // different categories.
            switch (category) {
                case "All":
                    // Query all items from the templates collection ordered by likes
                    query = templatesRef.orderBy("likes", Query.Direction.DESCENDING);
                    break;
                case "New":
                    // Query all items from the templates collection and then order by date published
                    query = templatesRef.orderBy("datePublished", Query.Direction.DESCENDING);
                    break;
                default:
                    // Query items from templates collection that match the clicked category and then order by date published
                    query = templatesRef.whereEqualTo("category", category).orderBy("datePublished", Query.Direction.DESCENDING);
                    break;
            }
            // No lifecycle owner is set on these options, so the adapter never starts or stops
            // itself and only the startListening and stopListening calls in this class drive it.
            FirestoreRecyclerOptions<ContentItem> options = new FirestoreRecyclerOptions.Builder<ContentItem>().setQuery(query, ContentItem.class).build();
            // Stop the previous adapter's query before replacing it
            if (contentAdapter != null) {
                // Detaches the old adapter's snapshot listener so that only the new query keeps
                // updating the list.
                contentAdapter.stopListening();
            }
            // Create adapter from options
            contentAdapter = new TemplatesAdapter(options, getActivity(), mFireBaseFireStore, mCurrentUserId, mFireBaseAnalytics, theme, sharedPrefAccentColor);
            // Stop listening for any outdated queries before setting adapter on recyclerview
            contentAdapter.stopListening();
            recyclerView.setAdapter(contentAdapter);
            // Then, start listening with new adapter
            contentAdapter.startListening();
        }
    }

    /**
     * onCreateView runs before onStart, so on the first start the adapter was already started by
     * setUpRecyclerViewCategory; on later starts this resumes the adapter paused in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (contentAdapter != null) {
            contentAdapter.startListening();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stop listening for any queries
        if (contentAdapter != null) {
            // Only the templates adapter is paused here; categoriesRegistration keeps receiving
            // updates while the fragment is stopped.
            contentAdapter.stopListening();
        }
    }

    /**
     * Removes the categories listener added in onCreateView, which adds it again on recreation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoriesRegistration != null) {
            categoriesRegistration.remove();
            // Clearing the handle makes a repeated call without a new onCreateView do nothing.
            categoriesRegistration = null;
        }
    }

}
