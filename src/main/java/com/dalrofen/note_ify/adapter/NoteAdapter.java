/*
 * Shows a list of notes as cards in a RecyclerView and wires each card's buttons to share, email,
 * PDF, drive export, attachment, audio and favourite actions. The constructor fixes the theme,
 * accent colour and layout for every card, onCreateViewHolder inflates one layout for all holders,
 * and onBindViewHolder restyles and rewires every view for the note at that position, because
 * holders are reused for other notes. Long press and the menu button are wired once per holder;
 * they look up the note by adapter position and pass it to listeners installed through the two
 * setters. Favourite state comes from a live Firestore listener attached to each holder and
 * replaced on every bind, while reminders are read from the local repository during binding.
 */
package com.dalrofen.note_ify.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.dalrofen.note_ify.actions.NoteSaver;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.Reminder;

import java.util.List;

/**
 * Keeps the caller's list reference as given, so getItemCount and every position lookup read it
 * live; whoever changes the list must also notify the adapter.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    /**
     * Indexed by adapter position in onBindViewHolder and in the holder's click handlers, so
     * positions must stay in step with this list.
     */
    private final List<Note> notes;
    /**
     * Null until setMenuClickListener is called; menu taps are ignored while it is null.
     */
    private MenuClickListener menuClickListener;
    /**
     * Null until setLongClickListener is called; long presses are still consumed but forwarded
     * nowhere while it is null.
     */
    private LongClickListener longClickListener;
    /**
     * Serves as the context for resources, intents, toasts and every helper built here (exporter,
     * saver, image loader).
     */
    private final Activity activity;
    private final FirebaseAnalytics analytics;
    private final FirebaseFirestore firestore;
    /**
     * Path segment under "Users" where this user's "Favourites" documents are read and written.
     */
    private final String userId;
    /**
     * Queried on the main thread during each bind, once per visible card, for the note's reminder.
     */
    private final DatabaseRepository reminderDatabase;
    /**
     * Chooses between the dark and light colour sets applied at the start of each bind.
     */
    private final boolean darkMode;
    /**
     * Colour name that picks the placeholder image and the button tint; names other than the five
     * listed fall back to the green or accent variants.
     */
    private final String colour;
    /**
     * Decides which layout every holder inflates; one adapter never mixes grid and list cards.
     */
    private final boolean gridLayout;

    /**
     * Only stores its arguments; nothing is fetched or drawn until RecyclerView starts binding.
     */
    public NoteAdapter(
            List<Note> notes,
            Activity activity,
            FirebaseFirestore firestore,
            String userId,
            FirebaseAnalytics analytics,
            DatabaseRepository reminderDatabase,
            boolean darkMode,
            String colour,
            boolean gridLayout) {
        this.notes = notes;
        this.activity = activity;
        this.analytics = analytics;
        this.firestore = firestore;
        this.userId = userId;
        this.reminderDatabase = reminderDatabase;
        this.darkMode = darkMode;
        this.colour = colour;
        this.gridLayout = gridLayout;
    }

    /**
     * viewType is ignored, so both layouts must contain every view id that NoteViewHolder looks
     * up, or those fields would be null when binding.
     */
    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (gridLayout) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_grid, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        }
        return new NoteViewHolder(view);
    }

    /**
     * Each visibility, text and listener is set in both branches because the holder may still
     * carry state from the note it showed before; dropping an else branch would leak that state
     * into this card.
     */
    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        // Get note details
        final Note note = notes.get(position);

        // Card, text and button colours are set on every bind rather than in the constructor of
        // the holder, since darkMode is fixed but the recycled views must be restyled anyway.
        if (darkMode) {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.darkModeSecondary));
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.authorText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.datePublishedText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.summaryText.setTextColor(activity.getResources().getColor(R.color.darkModeText));
            holder.favouriteButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.darkModeSecondary));
            holder.shareButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.darkModeSecondary));
            ImageViewCompat.setImageTintList(holder.menuButton, ContextCompat.getColorStateList(activity, R.color.darkModeTextSecondary));
        } else {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.authorText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.datePublishedText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.summaryText.setTextColor(activity.getResources().getColor(R.color.textPrimary));
            holder.favouriteButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary));
            holder.shareButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary));
            ImageViewCompat.setImageTintList(holder.menuButton, ContextCompat.getColorStateList(activity, R.color.textSecondary));
        }

        // Show play icon if video note
        if (!note.getViewType().equals("video")) {
            // equals is called on note.getViewType(), so every note must carry a non-null view
            // type.
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        // Title
        holder.titleText.setText(note.getTitle());
        // An empty title uses GONE so the row takes no space, whereas an empty summary below uses
        // INVISIBLE and keeps its height.
        if (note.getTitle().equals("")) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
        }

        // Summary
        if (note.getDescription() != null) {
            // INVISIBLE keeps the summary's space so cards with and without text keep the same
            // height.
            if (note.getDescription().equals("")) {
                holder.summaryText.setVisibility(View.INVISIBLE);
            } else {
                holder.summaryText.setVisibility(View.VISIBLE);
                // A description containing a style element is handled as table markup: only the
                // text of cells whose class starts with "tg-" is kept, one cell per line.
                if (note.getDescription().contains("<style")) {
                    // Splitting on "<style" makes each later piece begin inside a style element;
                    // the piece before the first one has no closing tag and is skipped below.
                    String[] htmlBlocks = note.getDescription().split("<style", 0);
                    StringBuilder text = new StringBuilder();
                    for (String htmlBlock : htmlBlocks) {
                        if (htmlBlock.contains("</style>")) {
                            // Adding 8, the length of "</style>", starts the text right after the
                            // last closing style tag in the piece.
                            htmlBlock = htmlBlock.substring(htmlBlock.lastIndexOf("</style>") + 8);

                            // Splitting on "class=" makes each piece begin with a class value
                            // followed by the rest of that cell.
                            String[] blocks = htmlBlock.split("class=", 0);
                            for (String block : blocks) {
                                // For example, `<style>x</style><td class="tg-a">Milk&nbsp;</td>`
                                // leaves the piece `"tg-a">Milk&nbsp;</td>`. The text between the
                                // first `">` and the first `</` is "Milk&nbsp;", which becomes
                                // "Milk<br>".
                                if (block.contains("\"tg-") && block.contains("\">") && block.contains("</")) {
                                    text.append(block.substring(block.indexOf("\">") + 2, block.indexOf("</")).replaceAll("&nbsp;", ""));
                                    // The line break after each cell makes every extracted cell
                                    // its own line once the text is rendered as HTML.
                                    text.append("<br>");
                                }
                            }
                        }
                    }
                    // If no cell matched, the builder is empty and the summary stays visible but
                    // blank.
                    holder.summaryText.setText(Html.fromHtml(text.toString()));
                } else {
                    // Plain descriptions are rendered as HTML directly, so their tags format the
                    // summary rather than showing as text.
                    holder.summaryText.setText(Html.fromHtml(note.getDescription()));
                }
            }
        } else {
            // A null description is treated like an empty one and keeps its space.
            holder.summaryText.setVisibility(View.INVISIBLE);
        }

        // Author
        holder.authorText.setText(note.getAuthor());

        // Date published
        holder.datePublishedText.setText(note.getDatePublished());

        // Setup share button
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exporter is built at click time from the note captured during this bind; the
                // email, PDF and drive buttons build their own exporters with the same thirteen
                // arguments and differ only in the method they call.
                NoteExporter exporter = new NoteExporter(
                        activity,
                        analytics,
                        note.getTitle(),
                        note.getDescription(),
                        note.getDatePublished(),
                        note.getAttachmentName(),
                        note.getAttachmentUrl(),
                        note.getAudioZipName(),
                        note.getAudioZipUrl(),
                        note.getImageUrl(),
                        note.getVideoUrl(),
                        note.getViewType(),
                        note.getWebViewType()
                );
                exporter.shareNote();
            }
        });

        // Is note reminder active
        Reminder reminder = reminderDatabase.getReminder(note.getNoteId());
        // A null result means the note has no reminder, so both reminder views are hidden.
        if (reminder != null) {
            holder.reminderIcon.setVisibility(View.VISIBLE);
            holder.reminderText.setVisibility(View.VISIBLE);
            // The text is the reminder time, a space, the reminder_on string, a space and the
            // date, in that order.
            String reminderText = reminder.getTime() + " " + activity.getResources().getString(R.string.reminder_on) + " " + reminder.getDate();
            holder.reminderText.setText(reminderText);
        } else {
            holder.reminderIcon.setVisibility(View.GONE);
            holder.reminderText.setVisibility(View.GONE);
        }

        // Open note view section
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the card opens the note in its own folder through NoteSaver.
                NoteSaver saver = new NoteSaver(activity);
                saver.openNote(note, note.getFolder(), true, false, null);
            }
        });

        // Setup attachment if attached
        final String attachmentUrl = note.getAttachmentUrl();
        // Both attachment views are hidden when the URL is null or empty; otherwise the name and
        // the icon each open the same URL.
        if (attachmentUrl != null && !attachmentUrl.equals("")) {
            holder.attachmentNameText.setText(note.getAttachmentName());
            holder.attachmentNameText.setVisibility(View.VISIBLE);
            holder.attachmentNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Open website or download
                        Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl));
                        // Any exception, including ActivityNotFoundException when no app can show
                        // the URL, ends in a printed stack trace and the same toast.
                        activity.startActivity(openURL);
                    } catch (Exception e) {
                        // Print error and send toast
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                    }
                }
            });
            holder.attachmentIcon.setVisibility(View.VISIBLE);
            holder.attachmentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Open website or download
                        Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl));
                        // Same handling as the name text above, so both attachment views behave
                        // alike.
                        activity.startActivity(openURL);
                    } catch (Exception e) {
                        // Print error and send toast
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            holder.attachmentIcon.setVisibility(View.GONE);
            holder.attachmentNameText.setVisibility(View.GONE);
        }

        // Setup audio if audio attached
        final String audioUrl = note.getAudioUrl();
        // A single listener object serves both the audio icon and text, so they always open the
        // same URL.
        if (audioUrl != null && !audioUrl.equals("")) {
            View.OnClickListener openAudio = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Open voice note in another app
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(audioUrl));
                    // setFlags replaces any flags already set on the intent rather than adding to
                    // them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setDataAndType replaces the data set in the constructor and adds the audio
                    // type, so only apps that accept audio are offered.
                    intent.setDataAndType(Uri.parse(audioUrl), "audio/*");
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_unable_to_open_browser), Toast.LENGTH_LONG).show();
                    }
                }
            };
            holder.audioIcon.setVisibility(View.VISIBLE);
            holder.audioIcon.setOnClickListener(openAudio);
            holder.audioText.setVisibility(View.VISIBLE);
            holder.audioText.setOnClickListener(openAudio);
        } else {
            holder.audioIcon.setVisibility(View.GONE);
            holder.audioText.setVisibility(View.GONE);
        }

        // Setup email button
        holder.emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteExporter exporter = new NoteExporter(
                        activity,
                        analytics,
                        note.getTitle(),
                        note.getDescription(),
                        note.getDatePublished(),
                        note.getAttachmentName(),
                        note.getAttachmentUrl(),
                        note.getAudioZipName(),
                        note.getAudioZipUrl(),
                        note.getImageUrl(),
                        note.getVideoUrl(),
                        note.getViewType(),
                        note.getWebViewType()
                );
                // Opens the exporter's email dialog instead of sharing directly.
                exporter.showEmailDialog();
            }
        });

        // Setup PDF button
        holder.pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteExporter exporter = new NoteExporter(
                        activity,
                        analytics,
                        note.getTitle(),
                        note.getDescription(),
                        note.getDatePublished(),
                        note.getAttachmentName(),
                        note.getAttachmentUrl(),
                        note.getAudioZipName(),
                        note.getAudioZipUrl(),
                        note.getImageUrl(),
                        note.getVideoUrl(),
                        note.getViewType(),
                        note.getWebViewType()
                );
                // The exporter handles the permission step before writing the PDF.
                exporter.exportWithPermission();
            }
        });

        // Setup Google Drive button
        holder.driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteExporter exporter = new NoteExporter(
                        activity,
                        analytics,
                        note.getTitle(),
                        note.getDescription(),
                        note.getDatePublished(),
                        note.getAttachmentName(),
                        note.getAttachmentUrl(),
                        note.getAudioZipName(),
                        note.getAudioZipUrl(),
                        note.getImageUrl(),
                        note.getVideoUrl(),
                        note.getViewType(),
                        note.getWebViewType()
                );
                // Sends the same note fields to the exporter's drive backup.
                exporter.backupToGoogleDrive();
            }
        });

        // Load image unless it is one of the default placeholder images
        if ((note.getImageUrl() != null && !note.getImageUrl().equals("")) &&
                !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN") &&
                !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN") &&
                !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN") &&
                !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN") &&
                !note.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")) {
            // Only a non-empty URL that matches none of the five fixed default image URLs is
            // loaded from the network into the header image.
            NoteImageLoader imageLoader = new NoteImageLoader(activity, note.getImageUrl(), holder.headerImage, 900);
            imageLoader.loadImage();
        } else {
            // Notes of view type "list" get list placeholders; every other view type gets the
            // general set.
            if (note.getViewType().equals("list")) {
                // A colour outside the five named cases falls through to green; for example
                // "purple" with a list note shows placeholder_list_green.
                switch (colour) {
                    case "orange":
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_orange);
                        break;
                    case "yellow":
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_yellow);
                        break;
                    case "red":
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_red);
                        break;
                    case "blue":
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_blue);
                        break;
                    case "pink":
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_pink);
                        break;
                    default:
                        holder.headerImage.setImageResource(R.drawable.placeholder_list_green);
                        break;
                }
            } else {
                switch (colour) {
                    case "orange":
                        holder.headerImage.setImageResource(R.drawable.placeholder_orange);
                        break;
                    case "yellow":
                        holder.headerImage.setImageResource(R.drawable.placeholder_yellow);
                        break;
                    case "red":
                        holder.headerImage.setImageResource(R.drawable.placeholder_red);
                        break;
                    case "blue":
                        holder.headerImage.setImageResource(R.drawable.placeholder_blue);
                        break;
                    case "pink":
                        holder.headerImage.setImageResource(R.drawable.placeholder_pink);
                        break;
                    default:
                        holder.headerImage.setImageResource(R.drawable.placeholder_green);
                        break;
                }
            }
        }

        // Set tint colours
        if (colour != null) {
            switch (colour) {
                case "orange":
                    // The favourite and share icons always receive the same tint, picked from the
                    // colour name; unknown names use colorAccent.
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.voiceNote));
                    break;
                case "yellow":
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingYellow));
                    break;
                case "red":
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.reminder));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.reminder));
                    break;
                case "blue":
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingBlue));
                    break;
                case "pink":
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.handWritingPink));
                    break;
                default:
                    ImageViewCompat.setImageTintList(holder.favouriteButton, ContextCompat.getColorStateList(activity, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(holder.shareButton, ContextCompat.getColorStateList(activity, R.color.colorAccent));
                    break;
            }
        }

        // Set favourite button on data received
        if (holder.favouriteRegistration != null) {
            // The previous registration must be removed first, since this holder was bound to
            // another note; otherwise that note's favourite changes would keep redrawing this
            // button.
            holder.favouriteRegistration.remove();
        }
        // The listener is called once with the current document and again on every change,
        // including the writes made by the toggle below, so the icon updates through this path
        // rather than in the click handler.
        holder.favouriteRegistration = firestore.collection("Users")
                .document(userId)
                .collection("Favourites")
                .document(note.getNoteId())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            // Errors leave the icon as it was; there is no retry or message.
                            return;
                        }
                        // The mere existence of the document marks the note as a favourite; its
                        // contents are not read here.
                        if (snapshot != null && snapshot.exists()) {
                            holder.favouriteButton.setImageResource(R.drawable.ic_favorite_filled);
                        } else {
                            holder.favouriteButton.setImageResource(R.drawable.ic_favorite_border);
                        }
                    }
                });

        // The toggle reads the favourite document fresh from the server on each tap instead of
        // trusting the icon state.
        holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle favourite
                firestore.collection("Users")
                        .document(userId)
                        .collection("Favourites")
                        .document(note.getNoteId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A failed read writes nothing and only shows the
                                // internet-required toast.
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    // Deleting the document makes the snapshot listener above
                                    // switch the icon back to the border drawable.
                                    if (document.exists()) {
                                        firestore.collection("Users")
                                                .document(userId)
                                                .collection("Favourites")
                                                .document(note.getNoteId())
                                                .delete();
                                    } else {
                                        // Copies twenty note fields as they are at tap time; later
                                        // edits to the note are not carried into this document by
                                        // the shown code.
                                        Favourite favourite = new Favourite(
                                                note.getNoteId(),
                                                note.getTitle(),
                                                note.getDescription(),
                                                note.getAuthor(),
                                                note.getDatePublished(),
                                                note.getAttachmentUrl(),
                                                note.getAttachmentName(),
                                                note.getAudioUrl(),
                                                note.getAudioZipUrl(),
                                                note.getAudioZipName(),
                                                note.getImageUrl(),
                                                note.getVideoUrl(),
                                                note.getViewType(),
                                                note.getWebViewType(),
                                                note.getTags(),
                                                note.getTopic(),
                                                note.getCategory(),
                                                note.getOwner(),
                                                note.getLikes(),
                                                note.getFolder()
                                        );
                                        // The note id is the document key, so each user holds at
                                        // most one favourite per note and repeated writes
                                        // overwrite it.
                                        firestore.collection("Users")
                                                .document(userId)
                                                .collection("Favourites")
                                                .document(note.getNoteId())
                                                .set(favourite);
                                    }
                                } else {
                                    // Send toast to user that internet connection is required
                                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_internet_required), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Counts the live list, so it changes as soon as the caller edits the list.
     */
    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * An inner class, so its click handlers can reach the adapter's notes list and listener fields
     * directly.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {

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
         * The Firestore listener for the note currently bound to this holder; null until the first
         * bind and replaced on every bind after that.
         */
        ListenerRegistration favouriteRegistration;

        /**
         * View lookups and the long-press and menu listeners run once per holder; the listeners
         * resolve the note at click time, so they stay correct after the holder is rebound or
         * items move.
         */
        NoteViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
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
            favouriteButton = itemView.findViewById(R.id.imageViewFavoriteBorder);
            shareButton = itemView.findViewById(R.id.imageViewShare);
            reminderIcon = itemView.findViewById(R.id.imageViewReminder);
            reminderText = itemView.findViewById(R.id.textViewReminder);
            emailButton = itemView.findViewById(R.id.imageViewEmail);
            pdfButton = itemView.findViewById(R.id.imageViewPDF);
            driveButton = itemView.findViewById(R.id.imageViewGoogleDrive);
            menuButton = itemView.findViewById(R.id.imageButtonMenu);

            // Context menu
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // NO_POSITION is returned while the item is being removed or the layout is
                    // pending, and the press is then dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && longClickListener != null) {
                        longClickListener.onNoteLongClick(notes.get(position), position);
                    }
                    // Returns true even when nothing is forwarded, which consumes the long press
                    // so the card's normal click does not also fire.
                    return true;
                }
            });

            // Menu button click
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same position check as the long press, so a tap during removal does not
                    // index a stale position.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && menuClickListener != null) {
                        menuClickListener.onMenuClick(notes.get(position), position);
                    }
                }
            });
        }
    }

    /**
     * Gets the note and its adapter position when the card's menu button is tapped.
     */
    public interface MenuClickListener {
        void onMenuClick(Note note, int position);
    }

    /**
     * Gets the note and its adapter position on a long press of the card.
     */
    public interface LongClickListener {
        void onNoteLongClick(Note note, int position);
    }

    /**
     * May be called at any time; holders read the field when clicked, so no rebind is needed.
     */
    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Same as the menu setter: takes effect on the next long press without rebinding.
     */
    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
