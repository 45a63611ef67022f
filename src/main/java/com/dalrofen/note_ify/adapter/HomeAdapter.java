/*
 * Shows Firestore note documents as cards in a RecyclerView, styled from the theme and accent
 * names passed in at construction. FirestoreRecyclerAdapter hands each ContentItem to
 * onBindViewHolder. That method fills the text, shortens the summary, picks a header image or a
 * placeholder, wires the attachment, audio, export and favourite buttons, and shows any locally
 * stored reminder found through the Repository. Favourite state is a document in the user's
 * Favourites subcollection, keyed by note id. A snapshot listener held on each holder keeps the
 * heart icon in step with that document, and a click on the heart adds or deletes it. Row clicks
 * and long clicks go to optional listeners together with the row's DocumentSnapshot.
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
import com.dalrofen.note_ify.config.Export;
import com.dalrofen.note_ify.config.ImageCaching;
import com.dalrofen.note_ify.database.Repository;
import com.dalrofen.note_ify.database.entity.ReminderEntity;
import com.dalrofen.note_ify.object.ContentItem;
import com.dalrofen.note_ify.object.Favourite;

/**
 * Apart from the two click listeners, every field is set only in the constructor. A different
 * theme, accent, folder or mode therefore takes effect only through a new adapter instance.
 */
public class HomeAdapter extends FirestoreRecyclerAdapter<ContentItem, HomeAdapter.ContentHolder>
{

    /**
     * Null until setOnItemLongClickListener is called. The holder checks for null before calling
     * it, so long presses are ignored until then.
     */
    private OnItemLongClickListener listener;
    /**
     * Null until setOnItemClickListener is called. Row taps do nothing while it is null.
     */
    private OnItemClickListener clickListener;
    private FirebaseFirestore mFireBaseFireStore;
    /**
     * Used as the document id under Users for every favourite read, write and listener.
     */
    private String mCurrentUserId;
    /**
     * Folder name copied into each Favourite created from this list.
     */
    private String mFolder;
    /**
     * When true, the favourite icon is hidden and no favourite listener or click handler is
     * attached.
     */
    private boolean mIsBin;
    private Activity mContext;
    /**
     * Matched against fixed names in onBindViewHolder. A null or unlisted value leaves the card
     * colours from the layout or from the holder's previous bind.
     */
    private String mTheme;
    private  Repository mRepository;
    /**
     * Has the same effect as mIsBin on the favourite icon: when true, the icon is hidden.
     */
    private boolean mIsVersions;
    /**
     * Accent name. It picks the icon tint and the placeholder header drawable.
     */
    private String mSharedPrefAccentColor;
    private FirebaseAnalytics mFireBaseAnalytics;

    /**
     * The options go to the superclass, which keeps the item list in step with the Firestore
     * query. Everything else is stored for use on each bind.
     */
    public HomeAdapter(@NonNull FirestoreRecyclerOptions<ContentItem> options, Activity context, FirebaseFirestore FireBaseFireStore, String currentUser, FirebaseAnalytics firebaseAnalytics, boolean isBin, String folder, String theme, Repository repository, boolean isVersions, String sharedPrefAccentColor) {
        super(options);

        this.mContext = context;
        this.mFireBaseAnalytics = firebaseAnalytics;
        this.mFireBaseFireStore = FireBaseFireStore;
        this.mCurrentUserId = currentUser;
        this.mFolder = folder;
        this.mIsBin = isBin;
        this.mTheme = theme;
        this.mRepository = repository;
        this.mIsVersions = isVersions;
        this.mSharedPrefAccentColor = sharedPrefAccentColor;
    }

    /**
     * Runs for every row shown, including holders reused from other notes. Most sections below
     * therefore set a view both visible and hidden, so that no state carries over from the
     * previous note.
     */
    @Override
    protected void onBindViewHolder(@NonNull ContentHolder holder, int position, @NonNull ContentItem model) {

        // Light themes use colorPrimary with textPrimary, and dark themes use darkModeSecondary
        // with darkModeText. The favourite and share icon backgrounds take the card colour, so
        // they blend into it.
        if (mTheme != null) {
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

        // This tints only the icon images, not their backgrounds. An unlisted non-null name falls
        // to colorAccent, while null leaves the current tint.
        if (mSharedPrefAccentColor != null) {

            switch (mSharedPrefAccentColor) {
                case "blue":
                    ImageViewCompat.setImageTintList(holder.imageViewFavourite, ContextCompat.getColorStateList(mContext, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(holder.imageViewShare, ContextCompat.getColorStateList(mContext, R.color.handWritingBlue));
                    break;
                case "red":
                    ImageViewCompat.setImageTintList(holder.imageViewFavourite, ContextCompat.getColorStateList(mContext, R.color.reminder));
                    ImageViewCompat.setImageTintList(holder.imageViewShare, ContextCompat.getColorStateList(mContext, R.color.reminder));
                    break;
                case "yellow":
                    ImageViewCompat.setImageTintList(holder.imageViewFavourite, ContextCompat.getColorStateList(mContext, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(holder.imageViewShare, ContextCompat.getColorStateList(mContext, R.color.handWritingYellow));
                    break;
                case "pink":
                    ImageViewCompat.setImageTintList(holder.imageViewFavourite, ContextCompat.getColorStateList(mContext, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(holder.imageViewShare, ContextCompat.getColorStateList(mContext, R.color.handWritingPink));
                    break;
                case "orange":
                    ImageViewCompat.setImageTintList(holder.imageViewFavourite, ContextCompat.getColorStateList(mContext, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(holder.imageViewShare, ContextCompat.getColorStateList(mContext, R.color.voiceNote));
                    break;
                default:
                    ImageViewCompat.setImageTintList(holder.imageViewFavourite, ContextCompat.getColorStateList(mContext, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(holder.imageViewShare, ContextCompat.getColorStateList(mContext, R.color.colorAccent));
                    break;
            }
        }

        // Expects a non-null view type. The play overlay shows only for "video".
        if (!model.getViewType().equals("video"))
        {
            holder.imageViewPlay.setVisibility(View.GONE);
        }
        else
        {
            holder.imageViewPlay.setVisibility(View.VISIBLE);
        }

        holder.textViewTitle.setText(model.getTitle());
        // Expects a non-null title. An empty title is GONE, so the rest of the card moves up.
        if (model.getTitle().equals(""))
        {
            holder.textViewTitle.setVisibility(View.GONE);
        }
        else
        {
            holder.textViewTitle.setVisibility(View.VISIBLE);
        }
        // Both a null and an empty description make the summary INVISIBLE, which keeps its space
        // in the card.
        if (model.getDescription() != null)
        {
            if (model.getDescription().equals(""))
            {
                holder.summary.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.summary.setVisibility(View.VISIBLE);
                // A description holding "<style" is treated as an HTML table. Only the text of its
                // "tg-" cells is shown, one cell per line.
                if (model.getDescription().contains("<style"))
                {
                    // The limit counts characters of the built HTML, "<br>" tags included.
                    int charLimit = 100;
                    String[] htmlBlocks = model.getDescription().split("<style", 0);

                    StringBuilder txtWithoutSpaces = new StringBuilder();

                    // Collect the text of "tg-" styled table cells that follow each style block
                    for (String htmlBlock : htmlBlocks) {
                        if (htmlBlock.contains("</style>")) {
                            // Adding 8 skips the characters of "</style>". Using lastIndexOf keeps
                            // only the text after the block's final closing tag.
                            String stringWithoutStyle = htmlBlock.substring(htmlBlock.lastIndexOf("</style>") + 8);
                            String[] findTextToDisplay = stringWithoutStyle.split("class=", 0);

                            for (String s : findTextToDisplay) {
                                // A segment counts only if it has a "tg-" class value, a closing
                                // quote-and-bracket and an end tag. The cell text is taken from
                                // just after the first "\">" up to the first "</". For example,
                                // "\"tg-a\">Milk&nbsp;</td>" yields "Milk", and a "<br>" is then
                                // appended.
                                if (s.contains("\"tg-") && s.contains("\">") && s.contains("</"))
                                {
                                    int first = s.indexOf("\">") + 2;
                                    int last = s.indexOf("</");

                                    txtWithoutSpaces.append(s.substring(first, last).replaceAll("&nbsp;",""));
                                    txtWithoutSpaces.append("<br>");
                                }
                            }
                        }
                    }

                    // For example, 30 cells of "Milk" build 30 × 8 = 240 characters. The first 100
                    // are kept and trimmed, and then the ellipsis string is appended. At 100
                    // characters or fewer the text is shown whole.
                    String preSpannedDescription = (txtWithoutSpaces.length() > charLimit)?txtWithoutSpaces.substring(0, charLimit).trim()+mContext.getResources().getString(R.string.ellipsis):txtWithoutSpaces.toString();
                    holder.summary.setText(Html.fromHtml(preSpannedDescription));
                }
                else
                {
                    // A 250-character description keeps its first 100 characters, trimmed, plus
                    // the ellipsis string. A description of exactly 100 characters is shown
                    // unchanged. Html.fromHtml then renders any markup in it.
                    String preSpannedDescription = (model.getDescription().length() > 100)?model.getDescription().substring(0, 100).trim()+ mContext.getResources().getString(R.string.ellipsis):model.getDescription();

                    holder.summary.setText(Html.fromHtml(preSpannedDescription));
                }
            }
        }
        else
        {
            holder.summary.setVisibility(View.INVISIBLE);
        }
        holder.textViewAuthor.setText(model.getAuthor());
        holder.textViewDatePublished.setText(model.getDatePublished());

        // Only live notes get a favourite control. Bin and version lists hide it.
        if (!mIsBin)
        {
            if (!mIsVersions) {
                holder.imageViewFavourite.setVisibility(View.VISIBLE);
                // A reused holder would otherwise keep listening to the previous note's favourite
                // document and set this card's icon from it.
                if (holder.favouriteRegistration != null) {
                    holder.favouriteRegistration.remove();
                }
                // The listener reports the current state after attaching and again on every
                // change, including changes made by the click handler below. This listener alone
                // sets the heart image.
                holder.favouriteRegistration = mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Favourites").document(model.getNoteId()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {

                        // On a listener error the icon keeps whatever image it already had.
                        if (e != null) {
                            return;
                        }

                        if (documentSnapshot != null && documentSnapshot.exists()) {
                            holder.imageViewFavourite.setImageResource(R.drawable.ic_favorite_filled);
                        } else {
                            holder.imageViewFavourite.setImageResource(R.drawable.ic_favorite_border);
                        }
                    }
                });

                // The click reads the favourite document once and adds or removes it depending on
                // whether it exists. It does not change the icon itself; the snapshot listener
                // above does that.
                holder.imageViewFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Favourites").document(model.getNoteId())
                                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();

                                    // getResult is read only after task.isSuccessful(), so a
                                    // failed read never reaches this line.
                                    if (!document.exists())
                                    {

                                        // The document id is the note id, so each note has at most
                                        // one favourite per user. The entry records "Main" and
                                        // this list's folder alongside a copy of the note's
                                        // fields.
                                        Favourite favouriteItem = new Favourite(model.getNoteId(), model.getTitle(), model.getDescription(), model.getAuthor(), model.getDatePublished(), model.getAttachmentUrl(), model.getAttachmentName(), model.getAudioUrl(), model.getAudioZipUrl(), model.getAudioZipName(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType(), model.getTags(), model.getTopic(), model.getCategory(), model.getOwner(), model.getLikes(), "Main", mFolder);
                                        mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Favourites").document(model.getNoteId()).set(favouriteItem);
                                    } else
                                    {
                                        mFireBaseFireStore.collection("Users").document(mCurrentUserId).collection("Favourites").document(model.getNoteId()).delete();
                                    }
                                } else {
                                    // If the read fails, nothing is written and the user is asked
                                    // for an internet connection.
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_internet_required), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            } else {
                holder.imageViewFavourite.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.imageViewFavourite.setVisibility(View.GONE);
        }

        // A real header image needs a non-empty URL that is not one of five fixed URLs. Those five
        // URLs take the placeholder path below.
        if (model.getImageUrl() != null && !model.getImageUrl().equals("") && !model.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=DOWNLOAD_TOKEN_1") && !model.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=DOWNLOAD_TOKEN_2") && !model.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=DOWNLOAD_TOKEN_3") && !model.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=DOWNLOAD_TOKEN_4") && !model.getImageUrl().equals("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=DOWNLOAD_TOKEN_5"))
        {
            // ImageCaching receives the context, the URL, the header view and 900 as given, and
            // handleImage loads the image into the header view.
            ImageCaching imageCaching = new ImageCaching(mContext, model.getImageUrl(), holder.imageViewHeader, 900);
            imageCaching.handleImage();
        }
        else if (model.getNoteId().equals("demoNote"))
        {
            switch (mSharedPrefAccentColor)
            {
                case "blue":
                    holder.imageViewHeader.setImageResource(R.drawable.placeholder_faq_blue);
                    break;
                case "red":
                    holder.imageViewHeader.setImageResource(R.drawable.placeholder_faq_red);
                    break;
                case "orange":
                    holder.imageViewHeader.setImageResource(R.drawable.placeholder_faq_orange);
                    break;
                case "yellow":
                    holder.imageViewHeader.setImageResource(R.drawable.placeholder_faq_yellow);
                    break;
                case "pink":
                    holder.imageViewHeader.setImageResource(R.drawable.placeholder_faq_pink);
                    break;
                default:
                    holder.imageViewHeader.setImageResource(R.drawable.placeholder_faq_green);
                    break;
            }
        }
        else
        {
            // "list" notes get list placeholders, and every other view type gets the plain ones.
            // Unlisted accent names give green, as above.
            if (model.getViewType().equals("list"))
            {
                switch (mSharedPrefAccentColor)
                {
                    case "blue":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_list_blue);
                        break;
                    case "red":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_list_red);
                        break;
                    case "orange":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_list_orange);
                        break;
                    case "yellow":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_list_yellow);
                        break;
                    case "pink":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_list_pink);
                        break;
                    default:
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_list_green);
                        break;
                }
            }
            else
            {
                switch (mSharedPrefAccentColor)
                {
                    case "blue":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_blue);
                        break;
                    case "red":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_red);
                        break;
                    case "orange":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_orange);
                        break;
                    case "yellow":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_yellow);
                        break;
                    case "pink":
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_pink);
                        break;
                    default:
                        holder.imageViewHeader.setImageResource(R.drawable.placeholder_green);
                        break;
                }
            }

        }

        // Both the attachment name and its icon open the URL with ACTION_VIEW, so the system picks
        // the app that handles it.
        String attachmentURL = model.getAttachmentUrl();
        if (attachmentURL != null && !attachmentURL.equals("")) {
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
            holder.imageViewAttachment.setVisibility(View.GONE);
            holder.textViewAttachment.setVisibility(View.GONE);
        }

        // Audio controls show only for a non-empty audio URL. Otherwise both are GONE so no stale
        // handler stays reachable.
        final String audioDownloadUrl = model.getAudioUrl();
        if (audioDownloadUrl != null && !audioDownloadUrl.equals("")) {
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
            holder.imageViewAudio.setVisibility(View.GONE);
            holder.textViewAudio.setVisibility(View.GONE);
        }

        // Each export button builds a fresh Export from the model bound at this bind. Its method
        // then picks the output: email, PDF, Google Drive backup or share. These handlers are
        // replaced on every bind, so they follow the note the holder currently shows.
        holder.imageViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Export export = new Export(mContext, mFireBaseAnalytics, model.getTitle(), model.getDescription(), model.getDatePublished(), model.getAttachmentName(), model.getAttachmentUrl(), model.getAudioZipName(), model.getAudioZipUrl(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType());
                export.initEmail();
            }
        });

        holder.imageViewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Export export = new Export(mContext, mFireBaseAnalytics, model.getTitle(), model.getDescription(), model.getDatePublished(), model.getAttachmentName(), model.getAttachmentUrl(), model.getAudioZipName(), model.getAudioZipUrl(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType());
                export.initPDF();
            }
        });

        holder.imageViewGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Export export = new Export(mContext, mFireBaseAnalytics, model.getTitle(), model.getDescription(), model.getDatePublished(), model.getAttachmentName(), model.getAttachmentUrl(), model.getAudioZipName(), model.getAudioZipUrl(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType());
                export.initGoogleDriveBackup();
            }
        });

        holder.imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Export export = new Export(mContext, mFireBaseAnalytics, model.getTitle(), model.getDescription(), model.getDatePublished(), model.getAttachmentName(), model.getAttachmentUrl(), model.getAudioZipName(), model.getAudioZipUrl(), model.getImageUrl(), model.getVideoUrl(), model.getViewType(), model.getWebViewType());
                export.initShare();
            }
        });

        // The reminder is looked up by note id on every bind. A null result hides both reminder
        // views.
        ReminderEntity reminderEntity = mRepository.searchRemindersById(model.getNoteId());
        if (reminderEntity != null)
        {
            holder.imageViewReminder.setVisibility(View.VISIBLE);
            holder.textViewReminder.setVisibility(View.VISIBLE);

            // Builds the text as time, then the reminder_on string, then date, joined by single
            // spaces.
            String reminderText = reminderEntity.getTime() + " " + mContext.getResources().getString(R.string.reminder_on) + " " + reminderEntity.getDate();
            holder.textViewReminder.setText(reminderText);
        }
        else
        {
            holder.imageViewReminder.setVisibility(View.GONE);
            holder.textViewReminder.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public ContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row uses the same item_note layout, whatever the viewType. attachToRoot is false
        // because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_note, parent, false);
        return new ContentHolder(v);
    }

    /**
     * Caches the card's view lookups once per holder. It is an inner class, so its row listeners
     * can reach the adapter's listener fields and getSnapshots().
     */
    class ContentHolder extends RecyclerView.ViewHolder
    {
        View parent;
        CardView cardView;
        ImageView imageViewPlay;
        ImageView imageViewHeader;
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
         * Listener for the favourite document of the note last bound to this holder. It is removed
         * and replaced on the next bind that shows the favourite icon.
         */
        ListenerRegistration favouriteRegistration;

        public ContentHolder(View v)
        {
            super(v);
            parent = v;
            cardView = v.findViewById(R.id.cardView);
            imageViewPlay = v.findViewById(R.id.imageViewPlay);
            imageViewHeader = v.findViewById(R.id.imageViewHeader);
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

            // Row listeners are set once per holder. They read the position at click time through
            // getAdapterPosition, so they still match the right item after reuse or moves.
            // NO_POSITION, seen while an item is being removed or laid out, is skipped.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null)
                    {
                        listener.onItemLongClick(getSnapshots().getSnapshot(position), position);
                    }
                    // Returns true even when no listener is set, so the long press is consumed and
                    // no ordinary click follows it.
                    return true;
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && clickListener != null)
                    {
                        clickListener.onItemClick(getSnapshots().getSnapshot(position), position);
                    }
                }
            });
        }

    }

    /**
     * Receives the Firestore document and adapter position of a long-pressed row.
     */
    public interface OnItemLongClickListener
    {
        void onItemLongClick(DocumentSnapshot snapshot, int position);
    }

    /**
     * Replaces any earlier listener. Passing null turns long-press callbacks off.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the Firestore document and adapter position of a tapped row.
     */
    public interface OnItemClickListener
    {
        void onItemClick(DocumentSnapshot snapshot, int position);
    }

    /**
     * Replaces any earlier listener. Passing null turns tap callbacks off.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

}
