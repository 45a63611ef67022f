/*
 * Binds Firestore collection documents, delivered live by the FirebaseUI recycler adapter, to
 * folder rows that show a name and a tinted folder icon. The theme string given at construction
 * sets the text colour and the default icon colour. Each document's getFolderDate value can then
 * override the icon tint with a named colour. Each holder registers its click and long-click
 * handlers once. At click time they look up the row's DocumentSnapshot and pass it, with its
 * position, to whichever listener the adapter holds at that moment.
 */
package com.dalrofen.note_ify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.object.Collection;

public class CollectionAdapter extends FirestoreRecyclerAdapter<Collection, CollectionAdapter.CollectionHolder> {

    /**
     * Both listeners are read only when a click happens, so they may be set before or after rows
     * exist. While a listener is null, that kind of click is ignored.
     */
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    private Context mContext;
    /**
     * Fixed at construction, so showing a new theme needs a new adapter.
     */
    private String mTheme;

    public CollectionAdapter(FirestoreRecyclerOptions<Collection> options,
                             Context context,
                             String theme) {

        super(options);
        mContext = context;
        mTheme = theme;
    }

    @Override
    protected void onBindViewHolder(CollectionHolder holder, int position, Collection model) {

        // change text and icon
        if(mTheme != null){
            // Dark, red, blue, green, pink and purple colour the text and icon with darkModeText;
            // light and orange use textPrimary. A null or unlisted theme leaves the layout's
            // colours, or those a recycled row last had.
            switch (mTheme) {
                case "dark":
                    holder.textViewFolderName.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                    break;
                case "light":
                    holder.textViewFolderName.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
                    ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.textPrimary));
                    break;
                case "red":
                    holder.textViewFolderName.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                    break;
                case "orange":
                    holder.textViewFolderName.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
                    ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.textPrimary));
                    break;
                case "blue":
                    holder.textViewFolderName.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                    break;
                case "green":
                    holder.textViewFolderName.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                    break;
                case "pink":
                    holder.textViewFolderName.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                    break;
                case "purple":
                    holder.textViewFolderName.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                    break;
            }
        }

        // set collection name
        holder.textViewFolderName.setText(model.getFolder());

        // apply correct colour to folder icon
        switch (model.getFolderDate()){
            // This switch runs after the theme block, so a named colour here replaces the icon
            // tint set there; green maps to colorAccent. getFolderDate must not return null,
            // because switching on a null String throws NullPointerException.
            case "green":
                ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.colorAccent));
                break;
            case "red":
                ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.reminder));
                break;
            case "yellow":
                ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.handWritingYellow));
                break;
            case "pink":
                ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.handWritingPink));
                break;
            case "orange":
                ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.voiceNote));
                break;
            case "blue":
                ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.handWritingBlue));
                break;
            // Any other value tints the icon by theme again, using the same mapping as the first
            // block, so an unknown colour shows the theme's default icon.
            default:
                if (mTheme != null) {
                    switch (mTheme){
                        case "dark":
                            ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                            break;
                        case "light":
                            ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.textPrimary));
                            break;
                        case "red":
                            ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                            break;
                        case "orange":
                            ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.textPrimary));
                            break;
                        case "blue":
                            ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                            break;
                        case "green":
                            ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                            break;
                        case "pink":
                            ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                            break;
                        case "purple":
                            ImageViewCompat.setImageTintList(holder.imageViewFolder, ContextCompat.getColorStateList(mContext, R.color.darkModeText));
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout parameters are resolved.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_folder, parent, false);
        return new CollectionHolder(v);
    }

    /**
     * Non-static so that its handlers can reach the adapter's listener fields and getSnapshots().
     */
    class CollectionHolder extends RecyclerView.ViewHolder {

        TextView textViewFolderName;
        ImageView imageViewFolder;
        View parent;

        public CollectionHolder(final View itemView) {
            super(itemView);

            // get views from xml
            textViewFolderName = itemView.findViewById(R.id.textViewFolderName);
            imageViewFolder = itemView.findViewById(R.id.imageViewFolder);
            parent = itemView;

            // check for clicks on the collection
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured at bind, so it stays
                    // correct after rows move. NO_POSITION means the row is being removed or is
                    // not laid out yet.
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION && listener != null){
                        // getSnapshots() holds the live query results, so the snapshot at this
                        // position is the document behind the row that was clicked.
                        listener.onItemClick(getSnapshots().getSnapshot(position), position);
                    }
                }
            });

            // check for long clicks on the collection
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION && longClickListener != null){
                        longClickListener.onItemLongClick(getSnapshots().getSnapshot(position), position);
                    }
                    // Returning true consumes the long press even when no listener is set, so an
                    // ordinary click does not also fire.
                    return true;
                }
            });
        }
    }

    /**
     * Receives the clicked document and its adapter position.
     */
    public interface OnItemClickListener{
        void onItemClick(DocumentSnapshot documentSnapshot, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Receives the long-pressed document and its adapter position, in the same way as
     * OnItemClickListener.
     */
    public interface OnItemLongClickListener{
        void onItemLongClick(DocumentSnapshot documentSnapshot, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        this.longClickListener = listener;
    }

}
