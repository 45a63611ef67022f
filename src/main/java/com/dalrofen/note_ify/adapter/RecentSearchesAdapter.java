/*
 * Shows recent search terms in a RecyclerView, one row per entity, and reports a tapped row's
 * entity to the caller through OnItemClickListener. The constructor takes the theme name and the
 * accent-colour name as plain strings. Each bind uses them to pick the term's text colour and the
 * search icon's tint, then fills in the term. The view holder only caches the two child views and
 * attaches the click handler, while the adapter decides all colouring.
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
import com.dalrofen.note_ify.database.entity.RecentSearchesEntity;

import java.util.List;

public class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchesViewHolder> {

    /**
     * Holds the same list reference that was passed in, not a copy; getItemCount and
     * onBindViewHolder read it directly, so positions refer to its current contents.
     */
    private List<RecentSearchesEntity> recentSearchesList;
    private final RecentSearchesAdapter.OnItemClickListener listener;
    /**
     * Both names are matched as exact strings in onBindViewHolder, and a null value skips that
     * colouring step entirely.
     */
    private String mTheme, mSharedPrefAccentColor;
    private Context mContext;

    public RecentSearchesAdapter(Context context, String theme, List<RecentSearchesEntity> recentSearchesList, String sharedPrefAccentColor, RecentSearchesAdapter.OnItemClickListener listener) {
        super();
        this.recentSearchesList = recentSearchesList;
        this.listener = listener;
        this.mTheme = theme;
        this.mContext = context;
        this.mSharedPrefAccentColor = sharedPrefAccentColor;
    }

    /**
     * Inflates with the parent but attachToRoot false, so the row gets the parent's layout params
     * while RecyclerView does the attaching itself.
     */
    @NonNull
    @Override
    public RecentSearchesAdapter.RecentSearchesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_searches_item, parent, false);
        return new RecentSearchesAdapter.RecentSearchesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchesViewHolder holder, int position) {
        // Rebinding replaces the click handler left from whatever item this recycled holder showed
        // before, so a tap reports the item bound last.
        holder.bind(recentSearchesList.get(position), listener);
        final RecentSearchesEntity recent = recentSearchesList.get(position);
        if (mTheme != null)
            switch (mTheme) {
                case "light":
                case "orange":
                    holder.searchTermTextView.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
                    break;
                case "dark":
                case "pink":
                case "purple":
                case "green":
                case "red":
                case "blue":
                    holder.searchTermTextView.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    break;
            }
        if (mSharedPrefAccentColor != null)
            switch (mSharedPrefAccentColor) {
                case "blue":
                    ImageViewCompat.setImageTintList(holder.searchIcon, ContextCompat.getColorStateList(mContext, R.color.handWritingBlue));
                    break;
                case "red":
                    ImageViewCompat.setImageTintList(holder.searchIcon, ContextCompat.getColorStateList(mContext, R.color.reminder));
                    break;
                case "yellow":
                    ImageViewCompat.setImageTintList(holder.searchIcon, ContextCompat.getColorStateList(mContext, R.color.handWritingYellow));
                    break;
                case "pink":
                    ImageViewCompat.setImageTintList(holder.searchIcon, ContextCompat.getColorStateList(mContext, R.color.handWritingPink));
                    break;
                case "orange":
                    ImageViewCompat.setImageTintList(holder.searchIcon, ContextCompat.getColorStateList(mContext, R.color.voiceNote));
                    break;
                default:
                    ImageViewCompat.setImageTintList(holder.searchIcon, ContextCompat.getColorStateList(mContext, R.color.colorAccent));
                    break;
            }

        String searchTerm = recent.getSearchTerm();
        holder.searchTermTextView.setText(searchTerm);
    }

    @Override
    public int getItemCount() {
        return recentSearchesList.size();
    }

    /**
     * Looks up the term text and icon views once at creation, so binds reuse them without repeated
     * findViewById calls.
     */
    static class RecentSearchesViewHolder extends RecyclerView.ViewHolder {

        TextView searchTermTextView;
        ImageView searchIcon;

        RecentSearchesViewHolder(View view) {
            super(view);
            searchTermTextView = view.findViewById(R.id.search_term);
            searchIcon = view.findViewById(R.id.search_icon);
        }

        public void bind(final RecentSearchesEntity item, final RecentSearchesAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Implemented by the adapter's owner; receives the entity behind the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(RecentSearchesEntity item);
    }
}
