/*
 * Shows recent search terms in a RecyclerView, each row with its term text and a search icon. Text
 * colour follows darkMode and the icon tint follows the accent colour name, while the click
 * handler is reinstalled on every bind so it reports the RecentSearch currently shown in that row.
 * The listener is fixed at construction and called without a null check, so callers must supply
 * one.
 */
package com.dalrofen.note_ify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.object.RecentSearch;

import java.util.List;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.RecentSearchViewHolder> {

    private final List<RecentSearch> searches;
    /**
     * Passed to each holder's bind because the view holder is static and can't reach adapter
     * fields.
     */
    private final OnRecentSearchClickListener listener;
    private final boolean darkMode;
    private final String accentColor;
    private final Context context;

    public interface OnRecentSearchClickListener {
        void onSearchClick(RecentSearch search);
    }

    public RecentSearchAdapter(Context context, boolean darkMode, List<RecentSearch> searches, String accentColor, OnRecentSearchClickListener listener) {
        this.searches = searches;
        this.listener = listener;
        this.darkMode = darkMode;
        this.context = context;
        this.accentColor = accentColor;
    }

    @NonNull
    @Override
    public RecentSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_search, parent, false);
        return new RecentSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchViewHolder holder, int position) {
        // bind replaces the item click handler with one capturing this position's search, so a
        // recycled row never reports the search it showed before.
        holder.bind(searches.get(position), listener);
        RecentSearch search = searches.get(position);
        if(darkMode) {
            holder.termText.setTextColor(context.getResources().getColor(R.color.darkModeText));
        } else {
            holder.termText.setTextColor(context.getResources().getColor(R.color.textPrimary));
        }

        // With a null accentColor no tint is applied here, and the icon keeps whatever tint it
        // already had. Unknown names fall back to the accent colour.
        if(accentColor != null) {
            switch (accentColor){
                case "blue":
                    ImageViewCompat.setImageTintList(holder.iconView, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    break;
                case "pink":
                    ImageViewCompat.setImageTintList(holder.iconView, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    break;
                case "red":
                    ImageViewCompat.setImageTintList(holder.iconView, ContextCompat.getColorStateList(context, R.color.reminder));
                    break;
                case "yellow":
                    ImageViewCompat.setImageTintList(holder.iconView, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    break;
                case "orange":
                    ImageViewCompat.setImageTintList(holder.iconView, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    break;
                default:
                    ImageViewCompat.setImageTintList(holder.iconView, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    break;
            }
        }

        String searchTerm = search.getSearchTerm();
        holder.termText.setText(searchTerm);
    }

    @Override
    public int getItemCount() {return searches.size();}

    static class RecentSearchViewHolder extends RecyclerView.ViewHolder {
        TextView termText;
        ImageView iconView;

        RecentSearchViewHolder(View view) {
            super(view);
            termText = view.findViewById(R.id.search_term);
            iconView = view.findViewById(R.id.search_icon);
        }

        /**
         * The search is captured when the row is bound, not looked up at click time, so it
         * reflects the list as it was at the last bind.
         */
        public void bind(RecentSearch search, OnRecentSearchClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Throws NullPointerException if the adapter was built with a null listener.
                    listener.onSearchClick(search);
                }
            });
        }
    }
}
