/*
 * Shows category names as buttons in a RecyclerView and marks the one equal to the selected name
 * with an accent-coloured background, while the rest get a dark or light neutral background chosen
 * by darkMode. setSelected stores a new name and rebinds every row, so the highlight moves on the
 * next layout pass. A button click reads the category at the holder's current adapter position and
 * hands it, with that position, to the listener installed by setListener. The categories list is
 * kept as passed, so the owner must notify the adapter after changing it.
 */
package com.dalrofen.note_ify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrofen.note_ify.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{

    private final List<String> categories;
    private final boolean darkMode;
    private final String accentColor;
    private final Context context;
    /**
     * Null until setSelected is first called; equals(null) is false, so then no row is
     * highlighted.
     */
    private String selected;

    public interface OnCategoryClickListener {
        void onCategoryClick(String category, int position);
    }
    /**
     * Optional; while it is null, button clicks do nothing.
     */
    private OnCategoryClickListener listener;

    public CategoryAdapter(boolean darkMode, String accentColor, Context context, List<String> categories) {
        this.darkMode = darkMode;
        this.accentColor = accentColor;

        this.categories = categories;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        String category = categories.get(position);
        holder.button.setText(category);
        // Matching is by string equality, so if the list holds the same name twice, both rows are
        // highlighted.
        if(category.equals(selected)) {
            if(accentColor != null) {
                // Each known colour name picks a solid drawable plus a matching tint; any other
                // name, such as "green", falls to the accent default. When accentColor is null
                // this branch sets no background at all.
                switch (accentColor){
                    case "blue":
                        holder.button.setBackground(context.getResources().getDrawable(R.drawable.rounded_edges_solid_blue));
                        holder.button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                        break;
                    case "pink":
                        holder.button.setBackground(context.getResources().getDrawable(R.drawable.rounded_edges_solid_pink));
                        holder.button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                        break;
                    case "red":
                        holder.button.setBackground(context.getResources().getDrawable(R.drawable.rounded_edges_solid_red));
                        holder.button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                        break;
                    case "yellow":
                        holder.button.setBackground(context.getResources().getDrawable(R.drawable.rounded_edges_solid_yellow));
                        holder.button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                        break;
                    case "orange":
                        holder.button.setBackground(context.getResources().getDrawable(R.drawable.rounded_edges_solid_orange));
                        holder.button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                        break;
                    default:
                        holder.button.setBackground(context.getResources().getDrawable(R.drawable.rounded_edges_solid_accent));
                        holder.button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                        break;
                }
            }
        } else {
            // Unselected rows are styled explicitly on every bind, since a recycled holder may
            // still carry the highlight from the row it showed before.
            if(darkMode) {
                holder.button.setBackground(context.getResources().getDrawable(R.drawable.rounded_edges_dark_buttons));
                holder.button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.darkModeSecondary));
            } else {
                holder.button.setBackground(context.getResources().getDrawable(R.drawable.rounded_edges_white_circle));
                holder.button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));
            }
        }
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is ignored; the layout depends only on darkMode, which is fixed at
        // construction.
        if(darkMode) {
            view = inflater.inflate(R.layout.item_material_button_dark, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_material_button, parent, false);
        }
        return new CategoryViewHolder(view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        Button button;

        CategoryViewHolder(View itemView) {
            super(itemView);
            // Both button layouts must contain a view with id buttonCategory, or button stays null
            // and setOnClickListener throws.
            button = itemView.findViewById(R.id.buttonCategory);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is returned while the holder is detached or its data is pending
                    // an update, so the guard skips clicks that can't be mapped to a row.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onCategoryClick(categories.get(position), position);
                    }
                }
            });
        }
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void setSelected(String selected) {
        this.selected = selected;
        // The positions of the old and new selection aren't tracked, so all rows are rebound to
        // clear one highlight and draw the other.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {return categories.size();}
}
