/*
 * Turns the recent searches read from the local database into a plain list of their search terms,
 * in the order the repository returns them.
 */
package com.dalrofen.note_ify.actions;

import android.app.Application;
import android.content.Context;

import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.RecentSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the search fields: the recent searches kept in the local database.
 */
public class SearchSuggestions {

    /**
     * Opens a new DatabaseRepository on each call. With no recent searches, the list comes back
     * empty rather than null.
     */
    public static List<String> getSuggestions(Context context) {
        ArrayList<String> suggestions = new ArrayList<>();
        // The cast needs the application context to be an Application, which an Android app's
        // application context is.
        DatabaseRepository database = new DatabaseRepository((Application) context.getApplicationContext());
        for (RecentSearch recentSearch : database.getRecentSearches()) {
            suggestions.add(recentSearch.getSearchTerm());
        }
        return suggestions;
    }
}
