/*
 * Shows a row of category buttons, one for each string in the given list, and reports the tapped
 * category and its position to the listener supplied at construction. The layout for each new
 * button is chosen from the theme stored in shared preferences. Binding sets both the button's
 * label and its click handler.
 */
package com.dalrofen.note_ify.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrofen.note_ify.R;

import java.util.List;

public class MaterialButtonAdapter extends RecyclerView.Adapter<MaterialButtonAdapter.ButtonViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes later appear once the adapter is
     * notified.
     */
    private List<String> buttonList;
    private final OnItemClickListener listener;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(String category, int position);
    }

    public MaterialButtonAdapter(Context context, List<String> buttonList, OnItemClickListener listener) {
        this.buttonList = buttonList;
        this.listener = listener;
        mContext = context;
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // determine app theme
        SharedPreferences preferences = mContext.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Read each time a holder is created, so holders made after a theme change use the new
        // layout while existing ones keep their old one.
        final String theme = preferences.getString("theme", "dark");

        // The light layout is inflated first so that an unlisted theme still gets a view; the
        // switch below may inflate a second time.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_material_button, parent, false);

        // get correct view
        if (theme != null) {
            // Dark, red, blue and green take the dark button layout; light, orange, pink and
            // purple take the light one.
            switch (theme) {
                case "dark":
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_material_button_dark, parent, false);
                    break;
                case "light":
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_material_button, parent, false);
                    break;
                case "red":
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_material_button_dark, parent, false);
                    break;
                case "orange":
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_material_button, parent, false);
                    break;
                case "blue":
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_material_button_dark, parent, false);
                    break;
                case "green":
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_material_button_dark, parent, false);
                    break;
                case "pink":
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_material_button, parent, false);
                    break;
                case "purple":
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_material_button, parent, false);
                    break;
            }
        }

        return new ButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {
        // Rebinding replaces the click handler, so a recycled button reports the category it now
        // shows.
        holder.bind(buttonList.get(position), listener);
        holder.buttonCategory.setText(buttonList.get(position));
    }

    @Override
    public int getItemCount() {
        return buttonList.size();
    }

    static class ButtonViewHolder extends RecyclerView.ViewHolder {

        Button buttonCategory;

        ButtonViewHolder(View itemView) {
            super(itemView);
            buttonCategory = itemView.findViewById(R.id.buttonCategory);
        }

        public void bind(final String category, final OnItemClickListener listener) {
            buttonCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and can be NO_POSITION if the row is
                    // being removed.
                    listener.onItemClick(category, getAdapterPosition());
                }
            });
        }
    }
}
