/*
 * Shows one note whose data arrives entirely through intent extras, themed by the accent color and
 * dark-mode flag saved in shared preferences. onCreate picks the theme, copies the extras into
 * fields, fills the header views and renders the note body in a WebView, either as a URL or as
 * HTML wrapped in an asset stylesheet. The click listeners set up there read the same fields
 * later: the export icons build a NoteExporter from them, and the edit container forwards them to
 * NoteActivity. Page scripts can reach ImageClickBridge under the name "Android" to open a tapped
 * image in ImageViewActivity, and the startedBySearch extra decides where back navigation goes.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalrofen.note_ify.actions.NoteExporter;
import com.dalrofen.note_ify.actions.NoteImageLoader;
import com.dalrofen.note_ify.util.AppUtils;

public class ContentImageActivity extends AppCompatActivity {
    /**
     * The activity itself, kept as a field so anonymous listeners and the bridge can use it as a
     * Context.
     */
    private final Context context = this;

    /**
     * Taken from the signed-in user first and from saved preferences otherwise; it can stay null
     * when neither has a value.
     */
    private String userId;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Read from the extras; it selects which branch onBackPressed takes.
     */
    private boolean startedBySearch;

    // stored note data
    private String noteId = "";
    private String title = "";
    private String description = "";
    private String author = "";
    private String datePublished = "";
    private String attachmentUrl = "";
    private String attachmentName = "";
    private String audioUrl = "";
    private String audioZipUrl = "";
    private String audioZipName = "";
    private String imageUrl = "";
    private String videoUrl = "";
    private String viewType = "";
    private String webViewType = "";
    private String tags = "";
    private String topic = "";
    private String category = "";
    private String owner = "";
    private int likes = 0;
    private String folderId = "";
    private boolean isVersions;
    private String parentNoteId;
    /**
     * When true, the edit container is hidden so the note cannot be opened for editing from here.
     */
    private boolean isFromFeatured;

    @Override
    public void onBackPressed() {
        // The default handling runs first, and then the activity is finished explicitly in both
        // branches.
        super.onBackPressed();

        // Opened from search: a fresh MainActivity is started and finishAffinity closes this
        // task's stack under it, so going back lands on the main screen instead of the search
        // screen.
        if (startedBySearch) {
            Intent intent = new Intent(context, MainActivity.class);

            startActivity(intent);
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean darkMode;

        // check saved settings and set theme
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        String accentColor = sharedPreferences.getString("accentColor", "default");
        darkMode = sharedPreferences.getBoolean("darkModeOn", true);

        if (accentColor != null) {
            // The default label is written first but only matches strings that no case matches.
            // For example, "blue" selects R.style.Blue, while "default" or "green" selects
            // R.style.NoActionBar.
            switch (accentColor) {
                default:
                    setTheme(R.style.NoActionBar);
                    break;
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                case "yellow":
                    setTheme(R.style.Yellow);
                    break;
                case "red":
                    setTheme(R.style.Red);
                    break;
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                case "pink":
                    setTheme(R.style.Pink);
                    break;
            }
        }
        // setTheme has to run before super.onCreate and setContentView, or the inflated views
        // would not pick up the chosen style.
        super.onCreate(savedInstanceState);

        // Each mode inflates its own layout file, so both layouts must keep the same view ids used
        // by the findViewById calls below.
        if (darkMode) {
            setContentView(R.layout.activity_content_image_dark);

            // update system theme
            getWindow().setNavigationBarColor(ContextCompat.getColor(context, android.R.color.black));
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            setContentView(R.layout.activity_content_image);

            // update system theme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                if (accentColor != null) {
                    // set status bar color for api < 23
                    switch (accentColor) {
                        default:
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
                            break;
                        case "orange":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.voiceNote));
                            break;
                        case "yellow":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingYellow));
                            break;
                        case "red":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.reminder));
                            break;
                        case "blue":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingBlue));
                            break;
                        case "pink":
                            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingPink));
                            break;
                    }
                }
            }
        }

        // receive bundle
        Bundle extras = getIntent().getExtras();
        // Missing keys read as null strings, 0 likes and false booleans, and these values
        // overwrite the field defaults.
        if (extras != null) {
            noteId = extras.getString("noteId");
            title = extras.getString("title");
            description = extras.getString("description");
            author = extras.getString("author");
            datePublished = extras.getString("datePublished");
            attachmentUrl = extras.getString("attachmentUrl");
            attachmentName = extras.getString("attachmentName");
            audioUrl = extras.getString("audioUrl");
            audioZipUrl = extras.getString("audioZipUrl");
            audioZipName = extras.getString("audioZipName");
            imageUrl = extras.getString("imageUrl");
            videoUrl = extras.getString("videoUrl");
            viewType = extras.getString("viewType");
            webViewType = extras.getString("webViewType");
            tags = extras.getString("tags");
            topic = extras.getString("topic");
            category = extras.getString("category");
            owner = extras.getString("owner");
            likes = extras.getInt("likes");
            folderId = extras.getString("folderId");
            isVersions = extras.getBoolean("isVersions");
            parentNoteId = extras.getString("parentNoteId");
            startedBySearch = extras.getBoolean("startedBySearch");
            isFromFeatured = extras.getBoolean("isFromFeatured");
        }

        // setup firebase analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // get user uid
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }
        // The preference value is consulted only when no Firebase user gave an id.
        if (userId == null) {
            userId = sharedPreferences.getString("userId", null);
        }

        // set up toolbar and icon views
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The back arrow is white on the dark layout and uses the regular drawable on the light
        // one.
        if (darkMode) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white));
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        }
        // Routing the toolbar arrow through onBackPressed gives it the same search and non-search
        // handling as the hardware back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // set up views
        ImageView imageViewHeader = findViewById(R.id.imageViewHeader);
        // The accent placeholder is shown straight away. The image block further down either sets
        // it again or passes the view to NoteImageLoader.
        if (accentColor != null) {
            switch (accentColor) {
                default:
                    imageViewHeader.setImageResource(R.drawable.placeholder_green);
                    break;
                case "orange":
                    imageViewHeader.setImageResource(R.drawable.placeholder_orange);
                    break;
                case "yellow":
                    imageViewHeader.setImageResource(R.drawable.placeholder_yellow);
                    break;
                case "red":
                    imageViewHeader.setImageResource(R.drawable.placeholder_red);
                    break;
                case "blue":
                    imageViewHeader.setImageResource(R.drawable.placeholder_blue);
                    break;
                case "pink":
                    imageViewHeader.setImageResource(R.drawable.placeholder_pink);
                    break;
            }
        }

        TextView textViewTitle = findViewById(R.id.title);
        TextView textViewAuthor = findViewById(R.id.author);
        TextView textViewDate = findViewById(R.id.datePublished);

        // load data into views
        textViewTitle.setText(title);
        // An empty title collapses its view (GONE) so it takes no space. Author and date are
        // always shown, even when empty.
        if (title.equals("")) {
            textViewTitle.setVisibility(View.GONE);
        } else {
            textViewTitle.setVisibility(View.VISIBLE);
        }
        textViewAuthor.setText(author);
        textViewDate.setText(datePublished);

        // setup webview
        WebView webViewContent = findViewById(R.id.webView);
        // Content and file access are on, but file-scheme pages may not reach other files or other
        // origins. JavaScript is required for the "Android" bridge to be callable.
        webViewContent.getSettings().setAllowFileAccess(true);
        webViewContent.getSettings().setAllowContentAccess(true);
        webViewContent.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before any content loads, so scripts in the first page can
        // already call Android.imgClickHandler(url).
        webViewContent.addJavascriptInterface(new ImageClickBridge(context, webViewContent), "Android");
        webViewContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webViewContent.getSettings().setAllowFileAccessFromFileURLs(false);

        // set up progress bar
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // In "link" mode the description field holds a URL to open rather than HTML to render.
        if (webViewType.equals("link")) {
            // load url from text
            progressBar.setMax(100);
            // Starting at 10 of 100 makes the bar show some progress before WebChromeClient
            // reports its first value.
            progressBar.setProgress(10);

            webViewContent.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                }
            });
            // Returning true after loadUrl keeps every followed link inside this WebView instead
            // of handing it to another app.
            webViewContent.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // INVISIBLE rather than GONE keeps the bar's space in the layout after loading
                    // ends.
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            // Link mode never loads the click-handler asset script.
            webViewContent.loadUrl(description);
        } else {
            // load raw html string
            progressBar.setMax(100);
            progressBar.setProgress(10);

            webViewContent.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                }
            });
            webViewContent.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished runs after every completed load, including links followed in
                    // this view, so the asset script is loaded again for each page.
                    progressBar.setVisibility(View.INVISIBLE);

                    try {
                        // The text of the asset file is passed to loadUrl. A read or load failure
                        // is only logged, and the page stays as it was rendered.
                        view.loadUrl(AppUtils.readAssetFile(context, "inject_image_click_handlers.js"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            if (darkMode) {
                webViewContent.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"" + "styles_dark.css" + "\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + description + "</body></HTML>", "text/html", "utf-8", null);
            } else {
                webViewContent.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"" + "styles_light.css" + "\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + description + "</body></HTML>", "text/html", "utf-8", null);
            }
        }

        // load and set the header image
        if (imageUrl == null || imageUrl.equals("") ||
                imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/note-ify-d3325.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=f7ac4c4e-cb04-498e-910d-4dc4c6d2b5b0") ||
                imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/note-ify-d3325.appspot.com/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=6f3c2bef-e5aa-42a8-ba97-123173619c11") ||
                imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/note-ify-d3325.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=1cff518a-f7ce-417f-8e2e-493627d164ad") ||
                imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/note-ify-d3325.appspot.com/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=2502c834-24cb-4281-84a8-7fe54a26ff36") ||
                imageUrl.equals("https://firebasestorage.googleapis.com/v0/b/note-ify-d3325.appspot.com/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=d50ae81c-580c-4c70-9981-b988a8a5a5d9")) {

            // This switch repeats the earlier placeholder choice for the same accent value.
            switch (accentColor) {
                default:
                    imageViewHeader.setImageResource(R.drawable.placeholder_green);
                    break;
                case "orange":
                    imageViewHeader.setImageResource(R.drawable.placeholder_orange);
                    break;
                case "yellow":
                    imageViewHeader.setImageResource(R.drawable.placeholder_yellow);
                    break;
                case "red":
                    imageViewHeader.setImageResource(R.drawable.placeholder_red);
                    break;
                case "blue":
                    imageViewHeader.setImageResource(R.drawable.placeholder_blue);
                    break;
                case "pink":
                    imageViewHeader.setImageResource(R.drawable.placeholder_pink);
                    break;
            }
        } else {
            // load header image from its url
            NoteImageLoader imageLoader = new NoteImageLoader(context, imageUrl, imageViewHeader, 900);
            imageLoader.loadImage();
        }

        // get widget views
        ImageView imageViewEmail = findViewById(R.id.imageViewEmail);
        ImageView imageViewPDF = findViewById(R.id.imageViewPDF);
        ImageView imageViewGoogleDrive = findViewById(R.id.imageViewGoogleDrive);

        // Each tap builds a new NoteExporter from the current field values. The email, PDF and
        // Drive icons differ only in the exporter method they call.
        imageViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteExporter exporter = new NoteExporter(ContentImageActivity.this, firebaseAnalytics, title, description, datePublished, attachmentName, attachmentUrl, audioZipName, audioZipUrl, imageUrl, videoUrl, viewType, webViewType);
                exporter.showEmailDialog();
            }
        });

        imageViewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteExporter exporter = new NoteExporter(ContentImageActivity.this, firebaseAnalytics, title, description, datePublished, attachmentName, attachmentUrl, audioZipName, audioZipUrl, imageUrl, videoUrl, viewType, webViewType);
                exporter.exportWithPermission();
            }
        });

        imageViewGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteExporter exporter = new NoteExporter(ContentImageActivity.this, firebaseAnalytics, title, description, datePublished, attachmentName, attachmentUrl, audioZipName, audioZipUrl, imageUrl, videoUrl, viewType, webViewType);
                exporter.backupToGoogleDrive();
            }
        });

        // get layout containers
        ConstraintLayout containerEditNote = findViewById(R.id.containerEditNote);

        // clicking the edit container opens the note for editing
        if (isFromFeatured) {
            // Only the visibility changes here; the click listener below is still attached.
            containerEditNote.setVisibility(View.GONE);
        }
        containerEditNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // intent to go to note activity for editing
                    Intent intent = new Intent(context, NoteActivity.class);

                    // store note details
                    intent.putExtra("noteId", noteId);
                    intent.putExtra("title", title);
                    intent.putExtra("description", description);
                    intent.putExtra("author", author);
                    intent.putExtra("datePublished", datePublished);
                    intent.putExtra("attachmentUrl", attachmentUrl);
                    intent.putExtra("attachmentName", attachmentName);
                    intent.putExtra("audioUrl", audioUrl);
                    intent.putExtra("audioZipUrl", audioZipUrl);
                    intent.putExtra("audioZipName", audioZipName);
                    intent.putExtra("imageUrl", imageUrl);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("viewType", viewType);
                    intent.putExtra("webViewType", webViewType);
                    intent.putExtra("tags", tags);
                    intent.putExtra("topic", topic);
                    intent.putExtra("category", category);
                    intent.putExtra("owner", owner);
                    intent.putExtra("likes", likes);
                    intent.putExtra("folderId", folderId);
                    intent.putExtra("isVersions", isVersions);
                    // This is always true, whatever this activity itself was started with, so
                    // NoteActivity gets the search-style flag.
                    intent.putExtra("startedBySearch", true);
                    intent.putExtra("parentNoteId", parentNoteId);

                    // start activity
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Any exception while building or starting the intent produces a long toast
                    // instead of a crash.
                    Toast.makeText(context, context.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Send clicked image url to a new activity
     */
    public class ImageClickBridge {
        /**
         * The context the bridge was built with; in this file it is always the enclosing activity.
         */
        Context context;
        WebView webView;

        ImageClickBridge(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        /**
         * Only methods with this annotation can be called from page JavaScript, here as
         * Android.imgClickHandler(url). The string received from the page is passed as the
         * "imageUrl" extra of ImageViewActivity.
         */
        @JavascriptInterface
        public void imgClickHandler(String imageUrlString) {
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("imageUrl", imageUrlString);
            startActivity(intent);
        }
    }
}
