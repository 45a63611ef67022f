/*
 * Runs a handwriting screen where a HandwritingView sits on top of an ImageView background. The
 * user picks the background (two line patterns, a sticky image, a plain colour or a picked photo),
 * a pen or brush width and one of eight colours. Shared preferences supply theme, dark mode and
 * user name, and the intent extras supply folder, note id and whether the screen was opened from
 * search. Leaving always passes through a save-or-discard dialog: saving captures the drawing
 * container as a bitmap, uploads it to Firebase Storage on a worker thread, hands the result to
 * HandWritingUploadListener, and then closes the screen. Background, colour and pen choices live
 * in fields that onSaveInstanceState writes out and onCreate reads back to rebuild the same view.
 */
package com.dalrofen.note_ify;

import android.Manifest;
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
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalrofen.note_ify.actions.ActivityTracker;
import com.dalrofen.note_ify.actions.NoteImageLoader;
import com.dalrofen.note_ify.util.AppUtils;
import com.dalrofen.note_ify.view.HandwritingView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

/**
 * All editor state lives in instance fields, but the eight colour dots and the pen and brush dots
 * are locals of onCreate, so only the listeners and the restore block created in that same call
 * can change them.
 */
public class HandWritingActivity extends AppCompatActivity {

    /**
     * The same object as this, kept as a field so the anonymous listeners and the worker thread in
     * uploadBitmap can use the activity as a Context without writing HandWritingActivity.this.
     */
    private final Context context = this;
    /**
     * The background layer that every toggle handler, the restore block and loadImage write to,
     * whether it shows a line pattern, the sticky image, a plain colour or the copied photo.
     */
    private ImageView imageView;
    /**
     * Selection marks for the three background toggles; at most one is VISIBLE at a time, and it
     * matches whichever of linesOn, lines2On and stickyOn is true.
     */
    private ImageView linesDot;
    private ImageView lines2Dot;
    private ImageView stickyDot;
    private HandwritingView drawView;
    private AlertDialog dialog;
    /**
     * One-hot flags for the background toggles: each handler that sets one of them true sets the
     * other two false, and all three are false in the blank and image states.
     */
    private boolean linesOn;
    private boolean lines2On;
    private boolean stickyOn;
    /**
     * Read from preferences with true as the default; it selects the dark layout and decides which
     * plain colour and which thin-lines drawable the toggles use.
     */
    private boolean darkModeOn;
    /**
     * The colour int last given to HandwritingView; the pen and brush buttons pass it again so
     * that changing the width keeps the chosen colour.
     */
    private int penColor;
    /**
     * Always 2 for the pen or 10 for the brush; every colour swatch passes it so that changing the
     * colour keeps the current width.
     */
    private int penWidth;
    /**
     * Name of the chosen swatch: black, white, green, blue, red, yellow, pink or orange.
     * onSaveInstanceState stores this name, not the colour int, and restore maps it back to a
     * colour.
     */
    private String selectedColor;
    /**
     * True for the 2-wide pen and false for the 10-wide brush; it is saved and restored so the
     * same tool comes back after a recreate.
     */
    private boolean penSelected;
    /**
     * Content Uri of the picked photo, set by loadImage and by restore; every toggle handler
     * clears it, so it is non-null only after a photo was picked and no toggle was tapped since.
     */
    private Uri imageUri;
    /**
     * Taken from the extras; when true, both the save and discard exits start MainActivity and
     * call finishAffinity instead of a plain finish.
     */
    private boolean startedBySearch;
    /**
     * Background key, one of lines, lines2, sticky, blank or image; the restore switch treats
     * blank and any other unknown value the same way, as a plain background.
     */
    private String currentState;
    private FirebaseAnalytics analytics;

    // the notebook
    String folderId = "Notebook";

    // Note details
    String userName;
    /**
     * Taken from the signed-in Firebase user, or else from the stored userId preference;
     * uploadBitmap refuses to upload while it is null.
     */
    String userId;
    /**
     * Taken from the extras or generated as a random UUID; if the intent carries no extras at all,
     * it stays null and uploadBitmap takes its error branch.
     */
    String noteId;
    boolean isNew;
    String parentNoteId;
    boolean isVersions;

    // Access a Firebase Firestore instance
    FirebaseFirestore firestore;

    /**
     * Builds the screen in a fixed order: theme before super.onCreate, then layout and window
     * colours, Firebase and user id, drawing view and defaults, all listeners, intent extras, and
     * finally the saved-state restore, so restored choices override everything set earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One preferences file supplies the user name, accent and dark mode flag here; userId is
        // read from it later, only as a fallback.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        userName = sharedPreferences.getString("userName", "");
        String accent = sharedPreferences.getString("accentColor", "default");

        darkModeOn = sharedPreferences.getBoolean("darkModeOn", true);

        // setTheme runs before super.onCreate and setContentView so the inflated views take the
        // accent style; any accent other than the five names, including the stored default string,
        // falls to NoActionBar.
        if (accent != null) {
            switch (accent) {
                case "pink":
                    setTheme(R.style.Pink);
                    break;
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                case "red":
                    setTheme(R.style.Red);
                    break;
                case "yellow":
                    setTheme(R.style.Yellow);
                    break;
                default:
                    setTheme(R.style.NoActionBar);
                    break;
            }
        }

        super.onCreate(savedInstanceState);

        // Dark mode selects a separate layout file; every findViewById below runs unchanged on
        // whichever layout was set, so both layouts must define the same ids.
        if (darkModeOn) {
            // Dark Mode is enabled
            setContentView(R.layout.activity_hand_writing_dark);

            // navigation bar color
            getWindow().setNavigationBarColor(ContextCompat.getColor(context,android.R.color.black));

            // status bar
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any light-status-bar flag and keeps
            // the status icons light on the dark bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            setContentView(R.layout.activity_hand_writing);

            // From API 23 the bar uses the primary colour with dark icons through
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which exists only from that level. Older devices
            // get an accent-coloured bar instead: orange maps to voiceNote, red to reminder and
            // unknown accents to colorAccent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // if android 6 or more
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                if (accent != null) {
                    switch (accent) {
                        case "pink":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingPink));
                            break;
                        case "blue":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingBlue));
                            break;
                        case "orange":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.voiceNote));
                            break;
                        case "red":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.reminder));
                            break;
                        case "yellow":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingYellow));
                            break;
                        default:
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
                            break;
                    }
                }
            }
        }

        // get instance
        firestore = FirebaseFirestore.getInstance();

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // initialize FirebaseAuth
        FirebaseAuth auth = FirebaseAuth.getInstance();

        // get logged in user
        FirebaseUser user = auth.getCurrentUser();

        // get user ID, if available
        if (user != null) {
            userId = user.getUid();
        }

        // alternatively get user ID from SharedPreferences
        if (userId == null) {
            // Fallback when no Firebase user is signed in; if the preference is also missing, the
            // null default leaves userId null and the later upload is blocked.
            userId = sharedPreferences.getString("userId", null);
        }

        // setup horizontal scroll view
        HorizontalScrollView scrollView = findViewById(R.id.horizontalScrollView);

        // The drawing surface is created in code and added to the drawView container, so it is not
        // part of the layout and this field is the only reference to it.
        drawView = new HandwritingView(context);

        LinearLayout drawViewContainer = findViewById(R.id.drawView);
        drawViewContainer.addView(drawView);

        imageView = findViewById(R.id.imageViewImage);

        linesDot = findViewById(R.id.imageViewLinesDot);
        lines2Dot = findViewById(R.id.imageViewLines2Dot);
        stickyDot = findViewById(R.id.imageViewStickyDot);

        // These dot views are locals captured by the listeners below and by the restore block; no
        // other method in the class can reach them.
        ImageView penDot = findViewById(R.id.imageViewPenDot);
        ImageView brushDot = findViewById(R.id.imageViewBrushDot);
        ImageView blackDot = findViewById(R.id.imageViewBlackDot);
        ImageView whiteDot = findViewById(R.id.imageViewWhiteDot);
        ImageView greenDot = findViewById(R.id.imageViewGreenDot);
        ImageView blueDot = findViewById(R.id.imageViewBlueDot);
        ImageView redDot = findViewById(R.id.imageViewRedDot);
        ImageView yellowDot = findViewById(R.id.imageViewYellowDot);
        ImageView pinkDot = findViewById(R.id.imageViewPinkDot);
        ImageView orangeDot = findViewById(R.id.imageViewOrangeDot);

        // Defaults for a fresh screen are the lines_2 background, pen width 2, pen selected and no
        // photo; the restore block at the end of onCreate may replace all of them.
        Picasso.get().load(R.drawable.lines_2).into(imageView);
        currentState = "lines2";
        imageUri = null;
        stickyOn = false;
        linesOn = false;
        lines2On = true;
        penWidth = 2;
        penSelected = true;
        penDot.setVisibility(View.VISIBLE);

        // The starting colour depends on the theme: dark mode starts on the colorPrimary swatch
        // named white, and light mode starts on the textPrimary swatch named black, with the
        // matching dot shown.
        if (darkModeOn) {
            drawView.setPenStyle(getResources().getColor(R.color.colorPrimary), penWidth);
            selectedColor = "white";
            penColor = getResources().getColor(R.color.colorPrimary);
            whiteDot.setVisibility(View.VISIBLE);
        } else {
            drawView.setPenStyle(getResources().getColor(R.color.textPrimary), penWidth);
            penColor = getResources().getColor(R.color.textPrimary);
            selectedColor = "black";
            blackDot.setVisibility(View.VISIBLE);
        }

        //back button on top toolbar
        ImageView back = findViewById(R.id.imageButtonBack);
        // The toolbar back arrow goes through onBackPressed, so it shows the same save-or-discard
        // dialog as the system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Recolours the horizontal scrollbar thumb through reflection on View internals. Every
        // case repeats the same lookup chain and differs only in the colour resource it passes.
        if (accent != null) {
            switch (accent) {
                case "pink":
                    // horizontal scroll view bar color
                    try {
                        // Reads View's private mScrollCache field from the scroll view. It can be
                        // null when no scroll cache exists yet, and the null checks below then
                        // skip the remaining steps, leaving the thumb unchanged.
                        Field scrollHorizontalField = View.class.getDeclaredField("mScrollCache");
                        scrollHorizontalField.setAccessible(true);
                        Object scrollCache = scrollHorizontalField.get(scrollView);

                        Field scrollBarHorizontalField = null;
                        if (scrollCache != null) {
                            // The scrollBar field is looked up by name on the cache's runtime
                            // class, because the code has no compile-time type for that object.
                            scrollBarHorizontalField = scrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarHorizontalField != null) {
                            scrollBarHorizontalField.setAccessible(true);
                            scrollBar = scrollBarHorizontalField.get(scrollCache);
                        }
                        Method horThumbDrawableMethod = null;
                        if (scrollBar != null) {
                            // setHorizontalThumbDrawable takes a Drawable. Passing a colour
                            // resource to getDrawable yields a solid ColorDrawable, which becomes
                            // the thumb.
                            horThumbDrawableMethod = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }
                        if (horThumbDrawableMethod != null) {
                            horThumbDrawableMethod.setAccessible(true);
                            horThumbDrawableMethod.invoke(scrollBar, this.getResources().getDrawable(R.color.handWritingPink));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Same lookup chain as the pink case, with the handWritingBlue colour as the
                // thumb.
                case "blue":
                    // horizontal scroll view bar color
                    try {
                        Field scrollHorizontalField = View.class.getDeclaredField("mScrollCache");
                        scrollHorizontalField.setAccessible(true);
                        Object scrollCache = scrollHorizontalField.get(scrollView);

                        Field scrollBarHorizontalField = null;
                        if (scrollCache != null) {
                            scrollBarHorizontalField = scrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarHorizontalField != null) {
                            scrollBarHorizontalField.setAccessible(true);
                            scrollBar = scrollBarHorizontalField.get(scrollCache);
                        }
                        Method horThumbDrawableMethod = null;
                        if (scrollBar != null) {
                            horThumbDrawableMethod = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }
                        if (horThumbDrawableMethod != null) {
                            horThumbDrawableMethod.setAccessible(true);
                            horThumbDrawableMethod.invoke(scrollBar, this.getResources().getDrawable(R.color.handWritingBlue));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // The orange accent uses the voiceNote colour, the same mapping as the pre-API-23
                // status bar switch.
                case "orange":
                    // horizontal scroll view bar color
                    try {
                        Field scrollHorizontalField = View.class.getDeclaredField("mScrollCache");
                        scrollHorizontalField.setAccessible(true);
                        Object scrollCache = scrollHorizontalField.get(scrollView);

                        Field scrollBarHorizontalField = null;
                        if (scrollCache != null) {
                            scrollBarHorizontalField = scrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarHorizontalField != null) {
                            scrollBarHorizontalField.setAccessible(true);
                            scrollBar = scrollBarHorizontalField.get(scrollCache);
                        }
                        Method horThumbDrawableMethod = null;
                        if (scrollBar != null) {
                            horThumbDrawableMethod = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }
                        if (horThumbDrawableMethod != null) {
                            horThumbDrawableMethod.setAccessible(true);
                            horThumbDrawableMethod.invoke(scrollBar, this.getResources().getDrawable(R.color.voiceNote));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // The red accent uses the reminder colour, as in the status bar switch above.
                case "red":
                    // horizontal scroll view bar color
                    try {
                        Field scrollHorizontalField = View.class.getDeclaredField("mScrollCache");
                        scrollHorizontalField.setAccessible(true);
                        Object scrollCache = scrollHorizontalField.get(scrollView);

                        Field scrollBarHorizontalField = null;
                        if (scrollCache != null) {
                            scrollBarHorizontalField = scrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarHorizontalField != null) {
                            scrollBarHorizontalField.setAccessible(true);
                            scrollBar = scrollBarHorizontalField.get(scrollCache);
                        }
                        Method horThumbDrawableMethod = null;
                        if (scrollBar != null) {
                            horThumbDrawableMethod = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }
                        if (horThumbDrawableMethod != null) {
                            horThumbDrawableMethod.setAccessible(true);
                            horThumbDrawableMethod.invoke(scrollBar, this.getResources().getDrawable(R.color.reminder));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // The yellow accent uses handWritingYellow for the thumb.
                case "yellow":
                    // horizontal scroll view bar color
                    try {
                        Field scrollHorizontalField = View.class.getDeclaredField("mScrollCache");
                        scrollHorizontalField.setAccessible(true);
                        Object scrollCache = scrollHorizontalField.get(scrollView);

                        Field scrollBarHorizontalField = null;
                        if (scrollCache != null) {
                            scrollBarHorizontalField = scrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarHorizontalField != null) {
                            scrollBarHorizontalField.setAccessible(true);
                            scrollBar = scrollBarHorizontalField.get(scrollCache);
                        }
                        Method horThumbDrawableMethod = null;
                        if (scrollBar != null) {
                            horThumbDrawableMethod = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }
                        if (horThumbDrawableMethod != null) {
                            horThumbDrawableMethod.setAccessible(true);
                            horThumbDrawableMethod.invoke(scrollBar, this.getResources().getDrawable(R.color.handWritingYellow));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Any other accent string, including the stored default, gets colorAccent.
                default:
                    // horizontal scroll view bar color
                    try {
                        Field scrollHorizontalField = View.class.getDeclaredField("mScrollCache");
                        scrollHorizontalField.setAccessible(true);
                        Object scrollCache = scrollHorizontalField.get(scrollView);

                        Field scrollBarHorizontalField = null;
                        if (scrollCache != null) {
                            scrollBarHorizontalField = scrollCache.getClass().getDeclaredField("scrollBar");
                        }

                        Object scrollBar = null;
                        if (scrollBarHorizontalField != null) {
                            scrollBarHorizontalField.setAccessible(true);
                            scrollBar = scrollBarHorizontalField.get(scrollCache);
                        }
                        Method horThumbDrawableMethod = null;
                        if (scrollBar != null) {
                            horThumbDrawableMethod = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                        }
                        if (horThumbDrawableMethod != null) {
                            horThumbDrawableMethod.setAccessible(true);
                            horThumbDrawableMethod.invoke(scrollBar, this.getResources().getDrawable(R.color.colorAccent));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        // Photo picking checks WRITE_EXTERNAL_STORAGE at run time from API 23. Request code 11
        // ties this request to onRequestPermissionsResult, which opens the picker once permission
        // is granted. Older versions grant permissions at install time and go straight to the
        // picker.
        ImageView addImage = findViewById(R.id.imageViewAddImage);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // check if all required permissions were granted
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // required permissions not granted yet, request it
                        HandWritingActivity.this.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    } else {
                        // required permissions already granted

                        launchImagePicker();
                    }
                } else {
                    // prior to Android 6

                    launchImagePicker();
                }
            }
        });

        // Toggles the thin-lines background. A tap on the active toggle falls back to a plain
        // colour and the blank state; otherwise the pattern loads. Either way, the other two
        // toggles and their dots are cleared. Example: from the default lines2, a tap here sets
        // linesOn true, lines2On false and currentState to lines; a second tap gives blank.
        ImageView lines = findViewById(R.id.imageViewLines);
        lines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linesOn) {
                    if (darkModeOn) {
                        imageView.setImageResource(R.color.darkModePrimary);
                    } else {
                        imageView.setImageResource(R.color.colorPrimary);
                    }
                    currentState = "blank";
                    // With imageUri cleared, a later state save no longer records the photo, so a
                    // restore after recreation will not reload it.
                    imageUri = null;
                    linesOn = false;
                    linesDot.setVisibility(View.INVISIBLE);
                } else {
                    if (darkModeOn) {
                        // Dark mode uses its own thin-lines drawable; fit() makes Picasso scale
                        // the image to the ImageView's measured size.
                        Picasso.get().load(R.drawable.lines_thin_dark).fit().into(imageView);
                    } else {
                        Picasso.get().load(R.drawable.lines_thin).fit().into(imageView);
                    }
                    currentState = "lines";
                    imageUri = null;
                    linesOn = true;
                    linesDot.setVisibility(View.VISIBLE);
                }

                // These lines run on both branches, so after any tap at most one background flag
                // is true.
                stickyOn = false;
                lines2On = false;

                lines2Dot.setVisibility(View.INVISIBLE);
                stickyDot.setVisibility(View.INVISIBLE);
            }
        });

        // lines2 currently selected
        lines2Dot.setVisibility(View.VISIBLE);

        // Same toggle pattern as the lines button, for the lines_2 drawable, which has no separate
        // dark-mode variant.
        ImageView lines2 = findViewById(R.id.imageViewLines2);
        lines2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lines2On) {
                    if (darkModeOn) {
                        imageView.setImageResource(R.color.darkModePrimary);
                    } else {
                        imageView.setImageResource(R.color.colorPrimary);
                    }
                    currentState = "blank";
                    imageUri = null;
                    lines2On = false;
                    lines2Dot.setVisibility(View.INVISIBLE);
                } else {
                    Picasso.get().load(R.drawable.lines_2).fit().into(imageView);
                    currentState = "lines2";
                    imageUri = null;
                    lines2On = true;
                    lines2Dot.setVisibility(View.VISIBLE);
                }

                stickyOn = false;
                linesOn = false;

                linesDot.setVisibility(View.INVISIBLE);
                stickyDot.setVisibility(View.INVISIBLE);
            }
        });

        // The sticky toggle loads its drawable without fit(), unlike the two line patterns, and
        // otherwise follows the same on/off and clearing rules.
        ImageView sticky = findViewById(R.id.imageViewSticky);
        sticky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickyOn) {
                    if (darkModeOn) {
                        imageView.setImageResource(R.color.darkModePrimary);
                    } else {
                        imageView.setImageResource(R.color.colorPrimary);
                    }
                    currentState = "blank";
                    imageUri = null;
                    stickyOn = false;
                    stickyDot.setVisibility(View.INVISIBLE);
                } else {
                    Picasso.get().load(R.drawable.sticky).into(imageView);
                    currentState = "sticky";
                    imageUri = null;
                    stickyOn = true;
                    stickyDot.setVisibility(View.VISIBLE);
                }

                linesOn = false;
                lines2On = false;

                linesDot.setVisibility(View.INVISIBLE);
                lines2Dot.setVisibility(View.INVISIBLE);
            }
        });

        // The button with the eraser id is wired to undo on the HandwritingView, not to an eraser
        // mode; the redo button below calls redo.
        ImageView undo = findViewById(R.id.imageViewEraser);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.undo();
            }
        });

        ImageView redo = findViewById(R.id.imageViewRedo);
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.redo();
            }
        });

        // Pen and brush call resetPenStyle, while the colour swatches call setPenStyle. Both keep
        // the current penColor; the width is 2 here and 10 for the brush, and penWidth is updated
        // so later colour changes keep it.
        ImageView pen = findViewById(R.id.imageViewPen);
        pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.resetPenStyle(penColor, 2);
                penWidth = 2;

                penDot.setVisibility(View.VISIBLE);
                brushDot.setVisibility(View.INVISIBLE);

                penSelected = true;
            }
        });

        ImageView brush = findViewById(R.id.imageViewBrush);
        brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.resetPenStyle(penColor, 10);
                penWidth = 10;

                penDot.setVisibility(View.INVISIBLE);
                brushDot.setVisibility(View.VISIBLE);

                penSelected = false;
            }
        });

        // Each swatch sets its colour on the drawing view with the current penWidth, stores the
        // int in penColor for later width changes, shows only its own dot among the eight, and
        // records its name for state saving.
        CardView black = findViewById(R.id.cardViewBlack);
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setPenStyle(getResources().getColor(R.color.textPrimary), penWidth);
                penColor = getResources().getColor(R.color.textPrimary);

                blackDot.setVisibility(View.VISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);

                selectedColor = "black";
            }
        });

        // The swatch named white maps to colorPrimary, the same colour dark mode starts with.
        CardView white = findViewById(R.id.cardViewWhite);
        white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setPenStyle(getResources().getColor(R.color.colorPrimary), penWidth);
                penColor = getResources().getColor(R.color.colorPrimary);

                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.VISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);

                selectedColor = "white";
            }
        });

        // The swatch named green uses colorAccent rather than a dedicated handwriting colour.
        CardView green = findViewById(R.id.cardViewGreen);
        green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setPenStyle(getResources().getColor(R.color.colorAccent), penWidth);
                penColor = getResources().getColor(R.color.colorAccent);

                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.VISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);

                selectedColor = "green";
            }
        });

        CardView blue = findViewById(R.id.cardViewBlue);
        blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setPenStyle(getResources().getColor(R.color.handWritingBlue), penWidth);
                penColor = getResources().getColor(R.color.handWritingBlue);

                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.VISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);

                selectedColor = "blue";
            }
        });

        // The swatch named red uses the reminder colour.
        CardView red = findViewById(R.id.cardViewRed);
        red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setPenStyle(getResources().getColor(R.color.reminder), penWidth);
                penColor = getResources().getColor(R.color.reminder);

                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.VISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);

                selectedColor = "red";
            }
        });

        CardView yellow = findViewById(R.id.cardViewYellow);
        yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setPenStyle(getResources().getColor(R.color.handWritingYellow), penWidth);
                penColor = getResources().getColor(R.color.handWritingYellow);

                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.VISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);

                selectedColor = "yellow";
            }
        });

        CardView pink = findViewById(R.id.cardViewPink);
        pink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setPenStyle(getResources().getColor(R.color.handWritingPink), penWidth);
                penColor = getResources().getColor(R.color.handWritingPink);

                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.VISIBLE);
                orangeDot.setVisibility(View.INVISIBLE);

                selectedColor = "pink";
            }
        });

        // The swatch named orange uses the voiceNote colour, matching the orange accent mapping.
        CardView orange = findViewById(R.id.cardViewOrange);
        orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setPenStyle(getResources().getColor(R.color.voiceNote), penWidth);
                penColor = getResources().getColor(R.color.voiceNote);

                blackDot.setVisibility(View.INVISIBLE);
                whiteDot.setVisibility(View.INVISIBLE);
                greenDot.setVisibility(View.INVISIBLE);
                blueDot.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
                yellowDot.setVisibility(View.INVISIBLE);
                pinkDot.setVisibility(View.INVISIBLE);
                orangeDot.setVisibility(View.VISIBLE);

                selectedColor = "orange";
            }
        });

        // Extras are read after the defaults and before the restore. getBoolean returns false for
        // absent keys, so startedBySearch, isNew and isVersions default to false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // folderId keeps Notebook unless the extra is present; it appears in the saved toast
            // and must be non-null for the upload.
            if (extras.getString("folderId") != null) {
                folderId = extras.getString("folderId");
            }

            // determine note id
            if (extras.getString("noteId") != null) {
                // A passed id is kept as is; without one, a random UUID becomes the id, which
                // saveNote logs as the analytics content id.
                noteId = extras.getString("noteId");
            } else {
                // generate unique note ID
                noteId = UUID.randomUUID().toString();
            }

            // An existing note image is loaded into the background view through NoteImageLoader
            // with the 900 argument; currentState is not changed, so it stays lines2 unless the
            // restore overrides it.
            if (extras.getString("imageUrl") != null) {
                String imageUrl = extras.getString("imageUrl");
                NoteImageLoader imageLoader = new NoteImageLoader(context, imageUrl, imageView, 900);
                imageLoader.loadImage();
            }

            if (extras.getString("parentNoteId") != null) {
                parentNoteId = extras.getString("parentNoteId");
            }

            startedBySearch = extras.getBoolean("startedBySearch");

            isNew = extras.getBoolean("isNew");

            isVersions = extras.getBoolean("isVersions");
        }

        // The restore runs last so it overrides every default above; its keys match those written
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            // restore relevant data
            penSelected = savedInstanceState.getBoolean("penSelected");
            selectedColor = savedInstanceState.getString("selectedColor");
            // Absent when no photo was picked, and getParcelable then returns null.
            imageUri = savedInstanceState.getParcelable("savedImage");
            String savedState = savedInstanceState.getString("currentState");

            // Rebuilds the colour from the saved name using the same mapping as the swatches; a
            // null or unknown name leaves the starting colour and dot in place. penWidth is still
            // 2 at this point, and the pen-or-brush step right after sets the final width.
            if (selectedColor != null) {
                switch (selectedColor) {
                    case "black":
                        drawView.setPenStyle(getResources().getColor(R.color.textPrimary), penWidth);
                        penColor = getResources().getColor(R.color.textPrimary);

                        blackDot.setVisibility(View.VISIBLE);
                        whiteDot.setVisibility(View.INVISIBLE);
                        greenDot.setVisibility(View.INVISIBLE);
                        blueDot.setVisibility(View.INVISIBLE);
                        redDot.setVisibility(View.INVISIBLE);
                        yellowDot.setVisibility(View.INVISIBLE);
                        pinkDot.setVisibility(View.INVISIBLE);
                        orangeDot.setVisibility(View.INVISIBLE);
                        break;
                    case "white":
                        drawView.setPenStyle(getResources().getColor(R.color.colorPrimary), penWidth);
                        penColor = getResources().getColor(R.color.colorPrimary);

                        blackDot.setVisibility(View.INVISIBLE);
                        whiteDot.setVisibility(View.VISIBLE);
                        greenDot.setVisibility(View.INVISIBLE);
                        blueDot.setVisibility(View.INVISIBLE);
                        redDot.setVisibility(View.INVISIBLE);
                        yellowDot.setVisibility(View.INVISIBLE);
                        pinkDot.setVisibility(View.INVISIBLE);
                        orangeDot.setVisibility(View.INVISIBLE);
                        break;
                    case "green":
                        drawView.setPenStyle(getResources().getColor(R.color.colorAccent), penWidth);
                        penColor = getResources().getColor(R.color.colorAccent);

                        blackDot.setVisibility(View.INVISIBLE);
                        whiteDot.setVisibility(View.INVISIBLE);
                        greenDot.setVisibility(View.VISIBLE);
                        blueDot.setVisibility(View.INVISIBLE);
                        redDot.setVisibility(View.INVISIBLE);
                        yellowDot.setVisibility(View.INVISIBLE);
                        pinkDot.setVisibility(View.INVISIBLE);
                        orangeDot.setVisibility(View.INVISIBLE);
                        break;
                    case "blue":
                        drawView.setPenStyle(getResources().getColor(R.color.handWritingBlue), penWidth);
                        penColor = getResources().getColor(R.color.handWritingBlue);

                        blackDot.setVisibility(View.INVISIBLE);
                        whiteDot.setVisibility(View.INVISIBLE);
                        greenDot.setVisibility(View.INVISIBLE);
                        blueDot.setVisibility(View.VISIBLE);
                        redDot.setVisibility(View.INVISIBLE);
                        yellowDot.setVisibility(View.INVISIBLE);
                        pinkDot.setVisibility(View.INVISIBLE);
                        orangeDot.setVisibility(View.INVISIBLE);
                        break;
                    case "red":
                        drawView.setPenStyle(getResources().getColor(R.color.reminder), penWidth);
                        penColor = getResources().getColor(R.color.reminder);

                        blackDot.setVisibility(View.INVISIBLE);
                        whiteDot.setVisibility(View.INVISIBLE);
                        greenDot.setVisibility(View.INVISIBLE);
                        blueDot.setVisibility(View.INVISIBLE);
                        redDot.setVisibility(View.VISIBLE);
                        yellowDot.setVisibility(View.INVISIBLE);
                        pinkDot.setVisibility(View.INVISIBLE);
                        orangeDot.setVisibility(View.INVISIBLE);
                        break;
                    case "yellow":
                        drawView.setPenStyle(getResources().getColor(R.color.handWritingYellow), penWidth);
                        penColor = getResources().getColor(R.color.handWritingYellow);

                        blackDot.setVisibility(View.INVISIBLE);
                        whiteDot.setVisibility(View.INVISIBLE);
                        greenDot.setVisibility(View.INVISIBLE);
                        blueDot.setVisibility(View.INVISIBLE);
                        redDot.setVisibility(View.INVISIBLE);
                        yellowDot.setVisibility(View.VISIBLE);
                        pinkDot.setVisibility(View.INVISIBLE);
                        orangeDot.setVisibility(View.INVISIBLE);
                        break;
                    case "pink":
                        drawView.setPenStyle(getResources().getColor(R.color.handWritingPink), penWidth);
                        penColor = getResources().getColor(R.color.handWritingPink);

                        blackDot.setVisibility(View.INVISIBLE);
                        whiteDot.setVisibility(View.INVISIBLE);
                        greenDot.setVisibility(View.INVISIBLE);
                        blueDot.setVisibility(View.INVISIBLE);
                        redDot.setVisibility(View.INVISIBLE);
                        yellowDot.setVisibility(View.INVISIBLE);
                        pinkDot.setVisibility(View.VISIBLE);
                        orangeDot.setVisibility(View.INVISIBLE);
                        break;
                    case "orange":
                        drawView.setPenStyle(getResources().getColor(R.color.voiceNote), penWidth);
                        penColor = getResources().getColor(R.color.voiceNote);

                        blackDot.setVisibility(View.INVISIBLE);
                        whiteDot.setVisibility(View.INVISIBLE);
                        greenDot.setVisibility(View.INVISIBLE);
                        blueDot.setVisibility(View.INVISIBLE);
                        redDot.setVisibility(View.INVISIBLE);
                        yellowDot.setVisibility(View.INVISIBLE);
                        pinkDot.setVisibility(View.INVISIBLE);
                        orangeDot.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Re-applies the width with the restored colour: penSelected true gives 2 and the pen
            // dot, false gives 10 and the brush dot.
            if (penSelected) {
                drawView.resetPenStyle(penColor, 2);
                penWidth = 2;

                penDot.setVisibility(View.VISIBLE);
                brushDot.setVisibility(View.INVISIBLE);
            } else {
                drawView.resetPenStyle(penColor, 10);
                penWidth = 10;

                penDot.setVisibility(View.INVISIBLE);
                brushDot.setVisibility(View.VISIBLE);
            }

            // Rebuilds the background, flags and dots from the saved key; a missing key keeps the
            // lines2 defaults.
            if (savedState != null) {
                currentState = savedState;
                switch (currentState) {
                    case "lines":
                        if (darkModeOn) {
                            Picasso.get().load(R.drawable.lines_thin_dark).fit().into(imageView);
                        } else {
                            Picasso.get().load(R.drawable.lines_thin).fit().into(imageView);
                        }

                        stickyOn = false;
                        linesOn = true;
                        lines2On = false;

                        stickyDot.setVisibility(View.INVISIBLE);
                        linesDot.setVisibility(View.VISIBLE);
                        lines2Dot.setVisibility(View.INVISIBLE);
                        break;
                    case "sticky":
                        Picasso.get().load(R.drawable.sticky).into(imageView);

                        stickyOn = true;
                        linesOn = false;
                        lines2On = false;

                        stickyDot.setVisibility(View.VISIBLE);
                        linesDot.setVisibility(View.INVISIBLE);
                        lines2Dot.setVisibility(View.INVISIBLE);
                        break;
                    case "lines2":
                        Picasso.get().load(R.drawable.lines_2).fit().into(imageView);

                        stickyOn = false;
                        linesOn = false;
                        lines2On = true;

                        stickyDot.setVisibility(View.INVISIBLE);
                        linesDot.setVisibility(View.INVISIBLE);
                        lines2Dot.setVisibility(View.VISIBLE);
                        break;
                    case "image":
                        // The random file name lies in 1000000..9999999: nextInt(9000000) yields
                        // 0..8999999, and 1000000 is added, so a draw of 42 gives 1000042.jpg.
                        String filename = Integer.toString(new Random().nextInt((9999999 - 1000000) + 1) + 1000000);

                        Bitmap imageBitmap = null;

                        try {
                            // The photo is decoded again from the saved Uri and written to a new
                            // JPEG in private storage, as loadImage does; the earlier copy's name
                            // was never saved, so a fresh name is drawn.
                            imageBitmap = AppUtils.loadBitmap(context, imageUri, 900);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
                        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
                        File mypath = new File(directory, filename + ".jpg");

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(mypath);
                            // Use the compress method on the BitMap object to write image to the OutputStream
                            if (imageBitmap != null) {
                                // Quality 100 is the highest JPEG setting Bitmap.compress accepts.
                                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                                // This return leaves onCreate itself after the finally block
                                // closes the stream, so the flag and dot updates of this case are
                                // skipped.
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

                        // Picasso reads the private copy on disk, not the original content Uri.
                        Picasso.get().load(mypath).into(imageView);
                        stickyOn = false;
                        linesOn = false;
                        lines2On = false;

                        stickyDot.setVisibility(View.INVISIBLE);
                        linesDot.setVisibility(View.INVISIBLE);
                        lines2Dot.setVisibility(View.INVISIBLE);
                        break;
                    // Covers blank and any unrecognised key: a plain theme colour, with all flags
                    // and dots off.
                    default:
                        if (darkModeOn) {
                            imageView.setImageResource(R.color.darkModePrimary);
                        } else {
                            imageView.setImageResource(R.color.colorPrimary);
                        }

                        stickyOn = false;
                        linesOn = false;
                        lines2On = false;

                        stickyDot.setVisibility(View.INVISIBLE);
                        linesDot.setVisibility(View.INVISIBLE);
                        lines2Dot.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Dismisses the back-press dialog if one was shown, so no confirm dialog stays attached when
     * the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Opens a content chooser for any image type; request code 1 is the value onActivityResult
     * checks before it loads the result.
     */
    private void launchImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Called only from the dialog's save button. It builds a date-time string, captures the
     * drawing container as a bitmap on the main thread, hands both to uploadBitmap on a new
     * thread, and closes the screen without waiting for the upload.
     */
    private void saveNote() {
        // Get the date
        Calendar calendar = Calendar.getInstance();
        // The stamp joins yyyy-MM-dd, the date_at string resource and HH:mm with single spaces; it
        // goes to the upload listener and is not stored in this class.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        final String dateTime = dateFormat.format(calendar.getTime()) + " " +
                getResources().getString(R.string.date_at) + " " +
                timeFormat.format(calendar.getTime());

        // The capture reads the live view hierarchy, so it must run on the main thread and before
        // finish(); the drawing cache is turned off afterwards so it is not kept.
        ConstraintLayout drawingContainer = findViewById(R.id.containerCapture);
        drawingContainer.setDrawingCacheEnabled(true);
        final Bitmap bitmap = Bitmap.createBitmap(drawingContainer.getDrawingCache());
        drawingContainer.setDrawingCacheEnabled(false);

        //process to upload image
        Thread thread = new Thread(() -> uploadBitmap(bitmap, dateTime));
        // The upload runs off the main thread; uploadBitmap posts its own error toasts back to the
        // main looper.
        thread.start();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_ID, noteId);
        // Logged at save time with noteId as the content id, before the upload result is known.
        analytics.logEvent("handwriting_note_saved", bundle);

        // The saved toast appears as soon as the upload thread starts, not when the upload
        // completes.
        Toast.makeText(context, getResources().getString(R.string.note_saved_to) + " " + folderId, Toast.LENGTH_LONG).show();
        // Same exit rule as the discard button: from search, MainActivity is started and
        // finishAffinity closes this activity and those below it with the same affinity; otherwise
        // only this screen finishes.
        if (startedBySearch) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finishAffinity();
        } else {
            finish();
        }

        // update statistics
        ActivityTracker actionTracker = new ActivityTracker(context);
        // Statistics are updated after finish() is called; finish only schedules the close, so
        // these calls still run.
        actionTracker.incrementNotesStat();
        actionTracker.logHistory(false, "saved a drawing", "");
    }

    /**
     * Only request code 1 with RESULT_OK is handled. A cancelled pick does nothing, and an OK
     * result without an Intent shows the error toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                loadImage(data.getData());
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the picked image, decoded with the 900 argument, into a JPEG in the app's private
     * "Images" directory. It then shows the copy instead of the original Uri. All three background
     * flags and dots are cleared here.
     */
    private void loadImage(Uri imageUri) {
        // Sets the ImageView's background, not its image, to the plain theme colour; the copied
        // photo is loaded as the image at the end.
        if (darkModeOn) {
            imageView.setBackgroundResource(R.color.darkModePrimary);
        } else {
            imageView.setBackgroundResource(R.color.colorPrimary);
        }

        linesOn = false;
        lines2On = false;
        stickyOn = false;
        linesDot.setVisibility(View.INVISIBLE);
        lines2Dot.setVisibility(View.INVISIBLE);
        stickyDot.setVisibility(View.INVISIBLE);

        // State and Uri are set before the copy, so a state save records the photo even if the
        // copy below fails, and a restore then tries the copy again.
        currentState = "image";
        this.imageUri = imageUri;

        // Same seven-digit range as in the restore path: 1000000 plus a value from 0 to 8999999.
        String filename = Integer.toString(new Random().nextInt((9999999 - 1000000) + 1) + 1000000);

        Bitmap imageBitmap = null;

        try {
            // An IOException from decoding is printed and leaves the bitmap null, which the branch
            // below turns into an error toast.
            imageBitmap = AppUtils.loadBitmap(context, imageUri, 900);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, filename + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            if (imageBitmap != null) {
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else {
                Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                // A return inside try still runs the finally block, so the opened stream is
                // closed; the flags and dots cleared above stay cleared.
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

        // Reached when the write finished or when an exception other than the null-bitmap case was
        // printed; in both cases Picasso loads the file path.
        Picasso.get().load(mypath).into(imageView);
    }

    // upload image to Cloud Storage
    private void uploadBitmap(final Bitmap bitmap, final String date) {

        // Runs on the worker thread started by saveNote. Without a user, folder or note id,
        // nothing is uploaded and an error toast is posted.
        try {
            if (userId != null && folderId != null && noteId != null) {
                // resize bitmap
                Bitmap imageBitmap = AppUtils.resizeBitmap(bitmap, 900);

                // If resizeBitmap returns null, nothing is compressed and a zero-length array is
                // uploaded.
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                //compressing the image to jpg standard and adding it to the ByteArrayOutputStream
                if (imageBitmap != null) {
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
                //getting the bytes from the ByteArrayOutputStream
                final byte[] data = bos.toByteArray();

                // Create a Cloud Storage reference
                FirebaseStorage storage = FirebaseStorage.getInstance();

                // Point to "Users/userId/Images/Handwriting"
                final StorageReference reference = storage.getReference("Users/" + userId + "/Images/Handwriting").child(System.currentTimeMillis() + ".jpeg");

                // The object path is Users/<userId>/Images/Handwriting/<millis>.jpeg, for example
                // Users/u1/Images/Handwriting/123456.jpeg. A failed upload rethrows its exception
                // so the chained task fails; otherwise the chain fetches the download URL.
                // HandWritingUploadListener receives this activity, the date string and the final
                // task.
                reference.putBytes(data).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        // Continue with the task to get the download URL
                        return reference.getDownloadUrl();
                    }
                }).addOnCompleteListener(new HandWritingUploadListener(this, date));

            } else {
                // Toasts need a looper thread, which this worker thread lacks, so both error paths
                // post to the main looper.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while preparing or starting the upload lands here; failures of the
            // upload task itself travel through the task chain instead.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Request code 11 matches the storage permission request in the add-image listener. A denial,
     * or the empty result array of a cancelled request, does nothing, and other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 11) {
            if (grantResults.length == 1  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted, open image picker
                launchImagePicker();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replaces the default back action: the screen closes only through one of this dialog's
     * buttons.
     */
    @Override
    public void onBackPressed() {
        // confirm dialog to save drawing
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.save_note_title);
        alertDialog.setMessage(R.string.save_note_message);
        alertDialog.setPositiveButton(R.string.save_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // save note to database
                saveNote();
            }
        });
        // Discarding saves and uploads nothing; it uses the same exit rule as saveNote.
        alertDialog.setNegativeButton(R.string.discard_changes_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // go back to previous
                        if (startedBySearch) {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        } else {
                            finish();
                        }
                    }
                });

        // The shown dialog is kept in the field so onPause can dismiss it.
        dialog = alertDialog.show();
    }

    /**
     * Saves only what onCreate needs to rebuild the controls: pen or brush, colour name,
     * background key and the photo Uri; strokes in HandwritingView are not written to this bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("penSelected", penSelected);
        outState.putString("selectedColor", selectedColor);
        outState.putString("currentState", currentState);
        // Stored only when a photo was picked; onCreate reads the missing key as null.
        if (imageUri != null) {
            outState.putParcelable("savedImage", imageUri);
        }
    }
}
