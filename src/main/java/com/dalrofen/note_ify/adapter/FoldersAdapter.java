/*
 * Shows folder documents from a Firestore query in a RecyclerView, as grid or list cells chosen
 * once at construction, with theme colors and a per-folder icon tint applied on each bind.
 * FirestoreRecyclerAdapter supplies the Folder models and snapshots. onCreateViewHolder inflates a
 * cell, FolderViewHolder attaches its listeners once per cell, and onBindViewHolder fills it in.
 * Taps, long presses and menu-button taps become the DocumentSnapshot at the tapped position,
 * which is passed to whichever of the three listeners has been set; a listener left null makes
 * that gesture do nothing.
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

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.object.Folder;

public class FoldersAdapter extends FirestoreRecyclerAdapter<Folder, FoldersAdapter.FolderViewHolder> {

    /**
     * Used only to look up color resources while binding.
     */
    private final Context context;
    /**
     * Final, so the theme is fixed for the adapter's lifetime and showing the other theme needs a
     * new adapter.
     */
    private final boolean darkMode;
    /**
     * Read in onCreateViewHolder to pick the cell layout; viewType is ignored there, so every cell
     * of one adapter uses the same layout.
     */
    private final boolean gridLayout;

    public FoldersAdapter(@NonNull FirestoreRecyclerOptions<Folder> options, Context context, boolean darkMode, boolean gridLayout) {
        super(options);
        this.context = context;
        this.darkMode = darkMode;
        this.gridLayout = gridLayout;
    }

    @Override
    protected void onBindViewHolder(@NonNull FolderViewHolder holder, int position, @NonNull Folder folder) {
        // Both branches set every color because a recycled cell may still carry colors from an
        // earlier bind. The folder icon tint set here is always replaced by the switch below,
        // while the menu button keeps it.
        if(darkMode){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.darkModeText));
            ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.darkModeTextSecondary));
            ImageViewCompat.setImageTintList(holder.menuButton, ContextCompat.getColorStateList(context, R.color.darkModeTextSecondary));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.textPrimary));
            ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.textSecondary));
            ImageViewCompat.setImageTintList(holder.menuButton, ContextCompat.getColorStateList(context, R.color.textSecondary));
        }
        holder.nameText.setText(folder.getFolder());

        // Set folder color based on stored color
        String folderColor = folder.getFolderDate();
        // Maps the stored color name to a tint, so "blue" gives handWritingBlue. Matching is exact
        // and case-sensitive, so "Blue" or any unlisted value falls to the default theme tint.
        switch (folderColor) {
            case "red":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.reminder));
                break;
            case "orange":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.voiceNote));
                break;
            case "yellow":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                break;
            case "green":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.colorAccent));
                break;
            case "blue":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                break;
            case "pink":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                break;
            default:
                // Use default color based on theme
                if (darkMode) {
                    ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.darkModeTextSecondary));
                } else {
                    ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.textSecondary));
                }
                break;
        }
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Inflating with attachToRoot false lets RecyclerView attach the view itself, while the
        // parent still supplies the layout params.
        if (gridLayout) {
            // Use grid layout
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder_grid, parent, false);
        } else {
            // Use list layout
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder, parent, false);
        }
        return new FolderViewHolder(view);
    }

    /**
     * Non-static so it can reach the adapter's listener fields and getSnapshots(). The listeners
     * are attached once per cell, not on each bind, and they read the position at tap time so they
     * follow items that move.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView folderIcon;
        ImageView menuButton;

        public FolderViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.textViewFolderName);
            folderIcon = view.findViewById(R.id.imageViewFolder);
            menuButton = view.findViewById(R.id.imageButtonMenu);

            // Set click listener on the entire view
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs when the item has been removed or the adapter is
                    // mid-update. The tap is dropped then, and also when no listener is set.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onItemClick(getSnapshots().getSnapshot(position), position);
                    }
                }
            });

            // Returns true even when nothing is dispatched, so a long press never also produces a
            // click on the cell.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && longClickListener != null) {
                        longClickListener.onItemLongClick(getSnapshots().getSnapshot(position), position);
                    }

                    // Return true to consume the event (prevents onClick from being called)
                    return true;
                }
            });

            // The button handles its own taps, so they reach menuListener and not the whole-cell
            // click listener.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && menuListener != null) {
                        menuListener.onMenuItemClick(getSnapshots().getSnapshot(position), position);
                    }
                }
            });
        }
    }

    // Interface for menu clicks
    public interface OnFolderMenuClickListener {
        void onMenuItemClick(DocumentSnapshot document, int position);
    }

    // Interface for item clicks
    public interface OnFolderClickListener {
        void onItemClick(DocumentSnapshot document, int position);
    }

    // Interface for item long clicks
    public interface OnFolderLongClickListener {
        void onItemLongClick(DocumentSnapshot document, int position);
    }

    /**
     * Set after construction through the setters below, and each may stay null. A later set
     * replaces the earlier listener without a rebind, because the holders read these fields at tap
     * time.
     */
    private OnFolderClickListener clickListener;
    private OnFolderLongClickListener longClickListener;
    private OnFolderMenuClickListener menuListener;

    public void setMenuListener(OnFolderMenuClickListener listener) {
        this.menuListener = listener;
    }

    public void setClickListener(OnFolderClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(OnFolderLongClickListener listener) {
        this.longClickListener = listener;
    }
}
