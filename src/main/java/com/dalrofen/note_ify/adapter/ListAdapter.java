/*
 * Displays the items of one note's list from a Firestore query and writes changes back to the same
 * item documents. Each bound row shows amount, name and cost in theme colors, with a
 * strike-through that mirrors the item's strike field. Tapping a row opens EditItemActivity with
 * the item's values, and a long press deletes the item document. strikeItem and unstrikeItem
 * re-read an item by adapter position, flip its strike field only when needed and log each change
 * through ActivityTracker. Every write targets
 * Users/userId/Main/folderId/folderId/noteId/List/itemId, built from the ids passed to the
 * constructor.
 */
package com.dalrofen.note_ify.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class ListAdapter extends FirestoreRecyclerAdapter<Item, ListAdapter.ItemViewHolder> {

    /**
     * Used to resolve colors, to start EditItemActivity and to create ActivityTracker instances.
     */
    private final Context context;
    private final FirebaseFirestore firestore;
    private final String userId;
    /**
     * Names both a document in Main and the subcollection under it, so the same id appears twice
     * in every item path.
     */
    private final String folderId;
    private final String noteId;
    private final boolean darkMode;

    public ListAdapter(@NonNull FirestoreRecyclerOptions<Item> options, Context context, FirebaseFirestore firestore, String userId, boolean darkMode, String folderId, String noteId) {
        super(options);
        this.context = context;
        this.darkMode = darkMode;
        this.folderId = folderId;
        this.noteId = noteId;
        this.firestore = firestore;
        this.userId = userId;
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull Item item) {
        // Both branches set every color so that a recycled row never keeps the other theme's
        // colors.
        if(darkMode){
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.darkModeText));
            holder.costText.setTextColor(ContextCompat.getColor(context, R.color.darkModeText));
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.darkModePrimary));
        } else {
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
            holder.costText.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Show the amount in front of the name unless it is "0"
        if (item.getAmount().equals("0")) {
            holder.nameText.setText(item.getName());
        }else{
            holder.nameText.setText(item.getAmount() + "  " + item.getName());
        }
        holder.costText.setText(item.getCost());

        // Strike item
        if (item.getStrike()){
            holder.nameText.setPaintFlags(holder.nameText.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.nameText.setPaintFlags(holder.nameText.getPaintFlags()& (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // Handle item click to edit item
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create intent
                Intent intent = new Intent(context, EditItemActivity.class);
                intent.putExtra("folderId", folderId);
                intent.putExtra("noteId", noteId);
                intent.putExtra("itemId", item.getId());
                intent.putExtra("itemName", item.getName());
                intent.putExtra("itemAmount", item.getAmount());
                intent.putExtra("itemCost", item.getCost());
                intent.putExtra("strike", item.getStrike());

                // Launch it
                context.startActivity(intent);
            }
        });

        // Handle item long click to delete item
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Delete item from Firebase Note
                firestore.collection("Users").document(userId).collection("Main")
                        .document(folderId).collection(folderId)
                        .document(noteId).collection("List")
                        .document(item.getId())
                        .delete();

                // Log history
                ActivityTracker tracker = new ActivityTracker(context);
                tracker.logHistory(true, "deleted a list item", item.getName());

                // Return true to consume the event (prevents onClick from being called)
                return true;
            }
        });
    }

    // Strike and unstrike item
    public void strikeItem(int position) {
        // Get item to strike/unstrike
        DocumentSnapshot snapshot = getSnapshots().getSnapshot(position);
        // Only the document id is taken from the snapshot. position must index a current snapshot,
        // or getSnapshot fails.
        String itemId = snapshot.getReference().getId();
        final DocumentReference itemRef = firestore.collection("Users").document(userId)
                .collection("Main")
                .document(folderId)
                .collection(folderId)
                .document(noteId)
                .collection("List")
                .document(itemId);
        // Reads the item again before writing, so the decision uses the stored strike value and
        // not the displayed row. A failed read, a missing document or a null mapping ends with no
        // write and no redraw.
        itemRef.get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Item item = document.toObject(Item.class);
                                if(item != null) {
                                    // Strike / unstrike item
                                    boolean strike = item.getStrike();
                                    // Example: a stored false leads to an update to true plus a
                                    // history entry, while a stored true makes no write and only
                                    // redraws every row.
                                    if (!strike) {
                                        // Strike item
                                        itemRef.update("strike", true);

                                        // Log history
                                        ActivityTracker tracker = new ActivityTracker(context);
                                        // Logged as soon as the update is sent, without waiting
                                        // for it to complete.
                                        tracker.logHistory(true, "struck a list item", item.getName());
                                    } else {
                                        // Already struck: refresh the list
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Mirror of strikeItem: writes false only when the stored value is true and otherwise only
     * redraws every row. Read failures, missing documents and null mappings likewise change
     * nothing.
     */
    public void unstrikeItem(int position) {
        // Get item to strike/unstrike
        DocumentSnapshot snapshot = getSnapshots().getSnapshot(position);
        String itemId = snapshot.getReference().getId();
        final DocumentReference itemRef = firestore.collection("Users").document(userId)
                .collection("Main")
                .document(folderId)
                .collection(folderId)
                .document(noteId)
                .collection("List")
                .document(itemId);
        itemRef.get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Item item = document.toObject(Item.class);
                                if(item != null) {
                                    // Strike / unstrike item
                                    boolean strike = item.getStrike();
                                    // Example: a stored true leads to an update to false plus a
                                    // history entry, while a stored false just triggers
                                    // notifyDataSetChanged.
                                    if (strike) {
                                        // Unstrike item
                                        itemRef.update("strike", false);

                                        // Log history
                                        ActivityTracker tracker = new ActivityTracker(context);
                                        tracker.logHistory(true, "unstruck a list item", item.getName());
                                    } else {
                                        // Not struck: refresh the list
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Static, so it holds only view references. All listeners and values are attached in
     * onBindViewHolder.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameText, costText;
        /**
         * The row background, recolored for the theme on each bind.
         */
        ConstraintLayout container;

        public ItemViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            nameText = rootView.findViewById(R.id.textview_name_item);
            costText = rootView.findViewById(R.id.textview_cost);
            container = rootView.findViewById(R.id.container);
        }
    }
}
