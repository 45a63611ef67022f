/*
 * Lets the user write a new rich-text note and saves it to Firestore when they leave the screen.
 * onCreate reads the theme, accent and purchase flags from shared preferences and picks a layout.
 * It then seeds the editor from intent extras or shared text, wires the toolbars and restores
 * saved fields. Media actions go out through permission requests and content pickers, come back
 * through onActivityResult and upload to Firebase Storage. Their download URLs and the reminder
 * text are kept in fields that onSaveInstanceState preserves and saveNote writes. Reminders are
 * scheduled with AlarmManager and mirrored in the local repository. onBackPressed either discards
 * an empty note or calls saveNote, which writes the note and a version copy and then finishes.
 */
package com.dalrofen.note_ify;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.google.firebase.firestore.FirebaseFirestore;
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
import com.dalrofen.note_ify.config.SearchSuggestions;
import com.dalrofen.note_ify.database.Repository;
import com.dalrofen.note_ify.database.entity.ReminderEntity;
import com.dalrofen.note_ify.object.ContentItem;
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
 * Click handlers, Storage task callbacks and lifecycle methods all share state through the fields
 * below. Upload callbacks write download URLs into these fields, and saveNote later reads them, so
 * a save made before an upload finishes stores the field's earlier value.
 */
@SuppressWarnings("all")
public class NewNoteActivity extends AppCompatActivity {

    /**
     * Holds the activity itself rather than the application context, because the alert, date and
     * time dialogs built from it need an activity window to attach to.
     */
    Context context = this;
    /**
     * Comes from the signed-in Firebase user, or else from the "userId" preference. It forms every
     * Storage and Firestore path, and saveNote refuses to save while it is null.
     */
    private String mCurrentUserId;
    private FirebaseFirestore mFireBaseFireStore;
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * The options sheet. onBackPressed checks it first, so a back press while the sheet is open
     * only closes the sheet and does not save.
     */
    private BottomSheetLayout bottomSheet;
    /**
     * Local store for reminder rows, looked up and deleted by noteId when a new reminder replaces
     * an old one.
     */
    private Repository repository;
    private EditText editTextTitle;
    private ImageView imageViewHeader;
    private ConstraintLayout containerSearch;
    private AutoCompleteTextView searchField;
    private TextView textViewReminder, attachmentTextView, playAudioText;
    RichEditor mEditor;
    /**
     * A fresh random id for each new note. The same value becomes the Firestore document id, the
     * reminder row key and an extra on the alarm intent. It is saved and restored across
     * recreation so these stay linked to one note.
     */
    private String noteId = UUID.randomUUID().toString();
    /**
     * The attachment and audio fields start as empty strings, and saveNote writes them unchanged
     * when nothing was uploaded. The restore step in onCreate turns nulls back into empty strings
     * to keep that rule.
     */
    private String attachmentUrl = "";
    private String attachmentName = "";
    private String audioDownloadUrl = "";
    private String audioZipDownloadUrl = "";
    private String audioZipFileName = "";
    ProgressDialog mProgressDialog;
    /**
     * Request codes 1 to 4 identify picker and recorder results in onActivityResult, and 11 and 12
     * identify permission results in onRequestPermissionsResult. Each value must stay distinct
     * within its group.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int PICK_DOCUMENT_REQUEST = 2;
    private static final int AUDIO_RECORD_REQUEST = 3;
    private static final int TEXT_SEARCH_IMAGE_REQUEST = 4;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST = 11;
    private static final int PERMISSION_RECORD_AUDIO_REQUEST = 12;
    /**
     * Set only when the header image upload completes, so until then saveNote stores an empty
     * header URL even though a local preview is already shown.
     */
    String headerImageDownloadUrl = "";
    /**
     * requestType and audioRequestType record which action asked for a permission, so that
     * onRequestPermissionsResult can resume that action once the user grants it.
     */
    private String title = "", requestType, folderId, audioRequestType;
    /**
     * The reminder label shown under the title, also written to saved state. It stays empty until
     * a reminder in the future is set.
     */
    private String mReminderString = "";
    /**
     * Chooses where a picked image goes: false sends it to the header, true inserts it into the
     * body. It is set before the picker opens and read again when the result and the upload
     * callback arrive.
     */
    boolean isBodyInsert;
    private String bodyHtml = "";
    /**
     * Scratch buffer for composing editor HTML. Each insertion path rebuilds it from the editor's
     * current HTML before appending, so it never carries stale text between edits.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * A non-empty value makes saveNote label the note's media type "video" instead of "image".
     */
    private String videoUrl = "";
    private String sharedPrefAccentColor, theme, username;
    /**
     * When true, leaving the screen restarts MainActivity and clears the task instead of just
     * finishing this activity.
     */
    private boolean startedBySearch;
    /**
     * Either flag unlocks attachments, voice notes and in-note search; without both, those actions
     * open BuyPremiumActivity instead.
     */
    private boolean hasPurchased, hasPurchasedSub;

    /**
     * Sets up the whole screen. The order matters: the theme is applied before super.onCreate, the
     * layout is set before any findViewById, bodyHtml is fixed before initialiseRichText seeds the
     * editor, and saved state is applied last so it overrides the seeded content.
     */
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Every preference value on this screen comes from the private "sharedPrefs" file. Missing
        // keys fall back to the dark theme, the "default" accent, an empty user name and no
        // purchases.
        final SharedPreferences prefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        theme = prefs.getString("theme", "dark");
        sharedPrefAccentColor = prefs.getString("accentColor", "default");
        username = prefs.getString("userName", "");
        hasPurchased = prefs.getBoolean("hasPurchased", false);
        hasPurchasedSub = prefs.getBoolean("hasPurchasedSub", false);
        // setTheme has to run before super.onCreate and setContentView so that the inflated views
        // use the chosen style. "default" and any unlisted accent value fall to the NoActionBar
        // style.
        if (sharedPrefAccentColor != null) {
            switch (sharedPrefAccentColor) {
                default:
                    setTheme(R.style.NoActionBar);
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
                case "orange":
                    setTheme(R.style.Orange);
                    break;
            }
        }
        super.onCreate(savedInstanceState);
        // Eight theme names map onto two layouts. The dark group also paints the navigation bar
        // black and the status bar with the dark primary colour before inflating its layout.
        if (theme != null) {
            switch (theme) {
                case "light":
                case "purple":
                case "orange":
                case "pink":
                    setContentView(R.layout.activity_new_note);
                    break;
                case "dark":
                case "red":
                case "blue":
                case "green":
                    getWindow().setNavigationBarColor(ContextCompat.getColor(context, android.R.color.black));
                    getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));
                    setContentView(R.layout.activity_new_note_dark_mode);
                    break;
            }
        }
        repository = new Repository(this.getApplication());
        mFireBaseFireStore = FirebaseFirestore.getInstance();
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The user id starts as null and is filled from Firebase Auth when someone is signed in.
        // Otherwise the stored "userId" preference is used, which can itself be null.
        mCurrentUserId = null;
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            mCurrentUserId = currentUser.getUid();
        }
        if (mCurrentUserId == null) {
            mCurrentUserId = prefs.getString("userId", null);
        }
        bottomSheet = findViewById(R.id.bottomsheet);
        // One progress dialog is reused for OCR, image, attachment and audio uploads. Each flow
        // sets its own message before showing it.
        mProgressDialog = new ProgressDialog(context);
        editTextTitle = findViewById(R.id.edit_text_title);
        Bundle extras = getIntent().getExtras();
        // Extras only exist when another screen launched this one. A launch with no extras leaves
        // folderId null, and saveNote later replaces that with "Notebook".
        if (extras != null) {
            startedBySearch = extras.getBoolean("startedBySearch");
            folderId = extras.getString("folderId");
            // An inherited body, such as from a template, has every occurrence of the literal
            // "18cc49" rewritten to the user's accent colour as uppercase hex, so that text
            // coloured in that fixed colour follows the accent.
            if (extras.getString("bodyHtml") != null) {
                String inheritedBodyHtml = extras.getString("bodyHtml");
                // Each hex string comes from Integer.toHexString on a colour int. For an opaque
                // colour such as 0xFF1E88E5 this yields "ff1e88e5". Removing every "ff" pair gives
                // "1e88e5", and uppercasing gives "1E88E5".
                String hexColor = Integer.toHexString(getResources().getColor(R.color.colorAccent));
                String hexColorBlue = Integer.toHexString(getResources().getColor(R.color.handWritingBlue));
                String hexColorRed = Integer.toHexString(getResources().getColor(R.color.reminder));
                String hexColorYellow = Integer.toHexString(getResources().getColor(R.color.handWritingYellow));
                String hexColorPink = Integer.toHexString(getResources().getColor(R.color.handWritingPink));
                String hexColorOrange = Integer.toHexString(getResources().getColor(R.color.voiceNote));
                if (inheritedBodyHtml != null && sharedPrefAccentColor != null) {
                    switch (sharedPrefAccentColor) {
                        case "blue":
                            if (inheritedBodyHtml.contains("18cc49"))
                                bodyHtml = inheritedBodyHtml.replace("18cc49", hexColorBlue.replace("ff", "").toUpperCase());
                            break;
                        case "red":
                            if (inheritedBodyHtml.contains("18cc49"))
                                bodyHtml = inheritedBodyHtml.replace("18cc49", hexColorRed.replace("ff", "").toUpperCase());
                            break;
                        case "yellow":
                            if (inheritedBodyHtml.contains("18cc49"))
                                bodyHtml = inheritedBodyHtml.replace("18cc49", hexColorYellow.replace("ffff", "ff").toUpperCase());
                            break;
                        case "pink":
                            if (inheritedBodyHtml.contains("18cc49"))
                                bodyHtml = inheritedBodyHtml.replace("18cc49", hexColorPink.replace("ff", "").toUpperCase());
                            break;
                        case "orange":
                            if (inheritedBodyHtml.contains("18cc49"))
                                bodyHtml = inheritedBodyHtml.replace("18cc49", hexColorOrange.replace("ffff", "ff").toUpperCase());
                            break;
                        // Covers "default" and any unlisted accent value. It skips the contains
                        // check because replace returns the string unchanged when the literal is
                        // absent.
                        default:
                            bodyHtml = inheritedBodyHtml.replace("18cc49", hexColor.replace("ff", "").toUpperCase());
                            break;
                    }
                }
            }
            // A template launch also pre-fills the title field, and the title field is saved as
            // the note title unless the user changes it.
            boolean isTemplate = extras.getBoolean("isTemplate");
            if (isTemplate) {
                title = extras.getString("templateTitle");
                editTextTitle.setText(title);
            }
        }
        // The YouTube button asks for a link in a non-cancelable dialog. Only a URL that
        // Util.isYouTubeUrl accepts is kept in videoUrl.
        ImageView imageViewYouTube = findViewById(R.id.imageViewYouTube);
        imageViewYouTube.setOnClickListener(view -> {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View promptView = inflater.inflate(R.layout.prompt_edit_text, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptView);
            TextView dialogTitle = promptView.findViewById(R.id.textView1);
            dialogTitle.setText(getResources().getString(R.string.prompt_youtube_title));
            final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);
            userInput.setHint(getResources().getString(R.string.prompt_insert_link_hint));
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            (dialog, id) -> {
                                // An invalid entry also clears any link accepted earlier, so the
                                // last confirmation alone decides whether the note is saved as a
                                // video note.
                                String youTubeUrl = userInput.getText().toString();
                                if (!Util.isYouTubeUrl(youTubeUrl)) {
                                    videoUrl = "";
                                    Toast.makeText(context, getResources().getString(R.string.text_input_valid_youtube_url), Toast.LENGTH_LONG).show();
                                } else {
                                    videoUrl = youTubeUrl;
                                    Toast.makeText(context, getResources().getString(R.string.toast_video_note_created), Toast.LENGTH_LONG).show();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            (dialog, id) -> {
                                // Cancel also hides the keyboard, which the dialog's text field
                                // had opened.
                                dialog.cancel();
                                Util.hideKeyboard(this);
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        });
        CardView cardViewReminder = findViewById(R.id.cardReminderIcon);
        // A title is required before picking a date, because the title becomes both the alarm's
        // event text and the reminder row's title. The date picker opens on today's date.
        cardViewReminder.setOnClickListener(view -> {
            title = editTextTitle.getText().toString();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(context, getResources().getString(R.string.text_input_layout_enter_title), Toast.LENGTH_LONG).show();
            } else {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The date callback continues into a time picker and finally schedules the alarm;
                // see datePickerListener.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, datePickerListener, year, month, day);
                datePickerDialog.show();
            }
        });
        CardView cardViewAttachment = findViewById(R.id.cardAttachmentIcon);
        CardView cardVoiceNote = findViewById(R.id.cardVoiceNoteIcon);
        // Attachments need a purchase and, from API 23 on, runtime storage permission. If the
        // permission is missing, requestType is set to "attachment" so that the permission
        // callback reopens the file picker. Older releases grant permissions at install time and
        // go straight to the picker.
        cardViewAttachment.setOnClickListener(view -> {
            if (hasPurchased || hasPurchasedSub) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST);
                        requestType = "attachment";
                    } else {
                        openFileChooserAny();
                    }
                } else {
                    openFileChooserAny();
                }
            } else {
                Intent myIntent = new Intent(context, BuyPremiumActivity.class);
                startActivity(myIntent);
            }
        });
        // audioRequestType is set to "voiceNote" before the permission check, so a later grant
        // starts the recorder rather than speech-to-text, which shares the same permission request
        // code.
        cardVoiceNote.setOnClickListener(view -> {
            if (hasPurchased || hasPurchasedSub) {
                audioRequestType = "voiceNote";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_AUDIO_REQUEST);
                    } else {
                        recordAudio();
                    }
                } else {
                    recordAudio();
                }
            } else {
                Intent myIntent = new Intent(context, BuyPremiumActivity.class);
                startActivity(myIntent);
            }
        });
        ImageView buttonMenu = findViewById(R.id.imageButtonMenu);
        // Hides the keyboard as the options sheet opens so the sheet is not covered.
        buttonMenu.setOnClickListener(view -> {
            openBottomSheet();
            Util.hideKeyboard(NewNoteActivity.this);
        });
        textViewReminder = findViewById(R.id.reminderTextView);
        attachmentTextView = findViewById(R.id.attachment_textview);
        playAudioText = findViewById(R.id.audio_textview);
        // The reminder, attachment and audio labels start hidden and are shown by the flows that
        // fill them.
        textViewReminder.setVisibility(View.GONE);
        attachmentTextView.setVisibility(View.GONE);
        playAudioText.setVisibility(View.GONE);
        // Text shared from another app arrives as EXTRA_TEXT. It is HTML-encoded so characters
        // such as < and & display literally, and it goes into the "Notebook" folder. Because this
        // runs after the extras block, shared text overrides an inherited bodyHtml.
        Intent intentFromOtherApps = getIntent();
        if (intentFromOtherApps != null) {
            String intentText = intentFromOtherApps.getStringExtra(Intent.EXTRA_TEXT);
            if (intentText != null) {
                folderId = "Notebook";
                bodyHtml = TextUtils.htmlEncode(intentText);
            }
        }
        ImageView noteBack = findViewById(R.id.imageButtonBack);
        noteBack.setOnClickListener(view -> onBackPressed());
        ImageView pasteButton = findViewById(R.id.imageViewPaste);
        pasteButton.setOnClickListener(view -> openClipBoard());
        imageViewHeader = findViewById(R.id.imageViewHeader);
        // Tapping the header marks the next picked image as a header image, not a body insertion,
        // before running the permission and picker flow.
        imageViewHeader.setOnClickListener(view -> {
            isBodyInsert = false;
            handleImage(false);
            Util.hideKeyboard(this);
        });
        HorizontalScrollView scrollView = findViewById(R.id.horizontalScrollView);
        // Tints the horizontal scroll bar thumb through reflection on the view's scroll cache
        if (sharedPrefAccentColor != null) {
            switch (sharedPrefAccentColor) {
                case "blue":
                    try {
                        // Reads View's private mScrollCache, then its scrollBar field, then calls
                        // setHorizontalThumbDrawable with the accent colour. Each step is
                        // null-guarded. Any reflective failure, such as a field that does not
                        // exist on the running platform, ends in the catch and leaves the default
                        // thumb. The six branches differ only in the colour resource.
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object scrollabilityCache = mScrollCacheField.get(scrollView);
                        Field scrollBarField = null;
                        if (scrollabilityCache != null)
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        }
                        Method method = null;
                        if (scrollBar != null)
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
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
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object scrollabilityCache = mScrollCacheField.get(scrollView);
                        Field scrollBarField = null;
                        if (scrollabilityCache != null)
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        }
                        Method method = null;
                        if (scrollBar != null)
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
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
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object scrollabilityCache = mScrollCacheField.get(scrollView);
                        Field scrollBarField = null;
                        if (scrollabilityCache != null)
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        }
                        Method method = null;
                        if (scrollBar != null)
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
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
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object scrollabilityCache = mScrollCacheField.get(scrollView);
                        Field scrollBarField = null;
                        if (scrollabilityCache != null)
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        }
                        Method method = null;
                        if (scrollBar != null)
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.handWritingPink));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "orange":
                    try {
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object scrollabilityCache = mScrollCacheField.get(scrollView);
                        Field scrollBarField = null;
                        if (scrollabilityCache != null)
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        }
                        Method method = null;
                        if (scrollBar != null)
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.voiceNote));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    try {
                        Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
                        mScrollCacheField.setAccessible(true);
                        Object scrollabilityCache = mScrollCacheField.get(scrollView);
                        Field scrollBarField = null;
                        if (scrollabilityCache != null)
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        Object scrollBar = null;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        }
                        Method method = null;
                        if (scrollBar != null)
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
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
        // initialiseRichText must follow the extras and shared-text handling because it seeds the
        // editor from bodyHtml. setUpNoteSearch must follow it because its listeners use mEditor.
        initialiseRichText();
        setUpNoteSearch();
        // Restores the fields written by onSaveInstanceState after a recreation such as a
        // rotation. The keys must match that method exactly.
        if (savedInstanceState != null) {
            String reminderString = savedInstanceState.getString("reminderString");
            String attachName = savedInstanceState.getString("savedInstanceAttachmentName");
            String attachUrl = savedInstanceState.getString("savedInstanceAttachmentUrl");
            String audioDownloadUrl = savedInstanceState.getString("savedInstanceAudioDownloadUrl");
            String audioZipDwUrl = savedInstanceState.getString("savedInstanceAudioZipDownloadUrl");
            String audioZipName = savedInstanceState.getString("savedInstanceAudiZipFileName");
            String savedBodyHtml = savedInstanceState.getString("bodyHtml");
            // These three reads pass the current value as the default, so a missing key keeps the
            // freshly generated UUID and the empty URLs.
            noteId = savedInstanceState.getString("noteId", noteId);
            headerImageDownloadUrl = savedInstanceState.getString("headerImageDownloadUrl", headerImageDownloadUrl);
            videoUrl = savedInstanceState.getString("videoUrl", videoUrl);
            mReminderString = reminderString;
            attachmentName = attachName;
            attachmentUrl = attachUrl;
            this.audioDownloadUrl = audioDownloadUrl;
            audioZipDownloadUrl = audioZipDwUrl;
            audioZipFileName = audioZipName;
            // Nulls from absent keys are turned back into empty strings, so saveNote and the
            // checks elsewhere keep seeing strings for these fields.
            if(audioZipFileName == null) audioZipFileName = "";
            if(audioZipDownloadUrl == null) audioZipDownloadUrl = "";
            if(this.audioDownloadUrl == null) this.audioDownloadUrl = "";
            if(attachmentName == null) attachmentName = "";
            if(mReminderString == null) mReminderString = "";
            // The labels get their text back here, but their visibility is left as set earlier in
            // onCreate.
            if(reminderString != null && !reminderString.equals("")) textViewReminder.setText(reminderString);
            if(attachName != null && !attachName.equals("")) attachmentTextView.setText(attachName);
            if(audioDownloadUrl != null && !audioDownloadUrl.equals("")) {
                playAudioText.setText(getResources().getString(R.string.recording_uploaded));
            }
            // Saved editor HTML replaces the body seeded by initialiseRichText, so edits made
            // before recreation are kept.
            if(savedBodyHtml != null && !TextUtils.isEmpty(savedBodyHtml)) {
                mEditor.setHtml(savedBodyHtml);
            }
        }
    }

    /**
     * Writes each mutable field under the key onCreate reads back, including the
     * "savedInstanceAudiZipFileName" spelling. Body HTML is stored only when non-empty, so an
     * empty editor restores to the seeded content.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("reminderString", mReminderString);
        outState.putString("savedInstanceAttachmentName", attachmentName);
        outState.putString("savedInstanceAttachmentUrl", attachmentUrl);
        outState.putString("savedInstanceAudioDownloadUrl", audioDownloadUrl);
        outState.putString("savedInstanceAudioZipDownloadUrl", audioZipDownloadUrl);
        outState.putString("savedInstanceAudiZipFileName", audioZipFileName);
        outState.putString("noteId", noteId);
        outState.putString("headerImageDownloadUrl", headerImageDownloadUrl);
        outState.putString("videoUrl", videoUrl);
        String bodyHtmlOutState = mEditor.getHtml();
        if(bodyHtmlOutState != null && !TextUtils.isEmpty(bodyHtmlOutState)) {
            outState.putString("bodyHtml", bodyHtmlOutState);
        }
    }

    /**
     * Offers up to four saved clips from Clipboard in a dialog. Slots beyond the number of clips
     * keep their layout text and get no click listener. Picking a clip appends it to the body and
     * closes the dialog.
     */
    private void openClipBoard() {
        Clipboard clipboard = new Clipboard(context);
        final ArrayList<String> clips = clipboard.getClips();
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View promptView = inflater.inflate(R.layout.prompt_clipboard, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        final TextView textViewClip1 = promptView.findViewById(R.id.textViewClip1);
        final TextView textViewClip2 = promptView.findViewById(R.id.textViewClip2);
        final TextView textViewClip3 = promptView.findViewById(R.id.textViewClip3);
        final TextView textViewClip4 = promptView.findViewById(R.id.textViewClip4);
        // Clip indexes are guarded by size, so a list of two fills only the first two slots.
        if(!clips.isEmpty()) {
            textViewClip1.setText(clips.get(0));
            textViewClip1.setOnClickListener(view -> {
                // Each pick rebuilds stringBuilder from the editor's current HTML, appends the clip
                // plus a line break and re-renders the editor from it.
                stringBuilder = new StringBuilder().append(mEditor.getHtml()).append(clips.get(0)).append("<br>");
                mEditor.setHtml(stringBuilder.toString());
                alertDialog.dismiss();
            });
        }
        if(clips.size() > 1) {
            textViewClip2.setText(clips.get(1));
            textViewClip2.setOnClickListener(view -> {
                stringBuilder = new StringBuilder().append(mEditor.getHtml()).append(clips.get(1)).append("<br>");
                mEditor.setHtml(stringBuilder.toString());
                alertDialog.dismiss();
            });
        }
        if(clips.size() > 2) {
            textViewClip3.setText(clips.get(2));
            textViewClip3.setOnClickListener(view -> {
                stringBuilder = new StringBuilder().append(mEditor.getHtml()).append(clips.get(2)).append("<br>");
                mEditor.setHtml(stringBuilder.toString());
                alertDialog.dismiss();
            });
        }
        if(clips.size() > 3) {
            textViewClip4.setText(clips.get(3));
            textViewClip4.setOnClickListener(view -> {
                stringBuilder = new StringBuilder().append(mEditor.getHtml()).append(clips.get(3)).append("<br>");
                mEditor.setHtml(stringBuilder.toString());
                alertDialog.dismiss();
            });
        }
    }

    /**
     * Finds the editor, colours it for the theme, seeds it with bodyHtml and wires every
     * formatting control. The controls and the colour swatches are then tinted to the accent
     * colour.
     */
    private void initialiseRichText() {
        mEditor = findViewById(R.id.mEditor);
        // The same eight theme names used for the layout choice pick editor text and background
        // colours. Light themes get black text on the primary colour, dark themes get dark-mode
        // text on the dark primary.
        if (theme != null) {
            switch (theme) {
                case "light":
                case "purple":
                case "orange":
                case "pink":
                    mEditor.setEditorFontColor(getResources().getColor(android.R.color.black));
                    mEditor.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case "dark":
                case "red":
                case "blue":
                case "green":
                    mEditor.setEditorFontColor(getResources().getColor(R.color.darkModeText));
                    mEditor.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
                    break;
            }
        }
        mEditor.setEditorFontSize(14);
        mEditor.setPlaceholder(getResources().getString(R.string.editor_placeholder));
        // stringBuilder is seeded with the initial body here. The clipboard, OCR, image and speech
        // paths rebuild it from mEditor.getHtml() first.
        stringBuilder.append(bodyHtml).append("");
        mEditor.setHtml(stringBuilder.toString());
        // The link dialog uses the entered URL as both the link target and its visible text. The
        // editor is focused first so the insertion lands at the cursor inside the editor.
        final ImageView insertLink = findViewById(R.id.action_insert_link);
        insertLink.setOnClickListener(view -> {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View promptView = inflater.inflate(R.layout.prompt_edit_text, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptView);
            TextView dialogTitle = promptView.findViewById(R.id.textView1);
            dialogTitle.setText(getResources().getString(R.string.prompt_insert_link));
            final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);
            userInput.setHint(getResources().getString(R.string.prompt_insert_link_hint));
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            (dialog, id) -> {
                                String url = userInput.getText().toString();
                                mEditor.focusEditor();
                                mEditor.insertLink(url, url);
                            })
                    .setNegativeButton(R.string.cancel,
                            (dialog, id) -> dialog.cancel());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        });
        final ImageView insertImage = findViewById(R.id.action_add_image);
        insertImage.setOnClickListener(view -> {
            // Marks the next picked image for insertion into the body, so the upload path appends
            // an img tag instead of setting the header.
            isBodyInsert = true;
            handleImage(false);
            Util.hideKeyboard(this);
        });
        final ImageView undo = findViewById(R.id.action_undo);
        undo.setOnClickListener(view -> mEditor.undo());
        final ImageView redo = findViewById(R.id.action_redo);
        redo.setOnClickListener(view -> mEditor.redo());
        // Each checkbox sends the editor's toggle command on every change and ignores isChecked.
        // The box state and the editor's style flip together only as long as both start out unset.
        final CheckBox bold = findViewById(R.id.action_bold);
        bold.setOnCheckedChangeListener((buttonView, isChecked) -> mEditor.setBold());
        final CheckBox italic = findViewById(R.id.action_italic);
        italic.setOnCheckedChangeListener((buttonView, isChecked) -> mEditor.setItalic());
        final CheckBox underline = findViewById(R.id.action_underline);
        underline.setOnCheckedChangeListener((buttonView, isChecked) -> mEditor.setUnderline());
        final CheckBox strikeThrough = findViewById(R.id.action_strikethrough);
        strikeThrough.setOnCheckedChangeListener((buttonView, isChecked) -> mEditor.setStrikeThrough());
        // The eight dot views mark which text colour is active. Each swatch shows its own dot and
        // hides the other seven.
        final ImageView imageViewBlackDot = findViewById(R.id.imageViewBlackDot);
        final ImageView imageViewWhiteDot = findViewById(R.id.imageViewWhiteDot);
        final ImageView imageViewGreenDot = findViewById(R.id.imageViewGreenDot);
        final ImageView imageViewBlueDot = findViewById(R.id.imageViewBlueDot);
        final ImageView imageViewRedDot = findViewById(R.id.imageViewRedDot);
        final ImageView imageViewYellowDot = findViewById(R.id.imageViewYellowDot);
        final ImageView imageViewPinkDot = findViewById(R.id.imageViewPinkDot);
        final ImageView imageViewOrangeDot = findViewById(R.id.imageViewOrangeDot);
        CardView cardViewBlack = findViewById(R.id.cardViewBlack);
        // Each swatch sets the editor's text colour for newly typed text and updates the dot
        // markers. Adding a colour means adding a dot and updating every existing listener's hide
        // list.
        cardViewBlack.setOnClickListener(view -> {
            mEditor.setTextColor(getResources().getColor(R.color.textPrimary));
            imageViewBlackDot.setVisibility(View.VISIBLE);
            imageViewWhiteDot.setVisibility(View.INVISIBLE);
            imageViewGreenDot.setVisibility(View.INVISIBLE);
            imageViewBlueDot.setVisibility(View.INVISIBLE);
            imageViewRedDot.setVisibility(View.INVISIBLE);
            imageViewYellowDot.setVisibility(View.INVISIBLE);
            imageViewPinkDot.setVisibility(View.INVISIBLE);
            imageViewOrangeDot.setVisibility(View.INVISIBLE);
        });
        CardView cardViewWhite = findViewById(R.id.cardViewWhite);
        cardViewWhite.setOnClickListener(view -> {
            mEditor.setTextColor(getResources().getColor(R.color.colorPrimary));
            imageViewBlackDot.setVisibility(View.INVISIBLE);
            imageViewWhiteDot.setVisibility(View.VISIBLE);
            imageViewGreenDot.setVisibility(View.INVISIBLE);
            imageViewBlueDot.setVisibility(View.INVISIBLE);
            imageViewRedDot.setVisibility(View.INVISIBLE);
            imageViewYellowDot.setVisibility(View.INVISIBLE);
            imageViewPinkDot.setVisibility(View.INVISIBLE);
            imageViewOrangeDot.setVisibility(View.INVISIBLE);
        });
        CardView cardViewGreen = findViewById(R.id.cardViewGreen);
        cardViewGreen.setOnClickListener(view -> {
            mEditor.setTextColor(getResources().getColor(R.color.colorAccent));
            imageViewBlackDot.setVisibility(View.INVISIBLE);
            imageViewWhiteDot.setVisibility(View.INVISIBLE);
            imageViewGreenDot.setVisibility(View.VISIBLE);
            imageViewBlueDot.setVisibility(View.INVISIBLE);
            imageViewRedDot.setVisibility(View.INVISIBLE);
            imageViewYellowDot.setVisibility(View.INVISIBLE);
            imageViewPinkDot.setVisibility(View.INVISIBLE);
            imageViewOrangeDot.setVisibility(View.INVISIBLE);
        });
        CardView cardViewBlue = findViewById(R.id.cardViewBlue);
        cardViewBlue.setOnClickListener(view -> {
            mEditor.setTextColor(getResources().getColor(R.color.handWritingBlue));
            imageViewBlackDot.setVisibility(View.INVISIBLE);
            imageViewWhiteDot.setVisibility(View.INVISIBLE);
            imageViewGreenDot.setVisibility(View.INVISIBLE);
            imageViewBlueDot.setVisibility(View.VISIBLE);
            imageViewRedDot.setVisibility(View.INVISIBLE);
            imageViewYellowDot.setVisibility(View.INVISIBLE);
            imageViewPinkDot.setVisibility(View.INVISIBLE);
            imageViewOrangeDot.setVisibility(View.INVISIBLE);
        });
        CardView cardViewRed = findViewById(R.id.cardViewRed);
        cardViewRed.setOnClickListener(view -> {
            mEditor.setTextColor(getResources().getColor(R.color.reminder));
            imageViewBlackDot.setVisibility(View.INVISIBLE);
            imageViewWhiteDot.setVisibility(View.INVISIBLE);
            imageViewGreenDot.setVisibility(View.INVISIBLE);
            imageViewBlueDot.setVisibility(View.INVISIBLE);
            imageViewRedDot.setVisibility(View.VISIBLE);
            imageViewYellowDot.setVisibility(View.INVISIBLE);
            imageViewPinkDot.setVisibility(View.INVISIBLE);
            imageViewOrangeDot.setVisibility(View.INVISIBLE);
        });
        CardView cardViewYellow = findViewById(R.id.cardViewYellow);
        cardViewYellow.setOnClickListener(view -> {
            mEditor.setTextColor(getResources().getColor(R.color.handWritingYellow));
            imageViewBlackDot.setVisibility(View.INVISIBLE);
            imageViewWhiteDot.setVisibility(View.INVISIBLE);
            imageViewGreenDot.setVisibility(View.INVISIBLE);
            imageViewBlueDot.setVisibility(View.INVISIBLE);
            imageViewRedDot.setVisibility(View.INVISIBLE);
            imageViewYellowDot.setVisibility(View.VISIBLE);
            imageViewPinkDot.setVisibility(View.INVISIBLE);
            imageViewOrangeDot.setVisibility(View.INVISIBLE);
        });
        CardView cardViewPink = findViewById(R.id.cardViewPink);
        cardViewPink.setOnClickListener(view -> {
            mEditor.setTextColor(getResources().getColor(R.color.handWritingPink));
            imageViewBlackDot.setVisibility(View.INVISIBLE);
            imageViewWhiteDot.setVisibility(View.INVISIBLE);
            imageViewGreenDot.setVisibility(View.INVISIBLE);
            imageViewBlueDot.setVisibility(View.INVISIBLE);
            imageViewRedDot.setVisibility(View.INVISIBLE);
            imageViewYellowDot.setVisibility(View.INVISIBLE);
            imageViewPinkDot.setVisibility(View.VISIBLE);
            imageViewOrangeDot.setVisibility(View.INVISIBLE);
        });
        CardView cardViewOrange = findViewById(R.id.cardViewOrange);
        cardViewOrange.setOnClickListener(view -> {
            mEditor.setTextColor(getResources().getColor(R.color.voiceNote));
            imageViewBlackDot.setVisibility(View.INVISIBLE);
            imageViewWhiteDot.setVisibility(View.INVISIBLE);
            imageViewGreenDot.setVisibility(View.INVISIBLE);
            imageViewBlueDot.setVisibility(View.INVISIBLE);
            imageViewRedDot.setVisibility(View.INVISIBLE);
            imageViewYellowDot.setVisibility(View.INVISIBLE);
            imageViewPinkDot.setVisibility(View.INVISIBLE);
            imageViewOrangeDot.setVisibility(View.VISIBLE);
        });
        // Block-level commands go straight to the editor. Headings pass levels 1 through 6 to
        // setHeading.
        final ImageView blockQuote = findViewById(R.id.action_blockquote);
        blockQuote.setOnClickListener(view -> mEditor.setBlockquote());
        final ImageView bulletPoints = findViewById(R.id.action_insert_bullets);
        bulletPoints.setOnClickListener(view -> mEditor.setBullets());
        final ImageView numberList = findViewById(R.id.action_insert_numbers);
        numberList.setOnClickListener(view -> mEditor.setNumbers());
        final ImageView heading1 = findViewById(R.id.action_heading1);
        heading1.setOnClickListener(view -> mEditor.setHeading(1));
        final ImageView heading2 = findViewById(R.id.action_heading2);
        heading2.setOnClickListener(view -> mEditor.setHeading(2));
        final ImageView heading3 = findViewById(R.id.action_heading3);
        heading3.setOnClickListener(view -> mEditor.setHeading(3));
        final ImageView heading4 = findViewById(R.id.action_heading4);
        heading4.setOnClickListener(view -> mEditor.setHeading(4));
        final ImageView heading5 = findViewById(R.id.action_heading5);
        heading5.setOnClickListener(view -> mEditor.setHeading(5));
        final ImageView heading6 = findViewById(R.id.action_heading6);
        heading6.setOnClickListener(view -> mEditor.setHeading(6));
        final ImageView indent = findViewById(R.id.action_indent);
        indent.setOnClickListener(view -> mEditor.setIndent());
        final ImageView outdent = findViewById(R.id.action_outdent);
        outdent.setOnClickListener(view -> mEditor.setOutdent());
        final ImageView alignLeft = findViewById(R.id.action_align_left);
        alignLeft.setOnClickListener(view -> mEditor.setAlignLeft());
        final ImageView alignCenter = findViewById(R.id.action_align_center);
        alignCenter.setOnClickListener(view -> mEditor.setAlignCenter());
        final ImageView alignRight = findViewById(R.id.action_align_right);
        alignRight.setOnClickListener(view -> mEditor.setAlignRight());
        final TextView heading1Text = findViewById(R.id.action_heading1_text);
        final TextView heading2Text = findViewById(R.id.action_heading2_text);
        final TextView heading3Text = findViewById(R.id.action_heading3_text);
        final TextView heading4Text = findViewById(R.id.action_heading4_text);
        final TextView heading5Text = findViewById(R.id.action_heading5_text);
        final TextView heading6Text = findViewById(R.id.action_heading6_text);
        // Tints heading labels, style checkboxes and toolbar icons with the accent colour. The
        // default branch covers "default" and any unlisted value with colorAccent. The branches
        // differ only in the colour resource.
        if (sharedPrefAccentColor != null) {
            switch (sharedPrefAccentColor) {
                case "blue":
                    heading1Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    heading2Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    heading3Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    heading4Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    heading5Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    heading6Text.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    bold.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    italic.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    underline.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    strikeThrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    strikeThrough.setTextColor(getResources().getColor(R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(insertLink, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(insertImage, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(undo, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(redo, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(blockQuote, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(bulletPoints, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(numberList, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading1, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading2, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading3, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading4, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading5, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(heading6, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(indent, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(outdent, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(alignLeft, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(alignCenter, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    ImageViewCompat.setImageTintList(alignRight, ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    break;
                case "red":
                    heading1Text.setTextColor(getResources().getColor(R.color.reminder));
                    heading2Text.setTextColor(getResources().getColor(R.color.reminder));
                    heading3Text.setTextColor(getResources().getColor(R.color.reminder));
                    heading4Text.setTextColor(getResources().getColor(R.color.reminder));
                    heading5Text.setTextColor(getResources().getColor(R.color.reminder));
                    heading6Text.setTextColor(getResources().getColor(R.color.reminder));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    bold.setTextColor(getResources().getColor(R.color.reminder));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    italic.setTextColor(getResources().getColor(R.color.reminder));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    underline.setTextColor(getResources().getColor(R.color.reminder));
                    strikeThrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    strikeThrough.setTextColor(getResources().getColor(R.color.reminder));
                    ImageViewCompat.setImageTintList(insertLink, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(insertImage, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(undo, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(redo, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(blockQuote, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(bulletPoints, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(numberList, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading1, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading2, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading3, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading4, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading5, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(heading6, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(indent, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(outdent, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(alignLeft, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(alignCenter, ContextCompat.getColorStateList(context, R.color.reminder));
                    ImageViewCompat.setImageTintList(alignRight, ContextCompat.getColorStateList(context, R.color.reminder));
                    break;
                case "yellow":
                    heading1Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    heading2Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    heading3Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    heading4Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    heading5Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    heading6Text.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    bold.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    italic.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    underline.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    strikeThrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    strikeThrough.setTextColor(getResources().getColor(R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(insertLink, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(insertImage, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(undo, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(redo, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(blockQuote, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(bulletPoints, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(numberList, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading1, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading2, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading3, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading4, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading5, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(heading6, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(indent, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(outdent, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(alignLeft, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(alignCenter, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    ImageViewCompat.setImageTintList(alignRight, ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    break;
                case "pink":
                    heading1Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    heading2Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    heading3Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    heading4Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    heading5Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    heading6Text.setTextColor(getResources().getColor(R.color.handWritingPink));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    bold.setTextColor(getResources().getColor(R.color.handWritingPink));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    italic.setTextColor(getResources().getColor(R.color.handWritingPink));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    underline.setTextColor(getResources().getColor(R.color.handWritingPink));
                    strikeThrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    strikeThrough.setTextColor(getResources().getColor(R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(insertLink, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(insertImage, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(undo, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(redo, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(blockQuote, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(bulletPoints, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(numberList, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading1, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading2, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading3, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading4, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading5, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(heading6, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(indent, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(outdent, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(alignLeft, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(alignCenter, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    ImageViewCompat.setImageTintList(alignRight, ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    break;
                case "orange":
                    heading1Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    heading2Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    heading3Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    heading4Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    heading5Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    heading6Text.setTextColor(getResources().getColor(R.color.voiceNote));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    bold.setTextColor(getResources().getColor(R.color.voiceNote));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    italic.setTextColor(getResources().getColor(R.color.voiceNote));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    underline.setTextColor(getResources().getColor(R.color.voiceNote));
                    strikeThrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    strikeThrough.setTextColor(getResources().getColor(R.color.voiceNote));
                    ImageViewCompat.setImageTintList(insertLink, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(insertImage, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(undo, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(redo, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(blockQuote, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(bulletPoints, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(numberList, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading1, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading2, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading3, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading4, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading5, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(heading6, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(indent, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(outdent, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(alignLeft, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(alignCenter, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    ImageViewCompat.setImageTintList(alignRight, ContextCompat.getColorStateList(context, R.color.voiceNote));
                    break;
                default:
                    heading1Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    heading2Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    heading3Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    heading4Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    heading5Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    heading6Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    bold.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    bold.setTextColor(getResources().getColor(R.color.colorAccent));
                    italic.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    italic.setTextColor(getResources().getColor(R.color.colorAccent));
                    underline.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    underline.setTextColor(getResources().getColor(R.color.colorAccent));
                    strikeThrough.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    strikeThrough.setTextColor(getResources().getColor(R.color.colorAccent));
                    ImageViewCompat.setImageTintList(insertLink, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(insertImage, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(undo, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(redo, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(blockQuote, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(bulletPoints, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(numberList, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading1, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading2, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading3, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading4, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading5, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(heading6, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(indent, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(outdent, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(alignLeft, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(alignCenter, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    ImageViewCompat.setImageTintList(alignRight, ContextCompat.getColorStateList(context, R.color.colorAccent));
                    break;
            }
        }
    }

    /**
     * Prepares the in-note search bar, which stays hidden until the options sheet's search action
     * shows it. A search runs either on the keyboard's search action or on picking a suggestion,
     * and both paths do the same work.
     */
    private void setUpNoteSearch() {
        containerSearch = findViewById(R.id.containerSearch);
        containerSearch.setVisibility(View.GONE);
        final TextView occurrencesTextView = findViewById(R.id.textViewOccurrences);
        occurrencesTextView.setVisibility(View.GONE);
        ImageView closeSearch = findViewById(R.id.imageViewCloseSearch);
        // Closing the search clears the editor's highlights, resets the counter and the field, and
        // hides the bar again.
        closeSearch.setOnClickListener(view -> {
            mEditor.clearMatches();
            occurrencesTextView.setText("");
            occurrencesTextView.setVisibility(View.GONE);
            searchField.setText("");
            containerSearch.setVisibility(View.GONE);
        });
        searchField = findViewById(R.id.searchField);
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is consumed, by returning true. Other editor actions return
            // false so the default handling still applies.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The term is trimmed and lowercased before searching and before being logged as a
                // "search" analytics event.
                String searchTerm = searchField.getText().toString().trim().toLowerCase();
                mEditor.findAllAsync(searchTerm);
                Bundle bundle = new Bundle();
                bundle.putString("search_term", searchTerm);
                mFireBaseAnalytics.logEvent("search", bundle);
                // The find listener is replaced on each search. It shows the singular string only
                // for exactly one match, so 0 gives "0 matches" and 3 gives "3 matches".
                mEditor.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {
                    occurrencesTextView.setVisibility(View.VISIBLE);
                    String occurrencesResult;
                    if (numberOfMatches == 1) {
                        occurrencesResult = numberOfMatches + " " + getResources().getString(R.string.match);
                    } else {
                        occurrencesResult = numberOfMatches + " " + getResources().getString(R.string.matches);
                    }
                    occurrencesTextView.setText(occurrencesResult);
                });
                Util.hideKeyboard(this);
                return true;
            }
            return false;
        });
        // Suggestions come from SearchSuggestions and are shown in the platform's single-line list
        // item layout.
        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(
                context,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                SearchSuggestions.getSearchSuggestions(context));
        searchField.setAdapter(adapter);
        // Selecting a suggestion puts its text into the field, then runs the same search, logging
        // and counting as the keyboard search action.
        searchField.setOnItemClickListener((parent, view, position, id) -> {
            String searchTerm = searchField.getText().toString().trim().toLowerCase();
            mEditor.findAllAsync(searchTerm);
            Bundle bundle = new Bundle();
            bundle.putString("search_term", searchTerm);
            mFireBaseAnalytics.logEvent("search", bundle);
            mEditor.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {
                occurrencesTextView.setVisibility(View.VISIBLE);
                String occurrencesResult;
                if (numberOfMatches == 1) {
                    occurrencesResult = numberOfMatches + " " + getResources().getString(R.string.match);
                } else {
                    occurrencesResult = numberOfMatches + " " + getResources().getString(R.string.matches);
                }
                occurrencesTextView.setText(occurrencesResult);
            });
            Util.hideKeyboard(this);
        });
    }

    /**
     * Picks an image for text recognition. The result returns under TEXT_SEARCH_IMAGE_REQUEST and
     * goes to textSearchImage.
     */
    private void openFileChooserSearchTextImage() {
        Util.hideKeyboard(this);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, TEXT_SEARCH_IMAGE_REQUEST);
    }

    /**
     * Picks an image for the header or body. The result returns under PICK_IMAGE_REQUEST and goes
     * to uploadImage, which reads isBodyInsert.
     */
    private void openFileChooserImage() {
        Util.hideKeyboard(this);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Accepts any MIME type. The result returns under PICK_DOCUMENT_REQUEST and goes to
     * attachmentUpload.
     */
    private void openFileChooserAny() {
        Util.hideKeyboard(this);
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_DOCUMENT_REQUEST);
    }

    /**
     * Delegates recording to an external recorder app. resolveActivity guards against devices with
     * no app for RECORD_SOUND_ACTION, which would otherwise fail to start.
     */
    private void recordAudio() {
        Intent recordAudioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if(recordAudioIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(recordAudioIntent, AUDIO_RECORD_REQUEST);
        } else {
            Toast.makeText(context, getResources().getString(R.string.no_audio_recorder_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Schedules a one-time broadcast to ReminderReceiver carrying the event text, time label,
     * request id and noteId. The id doubles as the PendingIntent request code, which is how a
     * later reminder finds and cancels this one.
     */
    private void setAlarm(long triggerTime, String event, String time, int id) {
        Intent intentSetAlarm = new Intent(context.getApplicationContext(), ReminderReceiver.class);
        intentSetAlarm.putExtra("event", event);
        intentSetAlarm.putExtra("time", time);
        intentSetAlarm.putExtra("id", id);
        intentSetAlarm.putExtra("noteId", noteId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intentSetAlarm, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP takes triggerTime as wall-clock milliseconds and wakes the device when it
            // fires. Without an AlarmManager nothing is scheduled, although the caller still
            // records the reminder.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    /**
     * Second step of the reminder flow, run when a date is picked. It builds a ddMMyyyy string,
     * opens a time picker in the accent's dialog theme and, on confirmation, schedules the alarm
     * and saves a reminder row.
     */
    @SuppressLint("SetTextI18n")
    private DatePickerDialog.OnDateSetListener datePickerListener = (view, year, month, dayOfMonth) -> {
        final String date;
        // Zero-pads day and month to two digits each. month is zero-based, so day 5 with month
        // index 2 starts the string with "05" then "03", followed by the four-digit year.
        if (month + 1 <= 9 && dayOfMonth <= 9) {
            date = "0" + Integer.toString(dayOfMonth) + "0" + Integer.toString(month + 1) + Integer.toString(year);
        } else if (dayOfMonth <= 9) {
            date = "0" + Integer.toString(dayOfMonth) + Integer.toString(month + 1) + Integer.toString(year);
        } else if (month + 1 <= 9) {
            date = Integer.toString(dayOfMonth) + "0" + Integer.toString(month + 1) + Integer.toString(year);
        } else {
            date = Integer.toString(dayOfMonth) + Integer.toString(month + 1) + Integer.toString(year);
        }
        // The time picker opens at the current hour and minute in 24-hour-of-day terms, while the
        // last argument makes it display a 12-hour clock.
        final Calendar currentTime = Calendar.getInstance();
        final int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = currentTime.get(Calendar.MINUTE);
        // DialogTheme covers "default" and unlisted accents. The listed accents swap in their own
        // dialog styles.
        int themeRes = R.style.DialogTheme;
        if (sharedPrefAccentColor != null) {
            switch (sharedPrefAccentColor) {
                case "blue":
                    themeRes = R.style.DialogThemeBlue;
                    break;
                case "red":
                    themeRes = R.style.DialogThemeRed;
                    break;
                case "yellow":
                    themeRes = R.style.DialogThemeYellow;
                    break;
                case "pink":
                    themeRes = R.style.DialogThemePink;
                    break;
                case "orange":
                    themeRes = R.style.DialogThemeOrange;
                    break;
            }
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                themeRes,
                (timePicker, hourOfDay, minuteOfHour) -> {
                    // The calendar is built from the picked fields so it can feed the "HH:mm" and
                    // "dd-MMM-yyyy" labels.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minuteOfHour);
                    calendar.setTimeZone(TimeZone.getDefault());
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    String time = timeFormat.format(calendar.getTime());
                    // From the ddMMyyyy string, characters 4 to 7 are the year, 2 and 3 the month
                    // and 0 and 1 the day. They are reordered with hours and minutes into a
                    // yyyyMMddHHmm-shaped string for Util.milliSeconds.
                    String yr = date.substring(4, 8);
                    String mn = date.substring(2, 4);
                    String da = date.substring(0, 2);
                    // time comes from the "HH:mm" format, so characters 0–1 are the zero-padded hour
                    // and 3–4 the minute; "09:05" yields hours "09" and mins "05".
                    String hours = time.substring(0, 2);
                    String mins = time.substring(3, 5);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    final String dateFormatted = simpleDateFormat.format(calendar.getTime());
                    final long triggerTime = Util.milliSeconds(yr + mn + da + hours + mins);
                    Random random = new Random();
                    // nextInt(9000000) returns 0 to 8999999, so adding 1000000 gives a seven-digit
                    // id from 1000000 to 9999999. It serves as both the alarm request code and the
                    // row's stored code.
                    final int id = random.nextInt(9000000) + 1000000;
                    // Only a trigger time later than now is scheduled. Anything earlier, including
                    // the current minute once it has started, shows the past-time toast and
                    // changes nothing.
                    if (System.currentTimeMillis() < triggerTime) {
                        // An earlier reminder's alarm for this note is cancelled before the new
                        // one is set.
                        ReminderEntity earlier = repository.searchRemindersById(noteId);
                        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        if (earlier != null && alarmManager != null) {
                            // The cancel intent carries no extras, but PendingIntent matching
                            // compares the action, component and request code and ignores extras,
                            // so this matches the broadcast that setAlarm created with the stored
                            // code.
                            alarmManager.cancel(PendingIntent.getBroadcast(context, earlier.getRequestCode(),
                                    new Intent(context.getApplicationContext(), ReminderReceiver.class), PendingIntent.FLAG_ONE_SHOT));
                        }
                        setAlarm(triggerTime, title, time, id);
                        // The label reads "<time> <on> <date>" using localised strings, and is
                        // also written to saved state.
                        mReminderString = time + " " + getResources().getString(R.string.reminder_on) + " " + dateFormatted;
                        textViewReminder.setVisibility(View.VISIBLE);
                        textViewReminder.setText(mReminderString);
                        Toast.makeText(context, getResources().getString(R.string.reminder_set_for) + " " + time + " " + getResources().getString(R.string.reminder_on) + " " + dateFormatted, Toast.LENGTH_LONG).show();
                        // The row stores noteId, an empty second field, the title, both labels,
                        // the trigger time and the request id, which a later reminder uses to
                        // cancel this alarm.
                        final ReminderEntity reminderEntity = new ReminderEntity(noteId, "", title, time, dateFormatted, triggerTime, id);
                        // Any earlier reminder row for this note is deleted before inserting, so
                        // the repository holds at most one reminder per noteId. Its alarm was
                        // cancelled above.
                        repository.deleteReminderById(noteId);
                        repository.insert(reminderEntity);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.reminder_cannot_be_in_the_past), Toast.LENGTH_LONG).show();
                    }
                },
                hour,
                minute,
                false);
        timePickerDialog.show();
    };

    /**
     * Handles only RESULT_OK results. A cancelled picker or recorder returns silently, and an OK
     * result with no data shows the generic error toast.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TEXT_SEARCH_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imageUri = data.getData();
                textSearchImage(imageUri);
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imageUri = data.getData();
                uploadImage(imageUri);
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PICK_DOCUMENT_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                attachmentUpload(uri);
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == AUDIO_RECORD_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Uri audioUri = data.getData();
                uploadAudioFile(audioUri);
            }  else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs cloud text recognition on a picked image and appends the recognised text to the body.
     * The bitmap is decoded on the calling thread, while recognition is asynchronous and its
     * callbacks close the progress dialog.
     */
    private void textSearchImage(final Uri uri) {
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_analyzing));
        mProgressDialog.show();
        Bitmap bitmapImage = null;
        try {
            // The image is sampled and rotated with a limit of 1000 passed to
            // Util.handleSamplingAndRotationBitmap. A decoding failure leaves the bitmap null and
            // ends in the error toast below.
            bitmapImage = Util.handleSamplingAndRotationBitmap(context, uri, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FirebaseVisionImage firebaseVisionImage = null;
        if(bitmapImage != null) firebaseVisionImage = FirebaseVisionImage.fromBitmap(bitmapImage);
        // getCloudTextRecognizer sends the image to Firebase's cloud model rather than an
        // on-device one, so this step needs network access.
        FirebaseVisionTextRecognizer textDetector = FirebaseVision.getInstance().getCloudTextRecognizer();
        if(firebaseVisionImage != null) {
            textDetector.processImage(firebaseVisionImage).addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                @Override
                public void onSuccess(FirebaseVisionText firebaseVisionText) {
                    // Each recognised block is HTML-encoded and followed by two line breaks, and
                    // the first block is separated from the existing body the same way. A result
                    // with no blocks therefore only adds a blank gap.
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(mEditor.getHtml()).append("<br><br>");
                    List<FirebaseVisionText.TextBlock> blockList = firebaseVisionText.getTextBlocks();
                    for (FirebaseVisionText.TextBlock block : blockList) {
                        String text = block.getText();
                        stringBuilder.append(TextUtils.htmlEncode(text)).append("<br><br>");
                    }
                    mEditor.setHtml(stringBuilder.toString());
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                }
            });
            // The analytics event is logged when recognition is requested, not when it succeeds,
            // so failed attempts are counted too.
            final Bundle bundle = new Bundle();
            bundle.putString("user_id", mCurrentUserId);
            mFireBaseAnalytics.logEvent("text_search_image_insert", bundle);
        } else {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads a picked image to Storage as a header or a body image, chosen by isBodyInsert. A
     * header image is first decoded, saved locally and previewed at once; a body image shows the
     * progress dialog instead. Both then compress and upload on a background thread.
     */
    private void uploadImage(final Uri uri) {
        // Seven-digit random name for the local header copy, in the range 1000000 to 9999999.
        String uniqueStringImage = Integer.toString(new Random().nextInt(9000000) + 1000000);
        if(!isBodyInsert) {
            Bitmap bitmap = null;
            try {
                bitmap = Util.handleSamplingAndRotationBitmap(context, uri, 900);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getDir places the "Images" folder in app-private storage, so the local header copy
            // needs no storage permission and is removed with the app.
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            File directory = cw.getDir("Images", MODE_PRIVATE);
            File mypath = new File(directory, uniqueStringImage + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                // A null bitmap means decoding failed. The method returns before any upload
                // starts, while the finally block still closes the stream.
                if(bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (fos != null) fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Picasso shows the local copy immediately. headerImageDownloadUrl is filled only when
            // the background upload completes.
            Picasso.get().load(mypath).into(imageViewHeader);
        } else {
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_uploading_image));
            mProgressDialog.show();
        }
        new Thread(() -> {
            try {
                // Body images are limited to 600 and header images to 900. The same limit is
                // passed to the decoder and to Util.scaleBitmap.
                int max = isBodyInsert ? 600 : 900;
                Bitmap bitmapRotated = null;
                try {
                    bitmapRotated = Util.handleSamplingAndRotationBitmap(context, uri, max);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                Bitmap bitmap = null;
                if(bitmapRotated != null) bitmap = Util.scaleBitmap(bitmapRotated, max);
                if(bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    final byte [] array = outStream.toByteArray();
                    // Content images go under Users/<uid>/Images/Content with a millisecond
                    // timestamp name, so two uploads in the same millisecond would share one path.
                    final StorageReference imageReference = FirebaseStorage.getInstance()
                            .getReference("Users/" + mCurrentUserId + "/Images/" + "Content")
                            .child(System.currentTimeMillis() + ".jpeg");
                    // continueWithTask rethrows an upload failure so the failure listener sees it.
                    // On success it chains the download URL request, whose result reaches the
                    // completion listener.
                    imageReference.putBytes(array).continueWithTask(task -> {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        return imageReference.getDownloadUrl();
                    })
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    Uri downloadUri = task.getResult();
                                    String imageDownloadUrl = downloadUri.toString();
                                    // A header upload only records the URL. A body upload appends
                                    // an img tag to the current editor HTML and closes the
                                    // progress dialog. The header path shows no dialog, so none is
                                    // dismissed there.
                                    if (!isBodyInsert) {
                                        headerImageDownloadUrl = imageDownloadUrl;
                                    } else {
                                        stringBuilder = new StringBuilder();
                                        stringBuilder.append(mEditor.getHtml()).append("<br><img src=\"")
                                                .append(imageDownloadUrl)
                                                .append("\"><br>");
                                        mEditor.setHtml(stringBuilder.toString());
                                        if (mProgressDialog != null) mProgressDialog.dismiss();
                                    }
                                }
                            }).addOnFailureListener(e -> {
                        Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                        if (mProgressDialog != null) mProgressDialog.dismiss();
                    });
                } else {
                    Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Uploads any picked file as an attachment under its display name. On success it records the
     * URL and name for saveNote and shows the name under the title. A null name stops the upload
     * with a specific toast.
     */
    private void attachmentUpload(final Uri uri) {
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_uploading_attachment));
        mProgressDialog.show();
        String fileName = FileUtil.getFileName(context, uri);
        if(fileName != null) {
            // The path uses the file's display name, so uploading a second file with the same name
            // targets the same storage object.
            final StorageReference fileReference = FirebaseStorage.getInstance()
                    .getReference("Users/" + mCurrentUserId + "/" + "Attachments").child(fileName);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fileReference.putFile(uri)
                                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                    @Override
                                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                        if (!task.isSuccessful()) {
                                            throw task.getException();
                                        }

                                        // Continue with the task to get the download URL
                                        return fileReference.getDownloadUrl();
                                    }
                                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                // Task listeners registered without an executor run on the main
                                // thread, so updating the label here is on the UI thread even
                                // though the upload was started from a worker thread.
                                if (task.isSuccessful()) {
                                    Uri downloadUri = task.getResult();
                                    attachmentUrl = downloadUri.toString();
                                    attachmentName = fileName;
                                    attachmentTextView.setVisibility(View.VISIBLE);
                                    attachmentTextView.setText(fileName);
                                }
                                if (mProgressDialog != null) mProgressDialog.dismiss();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                                if (mProgressDialog != null) mProgressDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred_attachment), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads a recorded clip twice from a background thread: once zipped to a .zip object and
     * once raw to an .m4a object. The two uploads fill separate fields and run independently.
     */
    private void uploadAudioFile(final Uri uri) {
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_uploading_recording));
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If anything in the zipped upload throws, the catch only logs it and the raw
                    // upload below still runs.
                    byte[] zippedByteArray = new byte[0];
                    try {
                        final InputStream fileStream = getContentResolver().openInputStream(uri);
                        byte[] inputByte = FileUtil.getBytes(fileStream);
                        // The archive holds a single entry named "audio_file.m4a" containing the
                        // recorder's bytes.
                        zippedByteArray = FileUtil.zipBytes("audio_file.m4a", inputByte);
                        final StorageReference audioReference = FirebaseStorage.getInstance()
                                .getReference("Users/" + mCurrentUserId + "/" + "Audio").child(System.currentTimeMillis() + ".zip");
                        audioReference.putBytes(zippedByteArray).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                if (!task.isSuccessful()) {
                                    throw task.getException();
                                }
                                return audioReference.getDownloadUrl();
                            }
                        })
                                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        if (task.isSuccessful()) {
                                            Uri downloadUri = task.getResult();
                                            audioZipDownloadUrl = downloadUri.toString();
                                            // The stored zip name is the fixed "audio_file.zip",
                                            // not the timestamped object name used in Storage.
                                            audioZipFileName = "audio_file" + ".zip";
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StorageReference audioReference = null;
                    try {
                        // A second stream is opened from the Uri, so the raw upload reads the
                        // content from the start independently of the zipped pass.
                        final InputStream fileStream = getContentResolver().openInputStream(uri);
                        final byte [] bytes = FileUtil.getBytes(fileStream);
                        audioReference = FirebaseStorage.getInstance().getReference("Users/" + mCurrentUserId + "/" + "Audio").child(System.currentTimeMillis() + ".m4a");
                        final StorageReference finalAudioReference = audioReference;
                        audioReference.putBytes(bytes).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                if (!task.isSuccessful()) {
                                    throw task.getException();
                                }
                                return finalAudioReference.getDownloadUrl();
                            }
                        })
                                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        // The raw audio URL is what the visible "recording
                                        // uploaded" label and the restore logic in onCreate key
                                        // off.
                                        if (task.isSuccessful()) {
                                            Uri downloadUri = task.getResult();
                                            audioDownloadUrl = downloadUri.toString();
                                            playAudioText.setVisibility(View.VISIBLE);
                                            playAudioText.setText(getResources().getString(R.string.recording_uploaded));
                                        }
                                        // Only the raw upload's listeners close the progress
                                        // dialog, so the dialog can close while the zipped upload
                                        // is still running.
                                        if (mProgressDialog != null) mProgressDialog.dismiss();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                                if (mProgressDialog != null) mProgressDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * If the options sheet is open, back only closes it. Otherwise the current title and editor
     * HTML are read into fields. When both are empty the screen closes without saving; anything
     * else goes to saveNote.
     */
    @SuppressLint("SetTextI18n")
    public void onBackPressed() {
        if (bottomSheet.isSheetShowing()){
            bottomSheet.dismissSheet();
        } else {
            title = editTextTitle.getText().toString();
            bodyHtml = mEditor.getHtml();
            Util.hideKeyboard(this);
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(bodyHtml)) {
                // A search-started screen restarts MainActivity and clears the task, so back does
                // not return to whatever launched the search.
                if(startedBySearch) {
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

    /**
     * Writes the note to Firestore at Users/<uid>/Main/<folder>/<folder>/<noteId> and a copy under
     * that note's Versions collection. It then records history and analytics and leaves the
     * screen. Both writes are started without waiting, so the activity finishes before they
     * complete.
     */
    private void saveNote() {
        // A null folder, for example from a launch without extras, saves into "Notebook". The
        // toast below names the folder used.
        if(folderId == null) folderId = "Notebook";
        if(mCurrentUserId == null) {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            return;
        }
        // A body without a title is saved as "New note". Leaving the title empty when saving
        // therefore never produces an untitled document.
        if(TextUtils.isEmpty(title)) title = "New note";
        if(TextUtils.isEmpty(bodyHtml)) bodyHtml = "";
        String contentType = "";
        // A body that URLUtil accepts as a valid URL on its own is tagged "link". All other
        // bodies, including an empty one, are tagged "html".
        if(URLUtil.isValidUrl(bodyHtml)) {
            contentType = "link";
        } else {
            contentType = "html";
        }
        String mediaType = "";
        // mediaType is "video" only when a YouTube link was accepted. Every other note is tagged
        // "image", whether or not a header was uploaded.
        if(!videoUrl.equals("")) {
            mediaType = "video";
        } else {
            mediaType = "image";
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // Both timestamps use the default-locale formats "yyyy-MM-dd" and "HH:mm" joined by the
        // localised "at" string, taken from the same moment, so the note and its first version
        // carry identical times.
        String timeNoted = dateFormat.format(c.getTime()) + " " + getResources().getString(R.string.date_at) + " " + timeFormat.format(c.getTime());
        String versionTimeNoted = dateFormat.format(c.getTime()) + " " + getResources().getString(R.string.date_at) + " " + timeFormat.format(c.getTime());
        DocumentReference noteRef = mFireBaseFireStore.collection("Users")
                .document(mCurrentUserId).collection("Main")
                .document(folderId).collection(folderId)
                .document(noteId);
        // The three empty strings and the trailing 0 are passed as fixed values. Each media field
        // holds an empty string when no upload completed before saving.
        ContentItem item = new ContentItem(noteId, title, bodyHtml, username, timeNoted,
                attachmentUrl, attachmentName,
                audioDownloadUrl, audioZipDownloadUrl, audioZipFileName, headerImageDownloadUrl, videoUrl, mediaType, contentType, "", "", "", mCurrentUserId, 0);
        noteRef.set(item);
        // Every save of a new note also writes a version document with its own random id, holding
        // the same content as the main document.
        String noteVersionId = UUID.randomUUID().toString();
        mFireBaseFireStore.collection("Users")
                .document(mCurrentUserId).collection("Main")
                .document(folderId).collection(folderId)
                .document(noteId).collection("Versions").document(noteVersionId)
                .set(new ContentItem(noteVersionId, title, bodyHtml, username, versionTimeNoted,
                attachmentUrl, attachmentName,
                audioDownloadUrl, audioZipDownloadUrl, audioZipFileName, headerImageDownloadUrl, videoUrl, mediaType, contentType, "", "", "", mCurrentUserId, 0));
        Toast.makeText(context, getResources().getString(R.string.note_saved_to) + " " + folderId, Toast.LENGTH_LONG).show();
        // History records a save plus an activity entry with the note's title.
        History history = new History(context);
        history.recordSave();
        history.recordActivity("created a note", title);
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        mFireBaseAnalytics.logEvent("new_note_saved", bundle);
        if (startedBySearch) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finishAffinity();
        } else {
            // A normal launch returns RESULT_OK to the caller, which can use it to refresh its
            // list. A search-started launch returns to MainActivity instead.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shared permission gate for both image pickers. If storage permission is missing, requestType
     * records which picker to open, so the permission callback can resume it. With permission, or
     * before API 23, the matching picker opens directly.
     */
    private void handleImage(boolean isSearchText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST);
                if (isSearchText) requestType = "searchTextImage";
                else requestType = "insertImage";
            } else {
                if (isSearchText) openFileChooserSearchTextImage();
                else openFileChooserImage();
            }
        } else {
            if (isSearchText) openFileChooserSearchTextImage();
            else openFileChooserImage();
        }
    }

    /**
     * Resumes the action that asked for a permission once it is granted. A denial, or a result
     * without exactly one grant entry, does nothing beyond the super call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestType != null) {
                        // "searchTextImage" opens the OCR picker and "attachment" opens the
                        // any-file picker. Every other value, including "insertImage", opens the
                        // plain image picker.
                        if (requestType.equals("searchTextImage")) {
                            openFileChooserSearchTextImage();
                        } else if (requestType.equals("attachment")) {
                            openFileChooserAny();
                        } else {
                            openFileChooserImage();
                        }
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The second switch runs independently of the first. A storage result reaches its default
        // branch and is passed to super there as well.
        switch (requestCode) {
            case PERMISSION_RECORD_AUDIO_REQUEST: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (audioRequestType != null) {
                        // "voiceNote" opens the external recorder. Any other value, as set by the
                        // speech-to-text option, starts speech recognition.
                        if(audioRequestType.equals("voiceNote")) {
                            recordAudio();
                        } else {
                            getSpeechInput();
                        }
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the listening panel and starts speech recognition. A non-empty final result is
     * HTML-encoded and appended to the body between double line breaks. Start-up failures show a
     * not-supported toast and hide the panel.
     */
    private void getSpeechInput() {
        Speech.init(context, getPackageName());
        final LinearLayout speechLayout = findViewById(R.id.speechLayout);
        speechLayout.setVisibility(View.VISIBLE);
        SpeechProgressView progressView = findViewById(R.id.speechProgress);
        try {
            Speech.getInstance().startListening(progressView, new SpeechDelegate() {
                @Override
                public void onStartOfSpeech() { /* unused */ }

                @Override
                public void onSpeechRmsChanged(float value) { /* unused */ }

                @Override
                public void onSpeechPartialResults(List<String> partialResults) { /* unused */ }

                @Override
                public void onSpeechResult(String result) {
                    // The panel is hidden on every final result, including an empty one, which
                    // adds nothing to the body.
                    speechLayout.setVisibility(View.GONE);
                    if (!result.equals("")) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(mEditor.getHtml()).append("<br><br>");
                        stringBuilder.append(TextUtils.htmlEncode(result)).append("<br><br>");
                        mEditor.setHtml(stringBuilder.toString());
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, R.string.note_speech_input_not_supported, Toast.LENGTH_LONG).show();
            speechLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Speech is initialised again here so that shutdown has an instance to act on whether or not
     * getSpeechInput ran during this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Speech.init(context, getPackageName());
        Speech.getInstance().shutdown();
    }

    /**
     * Dismissing the dialog on pause keeps it from outliving the window. Uploads carry on, and
     * their callbacks check for null before dismissing again.
     */
    public void onPause() {
        super.onPause();
        if(mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * Inflates the theme's options layout into the bottom sheet, then wires its search,
     * text-from-image and voice-to-text entries. The listeners are attached to views found in the
     * activity after the sheet view is shown.
     */
    private void openBottomSheet() {
        if (theme != null) {
            switch (theme) {
                case "light":
                case "purple":
                case "orange":
                case "pink":
                    bottomSheet.showWithSheetView(LayoutInflater.from(context).inflate(R.layout.options_note, bottomSheet, false));
                    break;
                case "dark":
                case "red":
                case "blue":
                case "green":
                    bottomSheet.showWithSheetView(LayoutInflater.from(context).inflate(R.layout.options_note_dark, bottomSheet, false));
                    break;
            }
        }
        ConstraintLayout buttonSearchNote = findViewById(R.id.containerSearchNote);
        // Without a purchase, opening the sheet starts the premium screen straight away and the
        // search entry gets no listener.
        if(hasPurchased || hasPurchasedSub) {
            buttonSearchNote.setOnClickListener(view -> {
                containerSearch.setVisibility(View.VISIBLE);
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            });
        } else {
            Intent intent = new Intent(context, BuyPremiumActivity.class);
            startActivity(intent);
        }
        // Text-from-image is not purchase-gated. It runs the image permission flow with
        // isSearchText true and then closes the sheet.
        ConstraintLayout buttonTextImage = findViewById(R.id.containerTextImage);
        buttonTextImage.setOnClickListener(view -> {
            handleImage(true);
            if (bottomSheet.isSheetShowing()) {
                bottomSheet.dismissSheet();
            }
        });
        ConstraintLayout buttonVoiceToText = findViewById(R.id.containerVoiceToText);
        // audioRequestType is set to "speechToText" before the permission check, so a later grant
        // starts recognition rather than the voice-note recorder. The sheet closes whether or not
        // permission is requested.
        buttonVoiceToText.setOnClickListener(view -> {
            audioRequestType = "speechToText";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_AUDIO_REQUEST);
                } else {
                    getSpeechInput();
                }
            } else {
                getSpeechInput();
            }
            if (bottomSheet.isSheetShowing()) {
                bottomSheet.dismissSheet();
            }
        });
    }
}
