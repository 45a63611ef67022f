/*
 * Edits one existing note: it loads the note's fields from the launching intent, shows them in a
 * title field and a rich HTML editor, and writes the result to Firestore when the user goes back.
 * Pickers, the recorder and permission prompts all return through onActivityResult or
 * onRequestPermissionsResult, which dispatch on request codes and on the requestType and
 * audioRequestType fields set just before each prompt. Uploads run on worker threads and leave
 * their download URLs in fields that saveNote later copies into the note, a version and any
 * existing favourite. Reminders go to AlarmManager and the local repository, and the theme and
 * accent preferences are read before any view exists.
 */
package com.dalrofen.note_ify;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalrofen.note_ify.adapter.AutoCompleteAdapter;
import com.dalrofen.note_ify.config.Clipboard;
import com.dalrofen.note_ify.config.History;
import com.dalrofen.note_ify.config.ImageCaching;
import com.dalrofen.note_ify.config.SearchSuggestions;
import com.dalrofen.note_ify.database.Repository;
import com.dalrofen.note_ify.database.entity.ReminderEntity;
import com.dalrofen.note_ify.object.ContentItem;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.receiver.ReminderReceiver;
import com.dalrofen.note_ify.util.FileUtil;
import com.dalrofen.note_ify.util.Util;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import jp.wasabeef.richeditor.RichEditor;

import net.gotev.speech.Speech;
import net.gotev.speech.SpeechDelegate;
import net.gotev.speech.ui.SpeechProgressView;

/**
 * Most state lives in fields because the anonymous listeners and Firebase callbacks created in
 * onCreate and the helper methods read and write it long after those methods have returned.
 */
public class EditNoteActivity extends AppCompatActivity {

    /**
     * Activity result codes 1 to 4 (PICK_IMAGE_REQUEST is declared further down) must stay
     * distinct, because onActivityResult tells the three pickers and the recorder apart only by
     * this number.
     */
    private static final int PICK_DOCUMENT_REQUEST = 2;
    private static final int AUDIO_RECORD_REQUEST = 3;
    private static final int TEXT_SEARCH_IMAGE_REQUEST = 4;
    /**
     * The same object as this; anonymous listeners use it where a bare this would mean the
     * listener object rather than the activity.
     */
    Context context = this;

    private EditText editTextTitle;
    /**
     * Starts empty and is overwritten from the intent; the reminder click and onBackPressed
     * re-read it from editTextTitle, and saveNote falls back to "New note" when it is still empty.
     */
    private String title = "";

    /**
     * Id of the note being edited; it keys the reminder lookup, the alarm extras, the Firestore
     * note document, the favourite document and, for versions, the version document's id.
     */
    private String noteId = "";
    private String author;
    /**
     * Only written into the favourite copy; the folder the note itself is saved to comes from the
     * Firestore query in saveNote, not from this value.
     */
    private String folderId;

    /**
     * Either purchase flag unlocks attachments, voice notes and in-note search; with both false
     * those buttons open BuyPremiumActivity instead of doing their work.
     */
    private boolean hasPurchased;
    private boolean hasPurchasedSub;

    /**
     * When true, leaving the activity starts MainActivity and closes this task's activities
     * instead of only finishing, both after a save and when nothing was typed.
     */
    private boolean startedBySearch;
    /**
     * Chooses where the next uploaded image goes: true puts it into the editor body, false makes
     * it the header image. The two image buttons set it just before calling handleImage.
     */
    boolean isBodyInsert;

    /**
     * Empty until an attachment is uploaded or supplied by the intent; a non-empty value is what
     * makes attachmentTextView visible when onCreate runs.
     */
    private String attachmentUrl = "";
    private String attachmentName = "";
    private TextView attachmentTextView;
    private TextView textViewReminder;
    private TextView playAudioText;
    /**
     * The plain recording's URL; the zip URL and zip name below are filled by a separate upload
     * thread and may arrive later than this one or not at all.
     */
    private String audioDownloadUrl = "";
    private String audioZipDownloadUrl = "";
    private String audioZipFileName = "";
    private ImageView imageViewHeader;
    /**
     * Header image URL saved with the note; a header upload replaces it with the Storage download
     * URL once that upload completes, so saving before then keeps the previous value.
     */
    String headerImageDownloadUrl = "";
    /**
     * True when the activity edits a version of a note; saveNote then writes under the parent
     * note's Versions collection instead of overwriting a note and adding a version.
     */
    private boolean isVersions = false;

    private FirebaseFirestore mFireBaseFireStore;
    /**
     * User id from FirebaseAuth, or the stored "userId" preference when no user is signed in; it
     * is part of every Storage and Firestore path, and null stops saveNote.
     */
    private String mCurrentUserId;

    RichEditor mEditor;
    /**
     * Set from the editor only in onBackPressed, right before saveNote reads it.
     */
    private String bodyHtml;

    /**
     * Layout, editor and sheet colours switch on this value, while accent-dependent styling such
     * as tints and dialog styles switches on sharedPrefAccentColor.
     */
    private String theme;
    private String sharedPrefAccentColor;

    /**
     * One dialog shared by text recognition and every upload; each use sets its own message before
     * show, callbacks check for null before dismissing, and onPause dismisses it.
     */
    ProgressDialog mProgressDialog;

    /**
     * Id of the note that owns the version being edited; only read when isVersions is true, as the
     * field value matched and as the parent document's id.
     */
    private String parentNoteId;
    /**
     * Body HTML from the intent, with palette colour codes rewritten for the current accent in
     * onCreate; initialiseRichText then loads it into the editor.
     */
    private String description = "";
    /**
     * Display text of a reminder set during this session; onSaveInstanceState keeps it so the
     * reminder label survives a configuration change.
     */
    private String mReminderString = "";
    /**
     * Working copy of the editor HTML. Clipboard pastes, text recognition, speech and body image
     * inserts rebuild it from mEditor.getHtml() first.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * A YouTube link, or empty; saveNote stores the option "video" when it is non-empty and
     * "image" otherwise, and the YouTube dialog empties it when the entered link is rejected.
     */
    private String videoUrl = "";

    /**
     * The bottom sheet holding the options menu; onBackPressed checks it first so back closes an
     * open sheet before anything is saved.
     */
    private BottomSheetLayout bottomSheet;

    /**
     * Search bar shown over the editor; it starts hidden and only premium users can reveal it from
     * the bottom sheet.
     */
    private ConstraintLayout containerSearch;
    private AutoCompleteTextView searchField;
    /**
     * Local reminder store, queried in onCreate to show an existing reminder and in the time
     * picker callback to replace it.
     */
    private Repository repository;

    private FirebaseAnalytics mFireBaseAnalytics;

    /**
     * Header and body image picks share this code; isBodyInsert, not the code, decides where the
     * upload ends up.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    // Permission request codes
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST = 11;
    /**
     * Permission codes 11 and 12 are separate from the activity result codes, and
     * onRequestPermissionsResult branches on them.
     */
    private static final int PERMISSION_RECORD_AUDIO_REQUEST = 12;
    /**
     * Which chooser to open once storage permission is granted: "searchTextImage", "attachment",
     * or any other value for the plain image chooser.
     */
    private String requestType;
    /**
     * Set to "voiceNote" or "speechToText" before the microphone permission is asked, so a later
     * grant starts the matching action.
     */
    private String audioRequestType;

    /**
     * Order matters: the theme must be set before super.onCreate and setContentView, views must
     * exist before initialiseRichText and setUpNoteSearch, and saved state is applied last so it
     * wins over the intent's values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Shared preferences
        SharedPreferences sp = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        // Missing preferences fall back to the dark theme and the default accent, and both
        // purchase flags default to false.
        theme = sp.getString("theme", "dark");
        sharedPrefAccentColor = sp.getString("accentColor", "default");
        hasPurchased = sp.getBoolean("hasPurchased", false);
        hasPurchasedSub = sp.getBoolean("hasPurchasedSub", false);
        // Set theme before view is created
        if (sharedPrefAccentColor != null) {
            switch (sharedPrefAccentColor) {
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
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                // Any accent not listed above, including "default", uses the NoActionBar style.
                default:
                    setTheme(R.style.NoActionBar);
                    break;
            }
        }

        // super.onCreate runs only after setTheme, so the chosen style is the one the window and
        // the inflated layout are built with.
        super.onCreate(savedInstanceState);
        // Set view
        if (theme != null) {
            switch (theme) {
                case "dark":
                case "red":
                case "blue":
                case "green":
                    // Status bar and navigation bar
                    getWindow().setNavigationBarColor(ContextCompat.getColor(context, android.R.color.black));
                    getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));
                    // Content view
                    setContentView(R.layout.activity_new_note_dark_mode);
                    break;
                case "light":
                case "purple":
                case "pink":
                case "orange":
                    // Content view
                    setContentView(R.layout.activity_new_note);
                    break;
            }
        }

        repository = new Repository(getApplication());

        mFireBaseFireStore = FirebaseFirestore.getInstance();
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The signed-in user wins; the saved "userId" preference is only read when FirebaseAuth
        // has no current user.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            mCurrentUserId = user.getUid();
        }
        if (mCurrentUserId == null) {
            mCurrentUserId = sp.getString("userId", null);
        }

        bottomSheet = findViewById(R.id.bottomsheet);
        // Created once and reused for every upload and recognition; each caller sets its own
        // message before showing it.
        mProgressDialog = new ProgressDialog(context);
        editTextTitle = findViewById(R.id.edit_text_title);

        // Check bundle
        Bundle bundle = getIntent().getExtras();
        // Without extras the fields keep their initial values: empty strings for title, note id,
        // attachment, audio, video and description, and null for author, folder and parent ids.
        if (bundle != null) {
            folderId = bundle.getString("folderId");
            noteId = bundle.getString("noteId");
            title = bundle.getString("title");
            author = bundle.getString("author");
            attachmentUrl = bundle.getString("attachmentUrl");
            attachmentName = bundle.getString("attachmentName");
            audioDownloadUrl = bundle.getString("audioUrl");
            audioZipDownloadUrl = bundle.getString("audioZipUrl");
            audioZipFileName = bundle.getString("audioZipName");
            headerImageDownloadUrl = bundle.getString("imageUrl");
            videoUrl = bundle.getString("videoUrl");
            // getBoolean returns false for a missing key, so absent flags mean a normal note that
            // was not opened from search.
            isVersions = bundle.getBoolean("isVersions");
            parentNoteId = bundle.getString("parentNoteId");
            startedBySearch = bundle.getBoolean("startedBySearch");

            // description is the copy that gets rewritten below, while descriptionString keeps the
            // received text for the contains tests.
            description = bundle.getString("description");
            String descriptionString = bundle.getString("description");

            // Each palette colour becomes its ARGB int in lower-case hex. Example: an opaque
            // colour 0xFF3366CC gives "ff3366cc", which the tests below turn into "3366CC" by
            // dropping "ff" and upper-casing, the form they look for in the body.
            String widgetSearch = Integer.toHexString(getResources().getColor(R.color.widget));
            String colorAccentSearch = Integer.toHexString(getResources().getColor(R.color.colorAccent));
            String blueSearch = Integer.toHexString(getResources().getColor(R.color.handWritingBlue));
            String reminderSearch = Integer.toHexString(getResources().getColor(R.color.reminder));
            String yellowSearch = Integer.toHexString(getResources().getColor(R.color.handWritingYellow));
            String pinkSearch = Integer.toHexString(getResources().getColor(R.color.handWritingPink));
            String voiceNoteSearch = Integer.toHexString(getResources().getColor(R.color.voiceNote));

            // Nothing is rewritten when the intent carried no description or the accent preference
            // is null.
            if (descriptionString != null) {
                if (sharedPrefAccentColor != null) {
                    // Codes of the other palette colours are swapped for the current accent's
                    // code. Every test reads descriptionString, the text as received, and every
                    // replace works on description, so the swaps add up. For "yellow" and "orange",
                    // the replacement only shortens "ffff" to "ff" instead of removing "ff".
                    switch (sharedPrefAccentColor) {
                        // For blue, the six other palette codes all become handWritingBlue's code,
                        // and the blue code itself is left as it is.
                        case "blue":
                            // Each test that finds a code replaces every occurrence of it in
                            // description; tests that find nothing leave description unchanged, so
                            // only colours present in the body are touched.
                            if (descriptionString.contains(widgetSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(widgetSearch.replace("ff", "").toUpperCase(), blueSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(colorAccentSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(colorAccentSearch.replace("ff", "").toUpperCase(), blueSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(reminderSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(reminderSearch.replace("ff", "").toUpperCase(), blueSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(yellowSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(yellowSearch.replace("ff", "").toUpperCase(), blueSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(pinkSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(pinkSearch.replace("ff", "").toUpperCase(), blueSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(voiceNoteSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(voiceNoteSearch.replace("ff", "").toUpperCase(), blueSearch.replace("ff", "").toUpperCase());
                            }
                            break;
                        // For red, the accent code used as the target is the reminder colour's
                        // code.
                        case "red":
                            if (descriptionString.contains(widgetSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(widgetSearch.replace("ff", "").toUpperCase(), reminderSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(colorAccentSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(colorAccentSearch.replace("ff", "").toUpperCase(), reminderSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(blueSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(blueSearch.replace("ff", "").toUpperCase(), reminderSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(yellowSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(yellowSearch.replace("ff", "").toUpperCase(), reminderSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(pinkSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(pinkSearch.replace("ff", "").toUpperCase(), reminderSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(voiceNoteSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(voiceNoteSearch.replace("ff", "").toUpperCase(), reminderSearch.replace("ff", "").toUpperCase());
                            }
                            break;
                        // For yellow, the target is yellowSearch with "ffff" shortened to "ff", as
                        // noted above.
                        case "yellow":
                            if (descriptionString.contains(widgetSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(widgetSearch.replace("ff", "").toUpperCase(), yellowSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(colorAccentSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(colorAccentSearch.replace("ff", "").toUpperCase(), yellowSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(reminderSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(reminderSearch.replace("ff", "").toUpperCase(), yellowSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(blueSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(blueSearch.replace("ff", "").toUpperCase(), yellowSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(pinkSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(pinkSearch.replace("ff", "").toUpperCase(), yellowSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(voiceNoteSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(voiceNoteSearch.replace("ff", "").toUpperCase(), yellowSearch.replace("ffff", "ff").toUpperCase());
                            }
                            break;
                        // For pink, the six other codes become handWritingPink's code.
                        case "pink":
                            if (descriptionString.contains(widgetSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(widgetSearch.replace("ff", "").toUpperCase(), pinkSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(colorAccentSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(colorAccentSearch.replace("ff", "").toUpperCase(), pinkSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(reminderSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(reminderSearch.replace("ff", "").toUpperCase(), pinkSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(yellowSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(yellowSearch.replace("ff", "").toUpperCase(), pinkSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(blueSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(blueSearch.replace("ff", "").toUpperCase(), pinkSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(voiceNoteSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(voiceNoteSearch.replace("ff", "").toUpperCase(), pinkSearch.replace("ff", "").toUpperCase());
                            }
                            break;
                        // For orange, the target is the voiceNote colour with "ffff" shortened to
                        // "ff".
                        case "orange":
                            if (descriptionString.contains(widgetSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(widgetSearch.replace("ff", "").toUpperCase(), voiceNoteSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(colorAccentSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(colorAccentSearch.replace("ff", "").toUpperCase(), voiceNoteSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(reminderSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(reminderSearch.replace("ff", "").toUpperCase(), voiceNoteSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(yellowSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(yellowSearch.replace("ff", "").toUpperCase(), voiceNoteSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(pinkSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(pinkSearch.replace("ff", "").toUpperCase(), voiceNoteSearch.replace("ffff", "ff").toUpperCase());
                            }
                            if (descriptionString.contains(blueSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(blueSearch.replace("ff", "").toUpperCase(), voiceNoteSearch.replace("ffff", "ff").toUpperCase());
                            }
                            break;
                        // For "default", six palette codes become colorAccent's code; an accent
                        // string matching no case rewrites nothing at all.
                        case "default":
                            if (descriptionString.contains(widgetSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(widgetSearch.replace("ff", "").toUpperCase(), colorAccentSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(voiceNoteSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(voiceNoteSearch.replace("ff", "").toUpperCase(), colorAccentSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(reminderSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(reminderSearch.replace("ff", "").toUpperCase(), colorAccentSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(yellowSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(yellowSearch.replace("ff", "").toUpperCase(), colorAccentSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(pinkSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(pinkSearch.replace("ff", "").toUpperCase(), colorAccentSearch.replace("ff", "").toUpperCase());
                            }
                            if (descriptionString.contains(blueSearch.replace("ff", "").toUpperCase())) {
                                description = description.replace(blueSearch.replace("ff", "").toUpperCase(), colorAccentSearch.replace("ff", "").toUpperCase());
                            }
                            break;
                    }
                }
            }
        }
        // The title field shows the title as received from the intent.
        editTextTitle.setText(title);

        ImageView youTubeButton = findViewById(R.id.imageViewYouTube);
        // The YouTube dialog is prefilled with the current link so it can be edited rather than
        // retyped.
        youTubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View promptView = LayoutInflater.from(context).inflate(R.layout.prompt_edit_text, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                // Set prompt to xml file
                alertDialogBuilder.setView(promptView);

                TextView dialogTitle = promptView.findViewById(R.id.textView1);
                dialogTitle.setText(getResources().getString(R.string.prompt_youtube_title));

                final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);
                userInput.setHint(getResources().getString(R.string.prompt_insert_link_hint));
                userInput.setText(videoUrl);

                // Add dialog params
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String link = userInput.getText().toString();
                                // Util.isYouTubeUrl decides validity; a rejected link clears
                                // videoUrl rather than keeping the old one, so the note saves with
                                // the "image" option.
                                if (!Util.isYouTubeUrl(link)) {
                                    videoUrl = "";
                                    Toast.makeText(context, getResources().getString(R.string.text_input_valid_youtube_url), Toast.LENGTH_LONG).show();
                                } else {
                                    videoUrl = link;
                                    Toast.makeText(context, getResources().getString(R.string.toast_video_note_created), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Cancelling leaves videoUrl as it was and hides the keyboard.
                                Util.hideKeyboard(EditNoteActivity.this);
                            }
                        });

                // Create an alert dialog
                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();
            }
        });

        CardView reminderButton = findViewById(R.id.cardReminderIcon);
        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is re-read first because the alarm and the stored reminder use it as
                // their text; an empty title blocks the reminder entirely.
                title = editTextTitle.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(context, getResources().getString(R.string.text_input_layout_enter_title), Toast.LENGTH_LONG).show();
                } else {
                    // Listen for a date to be selected from a calendar and set reminder text view
                    final Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // The date picker opens on today's date, with Calendar's zero-based month;
                    // datePickerListener takes over once a date is chosen.
                    new DatePickerDialog(context, datePickerListener, year, month, day).show();
                }
            }
        });

        // Image button listeners
        CardView attachmentButton = findViewById(R.id.cardAttachmentIcon);
        CardView voiceNoteButton = findViewById(R.id.cardVoiceNoteIcon);
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attachments need a purchase; without one the premium screen opens and nothing
                // else happens.
                if (!hasPurchased && !hasPurchasedSub) {
                    final Intent intent = new Intent(context, BuyPremiumActivity.class);
                    startActivity(intent);
                } else {
                    // Below Android M storage permission is granted at install time, so the
                    // chooser opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST);
                            // requestType is set after the request call, which still works because
                            // the grant arrives later through onRequestPermissionsResult.
                            requestType = "attachment";
                        } else {
                            // Choose from local storage
                            openFileChooserAny();
                        }
                    } else {
                        // Choose from local storage
                        openFileChooserAny();
                    }
                }
            }
        });
        voiceNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPurchased && !hasPurchasedSub) {
                    final Intent intent = new Intent(context, BuyPremiumActivity.class);
                    startActivity(intent);
                } else {
                    // Set before any branch so a later microphone grant starts recordAudio rather
                    // than speech input.
                    audioRequestType = "voiceNote";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_AUDIO_REQUEST);
                        } else {
                            recordAudio();
                        }
                    } else {
                        recordAudio();
                    }
                }
            }
        });

        ImageView menuButton = findViewById(R.id.imageButtonMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the options sheet and hides the keyboard.
                openBottomSheet();
                Util.hideKeyboard(EditNoteActivity.this);
            }
        });

        /* Text Views */
        // Handle reminder text view
        textViewReminder = findViewById(R.id.reminderTextView);

        // Handle attachment
        attachmentTextView = findViewById(R.id.attachment_textview);

        // Audio text view
        playAudioText = findViewById(R.id.audio_textview);

        // Check if a reminder is set
        ReminderEntity reminderEntity = repository.searchRemindersById(noteId);

        // A reminder stored for this note is shown as its time, the reminder_on word and its date;
        // with none the text view is hidden.
        if (reminderEntity != null) {
            String reminder = reminderEntity.getTime() + " " + getResources().getString(R.string.reminder_on) + " " + reminderEntity.getDate();
            // Show reminder
            textViewReminder.setVisibility(View.VISIBLE);
            textViewReminder.setText(reminder);
        } else {
            textViewReminder.setVisibility(View.GONE);
        }

        // If user has attached a file then show file name
        if (attachmentUrl != null && !attachmentUrl.equals("")) {
            // Only the file name is shown; attachmentUrl stays in the field for saveNote.
            attachmentTextView.setVisibility(View.VISIBLE);
            attachmentTextView.setText(attachmentName);
        } else {
            attachmentTextView.setVisibility(View.GONE);
        }
        // Show audio file is there is one
        if (audioDownloadUrl != null && !audioDownloadUrl.equals("")) {
            // The audio label shows a fixed uploaded message, not the URL itself.
            playAudioText.setVisibility(View.VISIBLE);
            playAudioText.setText(getResources().getString(R.string.recording_uploaded));
        } else {
            playAudioText.setVisibility(View.GONE);
        }

        // Back button
        ImageView backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so it saves or exits exactly like the
                // system back button.
                onBackPressed();
            }
        });

        // Clipboard button
        ImageView clipboardButton = findViewById(R.id.imageViewPaste);
        clipboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the app's stored clips in a dialog; see openClipBoard.
                openClipBoard();
            }
        });

        // Setup header image
        imageViewHeader = findViewById(R.id.imageViewHeader);
        // A header URL is passed to ImageCaching only when it is non-empty and is none of the five
        // fixed storage URLs listed in the condition.
        if (headerImageDownloadUrl != null && !headerImageDownloadUrl.equals("")) {
            if (!headerImageDownloadUrl.equals("https://storage.example/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=TOKEN_PLACEHOLDER") &&
                    !headerImageDownloadUrl.equals("https://storage.example/Email%20Images%2Fnote_image_list.jpg?alt=media&token=TOKEN_PLACEHOLDER") &&
                    !headerImageDownloadUrl.equals("https://storage.example/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=TOKEN_PLACEHOLDER") &&
                    !headerImageDownloadUrl.equals("https://storage.example/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=TOKEN_PLACEHOLDER") &&
                    !headerImageDownloadUrl.equals("https://storage.example/Email%20Images%2Fnote_faq.jpg?alt=media&token=TOKEN_PLACEHOLDER")) {

                // 900 is also the size argument uploadImage uses when decoding and scaling a
                // header image.
                ImageCaching imageCaching = new ImageCaching(context, headerImageDownloadUrl, imageViewHeader, 900);
                imageCaching.handleImage();
            }
        }
        imageViewHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBodyInsert = false;
                // isBodyInsert false sends the picked image to the header, and handleImage(false)
                // opens the image chooser rather than the text-recognition one.
                handleImage(false);
                Util.hideKeyboard(EditNoteActivity.this);
            }
        });

        HorizontalScrollView horizontalScrollView = findViewById(R.id.horizontalScrollView);
        // Changing scroll bar color
        if (sharedPrefAccentColor != null) {
            // The horizontal scroll thumb is recoloured by reflection: View's private
            // mScrollCache, its scrollBar, then setHorizontalThumbDrawable. Any exception is
            // caught and printed, leaving the thumb as it was.
            switch (sharedPrefAccentColor) {
                case "blue":
                    try {
                        // Each reflective step is guarded by a null check, so a missing cache or
                        // scroll bar skips the remaining steps without throwing.
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

                        Method method = null;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }

                        if (method != null) {
                            method.setAccessible(true);
                            // getDrawable on a colour resource yields a solid colour drawable,
                            // used as the thumb.
                            method.invoke(scrollBar, getResources().getDrawable(R.color.handWritingBlue));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Red uses the reminder colour for the thumb.
                case "red":
                    try {
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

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
                // Yellow uses handWritingYellow.
                case "yellow":
                    try {
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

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
                // Pink uses handWritingPink.
                case "pink":
                    try {
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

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
                // Orange uses the voiceNote colour.
                case "orange":
                    try {
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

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
                // Any other accent, including "default", uses colorAccent.
                default:
                    try {
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object mScrollCache = mScrollCacheField.get(horizontalScrollView);

                        Field scrollBarField = null;
                        if (mScrollCache != null) {
                            scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(mScrollCache);
                        }

                        Method method = null;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }

                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.colorAccent));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // Initialise rich text editor
        initialiseRichText();

        // Set up note search
        setUpNoteSearch();

        // Restored state overrides the intent: reminder text, attachment, audio, header, video and
        // body HTML saved by onSaveInstanceState replace what was loaded above.
        if (savedInstanceState != null) {
            String reminderStringSaved = savedInstanceState.getString("reminderString");

            String savedAttachmentName = savedInstanceState.getString("savedInstanceAttachmentName");
            String savedAttachmentUrl = savedInstanceState.getString("savedInstanceAttachmentUrl");
            String savedAudioDownloadUrl = savedInstanceState.getString("savedInstanceAudioDownloadUrl");
            String savedAudioZipDownloadUrl = savedInstanceState.getString("savedInstanceAudioZipDownloadUrl");
            // The key string here must stay identical to the one written in onSaveInstanceState,
            // or the zip name is lost on rotation.
            String savedAudioZipFileName = savedInstanceState.getString("savedInstanceAudiZipFileName");

            String htmlString = savedInstanceState.getString("bodyHtml");

            mReminderString = reminderStringSaved;
            attachmentName = savedAttachmentName;
            attachmentUrl = savedAttachmentUrl;
            audioDownloadUrl = savedAudioDownloadUrl;
            audioZipDownloadUrl = savedAudioZipDownloadUrl;
            audioZipFileName = savedAudioZipFileName;
            // The two-argument getString keeps the intent's header and video values when the key
            // is absent.
            headerImageDownloadUrl = savedInstanceState.getString("headerImageDownloadUrl", headerImageDownloadUrl);
            videoUrl = savedInstanceState.getString("videoUrl", videoUrl);

            // Null restored values become empty strings, keeping the empty-string convention the
            // other fields start with.
            if (audioZipFileName == null) {
                audioZipFileName = "";
            }
            if (audioZipDownloadUrl == null) {
                audioZipDownloadUrl = "";
            }
            if (audioDownloadUrl == null) {
                audioDownloadUrl = "";
            }
            if (attachmentName == null) {
                attachmentName = "";
            }
            if (mReminderString == null) {
                mReminderString = "";
            }

            // Only a non-empty saved reminder replaces the text loaded from the repository; the
            // view's visibility is left as set earlier.
            if (reminderStringSaved != null && !reminderStringSaved.equals("")) {
                textViewReminder.setText(reminderStringSaved);
            }
            if (savedAttachmentName != null && !savedAttachmentName.equals("")) {
                attachmentTextView.setVisibility(View.VISIBLE);
                attachmentTextView.setText(savedAttachmentName);
            }
            if (savedAudioDownloadUrl != null && !savedAudioDownloadUrl.equals("")) {
                // Only the label text is set; visibility was already decided from the intent's
                // audio URL above.
                playAudioText.setText(getResources().getString(R.string.recording_uploaded));
            }

            if (htmlString != null && !TextUtils.isEmpty(htmlString)) {
                // Runs after initialiseRichText, so the saved HTML replaces the description the
                // editor was first loaded with; stringBuilder keeps that description until the
                // next insert rebuilds it.
                mEditor.setHtml(htmlString);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Everything needed to rebuild the screen after a configuration change goes into the
        // bundle.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("reminderString", mReminderString);
        savedInstanceState.putString("savedInstanceAttachmentName", attachmentName);
        savedInstanceState.putString("savedInstanceAttachmentUrl", attachmentUrl);
        savedInstanceState.putString("savedInstanceAudioDownloadUrl", audioDownloadUrl);
        savedInstanceState.putString("savedInstanceAudioZipDownloadUrl", audioZipDownloadUrl);
        savedInstanceState.putString("savedInstanceAudiZipFileName", audioZipFileName);
        savedInstanceState.putString("headerImageDownloadUrl", headerImageDownloadUrl);
        savedInstanceState.putString("videoUrl", videoUrl);

        // The HTML is read live from the editor and left out when empty, so onCreate then keeps
        // the intent's description.
        String htmlString = mEditor.getHtml();
        if (htmlString != null && !TextUtils.isEmpty(htmlString)) {
            savedInstanceState.putString("bodyHtml", htmlString);
        }
    }

    /**
     * Shows up to four stored clips; tapping one appends it and a line break to the end of the
     * body and closes the dialog.
     */
    private void openClipBoard() {
        Clipboard clipboard = new Clipboard(context);
        // Clipboard is the app's own helper class; only the first four entries of its list are
        // offered.
        final ArrayList<String> clips = clipboard.getClips();
        final View promptView = LayoutInflater.from(context).inflate(R.layout.prompt_clipboard, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Set prompt to xml file
        alertDialogBuilder.setView(promptView);

        // Create an alert dialog
        final AlertDialog alertD = alertDialogBuilder.create();
        // The dialog is shown before the clip views are filled, but they belong to promptView, so
        // the texts and listeners set below still take effect.
        alertD.show();

        final TextView clipView1 = promptView.findViewById(R.id.textViewClip1);
        final TextView clipView2 = promptView.findViewById(R.id.textViewClip2);
        final TextView clipView3 = promptView.findViewById(R.id.textViewClip3);
        final TextView clipView4 = promptView.findViewById(R.id.textViewClip4);

        // Clip views without a matching entry keep their layout text and get no listener, so
        // tapping them does nothing.
        if (!clips.isEmpty()) {
            clipView1.setText(clips.get(0));
            clipView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clip goes in as raw text after whatever the editor currently holds, not
                    // at the cursor, followed by a single br.
                    stringBuilder = new StringBuilder().append(mEditor.getHtml()).append(clips.get(0)).append("<br>");
                    mEditor.setHtml(stringBuilder.toString());
                    alertD.dismiss();
                }
            });
        }
        if (clips.size() > 1) {
            clipView2.setText(clips.get(1));
            clipView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stringBuilder = new StringBuilder().append(mEditor.getHtml()).append(clips.get(1)).append("<br>");
                    mEditor.setHtml(stringBuilder.toString());
                    alertD.dismiss();
                }
            });
        }
        if (clips.size() > 2) {
            clipView3.setText(clips.get(2));
            clipView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stringBuilder = new StringBuilder().append(mEditor.getHtml()).append(clips.get(2)).append("<br>");
                    mEditor.setHtml(stringBuilder.toString());
                    alertD.dismiss();
                }
            });
        }
        if (clips.size() > 3) {
            clipView4.setText(clips.get(3));
            clipView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stringBuilder = new StringBuilder().append(mEditor.getHtml()).append(clips.get(3)).append("<br>");
                    mEditor.setHtml(stringBuilder.toString());
                    alertD.dismiss();
                }
            });
        }
    }

    /*
        Rich Text Editor
     */
    private void initialiseRichText() {
        // The editor must be found here, before onCreate's restore step calls setHtml on it.
        mEditor = findViewById(R.id.mEditor);

        // Set Content
        if (theme != null) {
            // Dark-family themes get darkModeText on darkModePrimary; the light family gets black
            // text on colorPrimary. A theme value matching no case leaves the editor's own
            // colours.
            switch (theme) {
                case "dark":
                case "red":
                case "green":
                case "blue":
                    // Set the font colour
                    mEditor.setEditorFontColor(getResources().getColor(R.color.darkModeText));
                    // Set background colour
                    mEditor.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
                    break;
                case "light":
                case "purple":
                case "orange":
                case "pink":
                    // Set the font colour
                    mEditor.setEditorFontColor(getResources().getColor(android.R.color.black));
                    // Set background colour
                    mEditor.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    break;
            }
        }
        // Set font size
        mEditor.setEditorFontSize(14);
        // Placeholder text
        mEditor.setPlaceholder(getResources().getString(R.string.editor_placeholder));
        // Set note
        stringBuilder.append(description).append("");
        // stringBuilder now holds the initial body.
        mEditor.setHtml(stringBuilder.toString());
        // Set colours for buttons and views
        ImageView linkImage = findViewById(R.id.action_insert_link);
        // The link dialog passes the entered text to insertLink as both address and visible text
        // after focusing the editor.
        linkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View promptView = LayoutInflater.from(context).inflate(R.layout.prompt_edit_text, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                // Set prompt to xml file
                alertDialogBuilder.setView(promptView);

                TextView dialogTitle = promptView.findViewById(R.id.textView1);
                dialogTitle.setText(getResources().getString(R.string.prompt_insert_link));

                final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);
                userInput.setHint(getResources().getString(R.string.prompt_insert_link_hint));

                // Add dialog params
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // An empty entry is not rejected; it is passed to insertLink as it
                                // is.
                                String link = userInput.getText().toString();
                                mEditor.focusEditor();
                                mEditor.insertLink(link, link);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Create an alert dialog
                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();
            }
        });
        ImageView imageImage = findViewById(R.id.action_add_image);
        imageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True routes the next picked image into the body instead of the header.
                isBodyInsert = true;
                handleImage(false);
                Util.hideKeyboard(EditNoteActivity.this);
            }
        });
        ImageView undoImage = findViewById(R.id.action_undo);
        undoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo and redo use the editor's own history, so they also step through inserts
                // made by setHtml.
                mEditor.undo();
            }
        });
        ImageView redoImage = findViewById(R.id.action_redo);
        redoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });
        CheckBox boldImage = findViewById(R.id.action_bold);
        // The checked value b is not read: each change of the box calls setBold, which applies the
        // editor's bold command to the current selection.
        boldImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mEditor.setBold();
            }
        });
        CheckBox italicImage = findViewById(R.id.action_italic);
        // Italic, underline and strikethrough follow the same pattern as bold, ignoring the
        // checked value.
        italicImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mEditor.setItalic();
            }
        });
        CheckBox underlineImage = findViewById(R.id.action_underline);
        underlineImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mEditor.setUnderline();
            }
        });
        CheckBox strikethroughImage = findViewById(R.id.action_strikethrough);
        strikethroughImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mEditor.setStrikeThrough();
            }
        });
        // After any colour tap exactly one dot is visible: each handler shows its own dot and
        // hides the other seven.
        final ImageView blackDot = findViewById(R.id.imageViewBlackDot);
        final ImageView whiteDot = findViewById(R.id.imageViewWhiteDot);
        final ImageView greenDot = findViewById(R.id.imageViewGreenDot);
        final ImageView blueDot = findViewById(R.id.imageViewBlueDot);
        final ImageView redDot = findViewById(R.id.imageViewRedDot);
        final ImageView yellowDot = findViewById(R.id.imageViewYellowDot);
        final ImageView pinkDot = findViewById(R.id.imageViewPinkDot);
        final ImageView orangeDot = findViewById(R.id.imageViewOrangeDot);

        /* Highlight colours */
        CardView blackHighlight = findViewById(R.id.cardViewBlack);
        blackHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The black card uses textPrimary and the white card colorPrimary, so the colours
                // shown depend on those resources.
                mEditor.setTextColor(getResources().getColor(R.color.textPrimary));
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
        CardView whiteHighlight = findViewById(R.id.cardViewWhite);
        whiteHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setTextColor(getResources().getColor(R.color.colorPrimary));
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
        CardView greenHighlight = findViewById(R.id.cardViewGreen);
        greenHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Green maps to colorAccent, red to reminder and orange to voiceNote; blue, yellow
                // and pink use the handWriting colours.
                mEditor.setTextColor(getResources().getColor(R.color.colorAccent));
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
        CardView blueHighlight = findViewById(R.id.cardViewBlue);
        blueHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setTextColor(getResources().getColor(R.color.handWritingBlue));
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
        CardView redHighlight = findViewById(R.id.cardViewRed);
        redHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setTextColor(getResources().getColor(R.color.reminder));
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
        CardView yellowHighlight = findViewById(R.id.cardViewYellow);
        yellowHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setTextColor(getResources().getColor(R.color.handWritingYellow));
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
        CardView pinkHighlight = findViewById(R.id.cardViewPink);
        pinkHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setTextColor(getResources().getColor(R.color.handWritingPink));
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
        CardView orangeHighlight = findViewById(R.id.cardViewOrange);
        orangeHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setTextColor(getResources().getColor(R.color.voiceNote));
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

        ImageView blockQuoteImage = findViewById(R.id.action_blockquote);
        blockQuoteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blockquote, bullets and numbers are editor commands applied at the current
                // selection.
                mEditor.setBlockquote();
            }
        });
        ImageView insertBullets = findViewById(R.id.action_insert_bullets);
        insertBullets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBullets();
            }
        });
        ImageView insertNumbers = findViewById(R.id.action_insert_numbers);
        insertNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setNumbers();
            }
        });
        ImageView heading1Image = findViewById(R.id.action_heading1);
        heading1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setHeading takes levels 1 to 6, one per heading button.
                mEditor.setHeading(1);
            }
        });
        ImageView heading2Image = findViewById(R.id.action_heading2);
        heading2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(2);
            }
        });
        ImageView heading3Image = findViewById(R.id.action_heading3);
        heading3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(3);
            }
        });
        ImageView heading4Image = findViewById(R.id.action_heading4);
        heading4Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(4);
            }
        });
        ImageView heading5Image = findViewById(R.id.action_heading5);
        heading5Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(5);
            }
        });
        ImageView heading6Image = findViewById(R.id.action_heading6);
        heading6Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(6);
            }
        });

        ImageView indentMore = findViewById(R.id.action_indent);
        indentMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indent and outdent shift the current block one step each press.
                mEditor.setIndent();
            }
        });
        ImageView indentLess = findViewById(R.id.action_outdent);
        indentLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setOutdent();
            }
        });

        ImageView justifyLeft = findViewById(R.id.action_align_left);
        justifyLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alignment applies to the current block only.
                mEditor.setAlignLeft();
            }
        });
        ImageView justifyCenter = findViewById(R.id.action_align_center);
        justifyCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });
        ImageView justifyRight = findViewById(R.id.action_align_right);
        justifyRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        // The heading labels are text views beside the icons; they are tinted with the accent
        // below.
        TextView h1Text = findViewById(R.id.action_heading1_text);
        TextView h2Text = findViewById(R.id.action_heading2_text);
        TextView h3Text = findViewById(R.id.action_heading3_text);
        TextView h4Text = findViewById(R.id.action_heading4_text);
        TextView h5Text = findViewById(R.id.action_heading5_text);
        TextView h6Text = findViewById(R.id.action_heading6_text);

        // Colour handlers
        if (sharedPrefAccentColor != null) {
            // Tints the six heading labels, the four style checkboxes and the eighteen image
            // buttons with the accent; every case uses the same list and only the colour resource
            // changes.
            switch (sharedPrefAccentColor) {
                case "blue":
                    h1Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h2Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h3Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h4Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h5Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    h6Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    boldImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    boldImage.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    italicImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    italicImage.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    underlineImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    underlineImage.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    strikethroughImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    strikethroughImage.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(linkImage, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(imageImage, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(undoImage, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(redoImage, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(blockQuoteImage, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(insertBullets, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(insertNumbers, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading1Image, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading2Image, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading3Image, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading4Image, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading5Image, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading6Image, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(indentMore, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(indentLess, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(justifyLeft, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(justifyCenter, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(justifyRight, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    break;
                case "red":
                    h1Text.setTextColor(getResources().getColor(R.color.reminder));
                    h2Text.setTextColor(getResources().getColor(R.color.reminder));
                    h3Text.setTextColor(getResources().getColor(R.color.reminder));
                    h4Text.setTextColor(getResources().getColor(R.color.reminder));
                    h5Text.setTextColor(getResources().getColor(R.color.reminder));
                    h6Text.setTextColor(getResources().getColor(R.color.reminder));
                    boldImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    boldImage.setTextColor(getResources().getColor(R.color.reminder));
                    italicImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    italicImage.setTextColor(getResources().getColor(R.color.reminder));
                    underlineImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    underlineImage.setTextColor(getResources().getColor(R.color.reminder));
                    strikethroughImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    strikethroughImage.setTextColor(getResources().getColor(R.color.reminder));
                    ImageViewCompat.setImageTintList(linkImage, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(imageImage, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(undoImage, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(redoImage, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(blockQuoteImage, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(insertBullets, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(insertNumbers, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading1Image, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading2Image, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading3Image, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading4Image, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading5Image, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading6Image, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(indentMore, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(indentLess, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(justifyLeft, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(justifyCenter, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(justifyRight, ContextCompat.getColorStateList(context, R.color.reminder));
                    break;
                case "yellow":
                    h1Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h2Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h3Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h4Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h5Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    h6Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    boldImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    boldImage.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    italicImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    italicImage.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    underlineImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    underlineImage.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    strikethroughImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    strikethroughImage.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(linkImage, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(imageImage, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(undoImage, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(redoImage, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(blockQuoteImage, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(insertBullets, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(insertNumbers, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading1Image, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading2Image, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading3Image, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading4Image, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading5Image, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading6Image, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(indentMore, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(indentLess, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(justifyLeft, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(justifyCenter, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(justifyRight, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    break;
                case "pink":
                    h1Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h2Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h3Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h4Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h5Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    h6Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    boldImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    boldImage.setTextColor(getResources().getColor(R.color.handWritingPink));
                    italicImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    italicImage.setTextColor(getResources().getColor(R.color.handWritingPink));
                    underlineImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    underlineImage.setTextColor(getResources().getColor(R.color.handWritingPink));
                    strikethroughImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    strikethroughImage.setTextColor(getResources().getColor(R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(linkImage, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(imageImage, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(undoImage, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(redoImage, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(blockQuoteImage, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(insertBullets, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(insertNumbers, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading1Image, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading2Image, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading3Image, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading4Image, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading5Image, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading6Image, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(indentMore, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(indentLess, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(justifyLeft, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(justifyCenter, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(justifyRight, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    break;
                case "orange":
                    h1Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h2Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h3Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h4Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h5Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    h6Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    boldImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    boldImage.setTextColor(getResources().getColor(R.color.voiceNote));
                    italicImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    italicImage.setTextColor(getResources().getColor(R.color.voiceNote));
                    underlineImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    underlineImage.setTextColor(getResources().getColor(R.color.voiceNote));
                    strikethroughImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    strikethroughImage.setTextColor(getResources().getColor(R.color.voiceNote));
                    ImageViewCompat.setImageTintList(linkImage, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(imageImage, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(undoImage, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(redoImage, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(blockQuoteImage, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(insertBullets, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(insertNumbers, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading1Image, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading2Image, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading3Image, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading4Image, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading5Image, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading6Image, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(indentMore, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(indentLess, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(justifyLeft, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(justifyCenter, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(justifyRight, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    break;
                // Any accent other than the five named ones, including "default", uses
                // colorAccent.
                default:
                    h1Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h2Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h3Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h4Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h5Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    h6Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    boldImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    boldImage.setTextColor(getResources().getColor(R.color.colorAccent));
                    italicImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    italicImage.setTextColor(getResources().getColor(R.color.colorAccent));
                    underlineImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    underlineImage.setTextColor(getResources().getColor(R.color.colorAccent));
                    strikethroughImage.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    strikethroughImage.setTextColor(getResources().getColor(R.color.colorAccent));
                    ImageViewCompat.setImageTintList(linkImage, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(imageImage, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(undoImage, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(redoImage, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(blockQuoteImage, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(insertBullets, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(insertNumbers, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading1Image, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading2Image, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading3Image, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading4Image, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading5Image, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading6Image, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(indentMore, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(indentLess, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(justifyLeft, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(justifyCenter, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(justifyRight, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    break;
            }
        }
    }

    /*
        NOTE SEARCH
     */
    private void setUpNoteSearch() {
        // Search starts hidden; the bottom sheet reveals it and the close button hides it again.
        containerSearch = findViewById(R.id.containerSearch);
        containerSearch.setVisibility(View.GONE);

        final TextView textViewOccurrences = findViewById(R.id.textViewOccurrences);
        textViewOccurrences.setVisibility(View.GONE);

        ImageView closeSearch = findViewById(R.id.imageViewCloseSearch);
        // searchField is assigned further down, but this listener only runs on a click, after
        // setUpNoteSearch has finished.
        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearMatches removes the highlights left by findAllAsync, and the count text and
                // query are reset too.
                mEditor.clearMatches();
                textViewOccurrences.setText("");
                textViewOccurrences.setVisibility(View.GONE);
                searchField.setText("");
                containerSearch.setVisibility(View.GONE);
            }
        });

        searchField = findViewById(R.id.searchField);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning false for other
                // actions lets the system handle them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Queries are trimmed and lower-cased before searching and before being
                    // logged.
                    String query = searchField.getText().toString().trim().toLowerCase();
                    mEditor.findAllAsync(query);
                    // Record search event
                    Bundle params = new Bundle();
                    params.putString("search_term", query);
                    // Each search is logged to Analytics with the query as search_term.
                    mFireBaseAnalytics.logEvent("search", params);
                    // Listen for find results
                    mEditor.setFindListener(new WebView.FindListener() {
                        @Override
                        public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                            textViewOccurrences.setVisibility(View.VISIBLE);
                            String text;
                            if (numberOfMatches == 1) {
                                text = numberOfMatches + " " + getResources().getString(R.string.match);
                            } else {
                                text = numberOfMatches + " " + getResources().getString(R.string.matches);
                            }
                            textViewOccurrences.setText(text);
                        }
                    });
                    // Hide keyboard
                    Util.hideKeyboard(EditNoteActivity.this);
                    // Returning true marks the search action as handled.
                    return true;
                }
                return false;
            }
        });

        // Suggestions are loaded from SearchSuggestions once at setup and are not refreshed while
        // the activity lives.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(context,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                SearchSuggestions.getSearchSuggestions(context));

        searchField.setAdapter(adapter);
        // A chosen suggestion runs the same search as the keyboard action; the field already holds
        // the suggestion here, since AutoCompleteTextView replaces the text before calling this
        // listener.
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String query = searchField.getText().toString().trim().toLowerCase();
                mEditor.findAllAsync(query);
                // Record search event
                Bundle params = new Bundle();
                params.putString("search_term", query);
                mFireBaseAnalytics.logEvent("search", params);
                // Listen for find results
                mEditor.setFindListener(new WebView.FindListener() {
                    @Override
                    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                        textViewOccurrences.setVisibility(View.VISIBLE);
                        String text;
                        if (numberOfMatches == 1) {
                            text = numberOfMatches + " " + getResources().getString(R.string.match);
                        } else {
                            text = numberOfMatches + " " + getResources().getString(R.string.matches);
                        }
                        textViewOccurrences.setText(text);
                    }
                });
                // Hide keyboard
                Util.hideKeyboard(EditNoteActivity.this);
            }
        });
    }

    /*
        SEARCH TEXT IMAGE
     */
    private void openFileChooserSearchTextImage() {
        // Asks a content provider app for one image; the result returns under
        // TEXT_SEARCH_IMAGE_REQUEST and goes to textSearchImage.
        Util.hideKeyboard(EditNoteActivity.this);
        // Create an intent
        Intent intent = new Intent();
        // Access external storage
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Launch intent for result
        startActivityForResult(intent, TEXT_SEARCH_IMAGE_REQUEST);
    }

    /*
        INSERT IMAGE
     */
    private void openFileChooserImage() {
        // Same image picker, but its result returns under PICK_IMAGE_REQUEST and goes to
        // uploadImage.
        Util.hideKeyboard(EditNoteActivity.this);
        // Create an intent
        Intent intent = new Intent();
        // Access external storage
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Launch intent for result
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /*
        ATTACHMENT
     */
    private void openFileChooserAny() {
        // Any file type is accepted; the result returns under PICK_DOCUMENT_REQUEST and goes to
        // attachmentUpload.
        Util.hideKeyboard(EditNoteActivity.this);
        // Create an intent
        Intent intent = new Intent();
        // Access external storage
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Launch intent for result
        startActivityForResult(intent, PICK_DOCUMENT_REQUEST);
    }

    /*
        RECORD AUDIO
     */
    private void recordAudio() {
        // Uses the system sound recorder action; the recording's Uri comes back as the result
        // data.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        // resolveActivity returns null when no installed app handles the action, which would
        // otherwise make startActivityForResult throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, AUDIO_RECORD_REQUEST);
        } else {
            Toast.makeText(context, getResources().getString(R.string.no_audio_recorder_installed), Toast.LENGTH_LONG).show();
        }
    }

    /*
        ALARM
     */
    private void setAlarm(long timeInMillis, String text, String time, int id) {
        // The extras carry the note title, the time text, the request id and noteId to
        // ReminderReceiver when the alarm fires.
        Intent intent = new Intent(context.getApplicationContext(), ReminderReceiver.class);
        intent.putExtra("event", text);
        intent.putExtra("time", time);
        intent.putExtra("id", id);
        intent.putExtra("noteId", noteId);
        // id is the PendingIntent request code, so alarms with different ids stay separate;
        // FLAG_ONE_SHOT lets the intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP reads timeInMillis as wall-clock epoch time and wakes the device when it
        // fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results fail the RESULT_OK test and are dropped without a message; a
        // successful result without data shows the generic error toast.
        if (requestCode == TEXT_SEARCH_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                textSearchImage(data.getData());
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                // Header and body picks share this code; uploadImage reads isBodyInsert to tell
                // them apart.
                uploadImage(data.getData());
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PICK_DOCUMENT_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                // The picked document's Uri goes to attachmentUpload, which derives its file name.
                attachmentUpload(data.getData());
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == AUDIO_RECORD_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                // The recorder's Uri goes to uploadAudioFile, which uploads it twice.
                uploadAudioFile(data.getData());
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Search for text in an image
    private void textSearchImage(final Uri uri) {
        // Initialise progress dialog
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_analyzing));
        // The dialog is shown before decoding so the user sees progress during the cloud call.
        mProgressDialog.show();

        // Get image bitmap
        Bitmap searchBitmap = null;
        try {
            // The image is decoded through Util with 1000 as its size argument; an IOException
            // leaves the bitmap null and ends in the error toast below.
            searchBitmap = Util.handleSamplingAndRotationBitmap(context, uri, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Initialise firebase vision
        FirebaseVisionImage fireImage = null;
        if (searchBitmap != null) {
            fireImage = FirebaseVisionImage.fromBitmap(searchBitmap);
        }
        // The cloud text recognizer needs a network round trip before either listener fires.
        FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance().getCloudTextRecognizer();
        if (fireImage != null) {
            detector.processImage(fireImage)
                    .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                        @Override
                        public void onSuccess(FirebaseVisionText firebaseVisionText) {
                            // Task completed successfully
                            stringBuilder = new StringBuilder();
                            // Get current text
                            stringBuilder.append(mEditor.getHtml()).append("<br>").append("<br>");
                            for (FirebaseVisionText.TextBlock block : firebaseVisionText.getTextBlocks()) {
                                String blockText = block.getText();
                                stringBuilder.append(blockText).append("<br>").append("<br>");
                            }
                            // Set html
                            mEditor.setHtml(stringBuilder.toString());

                            // The dialog closes on success and on failure alike.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // Task failed with an exception
                                    Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            });
            // Record user activity
            Bundle params = new Bundle();
            params.putString("user_id", mCurrentUserId);
            // Logged as soon as recognition starts, whether or not it later succeeds.
            mFireBaseAnalytics.logEvent("text_search_image_insert", params);
        } else {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }

    // Upload image to firebase
    private void uploadImage(final Uri uri) {
        // Create random id
        final String randomId = Integer.toString(new Random().nextInt(9000000) + 1000000);
        final boolean bodyInsert = isBodyInsert;
        // Header images are decoded and shown at once from a local copy; body images instead show
        // the progress dialog until the upload completes.
        if (!isBodyInsert) {
            // Get large bitmap to display in the local header
            Bitmap localImage = null;
            try {
                localImage = Util.handleSamplingAndRotationBitmap(context, uri, 900);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cache the local image so the image loads instantly
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            // getDir creates the private "Images" directory if needed; each header pick writes a
            // new file named by randomId.
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File myImagePath = new File(directory, randomId + ".jpg");

            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(myImagePath);
                if (localImage != null) {
                    // Quality 100 keeps the local copy at full JPEG quality.
                    localImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                    // Returning here skips the upload; the finally block still closes the stream.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fout != null) {
                        fout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Set cached image
            Picasso.get().load(myImagePath).into(imageViewHeader);
        } else {
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_uploading_image));
            mProgressDialog.show();
        }

        // Upload the actual image
        Thread thread = new Thread(() -> {
            // Decoding, compressing and starting the upload all happen off the main thread, and
            // any exception in them is printed.
            try {
                Bitmap image = null;
                try {
                    // Body images are decoded and scaled with 600, headers with 900; a null bitmap
                    // at either step ends in the error toast.
                    if (isBodyInsert) {
                        Bitmap decodedBitmap = Util.handleSamplingAndRotationBitmap(context, uri, 600);
                        if (decodedBitmap != null) {
                            image = Util.scaleBitmap(decodedBitmap, 600);
                        }
                    } else {
                        Bitmap decodedBitmap = Util.handleSamplingAndRotationBitmap(context, uri, 900);
                        if (decodedBitmap != null) {
                            image = Util.scaleBitmap(decodedBitmap, 900);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] byteArray; // Byte array that will store bitmap image
                if (image != null) {
                    // Quality 100 JPEG bytes are what gets uploaded.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    byteArray = outStream.toByteArray();
                } else {
                    // Toasts must be shown on the main thread
                    runOnUiThread(() -> Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show());
                    return;
                }
                // Upload image
                StorageReference imageReference = FirebaseStorage.getInstance().getReference("Users/" + mCurrentUserId + "/Images/Content").child(System.currentTimeMillis() + ".jpeg");
                // continueWithTask rethrows a failed upload so the chain fails; getDownloadUrl is
                // only requested after the bytes are stored.
                imageReference.putBytes(byteArray).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        return imageReference.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    // Task listeners added without an executor run on the main thread, so the
                    // editor and views can be changed here although the upload started on a worker
                    // thread.
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        if (task.isSuccessful()) {
                            Uri downloadUri = task.getResult();
                            // bodyInsert holds isBodyInsert as it was when the upload started.
                            if (bodyInsert) {
                                stringBuilder = new StringBuilder();
                                stringBuilder.append(mEditor.getHtml()).append("<br>");
                                // Set image
                                stringBuilder.append("<img src=\"").append(downloadUri.toString()).append("\"").append("/>").append("<br>").append("<br>");
                                mEditor.setHtml(stringBuilder.toString());
                            } else {
                                // Only the field changes; the header view already shows the local
                                // copy, and saveNote writes this URL.
                                headerImageDownloadUrl = downloadUri.toString();
                            }
                        }
                        // On failure both this listener and onFailure run, so the dialog is
                        // dismissed either way.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure toast is short, unlike the long ones used elsewhere.
                        Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_SHORT).show();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    // Upload an attachment
    private void attachmentUpload(final Uri uri) {
        // The dialog is shown before the name lookup, covering the whole upload.
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_uploading_attachment));
        mProgressDialog.show();

        // FileUtil.getFileName supplies the name from the Uri; null ends in the attachment error
        // toast.
        final String fileName = FileUtil.getFileName(context, uri);

        if (fileName != null) {
            // The file keeps its own name under Users/<user id>/Attachments, so a second file with
            // the same name goes to the same storage object.
            final StorageReference fileReference = FirebaseStorage.getInstance().getReference("Users/" + mCurrentUserId + "/Attachments").child(fileName);

            // Upload attachment
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // putFile reads the Uri's content; the download URL is fetched only after
                        // that succeeds.
                        fileReference.putFile(uri)
                                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                    @Override
                                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                        if (!task.isSuccessful()) {
                                            throw task.getException();
                                        }

                                        return fileReference.getDownloadUrl();
                                    }
                                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    Uri fileDownloadUri = task.getResult();
                                    // Only the newest attachment is kept: the URL and name replace
                                    // any previous pair and are written by saveNote.
                                    attachmentUrl = fileDownloadUri.toString();
                                    attachmentName = fileName;
                                    attachmentTextView.setVisibility(View.VISIBLE);
                                    attachmentTextView.setText(fileName);
                                }
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Failure leaves the previous attachment fields untouched.
                                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        } else {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred_attachment), Toast.LENGTH_LONG).show();
        }
    }

    // Upload audio file
    private void uploadAudioFile(final Uri uri) {
        // The recording is uploaded twice in parallel, zipped and as a plain m4a; only the m4a
        // upload updates the view and dismisses the dialog.
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_uploading_recording));
        mProgressDialog.show();
        // Upload zip bytes file
        Thread zipThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each thread opens its own stream on the Uri, so the two uploads do not share
                    // a read position.
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    byte[] inputBytes = FileUtil.getBytes(inputStream);
                    // The zip holds one entry named audio_file.m4a with the recording's bytes,
                    // built by FileUtil.zipBytes.
                    byte[] bytes = FileUtil.zipBytes("audio_file.m4a", inputBytes);
                    // Both files use the current millisecond as name; their different extensions
                    // keep them apart even when the times match.
                    final StorageReference zipReference = FirebaseStorage.getInstance().getReference("Users/" + mCurrentUserId + "/Audio").child(System.currentTimeMillis() + ".zip");

                    zipReference.putBytes(bytes)
                            .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                @Override
                                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                    if (!task.isSuccessful()) {
                                        throw task.getException();
                                    }

                                    return zipReference.getDownloadUrl();
                                }
                            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // The zip result is silent: on failure the zip fields keep their old
                            // values and no toast appears.
                            if (task.isSuccessful()) {
                                Uri fileDownloadUri = task.getResult();
                                audioZipDownloadUrl = fileDownloadUri.toString();
                                // The stored zip name is always audio_file.zip, whatever name the
                                // storage object has.
                                audioZipFileName = "audio_file.zip";
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        zipThread.start();

        // Upload audio file
        Thread m4aThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A second stream on the same Uri, opened independently of the zip thread.
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    byte[] bytes = FileUtil.getBytes(inputStream);
                    final StorageReference fileReference = FirebaseStorage.getInstance().getReference("Users/" + mCurrentUserId + "/Audio").child(System.currentTimeMillis() + ".m4a");
                    fileReference.putBytes(bytes)
                            .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                @Override
                                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                    if (!task.isSuccessful()) {
                                        throw task.getException();
                                    }

                                    return fileReference.getDownloadUrl();
                                }
                            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()) {
                                Uri fileDownloadUri = task.getResult();
                                // Only the plain URL drives playAudioText and the dialog.
                                audioDownloadUrl = fileDownloadUri.toString();
                                // Show hint
                                playAudioText.setVisibility(View.VISIBLE);
                                playAudioText.setText(getResources().getString(R.string.recording_uploaded));
                            }
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors before the upload starts, such as an unreadable Uri, are reported on
                    // the main thread, where toast and dialog calls must run.
                    runOnUiThread(() -> {
                        Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        });
        m4aThread.start();
    }

    /*
        Date piker dialog listener
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // Builds an eight-character ddMMyyyy string from the picked date, then opens a time picker
        // whose callback schedules the alarm.
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            final String date;
            int mDay = dayOfMonth;
            int mMonth = month;

            // Month is zero-based, pad only single-digit months
            if (mMonth < 9 && mDay <= 9) {
                // Example: day 5 and month index 2 give "05", then "03", then the four year
                // digits.
                date = "0" + Integer.toString(mDay) + "0" + Integer.toString(mMonth + 1) + Integer.toString(year);
            } else if (mDay <= 9) {
                date = "0" + Integer.toString(mDay) + Integer.toString(mMonth + 1) + Integer.toString(year);
            } else if (mMonth < 9) {
                date = Integer.toString(mDay) + "0" + Integer.toString(mMonth + 1) + Integer.toString(year);
            } else {
                date = Integer.toString(mDay) + Integer.toString(mMonth + 1) + Integer.toString(year);
            }

            // Set timer event below
            Calendar c = Calendar.getInstance();
            // The time picker opens on the current hour and minute, in 12-hour mode since the last
            // argument is false.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // The dialog style follows the accent, with DialogTheme as the fallback.
            int alertDialogTheme = R.style.DialogTheme;

            if (sharedPrefAccentColor != null) {
                switch (sharedPrefAccentColor) {
                    case "blue":
                        alertDialogTheme = R.style.DialogThemeBlue;
                        break;
                    case "red":
                        alertDialogTheme = R.style.DialogThemeRed;
                        break;
                    case "yellow":
                        alertDialogTheme = R.style.DialogThemeYellow;
                        break;
                    case "pink":
                        alertDialogTheme = R.style.DialogThemePink;
                        break;
                    case "orange":
                        alertDialogTheme = R.style.DialogThemeOrange;
                        break;
                    default:
                        alertDialogTheme = R.style.DialogTheme;
                        break;
                }
            }

            new TimePickerDialog(context, alertDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int selectedMinute) {
                    // The Calendar takes year, month and dayOfMonth from the outer callback; the
                    // same instance gives both the time text and the display date.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DATE, dayOfMonth);

                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, selectedMinute);
                    c.setTimeZone(TimeZone.getDefault());
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    // HH:mm always yields five characters, so substrings 0-2 and 3-5 are hour and
                    // minute. Example: 7:05 pm gives "19:05", hour "19", minute "05".
                    final String time = format.format(c.getTime());

                    // date is ddMMyyyy, so the year is characters 4-8, the month 2-4 and the day
                    // 0-2.
                    String cutYear = date.substring(4, 8);
                    String cutMonth = date.substring(2, 4);
                    String cutDay = date.substring(0, 2);
                    String hour = time.substring(0, 2);
                    String minute = time.substring(3, 5);
                    // dd-MMM-yyyy with the default locale gives a display date with a short month
                    // name.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String dateString = dateFormat.format(c.getTime());

                    // finalTime is twelve digits, yyyyMMddHHmm, and Util.milliSeconds turns it
                    // into the value compared with System.currentTimeMillis() below.
                    String finalTime = cutYear + cutMonth + cutDay + hour + minute;
                    long milliSeconds = Util.milliSeconds(finalTime);
                    // Seven-digit request code, 1000000 to 9999999, for the new alarm.
                    int id = new Random().nextInt(9000000) + 1000000;

                    // A time not after the present is refused with a toast; nothing is scheduled
                    // or stored.
                    if (System.currentTimeMillis() < milliSeconds) {

                        // An earlier reminder's alarm for this note is cancelled before the new
                        // one is set.
                        ReminderEntity earlier = repository.searchRemindersById(noteId);
                        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        if (earlier != null && alarmManager != null) {
                            // The Intent has no extras, but PendingIntent matching ignores extras,
                            // so the earlier request code and the receiver class are enough to
                            // find the old alarm.
                            alarmManager.cancel(PendingIntent.getBroadcast(context, earlier.getRequestCode(),
                                    new Intent(context.getApplicationContext(), ReminderReceiver.class), PendingIntent.FLAG_ONE_SHOT));
                        }
                        // title here is the value read when the reminder button was tapped.
                        setAlarm(milliSeconds, title, time, id);

                        // Kept in a field so a configuration change restores the same label.
                        mReminderString = time + " " + getResources().getString(R.string.reminder_on) + " " + dateString;

                        textViewReminder.setVisibility(View.VISIBLE);
                        textViewReminder.setText(mReminderString);

                        Toast.makeText(context, getResources().getString(R.string.reminder_set_for) + " " + time + " " + getResources().getString(R.string.reminder_on) + " " + dateString, Toast.LENGTH_LONG).show();

                        // The entity stores the note id, title, time text, display date, trigger
                        // time and the alarm's request id.
                        ReminderEntity reminderEntity = new ReminderEntity(noteId, "", title, time, dateString, milliSeconds, id);
                        // Deleting by note id before inserting keeps one stored reminder per note.
                        repository.deleteReminderById(noteId);
                        repository.insert(reminderEntity);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.reminder_cannot_be_in_the_past), Toast.LENGTH_LONG).show();
                    }
                }
            }, hour, minute, false).show();
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open bottom sheet; only a further back leaves the screen.
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else {
            title = editTextTitle.getText().toString();
            // bodyHtml is taken from the editor here so saveNote sees the current text.
            bodyHtml = mEditor.getHtml();
            Util.hideKeyboard(EditNoteActivity.this);
            // Nothing is saved when title and body are both empty; the activity just closes, with
            // the same MainActivity restart when started by search.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(bodyHtml)) {
                if (startedBySearch) {
                    startActivity(new Intent(context, MainActivity.class));
                    // finishAffinity closes the activities in this task, leaving the newly started
                    // MainActivity.
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                saveNote();
            }
        }
    }

    private void saveNote() {
        // Without a user id there is no Firestore path; the toast is shown and the activity stays
        // open.
        if (mCurrentUserId == null) {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(title)) {
            // Default title for a note saved with only a body.
            title = "New note";
        }
        if (TextUtils.isEmpty(bodyHtml)) {
            bodyHtml = "";
        }
        final String documentType;
        // A body that is as a whole a valid URL is stored with type "link"; anything else is
        // "html".
        if (URLUtil.isValidUrl(bodyHtml)) {
            documentType = "link";
        } else {
            documentType = "html";
        }
        final String videoOption;
        if (!videoUrl.equals("")) {
            videoOption = "video";
        } else {
            videoOption = "image";
        }

        Calendar calendar = Calendar.getInstance();
        // Date and time use the default locale, giving "yyyy-MM-dd", the date_at word, then
        // "HH:mm".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        final String dateTime = simpleDateFormat.format(calendar.getTime()) + " " + getResources().getString(R.string.date_at) + " " + simpleTimeFormat.format(calendar.getTime());

        // Versions are written under their parent note; ordinary notes overwrite themselves and
        // add a version snapshot.
        if (isVersions) {
            // Each document in Users/<user id>/Main is a folder whose subcollection has the
            // folder's own id; every folder is searched, since folderId does not pick one.
            mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                    .collection("Main").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    final String folder = document.getId();
                                    mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                            .collection("Main").document(folder).collection(folder)
                                            .whereEqualTo("noteId", parentNoteId)
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                                            // Each match rewrites the version document with id
                                                            // noteId under the parent's Versions collection.
                                                            DocumentReference versionRef = mFireBaseFireStore.collection("Users")
                                                                    .document(mCurrentUserId).collection("Main").document(folder)
                                                                    .collection(folder).document(parentNoteId).collection("Versions")
                                                                    .document(noteId);
                                                            // The three empty strings and the 0 are written the
                                                            // same on every save.
                                                            ContentItem version = new ContentItem(
                                                                    noteId, title,
                                                                    bodyHtml, author,
                                                                    dateTime, attachmentUrl,
                                                                    attachmentName, audioDownloadUrl, audioZipDownloadUrl, audioZipFileName,
                                                                    headerImageDownloadUrl, videoUrl,
                                                                    videoOption, documentType,
                                                                    "", "",
                                                                    "", mCurrentUserId, 0);
                                                            versionRef.set(version);
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
            // Shown at once, before the queries and writes finish.
            Toast.makeText(context, getResources().getString(R.string.version_saved), Toast.LENGTH_LONG).show();
        } else {
            // One versionId per save, so every folder match writes the same version id.
            final String versionId = UUID.randomUUID().toString();
            mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                    .collection("Main").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    final String folder = document.getId();

                                    mFireBaseFireStore.collection("Users").document(mCurrentUserId)
                                            .collection("Main").document(folder).collection(folder)
                                            .whereEqualTo("noteId", noteId)
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                                            // The note is overwritten at document id noteId, the
                                                            // value the query matched in the noteId field.
                                                            DocumentReference noteRef = mFireBaseFireStore.collection("Users")
                                                                    .document(mCurrentUserId).collection("Main").document(folder)
                                                                    .collection(folder).document(noteId);

                                                            ContentItem note = new ContentItem(
                                                                    noteId, title,
                                                                    bodyHtml, author,
                                                                    dateTime, attachmentUrl,
                                                                    attachmentName, audioDownloadUrl, audioZipDownloadUrl,
                                                                    audioZipFileName, headerImageDownloadUrl, videoUrl,
                                                                    videoOption, documentType,
                                                                    "", "",
                                                                    "", mCurrentUserId, 0);
                                                            noteRef.set(note);

                                                            DocumentReference versionRef = mFireBaseFireStore.collection("Users")
                                                                    .document(mCurrentUserId).collection("Main").document(folder)
                                                                    .collection(folder).document(noteId).collection("Versions")
                                                                    .document(versionId);

                                                            // The version repeats the note's fields under
                                                            // versionId, so each save adds one history entry.
                                                            ContentItem version = new ContentItem(
                                                                    versionId, title,
                                                                    bodyHtml, author,
                                                                    dateTime, attachmentUrl,
                                                                    attachmentName, audioDownloadUrl, audioZipDownloadUrl, audioZipFileName,
                                                                    headerImageDownloadUrl, videoUrl,
                                                                    videoOption, documentType,
                                                                    "", "",
                                                                    "", mCurrentUserId, 0);
                                                            versionRef.set(version);
                                                            // One toast per matching folder names where the note
                                                            // went.
                                                            Toast.makeText(context, getResources().getString(R.string.note_saved_to) + " " + folder, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
            DocumentReference favouriteRef = mFireBaseFireStore.collection("Users")
                    .document(mCurrentUserId).collection("Favourites").document(noteId);
            // The favourite copy is only refreshed if it already exists, never created; it also
            // records "Main" and folderId.
            favouriteRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult().exists()) {
                            // Favourite item exists, update favourite
                            Favourite favourite = new Favourite(
                                    noteId, title,
                                    bodyHtml, author,
                                    dateTime, attachmentUrl,
                                    attachmentName, audioDownloadUrl, audioZipDownloadUrl, audioZipFileName,
                                    headerImageDownloadUrl, videoUrl,
                                    videoOption, documentType,
                                    "", "",
                                    "", mCurrentUserId, 0, "Main", folderId);
                            favouriteRef.set(favourite);
                        }
                    }
                }
            });
        }
        // Hide keyboard and finish activity
        Util.hideKeyboard(EditNoteActivity.this);

        // The queries and writes above complete asynchronously, after the activity below has
        // finished.
        History history = new History(context);
        // History is the app's helper; it records one save and an activity line with the title.
        history.recordSave();
        history.recordActivity("edited the note", title);

        // Record save event
        Bundle params = new Bundle();
        params.putString("title", title);
        // The save event carries the title as its only parameter.
        mFireBaseAnalytics.logEvent("edit_note_saved", params);

        if (startedBySearch) {
            startActivity(new Intent(context, MainActivity.class));
            finishAffinity();
        } else {
            finish();
        }
    }

    /*
        IMAGE HANDLERS
     */
    private void handleImage(boolean isSearchTextImage) {
        // isSearchTextImage picks the text-recognition chooser or the image chooser, after storage
        // permission on Android M and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //Permission is not granted
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST);
                // requestType remembers which chooser to open when the grant arrives.
                if (isSearchTextImage) {
                    requestType = "searchTextImage";
                } else {
                    requestType = "insertImage";
                }
            } else {
                // Permission has already been granted, so perform the required action
                if (isSearchTextImage) {
                    openFileChooserSearchTextImage();
                } else {
                    openFileChooserImage();
                }
            }
        } else {
            if (isSearchTextImage) {
                openFileChooserSearchTextImage();
            } else {
                openFileChooserImage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The two handled codes sit in separate if-else blocks, so each of them also reaches super
        // once through the other block's else.
        if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST) {
            // grantResults is empty when the request was interrupted; only a single granted result
            // goes on.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestType != null) {
                    if (requestType.equals("searchTextImage")) {
                        // Perform functions that require permission
                        openFileChooserSearchTextImage();
                    } else if (requestType.equals("attachment")) {
                        openFileChooserAny();
                    } else {
                        openFileChooserImage();
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == PERMISSION_RECORD_AUDIO_REQUEST) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (audioRequestType != null) {
                    // Any audioRequestType other than "voiceNote" starts speech input.
                    if (audioRequestType.equals("voiceNote")) {
                        recordAudio();
                    } else {
                        getSpeechInput();
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
        Speech to text
     */
    private void getSpeechInput() {
        // Speech is initialised with the package name on each use; the speech layout stays visible
        // until a result or an exception hides it.
        Speech.init(context, getPackageName());
        // Initialise speech recording gui
        final LinearLayout speechLayout = findViewById(R.id.speechLayout);
        speechLayout.setVisibility(View.VISIBLE);
        SpeechProgressView progressView = findViewById(R.id.speechProgress);
        try {
            // Only the final result is used; the start, level and partial callbacks do nothing.
            Speech.getInstance().startListening(progressView, new SpeechDelegate() {
                @Override
                public void onStartOfSpeech() {
                    //started
                }

                @Override
                public void onSpeechRmsChanged(float value) {
                    //Rms value of speech (for visualization)
                }

                @Override
                public void onSpeechPartialResults(List<String> results) {
                    //partially recognized text
                }

                @Override
                public void onSpeechResult(String result) {
                    //recognition result
                    speechLayout.setVisibility(View.GONE);
                    // An empty result only hides the layout; otherwise the text goes at the end of
                    // the body between blank lines.
                    if (!result.equals("")) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(mEditor.getHtml()).append("<br>").append("<br>");
                        stringBuilder.append(result).append("<br>").append("<br>");
                        mEditor.setHtml(stringBuilder.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Inform user that speech to text is not supported
            Toast.makeText(context, R.string.note_speech_input_not_supported, Toast.LENGTH_LONG).show();
            // Hiding the layout keeps the progress view from staying on screen after a failed
            // start.
            speechLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init runs before getInstance so there is an instance to shut down even when speech input
        // was never started.
        Speech.init(context, getPackageName());
        Speech.getInstance().shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the window; uploads keep running, and
        // their listeners call dismiss again later.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void openBottomSheet() {
        // The sheet layout follows the theme like the content view; a theme value matching no case
        // shows no sheet.
        if (theme != null) {
            switch (theme) {
                case "dark":
                case "red":
                case "blue":
                case "green":
                    bottomSheet.showWithSheetView(LayoutInflater.from(context).inflate(R.layout.options_note_dark, bottomSheet, false));
                    break;
                case "light":
                case "purple":
                case "pink":
                case "orange":
                    bottomSheet.showWithSheetView(LayoutInflater.from(context).inflate(R.layout.options_note, bottomSheet, false));
                    break;
            }
        }
        // These containers are looked up after the sheet view is shown, so the lookup can reach
        // views inside the inflated sheet.
        ConstraintLayout searchLayout = findViewById(R.id.containerSearchNote);
        // Without a purchase, opening the menu also opens the premium screen, and the search entry
        // gets no listener.
        if (!hasPurchased && !hasPurchasedSub) {
            startActivity(new Intent(context, BuyPremiumActivity.class));
        } else {
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    containerSearch.setVisibility(View.VISIBLE);
                    if (bottomSheet.isSheetShowing()) {
                        bottomSheet.dismissSheet();
                    }
                }
            });
        }
        ConstraintLayout textImageLayout = findViewById(R.id.containerTextImage);
        textImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text from an image needs no purchase; true sends the picked image to
                // textSearchImage.
                handleImage(true);
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
        });
        ConstraintLayout voiceToTextLayout = findViewById(R.id.containerVoiceToText);
        voiceToTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check so a later grant starts speech input rather than
                // the recorder.
                audioRequestType = "speechToText";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_AUDIO_REQUEST);
                    } else {
                        // Permission has already been granted, so perform the required action
                        getSpeechInput();
                    }
                } else {
                    getSpeechInput();
                }

                // The sheet closes whether speech input starts now or waits for the permission
                // result.
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
        });
    }
}
