/*
 * Backs an autocomplete dropdown over a fixed list of strings. The filter narrows the list to
 * entries that contain the typed text, and each row shows its entry with every match coloured.
 * performFiltering runs off the UI thread: it stores the typed text in the shared text field and
 * builds the matching list from mOriginalValues. publishResults then swaps that list into
 * shownList, which getCount, getItem and getView read. getView reads the theme and accent colour
 * from shared preferences on every call to choose the row layout and the highlight colour.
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

import com.dalrofen.note_ify.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * The list the dropdown currently shows. It starts as the caller's own list object and is
     * replaced by each published filter result.
     */
    private ArrayList<String> shownList;
    /**
     * Copy of the constructor's list, taken once. Every filter pass matches against it, so
     * narrowing the list never loses entries for a later, wider search.
     */
    private ArrayList<String> mOriginalValues;
    private AutoCompleteAdapter.ArrayFilter mFilter;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Last non-null text the filter received; getView highlights it in each row. It is written on
     * the filtering thread and read on the UI thread.
     */
    private String text = "";

    /**
     * Both overrides read shownList, so published filter results decide what the dropdown shows.
     */
    @Override
    public int getCount(){
        return shownList.size();
    }

    @Override
    public String getItem(int position){
        return shownList.get(position);
    }

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {

        super(context, resource, textViewResourceId, objects);

        // The cast requires objects to be an ArrayList, otherwise a ClassCastException is thrown
        // here. shownList is the caller's list object itself, not a copy.
        shownList = (ArrayList<String>) objects;
        mOriginalValues = new ArrayList<>(shownList);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        String item = getItem(position);

        // determine app theme
        SharedPreferences preferences = mContext.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Both preferences are read on every call, so a theme or accent change shows in the next
        // rows drawn without rebuilding the adapter.
        final String theme = preferences.getString("theme", "dark");
        final String accentColor = preferences.getString("accentColor", "default");

        // get correct view
        if (theme != null) {
            // Dark, red, blue and green use the app's dark-mode row layout; light, orange, pink
            // and purple use the platform's simple list item. For any other theme string,
            // convertView keeps whatever the caller passed.
            switch (theme) {
                case "dark":
                    convertView = inflater.inflate(R.layout.simple_list_item_dark_mode, null);
                    break;
                case "light":
                    convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
                    break;
                case "red":
                    convertView = inflater.inflate(R.layout.simple_list_item_dark_mode, null);
                    break;
                case "orange":
                    convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
                    break;
                case "blue":
                    convertView = inflater.inflate(R.layout.simple_list_item_dark_mode, null);
                    break;
                case "green":
                    convertView = inflater.inflate(R.layout.simple_list_item_dark_mode, null);
                    break;
                case "pink":
                    convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
                    break;
                case "purple":
                    convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
                    break;
            }
        }

        // Both layouts must contain a TextView with the id android.R.id.text1.
        TextView text = convertView.findViewById(android.R.id.text1);

        // change accent color
        if (accentColor != null) {
            // Any accent not listed, including the stored fallback "default", highlights with
            // colorAccent. The default label is written first but is still taken only when no case
            // matches.
            switch (accentColor) {
                default:
                    text.setText(highlight(this.text, item, mContext.getResources().getColor(R.color.colorAccent)));
                    break;
                case "red":
                    text.setText(highlight(this.text, item, mContext.getResources().getColor(R.color.reminder)));
                    break;
                case "yellow":
                    text.setText(highlight(this.text, item, mContext.getResources().getColor(R.color.handWritingYellow)));
                    break;
                case "pink":
                    text.setText(highlight(this.text, item, mContext.getResources().getColor(R.color.handWritingPink)));
                    break;
                case "orange":
                    text.setText(highlight(this.text, item, mContext.getResources().getColor(R.color.voiceNote)));
                    break;
                case "blue":
                    text.setText(highlight(this.text, item, mContext.getResources().getColor(R.color.handWritingBlue)));
                    break;
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and then reused, so every later call returns the same filter.
        if (mFilter == null) {
            mFilter = new AutoCompleteAdapter.ArrayFilter();
        }
        return mFilter;
    }

    /**
     * Returns originalText with each non-overlapping occurrence of search coloured, matching
     * without regard to case or accents. For search "an" in "banana", the first match is at 1 and
     * the next lookup starts at 3 and finds 3. The lookup from 5 finds none, so the spans are 1–3
     * and 3–5.
     */
    private static CharSequence highlight(String search, String originalText, int color) {
        // an empty search has nothing to highlight
        if (search.isEmpty()) {
            return originalText;
        }

        // ignore case and accents
        // the same is done for the search text
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ENGLISH);
        String normalizedSearch = Normalizer.normalize(search, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ENGLISH);
        // Catches a search made only of combining marks, which strips down to empty. Without it,
        // indexOf would match at every start offset and the loop below would never advance.
        if (normalizedSearch.isEmpty()) {
            return originalText;
        }

        // Offsets come from the normalized text and are applied to the original. For example,
        // "Café" searched with "cafe": NFD splits é into e plus a combining accent, which is then
        // removed. Both texts are then four characters long, and the span covers 0–4.
        int start = normalizedText.indexOf(normalizedSearch);
        if (start < 0) {
            // not found, nothing to to
            return originalText;
        } else {
            // highlight each appearance in the original text
            // while searching in normalized text
            Spannable highlighted = new SpannableString(originalText);
            while (start >= 0) {
                // Clamping keeps both ends within the original text, so setSpan gets a valid range
                // even when the normalized text is longer.
                int spanStart = Math.min(start, originalText.length());
                int spanEnd = Math.min(start + normalizedSearch.length(), originalText.length());

                // A new span object is created for each match, because setting an already attached
                // span only moves it to the new range.
                highlighted.setSpan(new ForegroundColorSpan(color), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = normalizedText.indexOf(normalizedSearch, start + normalizedSearch.length());
            }

            return highlighted;
        }
    }

    private class ArrayFilter extends Filter {
        /**
         * Guards the copies of mOriginalValues that performFiltering makes.
         */
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (prefix != null) {
                // A null prefix keeps the previous text, so rows keep their last highlight.
                text = prefix.toString();
            }

            if (mOriginalValues == null) {

                synchronized (lock) {
                    mOriginalValues = new ArrayList<String>(shownList);
                }
            }
            // An empty prefix returns a fresh copy of every entry, so later changes to shownList
            // cannot alter mOriginalValues.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<String> list = new ArrayList<String>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matches anywhere in the entry, not just at its start, lowercasing with the
                // default locale. Unlike highlight, it does not strip accents, so "cafe" does not
                // match "Café".
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<String> values = mOriginalValues;
                int count = values.size();
                ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    String item = values.get(i);

                    if (item.toLowerCase().contains(prefixString)) {
                        newValues.add(item);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        // Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null){
                // performFiltering builds a new list on each pass, so the list that becomes
                // shownList here is not shared with mOriginalValues.
                shownList = (ArrayList<String>) results.values;
            }
            else {
                shownList = new ArrayList<String>();
            }
            // With no matches, the adapter reports itself invalidated instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
