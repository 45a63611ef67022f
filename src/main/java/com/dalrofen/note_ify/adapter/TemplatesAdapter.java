/*
 * Binds template notes from a Firestore query to cards in a RecyclerView, using a grid or list
 * card layout chosen at construction. Each bind colours the card for dark or light mode and the
 * accent colour, fills title and date, and wires three actions: a share button that sends the
 * title with the app's store address through the system chooser, a like control handled by
 * LikeButton, and a tap on the card that opens NoteActivity as a new note built from the template
 * and logs an analytics event. The header image is loaded by NoteImageLoader.
 * FirestoreRecyclerAdapter supplies the Note for each position, so the rows follow the query in
 * the options.
 */
package com.dalrofen.note_ify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalrofen.note_ify.NoteActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.actions.LikeButton;
import com.dalrofen.note_ify.actions.NoteImageLoader;
import com.dalrofen.note_ify.object.Note;

public class TemplatesAdapter extends FirestoreRecyclerAdapter<Note, TemplatesAdapter.TemplatesViewHolder> {

    private final Activity activity;
    private final FirebaseAnalytics analytics;
    private final FirebaseFirestore firestore;
    /**
     * Passed to LikeButton together with each note's id; not used elsewhere here.
     */
    private final String userId;
    private final boolean darkMode;
    private final String accentColor;
    /**
     * Chooses between the grid and list card layouts in onCreateViewHolder.
     */
    private final boolean gridLayout;

    public TemplatesAdapter(@NonNull FirestoreRecyclerOptions<Note> options, Activity activity, FirebaseFirestore firestore, String userId, FirebaseAnalytics analytics, boolean darkMode, String accentColor, boolean gridLayout) {
        super(options);
        this.activity = activity;
        this.analytics = analytics;
        this.firestore = firestore;
        this.userId = userId;
        this.darkMode = darkMode;
        this.accentColor = accentColor;
        this.gridLayout = gridLayout;
    }

    @Override
    protected void onBindViewHolder(@NonNull TemplatesViewHolder holder, int position, @NonNull final Note note) {
        // Each bind creates a new LikeButton and NoteImageLoader that write into this holder's
        // views; marking the holder not recyclable keeps RecyclerView from handing those views to
        // another position.
        holder.setIsRecyclable(false);

        //Sets colors based on light/dark mode
        if (darkMode) {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.darkModeSecondary));
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.shareIcon.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.darkModeSecondary));
        } else {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.shareIcon.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary));
        }

        //Sets colors based on accent color
        if (accentColor != null) {
            // Share icon tint and like count colour use one colour; unknown names fall back to the
            // accent colour, and a null accentColor leaves both as the layout set them.
            switch (accentColor) {
                case "blue":
                    ImageViewCompat.setImageTintList(holder.shareIcon, ContextCompat.getColorStateList(activity, R.color.handWritingBlue));
                    holder.likesCount.setTextColor(activity.getResources().getColor(R.color.handWritingBlue));
                    break;
                case "pink":
                    ImageViewCompat.setImageTintList(holder.shareIcon, ContextCompat.getColorStateList(activity, R.color.handWritingPink));
                    holder.likesCount.setTextColor(activity.getResources().getColor(R.color.handWritingPink));
                    break;
                case "red":
                    ImageViewCompat.setImageTintList(holder.shareIcon, ContextCompat.getColorStateList(activity, R.color.reminder));
                    holder.likesCount.setTextColor(activity.getResources().getColor(R.color.reminder));
                    break;
                case "yellow":
                    ImageViewCompat.setImageTintList(holder.shareIcon, ContextCompat.getColorStateList(activity, R.color.handWritingYellow));
                    holder.likesCount.setTextColor(activity.getResources().getColor(R.color.handWritingYellow));
                    break;
                case "orange":
                    ImageViewCompat.setImageTintList(holder.shareIcon, ContextCompat.getColorStateList(activity, R.color.voiceNote));
                    holder.likesCount.setTextColor(activity.getResources().getColor(R.color.voiceNote));
                    break;
                default:
                    ImageViewCompat.setImageTintList(holder.shareIcon, ContextCompat.getColorStateList(activity, R.color.colorAccent));
                    holder.likesCount.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    break;
            }
        }

        holder.titleText.setText(note.getTitle());
        // getTitle must be non-null, since equals is called on it; an empty title sets GONE, which
        // removes the view from layout rather than keeping its space.
        if(note.getTitle().equals("")) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
        }
        holder.dateText.setText(note.getDatePublished());

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Opens share interface with given note data
                String templateTitle = note.getTitle();
                // The body is the title, a blank line, then the app's store page address, so
                // "Weekly plan" becomes "Weekly plan" followed by two newlines and the address.
                String shareBody = templateTitle+"\n\nhttps://play.google.com/store/apps/details?id=com.dalrofen.note_ify";

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The plain text type lets the chooser offer apps that accept shared text. Only
                // EXTRA_TEXT is attached.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Wrapping in a chooser makes the system show the app picker with the localized
                // title each time instead of going straight to a default app.
                activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.adapter_share_template)));
            }
        });

        // A new LikeButton is built on every bind with the note id, user id and this holder's like
        // icon and count views; updateLikeState is called once right after.
        LikeButton likeButton = new LikeButton(activity, note.getNoteId(), firestore, userId, holder.likeIcon, holder.likesCount, accentColor);
        likeButton.updateLikeState();

        //Sends user to note layout
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras pass the template's description and title and set isTemplate,
                // startedBySearch and isNewNote to true; the receiving activity must read the same
                // key strings.
                Intent intent = new Intent(activity, NoteActivity.class);
                intent.putExtra("description", note.getDescription());
                intent.putExtra("isTemplate", true);
                intent.putExtra("startedBySearch", true);
                intent.putExtra("templateTitle", note.getTitle());
                intent.putExtra("isNewNote", true);
                activity.startActivity(intent);

                // The analytics event is logged after the activity is started, carrying the
                // template title under the "title" key.
                Bundle bundle = new Bundle();
                bundle.putString("title", note.getTitle());
                analytics.logEvent("template_clicked", bundle);
            }
        });

        //Loads image
        NoteImageLoader imageLoader = new NoteImageLoader(activity, note.getImageUrl(), holder.headerImage, 900);
        imageLoader.loadImage();
    }

    @Override
    public TemplatesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Both card layouts must contain every id the view holder looks up, or the first bind
        // fails on a null field.
        if(gridLayout) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_template_grid, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_template, viewGroup, false);
        }
        return new TemplatesViewHolder(view);
    }

    static class TemplatesViewHolder extends RecyclerView.ViewHolder{

        /**
         * The whole item view; tapping it opens the template in NoteActivity.
         */
        View rootView;
        ImageView headerImage;
        CardView cardView;
        TextView titleText;
        TextView dateText;
        ImageView likeIcon;
        TextView likesCount;
        ImageView shareIcon;

        public TemplatesViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            cardView = itemView.findViewById(R.id.cardViewTemplates);
            headerImage = itemView.findViewById(R.id.imageViewHeader);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.datePublished);
            likeIcon = itemView.findViewById(R.id.imageViewLike);
            likesCount = itemView.findViewById(R.id.textViewLikesNumber);
            shareIcon = itemView.findViewById(R.id.imageViewShare);
        }
    }
}
