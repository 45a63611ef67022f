/*
 * Backs a dropdown list of strings, filtering them by case-insensitive substring and painting each
 * occurrence of the query in the accent colour. allItems keeps the full list copied at
 * construction, while items holds what is shown now; getItem and getCount read items, and
 * SearchFilter replaces it with each result. The Filter machinery computes results in
 * performFiltering and applies them in publishResults, where the adapter is notified. getView
 * reads the theme and accent colour from shared preferences on each call and highlights matches of
 * the last query seen by the filter.
 */
package com.dalrofen.note_ify.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalrofen.note_ify.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchArrayAdapter  extends ArrayAdapter<String> implements Filterable {

    /**
     * Current visible list; swapped wholesale by publishResults.
     */
    private ArrayList<String> items;
    /**
     * Full unfiltered copy; an empty query restores a fresh copy of it.
     */
    private ArrayList<String> allItems;
    private final LayoutInflater inflater;
    private final Context context;
    private SearchFilter searchFilter;
    /**
     * Last non-null query passed to the filter; starts empty, so nothing is highlighted before the
     * first filtering.
     */
    private String currentQuery = "";

    public SearchArrayAdapter(Context context, int layoutResourceId, int textViewResourceId, List<String> items) {
        super(context, layoutResourceId, textViewResourceId, items);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.items = (ArrayList<String>) items;
        // Copied so that later replacement of items by filtering doesn't shrink the master list.
        this.allItems = new ArrayList<>(this.items);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private static CharSequence highlightMatch(String query, String text, int color) {
        // Normalize text (remove accents/diacritics)
        String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

        // Case-insensitive search on the normalized text
        String lowerText = normalizedText.toLowerCase(Locale.ENGLISH);
        // The query gets the same accent stripping and lowercasing as the text, so "cafe" finds
        // "Café".
        String lowerQuery = Normalizer.normalize(query, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase(Locale.ENGLISH);
        int index = lowerText.indexOf(lowerQuery);

        // An empty query has nothing to highlight; indexOf("") would never advance the loop below.
        if (index < 0 || lowerQuery.isEmpty()) return text;

        // Highlight from the original string (preserving accents)
        Spannable spannable = new SpannableString(text);
        // Each search resumes at the end of the previous match, so matches don't overlap: for text
        // "Banana" and query "an" the spans cover 1-3 and 3-5, then indexOf returns -1 and the
        // loop ends.
        while (index >= 0) {
            // Indices come from the normalized text, which can be shorter than the original when
            // it held separate combining marks; the clamps keep each span inside the original
            // string.
            int start = Math.min(index, text.length());
            int end = Math.min(index + lowerQuery.length(), text.length());
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerQuery, index + lowerQuery.length());  // Still search using the normalized lowercase
        }

        return spannable;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Created lazily and reused, so the filter and its lock stay the same across calls.
        if (searchFilter == null) {
            searchFilter = new SearchFilter();
        }
        return searchFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = getItem(position);

        //Gets accent color to give same color to interface elements
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Read on each call, so a changed preference takes effect on the next getView.
        String accentColor = sharedPref.getString("accentColor", "default");

        View view;
        // Dark mode is assumed when the preference has never been stored.
        if(sharedPref.getBoolean("darkModeOn", true)) {
            view = inflater.inflate(R.layout.item_simple_list_dark, null);
        } else {
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        }
        // Both layouts must contain android.R.id.text1 for the text to be set.
        TextView tv = view.findViewById(android.R.id.text1);

        //Highlights matching text
        if (accentColor != null) {
            // Maps colour names to highlight colours; unknown names, including the "default"
            // fallback, use the accent colour.
            switch (accentColor) {
                case "blue":
                    tv.setText(highlightMatch(currentQuery, item, context.getResources().getColor(R.color.handWritingBlue)));
                    break;
                case "pink":
                    tv.setText(highlightMatch(currentQuery, item, context.getResources().getColor(R.color.handWritingPink)));
                    break;
                case "red":
                    tv.setText(highlightMatch(currentQuery, item, context.getResources().getColor(R.color.reminder)));
                    break;
                case "yellow":
                    tv.setText(highlightMatch(currentQuery, item, context.getResources().getColor(R.color.handWritingYellow)));
                    break;
                case "orange":
                    tv.setText(highlightMatch(currentQuery, item, context.getResources().getColor(R.color.voiceNote)));
                    break;
                default:
                    tv.setText(highlightMatch(currentQuery, item, context.getResources().getColor(R.color.colorAccent)));
                    break;
            }
        }

        return view;
    }

    //Filter for search
    private class SearchFilter extends Filter {
        /**
         * Guards the copies of allItems; it belongs to the single filter instance that getFilter
         * hands out.
         */
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            FilterResults result = new FilterResults();

            if (chars != null) {
                // A null query keeps the previous highlight term, while an empty one clears it.
                currentQuery = chars.toString();
            }

            if (allItems == null) {
                synchronized (lock) {
                    allItems = new ArrayList<>(items);
                }
            }

            if (chars == null || chars.length() == 0) {
                // No search term → return all
                synchronized (lock) {
                    ArrayList<String> list = new ArrayList<>(allItems);
                    result.values = list;
                    result.count = list.size();
                }
            } else {
                // Apply custom filtering logic
                String query = chars.toString().toLowerCase();
                ArrayList<String> masterList = allItems;
                final int count = masterList.size();
                final ArrayList<String> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    String value = masterList.get(i);
                    if (value.toLowerCase().contains(query)) {
                        newValues.add(value);
                    }
                }

                result.values = newValues;
                result.count = newValues.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence chars, Filter.FilterResults results) {
            //Notify the UI thread
            if(results.values != null) {
                items = (ArrayList<String>)results.values;
            }
            else {
                items = new ArrayList<String>();
            }

            // An empty result invalidates the data set, while any match triggers a normal change
            // notification.
            if(results.count > 0) {
                notifyDataSetChanged();
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    }
}
