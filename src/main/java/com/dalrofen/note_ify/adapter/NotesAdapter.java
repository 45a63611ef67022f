/*
 * Binds note documents from a FirebaseUI Firestore query into card views in a RecyclerView; the
 * base adapter supplies the live snapshot list and the Note passed to each bind. Each bind
 * restyles the reused card for dark mode and the chosen colour, fills the text, picks a header
 * image or placeholder, and shows or hides the attachment, audio and reminder rows. Favourite
 * state lives in Firestore under Users/{userId}/Favourites/{noteId}: each holder keeps one
 * snapshot listener that drives the heart icon, and a tap toggles that document. Item, long-press
 * and menu taps go to listeners set through the setters, which receive the DocumentSnapshot at the
 * holder's current position.
 */
package com.dalrofen.note_ify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.actions.NoteExporter;
import com.dalrofen.note_ify.actions.NoteImageLoader;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.Reminder;

/**
 * Every setting passed to the constructor is fixed for the adapter's lifetime, so changing dark
 * mode, colour or grid layout means building a new adapter.
 */
public class NotesAdapter extends FirestoreRecyclerAdapter<Note, NotesAdapter.ItemViewHolder> {

    /**
     * All three listeners may stay null, and the holder checks for null on every tap, so unset
     * callbacks are simply skipped.
     */
    private OnMenuClickListener menuListener;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    /**
     * Used as the context for colours, drawables, toasts, starting intents and building
     * NoteExporter instances.
     */
    private Activity activity;
    private FirebaseFirestore firestore;
    /**
     * Together with the note id, this forms the Users/{userId}/Favourites/{noteId} path used for
     * both reading and toggling favourites.
     */
    private String userId;
    /**
     * Copied into each Favourite document written when a note is starred.
     */
    private String folderName;
    private boolean darkMode;
    private boolean gridView;
    /**
     * Queried synchronously on every bind, by note id, to decide whether the reminder row is
     * shown.
     */
    private DatabaseRepository reminderDatabase;
    private FirebaseAnalytics analytics;
    /**
     * When true, the favourite button is hidden and no Firestore listener or click handler is
     * attached for it.
     */
    private boolean hideFavourite;
    /**
     * Expected values are "pink", "blue", "red", "yellow" and "orange". Any other non-null value
     * falls through to the accent tint and the green placeholders.
     */
    private String colour;

    /**
     * Only stores the arguments. Data flows in through the FirestoreRecyclerOptions passed to the
     * superclass.
     */
    public NotesAdapter(@NonNull FirestoreRecyclerOptions<Note> options, Activity activity, FirebaseFirestore firestore, String userId, FirebaseAnalytics analytics, String folderName, boolean darkMode, DatabaseRepository reminderDatabase, boolean hideFavourite, String colour, boolean gridView)  {
        super(options);

        this.activity = activity;
        this.analytics = analytics;
        this.firestore = firestore;
        this.userId = userId;
        this.folderName = folderName;
        this.darkMode = darkMode;
        this.reminderDatabase = reminderDatabase;
        this.hideFavourite = hideFavourite;
        this.colour = colour;
        this.gridView = gridView;
    }

    /**
     * Holders are recycled, so every branch sets both the shown and the hidden state, as well as
     * colours and listeners. That way a view never keeps values from the note it showed before.
     */
    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull Note note) {

        // Both branches set the same set of views, so toggling modes never leaves one view in the
        // other palette.
        if (darkMode) {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.darkModeSecondary));
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.authorText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.datePublishedText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.summaryText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.favouriteButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.darkModeSecondary));
            holder.shareButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.darkModeSecondary));

            ImageViewCompat.setImageTintList(holder.menuButton, ContextCompat.getColorStateList(activity, R.color.darkModeTextSecondary));
        }
        else {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.authorText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.datePublishedText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.summaryText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.favouriteButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary));
            holder.shareButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary));

            ImageViewCompat.setImageTintList(holder.menuButton, ContextCompat.getColorStateList(activity, R.color.textSecondary));
        }

        // When colour is null this block is skipped, and the favourite and share icons keep
        // whatever tint they already had.
        if (colour != null) {
            // Set colour to tint
            switch (colour) {
                case "pink": {
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingPink));
                    break;
                }
                case "blue": {
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingBlue));
                    break;
                }
                case "red": {
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.reminder));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.reminder));
                    break;
                }
                case "yellow": {
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingYellow));
                    break;
                }
                case "orange": {
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.voiceNote));
                    break;
                }
                default: {
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.colorAccent));
                    break;
                }
            }
        }

        // A play overlay is shown only for notes whose view type is exactly "video".
        if (!note.getViewType().equals("video")) {
            holder.playIcon.setVisibility(View.GONE);
        }
        else {
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(note.getTitle());

        // An empty title collapses the view entirely, using GONE, so the card does not reserve an
        // empty line for it.
        if (note.getTitle().equals("")) {
            holder.titleText.setVisibility(View.GONE);
        }
        else {
            holder.titleText.setVisibility(View.VISIBLE);
        }

        // A null or empty description hides the summary with INVISIBLE rather than GONE, so the
        // view still takes up its space in the card.
        if (note.getDescription() != null) {
            if (!note.getDescription().equals("")) {

                holder.summaryText.setVisibility(View.VISIBLE);

                // Styled content: collect only the text of the "tg-" classed elements
                if (note.getDescription().contains("<style")) {

                    // Styled descriptions are rebuilt from the text of elements whose class starts
                    // with "tg-". For example, "<style>.tg-a{}</style><p
                    // class=\"tg-a\">Hi&nbsp;</p>" becomes "Hi<br>".
                    String regex = "<style";

                    // Splitting on "<style" with limit 0 drops trailing empty strings. For the
                    // example above, the split yields "" and the chunk that starts with
                    // ">.tg-a{}</style>".
                    String[] split = note.getDescription().split(regex, 0);

                    StringBuilder builder = new StringBuilder();

                    for (String value : split) {
                        // Get text after </style>
                        if (value.contains("</style>")) {
                            // Find </style> (along with it's length)
                            String regex2 = "</style>";

                            // lastIndexOf is used, so if a chunk holds several closing tags, only
                            // the markup after the last one is parsed.
                            int index = value.lastIndexOf(regex2);

                            // Cut out </style>, then split the text to find the paragraphs
                            String text = value.substring(index + 8);

                            // Adding 8, the length of "</style>", skips the tag itself; in the
                            // example this leaves "<p class=\"tg-a\">Hi&nbsp;</p>". Splitting on
                            // "class=" then gives "<p " and "\"tg-a\">Hi&nbsp;</p>".
                            String[] split2 = text.split("class=", 0);

                            for (String value2 : split2) {
                                // find html
                                if (value2.contains("\"tg-") && value2.contains("\">") && value2.contains("</")) {
                                    // The text runs from just after the first "\">" up to the
                                    // first "</". In "\"tg-a\">Hi&nbsp;</p>" the start index is 7
                                    // and the end index is 15, giving "Hi&nbsp;".
                                    int start = value2.indexOf("\">") + 2;
                                    int end = value2.indexOf("</");

                                    String section = value2.substring(start, end);

                                    // Non-breaking space entities are removed entirely rather than
                                    // turned into spaces, so "Hi&nbsp;" becomes "Hi".
                                    section = section.replaceAll("&nbsp;", "");

                                    // Each extracted section ends with a line break, so the
                                    // sections render on separate lines in the summary.
                                    builder.append(section).append("<br>");
                                }
                            }
                        }
                    }
                    // If no "tg-" element matched, the builder is empty and the summary shows
                    // blank text while staying visible.
                    holder.summaryText.setText(Html.fromHtml(builder.toString()));
                } else {
                    // Descriptions without a style block are rendered directly as HTML.
                    holder.summaryText.setText(Html.fromHtml(note.getDescription()));
                }

            } else {
                holder.summaryText.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.summaryText.setVisibility(View.INVISIBLE);
        }

        holder.authorText.setText(note.getAuthor());
        holder.datePublishedText.setText(note.getDatePublished());

        // The holder may still carry a listener from the note it showed before. Removing it first
        // stops that listener's snapshots from changing the icon for the note now bound.
        if (holder.favouriteRegistration != null) {
            holder.favouriteRegistration.remove();
            holder.favouriteRegistration = null;
        }
        if (!hideFavourite) {
            holder.favouriteButton.setVisibility(View.VISIBLE);
            // Holds a live listener on this note's favourite document, so the heart icon follows
            // changes made from this card or anywhere else. The registration is kept on the holder
            // so the next bind can remove it.
            holder.favouriteRegistration = firestore.collection("Users").document(userId).collection("Favourites").document(note.getNoteId()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {

                    // On a listener error the icon is left as it is.
                    if (error != null) {
                        return;
                    }
                    // A document that exists means the note is a favourite. A null or missing
                    // document shows the empty heart.
                    if (value != null && value.exists()) {
                        holder.favouriteButton.setImageResource(R.drawable.ic_favorite_filled);
                    } else {
                        holder.favouriteButton.setImageResource(R.drawable.ic_favorite_border);
                    }
                }
            });

            // The click handler does not rely on the icon's state; it asks Firestore on each tap,
            // so the toggle follows the stored document.
            holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Check if already favorite
                    firestore.collection("Users").document(userId).collection("Favourites").document(note.getNoteId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                // This toggles the favourite. If the document is missing, a
                                // Favourite is written that copies the note's fields plus
                                // folderName; if it exists, it is deleted. The snapshot listener
                                // above then updates the icon.
                                if (!task.getResult().exists()) {
                                    // Add to favorites
                                    Favourite favourite = new Favourite(note.getNoteId(), note.getTitle(), note.getDescription(), note.getAuthor(), note.getDatePublished(), note.getAttachmentUrl(), note.getAttachmentName(), note.getAudioUrl(), note.getAudioZipUrl(), note.getAudioZipName(), note.getImageUrl(), note.getVideoUrl(), note.getViewType(), note.getWebViewType(), note.getTags(), note.getTopic(), note.getCategory(), note.getOwner(), note.getLikes(), folderName);
                                    // The set and delete calls are not awaited, so a failed write
                                    // shows no message here.
                                    firestore.collection("Users").document(userId).collection("Favourites").document(note.getNoteId()).set(favourite);


                                } else {
                                    // Remove from favorites
                                    firestore.collection("Users").document(userId).collection("Favourites").document(note.getNoteId()).delete();
                                }

                            }
                            else {
                                // Only a failed read reaches this toast. In that case nothing is
                                // written or deleted.
                                Toast.makeText(activity, activity.getResources().getString(R.string.toast_internet_required), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
        else {
            holder.favouriteButton.setVisibility(View.GONE);
        }

        // A header image is loaded only when the URL is non-null, non-empty and not one of the
        // five fixed URLs listed here. Those five, like empty or null values, get a local
        // placeholder instead.
        if (note.getImageUrl() != null && !note.getImageUrl().equals("") && !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN") && !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN") && !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN") && !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN") && !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")) {
            // Load image
            new NoteImageLoader(activity, note.getImageUrl(), holder.headerImage, 900).loadImage();
        } else {
            // Add placeholder image
            if (note.getViewType().equals("list")) {

                // List-type notes get the list-style placeholder in the adapter's colour, with
                // green as the fallback for any unlisted colour.
                switch (colour) {
                    case "pink": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_pink);
                        break;
                    }
                    case "blue": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_blue);
                        break;
                    }
                    case "red": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_red);
                        break;
                    }
                    case "yellow": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_yellow);
                        break;
                    }
                    case "orange": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_orange);
                        break;
                    }
                    default: {
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_green);
                        break;
                    }
                }

            }
            else {

                // Every non-list view type uses the plain placeholder set, with the same
                // colour-to-drawable mapping as the list branch.
                switch (colour) {
                    case "pink": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_pink);
                        break;
                    }
                    case "blue": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_blue);
                        break;
                    }
                    case "red": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_red);
                        break;
                    }
                    case "yellow": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_yellow);
                        break;
                    }
                    case "orange": {
                        holder.headerImage.setImageResource(R.drawable.placeholder_orange);
                        break;
                    }
                    default: {
                        holder.headerImage.setImageResource(R.drawable.placeholder_green);
                        break;
                    }
                }
            }
        }

        // Held in a local variable so the click handlers below capture this bind's URL.
        String attachmentUrl = note.getAttachmentUrl();

        // Both the name text and the icon open the same URL, and they are hidden together when
        // there is no attachment.
        if (attachmentUrl != null && !attachmentUrl.equals("")) {
            holder.attachmentNameText.setText(note.getAttachmentName());
            holder.attachmentNameText.setVisibility(View.VISIBLE);
            holder.attachmentNameText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        // ACTION_VIEW lets the system choose an app for the URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl));
                        activity.startActivity(intent);

                    }
                    catch (Exception e) {
                        // startActivity throws when no installed app can handle the intent. That
                        // failure is caught here and shown as a toast instead of crashing.
                        e.printStackTrace();
                        // Not able to open link for whatever reason
                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                    }

                }
            });
            holder.attachmentIcon.setVisibility(View.VISIBLE);
            holder.attachmentIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl));
                        activity.startActivity(intent);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // Not able to open link for whatever reason
                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
        else {
            holder.attachmentIcon.setVisibility(View.GONE);
            holder.attachmentNameText.setVisibility(View.GONE);
        }

        // The audio icon and text share one listener and are shown or hidden together.
        String audioUrl = note.getAudioUrl();

        if (audioUrl != null && !audioUrl.equals("")) {
            // One listener instance is built per bind and attached to both views, so they always
            // open the same URL.
            View.OnClickListener openAudio = new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse(audioUrl));
                        // setFlags replaces any existing flags on the intent, leaving only
                        // FLAG_ACTIVITY_CLEAR_TOP.
                        url.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        url.setDataAndType(Uri.parse(audioUrl), "audio/*");
                        activity.startActivity(url);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                    }
                }
            };
            holder.audioIcon.setVisibility(View.VISIBLE);
            holder.audioIcon.setOnClickListener(openAudio);
            holder.audioText.setVisibility(View.VISIBLE);
            holder.audioText.setOnClickListener(openAudio);
        }
        else {
            holder.audioIcon.setVisibility(View.GONE);
            holder.audioText.setVisibility(View.GONE);
        }

        // The email, PDF, Drive and share buttons each build a new NoteExporter from the bound
        // note's fields at tap time. They differ only in which exporter method they call.
        holder.emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoteExporter exporter = new NoteExporter(activity, analytics, note.getTitle(), note.getDescription(), note.getDatePublished(), note.getAttachmentName(), note.getAttachmentUrl(), note.getAudioZipName(), note.getAudioZipUrl(), note.getImageUrl(), note.getVideoUrl(), note.getViewType(), note.getWebViewType());
                exporter.showEmailDialog();
            }
        });

        holder.pdfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoteExporter pdf = new NoteExporter(activity, analytics, note.getTitle(), note.getDescription(), note.getDatePublished(), note.getAttachmentName(), note.getAttachmentUrl(), note.getAudioZipName(), note.getAudioZipUrl(), note.getImageUrl(), note.getVideoUrl(), note.getViewType(), note.getWebViewType());
                pdf.exportWithPermission();
            }
        });

        holder.driveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoteExporter drive = new NoteExporter(activity, analytics, note.getTitle(), note.getDescription(), note.getDatePublished(), note.getAttachmentName(), note.getAttachmentUrl(), note.getAudioZipName(), note.getAudioZipUrl(), note.getImageUrl(), note.getVideoUrl(), note.getViewType(), note.getWebViewType());
                drive.backupToGoogleDrive();
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoteExporter export = new NoteExporter(activity, analytics, note.getTitle(), note.getDescription(), note.getDatePublished(), note.getAttachmentName(), note.getAttachmentUrl(), note.getAudioZipName(), note.getAudioZipUrl(), note.getImageUrl(), note.getVideoUrl(), note.getViewType(), note.getWebViewType());
                export.shareNote();
            }
        });

        // Reminders come from the local repository rather than Firestore, looked up by the same
        // note id used for favourites.
        Reminder reminder = reminderDatabase.getReminder(note.getNoteId());

        if (reminder != null) {
            holder.reminderIcon.setVisibility(View.VISIBLE);
            holder.reminderText.setVisibility(View.VISIBLE);
            // Builds text in the form "<time> <reminder_on> <date>", taking the middle word from
            // string resources.
            String timeAndDate = reminder.getTime() + " " + activity.getResources().getString(R.string.reminder_on) + " " + reminder.getDate();
            holder.reminderText.setText(timeAndDate);
        }
        else {
            holder.reminderIcon.setVisibility(View.GONE);
            holder.reminderText.setVisibility(View.GONE);
        }
    }

    /**
     * The viewType argument is ignored. The gridView flag alone chooses between the grid and list
     * layouts for every holder.
     */
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v;

        // Both layouts must contain every id the holder looks up, because onBindViewHolder uses
        // each view field without a null check.
        if (gridView) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_grid, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        }

        return new ItemViewHolder(v);
    }

    /**
     * Finds every child view once. It also sets the click, long-click and menu handlers that stay
     * fixed for the holder's life, while onBindViewHolder rebinds the rest.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CardView cardView;
        ImageView playIcon;
        ImageView headerImage;
        TextView titleText;
        TextView authorText;
        TextView summaryText;
        TextView datePublishedText;
        ImageView attachmentIcon;
        TextView attachmentNameText;
        ImageView audioIcon;
        TextView audioText;
        ImageView favouriteButton;
        ImageView shareButton;
        ImageView reminderIcon;
        TextView reminderText;
        ImageView emailButton;
        ImageView pdfButton;
        ImageView driveButton;
        ImageButton menuButton;
        /**
         * This is the live favourite listener for the note currently bound, or null when
         * favourites are hidden. onBindViewHolder replaces it on each bind.
         */
        ListenerRegistration favouriteRegistration;


        /**
         * The handlers read the adapter position at tap time instead of capturing a note. This
         * keeps them correct after the holder is recycled or the list reorders.
         */
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView;
            cardView = rootView.findViewById(R.id.cardViewTemplates);
            playIcon = rootView.findViewById(R.id.imageViewPlay);
            headerImage = rootView.findViewById(R.id.imageViewHeader);
            titleText = rootView.findViewById(R.id.title);
            authorText = rootView.findViewById(R.id.author);
            summaryText = rootView.findViewById(R.id.summary);
            datePublishedText = rootView.findViewById(R.id.datePublished);
            attachmentIcon = rootView.findViewById(R.id.attachment_icon);
            attachmentNameText = rootView.findViewById(R.id.attachmentName);
            audioIcon = rootView.findViewById(R.id.audio_icon);
            audioText = rootView.findViewById(R.id.audio_text);
            favouriteButton = rootView.findViewById(R.id.imageViewFavoriteBorder);
            shareButton = rootView.findViewById(R.id.imageViewShare);
            reminderIcon = rootView.findViewById(R.id.imageViewReminder);
            reminderText = rootView.findViewById(R.id.textViewReminder);
            emailButton = rootView.findViewById(R.id.imageViewEmail);
            pdfButton = rootView.findViewById(R.id.imageViewPDF);
            driveButton = rootView.findViewById(R.id.imageViewGoogleDrive);
            menuButton = rootView.findViewById(R.id.imageButtonMenu);

            // A long press on the card reports the current snapshot and position to the long-click
            // listener, if one is set.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // NO_POSITION is returned while the item is being removed or the layout is
                    // pending. Such taps are dropped rather than read from the snapshot list.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && longClickListener != null) {
                        longClickListener.onItemLongClick(getSnapshots().getSnapshot(pos), pos);
                    }
                    // Returning true consumes the long press, even when no listener is set, so a
                    // plain click does not also fire after it.
                    return true;
                }
            });

            // A normal tap anywhere on the card goes to the item click listener with the snapshot
            // at the tapped position.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onItemClick(getSnapshots().getSnapshot(pos), pos);
                    }
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && menuListener != null) {
                        menuListener.onMenuClick(getSnapshots().getSnapshot(pos), pos);
                    }
                }
            });

        }
    }

    /**
     * Can be called at any time, since the holder reads the field when the menu button is tapped.
     */
    public void setMenuListener(OnMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Receives the snapshot and position of the card whose menu button was tapped.
     */
    public interface OnMenuClickListener {
        void onMenuClick(DocumentSnapshot documentSnapshot, int position);
    }

    /**
     * Passing null turns off item tap reporting.
     */
    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Called for a plain tap on a card's root view.
     */
    public interface OnItemClickListener {
        void onItemClick(DocumentSnapshot documentSnapshot, int position);
    }

    /**
     * Passing null turns off reporting, though long presses are still consumed.
     */
    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Called for a long press on a card's root view.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(DocumentSnapshot documentSnapshot, int position);
    }
}
