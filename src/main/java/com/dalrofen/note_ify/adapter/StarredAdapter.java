/*
 * Binds Firestore note documents into the cards of a RecyclerView, using a
 * FirestoreRecyclerAdapter fed by the options passed in. onCreateViewHolder inflates a grid or
 * list card depending on isGrid. Each NoteViewHolder looks up its child views once and sends item,
 * long and menu clicks to listeners the host sets later through the three setters.
 * onBindViewHolder fills cards for image, video, drawing and list notes: colours, title, HTML
 * summary, a reminder read from the local repository, attachment and audio links, NoteExporter
 * buttons, and the header photo or a colour placeholder. For every bound note it also tints the
 * buttons when noteColor is set, and keeps one Firestore snapshot listener per holder that
 * switches the favourite icon.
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
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.Reminder;

/**
 * Each item is a Note built from a document under Users/{userId}/Favourites. The per-position
 * DocumentSnapshot is handed to the click listeners, so the host can read or update the document
 * itself.
 */
public class StarredAdapter extends FirestoreRecyclerAdapter<Note, StarredAdapter.NoteViewHolder> {

    /**
     * Used as the Context for resources, colour lookups, toasts and starting intents, and it is
     * passed to every NoteExporter and NoteImageLoader.
     */
    private final Activity activity;
    /**
     * Only passed through to NoteExporter; the adapter never logs events itself.
     */
    private final FirebaseAnalytics analytics;
    private final FirebaseFirestore firestore;
    /**
     * Forms the Users/{userId}/Favourites path that every Firestore call here reads, listens to or
     * deletes from.
     */
    private final String userId;
    /**
     * Fixed at construction, so switching theme needs a new adapter; cards that are already bound
     * keep their colours.
     */
    private final boolean darkMode;
    /**
     * Queried synchronously with the note id on every bind, to decide whether the reminder row is
     * shown.
     */
    private final DatabaseRepository reminderDatabase;
    /**
     * One colour shared by all cards. It picks the placeholder drawable and the button tint.
     * "red", "orange", "yellow", "pink" and "blue" are matched, and any other value falls to the
     * green placeholder and the accent tint.
     */
    private final String noteColor;
    /**
     * The three listeners stay null until their setters are called, and the holder's click
     * handlers skip null listeners, so clicks before that are ignored.
     */
    private OnItemClickListener clickListener;
    private OnMenuClickListener menuClickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Chooses between the grid and the list card layout in onCreateViewHolder; both layouts must
     * contain every view id the holder looks up.
     */
    private final boolean isGrid;

    /**
     * The Firestore, user id and reminder repository must be ready before the first bind, because
     * onBindViewHolder uses them straight away.
     */
    public StarredAdapter(FirestoreRecyclerOptions<Note> options, Activity activity, FirebaseFirestore firestore, String userId, FirebaseAnalytics analytics, boolean darkMode, DatabaseRepository reminderDatabase, String noteColor, boolean isGrid) {
        super(options);
        this.activity = activity;
        this.analytics = analytics;
        this.firestore = firestore;
        this.userId = userId;
        this.darkMode = darkMode;
        this.reminderDatabase = reminderDatabase;
        this.noteColor = noteColor;
        this.isGrid = isGrid;
    }

    /**
     * Called for each visible position with the Note decoded from its snapshot. Holders are
     * recycled, so every view whose state depends on the note is set on both branches of each
     * check.
     */
    @Override
    protected void onBindViewHolder(NoteViewHolder holder, int position, Note model) {
        // Only these four view types get a filled card. For any other type, the theme, texts and
        // images are left as they were, and the note's favourite document is deleted; the tint and
        // favourite-listener code below still runs for it.
        if (model.getViewType().equals("image") || model.getViewType().equals("video") || model.getViewType().equals("drawing") || model.getViewType().equals("list")) {
            if (darkMode) {
                holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.darkModeSecondary));
                holder.titleText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
                holder.authorText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
                holder.datePublishedText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
                holder.summaryText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
                holder.favoriteButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.darkModeSecondary));
                holder.shareButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.darkModeSecondary));
                ImageViewCompat.setImageTintList(holder.menuButton, ContextCompat.getColorStateList(activity, R.color.darkModeTextSecondary));
            } else {
                holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                holder.titleText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
                holder.authorText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
                holder.datePublishedText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
                holder.summaryText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
                holder.favoriteButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary));
                holder.shareButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary));
                ImageViewCompat.setImageTintList(holder.menuButton, ContextCompat.getColorStateList(activity, R.color.textSecondary));
            }

            // The play overlay is shown only for video notes, so a recycled card never keeps it
            // for an image or list note.
            if (!model.getViewType().equals("video")) {
                holder.playIcon.setVisibility(View.GONE);
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
            }

            //Set the note title
            holder.titleText.setText(model.getTitle());
            // The text is set before the check. An empty title collapses the view with GONE, so
            // the layout closes the gap.
            if (model.getTitle().equals("")) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
            }

            // A null or empty description uses INVISIBLE rather than GONE. The summary area keeps
            // its space, so cards stay the same height.
            if (model.getDescription() != null) {
                if (model.getDescription().equals("")) {
                    holder.summaryText.setVisibility(View.INVISIBLE);
                } else {
                    holder.summaryText.setVisibility(View.VISIBLE);
                    //Use Html parser to render the styles correctly
                    if (model.getDescription().contains("<style")) {
                        // Only text inside elements whose class starts with "tg-" and that follow
                        // a style block is kept. All other markup and text is dropped, including
                        // anything before the first "<style". For example, a description of the
                        // form <style>…</style><td class="tg-0">Milk&nbsp;</td><td
                        // class="tg-1">Eggs</td> renders as "Milk<br>Eggs<br>".
                        String[] splitStyle = model.getDescription().split("<style", 0);
                        // Collects the extracted cell texts, each followed by a <br>. If no
                        // fragment matches, this stays empty and the summary renders blank while
                        // still VISIBLE.
                        StringBuilder removedStyleString = new StringBuilder();
                        for (String s : splitStyle) {
                            String textWithoutStyle = "";
                            if (s.contains("</style>")) {
                                // 8 is the length of "</style>", so the substring starts right
                                // after the last closing style tag in this piece.
                                textWithoutStyle = s.substring(s.lastIndexOf("</style>") + 8);
                                String[] splitClass = textWithoutStyle.split("class=", 0);
                                for (String sClass : splitClass) {
                                    // A fragment must hold all three markers, or substring below
                                    // could go out of range. Even so, the "</" it uses could come
                                    // before the "\">" in an odd fragment, and then substring
                                    // would throw.
                                    if (sClass.contains("\"tg-") && sClass.contains("\">") && sClass.contains("</")) {
                                        // Takes the text between the first "\">" and the first
                                        // "</" in the fragment. The &nbsp; entities are removed,
                                        // and each cell ends with a line break.
                                        String textInHTML = sClass.substring(sClass.indexOf("\">") + 2, sClass.indexOf("</"));
                                        // replaceAll takes a regex, but "&nbsp;" has no special
                                        // characters, so it removes the literal entity.
                                        textInHTML = textInHTML.replaceAll("&nbsp;", "");
                                        removedStyleString.append(textInHTML);
                                        removedStyleString.append("<br>");
                                    }
                                }
                            }
                        }
                        // The collected text is itself HTML, so the inserted <br> tags become line
                        // breaks, one cell per line.
                        holder.summaryText.setText(Html.fromHtml(removedStyleString.toString()));
                    } else {
                        // Descriptions without a style block are rendered directly as HTML, so
                        // inline tags such as bold or links keep their formatting.
                        holder.summaryText.setText(Html.fromHtml(model.getDescription()));
                    }
                }
            } else {
                holder.summaryText.setVisibility(View.INVISIBLE);
            }

            // The author and date are shown as stored, with no formatting or empty check.
            holder.authorText.setText(model.getAuthor());

            //Set the note "date published"
            holder.datePublishedText.setText(model.getDatePublished());

            //Set the reminder text if applicable
            Reminder reminder = reminderDatabase.getReminder(model.getNoteId());
            // A null from the repository means the note has no local reminder, and both the icon
            // and text are collapsed.
            if (reminder != null) {
                holder.reminderIcon.setVisibility(View.VISIBLE);
                holder.reminderText.setVisibility(View.VISIBLE);

                // Built as time, a space, the localized reminder_on string, a space, then the
                // date, all exactly as stored in the Reminder.
                String textWithHour = reminder.getTime() + " " + activity.getResources().getString(R.string.reminder_on) + " " + reminder.getDate();

                holder.reminderText.setText(textWithHour);
            } else {
                holder.reminderIcon.setVisibility(View.GONE);
                holder.reminderText.setVisibility(View.GONE);
            }

            //Set the share button functionality
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new NoteExporter is built on each click from the fields of the model
                    // captured at bind time. If the holder is re-bound, the listener is replaced
                    // with one for the new note.
                    new NoteExporter(activity, analytics, model.getTitle(), model.getDescription(), model.getDatePublished(), model.getAttachmentName(), model.getAttachmentUrl(), model.getAudioZipName(), model.getAudioZipUrl(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType()).shareNote();
                }
            });

            //Set the attachment if applicable - Listener for Attachment Name Text
            String attachmentUrl = model.getAttachmentUrl();
            // A null or empty attachment URL hides both views. Otherwise the name and the icon
            // open the same URL.
            if (attachmentUrl == null || attachmentUrl.equals("")) {
                holder.attachmentIcon.setVisibility(View.GONE);
                holder.attachmentNameText.setVisibility(View.GONE);
            } else {
                //Set the Attachment name
                holder.attachmentNameText.setText(model.getAttachmentName());
                holder.attachmentNameText.setVisibility(View.VISIBLE);
                // Opens the URL with ACTION_VIEW so any app that handles it, usually a browser,
                // can show the file.
                holder.attachmentNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // startActivity throws when no app can handle the intent, and an
                        // unparsable URL also lands here; the user only sees the toast.
                        try {
                            Intent openActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl));
                            activity.startActivity(openActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                //Set the Attachment icon
                holder.attachmentIcon.setVisibility(View.VISIBLE);
                // Same behaviour as the name text, so tapping either the icon or the name opens
                // the attachment.
                holder.attachmentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent openActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl));
                            activity.startActivity(openActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            //Set the audio recording if applicable - Listener for Audio Name Text
            String audioUrl = model.getAudioUrl();
            // The audio row is shown only for a non-empty audio URL. Both the icon and the text
            // share one listener.
            if (audioUrl == null || audioUrl.equals("")) {
                holder.audioIcon.setVisibility(View.GONE);
                holder.audioText.setVisibility(View.GONE);
            } else {
                // One listener object is reused for the icon and the text, so both open the same
                // recording.
                View.OnClickListener openAudio = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent openActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(audioUrl));
                            // CLEAR_TOP only matters if the target activity is already in the
                            // task; the flag is replaced, not added.
                            openActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            openActivity.setDataAndType(Uri.parse(audioUrl), "audio/*");
                            activity.startActivity(openActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // The views are made visible again here because a recycled holder may have had
                // them hidden by a note without audio.
                holder.audioIcon.setVisibility(View.VISIBLE);
                holder.audioIcon.setOnClickListener(openAudio);
                holder.audioText.setVisibility(View.VISIBLE);
                holder.audioText.setOnClickListener(openAudio);
            }

            //Set the email button functionality
            holder.emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the same exporter as the share button, but opens the email dialog
                    // instead.
                    new NoteExporter(activity, analytics, model.getTitle(), model.getDescription(), model.getDatePublished(), model.getAttachmentName(), model.getAttachmentUrl(), model.getAudioZipName(), model.getAudioZipUrl(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType()).showEmailDialog();
                }
            });

            //Set the PDF button functionality
            holder.pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The export call goes through the exporter's permission path rather than
                    // writing the PDF directly.
                    new NoteExporter(activity, analytics, model.getTitle(), model.getDescription(), model.getDatePublished(), model.getAttachmentName(), model.getAttachmentUrl(), model.getAudioZipName(), model.getAudioZipUrl(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType()).exportWithPermission();
                }
            });

            //Set the Google Drive button functionality
            holder.driveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Backs up the note by the exporter's Google Drive path, using the same fields
                    // as the other buttons.
                    new NoteExporter(activity, analytics, model.getTitle(), model.getDescription(), model.getDatePublished(), model.getAttachmentName(), model.getAttachmentUrl(), model.getAudioZipName(), model.getAudioZipUrl(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType()).backupToGoogleDrive();
                }
            });

            //Set the note photo
            String imageUrl = model.getImageUrl();
            // A photo is loaded only for a non-empty URL that is not one of these five fixed
            // storage URLs. Those five, like null or empty, fall to the local colour placeholder
            // below.
            if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN_1") && !imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN_2") && !imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN_3") && !imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN_4") && !imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN_5")) {
                // Loading runs inside NoteImageLoader with the activity, the URL, the header view
                // and the fixed value 900.
                NoteImageLoader imageLoader = new NoteImageLoader(activity, model.getImageUrl(), holder.headerImage, 900);
                imageLoader.loadImage();
            } else {
                //Photo is not uploaded
                //Check what type of view it is to display the correct placeholder image
                if (model.getViewType().equals("list")) {
                    // List notes get the list placeholder in the card colour. For example "blue"
                    // picks placeholder_list_blue, and an unknown colour picks the green one.
                    switch (noteColor) {
                        case "red":
                            holder.headerImage.setImageResource(R.drawable.placeholder_list_red);
                            break;
                        case "orange":
                            holder.headerImage.setImageResource(R.drawable.placeholder_list_orange);
                            break;
                        case "yellow":
                            holder.headerImage.setImageResource(R.drawable.placeholder_list_yellow);
                            break;
                        case "pink":
                            holder.headerImage.setImageResource(R.drawable.placeholder_list_pink);
                            break;
                        case "blue":
                            holder.headerImage.setImageResource(R.drawable.placeholder_list_blue);
                            break;
                        default:
                            holder.headerImage.setImageResource(R.drawable.placeholder_list_green);
                            break;
                    }
                } else {
                    // Image, video and drawing notes without a photo use the plain placeholder
                    // set, with the same colour rules and green as the fallback.
                    switch (noteColor) {
                        case "red":
                            holder.headerImage.setImageResource(R.drawable.placeholder_red);
                            break;
                        case "orange":
                            holder.headerImage.setImageResource(R.drawable.placeholder_orange);
                            break;
                        case "yellow":
                            holder.headerImage.setImageResource(R.drawable.placeholder_yellow);
                            break;
                        case "pink":
                            holder.headerImage.setImageResource(R.drawable.placeholder_pink);
                            break;
                        case "blue":
                            holder.headerImage.setImageResource(R.drawable.placeholder_blue);
                            break;
                        default:
                            holder.headerImage.setImageResource(R.drawable.placeholder_green);
                            break;
                    }
                }
            }
        } else {
            //Remove notes of other view types from the favourites
            firestore.collection("Users")
                    .document(userId)
                    .collection("Favourites")
                    .document(model.getNoteId())
                    .delete();
        }

        //Set the favourite and share button colors
        if (noteColor != null) {
            // When noteColor is null this block is skipped, so a recycled card keeps the tint it
            // had before. Each case tints the favourite and share icons alike.
            switch (noteColor) {
                case "red":
                    ImageViewCompat.setImageTintList(holder.favoriteButton, ContextCompat.getColorStateList(activity, R.color.reminder));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.reminder));
                    break;
                case "orange":
                    ImageViewCompat.setImageTintList(holder.favoriteButton, ContextCompat.getColorStateList(activity, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.voiceNote));
                    break;
                case "yellow":
                    ImageViewCompat.setImageTintList(holder.favoriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingYellow));
                    break;
                case "pink":
                    ImageViewCompat.setImageTintList(holder.favoriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingPink));
                    break;
                case "blue":
                    ImageViewCompat.setImageTintList(holder.favoriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingBlue));
                    break;
                default:
                    ImageViewCompat.setImageTintList(holder.favoriteButton, ContextCompat.getColorStateList(activity, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.colorAccent));
                    break;
            }
        }

        // A new snapshot listener is added on every bind, replacing the holder's previous one. It
        // switches the icon between filled and border as the favourite document comes and goes.
        // On an error it returns and leaves the current icon unchanged.
        if (holder.favoriteRegistration != null) {
            // Removing the old registration stops a recycled holder from still getting events for
            // the note it showed before, which would set the wrong icon.
            holder.favoriteRegistration.remove();
        }
        // Firestore calls the listener once with the current state and then again on each change,
        // for as long as the registration lives.
        holder.favoriteRegistration = firestore.collection("Users")
                .document(userId)
                .collection("Favourites")
                .document(model.getNoteId())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
                        // Any error stops this event only; the icon is not reset.
                        if (error != null) {
                            return;
                        }

                        // A null snapshot is treated the same as a missing document, giving the
                        // border icon.
                        if (value != null && value.exists()) {
                            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_filled);
                        } else {
                            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border);
                        }
                    }
                });

        //Set the favourite imagebutton functionality
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favourite state is read fresh from the server or cache on each click,
                // instead of trusting the icon.
                firestore.collection("Users")
                        .document(userId)
                        .collection("Favourites")
                        .document(model.getNoteId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                // A failed read, for example with no connection, only shows the
                                // internet-required toast and leaves the document alone.
                                if (task.isSuccessful()) {
                                    // The click only removes an existing favourite. When the
                                    // document is missing nothing is written, and the snapshot
                                    // listener then turns the icon to the border form.
                                    if (task.getResult().exists()) {
                                        firestore.collection("Users")
                                                .document(userId)
                                                .collection("Favourites")
                                                .document(model.getNoteId())
                                                .delete();
                                    }
                                } else {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_internet_required), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        //Inflate the layout
        if (isGrid) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_grid, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        }

        return new NoteViewHolder(view);
    }

    /**
     * Can be called at any time; the holder reads the field when each click happens, so a new
     * listener applies to existing cards as well.
     */
    public void setMenuClickListener(StarredAdapter.OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Read on each item click, so it works for holders that already exist.
     */
    public void setClickListener(StarredAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Read on each long click; when it is null the long click is still consumed.
     */
    public void setLongClickListener(StarredAdapter.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * An inner class, not static, so its handlers can reach the adapter's listener fields and
     * getSnapshots().
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {

        /**
         * This field hides ViewHolder.itemView but is given the same view in the constructor.
         */
        View itemView;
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
        ImageView favoriteButton;
        ImageView shareButton;
        ImageView reminderIcon;
        TextView reminderText;
        ImageView emailButton;
        ImageView pdfButton;
        ImageView driveButton;
        ImageButton menuButton;
        /**
         * The snapshot listener attached by the last bind. It is removed and replaced on the next
         * bind, so at most one listener per holder stays active.
         */
        ListenerRegistration favoriteRegistration;

        public NoteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            //Define the item_note views
            cardView = itemView.findViewById(R.id.cardViewTemplates);
            playIcon = itemView.findViewById(R.id.imageViewPlay);
            headerImage = itemView.findViewById(R.id.imageViewHeader);
            titleText = itemView.findViewById(R.id.title);
            authorText = itemView.findViewById(R.id.author);
            summaryText = itemView.findViewById(R.id.summary);
            datePublishedText = itemView.findViewById(R.id.datePublished);
            attachmentIcon = itemView.findViewById(R.id.attachment_icon);
            attachmentNameText = itemView.findViewById(R.id.attachmentName);
            audioIcon = itemView.findViewById(R.id.audio_icon);
            audioText = itemView.findViewById(R.id.audio_text);
            favoriteButton = itemView.findViewById(R.id.imageViewFavoriteBorder);
            shareButton = itemView.findViewById(R.id.imageViewShare);
            reminderIcon = itemView.findViewById(R.id.imageViewReminder);
            reminderText = itemView.findViewById(R.id.textViewReminder);
            emailButton = itemView.findViewById(R.id.imageViewEmail);
            pdfButton = itemView.findViewById(R.id.imageViewPDF);
            driveButton = itemView.findViewById(R.id.imageViewGoogleDrive);
            menuButton = itemView.findViewById(R.id.imageButtonMenu);

            //Create the listeners
            itemView.setOnClickListener(new View.OnClickListener() {
                // Click listeners are set once here, not in onBindViewHolder, and look up the
                // current item by position when clicked.
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION while the list is changing, for example just
                    // after a favourite is removed; such clicks are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        if (clickListener != null) {
                            // getSnapshots() returns the adapter's live snapshot list, so the
                            // listener gets the document now at this position, not the one from
                            // bind time.
                            clickListener.onItemClick(getSnapshots().getSnapshot(position), position);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        if (longClickListener != null) {
                            longClickListener.onItemLongClick(getSnapshots().getSnapshot(position), position);
                        }
                    }
                    // Returns true even without a listener, which consumes the long press so the
                    // normal click does not also fire.
                    return true;
                }
            });

            // The menu button gets its own handler, so a tap on it does not count as an item
            // click.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        if (menuClickListener != null) {
                            menuClickListener.onMenuClick(getSnapshots().getSnapshot(position), position);
                        }
                    }
                }
            });
        }

    }

    /**
     * Gets the snapshot and its adapter position when a card is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(DocumentSnapshot documentSnapshot, int position);
    }

    /**
     * Called on a long press with the snapshot and its position.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(DocumentSnapshot documentSnapshot, int position);
    }

    /**
     * Called from the card's menu button, with the same arguments as the other two listeners.
     */
    public interface OnMenuClickListener {
        void onMenuClick(DocumentSnapshot documentSnapshot, int position);
    }
}
