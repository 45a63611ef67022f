/*
 * Shows the items of one note's list from a Firestore query and lets the user edit, delete, strike
 * or unstrike them. Every write goes to the document
 * Users/{currentUserId}/Main/{folder}/{folder}/{noteId}/List/{itemId}, built from the ids given to
 * the constructor. Each delete and each strike change is also logged through ActivityTracker.
 * Binding colours the row for the theme, shows amount, name and cost, and draws a strike-through
 * from the item's strike flag. A tap opens EditItemActivity with the item's fields, and a long
 * press deletes the item. strikeItem and unStrikeItem take an adapter position, read the stored
 * document, and write the flag only when it changes.
 */
package com.dalrofen.note_ify.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalrofen.note_ify.EditItemActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.actions.ActivityTracker;
import com.dalrofen.note_ify.object.Item;

public class ItemAdapter extends FirestoreRecyclerAdapter<Item, ItemAdapter.ItemHolder> {

    private Context mContext;
    private FirebaseFirestore mFireBaseFireStore;
    /**
     * The user id, folder and note id locate the list in Firestore. Every click, delete and strike
     * call builds its document path from these three ids.
     */
    private String mCurrentUserId, mFolder, mNoteId, mTheme;

    public ItemAdapter(FirestoreRecyclerOptions<Item> options,
                       Context context,
                       FirebaseFirestore firebaseFirestore,
                       String currentUserId,
                       String theme,
                       String folder,
                       String noteId) {

        super(options);
        mContext = context;
        mTheme = theme;
        mFolder = folder;
        mNoteId = noteId;
        mFireBaseFireStore = firebaseFirestore;
        mCurrentUserId = currentUserId;
    }

    @Override
    protected void onBindViewHolder(ItemHolder holder, int position, final Item model) {


        if (mTheme != null) {
            // Dark, red, blue and green use dark-mode text on a dark-mode background; light,
            // orange, pink and purple use textPrimary on colorPrimary. A null or unlisted theme
            // leaves the row's existing colours.
            switch (mTheme) {
                case "dark":
                    holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.darkModeText));
                    holder.textViewCost.setTextColor(ContextCompat.getColor(mContext, R.color.darkModeText));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkModePrimary));
                    break;
                case "light":
                    holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                    holder.textViewCost.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    break;
                case "red":
                    holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.darkModeText));
                    holder.textViewCost.setTextColor(ContextCompat.getColor(mContext, R.color.darkModeText));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkModePrimary));
                    break;
                case "orange":
                    holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                    holder.textViewCost.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    break;
                case "blue":
                    holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.darkModeText));
                    holder.textViewCost.setTextColor(ContextCompat.getColor(mContext, R.color.darkModeText));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkModePrimary));
                    break;
                case "green":
                    holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.darkModeText));
                    holder.textViewCost.setTextColor(ContextCompat.getColor(mContext, R.color.darkModeText));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkModePrimary));
                    break;
                case "pink":
                    holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                    holder.textViewCost.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    break;
                case "purple":
                    holder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                    holder.textViewCost.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    break;
            }
        }

        // An amount of "0" hides the amount. Otherwise the amount leads the name after two spaces,
        // so amount "3" and name "Eggs" show "3  Eggs". getAmount must not return null here.
        if (model.getAmount().equals("0")) {
            holder.textViewItem.setText(model.getName());
        } else {
            holder.textViewItem.setText(model.getAmount() + "  " + model.getName());
        }


        holder.textViewCost.setText(model.getCost());

        // Both branches are needed because holders are recycled: a row that showed a struck item
        // must have the flag cleared when it is bound to an unstruck one. OR-ing and masking leave
        // the other paint flags as they are.
        if (model.getStrike()) {
            holder.textViewItem.setPaintFlags(holder.textViewItem.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.textViewItem.setPaintFlags(holder.textViewItem.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // open edit item activity when item is clicked
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Listeners are set again on every bind because they capture this row's model. The
                // extras pass the item's id and fields along with the folder and note ids that
                // locate it.
                Intent intent = new Intent(mContext, EditItemActivity.class);
                intent.putExtra("folderId", mFolder);
                intent.putExtra("noteId", mNoteId);
                intent.putExtra("itemId", model.getId());
                intent.putExtra("itemName", model.getName());
                intent.putExtra("itemAmount", model.getAmount());
                intent.putExtra("itemCost", model.getCost());
                intent.putExtra("strike", model.getStrike());
                mContext.startActivity(intent);
            }
        });

        // delete item when item is held
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Deletes at once, with no confirmation, and the live query then drops the row.
                // The delete is not awaited, so the history entry below is written whatever the
                // delete's outcome.
                mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Main")
                        .document(mFolder).collection(mFolder)
                        .document(mNoteId).collection("List")
                        .document(model.getId())
                        .delete();

                //record activity
                ActivityTracker history = new ActivityTracker(mContext);
                history.logHistory(true, "deleted a list item", model.getName());
                // Returning true consumes the long press, so the tap listener does not also open
                // the editor.
                return true;
            }
        });
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);
        return new ItemHolder(v);
    }

    /**
     * Static because it needs nothing from the adapter; the row's root view, kept in parent,
     * receives the listeners.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {

        TextView textViewItem;
        TextView textViewCost;
        View parent;
        ConstraintLayout itemLayout;

        public ItemHolder(View itemView) {
            super(itemView);
            parent = itemView;
            textViewItem = itemView.findViewById(R.id.textview_name_item);
            textViewCost = itemView.findViewById(R.id.textview_cost);
            itemLayout = itemView.findViewById(R.id.container);
        }
    }

    // strike/unstrike item
    public void strikeItem(int position) {
        // The item id comes from the snapshot at this position, so position must be a current
        // adapter position.
        String id = getSnapshots().getSnapshot(position).getReference().getId();
        final DocumentReference itemRef = mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Main")
                .document(mFolder).collection(mFolder)
                .document(mNoteId).collection("List")
                .document(id);

        // Reads the stored document instead of using the bound model, so the write and the history
        // entry happen only when the flag actually changes. A failed read, a missing document or
        // an item that maps to null does nothing.
        itemRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Item item = document.toObject(Item.class);
                        if (item != null) {
                            if(!item.getStrike()){
                                // The update is not awaited; the live query redraws the row once
                                // the change is applied.
                                itemRef.update("strike", true);

                                //record activity
                                ActivityTracker history = new ActivityTracker(mContext);
                                history.logHistory(true, "struck a list item", item.getName());
                            } else {
                                // The item is already struck, so nothing is written; the whole
                                // list is redrawn so that every row shows its stored state again.
                                ItemAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Works like strikeItem in reverse: it writes strike false only when the stored item is struck
     * and logs "unstruck a list item"; otherwise it only redraws the list.
     */
    public void unStrikeItem(int position) {
        String id = getSnapshots().getSnapshot(position).getReference().getId();
        final DocumentReference itemRef = mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Main")
                .document(mFolder).collection(mFolder)
                .document(mNoteId).collection("List")
                .document(id);

        itemRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Item item = document.toObject(Item.class);
                        if (item != null) {
                            if(item.getStrike()){
                                itemRef.update("strike", false);

                                //record activity
                                ActivityTracker history = new ActivityTracker(mContext);
                                history.logHistory(true, "unstruck a list item",
                                        item.getName());
                            } else {
                                ItemAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }
}
