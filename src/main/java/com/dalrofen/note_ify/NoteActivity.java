/*
 * Hosts the screen for writing or editing one note in a rich HTML editor and saving it to
 * Firestore. onCreate picks the theme and layout from shared preferences, fills the note fields
 * from intent extras and then from any saved instance state, and wires every button. setupEditor
 * and setupSearch must run before the saved editor content or the options sheet is used. Media
 * goes through a permission check, a system picker or recorder, onActivityResult and an upload
 * method that writes a download URL into a field such as imageUrl or audioUrl. onBackPressed reads
 * those fields, the title box and the editor's HTML, then calls saveNote to write the note and
 * close the screen.
 */
package com.dalrofen.note_ify;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalrofen.note_ify.actions.ActivityTracker;
import com.dalrofen.note_ify.actions.ClipboardHelper;
import com.dalrofen.note_ify.actions.NoteImageLoader;
import com.dalrofen.note_ify.actions.ReminderCallback;
import com.dalrofen.note_ify.actions.ReminderDialog;
import com.dalrofen.note_ify.actions.SearchSuggestions;
import com.dalrofen.note_ify.adapter.SearchArrayAdapter;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.Reminder;
import com.dalrofen.note_ify.util.AppUtils;
import com.dalrofen.note_ify.util.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import jp.wasabeef.richeditor.RichEditor;

import net.gotev.speech.Speech;
import net.gotev.speech.SpeechDelegate;
import net.gotev.speech.ui.SpeechProgressView;

/**
 * Implements ReminderCallback so that ReminderDialog can pass the reminder text back through
 * onReminderSet. The dialog also receives reminderView and this activity when it is created.
 */
public class NoteActivity extends AppCompatActivity implements ReminderCallback {

    /**
     * The WYSIWYG editor whose HTML is the note body. It is assigned in setupEditor, so any code
     * in onCreate that touches it has to run after that call.
     */
    private RichEditor editor;
    /**
     * Accent name read from the "accentColor" preference. The values "orange", "blue", "red",
     * "yellow" and "pink" select matching styles and colours, and any other value, including the
     * stored default "default", falls to the switch's default branch.
     */
    private String accentColor;
    private TextView reminderView;
    /**
     * Shows the attachment's file name, and is visible at startup only when attachmentUrl is
     * non-empty.
     */
    TextView attachmentView;
    private TextView audioView;
    /**
     * One dialog shared by the uploads and by text recognition. Each task sets its message, shows
     * it, and dismisses it from its completion or failure callback, and onPause dismisses it too.
     */
    ProgressDialog progressDialog;
    private AutoCompleteTextView searchField;
    /**
     * Read from "darkModeOn" with true as the default, so a user with no stored setting gets the
     * dark layout, the dark options sheet and the dark editor colours.
     */
    private boolean darkMode;
    /**
     * Refers to this activity. Anonymous listeners use it for toasts, dialogs and inflaters,
     * because inside those listeners "this" means the listener itself.
     */
    final Context context = this;
    /**
     * Owner id used in every Firestore and Storage path. It comes from the signed-in Firebase
     * user, or else from the "userId" preference, and saveNote refuses to save while it is null.
     */
    String userId;
    /**
     * Request code for the external recorder. It starts at 0 and checkAudioPermission sets it to
     * 5. onActivityResult matches the recorder result against it, and onRequestPermissionsResult
     * uses it to choose between the recorder and speech input.
     */
    int recordRequestCode;
    /**
     * Remembers which picker asked for storage permission: 1 header image, 2 inline image, 3 text
     * from image, 4 attachment. The permission callback uses it to reopen the same picker once
     * access is granted.
     */
    int pendingImageRequest;
    FirebaseFirestore firestore;
    private FirebaseAnalytics analytics;
    private BottomSheetLayout bottomSheet;
    private ConstraintLayout searchContainer;

    /**
     * Random by default, and replaced by the "parentNoteId" extra when that extra is present.
     */
    String parentNoteId = UUID.randomUUID().toString();
    /**
     * Kept unless a "noteId" extra names an existing note, and across recreation. The Firestore
     * document id and the reminder lookup both use it.
     */
    String noteId = UUID.randomUUID().toString(); //generate note id for new note
    /**
     * Firestore folder the note belongs to. saveNote uses it twice in the path, first as the
     * document under Main and then as the subcollection name beneath it, so "Notebook" maps to
     * Main/Notebook/Notebook/{noteId}.
     */
    private String folderId = "Notebook"; //Notebook is default
    String title = "";
    String description = "";
    String attachmentUrl = ""; //url of attachment
    String attachmentName = ""; //name of attached file
    String audioUrl = ""; //url of uploaded audio
    String audioZipUrl = ""; //zip url of uploaded audio
    String audioZipName = ""; //zip file name of uploaded audio
    String imageUrl = ""; //url of uploaded image
    String videoUrl = ""; //YouTube link for a video note
    String author;

    /**
     * Set from the "searchTextImage" extra. When it is true, onCreate opens the image picker at
     * once with request code 3, so the chosen image goes to text recognition.
     */
    private boolean searchTextImage;
    /**
     * Set from "isVoiceNote". When it is true, onCreate starts the audio permission check, which
     * leads on to the external recorder.
     */
    private boolean isVoiceNote;
    /**
     * When the screen was opened from search, leaving it starts MainActivity and calls
     * finishAffinity instead of a plain finish.
     */
    private boolean startedBySearch;
    /**
     * isVersions and isNewNote choose which branch saveNote takes. isVersions is checked first, so
     * it wins when both extras are true, and when neither is set the save is treated as an edit of
     * an existing note.
     */
    private boolean isVersions;
    private boolean isNewNote;

    private EditText titleField;
    private ImageView headerImage;
    /**
     * Display text handed over by onReminderSet. It is saved as "reminderString" and shown in
     * reminderView after recreation when it is non-empty.
     */
    private String reminderText = "";
    /**
     * Scratch buffer for building editor HTML. setupEditor seeds it with description. Every later
     * insert replaces it with a new builder holding the editor's current HTML plus the new text,
     * so edits the user has made are carried along.
     */
    private StringBuilder htmlBuffer = new StringBuilder();

    /**
     * Runs setup in a fixed order: theme before super.onCreate, then layout, Firebase and user id,
     * intent extras, saved ids, automatic pickers, shared text, listeners, status labels, editor,
     * search, and last the rest of the saved state. Later steps read fields set by earlier ones.
     * For example, the reminder lookup needs the final noteId, and the saved HTML needs the
     * editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //check theme settings
        SharedPreferences prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        // All three preferences come from the private "sharedPrefs" file. author starts as the
        // stored user name and is replaced by an "author" extra when one is supplied.
        accentColor = prefs.getString("accentColor", "default");
        darkMode = prefs.getBoolean("darkModeOn", true);
        author = prefs.getString("userName", "");

        //determine style
        if (accentColor != null) {
            // The style is applied before super.onCreate and setContentView so that views inflated
            // from the layout take the chosen theme. The default branch is written first but runs
            // only when no case matches.
            switch (accentColor) {
                default:
                    setTheme(R.style.NoActionBar);
                    break;
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                case "red":
                    setTheme(R.style.Red);
                    break;
                case "yellow":
                    setTheme(R.style.Yellow);
                    break;
                case "pink":
                    setTheme(R.style.Pink);
                    break;
            }
        }

        super.onCreate(savedInstanceState);

        //determine layout
        if (darkMode) {
            // Dark mode uses its own layout, colours the navigation bar black and the status bar
            // with darkModePrimary, and clears the light-status-bar flag so the system icons stay
            // light.
            setContentView(R.layout.activity_note_dark);
            getWindow().setNavigationBarColor(
                    ContextCompat.getColor(context, android.R.color.black));
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(context, R.color.darkModePrimary));
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            setContentView(R.layout.activity_note);
            //set status bar icon color to dark (only API Level 23 and above)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and newer, the light-status-bar flag gives dark icons over
                // colorPrimary, so no accent colour is needed here.
                getWindow().setStatusBarColor(
                        ContextCompat.getColor(this, R.color.colorPrimary));
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                //set status bar color to contrast with white status bar icons (Pre API Level 23)
                if (accentColor != null) {
                    // Below API 23 the status bar icons stay white, so the bar takes the accent
                    // colour instead. The mapping from accent to colour (orange to voiceNote, red
                    // to reminder, blue, yellow and pink to the handWriting colours, anything else
                    // to colorAccent) is the same one used later for the scrollbar and the toolbar
                    // tints.
                    switch (accentColor) {
                        default:
                            getWindow().setStatusBarColor(
                                    ContextCompat.getColor(this, R.color.colorAccent));
                            break;
                        case "orange":
                            getWindow().setStatusBarColor(
                                    ContextCompat.getColor(this, R.color.voiceNote));
                            break;
                        case "blue":
                            getWindow().setStatusBarColor(
                                    ContextCompat.getColor(this, R.color.handWritingBlue));
                            break;
                        case "red":
                            getWindow().setStatusBarColor(
                                    ContextCompat.getColor(this, R.color.reminder));
                            break;
                        case "yellow":
                            getWindow().setStatusBarColor(
                                    ContextCompat.getColor(this, R.color.handWritingYellow));
                            break;
                        case "pink":
                            getWindow().setStatusBarColor(
                                    ContextCompat.getColor(this, R.color.handWritingPink));
                            break;
                    }
                }
            }
        }

        //init db
        DatabaseRepository repository = new DatabaseRepository(getApplication());

        //init stuff
        firestore = FirebaseFirestore.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);
        // The signed-in user's uid is preferred, and the stored "userId" preference is only a
        // fallback. If both are missing, userId stays null and saveNote will not write.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }
        if (userId == null) {
            userId = prefs.getString("userId", null);
        }

        // The title field is looked up here, before the extras are read, because the template
        // extra writes into it straight away.
        bottomSheet = findViewById(R.id.bottomsheet);
        progressDialog = new ProgressDialog(context);
        titleField = findViewById(R.id.edit_text_title);

        //get value from intent
        Bundle extras = getIntent().getExtras();
        // Each string extra replaces its default only when it is present, so a missing extra keeps
        // the generated ids, "Notebook" and the empty strings. Boolean extras read as false when
        // absent.
        if (extras != null) {
            if (extras.getString("parentNoteId") != null) {
                parentNoteId = extras.getString("parentNoteId");
            }
            if (extras.getString("folderId") != null) {
                folderId = extras.getString("folderId");
            }
            if (extras.getString("noteId") != null) {
                noteId = extras.getString("noteId");
            }
            if (extras.getString("title") != null) {
                title = extras.getString("title");
            }
            if (extras.getString("author") != null) {
                author = extras.getString("author");
            }
            if (extras.getString("attachmentUrl") != null) {
                attachmentUrl = extras.getString("attachmentUrl");
            }
            if (extras.getString("attachmentName") != null) {
                attachmentName = extras.getString("attachmentName");
            }
            if (extras.getString("audioUrl") != null) {
                audioUrl = extras.getString("audioUrl");
            }
            if (extras.getString("audioZipUrl") != null) {
                audioZipUrl = extras.getString("audioZipUrl");
            }
            if (extras.getString("audioZipName") != null) {
                audioZipName = extras.getString("audioZipName");
            }
            if (extras.getString("imageUrl") != null) {
                imageUrl = extras.getString("imageUrl");
            }
            if (extras.getString("videoUrl") != null) {
                videoUrl = extras.getString("videoUrl");
            }
            if (extras.getString("description") != null) {
                description = extras.getString("description");
            }
            searchTextImage = extras.getBoolean("searchTextImage");
            isVoiceNote = extras.getBoolean("isVoiceNote");
            startedBySearch = extras.getBoolean("startedBySearch");
            isVersions = extras.getBoolean("isVersions");
            isNewNote = extras.getBoolean("isNewNote");
            // A template supplies only its title. It is taken from "templateTitle" and overrides
            // any "title" extra, and the field is set again from title a few lines below.
            if (extras.getBoolean("isTemplate")) {
                title = extras.getString("templateTitle");
                titleField.setText(title);
            }
        }

        // A recreated screen keeps the note id and the header and video links it had before.
        if (savedInstanceState != null) {
            noteId = savedInstanceState.getString("noteId", noteId);
            imageUrl = savedInstanceState.getString("imageUrl", imageUrl);
            videoUrl = savedInstanceState.getString("videoUrl", videoUrl);
        }

        //start letting user choose an image from gallery if search on
        if (searchTextImage) {
            // Request code 3 makes onActivityResult pass the picked image to recognizeTextInImage.
            checkStoragePermission(true, 3);
        }

        //start recorder if this was a voice note
        if (isVoiceNote) {
            // Goes through the same RECORD_AUDIO check as the recording button, which ends in the
            // external recorder with request code 5.
            checkAudioPermission();
        }

        //check and store text from an external share
        Intent intent = getIntent();
        // The launching intent is read again for EXTRA_TEXT, which is present when another app
        // shares plain text into this screen.
        if (intent != null) {
            String description = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Text shared from another app always starts a new note in "Notebook", whatever the
            // extras said. htmlEncode escapes markup, so "a<b" is stored as "a&lt;b" and shows as
            // typed.
            if (description != null) {
                isNewNote = true;
                folderId = "Notebook";
                this.description = TextUtils.htmlEncode(description);
            }
        }

        titleField.setText(title);

        //----------show dialog to create video note----------
        ImageView imageViewVideo = findViewById(R.id.imageViewYouTube);
        // The video dialog opens with the current link filled in. OK stores the entry when
        // AppUtils.isYouTubeUrl accepts it; otherwise it sets videoUrl to "" and shows a toast, so
        // confirming an invalid entry also removes an earlier link. The dialog is not cancelable,
        // so only its two buttons close it. saveNote later marks the media as "video" whenever
        // videoUrl is non-empty.
        imageViewVideo.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 View promptView = LayoutInflater.from(context).inflate(R.layout.prompt_edit_text, null);
                 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                 alertDialogBuilder.setView(promptView);

                 TextView headerView = promptView.findViewById(R.id.textView1);
                 headerView.setText(getResources().getString(R.string.prompt_youtube_title));

                 final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);
                 userInput.setHint(getResources().getString(R.string.prompt_insert_link_hint));
                 userInput.setText(videoUrl);

                 alertDialogBuilder.setCancelable(false)
                         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialogInterface, int i) {
                                 String result = userInput.getText().toString();
                                 if (!AppUtils.isYouTubeUrl(result)) {
                                     videoUrl = "";
                                     Toast toast = Toast.makeText(context,
                                             getResources().getString(R.string.text_input_valid_youtube_url), Toast.LENGTH_LONG);
                                     toast.show();
                                 } else {
                                     videoUrl = result;
                                     Toast toast = Toast.makeText(context,
                                             getResources().getString(R.string.toast_video_note_created), Toast.LENGTH_LONG);
                                     toast.show();
                                 }
                             }
                         })
                         .setNegativeButton(R.string.cancel,
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialogInterface, int i) {
                                         dialogInterface.cancel();
                                         AppUtils.hideKeyboard(NoteActivity.this);
                                     }
                                 });

                 // create alert dialog
                 AlertDialog alertDialog = alertDialogBuilder.create();
                 alertDialog.show();
             }
         });

        //----------show reminder dialog----------
        CardView reminderCard = findViewById(R.id.cardReminderIcon);
        // A reminder needs a title, so the current text of the title box is copied into title
        // first, and an empty title blocks the dialog. reminderView is read when the card is
        // clicked, after the assignment below has run, and is handed to ReminderDialog together
        // with noteId and this activity as the callback.
        reminderCard.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 title  = titleField.getText().toString();
                 if (TextUtils.isEmpty(title)) {
                     Toast.makeText(context, getResources().getString(R.string.text_input_layout_enter_title), Toast.LENGTH_LONG).show();
                 } else {
                     ReminderDialog reminderDialog = new ReminderDialog(NoteActivity.this,
                             accentColor, noteId, title, reminderView, NoteActivity.this);
                     reminderDialog.showDatePicker();
                 }
             }
         });

        //----------choose attachment button----------
        CardView attachmentCard = findViewById(R.id.cardAttachmentIcon);
        // The attachment card opens the picker for any file type with request code 4. The
        // recording card goes through the audio permission check and then the recorder.
        CardView recordingCard = findViewById(R.id.cardVoiceNoteIcon);
        attachmentCard.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 checkStoragePermission(false, 4);
             }
         });
        recordingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAudioPermission();
            }
        });

        //----------show bottom sheet dialog----------
        ImageView imageButton = findViewById(R.id.imageButtonMenu);
        // Opens the options sheet built in showOptionsSheet and hides the soft keyboard.
        imageButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 showOptionsSheet();
                 AppUtils.hideKeyboard(NoteActivity.this);
             }
         });

        // Reminder TextView
        reminderView = findViewById(R.id.reminderTextView);

        // Attachment TextView
        attachmentView = findViewById(R.id.attachment_textview);

        // The reminder, attachment and audio labels are found here, before their visibility is set
        // from the note's current state.
        audioView = findViewById(R.id.audio_textview);

        //only show reminder textview if there is a reminder
        Reminder reminder = repository.getReminder(noteId);
        // The reminder is looked up by noteId, which by now holds the extra or the saved id. It is
        // shown as the time, the reminder_on string and the date. With no stored reminder, the
        // label is removed from the layout with GONE.
        if (reminder != null) {
            String reminderString = reminder.getTime() + " "
                    + getResources().getString(R.string.reminder_on) + " " + reminder.getDate();
            reminderView.setVisibility(View.VISIBLE);
            reminderView.setText(reminderString);
        } else {
            reminderView.setVisibility(View.GONE);
        }

        //only show attachment textview if there is an attachment
        if (attachmentUrl != null && !attachmentUrl.equals("")) {
            // Visibility depends on the URL, not the name, so a note with an attachment URL but an
            // empty name shows an empty label.
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setText(attachmentName);
        } else {
            attachmentView.setVisibility(View.GONE);
        }

        //only show audio textview if there is an audio file uploaded
        if (audioUrl != null && !audioUrl.equals("")) {
            // Any non-empty audioUrl shows the fixed recording_uploaded text rather than the URL
            // itself.
            audioView.setVisibility(View.VISIBLE);
            audioView.setText(getResources().getString(R.string.recording_uploaded));
        } else {
            audioView.setVisibility(View.GONE);
        }

        //----------back button----------
        ImageView imageButtonBack = findViewById(R.id.imageButtonBack);
        // The back icon reuses onBackPressed, so it saves the note in the same way as the system
        // back button.
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onBackPressed();
             }
         });

        //----------paste from clipboard----------
        ImageView pasteButton = findViewById(R.id.imageViewPaste);
        // Opens the dialog of recent clipboard entries built in showClipboardDialog.
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClipboardDialog();
            }
        });

        //----------upload an image (header)----------
        headerImage = findViewById(R.id.imageViewHeader);
        // An existing header image is loaded from imageUrl, which may already hold the value
        // restored from saved state.
        if (imageUrl != null && !imageUrl.equals("")) {
            new NoteImageLoader(context, imageUrl, headerImage, 900).loadImage();
        }
        // Tapping the header opens the image-only picker with request code 1, and the result goes
        // to cacheImageLocally as a header image.
        headerImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 checkStoragePermission(true, 1); //image selector
             }
         });

        //set horizontal scrollbar thumb color
        HorizontalScrollView horizontalScrollView = findViewById(R.id.horizontalScrollView);
        // Each branch reaches View's private mScrollCache field by reflection, then that object's
        // scrollBar field, then calls its setHorizontalThumbDrawable with the accent colour. A
        // missing field or method, or a refused access, throws and is caught here, leaving the
        // default thumb. The null checks stop the chain early when a step returns nothing.
        if (accentColor != null) {
            switch (accentColor) {
                default:
                    try {
                        //get the original mScrollCache
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        // setAccessible lifts Java's access check on the private field; without
                        // it, the get below throws IllegalAccessException.
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        //get the actual scrollBar
                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

                        //change its setHorizontalThumbDrawable method
                        Method method = null;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }

                        if (method != null) {
                            method.setAccessible(true);
                            // The colour resource is loaded as a Drawable and used as the thumb.
                            // This resource is the only thing that differs between the branches.
                            method.invoke(scrollBar, getResources().getDrawable(R.color.colorAccent));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The remaining cases repeat the same reflection chain and follow the same accent
                // mapping as the status bar.
                case "orange":
                    try {
                        //get the original mScrollCache
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        //get the actual scrollBar
                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

                        //change its setHorizontalThumbDrawable method
                        Method method = null;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }

                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.voiceNote));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "blue":
                    try {
                        //get the original mScrollCache
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        //get the actual scrollBar
                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

                        //change its setHorizontalThumbDrawable method
                        Method method = null;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }

                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.handWritingBlue));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "red":
                    try {
                        //get the original mScrollCache
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        //get the actual scrollBar
                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

                        //change its setHorizontalThumbDrawable method
                        Method method = null;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }

                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.reminder));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "yellow":
                    try {
                        //get the original mScrollCache
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        //get the actual scrollBar
                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

                        //change its setHorizontalThumbDrawable method
                        Method method = null;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }

                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.handWritingYellow));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "pink":
                    try {
                        //get the original mScrollCache
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        //get the actual scrollBar
                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

                        //change its setHorizontalThumbDrawable method
                        Method method = null;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }

                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.handWritingPink));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        //----------WYSIWYG Rich Text Editor----------
        setupEditor();

        //----------search in note----------
        setupSearch();

        // This part of the restore comes after setupEditor and setupSearch because it writes into
        // the editor and the labels. The ids and links were restored earlier so that the reminder
        // lookup and the header load could use them.
        if (savedInstanceState != null) {
            String reminderString = savedInstanceState.getString("reminderString");
            String savedInstanceAttachmentName = savedInstanceState.getString("savedInstanceAttachmentName");
            String savedInstanceAttachmentUrl = savedInstanceState.getString("savedInstanceAttachmentUrl");
            String savedInstanceAudioDownloadUrl = savedInstanceState.getString("savedInstanceAudioDownloadUrl");
            String savedInstanceAudioZipDownloadUrl = savedInstanceState.getString("savedInstanceAudioZipDownloadUrl");
            String savedInstanceAudioZipFileName = savedInstanceState.getString("savedInstanceAudiZipFileName");
            String savedInstanceDescription = savedInstanceState.getString("savedInstanceDescription");

            // Each saved string is copied into its field, and the null checks below turn missing
            // values back into "" so that later equals checks and saveNote see empty strings.
            reminderText = reminderString;
            attachmentName = savedInstanceAttachmentName;
            attachmentUrl = savedInstanceAttachmentUrl;
            audioUrl = savedInstanceAudioDownloadUrl;
            audioZipUrl = savedInstanceAudioZipDownloadUrl;
            audioZipName = savedInstanceAudioZipFileName;

            if (savedInstanceAudioZipFileName == null) {
                audioZipName = "";
            }
            if (savedInstanceAudioZipDownloadUrl == null) {
                audioZipUrl = "";
            }
            if (savedInstanceAudioDownloadUrl == null) {
                audioUrl = "";
            }
            if (savedInstanceAttachmentName == null) {
                attachmentName = "";
            }
            if (reminderString == null) {
                reminderText = "";
            }
            // Labels get the saved text only when it is non-empty. Their visibility was already
            // set above from the reminder repository and the extras.
            if (reminderString != null) {
                if (!reminderString.equals("")) {
                    reminderView.setText(savedInstanceState.getString("reminderString"));
                }
            }
            if (savedInstanceAttachmentName != null) {
                if (!savedInstanceAttachmentName.equals("")) {
                    attachmentView.setText(savedInstanceState.getString("savedInstanceAttachmentName"));
                }
            }
            if (savedInstanceAudioDownloadUrl != null) {
                if (!savedInstanceAudioDownloadUrl.equals("")) {
                    audioView.setText(getResources().getString(R.string.recording_uploaded));
                }
            }
            // Loading the saved HTML replaces the editor content. Paste, speech and text from
            // image rebuild htmlBuffer from the editor's HTML, so they keep this content.
            if (savedInstanceDescription != null) {
                if (!TextUtils.isEmpty(savedInstanceDescription)) {
                    editor.setHtml(savedInstanceDescription);
                }
            }
        }
    }

    /**
     * Shows the progress dialog and, when FileUtils can name the picked file, starts a new thread
     * running ImageUploadTask with this activity, the storage reference
     * Users/{userId}/Attachments/{fileName}, the URI and the name. The path uses the file name
     * alone, so two picks with the same name target the same storage object. When no name is
     * found, a toast is shown instead and no upload starts.
     */
    private void uploadAttachment(Uri selectedFileUri) {
        String attachmentInProgressMessage = getResources().getString(R.string.progress_dialog_uploading_attachment);
        progressDialog.setMessage(attachmentInProgressMessage);
        progressDialog.show();
        final String fileName = FileUtils.getFileName(context, selectedFileUri);
        if (fileName != null) {
            StorageReference attachmentsReference = FirebaseStorage.getInstance().
                    getReference("Users/" + userId + "/Attachments").child(fileName);
            Thread uploadThread = new Thread(new ImageUploadTask(this, attachmentsReference, selectedFileUri, fileName));
            uploadThread.start();
        } else {
            Toast toast = Toast.makeText(context,
                    getResources().getString(R.string.toast_an_error_occurred_attachment),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    //---------------------start speech input----------------------
    private void startSpeechInput() {
        // Speech.init is called on every start, before getInstance. The progress view and its
        // layout are shown while listening and hidden again when a result or an exception arrives.
        Speech.init(context, getPackageName());
        final LinearLayout speechLayout = findViewById(R.id.speechLayout);
        speechLayout.setVisibility(View.VISIBLE);
        SpeechProgressView progress = findViewById(R.id.speechProgress);

        try {
            Speech.getInstance()
                    .startListening(progress, new SpeechDelegate() {
                        @Override
                        public void onSpeechResult(final String speech) {
                            speechLayout.setVisibility(View.GONE);
                            // An empty recognition leaves the editor unchanged. Otherwise the
                            // editor's HTML, two line breaks, the spoken text and two more breaks
                            // are loaded back, so "Hi" plus the speech "buy milk" becomes
                            // "Hi<br><br>buy milk<br><br>".
                            if (!speech.equals("")) {
                                htmlBuffer = new StringBuilder();
                                htmlBuffer.append(editor.getHtml()).append("<br><br>");
                                htmlBuffer.append(speech).append("<br><br>");
                                editor.setHtml(htmlBuffer.toString());
                            }
                        }

                        // Only the final result is used. The volume, start-of-speech and
                        // partial-result callbacks are required by SpeechDelegate and left empty.
                        @Override
                        public void onSpeechRmsChanged(float rmsdB) {
                        }

                        @Override
                        public void onStartOfSpeech() {
                        }

                        @Override
                        public void onSpeechPartialResults(List<String> options) {
                        }
                    });
        } catch (Exception e) {
            // Any exception from startListening ends with the not-supported toast and the speech
            // layout hidden again.
            Toast toast = Toast.makeText(context, R.string.note_speech_input_not_supported,
                    Toast.LENGTH_LONG);
            toast.show();
            speechLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Stores requestCode in pendingImageRequest first. When permission has to be requested, the
     * picker is opened later from onRequestPermissionsResult, and that field is the only record of
     * which picker was wanted. On API 23 and newer the WRITE_EXTERNAL_STORAGE check runs first; on
     * older versions there are no runtime permission checks, so the picker opens straight away.
     */
    private void checkStoragePermission(boolean onlyImages, int requestCode) {
        pendingImageRequest = requestCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        11);
            } else {
                openFilePicker(onlyImages, requestCode);
            }
        } else {
            openFilePicker(onlyImages, requestCode);
        }
    }

    /**
     * Sets recordRequestCode to 5 so that both the recorder result and the permission callback
     * recognise this flow. It then requests RECORD_AUDIO with code 12 if that permission is
     * missing, or launches the recorder.
     */
    private void checkAudioPermission() {
        recordRequestCode = 5;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAudioPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.RECORD_AUDIO);
            if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 12);
            } else {
                launchAudioRecorder();
            }
        } else {
            launchAudioRecorder();
        }
    }

    /**
     * Finds the editor, sets its colours, font size and placeholder, loads the starting HTML and
     * wires every toolbar control. The last block tints the toolbar with the accent colour.
     */
    private void setupEditor() {
        editor = findViewById(R.id.mEditor);
        if (darkMode) {
            editor.setEditorFontColor(getResources().getColor(R.color.darkModeText));
            editor.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        } else {
            editor.setEditorFontColor(getResources().getColor(android.R.color.black));
            editor.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        editor.setEditorFontSize(14);
        editor.setPlaceholder(getResources().getString(R.string.editor_placeholder));
        // The buffer starts from description, which at this point holds the extra, the encoded
        // shared text, or "".
        htmlBuffer.append(description).append("");

        // Loading the buffer puts the starting note body into the editor. Saved state may replace
        // it later in onCreate.
        editor.setHtml(htmlBuffer.toString());

        //----------insert link button----------
        ImageView insertLink = findViewById(R.id.action_insert_link);
        // The link dialog inserts the typed text as both the link target and the visible text,
        // without any check. It focuses the editor first so that the insertion lands there.
        insertLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.prompt_edit_text, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                TextView headerView = promptsView.findViewById(R.id.textView1);
                headerView.setText(getResources().getString(R.string.prompt_insert_link));

                final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
                userInput.setHint(getResources().getString(R.string.prompt_insert_link_hint));

                // The dialog is not cancelable, so the user must press OK or Cancel. OK with an
                // empty field still calls insertLink with "".
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String result = userInput.getText().toString();
                                editor.focusEditor();
                                editor.insertLink(result, result);
                            }
                        })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        //----------insert image button----------
        ImageView insertImage = findViewById(R.id.action_add_image);
        // Request code 2 makes onActivityResult upload the picked image and insert it into the
        // body rather than the header.
        insertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission(true, 2); //image selector
            }
        });

        //----------undo button----------
        ImageView undo = findViewById(R.id.action_undo);
        // Undo and redo are handled by the editor's own history.
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.undo();
            }
        });

        //----------redo button----------
        ImageView redo = findViewById(R.id.action_redo);
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.redo();
            }
        });

        //----------bold button----------
        final CheckBox bold = findViewById(R.id.action_bold);
        // These listeners fire on both checking and unchecking and ignore the new state b. Each
        // call runs the editor's bold, italic, underline or strikethrough command on the current
        // selection.
        bold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.setBold();
            }
        });

        //----------italic button----------
        final CheckBox italic = findViewById(R.id.action_italic);
        italic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.setItalic();
            }
        });

        //----------underline button----------
        final CheckBox underline = findViewById(R.id.action_underline);
        underline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.setUnderline();
            }
        });

        //----------strikethrough button----------
        final CheckBox strikethrough = findViewById(R.id.action_strikethrough);
        strikethrough.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.setStrikeThrough();
            }
        });

        //----------text color selector----------
        final ImageView blackDot = findViewById(R.id.imageViewBlackDot);
        final ImageView whiteDot = findViewById(R.id.imageViewWhiteDot);
        final ImageView greenDot = findViewById(R.id.imageViewGreenDot);
        final ImageView blueDot = findViewById(R.id.imageViewBlueDot);
        final ImageView redDot = findViewById(R.id.imageViewRedDot);
        final ImageView yellowDot = findViewById(R.id.imageViewYellowDot);
        final ImageView pinkDot = findViewById(R.id.imageViewPinkDot);
        final ImageView orangeDot = findViewById(R.id.imageViewOrangeDot);

        // Each of the eight colour cards sets the editor's text colour and shows only its own dot,
        // which marks the current choice. Black uses textPrimary, white colorPrimary, green
        // colorAccent, red reminder and orange voiceNote; blue, yellow and pink use the
        // handWriting colours.
        CardView blackCard = findViewById(R.id.cardViewBlack);
        blackCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setTextColor(getResources().getColor(R.color.textPrimary));
                // The other dots use INVISIBLE rather than GONE, so they keep their space and the
                // row does not shift.
                blackDot.setVisibility(View.VISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);
            }
        });
        CardView whiteCard = findViewById(R.id.cardViewWhite);
        whiteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setTextColor(getResources().getColor(R.color.colorPrimary));
                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.VISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);
            }
        });
        CardView greenCard = findViewById(R.id.cardViewGreen);
        greenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setTextColor(getResources().getColor(R.color.colorAccent));
                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.VISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);
            }
        });
        CardView blueCard = findViewById(R.id.cardViewBlue);
        blueCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setTextColor(getResources().getColor(R.color.handWritingBlue));
                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.VISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);
            }
        });
        CardView redCard = findViewById(R.id.cardViewRed);
        redCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setTextColor(getResources().getColor(R.color.reminder));
                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.VISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);
            }
        });
        CardView yellowCard = findViewById(R.id.cardViewYellow);
        yellowCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setTextColor(getResources().getColor(R.color.handWritingYellow));
                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.VISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);
            }
        });
        CardView pinkCard = findViewById(R.id.cardViewPink);
        pinkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setTextColor(getResources().getColor(R.color.handWritingPink));
                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.VISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);
            }
        });
        CardView orangeCard = findViewById(R.id.cardViewOrange);
        orangeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setTextColor(getResources().getColor(R.color.voiceNote));
                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.VISIBLE);
            }
        });

        //----------blockquote button----------
        ImageView blockquote = findViewById(R.id.action_blockquote);
        // The blockquote, list, indent and alignment buttons each call the matching editor command
        // on the current selection.
        blockquote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setBlockquote();
            }
        });

        //----------bullet list button----------
        ImageView insertBullets = findViewById(R.id.action_insert_bullets);
        insertBullets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setBullets();
            }
        });

        //----------numbered list button----------
        ImageView insertNumbers = findViewById(R.id.action_insert_numbers);
        insertNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setNumbers();
            }
        });

        //----------h1 button----------
        ImageView h1 = findViewById(R.id.action_heading1);
        // The argument is the heading level, from 1 to 6, with one button for each level.
        h1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setHeading(1);
            }
        });

        //----------h2 button----------
        ImageView h2 = findViewById(R.id.action_heading2);
        h2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setHeading(2);
            }
        });

        //----------h3 button----------
        ImageView h3 = findViewById(R.id.action_heading3);
        h3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setHeading(3);
            }
        });

        //----------h4 button----------
        ImageView h4 = findViewById(R.id.action_heading4);
        h4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setHeading(4);
            }
        });

        //----------h5 button----------
        ImageView h5 = findViewById(R.id.action_heading5);
        h5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setHeading(5);
            }
        });

        //----------h6 button----------
        ImageView h6 = findViewById(R.id.action_heading6);
        h6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setHeading(6);
            }
        });

        //----------indent button----------
        ImageView indentMore = findViewById(R.id.action_indent);
        indentMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setIndent();
            }
        });

        //----------outdent button----------
        ImageView indentLess = findViewById(R.id.action_outdent);
        indentLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setOutdent();
            }
        });

        //----------align left button----------
        ImageView alignLeft = findViewById(R.id.action_align_left);
        alignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignLeft();
            }
        });

        //----------align center button----------
        ImageView alignCenter = findViewById(R.id.action_align_center);
        alignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignCenter();
            }
        });

        //----------align right button----------
        ImageView alignRight = findViewById(R.id.action_align_right);
        alignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignRight();
            }
        });

        //----------theme colors----------
        TextView h1Text = findViewById(R.id.action_heading1_text);
        TextView h2Text = findViewById(R.id.action_heading2_text);
        TextView h3Text = findViewById(R.id.action_heading3_text);
        TextView h4Text = findViewById(R.id.action_heading4_text);
        TextView h5Text = findViewById(R.id.action_heading5_text);
        TextView h6Text = findViewById(R.id.action_heading6_text);

        // Tints all toolbar text and icons with the accent colour: the heading labels, the buttons
        // and text of the four style checkboxes, and every icon button wired above. Each accent
        // maps to the same resource as in the status bar and scrollbar code in onCreate.
        if (accentColor != null) {
            switch (accentColor) {
                default:
                    h1Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h2Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h3Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h4Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h5Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h6Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    bold.setTextColor(getResources().getColor(R.color.colorAccent));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    italic.setTextColor(getResources().getColor(R.color.colorAccent));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    underline.setTextColor(getResources().getColor(R.color.colorAccent));
                    strikethrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    strikethrough.setTextColor(getResources().getColor(R.color.colorAccent));
                    ImageViewCompat.setImageTintList(insertLink,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(insertImage,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(undo,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(redo,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(blockquote,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(insertBullets,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(insertNumbers,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(h1,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(h2,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(h3,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(h4,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(h5,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(h6,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(indentMore,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(indentLess,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(alignLeft,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(alignCenter,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(alignRight,
                            ContextCompat.getColorStateList(context, R.color.colorAccent));
                    break;
                case "orange":
                    h1Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h2Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h3Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h4Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h5Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h6Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    bold.setTextColor(getResources().getColor(R.color.voiceNote));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    italic.setTextColor(getResources().getColor(R.color.voiceNote));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    underline.setTextColor(getResources().getColor(R.color.voiceNote));
                    strikethrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    strikethrough.setTextColor(getResources().getColor(R.color.voiceNote));
                    ImageViewCompat.setImageTintList(insertLink,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(insertImage,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(undo,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(redo,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(blockquote,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(insertBullets,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(insertNumbers,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(h1,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(h2,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(h3,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(h4,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(h5,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(h6,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(indentMore,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(indentLess,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(alignLeft,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(alignCenter,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(alignRight,
                            ContextCompat.getColorStateList(context, R.color.voiceNote));
                    break;
                case "blue":
                    h1Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h2Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h3Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h4Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h5Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h6Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    bold.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    italic.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    underline.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    strikethrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    strikethrough.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(insertLink,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(insertImage,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(undo,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(redo,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(blockquote,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(insertBullets,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(insertNumbers,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(h1,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(h2,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(h3,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(h4,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(h5,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(h6,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(indentMore,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(indentLess,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(alignLeft,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(alignCenter,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(alignRight,
                            ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    break;
                case "red":
                    h1Text.setTextColor(getResources().getColor(R.color.reminder));
                    h2Text.setTextColor(getResources().getColor(R.color.reminder));
                    h3Text.setTextColor(getResources().getColor(R.color.reminder));
                    h4Text.setTextColor(getResources().getColor(R.color.reminder));
                    h5Text.setTextColor(getResources().getColor(R.color.reminder));
                    h6Text.setTextColor(getResources().getColor(R.color.reminder));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    bold.setTextColor(getResources().getColor(R.color.reminder));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    italic.setTextColor(getResources().getColor(R.color.reminder));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    underline.setTextColor(getResources().getColor(R.color.reminder));
                    strikethrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    strikethrough.setTextColor(getResources().getColor(R.color.reminder));
                    ImageViewCompat.setImageTintList(insertLink,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(insertImage,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(undo,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(redo,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(blockquote,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(insertBullets,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(insertNumbers,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(h1,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(h2,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(h3,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(h4,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(h5,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(h6,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(indentMore,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(indentLess,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(alignLeft,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(alignCenter,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(alignRight,
                            ContextCompat.getColorStateList(context, R.color.reminder));
                    break;
                case "yellow":
                    h1Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h2Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h3Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h4Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h5Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h6Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    bold.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    italic.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    underline.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    strikethrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    strikethrough.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(insertLink,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(insertImage,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(undo,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(redo,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(blockquote,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(insertBullets,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(insertNumbers,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(h1,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(h2,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(h3,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(h4,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(h5,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(h6,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(indentMore,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(indentLess,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(alignLeft,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(alignCenter,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(alignRight,
                            ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    break;
                case "pink":
                    h1Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h2Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h3Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h4Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h5Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h6Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    bold.setTextColor(getResources().getColor(R.color.handWritingPink));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    italic.setTextColor(getResources().getColor(R.color.handWritingPink));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    underline.setTextColor(getResources().getColor(R.color.handWritingPink));
                    strikethrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    strikethrough.setTextColor(getResources().getColor(R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(insertLink,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(insertImage,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(undo,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(redo,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(blockquote,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(insertBullets,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(insertNumbers,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(h1,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(h2,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(h3,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(h4,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(h5,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(h6,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(indentMore,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(indentLess,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(alignLeft,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(alignCenter,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(alignRight,
                            ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    break;
            }
        }
    }

    /**
     * Decodes and resizes the picked image, compresses it to JPEG at quality 100 and uploads it
     * under Users/{userId}/Images/Content, named by the current time in milliseconds, for header
     * and inline images alike. cacheImageLocally starts it on a background thread. The task
     * listeners below run on the main thread, which the Play services Tasks API uses by default.
     */
    private void uploadImage(final boolean isContentImg, Uri selectedImgUri) {
        try {

            //resize image
            Bitmap bitmap = null;
            try {
                // Inline images pass 600 to both loadBitmap and resizeBitmap; header images pass
                // 900. An IOException or a null result leaves bitmap null.
                if (isContentImg) {
                    Bitmap resized = AppUtils.loadBitmap(context, selectedImgUri, 600);
                    if (resized != null) {
                        bitmap = AppUtils.resizeBitmap(resized, 600);
                    }
                } else {
                    Bitmap resized = AppUtils.loadBitmap(context, selectedImgUri, 900);
                    if (resized != null) {
                        bitmap = AppUtils.resizeBitmap(resized, 900);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (bitmap != null) {

                // A null bitmap ends the method with an error toast, and no storage write is made.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            } else {

                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred),
                        Toast.LENGTH_LONG).show();
                return;
            }

            byte[] byteArray = byteArrayOutputStream.toByteArray();
            final StorageReference imageRef = FirebaseStorage.getInstance().
                    getReference("Users/" + userId + "/Images/Content").
                    child(System.currentTimeMillis() + ".jpeg");

            // continueWithTask turns the upload into a request for the download URL. Rethrowing a
            // failed upload's exception skips getDownloadUrl and fails the chained task, so the
            // complete and failure listeners both see the failure.
            imageRef.putBytes(byteArray).
                    continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }

                            // Continue with the task to get the download URL
                            return imageRef.getDownloadUrl();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(Task<Uri> task) {
                    // On success, an inline image is inserted at the focused editor position with
                    // "Note-ify" as its alt text. A header image only records imageUrl, which
                    // saveNote and onSaveInstanceState pick up; the header preview itself came
                    // from the local copy made in cacheImageLocally.
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();

                        if (isContentImg) {
                            editor.focusEditor();
                            editor.insertImage(downloadUri.toString(), "Note-ify");
                        } else {
                            imageUrl = downloadUri.toString();
                        }
                    }

                    // The dialog is dismissed whether or not the task succeeded.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failure reaches both this listener and the complete listener above. This
                    // one adds the error toast, and both dismiss the dialog.
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
                    toast.show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Any other exception while preparing the upload is only printed.
            e.printStackTrace();
        }
    }

    //----------------------show bottom sheet dialog----------------------
    private void showOptionsSheet() {

        // Inflates the options sheet for the current mode into bottomSheet, then looks up its rows
        // through the activity; showWithSheetView has placed the sheet view inside bottomSheet, so
        // the lookups can reach the rows. The listeners are set again each time the sheet is
        // shown, on the newly inflated views.
        if (darkMode) {
            bottomSheet.showWithSheetView(LayoutInflater.from(context)
                    .inflate(R.layout.bottom_sheet_note_options_dark, bottomSheet, false));
        } else {
            bottomSheet.showWithSheetView(LayoutInflater.from(context)
                    .inflate(R.layout.bottom_sheet_note_options, bottomSheet, false));
        }

        //set bottom sheet click listeners
        ConstraintLayout searchNote = findViewById(R.id.containerSearchNote);
        // Search shows the in-note search bar built in setupSearch and closes the sheet.
        searchNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchContainer.setVisibility(View.VISIBLE);
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
        });

        ConstraintLayout textImage = findViewById(R.id.containerTextImage);
        // Text from image uses the same storage check and picker as the header image, with request
        // code 3.
        textImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkStoragePermission(true, 3); //image selector
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
        });

        ConstraintLayout voiceToText = findViewById(R.id.containerVoiceToText);
        voiceToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Voice to text requests RECORD_AUDIO with code 12 but leaves recordRequestCode
                // unchanged. When the permission is already held, it starts speech input directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasAudioPermission = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.RECORD_AUDIO);
                    if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 12);
                    } else {
                        startSpeechInput();
                    }
                } else {
                    startSpeechInput();
                }
                // Each row closes the sheet after acting, if the sheet is still showing.
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
        });
    }

    //----------------------show clipboard dialog----------------------
    private void showClipboardDialog() {
        // Fills up to four rows from ClipboardHelper's history, in list order. Entries beyond the
        // fourth are not shown.
        ClipboardHelper clipboardHelper = new ClipboardHelper(context);
        final ArrayList<String> clips = clipboardHelper.getClipHistory();

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.prompt_clipboard, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        // The dialog is created and shown before the rows are filled. The rows belong to its
        // inflated view, so filling them afterwards still changes what is on screen.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        TextView clip1 = promptsView.findViewById(R.id.textViewClip1);
        TextView clip2 = promptsView.findViewById(R.id.textViewClip2);
        TextView clip3 = promptsView.findViewById(R.id.textViewClip3);
        TextView clip4 = promptsView.findViewById(R.id.textViewClip4);

        // A row gets text and a click listener only when the history has an entry at its index, so
        // with an empty history no row reacts to taps.
        if (!clips.isEmpty()) {
            clip1.setText(clips.get(0));
            clip1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pasting rebuilds htmlBuffer from the editor's current HTML, appends the
                    // clip and a line break, then loads the whole buffer into the editor.
                    htmlBuffer = new StringBuilder().append(editor.getHtml());
                    htmlBuffer.append(clips.get(0)).append("<br>");
                    editor.setHtml(htmlBuffer.toString());
                    alertDialog.dismiss();
                }
            });
        }
        // Same paste as the first row, using the second entry. The size checks mean a history of 0
        // to 4 entries fills 0 to 4 rows.
        if (clips.size() > 1) {
            clip2.setText(clips.get(1));
            clip2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    htmlBuffer = new StringBuilder().append(editor.getHtml());
                    htmlBuffer.append(clips.get(1)).append("<br>");
                    editor.setHtml(htmlBuffer.toString());
                    alertDialog.dismiss();
                }
            });
        }
        // Third entry, pasted the same way.
        if (clips.size() > 2) {
            clip3.setText(clips.get(2));
            clip3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    htmlBuffer = new StringBuilder().append(editor.getHtml());
                    htmlBuffer.append(clips.get(2)).append("<br>");
                    editor.setHtml(htmlBuffer.toString());
                    alertDialog.dismiss();
                }
            });
        }
        // Fourth and last entry shown, pasted the same way.
        if (clips.size() > 3) {
            clip4.setText(clips.get(3));
            clip4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    htmlBuffer = new StringBuilder().append(editor.getHtml());
                    htmlBuffer.append(clips.get(3)).append("<br>");
                    editor.setHtml(htmlBuffer.toString());
                    alertDialog.dismiss();
                }
            });
        }
    }

    //------------------file picker------------------
    private void openFilePicker(boolean onlyImages, int requestCode) {
        // Hides the keyboard and opens ACTION_GET_CONTENT, either for images only or for any MIME
        // type. The chosen URI comes back to onActivityResult under the same request code.
        AppUtils.hideKeyboard(this);

        Intent intent = new Intent();

        if (onlyImages) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
        }

        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, requestCode);
    }

    //------------------launch audio recorder------------------
    private void launchAudioRecorder() {
        // The external recorder starts only when some app handles RECORD_SOUND_ACTION; otherwise a
        // toast says no recorder is installed. The result comes back with recordRequestCode.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, recordRequestCode);
        } else {
            Toast toast = Toast.makeText(context,
                    getResources().getString(R.string.no_audio_recorder_installed), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    //----------------save note----------------
    private void saveNote() {
        // Fills in defaults and works out the content type, the media type and the edit time. It
        // then writes to Firestore through the isVersions, isNewNote or edit branch, records
        // tracker history and analytics, and leaves the screen. The Firestore writes are started
        // but not awaited, so the screen closes while they may still be pending. With no userId,
        // nothing is written and the screen stays open with an error toast.
        if (userId != null) {
            // An empty title is saved as "New note", and a null description becomes "".
            if (TextUtils.isEmpty(title)) {
                title = "New note";
            }

            if (TextUtils.isEmpty(description)) {
                description = "";
            }

            String contentType;
            // The note counts as a "link" only when the whole description passes
            // URLUtil.isValidUrl; otherwise it is "html".
            boolean isUrlText = URLUtil.isValidUrl(description);
            if (isUrlText) {
                contentType = "link";
            } else {
                contentType = "html";
            }

            String mediaContent;
            // Any non-empty videoUrl makes the media type "video"; otherwise "image" is stored,
            // even when the note has no image.
            if (!videoUrl.equals("")) {
                mediaContent = "video";
            } else {
                mediaContent = "image";
            }

            //set dateEdited
            final Calendar calendar = Calendar.getInstance();
            // The edit time is the date as yyyy-MM-dd, then the date_at string, then the 24-hour
            // time as HH:mm, using the device's default time zone and locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            final String dateEdited = dateFormat.format(calendar.getTime()) + " "
                + getResources().getString(R.string.date_at) + " " + timeFormat.format(calendar.getTime());

            //write tracker
            ActivityTracker activityTracker = new ActivityTracker(context);
            // The same tracker and bundle serve all three branches below. Each branch increments
            // the notes statistic, logs one history line with the title and sends one analytics
            // event.
            Bundle bundle = new Bundle();

            // A version edit queries the user's Main collection and hands the result to
            // NoteVersionCopier with the edit time and both types. The toast is shown right away,
            // not after the write finishes.
            if (isVersions) {
                //write document
                firestore.collection("Users").document(userId)
                        .collection("Main")
                        .get()
                        .addOnCompleteListener(new NoteVersionCopier(this, dateEdited, mediaContent, contentType));

                Toast toast = Toast.makeText(context, getResources().getString(R.string.version_saved), Toast.LENGTH_LONG);
                toast.show();

                //write tracker
                activityTracker.incrementNotesStat();
                activityTracker.logHistory(true, "edited a version of", title);

                //write analytics
                bundle.putString("title", title);
                analytics.logEvent("version_edited", bundle);
            } else if (isNewNote) {
                //write document
                DocumentReference docRef =
                        firestore.collection("Users").document(userId)
                                .collection("Main")
                                .document(folderId)
                                .collection(folderId)
                                .document(noteId);
                // A new note is written with set to
                // Users/{userId}/Main/{folderId}/{folderId}/{noteId}, which replaces any document
                // already at that path. The three empty strings and the 0 are passed to the Note
                // constructor as they stand.
                Note note = new Note(noteId, title, description, author, dateEdited, attachmentUrl, attachmentName, audioUrl, audioZipUrl,
                        audioZipName, imageUrl, videoUrl, mediaContent, contentType, "", "", "",
                        userId, 0, folderId);
                docRef.set(note);

                // A copy of the same content is also stored in the note's Versions subcollection
                // under a fresh UUID, which is also used as the copy's own id.
                String noteUUID = UUID.randomUUID().toString();
                //--------------Versions--------------
                firestore.collection("Users").document(userId)
                        .collection("Main")
                        .document(folderId)
                        .collection(folderId)
                        .document(noteId)
                        .collection("Versions")
                        .document(noteUUID)
                        .set(new Note(noteUUID, title, description, author, dateEdited, attachmentUrl, attachmentName, audioUrl, audioZipUrl,
                                audioZipName, imageUrl, videoUrl, mediaContent, contentType, "", "", "",
                                userId, 0, folderId));

                //alert
                Toast toast = Toast.makeText(context,
                        getResources().getString(R.string.note_saved_to) + " " +
                                folderId, Toast.LENGTH_LONG);
                toast.show();

                //write tracker
                activityTracker.incrementNotesStat();
                activityTracker.logHistory(true, "created a note", title);

                //write analytics
                bundle.putString("title", title);
                analytics.logEvent("new_note_saved", bundle);
            } else {

                // An edit creates a fresh version id and passes it to NoteSaveAndCopy, together
                // with the Main query result, the edit time and both types.
                final String versionId = UUID.randomUUID().toString();

                //write document
                firestore.collection("Users").document(userId)
                        .collection("Main")
                        .get()
                        .addOnCompleteListener(new NoteSaveAndCopy(this, dateEdited, mediaContent, contentType, versionId));

                //update favourite if there is one
                final DocumentReference favRef =
                        firestore.collection("Users")
                                .document(userId)
                                .collection("Favourites")
                                .document(noteId);
                // If the note is also stored in Favourites under the same noteId, that entry is
                // overwritten with the edited content. When the lookup fails or no favourite
                // exists, nothing changes. The callback reads the activity's fields when it runs,
                // after saveNote has set title and description.
                favRef.get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {
                                        Favourite favourite = new Favourite(noteId, title,
                                                description, author, dateEdited, attachmentUrl,
                                                attachmentName, audioUrl, audioZipUrl, audioZipName,
                                                imageUrl, videoUrl, mediaContent, contentType, "",
                                                "", "", userId, 0, folderId);
                                        favRef.set(favourite);
                                    }
                                }
                            }
                        });

                //write tracker
                activityTracker.incrementNotesStat();
                activityTracker.logHistory(true, "edited the note", title);

                //write analytics
                bundle.putString("title", title);
                analytics.logEvent("edit_note_saved", bundle);
            }

            // After any branch the keyboard is hidden and the screen closes. From search,
            // MainActivity is started and finishAffinity finishes this task's activities of the
            // same affinity.
            AppUtils.hideKeyboard(this);

            if (startedBySearch) {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finishAffinity();
            } else {
                finish();
            }
        } else {
            Toast toast = Toast.makeText(context,
                    getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    //----------search in note----------
    private void setupSearch() {
        // Builds the in-note search bar, which stays hidden until the options sheet opens it. A
        // search from the keyboard's search action or from a picked suggestion trims and
        // lowercases the text, asks the editor's WebView to find all matches, logs the term to
        // analytics and shows the match count.
        searchContainer = findViewById(R.id.containerSearch);
        searchContainer.setVisibility(View.GONE);

        final TextView occurrencesView = findViewById(R.id.textViewOccurrences);
        occurrencesView.setVisibility(View.GONE);
        ImageView closeSearch = findViewById(R.id.imageViewCloseSearch);
        // Closing clears the highlighted matches, the count and the query, and hides the bar.
        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.clearMatches();
                occurrencesView.setText("");
                occurrencesView.setVisibility(View.GONE);
                searchField.setText("");
                searchContainer.setVisibility(View.GONE);
            }
        });
        searchField = findViewById(R.id.searchField);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed. Other actions return false,
                // so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = searchField.getText().toString().trim().toLowerCase();
                    editor.findAllAsync(searchText);

                    //write analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("search_term", searchText);
                    analytics.logEvent("search", bundle);

                    editor.setFindListener(new WebView.FindListener() {
                        @Override
                        public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                            occurrencesView.setVisibility(View.VISIBLE);
                            String stateDescription;
                            // The count uses the singular string only for exactly one hit, so both
                            // 0 and 3 take the plural string, for example "3 " followed by the
                            // matches text.
                            if (numberOfMatches == 1) {
                                stateDescription = numberOfMatches + " " + getResources().getString(R.string.match);
                            } else {
                                stateDescription = numberOfMatches + " " + getResources().getString(R.string.matches);
                            }
                            occurrencesView.setText(stateDescription);
                        }
                    });

                    AppUtils.hideKeyboard(NoteActivity.this);
                    return true;
                }
                return false;
            }
        });
        // Suggestions come from SearchSuggestions and appear in the standard one-line list item.
        // Picking one fills the field before the click listener below reads it.
        SearchArrayAdapter adapter = new SearchArrayAdapter(context, android.R.layout.simple_list_item_1,
                android.R.id.text1, SearchSuggestions.getSuggestions(context));
        searchField.setAdapter(adapter);
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs the same search, analytics and count display as the keyboard action above.
                String searchText = searchField.getText().toString().trim().toLowerCase();
                editor.findAllAsync(searchText);

                //write analytics
                Bundle bundle = new Bundle();
                bundle.putString("search_term", searchText);
                analytics.logEvent("search", bundle);

                editor.setFindListener(new WebView.FindListener() {
                    @Override
                    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                        occurrencesView.setVisibility(View.VISIBLE);
                        String stateDescription;
                        if (numberOfMatches == 1) {
                            stateDescription = numberOfMatches + " " + getResources().getString(R.string.match);
                        } else {
                            stateDescription = numberOfMatches + " " + getResources().getString(R.string.matches);
                        }
                        occurrencesView.setText(stateDescription);
                    }
                });

                AppUtils.hideKeyboard(NoteActivity.this);
            }
        });
    }

    /**
     * Decodes the picked image with 1000 passed to loadBitmap, sends it to Firebase's cloud text
     * recognizer and appends the recognised text to the editor. The analytics event is logged as
     * soon as the request is sent, before any result arrives.
     */
    private void recognizeTextInImage(Uri selectedImageUri) {

        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_analyzing));
        progressDialog.show();

        Bitmap bitmap = null;
        try {
            bitmap = AppUtils.loadBitmap(context, selectedImageUri, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FirebaseVisionImage firebaseVisionImage = null;
        if (bitmap != null) {
            firebaseVisionImage = FirebaseVisionImage.fromBitmap(bitmap);
        }

        FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance().getCloudTextRecognizer();
        // If decoding failed, no image is built and the else branch shows an error toast instead
        // of calling the recognizer.
        if (firebaseVisionImage != null) {
            detector.processImage(firebaseVisionImage)
                    .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                        @Override
                        public void onSuccess(FirebaseVisionText visionText) {
                            // Builds the editor's HTML, two breaks, then each text block followed
                            // by two breaks. Existing "Note" with blocks "A" and "B" becomes
                            // "Note<br><br>A<br><br>B<br><br>". A result with no blocks still adds
                            // the first two breaks.
                            htmlBuffer = new StringBuilder();
                            htmlBuffer.append(editor.getHtml()).append("<br><br>");
                            for (FirebaseVisionText.TextBlock block : visionText.getTextBlocks()) {
                                String blockText = block.getText();
                                htmlBuffer.append(blockText).append("<br><br>");
                            }
                            editor.setHtml(htmlBuffer.toString());
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast toast = Toast.makeText(context,
                                    getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
                            toast.show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });

            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            analytics.logEvent("text_search_image_insert", bundle);
        } else {
            Toast toast = Toast.makeText(context,
                    getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Routes each successful pick or recording by request code: 1 (header image) and 2 (inline
     * image) go to cacheImageLocally, 3 to text recognition, 4 to the attachment upload, and
     * recordRequestCode to uploadRecording. Cancelled results are ignored with no message, while a
     * success with no data shows an error toast.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultData != null) {
                    cacheImageLocally(resultData.getData(), false);
                } else {
                    Toast toast = Toast.makeText(context,
                             getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (requestCode == 2) {
                if (resultData != null) {
                    cacheImageLocally(resultData.getData(), true);
                } else {
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (requestCode == 3) {
                // The image goes to recognition directly from its URI and is not stored in
                // Firebase Storage.
                if (resultData != null) {
                    recognizeTextInImage(resultData.getData());
                } else {
                    Toast toast = Toast.makeText(context,
                             getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (requestCode == 4) {
                // Attachments of any type are accepted; uploadAttachment takes the file name from
                // the URI.
                if (resultData != null) {
                    uploadAttachment(resultData.getData());
                } else {
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (requestCode == recordRequestCode) {
                if (resultData != null) {
                    uploadRecording(resultData.getData());
                } else {
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    // uploads the recording both zipped and as .m4a and stores both urls
    private void uploadRecording(final Uri audioUri) {
        // Each thread reads the content URI again from the start. Each thread takes its own
        // millisecond timestamp for its file name, so the two names can differ. The progress
        // dialog follows only the .m4a upload; the zip URL and name are filled in whenever that
        // upload finishes.
        String recordingMessage = getResources().getString(R.string.progress_dialog_uploading_recording);
        progressDialog.setMessage(recordingMessage);
        progressDialog.show();

        Thread zipThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = FileUtils.readBytes(getContentResolver().openInputStream(audioUri));
                    // The zip holds a single entry named "audio_file.m4a", while audioZipName is
                    // set to "audio_file.zip" once the upload's URL is known.
                    byte[] compressedBytes = FileUtils.zipBytes("audio_file.m4a", bytes);
                    // The path is Users/{userId}/Audio/{millis}.zip.
                    final StorageReference audioRef =
                            FirebaseStorage.getInstance().getReference("Users/" + userId + "/Audio")
                                    .child(System.currentTimeMillis() + ".zip");

                    audioRef.putBytes(compressedBytes)
                            .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                @Override
                                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                                    if (!task.isSuccessful()) {
                                        throw task.getException();
                                    }

                                    // Continue with the task to get the download URL
                                    return audioRef.getDownloadUrl();
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<Uri>() {
                                @Override
                                public void onComplete(Task<Uri> task) {
                                    if (task.isSuccessful()) {
                                        Uri downloadUri = task.getResult();

                                        // Only success is handled here. A failed zip upload, or a
                                        // failed read in this thread, leaves audioZipUrl and
                                        // audioZipName unchanged and shows no message.
                                        audioZipUrl = downloadUri.toString();
                                        audioZipName = "audio_file.zip";
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        zipThread.start();

        Thread m4aThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = FileUtils.readBytes(getContentResolver().openInputStream(audioUri));
                    final StorageReference audioRef =
                            FirebaseStorage.getInstance().getReference("Users/" + userId + "/Audio")
                                    .child(System.currentTimeMillis() + ".m4a");

                    // Same upload-then-URL chain as in uploadImage. On success, audioUrl is set
                    // and the audio label shown; in either case the dialog is dismissed.
                    audioRef.putBytes(bytes)
                            .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                @Override
                                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                                    if (!task.isSuccessful()) {
                                        throw task.getException();
                                    }

                                    // Continue with the task to get the download URL
                                    return audioRef.getDownloadUrl();
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<Uri>() {
                                @Override
                                public void onComplete(Task<Uri> task) {
                                    if (task.isSuccessful()) {
                                        Uri downloadUri = task.getResult();

                                        audioUrl = downloadUri.toString();
                                        audioView.setVisibility(View.VISIBLE);
                                        audioView.setText(getResources().getString(R.string.recording_uploaded));
                                    }

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Toast toast = Toast.makeText(context,
                                            getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG);
                                    toast.show();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error here happens off the main thread, so the toast and the dialog
                    // dismissal are posted with runOnUiThread.
                    runOnUiThread(() -> {
                        Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
        m4aThread.start();
    }

    /**
     * Shows the upload dialog. For a header image it also writes a local JPEG and previews it at
     * once. For both kinds of image it then starts uploadImage on a new thread.
     */
    private void cacheImageLocally(Uri selectedImgUri, boolean isContentImg) {

        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_uploading_image));
        progressDialog.show();

        Random generator = new Random();
        int n = 9000000;
        // The local name is a random seven-digit number. nextInt(9000000) gives 0 to 8999999, and
        // adding 1000000 shifts that to 1000000 to 9999999, so a draw of 0 names the file
        // "1000000.jpg".
        n = generator.nextInt(n);
        n += 1000000;
        String imageName = Integer.toString(n);

        if (!isContentImg) {
            //set image to local file
            Bitmap bitmap = null;
            try {
                bitmap = AppUtils.loadBitmap(context, selectedImgUri, 900);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // getDir returns the app-private directory named "Images" under the application
            // context, creating it when needed.
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File mypath = new File(directory, imageName + ".jpg");

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                // A null bitmap shows an error toast and returns from the whole method, so no
                // upload starts. The finally block still closes the stream.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } else {
                    Toast.makeText(context,
                            getResources().getString(R.string.toast_an_error_occurred),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Picasso shows the local file in the header straight away. The remote URL arrives
            // later through uploadImage.
            Picasso.get().load(mypath)
                    .into(headerImage);
        }

        // Inline images skip the local copy and go straight to the upload on a background thread.
        new Thread(() -> uploadImage(isContentImg, selectedImgUri)).start();
    }

    /**
     * Back first closes the options sheet if it is open. Otherwise it reads the title box and the
     * editor's HTML into title and description. It leaves without saving only when both are empty;
     * text in either one makes saveNote write the note and close the screen.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else {
            title  = titleField.getText().toString();
            description = editor.getHtml();

            AppUtils.hideKeyboard(this);

            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
                // An empty note opened from search also returns to MainActivity and calls
                // finishAffinity, as saveNote does.
                if (startedBySearch) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                saveNote();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Speech.init runs first so that getInstance has an initialised instance to shut down,
        // even when speech input was never started on this screen.
        Speech.init(context, getPackageName());
        Speech.getInstance().shutdown();
    }

    /**
     * Continues the flow that asked for permission once the single requested permission is
     * granted; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 12) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // recordRequestCode is 0 until checkAudioPermission has run once in this activity
                // and 5 after that. With 5, a grant launches the recorder; with 0, it starts
                // speech input.
                if (recordRequestCode == 5) {
                    launchAudioRecorder();
                } else {
                    startSpeechInput();
                }
            }
        } else if (requestCode == 11) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // pendingImageRequest chooses the picker: 1 and 2 open images only, 4 opens any
                // file, and any other value (in practice 3) opens the image picker for text
                // recognition.
                if (pendingImageRequest == 1) {
                    openFilePicker(true, 1);
                } else if (pendingImageRequest == 2) {
                    openFilePicker(true, 2);
                } else if (pendingImageRequest == 4) {
                    openFilePicker(false, 4);
                } else {
                    openFilePicker(true, 3);
                }
            }
        }
    }

    /**
     * The progress dialog is dismissed whenever the screen pauses. Callbacks that arrive later
     * call dismiss again, which does nothing on a dialog that is not showing.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each key here must match the one read in onCreate exactly, including the spelling
     * "savedInstanceAudiZipFileName". Title and folder are not stored; on recreation onCreate
     * reads them again from the launching intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The reminder, attachment and audio fields are read back by the late restore block in
        // onCreate. noteId, imageUrl and videoUrl are read back near the start of onCreate, before
        // the reminder lookup and the header load.
        super.onSaveInstanceState(outState);

        outState.putString("reminderString", reminderText);
        outState.putString("savedInstanceAttachmentName", attachmentName);
        outState.putString("savedInstanceAttachmentUrl", attachmentUrl);
        outState.putString("savedInstanceAudioDownloadUrl", audioUrl);
        outState.putString("savedInstanceAudioZipDownloadUrl", audioZipUrl);
        outState.putString("savedInstanceAudiZipFileName", audioZipName);
        outState.putString("noteId", noteId);
        outState.putString("imageUrl", imageUrl);
        outState.putString("videoUrl", videoUrl);

        // The editor's HTML is stored only when it is non-empty, so after recreation an empty
        // editor shows whatever setupEditor loaded from the extras.
        String description = editor.getHtml();
        if (description != null) {
            if (!TextUtils.isEmpty(description)) {
                outState.putString("savedInstanceDescription", description);
            }
        }
    }

    /**
     * ReminderDialog calls this with the reminder's display text. It is stored for
     * onSaveInstanceState, and this method does not change reminderView.
     */
    @Override
    public void onReminderSet(String reminderText) {
        this.reminderText = reminderText;
    }

}
