/*
 * Shows one note with its body rendered in a WebView and an embedded YouTube video, using a theme
 * and layout chosen from shared preferences. onCreate applies the accent theme before
 * super.onCreate, picks the dark or light layout, and copies the note fields from the launching
 * intent's extras into this activity's fields. It then wires up the web view, the export buttons
 * and the edit button, and finally starts loading the video. The note fields are shared state:
 * each click handler reads them when it runs, to build a NoteExporter or an intent for
 * NoteActivity. JsBridge is exposed to page script so that a web page can open an image in
 * ImageViewActivity.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalrofen.note_ify.actions.NoteExporter;
import com.dalrofen.note_ify.util.AppUtils;

public class ContentVideoActivity extends AppCompatActivity {

    /**
     * The activity itself, kept in a field so the anonymous listeners and JsBridge can pass it as
     * a Context without qualifying this.
     */
    private final Context activityContext = this;
    /**
     * Note fields start empty and are overwritten from the intent extras in onCreate. The export
     * and edit handlers read them later, when clicked.
     */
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
    /**
     * Unlike the string fields above, this one has no initial value, so it stays null unless
     * onCreate copies it from the extras.
     */
    private String parentNoteId;
    private boolean isVersions;
    private boolean startedBySearch;
    private boolean isFromFeatured;

    // Firebase analytics instance
    private FirebaseAnalytics analytics;
    /**
     * Set from the signed-in Firebase user, or else from the "userId" preference. It stays null
     * when neither is present.
     */
    private String userId;

    public class JsBridge {

        Context context;
        WebView webView;

        // Need the current context to open selected activities/intents
        JsBridge(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        /**
         * The annotation makes this method visible to JavaScript in the page; methods without it
         * are not exposed.
         */
        @JavascriptInterface
        public void imgClickHandler(String url) {
            // The url comes straight from page script and is passed on unchanged under the
            // "imageUrl" extra.
            Intent goToImageViewer = new Intent(context, ImageViewActivity.class);

            goToImageViewer.putExtra("imageUrl", url);
            startActivity(goToImageViewer);
        }
    }

    /**
     * When the activity was opened from search, the user is sent to a fresh MainActivity and
     * finishAffinity closes this task's activities below it. Otherwise this activity simply
     * closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (startedBySearch) {
            startActivity(new Intent(activityContext, MainActivity.class));
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads from the "sharedPrefs" file. A missing accent reads as "default" and a missing
        // dark-mode flag reads as on.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        String accentColor = sharedPreferences.getString("accentColor", "default");
        boolean darkModeOn = sharedPreferences.getBoolean("darkModeOn", true);

        // setTheme has to run before super.onCreate and setContentView, or the inflated views
        // would not pick up the theme. Any unrecognised accent, "default" included, falls back to
        // NoActionBar.
        if (accentColor != null) {
            switch (accentColor) {
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                case "red":
                    setTheme(R.style.Red);
                    break;
                case "yellow":
                    setTheme(R.style.Yellow);
                    break;
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                case "pink":
                    setTheme(R.style.Pink);
                    break;
                default:
                    setTheme(R.style.NoActionBar);
                    break;
            }
        }

        super.onCreate(savedInstanceState);

        // Dark mode uses its own layout, a black navigation bar and a dark status bar.
        // SYSTEM_UI_FLAG_VISIBLE clears the light-status-bar flag, so the status icons stay light
        // on the dark background.
        if (darkModeOn) {
            setContentView(R.layout.activity_content_video_dark);
            getWindow().setNavigationBarColor(ContextCompat.getColor(activityContext, android.R.color.black));
            getWindow().setStatusBarColor(ContextCompat.getColor(activityContext, R.color.darkModePrimary));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            setContentView(R.layout.activity_content_video);

            // A light status bar with dark icons can only be requested on API 23 and up. Older
            // devices instead colour the status bar with the accent, so a pre-23 device with the
            // "red" accent gets R.color.reminder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (accentColor != null) {
                switch (accentColor) {
                    case "yellow":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingYellow));
                        break;
                    case "blue":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.handWritingBlue));
                        break;
                    case "red":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.reminder));
                        break;
                    case "orange":
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.voiceNote));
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

        // Gets the data that was passed with the intent
        Bundle extras = getIntent().getExtras();

        // Store the information for the selected note
        if (extras != null) {
            // A missing int extra reads as 0 for likes, and missing boolean extras read as false.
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

        // Obtain the FirebaseAnalytics instance
        analytics = FirebaseAnalytics.getInstance(this);
        // Obtain user id
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }
        // Fall back to the stored user id
        if (userId == null) {
            userId = sharedPreferences.getString("userId", null);
        }

        // Set title bar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The back arrow drawable is chosen to contrast with the toolbar: white in dark mode, the
        // default arrow otherwise.
        if (darkModeOn) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white));
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        }

        // Go back to previous screen when back button clicked
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses onBackPressed, so the toolbar arrow follows the same search-aware path as
                // the system back button.
                onBackPressed();
            }
        });

        // Set text details
        TextView textViewTitle = findViewById(R.id.title);
        TextView textViewAuthor = findViewById(R.id.author);
        TextView textViewDatePublished = findViewById(R.id.datePublished);
        textViewTitle.setText(title);
        // Hide title text view if there is no title
        if (title.equals("")) {
            textViewTitle.setVisibility(View.GONE);
        } else {
            textViewTitle.setVisibility(View.VISIBLE);
        }
        textViewAuthor.setText(author);
        textViewDatePublished.setText(datePublished);

        // Configure the web view
        final WebView webView = findViewById(R.id.webView);
        // JavaScript and file/content access are turned on, while file-URL pages are kept from
        // reaching other origins or other files. The bridge is bound before any page loads, so
        // page script can see it from the first load.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(activityContext, webView), "Android");
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // A webViewType of "link" means description holds a URL to load. Any other value means
        // description is an HTML fragment to render.
        if (webViewType.equals("link")) {
            // Progress starts at 10 of 100, so the bar shows something before the first progress
            // callback arrives.
            progressBar.setMax(100);
            progressBar.setProgress(10);
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // Show loading progress
                    progressBar.setProgress(progress);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // The bar is hidden rather than removed, so it keeps its space in the layout.
                    progressBar.setVisibility(View.INVISIBLE);

                    // Inject js into pages currently being viewed
                    try {
                        // Runs after every page finishes, including pages reached by navigation.
                        // The asset's text is passed to loadUrl unchanged. A read failure is only
                        // printed, and the loaded page is left as it is.
                        view.loadUrl(AppUtils.readAssetFile(activityContext, "inject_image_click_handlers.js"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Loading the url here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                public boolean shouldOverrideUrlLoading (WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            // Load the link
            webView.loadUrl(description);
        } else {
            // Same progress handling as the link branch, but with no script injection once the
            // page finishes.
            progressBar.setMax(100);
            progressBar.setProgress(10);
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // Show loading progress
                    progressBar.setProgress(progress);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // As in the link branch, every navigation stays inside this WebView.
                public boolean shouldOverrideUrlLoading (WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            // Load the note HTML with a stylesheet from the assets folder
            if (darkModeOn) {
                // The asset base URL lets the relative stylesheet href resolve to a file in the
                // app's assets. description is placed into the body as-is, without escaping.
                webView.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"styles_dark.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + description + "</body></HTML>", "text/html", "utf-8", null);
            } else {
                webView.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"styles_light.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + description + "</body></HTML>", "text/html", "utf-8", null);
            }
        }

        // Each click builds a new NoteExporter from the current field values, so the three export
        // actions never share an exporter instance.
        ImageView imageViewEmail = findViewById(R.id.imageViewEmail);
        imageViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoteExporter noteExporter = new NoteExporter(ContentVideoActivity.this, analytics, title, description, datePublished, attachmentName, attachmentUrl, audioZipName, audioZipUrl, imageUrl, videoUrl, viewType, webViewType);
                noteExporter.showEmailDialog();
            }
        });

        // Same construction as the email handler; only the method called afterwards differs.
        ImageView imageViewPDF = findViewById(R.id.imageViewPDF);
        imageViewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoteExporter noteExporter = new NoteExporter(ContentVideoActivity.this, analytics, title, description, datePublished, attachmentName, attachmentUrl, audioZipName, audioZipUrl, imageUrl, videoUrl, viewType, webViewType);
                noteExporter.exportWithPermission();
            }
        });

        // Backup note to google drive
        ImageView imageViewGoogleDrive = findViewById(R.id.imageViewGoogleDrive);
        imageViewGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoteExporter noteExporter = new NoteExporter(ContentVideoActivity.this, analytics, title, description, datePublished, attachmentName, attachmentUrl, audioZipName, audioZipUrl, imageUrl, videoUrl, viewType, webViewType);
                noteExporter.backupToGoogleDrive();
            }
        });

        // Ability to edit note if selected
        ConstraintLayout containerEditNote = findViewById(R.id.containerEditNote);
        // Featured notes hide the edit button. The listener below is still attached, but a GONE
        // view receives no clicks.
        if (isFromFeatured) {
            containerEditNote.setVisibility(View.GONE);
        }
        containerEditNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent goToNoteActivity = new Intent(activityContext, NoteActivity.class);

                    // Passes every note field on, so NoteActivity opens with the same data this
                    // screen was given.
                    goToNoteActivity.putExtra("noteId", noteId);
                    goToNoteActivity.putExtra("title", title);
                    goToNoteActivity.putExtra("description", description);
                    goToNoteActivity.putExtra("author", author);
                    goToNoteActivity.putExtra("datePublished", datePublished);
                    goToNoteActivity.putExtra("attachmentUrl", attachmentUrl);
                    goToNoteActivity.putExtra("attachmentName", attachmentName);
                    goToNoteActivity.putExtra("audioUrl", audioUrl);
                    goToNoteActivity.putExtra("audioZipUrl", audioZipUrl);
                    goToNoteActivity.putExtra("audioZipName", audioZipName);
                    goToNoteActivity.putExtra("imageUrl", imageUrl);
                    goToNoteActivity.putExtra("videoUrl", videoUrl);
                    goToNoteActivity.putExtra("viewType", viewType);
                    goToNoteActivity.putExtra("webViewType", webViewType);
                    goToNoteActivity.putExtra("tags", tags);
                    goToNoteActivity.putExtra("topic", topic);
                    goToNoteActivity.putExtra("category", category);
                    goToNoteActivity.putExtra("owner", owner);
                    goToNoteActivity.putExtra("likes", likes);
                    goToNoteActivity.putExtra("folderId", folderId);
                    goToNoteActivity.putExtra("isVersions", isVersions);

                    // Always sends true, whatever value this activity itself received.
                    goToNoteActivity.putExtra("startedBySearch", true);
                    goToNoteActivity.putExtra("parentNoteId", parentNoteId);

                    activityContext.startActivity(goToNoteActivity);
                } catch (Exception e) {
                    Toast.makeText(activityContext, activityContext.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();

                    e.printStackTrace();
                }
            }
        });

        // Load up the video
        loadYouTubeVideo();
    }

    /**
     * Looks up the player fragment through the framework fragment manager, not the support one,
     * and initializes it. The video itself is chosen in the success callback.
     */
    private void loadYouTubeVideo() {
        // Embedding youtube video
        YouTubePlayerFragment youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_player);

        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                try {
                    // Only a url that AppUtils accepts as YouTube is played; any other url shows a
                    // video error toast.
                    if (AppUtils.isYouTubeUrl(videoUrl)) {
                        // The video id is the "v" parameter or the last path segment of the url
                        Uri videoUri = Uri.parse(videoUrl);
                        String videoId = videoUri.getQueryParameter("v");
                        if (videoId == null) {
                            videoId = videoUri.getLastPathSegment();
                        }

                        if (youTubePlayer != null) {
                            // cueVideo only loads the video, so play is needed to start playback
                            // straight away.
                            youTubePlayer.cueVideo(videoId);
                            youTubePlayer.play();
                        }
                    } else {
                        Toast.makeText(activityContext, getResources().getString(R.string.toast_an_error_occurred_video), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activityContext, getResources().getString(R.string.toast_an_error_occurred_video), Toast.LENGTH_LONG).show();

                    e.printStackTrace();
                }
            }

            // Initialization failure is ignored: no toast is shown and nothing is logged.
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        });
    }
}
