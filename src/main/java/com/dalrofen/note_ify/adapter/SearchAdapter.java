/*
 * Shows note search results as themed cards in a RecyclerView, one card per
 * ContentItemSearchEntity in the list given at construction. onCreateViewHolder inflates a row and
 * SearchViewHolder finds its child views once, then onBindViewHolder fills those views from the
 * entity at a position. Binding applies the theme colours, builds a short summary, shows the
 * reminder that the Repository holds for the note, and shows or hides the attachment and audio
 * shortcuts. It also sets click listeners that either open the right activity with the note's
 * fields as extras or pass those fields to an Export for sharing, email, PDF or Google Drive. The
 * theme, accent colour, context and services are fixed by the constructor and shared by every row.
 */
package com.dalrofen.note_ify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalrofen.note_ify.ContentImageActivity;
import com.dalrofen.note_ify.ContentVideoActivity;
import com.dalrofen.note_ify.EditNoteActivity;
import com.dalrofen.note_ify.HandWritingActivity;
import com.dalrofen.note_ify.ListActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.config.Export;
import com.dalrofen.note_ify.config.ImageCaching;
import com.dalrofen.note_ify.database.Repository;
import com.dalrofen.note_ify.database.entity.ContentItemSearchEntity;
import com.dalrofen.note_ify.database.entity.ReminderEntity;
import com.dalrofen.note_ify.object.Favourite;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    /**
     * The list is held by reference and indexed directly by adapter position, so getItemCount and
     * onBindViewHolder both read this same list.
     */
    private List<ContentItemSearchEntity> contentItemSearchEntityList;
    private Activity mContext;
    private FirebaseAnalytics mFireBaseAnalytics;
    private FirebaseFirestore mFireBaseFireStore;
    private Repository mRepository;

    private String mCurrentUserId;

    /**
     * Only the eight theme names matched in onBindViewHolder change row colours. Any other value,
     * or null, leaves a row with whatever colours its views already have, including colours from
     * an earlier binding of a recycled row.
     */
    private String mTheme;
    private String mSharedPrefAccentColor;

    private OnItemLongClickListener listener;

    /**
     * Callback that receives the long-pressed entity together with its adapter position.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(ContentItemSearchEntity contentItemSearchEntity, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each argument is stored as given, with no copying and no null checks. The list and context
     * must stay valid for as long as rows are bound or clicked.
     */
    public SearchAdapter(List<ContentItemSearchEntity> contentItemSearchEntityList, Activity context, FirebaseFirestore firebaseFirestore, String currentUserId, FirebaseAnalytics firebaseAnalytics, Repository repository, String theme, String sharedPrefAccentColor) {
        this.contentItemSearchEntityList = contentItemSearchEntityList;
        mContext = context;
        mFireBaseAnalytics = firebaseAnalytics;
        mFireBaseFireStore = firebaseFirestore;
        mCurrentUserId = currentUserId;
        mRepository = repository;
        mTheme = theme;
        mSharedPrefAccentColor = sharedPrefAccentColor;
    }

    @NonNull
    @Override
    public SearchAdapter.SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates item_note with the parent so layout params resolve, but passes false because
        // RecyclerView attaches the row itself.
        return new SearchViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_note, parent, false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull SearchAdapter.SearchViewHolder holder, int position) {
        // Final so the click listeners created below can capture this row's entity. The position
        // must lie between 0 and getItemCount() minus one.
        final ContentItemSearchEntity model = contentItemSearchEntityList.get(position);

        // Set card and text colors based on theme
        if (mTheme != null) {
            // The null check above is needed because a switch on a null String throws
            // NullPointerException. The themes fall into two groups: light, pink, purple and
            // orange use the primary colours, while dark, red, blue and green use the dark-mode
            // colours.
            switch (mTheme) {
                case "light":
                case "pink":
                case "purple":
                case "orange":
                    holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                    holder.textViewTitle.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
                    holder.textViewAuthor.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
                    holder.textViewDatePublished.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
                    holder.summary.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
                    // Gives the favourite and share icons the same tint as the card background, so
                    // their backgrounds blend into the card.
                    holder.imageViewFavourite.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.colorPrimary));
                    holder.imageViewShare.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.colorPrimary));
                    break;
                case "dark":
                case "red":
                case "blue":
                case "green":
                    holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.darkModeSecondary));
                    holder.textViewTitle.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    holder.textViewAuthor.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    holder.textViewDatePublished.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    holder.summary.setTextColor(mContext.getResources().getColor(R.color.darkModeText));
                    holder.imageViewFavourite.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.darkModeSecondary));
                    holder.imageViewShare.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.darkModeSecondary));
                    break;
            }
        }

        // Set play icon visibility based on note type
        if (!model.getViewType().equals("video")) {
            // getViewType() must not be null here, because equals is called on it. Only the
            // "video" type shows the play overlay.
            holder.imageViewPlay.setVisibility(View.GONE);
        } else {
            holder.imageViewPlay.setVisibility(View.VISIBLE);
        }

        // Set title and visibility
        holder.textViewTitle.setText(model.getTitle());
        // getTitle() must not be null. An empty title uses GONE, so the title takes no space,
        // unlike the summary, which uses INVISIBLE and keeps its space.
        if (model.getTitle().equals("")) {
            holder.textViewTitle.setVisibility(View.GONE);
        } else {
            holder.textViewTitle.setVisibility(View.VISIBLE);
        }

        // Build the summary; styled html is reduced to the text of its "tg-" classed cells
        if (model.getDescription() != null) {
            // An empty or null description uses INVISIBLE rather than GONE, so cards keep the same
            // layout whether or not they have a summary.
            if (model.getDescription().equals("")) {
                holder.summary.setVisibility(View.INVISIBLE);
            } else {
                holder.summary.setVisibility(View.VISIBLE);
                // Descriptions that contain a style block are treated as table markup and reduced
                // to their cell text. All other descriptions go straight to Html.fromHtml after
                // truncation.
                if (model.getDescription().contains("<style")) {
                    // Splitting on "<style" leaves any text before the first style tag in the
                    // first piece. That piece normally holds no "</style>", so the check below
                    // skips it and its text never reaches the summary.
                    String[] htmlBlocks = model.getDescription().split("<style");
                    StringBuilder builder = new StringBuilder();

                    for (String htmlBlock : htmlBlocks) {
                        if (htmlBlock.contains("</style>")) {
                            // The 8 is the length of "</style>". Using lastIndexOf keeps only the
                            // markup after the last closing style tag in the piece. For
                            // "x}</style><td class=..." it gives "<td class=...".
                            String markup = htmlBlock.substring(htmlBlock.lastIndexOf("</style>") + 8);

                            // Each piece after "class=" starts with an attribute value. Only
                            // pieces holding a quoted "tg-" class, a closing quote-bracket and a
                            // closing tag count, and the text between the first "\">" and the
                            // first "</" is taken. For example, "\"tg-a\">Apple&nbsp;</td>" gives
                            // "Apple".
                            for (String block : markup.split("class=")) {
                                if (block.contains("\"tg-") && block.contains("\">") &&
                                        block.contains("</")
                                ) {
                                    // Both indexOf calls find the first match in the piece, so the
                                    // cell text runs from just after the first quote-bracket to
                                    // the first closing tag. Non-breaking space entities are
                                    // removed before the text is appended.
                                    builder.append(
                                            block.substring(block.indexOf("\">") + 2, block.indexOf("</"))
                                                    .replaceAll("&nbsp;", ""));
                                    // Each cell is followed by a "<br>", so Html.fromHtml shows
                                    // one cell per line. These tags also count toward the
                                    // 100-character limit below.
                                    builder.append("<br>");
                                }
                            }
                        }
                    }

                    String textToDisplay;

                    // The limit counts characters of the built markup, tags included. For example,
                    // 20 cells of "Apple" give 20 times 9 characters, which is 180. Because 180 is
                    // over 100, the first 100 characters are kept, trimmed, and followed by the
                    // ellipsis string.
                    if (builder.length() > 100) {
                        // limit string to fixed length
                        textToDisplay =
                                builder.substring(0, 100).trim()
                                        + mContext.getResources().getString(R.string.ellipsis);
                    } else {
                        textToDisplay = builder.toString();
                    }
                    // Html.fromHtml turns the "<br>" separators into line breaks and renders any
                    // entities left in the cell text.
                    holder.summary.setText(Html.fromHtml(textToDisplay));
                } else {
                    String textToDisplay;

                    // Truncation is applied to the raw description before it is rendered. Any HTML
                    // tags therefore count toward the 100 characters, and the rendered text can be
                    // shorter than that.
                    if (model.getDescription().length() > 100) {
                        // limit string to fixed length
                        textToDisplay = model.getDescription().substring(0, 100).trim()
                                + mContext.getResources().getString(R.string.ellipsis);
                    } else {
                        textToDisplay = model.getDescription();
                    }
                    holder.summary.setText(Html.fromHtml(textToDisplay));
                }
            }
        } else {
            holder.summary.setVisibility(View.INVISIBLE);
        }
        // Set author and date
        holder.textViewAuthor.setText(model.getAuthor());
        holder.textViewDatePublished.setText(model.getDatePublished());

        // All listeners are reassigned on every bind, so a recycled row never keeps the listener
        // of the note it showed before. Each click builds a new Export from the same thirteen note
        // fields, and initShare starts the share flow.
        holder.imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Export(
                        mContext,
                        mFireBaseAnalytics,
                        model.getTitle(),
                        model.getDescription(),
                        model.getDatePublished(),
                        model.getAttachmentName(),
                        model.getAttachmentUrl(),
                        model.getAudioZipName(),
                        model.getAudioZipUrl(),
                        model.getImageUrl(),
                        model.getVideoUrl(),
                        model.getViewType(),
                        model.getWebViewType()
                ).initShare();
            }
        });

        // getDirectory() must not be null. Only notes in "Main" show the favourite icon. Both
        // branches then look up the reminder by note id.
        if (model.getDirectory().equals("Main")) {
            holder.imageViewFavourite.setVisibility(View.VISIBLE);
            // See if reminder exists and update if necessary
            ReminderEntity reminderEntity = mRepository
                    .searchRemindersById(model.getNoteId());

            if (reminderEntity != null) {
                holder.imageViewReminder.setVisibility(View.VISIBLE);
                holder.textViewReminder.setVisibility(View.VISIBLE);
                // The reminder line is the time, a space, the localized reminder_on string, a
                // space and the date.
                String reminder = reminderEntity.getTime()
                        + " " + mContext.getResources().getString(R.string.reminder_on)
                        + " " + reminderEntity.getDate();
                holder.textViewReminder.setText(reminder);
            } else {
                holder.imageViewReminder.setVisibility(View.GONE);
                holder.textViewReminder.setVisibility(View.GONE);
            }
        } else {
            // Outside the main directory the favourite icon is hidden
            holder.imageViewFavourite.setVisibility(View.GONE);
            // See if reminder exists and update if necessary
            ReminderEntity reminderEntity = mRepository
                    .searchRemindersById(model.getNoteId());

            // Without a stored reminder, both the reminder icon and its text are hidden with GONE,
            // so a recycled row does not keep the previous note's reminder.
            if (reminderEntity != null) {
                holder.imageViewReminder.setVisibility(View.VISIBLE);
                holder.textViewReminder.setVisibility(View.VISIBLE);
                // This branch joins the time and date with the literal word "on" instead of the
                // reminder_on string used for "Main" notes.
                String reminder =
                        reminderEntity.getTime()
                                + " " + "on"
                                + " " + reminderEntity.getDate();
                holder.textViewReminder.setText(reminder);
            } else {
                holder.imageViewReminder.setVisibility(View.GONE);
                holder.textViewReminder.setVisibility(View.GONE);
            }
        }
        // Set parent onClick listener which handles which Activity to start
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception thrown while choosing or starting the activity is caught below and
                // shown as a toast. This includes the NullPointerException from switching on a
                // null view type or calling equals on a null web view type.
                try {
                    // The string switch picks the screen. "list" and "drawing" get only a few
                    // extras, "video" gets the full set of note fields, and every other type is
                    // routed by its web view type.
                    switch (model.getViewType()) {
                        case "list":
                            Intent intentListViewType = new Intent(mContext, ListActivity.class);
                            // ListActivity receives the header image URL, note id, folder id and
                            // title.
                            intentListViewType.putExtra("headerImageDownloadUrl", model.getImageUrl());
                            intentListViewType.putExtra("noteId", model.getNoteId());
                            intentListViewType.putExtra("folderId", model.getFolder());
                            intentListViewType.putExtra("title", model.getTitle());

                            mContext.startActivity(intentListViewType);
                            break;
                        case "drawing":
                            Intent intentDrawingViewType =
                                    new Intent(mContext, HandWritingActivity.class);
                            // HandWritingActivity receives only the note id, the image URL and the
                            // folder id.
                            intentDrawingViewType.putExtra("noteId", model.getNoteId());
                            intentDrawingViewType.putExtra("imageUrl", model.getImageUrl());
                            intentDrawingViewType.putExtra("folderId", model.getFolder());

                            mContext.startActivity(intentDrawingViewType);
                            break;
                        case "video":
                            Intent intentVideoViewType =
                                    new Intent(mContext, ContentVideoActivity.class);
                            intentVideoViewType.putExtra("noteId", model.getNoteId());
                            intentVideoViewType.putExtra("title", model.getTitle());
                            intentVideoViewType.putExtra("description", model.getDescription());
                            intentVideoViewType.putExtra("author", model.getAuthor());
                            intentVideoViewType.putExtra("datePublished", model.getDatePublished());
                            intentVideoViewType.putExtra("attachmentUrl", model.getAttachmentUrl());
                            intentVideoViewType.putExtra("attachmentName", model.getAttachmentName());
                            intentVideoViewType.putExtra("audioUrl", model.getAudioUrl());
                            intentVideoViewType.putExtra("audioZipUrl", model.getAudioZipUrl());
                            intentVideoViewType.putExtra("audioZipName", model.getAudioZipName());
                            intentVideoViewType.putExtra("imageUrl", model.getImageUrl());
                            intentVideoViewType.putExtra("videoUrl", model.getVideoUrl());
                            intentVideoViewType.putExtra("viewType", model.getViewType());
                            intentVideoViewType.putExtra("webViewType", model.getWebViewType());
                            intentVideoViewType.putExtra("tags", model.getTags());
                            intentVideoViewType.putExtra("topic", model.getTopic());
                            intentVideoViewType.putExtra("category", model.getCategory());
                            intentVideoViewType.putExtra("owner", model.getOwner());
                            intentVideoViewType.putExtra("likes", model.getLikes());
                            // The directory extra is always sent as "Main", whatever
                            // getDirectory() returns for this note.
                            intentVideoViewType.putExtra("directory", "Main");
                            intentVideoViewType.putExtra("folderId", model.getFolder());

                            mContext.startActivity(intentVideoViewType);
                            break;
                        default:
                            // A web view type of "link" opens ContentImageActivity, and anything
                            // else opens EditNoteActivity. Both get the full set of note fields.
                            if (model.getWebViewType().equals("link")) {
                                Intent intentLink =
                                        new Intent(mContext, ContentImageActivity.class);
                                intentLink.putExtra("noteId", model.getNoteId());
                                intentLink.putExtra("title", model.getTitle());
                                intentLink.putExtra("description", model.getDescription());
                                intentLink.putExtra("author", model.getAuthor());
                                intentLink.putExtra("datePublished", model.getDatePublished());
                                intentLink.putExtra("attachmentUrl", model.getAttachmentUrl());
                                intentLink.putExtra("attachmentName", model.getAttachmentName());
                                intentLink.putExtra("audioUrl", model.getAudioUrl());
                                intentLink.putExtra("audioZipUrl", model.getAudioZipUrl());
                                intentLink.putExtra("audioZipName", model.getAudioZipName());
                                intentLink.putExtra("imageUrl", model.getImageUrl());
                                intentLink.putExtra("videoUrl", model.getVideoUrl());
                                intentLink.putExtra("viewType", model.getViewType());
                                intentLink.putExtra("webViewType", model.getWebViewType());
                                intentLink.putExtra("tags", model.getTags());
                                intentLink.putExtra("topic", model.getTopic());
                                intentLink.putExtra("category", model.getCategory());
                                intentLink.putExtra("owner", model.getOwner());
                                intentLink.putExtra("likes", model.getLikes());
                                intentLink.putExtra("directory", "Main");
                                intentLink.putExtra("folderId", model.getFolder());

                                mContext.startActivity(intentLink);
                            } else {
                                // Carries the same extras as the link case except "directory".
                                Intent intent = new Intent(mContext, EditNoteActivity.class);
                                intent.putExtra("noteId", model.getNoteId());
                                intent.putExtra("title", model.getTitle());
                                intent.putExtra("description", model.getDescription());
                                intent.putExtra("author", model.getAuthor());
                                intent.putExtra("datePublished", model.getDatePublished());
                                intent.putExtra("attachmentUrl", model.getAttachmentUrl());
                                intent.putExtra("attachmentName", model.getAttachmentName());
                                intent.putExtra("audioUrl", model.getAudioUrl());
                                intent.putExtra("audioZipUrl", model.getAudioZipUrl());
                                intent.putExtra("audioZipName", model.getAudioZipName());
                                intent.putExtra("imageUrl", model.getImageUrl());
                                intent.putExtra("videoUrl", model.getVideoUrl());
                                intent.putExtra("viewType", model.getViewType());
                                intent.putExtra("webViewType", model.getWebViewType());
                                intent.putExtra("tags", model.getTags());
                                intent.putExtra("topic", model.getTopic());
                                intent.putExtra("category", model.getCategory());
                                intent.putExtra("owner", model.getOwner());
                                intent.putExtra("likes", model.getLikes());
                                intent.putExtra("folderId", model.getFolder());

                                mContext.startActivity(intent);
                            }
                            break;
                    }

                } catch (Exception e) {
                    // Uses a long toast with a generic error string, and prints the stack trace
                    // for debugging.
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(R.string.toast_an_error_occurred),
                            Toast.LENGTH_LONG
                    ).show();

                    e.printStackTrace();
                }
            }
        });

        // Attachment view if uri exists
        final String attachmentURL = model.getAttachmentUrl();
        // The attachment name and icon appear only for a non-null, non-empty URL. Both open that
        // URL with ACTION_VIEW, so the system picks the app that handles it.
        if (!(attachmentURL == null || attachmentURL.equals(""))) {
            holder.textViewAttachment.setText(model.getAttachmentName());
            holder.textViewAttachment.setVisibility(View.VISIBLE);
            holder.textViewAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentURL));
                    mContext.startActivity(intent);
                }
            });
            holder.imageViewAttachment.setVisibility(View.VISIBLE);
            holder.imageViewAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentURL));
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Both attachment views are hidden explicitly so a recycled row does not show the
            // previous note's attachment.
            holder.imageViewAttachment.setVisibility(View.GONE);
            holder.textViewAttachment.setVisibility(View.GONE);
        }

        // Audio view if uri exists
        final String audioDownloadUrl = model.getAudioUrl();
        // Audio shortcuts appear only for a non-null, non-empty URL, and the icon and its label
        // behave the same way.
        if (!(audioDownloadUrl == null || audioDownloadUrl.equals(""))) {
            holder.imageViewAudio.setVisibility(View.VISIBLE);
            holder.imageViewAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(audioDownloadUrl));
                    // setFlags replaces all flags on the intent with FLAG_ACTIVITY_CLEAR_TOP
                    // alone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(Uri.parse(audioDownloadUrl), "audio/*");
                    mContext.startActivity(intent);
                }
            });
            holder.textViewAudio.setVisibility(View.VISIBLE);
            holder.textViewAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(audioDownloadUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(Uri.parse(audioDownloadUrl), "audio/*");
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Hidden with GONE so a recycled row does not keep the previous note's audio shortcut.
            holder.imageViewAudio.setVisibility(View.GONE);
            holder.textViewAudio.setVisibility(View.GONE);
        }

        // Builds the same Export as the share button, but initEmail starts the email flow instead.
        holder.imageViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Export(
                        mContext,
                        mFireBaseAnalytics,
                        model.getTitle(),
                        model.getDescription(),
                        model.getDatePublished(),
                        model.getAttachmentName(),
                        model.getAttachmentUrl(),
                        model.getAudioZipName(),
                        model.getAudioZipUrl(),
                        model.getImageUrl(),
                        model.getVideoUrl(),
                        model.getViewType(),
                        model.getWebViewType()
                ).initEmail();
            }
        });

        // Builds the same Export with the same thirteen fields, and initPDF exports the note as a
        // PDF.
        holder.imageViewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Export(
                        mContext,
                        mFireBaseAnalytics,
                        model.getTitle(),
                        model.getDescription(),
                        model.getDatePublished(),
                        model.getAttachmentName(),
                        model.getAttachmentUrl(),
                        model.getAudioZipName(),
                        model.getAudioZipUrl(),
                        model.getImageUrl(),
                        model.getVideoUrl(),
                        model.getViewType(),
                        model.getWebViewType()
                ).initPDF();
            }
        });

        // Builds the same Export with the same thirteen fields, and initGoogleDrive sends the note
        // to Google Drive.
        holder.imageViewGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Export(
                        mContext,
                        mFireBaseAnalytics,
                        model.getTitle(),
                        model.getDescription(),
                        model.getDatePublished(),
                        model.getAttachmentName(),
                        model.getAttachmentUrl(),
                        model.getAudioZipName(),
                        model.getAudioZipUrl(),
                        model.getImageUrl(),
                        model.getVideoUrl(),
                        model.getViewType(),
                        model.getWebViewType()
                ).initGoogleDrive();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so onBindViewHolder is only asked for positions
        // inside the list.
        return contentItemSearchEntityList.size();
    }

    /**
     * The views of one item_note row, found once when the row is made.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole row view. Its click listener makes a tap anywhere on the card open the note.
         */
        View parent;
        CardView cardView;
        ImageView imageViewPlay;
        TextView textViewTitle;
        TextView textViewAuthor;
        TextView summary;
        TextView textViewDatePublished;
        ImageView imageViewAttachment;
        TextView textViewAttachment;
        ImageView imageViewAudio;
        TextView textViewAudio;
        ImageView imageViewFavourite;
        ImageView imageViewShare;
        ImageView imageViewReminder;
        TextView textViewReminder;
        ImageView imageViewEmail;
        ImageView imageViewPDF;
        ImageView imageViewGoogleDrive;

        /**
         * Every child view is found by id once here, and the holder keeps those views for all
         * later bindings of this row.
         */
        public SearchViewHolder(View v) {
            super(v);
            parent = v;
            cardView = v.findViewById(R.id.cardViewTemplates);
            imageViewPlay = v.findViewById(R.id.imageViewPlay);
            textViewTitle = v.findViewById(R.id.title);
            textViewAuthor = v.findViewById(R.id.author);
            summary = v.findViewById(R.id.summary);
            textViewDatePublished = v.findViewById(R.id.datePublished);
            imageViewAttachment = v.findViewById(R.id.attachment_icon);
            textViewAttachment = v.findViewById(R.id.attachmentName);
            imageViewAudio = v.findViewById(R.id.audio_icon);
            textViewAudio = v.findViewById(R.id.audio_text);
            imageViewFavourite = v.findViewById(R.id.imageViewFavoriteBorder);
            imageViewShare = v.findViewById(R.id.imageViewShare);
            imageViewReminder = v.findViewById(R.id.imageViewReminder);
            textViewReminder = v.findViewById(R.id.textViewReminder);
            imageViewEmail = v.findViewById(R.id.imageViewEmail);
            imageViewPDF = v.findViewById(R.id.imageViewPDF);
            imageViewGoogleDrive = v.findViewById(R.id.imageViewGoogleDrive);
        }
    }
}
