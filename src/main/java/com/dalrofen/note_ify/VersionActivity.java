/*
 * Shows the saved versions of one note as a Firestore-backed list or two-column grid, and lets the
 * user restore or delete a version from a bottom sheet. onCreate reads theme and layout
 * preferences, takes the note and folder ids from the launching intent, resolves the user id,
 * styles the screen and then calls loadVersions. loadVersions builds a query on the note's
 * Versions collection and replaces the adapter, whose click, long-click and menu listeners open a
 * version or pass it to showVersionSheet. The adapter listens only between onStart and onStop. The
 * grid/list toggle stores its choice in shared preferences and rebuilds the adapter.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.dalrofen.note_ify.actions.NoteSaver;
import com.dalrofen.note_ify.adapter.NotesAdapter;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.view.CustomLayoutManager;

/**
 * Expects the extras "noteId" and "folderId" and an optional "startedBySearch", and reads the
 * "sharedPrefs" keys "accentColor", "darkModeOn", "gridOnVersionActivity" and "userId".
 */
public class VersionActivity extends AppCompatActivity {

    /**
     * The activity itself, kept in a field so anonymous listeners can pass it where a Context is
     * needed without writing VersionActivity.this.
     */
    private final Context context = this;
    /**
     * userId comes from the signed-in Firebase user, or from preferences if there is none. noteId
     * and folderId come from the intent extras and stay null if the extras are absent, in which
     * case loadVersions shows only an error toast.
     */
    private String userId, noteId, folderId;
    /**
     * All three flags are set once in onCreate, except gridLayout, which the list/grid button
     * flips. darkMode and gridLayout are passed on to each new NotesAdapter.
     */
    private boolean darkMode, startedBySearch, gridLayout;
    /**
     * Holds the stored accent name; only "pink", "blue", "yellow", "orange" and "red" get their
     * own colours, and any other value, such as the default "default", gets the plain theme.
     */
    private String accentColor;
    private ImageButton backButton;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private FirebaseFirestore firestore;
    private FirebaseAnalytics analytics;
    private DatabaseRepository noteDatabase;
    private NotesAdapter notesAdapter;
    /**
     * The bottom sheet used by showVersionSheet. onBackPressed checks it first, so Back closes an
     * open sheet before it leaves the screen.
     */
    private BottomSheetLayout bottomSheet;
    private TextView titleView;
    private RecyclerView recyclerView;

    @Override
    public void onBackPressed() {
        // Three cases: an open sheet is only dismissed; a screen opened from search goes to
        // MainActivity and closes the whole task; otherwise the normal Back behaviour runs.
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else if (startedBySearch) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);

            // finishAffinity clears this activity and the ones below it in the same task, so
            // MainActivity becomes the only screen left.
            finishAffinity();
        }else {
            super.onBackPressed();
            // finish is called right after super.onBackPressed, so this activity is finished in
            // this branch as well.
            finish();
        }
    }

    /**
     * Sets the dark colours on the system bars and on the views found in onCreate. It must run
     * after those views are assigned, or the setters throw on null fields.
     */
    private void applyDarkTheme() {

        // Set dark tints
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, android.R.color.black));
        getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));
        // Clears any light-status-bar flag so the status bar icons draw light against the dark
        // primary colour.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // Set colors
        coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        ImageViewCompat.setImageTintList(backButton, ContextCompat.getColorStateList(context, R.color.darkModeText));
        titleView.setTextColor(getResources().getColor(R.color.darkModeText));
    }

    /**
     * On API 23 and above the status bar takes the primary colour with dark icons. Older releases
     * lack that flag, so there the status bar takes the accent colour chosen in preferences
     * instead.
     */
    private void applyLightTheme() {

        // Check if SDK 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Set tints
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M) on, which is why this call
            // sits inside the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }else {

            // If accentColor is null, the status bar keeps the colour it already has; the switch
            // would throw on a null String.
            if (accentColor != null) {

                // Set status bar color
                switch (accentColor) {
                    case "pink":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingPink));
                        break;
                    case "blue":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingBlue));
                        break;
                    case "yellow":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingYellow));
                        break;
                    case "orange":
                        // Orange and red reuse the colours named for voice notes and reminders, so
                        // this status bar matches those accents elsewhere in the app.
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.voiceNote));
                        break;
                    case "red":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.reminder));
                        break;
                    default:
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
                        break;
                }
            }
        }

        // Set colors
        coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ImageViewCompat.setImageTintList(backButton, ContextCompat.getColorStateList(context, R.color.textPrimary));
        titleView.setTextColor(getResources().getColor(R.color.textPrimary));
    }

    /**
     * Takes a version mapped from a list item. A null version does nothing at all. The sheet must
     * be shown before the lookups below, because findViewById only finds the restore and bin
     * containers once the inflated sheet sits inside the activity's view tree.
     */
    private void showVersionSheet(Note note) {
        if (note != null) {

            // Display bottom sheet
            try {

                // Check dark mode
                if (darkMode) {

                    // Inflate dark mode bottom sheet
                    bottomSheet.showWithSheetView(LayoutInflater.from(context).inflate(R.layout.bottom_sheet_versions_dark, bottomSheet, false));

                }else {

                    // Inflate light mode bottom sheet
                    bottomSheet.showWithSheetView(LayoutInflater.from(context).inflate(R.layout.bottom_sheet_versions, bottomSheet, false));

                }

                // Get id's
                ConstraintLayout containerRestore = findViewById(R.id.containerRestore);
                // If either container is missing from the inflated layout, findViewById returns
                // null, setOnClickListener throws, and the catch block below shows an error toast.
                ConstraintLayout containerBin = findViewById(R.id.containerBin);

                // Restore version
                containerRestore.setOnClickListener(new View.OnClickListener() {
                    // Restore writes the version's content over the live note, using this screen's
                    // noteId and folderId and not the version's own id, so the main document keeps
                    // its path.
                    @Override
                    public void onClick(View view) {

                        // Create updated Note object
                        Note updatingNote = new Note(
                                noteId,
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
                                folderId
                        );

                        // Update main copy
                        firestore.collection("Users")
                                .document(userId)
                                .collection("Main")
                                .document(folderId)
                                .collection(folderId)
                                .document(noteId)
                                .set(updatingNote);

                        // Check if note is favourited
                        DocumentReference favourite =
                                firestore.collection("Users")
                                .document(userId)
                                .collection("Favourites")
                                .document(noteId);

                        // Check if favourite exists
                        favourite.get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    // Runs asynchronously after the navigation below has started.
                                    // A failed read or a missing favourite document skips the
                                    // favourite update and the analytics event.
                                    @Override
                                    public void onComplete(Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful() && task.getResult().exists()) {

                                            // Update favourite copy
                                            Favourite updatingFavourite =
                                                    new Favourite(
                                                            noteId,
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
                                                            folderId
                                                    );

                                            // Update favourite
                                            favourite.set(updatingFavourite);

                                            // Save note to versions
                                            firestore.collection("Users")
                                                    .document(userId)
                                                    .collection("Favourites")
                                                    .document(noteId)
                                                    .collection("Versions")
                                                    .document()
                                                    .set(
                                                            new Favourite(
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
                                                                    folderId
                                                            )
                                                    );

                                            // Log event
                                            Bundle version_restored_bundle = new Bundle();
                                            // The event carries only the restored title.
                                            version_restored_bundle.putString("title", note.getTitle());
                                            analytics.logEvent("version_restored", version_restored_bundle);
                                        }
                                    }
                                });

                        // Start MainActivity
                        Intent intent = new Intent(context, MainActivity.class);
                        // MainActivity starts and the task is cleared at once, without waiting for
                        // any of the Firestore writes above.
                        startActivity(intent);
                        finishAffinity();

                        // Notify user
                        Toast toast =
                                Toast.makeText(context,
                                        (getResources().getString(R.string.activity_versions_toast_restored_to) + " " + folderId),
                                        Toast.LENGTH_LONG);
                        // The toast names the folder the note was restored to, for example
                        // "<restored text> Work" when folderId is "Work".
                        toast.show();

                        // Close bottom sheet
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }
                    }
                });

                // Delete version
                containerBin.setOnClickListener(new View.OnClickListener() {
                    // Deletion waits for confirmation in a dialog. The sheet is closed as soon as
                    // the dialog is shown, not after the user answers.
                    @Override
                    public void onClick(View view) {

                        // Confirm version deletion
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setTitle(R.string.activity_versions_dialog_delete_version_title);
                        dialogBuilder.setMessage(R.string.activity_versions_dialog_delete_version_message);
                        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            // Only the OK button deletes; the user's choice of version is held by
                            // the captured note.
                            public void onClick(DialogInterface dialog, int which) {

                                // Delete the selected version
                                firestore.collection("Users")
                                        .document(userId)
                                        .collection("Main")
                                        .document(folderId)
                                        .collection(folderId)
                                        .document(noteId)
                                        .collection("Versions")
                                        .document(note.getNoteId())
                                        .delete()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                // Notify user
                                                Toast toast =
                                                        Toast.makeText(context,
                                                                getResources().getString(R.string.activity_versions_toast_version_deleted),
                                                                Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {

                                                // Notify user
                                                Toast toast =
                                                        Toast.makeText(context,
                                                                getResources().getString(R.string.activity_versions_toast_version_delete_error),
                                                                Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        });

                                // Dismisses the dialog straight away; the success or failure toast
                                // comes later from the Firestore callbacks.
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            // The empty listener still adds a Cancel button, and the dialog closes
                            // when it is pressed.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialogBuilder.show();

                        // Close bottom sheet
                        if (bottomSheet.isSheetShowing()) {
                            // dialogBuilder.show() returns before the user decides, so this runs
                            // while the dialog is still on screen.
                            bottomSheet.dismissSheet();
                        }
                    }
                });

            } catch (Exception e) {

                // Notify user
                Toast toast =
                        Toast.makeText(context,
                                getResources().getString(R.string.toast_an_error_occurred),
                                Toast.LENGTH_LONG);
                toast.show();

                // Any exception from inflating or wiring the sheet is caught here, so the activity
                // keeps running and only a toast and stack trace result.
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs all three ids. If any is null it shows an error toast and leaves the current adapter
     * as it was. onCreate calls it once, and the grid/list toggle calls it again so the new
     * adapter gets the current gridLayout.
     */
    private void loadVersions() {

        // Check required ids
        if (userId != null &&
                folderId != null &&
                noteId != null) {

            // Get versions from Firestore
            Query query =
                    firestore.collection("Users")
                    .document(userId)
                    .collection("Main")
                    .document(folderId)
                    .collection(folderId)
                    .document(noteId)
                    .collection("Versions")
                    .orderBy("datePublished", Query.Direction.DESCENDING);

            // Build adapter options
            FirestoreRecyclerOptions<Note> options =
                    new FirestoreRecyclerOptions.Builder<Note>()
                            .setQuery(query, Note.class)
                            .build();

            // The previous adapter is stopped before it is replaced, so its Firestore listener
            // does not keep running after the toggle builds a new one.
            if (notesAdapter != null) {
                notesAdapter.stopListening();
            }

            // The adapter gets the current darkMode, accentColor and gridLayout values. A later
            // change to those fields only takes effect on the next loadVersions call.
            notesAdapter =
                    new NotesAdapter(
                            options,
                            this,
                            firestore,
                            userId,
                            analytics,
                            folderId,
                            darkMode,
                            noteDatabase,
                            true,
                            accentColor,
                            gridLayout
                    );

            notesAdapter.stopListening();
            recyclerView.setAdapter(notesAdapter);
            // Listening starts once the adapter is attached. onStop and onStart then pause and
            // resume it with the activity's visibility.
            notesAdapter.startListening();

            // Notes adapter listeners
            notesAdapter.setClickListener(new NotesAdapter.OnItemClickListener() {
                // A tap opens the version for viewing. The live note's id and folder are passed
                // along, so the opened screen knows which note the version belongs to.
                @Override
                public void onItemClick(DocumentSnapshot documentSnapshot, int position) {

                    // Snapshot to Note object
                    Note selectedNote = documentSnapshot.toObject(Note.class);

                    // toObject returns null for a snapshot with no data. Such a tap is ignored.
                    if (selectedNote != null) {

                        NoteSaver noteSaver = new NoteSaver(VersionActivity.this);
                        noteSaver.openNote(
                                selectedNote,
                                folderId,
                                false,
                                true,
                                noteId
                                );
                    }
                }
            });

            // Long press and the item menu lead to the same restore/delete sheet. A null mapping
            // reaches showVersionSheet, which then does nothing.
            notesAdapter.setLongClickListener(new NotesAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(DocumentSnapshot documentSnapshot, int position) {

                    // Snapshot to Note object
                    Note selectedNote = documentSnapshot.toObject(Note.class);
                    showVersionSheet(selectedNote);
                }
            });

            notesAdapter.setMenuListener(new NotesAdapter.OnMenuClickListener() {
                @Override
                public void onMenuClick(DocumentSnapshot documentSnapshot, int position) {

                    // Snapshot to Note object
                    Note selectedNote = documentSnapshot.toObject(Note.class);
                    showVersionSheet(selectedNote);
                }
            });

        }else {

            // Notify user
            Toast toast =
                    Toast.makeText(context,
                            getResources().getString(R.string.toast_an_error_occurred),
                            Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The order matters. Preferences are read and the theme is set before super.onCreate, views
     * are looked up after setContentView, and the theme methods and loadVersions run only after
     * the views and layout managers they use are in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Load data from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        accentColor = prefs.getString("accentColor", "default");
        // Dark mode and grid layout both default to true when the keys have never been written.
        darkMode = prefs.getBoolean("darkModeOn", true);
        gridLayout = prefs.getBoolean("gridOnVersionActivity", true);

        // Apply theme for the accent colour
        if (accentColor != null) {
            // setTheme is called before super.onCreate and setContentView, so the chosen style
            // applies to the views inflated from activity_version.
            switch (accentColor) {
                case "red":
                    setTheme(R.style.Red);
                    break;
                case "pink":
                    setTheme(R.style.Pink);
                    break;
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                case "yellow":
                    setTheme(R.style.Yellow);
                    break;
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                default:
                    // Any name other than the five listed, including the default "default", uses
                    // NoActionBar.
                    setTheme(R.style.NoActionBar);
                    break;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        // Get bundle
        Bundle extras = getIntent().getExtras();

        // Check if extras exists
        if (extras != null) {

            // Get data from bundle
            noteId = extras.getString("noteId");
            folderId = extras.getString("folderId");
            // getBoolean returns false when "startedBySearch" is absent, so Back then behaves
            // normally.
            startedBySearch = extras.getBoolean("startedBySearch");
        }

        // Instantiate local database
        noteDatabase = new DatabaseRepository(getApplication());

        // Initialise Firebase variables
        firestore = FirebaseFirestore.getInstance();
        // Both are singletons from the Firebase SDKs, shared with the adapter and the listeners
        // below.
        analytics = FirebaseAnalytics.getInstance(context);

        // Find signed in user
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            // The authenticated uid takes priority; the stored "userId" preference is used only
            // when no user is signed in.
            userId = user.getUid();
        }

        // Find userId
        if (userId == null) {
            // If both sources are empty, userId stays null and loadVersions shows the error toast
            // instead of querying.
            userId = prefs.getString("userId", null);
        }

        // Get id's
        backButton = findViewById(R.id.imageButtonBack);

        // Set listeners
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the same logic as the system Back key, so an open sheet is closed
                // first.
                onBackPressed();
            }
        });

        // Initialise layout variables
        bottomSheet = findViewById(R.id.bottomsheet);
        coordinatorLayout = findViewById(R.id.container);
        titleView = findViewById(R.id.textViewActivity);
        appBarLayout = findViewById(R.id.appBarLayout);
        // With a null outline provider the app bar casts no shadow, so it blends with the
        // container background.
        appBarLayout.setOutlineProvider(null); // Remove elevation shadow

        // Set grid/list button
        ImageView listGridButton = findViewById(R.id.imageViewListGrid);
        // The button shows the layout it will switch to: a list icon while the grid is active and
        // a grid icon while the list is active, in white or black variants for dark or light mode.
        if (darkMode) {
            if (gridLayout) {
                listGridButton.setImageResource(R.drawable.icon_list_white);
            }else {
                listGridButton.setImageResource(R.drawable.icon_grid_light);
            }
        }else {
            if (gridLayout) {
                listGridButton.setImageResource((R.drawable.icon_list_black));
            }else {
                listGridButton.setImageResource(R.drawable.icon_grid_dark);
            }
        }

        // Define layout managers for the feed
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(
                        this,
                        2,
                        RecyclerView.VERTICAL,
                        false
                );

        // Both managers are built once and reused by the toggle, so switching does not create new
        // instances each time.
        CustomLayoutManager customLayoutManager =
                new CustomLayoutManager(
                        this
                );

        // Each tap flips gridLayout, swaps the layout manager, rebuilds the adapter through
        // loadVersions, saves the choice and updates the icon. apply() writes the preference
        // asynchronously.
        listGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // prefs is the local from the top of onCreate; the anonymous class can capture it
                // because it is effectively final.
                SharedPreferences.Editor editor = prefs.edit();

                // Check grid/list
                if (gridLayout) {

                    // Change to list
                    gridLayout = false;
                    // recyclerView is read when the button is tapped, and by then it has been
                    // assigned further down in onCreate.
                    recyclerView.setLayoutManager(customLayoutManager);
                    loadVersions();

                    // Save preference
                    editor.putBoolean("gridOnVersionActivity", gridLayout);
                    editor.apply();

                    // Set icon color
                    if (darkMode) {
                        listGridButton.setImageResource(R.drawable.icon_grid_light);
                    }else {
                        listGridButton.setImageResource(R.drawable.icon_grid_dark);
                    }

                }else {

                    // Change to grid
                    gridLayout = true;
                    recyclerView.setLayoutManager(gridLayoutManager);
                    loadVersions();

                    // Save preference
                    editor.putBoolean("gridOnVersionActivity", gridLayout);
                    editor.apply();

                    // Set icon color
                    if (darkMode) {
                        listGridButton.setImageResource((R.drawable.icon_list_white));
                    }else {
                        listGridButton.setImageResource(R.drawable.icon_list_black);
                    }
                }
            }
        });

        // Set up recycler view
        recyclerView = findViewById(R.id.recyclerView);
        // setHasFixedSize tells RecyclerView that changes to the adapter's contents will not
        // change the size of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        // The default animator is a SimpleItemAnimator, and turning off change animations stops
        // items from flashing when a listened-to document updates in place. The null check covers
        // a removed animator.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Check if grid or list
        if (gridLayout) {

            // Set to grid
            recyclerView.setLayoutManager(gridLayoutManager);
        }else {

            // Set to list
            recyclerView.setLayoutManager(customLayoutManager);
        }

        // Check dark mode
        if (darkMode) {

            // Use dark mode theme
            applyDarkTheme();
        }else {

            // Use light mode theme
            applyLightTheme();
        }

        // Fetch notes for the recycler view
        loadVersions();

        // Log event
        Bundle version_bundle = new Bundle();
        // noteId can be null here if no extras were passed; the event is logged either way.
        version_bundle.putString(FirebaseAnalytics.Param.CONTENT_ID, noteId);
        analytics.logEvent("versions_viewed", version_bundle);
    }

    /**
     * Resumes the Firestore listener stopped in onStop. The null check covers an adapter that
     * loadVersions never created because an id was missing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (notesAdapter != null) {
            notesAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the adapter's listener while the activity is not visible.
        if (notesAdapter != null) {
            notesAdapter.stopListening();
        }
    }
}
