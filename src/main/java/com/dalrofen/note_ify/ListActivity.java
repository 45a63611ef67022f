/*
 * Shows one list stored in Firestore at Users/{userId}/Main/{folderId}/{folderId}/{noteId}/List,
 * and lets the user add items to it, strike or unstrike them, set a header image and set a
 * reminder. onCreate reads the theme and dark-mode preferences and takes the title and ids from
 * the intent extras. It finds the user id through FirebaseAuth, or from preferences if there is no
 * signed-in user, and wires up the buttons before loadListItems binds the adapter. onStart and
 * onStop then attach and detach that adapter's live query. A picked header image goes from
 * onActivityResult to saveHeaderImage, which saves a local copy, and then to uploadImage, which
 * records the download URL. On back, the list's documents are fetched for LastEditedListener
 * before the screen closes.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalrofen.note_ify.actions.ActivityTracker;
import com.dalrofen.note_ify.actions.ClipboardHelper;
import com.dalrofen.note_ify.actions.NoteImageLoader;
import com.dalrofen.note_ify.actions.ReminderCallback;
import com.dalrofen.note_ify.actions.ReminderDialog;
import com.dalrofen.note_ify.actions.SearchSuggestions;
import com.dalrofen.note_ify.adapter.ListAdapter;
import com.dalrofen.note_ify.adapter.SearchArrayAdapter;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Item;
import com.dalrofen.note_ify.object.Reminder;
import com.dalrofen.note_ify.util.AppUtils;
import com.dalrofen.note_ify.view.CustomLayoutManager;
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
import java.util.Random;
import java.util.UUID;

/**
 * Implements ReminderCallback so that ReminderDialog can hand back the text of a reminder it sets,
 * which is kept for state saving.
 */
public class ListActivity extends AppCompatActivity implements ReminderCallback {

    /**
     * Refers to this activity, for use inside anonymous listeners, where a plain this would be the
     * listener object.
     */
    final Context context = this;
    private boolean darkMode;
    /**
     * Counter shown in groceryAmount for the next item. The buttons move it, decrementQuantity
     * keeps it at zero or above, and addListItem resets it to 0.
     */
    private int quantity = 0;
    private EditText titleField;
    private TextView reminderTextView;
    /**
     * Last reminder text reported through onReminderSet. It is saved in onSaveInstanceState and
     * restored in onCreate, and an empty string means none.
     */
    private String reminderString = "";
    private EditText costField;
    private AutoCompleteTextView searchField;
    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    private ImageView headerImage;
    private TextView groceryAmount;
    private ProgressDialog progressDialog;
    /**
     * Read from the intent extras. It picks whether back restarts MainActivity and closes the
     * task's activities, or just finishes this screen.
     */
    private boolean startedBySearch;

    FirebaseFirestore firestore;
    FirebaseAnalytics analytics;
    /**
     * Set from the signed-in FirebaseAuth user, otherwise from the "userId" preference. It can
     * remain null, so every Firestore path below is built only after a null check.
     */
    String userId;
    String userName;
    private String accentColor;
    /**
     * Used both as a document id and as the name of the subcollection under it. The default is
     * replaced only by a non-null "folderId" extra, so it is never null.
     */
    String folderId = "Notebook";
    /**
     * A fresh UUID for a new list, replaced by the "noteId" extra or by saved state. It keys the
     * Firestore list and the local reminder lookup.
     */
    String noteId = UUID.randomUUID().toString();
    /**
     * Header image download URL, either passed in or set after a successful upload. An empty value
     * means there is no image to load.
     */
    String headerImageUrl = "";
    String title = "";

    /**
     * Reads the inputs and writes one Item document under this list, then resets the quantity,
     * item and cost inputs. The Firestore set() is started but not awaited, so the inputs clear
     * before the write completes.
     */
    private void addListItem() {

        title = titleField.getText().toString().trim();

        // Unlike the title, the item name is not trimmed, so it is stored exactly as typed.
        String itemName = searchField.getText().toString();

        // This title default runs before the item-name check. An empty title therefore becomes
        // "New list" in the field even when the method then returns because no item name was
        // entered.
        if (TextUtils.isEmpty(title)) {
            title = "New list";
            titleField.setText("New list");
        }
        if (TextUtils.isEmpty(itemName)) {
            Toast.makeText(context, getResources().getString(R.string.toast_enter_item_name), Toast.LENGTH_LONG).show();
            return;
        }

        // folderId and noteId start non-null and are only ever replaced with non-null values, so
        // in practice this branch guards against a missing userId.
        if (userId == null || folderId == null || noteId == null) {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        } else {

            // Quantity is taken from the label text, not from the quantity field. The two stay in
            // step because every change to the field also rewrites the label, so two presses on
            // plus give "2".
            String itemQuantity = groceryAmount.getText().toString();
            String itemPrice = costField.getText().toString();
            // A new UUID serves as both the document id and the Item id, so adding the same name
            // twice creates two separate documents.
            String itemId = UUID.randomUUID().toString();

            final Item item = new Item(itemId, itemQuantity, itemName, false, itemPrice);

            firestore.collection("Users").document(userId).collection("Main").document(folderId).collection(folderId).document(noteId).collection("List").document(itemId).set(item);

            // Resets the field and the label together so the next item starts again at 0.
            quantity = 0;
            groceryAmount.setText("0");
            searchField.getText().clear();
            costField.getText().clear();

            // log analytics event
            Bundle bundle = new Bundle();
            bundle.putString("title", itemName);
            analytics.logEvent("list_item_added", bundle);
            new ActivityTracker(context).logHistory(true, "added a list item", itemName);
        }

        // Runs after both the error toast and the successful write, but not after the early return
        // for an empty item name.
        AppUtils.hideKeyboard(this);
    }

    /**
     * At 0 the guard skips the change, so pressing minus leaves the label at "0".
     */
    private void decrementQuantity() {
        // decrement quantity, never below 0
        if (quantity > 0) {
            quantity--;
            groceryAmount.setText(String.valueOf(quantity));
        }
    }

    /**
     * There is no upper limit. Each press adds one and rewrites the label.
     */
    private void incrementQuantity() {
        // increase quantity
        quantity++;
        groceryAmount.setText(String.valueOf(quantity));
    }

    /**
     * Re-reads the picked image from its URI and encodes it as JPEG at quality 100. It uploads the
     * bytes to Firebase Storage, then chains a request for the download URL. On success the URL
     * goes into headerImageUrl. This is called from the worker thread started in saveHeaderImage.
     */
    private void uploadImage(final Uri selectedImageUri) {

        try {
            // storage location for the uploaded image
            final StorageReference headerImageReference = FirebaseStorage
                    .getInstance()
                    .getReference("Users/" + userId + "/" + "Images/Content")
                    .child(System.currentTimeMillis() + ".jpeg");

            // load image
            Bitmap bitmap = null;
            // Both AppUtils helpers get 900 as their size argument. A failed load is only printed
            // and leaves bitmap null, which is handled just below.
            try {
                bitmap = AppUtils.loadBitmap(context, selectedImageUri, 900);
                if (bitmap != null) bitmap = AppUtils.resizeBitmap(bitmap, 900);
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                return;
            }
            byte[] data = baos.toByteArray();

            // The upload task is chained with continueWithTask, so the download URL is requested
            // only once putBytes has finished.
            headerImageReference.putBytes(data)
                    .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                            // Rethrowing turns a failed upload into a failed chained task. The
                            // failure listener then runs, and no download URL is requested for a
                            // file that was never stored.
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }

                            return headerImageReference.getDownloadUrl();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {

                            // onComplete runs for both success and failure, so the progress dialog
                            // is dismissed either way. Only a successful result updates
                            // headerImageUrl.
                            if (task.isSuccessful()) {
                                Uri downloadUri = task.getResult();
                                headerImageUrl = downloadUri.toString();
                            }

                            if (progressDialog != null) progressDialog.dismiss();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@androidx.annotation.NonNull Exception e) {
                            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills up to four slots of a dialog from the clipboard history that ClipboardHelper returns,
     * in list order. Tapping a filled slot copies that text into the item-name field and closes
     * the dialog.
     */
    private void showClipboardDialog() {

        final ArrayList<String> clips = new ClipboardHelper(context).getClipHistory();

        // Create alert dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.prompt_clipboard, null);
        final TextView clip1 = dialogView.findViewById(R.id.textViewClip1);
        final TextView clip2 = dialogView.findViewById(R.id.textViewClip2);
        final TextView clip3 = dialogView.findViewById(R.id.textViewClip3);
        final TextView clip4 = dialogView.findViewById(R.id.textViewClip4);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Each slot is guarded by the list size. With two stored clips, only clip1 and clip2 get
        // text and click handlers, and clip3 and clip4 keep whatever the layout gives them.
        if (!clips.isEmpty()) {
            clip1.setText(clips.get(0));
            clip1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchField.setText(clips.get(0));
                    dialog.dismiss();
                }
            });
        }
        if (clips.size() > 1) {
            clip2.setText(clips.get(1));
            clip2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchField.setText(clips.get(1));
                    dialog.dismiss();
                }
            });
        }
        if (clips.size() > 2) {
            clip3.setText(clips.get(2));
            clip3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchField.setText(clips.get(2));
                    dialog.dismiss();
                }
            });
        }
        if (clips.size() > 3) {
            clip4.setText(clips.get(3));
            clip4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchField.setText(clips.get(3));
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens the system content picker for any image type. Request code 1 is the value that
     * onActivityResult checks for.
     */
    private void openImagePicker() {

        AppUtils.hideKeyboard(this);

        // Open image picker
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Builds the ordered Firestore query for this list and binds it to the RecyclerView through a
     * ListAdapter, then attaches left and right swipe handling. It is called from onCreate, which
     * runs before onStart, so the adapter exists by the time onStart calls startListening. If an
     * id is missing or setup throws, listAdapter stays null and only a toast is shown.
     */
    private void loadListItems() {

        if (userId != null && folderId != null && noteId != null) {
            try {

                // query the list's items ordered by strike
                Query query = firestore.collection("Users")
                        .document(userId)
                        .collection("Main")
                        .document(folderId)
                        .collection(folderId)
                        .document(noteId)
                        .collection("List")
                        .orderBy("strike", Query.Direction.ASCENDING);

                // create FirestoreRecyclerOptions
                FirestoreRecyclerOptions<Item> options = new FirestoreRecyclerOptions.Builder<Item>()
                        .setQuery(query, Item.class)
                        .build();

                // create the list adapter
                listAdapter = new ListAdapter(options, context, firestore, userId, darkMode, folderId, noteId);

                recyclerView.setAdapter(listAdapter);

                // For swiping
                // swipe left to strike item
                new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // Returning false rejects any move, so items are never reordered by
                        // dragging.
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // The swiped row is identified by its adapter position, and striking it is
                        // delegated to ListAdapter.
                        listAdapter.strikeItem(viewHolder.getAdapterPosition());
                    }
                }).attachToRecyclerView(recyclerView);

                // swipe right to unstrike item
                new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // A right swipe calls unstrikeItem, the counterpart of the left-swipe
                        // handler above.
                        listAdapter.unstrikeItem(viewHolder.getAdapterPosition());
                    }
                }).attachToRecyclerView(recyclerView);
            } catch (Exception e) {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the progress dialog and writes the picked image as a JPEG into the app-private
     * "Images" directory. It displays that local file in the header, then uploads the image from
     * the original URI on a new thread. The dialog is dismissed by the upload callbacks.
     */
    private void saveHeaderImage(Uri uri) {

        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_uploading_image));
        progressDialog.show();

        // nextInt(9000000) returns 0 to 8999999, so adding 1000000 always gives a seven-digit
        // name. For example, 0 gives "1000000" and 8999999 gives "9999999".
        String imageId = Integer.toString(new Random().nextInt(9000000) + 1000000);

        // load image
        Bitmap bitmap = null;
        try {
            bitmap = AppUtils.loadBitmap(context, uri, 900);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // save image to phone
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageId + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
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

        // Set image to the header
        Picasso.get().load(mypath).into(headerImage);

        // upload to Firebase
        new Thread(() -> uploadImage(uri)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code 1 with RESULT_OK is handled, so a cancelled pick does
        // nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            // add selected image data
            if (data != null) {
                saveHeaderImage(data.getData());
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Closes the screen. If the title is not empty, it first builds a timestamp string and starts
     * a fetch of all of this list's item documents. The query result and the string go to
     * LastEditedListener, together with this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        title = titleField.getText().toString().trim();

        // hand the current date and time to the listener of the list's items
        if (!TextUtils.isEmpty(title)) {
            Calendar cal = Calendar.getInstance();
            // The string is the date in year-month-day order, then the localized R.string.date_at
            // word, then a 24-hour hour:minute time, joined by spaces. The formatters use the
            // device's default locale.
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
            String dateTime = sdf_date.format(cal.getTime()) + " " + getResources().getString(R.string.date_at) + " " + sdf_time.format(cal.getTime());

            if (userId != null && folderId != null && noteId != null) {

                firestore.collection("Users")
                        .document(userId)
                        .collection("Main")
                        .document(folderId)
                        .collection(folderId)
                        .document(noteId)
                        .collection("List")
                        .get()
                        .addOnCompleteListener(new LastEditedListener(this, dateTime));
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }

        // When opened from search, this starts MainActivity and then finishAffinity closes this
        // task's activities. Otherwise only this screen is finished.
        if (startedBySearch) {
            startActivity(new Intent(context, MainActivity.class));
            finishAffinity();
        } else {
            finish();
        }

        AppUtils.hideKeyboard(this);
    }

    /**
     * Applies the theme, layout and window colours first, then reads the list's identity from the
     * extras and resolves the user. It wires every control and loads any reminder and header
     * image. loadListItems runs once everything it needs has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // set user info
        SharedPreferences prefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        userName = prefs.getString("userName", "");
        accentColor = prefs.getString("accentColor", "default");
        darkMode = prefs.getBoolean("darkModeOn", true);

        if (accentColor != null) {
            // The accent preference chooses the theme style. "default" and any unknown value fall
            // through to NoActionBar.
            switch (accentColor) {
                // set theme from the accent color
                case "red":
                    setTheme(R.style.Red);
                    break;
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                case "yellow":
                    setTheme(R.style.Yellow);
                    break;
                case "pink":
                    setTheme(R.style.Pink);
                    break;
                default:
                    setTheme(R.style.NoActionBar);
                    break;
            }
        }
        // setTheme is called before super.onCreate so that the chosen style applies to the window
        // and to the views inflated below.
        super.onCreate(savedInstanceState);

        // set the layout Dark or Regular
        if (darkMode) {
            setContentView(R.layout.activity_list_dark);

            getWindow().setNavigationBarColor(ContextCompat.getColor(context, android.R.color.black));
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            setContentView(R.layout.activity_list);

            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requires API 23. Older versions cannot show dark
            // status icons, so they colour the status bar with the accent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // if device runs on Android v6.0+
                // set colors for status bar
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                // set images for status bar to black
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else { // if device runs on lower version of Android
                // set colors for status bar
                if (accentColor != null) {
                    switch (accentColor) {
                        case "red":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.reminder));
                            break;
                        case "orange":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.voiceNote));
                            break;
                        case "yellow":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingYellow));
                            break;
                        case "blue":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingBlue));
                            break;
                        case "pink":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingPink));
                            break;
                        default:
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
                            break;
                    }
                }
            }
        }

        DatabaseRepository databaseRepository = new DatabaseRepository(getApplication());

        // Each extra overrides its field only when present and non-null, so a new list keeps its
        // defaults. A missing "startedBySearch" reads as false.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("title") != null) title = extras.getString("title");
            if (extras.getString("folderId") != null) folderId = extras.getString("folderId");
            if (extras.getString("noteId") != null) noteId = extras.getString("noteId");
            if (extras.getString("headerImageDownloadUrl") != null) headerImageUrl = extras.getString("headerImageDownloadUrl");
            startedBySearch = extras.getBoolean("startedBySearch");
        }
        // A recreated screen keeps the list's id, so its items and reminder stay with it.
        if (savedInstanceState != null) noteId = savedInstanceState.getString("noteId", noteId);

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.setOutlineProvider(null);

        // Created here, before any image can be picked, because saveHeaderImage shows this dialog
        // without a null check.
        progressDialog = new ProgressDialog(context);

        titleField = findViewById(R.id.edit_text_title);
        reminderTextView = findViewById(R.id.reminderTextView);
        CardView reminderCardView = findViewById(R.id.cardReminderIcon);
        // Hidden until a stored reminder for this list is found further down.
        reminderTextView.setVisibility(View.GONE);

        titleField.setText(title);

        // initialize Firestore and userId
        firestore = FirebaseFirestore.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) userId = user.getUid();
        // The stored preference is used only when no signed-in user provided an id.
        if (userId == null) userId = prefs.getString("userId", null);

        // quit activity
        ImageView backBtn = findViewById(R.id.imageButtonBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });

        // paste from clipboard history
        ImageView pasteBtn = findViewById(R.id.imageViewPaste);
        pasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClipboardDialog();
            }
        });

        // set reminder for list
        reminderCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a reminder needs a list title
                title = titleField.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(context, getResources().getString(R.string.toast_enter_list_title), Toast.LENGTH_LONG).show();
                } else {
                    // This activity is passed as the ReminderCallback so the dialog can report the
                    // reminder text through onReminderSet.
                    new ReminderDialog(ListActivity.this, accentColor, noteId, title, reminderTextView, ListActivity.this).showDatePicker();
                }
            }
        });

        // info button
        ImageView infoBtn = findViewById(R.id.imageViewHelp);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The help dialog cannot be dismissed by tapping outside it or pressing back, only
                // by OK.
                builder.setCancelable(false);
                builder.setTitle(R.string.list_help_button);
                builder.setMessage(R.string.toast_list_help);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // initialize the autocomplete text view
        searchField = findViewById(R.id.searchField);

        // get suggestions
        SearchArrayAdapter adapter = new SearchArrayAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1, SearchSuggestions.getSuggestions(context));
        searchField.setAdapter(adapter);

        groceryAmount = findViewById(R.id.grocery_amount);
        costField = findViewById(R.id.edit_text_cost);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CustomLayoutManager(context));

        Button incrementBtn = findViewById(R.id.button_increase);
        incrementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementQuantity();
            }
        });

        Button decrementBtn = findViewById(R.id.button_decrease);
        decrementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementQuantity();
            }
        });

        Button addBtn = findViewById(R.id.button_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addListItem();
            }
        });

        // change button colors based on accent color
        final Button increaseBtn = findViewById(R.id.button_increase);
        final Button decreaseBtn = findViewById(R.id.button_decrease);
        final Button add_btn = findViewById(R.id.button_add);
        final HorizontalScrollView horizontalScrollView = findViewById(R.id.horizontalScrollView);
        // Each accent case gives the three buttons the matching rounded drawable and tint, then
        // recolours the horizontal scroll thumb through reflection. The reflection goes View's
        // private mScrollCache, then its scrollBar, then setHorizontalThumbDrawable. Each step is
        // null-checked, and any exception is printed, which leaves the default thumb.
        if (accentColor != null) {
            switch (accentColor) {
                case "red":
                    increaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_red));
                    increaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    decreaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_red));
                    decreaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    add_btn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_red));
                    add_btn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    try {
                        // getDeclaredField throws if the platform lacks the field. The catch below
                        // absorbs that, so the button styling above still applies.
                        Field field = View.class.getDeclaredField("mScrollCache");
                        field.setAccessible(true);
                        Object scrollabilityCache = field.get(horizontalScrollView);
                        Field scrollBarField;
                        if (scrollabilityCache != null) {
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        } else {
                            scrollBarField = null;
                        }
                        Object scrollBar;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        } else {
                            scrollBar = null;
                        }
                        Method method;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        } else {
                            method = null;
                        }
                        if (method != null) {
                            method.setAccessible(true);
                            // Resources.getDrawable on a colour resource returns a ColorDrawable,
                            // so the thumb becomes a solid block of the accent colour.
                            method.invoke(scrollBar, getResources().getDrawable(R.color.reminder));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Same pattern as the red case, using the orange drawable and the voiceNote
                // colour.
                case "orange":
                    increaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_orange));
                    increaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    decreaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_orange));
                    decreaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    add_btn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_orange));
                    add_btn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    try {
                        Field field = View.class.getDeclaredField("mScrollCache");
                        field.setAccessible(true);
                        Object scrollabilityCache = field.get(horizontalScrollView);
                        Field scrollBarField;
                        if (scrollabilityCache != null) {
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        } else {
                            scrollBarField = null;
                        }
                        Object scrollBar;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        } else {
                            scrollBar = null;
                        }
                        Method method;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        } else {
                            method = null;
                        }
                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.voiceNote));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Same pattern, using the yellow drawable and handWritingYellow.
                case "yellow":
                    increaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_yellow));
                    increaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    decreaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_yellow));
                    decreaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    add_btn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_yellow));
                    add_btn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    try {
                        Field field = View.class.getDeclaredField("mScrollCache");
                        field.setAccessible(true);
                        Object scrollabilityCache = field.get(horizontalScrollView);
                        Field scrollBarField;
                        if (scrollabilityCache != null) {
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        } else {
                            scrollBarField = null;
                        }
                        Object scrollBar;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        } else {
                            scrollBar = null;
                        }
                        Method method;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        } else {
                            method = null;
                        }
                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.handWritingYellow));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Same pattern, using the pink drawable and handWritingPink.
                case "pink":
                    increaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_pink));
                    increaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    decreaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_pink));
                    decreaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    add_btn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_pink));
                    add_btn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    try {
                        Field field = View.class.getDeclaredField("mScrollCache");
                        field.setAccessible(true);
                        Object scrollabilityCache = field.get(horizontalScrollView);
                        Field scrollBarField;
                        if (scrollabilityCache != null) {
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        } else {
                            scrollBarField = null;
                        }
                        Object scrollBar;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        } else {
                            scrollBar = null;
                        }
                        Method method;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        } else {
                            method = null;
                        }
                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.handWritingPink));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Same pattern, using the blue drawable and handWritingBlue.
                case "blue":
                    increaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_blue));
                    increaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    decreaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_blue));
                    decreaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    add_btn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_blue));
                    add_btn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    try {
                        Field field = View.class.getDeclaredField("mScrollCache");
                        field.setAccessible(true);
                        Object scrollabilityCache = field.get(horizontalScrollView);
                        Field scrollBarField;
                        if (scrollabilityCache != null) {
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        } else {
                            scrollBarField = null;
                        }
                        Object scrollBar;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        } else {
                            scrollBar = null;
                        }
                        Method method;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        } else {
                            method = null;
                        }
                        if (method != null) {
                            method.setAccessible(true);
                            method.invoke(scrollBar, getResources().getDrawable(R.color.handWritingBlue));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Covers "default" and any value not matched above, using the accent drawable and
                // colorAccent.
                default:
                    increaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_accent));
                    increaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    decreaseBtn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_accent));
                    decreaseBtn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    add_btn.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_accent));
                    add_btn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    try {
                        Field field = View.class.getDeclaredField("mScrollCache");
                        field.setAccessible(true);
                        Object scrollabilityCache = field.get(horizontalScrollView);
                        Field scrollBarField;
                        if (scrollabilityCache != null) {
                            scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
                        } else {
                            scrollBarField = null;
                        }
                        Object scrollBar;
                        if (scrollBarField != null) {
                            scrollBarField.setAccessible(true);
                            scrollBar = scrollBarField.get(scrollabilityCache);
                        } else {
                            scrollBar = null;
                        }
                        Method method;
                        if (scrollBar != null) {
                            method = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        } else {
                            method = null;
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

        headerImage = findViewById(R.id.imageViewHeader);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above, a missing storage permission triggers a request with code
                // 11. The picker then opens only from onRequestPermissionsResult once the
                // permission is granted. Older versions open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 11);
                    } else {
                        openImagePicker();
                    }
                } else {
                    openImagePicker();
                }
            }
        });

        // the default header images are not loaded
        if (headerImageUrl != null && !headerImageUrl.equals("")
                && !headerImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=DOWNLOAD_TOKEN_1")
                && !headerImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=DOWNLOAD_TOKEN_2")
                && !headerImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=DOWNLOAD_TOKEN_3")
                && !headerImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=DOWNLOAD_TOKEN_4")
                && !headerImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/PROJECT_ID.appspot.com/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=DOWNLOAD_TOKEN_5")) {
            new NoteImageLoader(context, headerImageUrl, headerImage, 900).loadImage();
        }

        // The reminder is looked up in the local database by noteId. A new list with a fresh UUID
        // normally finds none, and the label stays hidden.
        Reminder reminder = databaseRepository.getReminder(noteId);

        if (reminder != null) {
            // The label reads the reminder's time, the localized R.string.reminder_on word, then
            // its date.
            String reminderLabel = reminder.getTime() + " " + getResources().getString(R.string.reminder_on) + " " + reminder.getDate();
            reminderTextView.setVisibility(View.VISIBLE);
            reminderTextView.setText(reminderLabel);
        }

        // Runs only after userId, folderId, noteId and recyclerView are all set, because the query
        // and the adapter are built from them.
        loadListItems();

        // Restored text is applied after the database label, so a reminder set before recreation
        // replaces it. A missing value is treated as empty and changes nothing.
        if (savedInstanceState != null) {

            reminderString = savedInstanceState.getString("reminderString");

            if (reminderString == null) reminderString = "";
            if (reminderString != null && !reminderString.equals("")) reminderTextView.setText(reminderString);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        // Only code 11, the header-image storage request, is handled here. A denial or an empty
        // result silently does nothing, and other codes go to the superclass.
        if (requestCode == 11) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Restored in onCreate so the reminder text and the list's id survive rotation or process
        // recreation.
        outState.putString("reminderString", reminderString);
        outState.putString("noteId", noteId);
    }

    /**
     * Starts the adapter's live query so that Firestore changes show in the list. The null check
     * covers the case where loadListItems could not build the adapter.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (listAdapter != null) {
            listAdapter.startListening();
        }
    }

    /**
     * Stops the live query while the screen is not visible. It is restarted in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (listAdapter != null) {
            listAdapter.stopListening();
        }
    }

    /**
     * Only records the text so that onSaveInstanceState can keep it. The label itself is not
     * changed here.
     */
    @Override
    public void onReminderSet(String reminderString) {
        this.reminderString = reminderString;
    }
}
