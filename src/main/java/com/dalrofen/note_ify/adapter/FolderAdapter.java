/*
 * Lists folders in a RecyclerView, one row per Folder showing its name and a tinted folder icon.
 * Row and label backgrounds follow darkMode, and the icon tint comes from a colour name returned
 * by getFolderDate, with an unknown name falling back to the secondary text colour of the current
 * mode. Clicking a row passes the Folder at the holder's current position, and that position, to
 * the listener set by setListener. The list is kept as passed, so the owner must notify the
 * adapter after changing it.
 */
package com.dalrofen.note_ify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.object.Folder;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private final boolean darkMode;
    private final List<Folder> folders;
    /**
     * Built once from the constructor context and used for every row, rather than from the
     * parent's context.
     */
    private final LayoutInflater inflater;
    private final Context context;
    public interface OnFolderClickListener {
        void onFolderClick(Folder folder, int position);
    }
    private OnFolderClickListener listener;


    public FolderAdapter(Context context, List<Folder> folders, boolean darkMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.folders = folders;
        this.darkMode = darkMode;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout is fixed per adapter by darkMode; viewType is not used.
        if(darkMode) {
            view = inflater.inflate(R.layout.item_spinner_dark, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_spinner, parent, false);
        }
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.nameText.setText(folder.getFolder());
        // Both container and label are painted on each bind, so a recycled row always matches the
        // current mode.
        if(darkMode) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.darkModePrimary));
            holder.nameText.setBackgroundColor(ContextCompat.getColor(context, R.color.darkModePrimary));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.nameText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        // The value must be non-null, since switching on a null String throws
        // NullPointerException. Here "green" maps to the accent colour.
        switch (folder.getFolderDate()){
            case "green":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.colorAccent));
                break;
            case "blue":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                break;
            case "pink":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                break;
            case "red":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.reminder));
                break;
            case "yellow":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                break;
            case "orange":
                ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.voiceNote));
                break;
            // Any other name, including an empty string, leaves the icon in the mode's secondary
            // text colour.
            default:
                if(darkMode) {
                    ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.darkModeTextSecondary));
                } else {
                    ImageViewCompat.setImageTintList(holder.folderIcon, ContextCompat.getColorStateList(context, R.color.textSecondary));
                }
                break;
        }
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ConstraintLayout container;
        ImageView folderIcon;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each row layout must hold these three ids, or the matching field stays null and the
            // first bind fails.
            nameText = itemView.findViewById(R.id.areas_of_interest_text);
            container = itemView.findViewById(R.id.item_container);
            folderIcon = itemView.findViewById(R.id.imageViewFolder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured in bind, so it stays
                    // correct after rows move; NO_POSITION or a missing listener makes the click a
                    // no-op.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onFolderClick(folders.get(position), position);
                    }
                }
            });
        }
    }

    public void setListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {return folders.size();}
}
