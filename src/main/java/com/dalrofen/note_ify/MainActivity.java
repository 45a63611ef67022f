/*
 * Hosts the app's main screen: a bottom navigation bar that swaps four fragments into one frame,
 * plus the setup work that runs from onCreate. onCreate picks a theme from the stored accent
 * colour before super.onCreate. It then resolves the user id and email from the signed-in Firebase
 * user, or from shared preferences if there is none, and only after that runs the helpers that
 * depend on them: token saving, the weekly file-delete alarm, demo notes, launch counting, the
 * user list entry and the favourites listener. currentTab records which fragment is shown, so the
 * navigation listener and back handling can avoid reopening it, and exitPending gives a two-press
 * exit. The favourites listener mirrors a Firestore collection into the local database until
 * onDestroy removes it.
 */
package com.dalrofen.note_ify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dalrofen.note_ify.actions.ActivityTracker;
import com.dalrofen.note_ify.actions.AdManager;
import com.dalrofen.note_ify.actions.AppUpdater;
import com.dalrofen.note_ify.actions.AuthHelper;
import com.dalrofen.note_ify.actions.BillingManager;
import com.dalrofen.note_ify.actions.DialogHelper;
import com.dalrofen.note_ify.actions.RateAppDialog;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.email.SingleEmailSender;
import com.dalrofen.note_ify.fragments.FoldersFragment;
import com.dalrofen.note_ify.fragments.MoreFragment;
import com.dalrofen.note_ify.fragments.ProfileFragment;
import com.dalrofen.note_ify.fragments.StarredFragment;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Folder;
import com.dalrofen.note_ify.object.Item;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.receiver.FileDeleteReceiver;
import com.dalrofen.note_ify.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Shared state for the listeners and helpers below; prefs is assigned first in onCreate, and every
 * helper that reads it runs after that point.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The activity itself, passed to the helpers and the alarm scheduler that take a Context.
     */
    private final Context context = this;
    private BottomNavigationView bottomNav;
    /**
     * Set by the first back press on the folders tab and cleared two seconds later by
     * resetExitPending; a second press while it is set lets the activity close.
     */
    private boolean exitPending;
    /**
     * Tab chosen by the latest navigation press, compared with currentTab so a press on the tab
     * already shown is ignored.
     */
    private String selectedTab;
    /**
     * Tab whose fragment is in the frame; only the fresh-start branch of onCreate and the
     * navigation code set it, so it stays null when the activity is recreated from saved state
     * until a tab is chosen.
     */
    private String currentTab;
    /**
     * Firebase user id, or the last one cached in prefs; every Firestore path under Users is built
     * from it, so the helpers skip their work while it is null.
     */
    private String userId;
    private String userEmail;
    /**
     * The "sharedPrefs" file, holding the accent colour, cached user details, the launch count and
     * the one-time flags.
     */
    private SharedPreferences prefs;
    // firebase reference
    private FirebaseFirestore firestore;
    // favourites listener registration
    private ListenerRegistration favouritesListener;
    // database reference
    private DatabaseRepository database;
    // dialog reference
    private DialogHelper dialogHelper;
    // ad manager reference
    private AdManager adManager;
    // updater reference
    private AppUpdater appUpdater;

    /**
     * Records a non-guest user once: it sends an email through SingleEmailSender, writes a
     * User_List document keyed by the email that holds the user id, and then sets isAddedToList so
     * later launches skip all of it. The flag is set without waiting for the Firestore write's
     * result. An address whose first five characters are "guest" is never recorded.
     */
    private void addUserToList() {
        // don't run for guest users
        if (userEmail != null && !userEmail.substring(0,5).equals("guest")) {
            // run only once
            if (!prefs.getBoolean("isAddedToList", false)) {
                // send email
                SingleEmailSender.sendEmail(userEmail);
                Map<String, Object> userMap = new HashMap<>();
                userMap.put("userId", userId);

                // Keyed by the email, so a second write for the same address replaces that
                // document rather than adding another.
                firestore.collection("User_List")
                        .document(userEmail)
                        .set(userMap);
                // update isAddedToList to true
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isAddedToList", true);
                editor.apply();
            }
        }
    }

    /**
     * Posted by onBackPressed with a two-second delay; it ends the window in which a second back
     * press exits.
     */
    private void resetExitPending() {
        // reset double press
        exitPending = false;
    }

    /**
     * The counter defaults to 1 and is stored one higher on each call, so the value read is this
     * launch's number. The first launch reads 1 and does nothing more. The second reads 2 and
     * shows the helper dialog. Every launch from the third calls the rate prompt, and the tenth
     * also logs a ten_launches analytics event with the user id.
     */
    private void handleLaunchCount() {
        // Update the number of times app has been launched
        int launchCount = prefs.getInt("launchCount", 1);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launchCount", launchCount + 1);
        editor.apply();
        // Show dialog on the second launch
        if (launchCount == 2) {
            dialogHelper.showDialog();
        }
        // Update rate dialog
        if (launchCount > 2) {
            RateAppDialog rateAppDialog = new RateAppDialog(MainActivity.this);
            rateAppDialog.showRatePrompt();
        }
        // Track user has opened app 10 times
        if (launchCount == 10) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            mFirebaseAnalytics.logEvent("ten_launches", bundle);
        }
    }

    /**
     * Attaches a snapshot listener to Users/{userId}/Favourites and keeps the registration so
     * onDestroy can detach it. Each snapshot replaces the local favourites wholesale.
     */
    private void loadFavourites() {
        if (userId != null) {
            CollectionReference favouritesRef = firestore.collection("Users")
                                                         .document(userId)
                                                         .collection("Favourites");
            // keep up to date with favourites
            favouritesListener = favouritesRef.addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot snapshots,
                                    @Nullable FirebaseFirestoreException e) {
        
                    // On a listener error the local favourites are left as they were.
                    if (e != null) {
                        return;
                    }

                    if (snapshots != null) {
                        // Clearing before re-adding makes deletions in Firestore disappear locally
                        // too; a snapshot with no documents leaves the local table empty.
                        database.clearFavourites();
                        for (QueryDocumentSnapshot doc : snapshots) {
                            if (doc.exists()) {
                                Favourite favourite = doc.toObject(Favourite.class);
                                // Favourites with the template or drawing view type stay in
                                // Firestore but are not copied locally.
                                if (!favourite.getViewType().equals("template") && !favourite.getViewType().equals("drawing")) {
                                    database.addFavourite(favourite);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the current instance id token asynchronously and writes it as tokenId to
     * Users/{userId}/User_Details/Token, replacing any earlier token document. Only a success
     * listener is attached, so nothing is written if the fetch fails.
     */
    private void saveFcmToken() {
        // run only when a user id is known
        if (userId != null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    // Save token document
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put("tokenId", newToken);
                    firestore.collection("Users")
                            .document(userId)
                            .collection("User_Details")
                            .document("Token")
                            .set(userMap);
                }
            });
        }
    }

    /**
     * Seeds a first-time account with a Notebook folder and three demo notes (a list, an image and
     * a video note), then clears setUpTemplates. The flag defaults to true, so this runs on any
     * install where the flag has not been cleared, but only when a user id is known. The notes
     * have fixed document ids (groceriesNote, demoNote, videoDemoNote), so a repeat run overwrites
     * the same notes; the list items get fresh random ids on each run.
     */
    private void setUpDemoContent() {
        // Run only for first-time users
        if (prefs.getBoolean("setUpTemplates", true) && userId != null) {
            // Set up generic date format
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            String dateAt = getResources().getString(R.string.date_at);
            // Display date in the form yyyy-MM-dd, then the localized date_at string, then the
            // 24-hour HH:mm time, with both parts taken from the same Calendar instant.
            String dateString = dateFormat.format(cal.getTime()) + " " + dateAt + " " + timeFormat.format(cal.getTime());
            // Create the Notebook folder
            DocumentReference notebookRef = firestore.collection("Users")
                                                     .document(userId)
                                                     .collection("Main")
                                                     .document("Notebook");
            // The folder document sits at Main/Notebook, and its notes go in a sub-collection that
            // is also named Notebook.
            notebookRef
                    .set(new Folder("Notebook", ""));
            // Demo note 1: Groceries demo
            String groceryTitle = getResources().getString(R.string.main_activity_demo_note_groceries_title);
            String groceryBody = getResources().getString(R.string.main_activity_demo_note_groceries_body);
            String labelsInfo = "list, groceries";
            DocumentReference groceryDemoNoteRef = notebookRef.collection("Notebook")
                    .document("groceriesNote");
            // The "list" view type of this note matches the List sub-collection filled with items
            // below.
            groceryDemoNoteRef
                    .set(new Note("groceriesNote", AppUtils.formatTitle(groceryTitle), groceryBody, "Note-ify", dateString, "", "", "", "", "", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Email%20Images%2Fgroceries.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN", "", "list", "html", labelsInfo, "", "", userId, 0, "Notebook"));
            String firstItemId = UUID.randomUUID().toString();
            // Add each demo list item
            DocumentReference firstItemRef = groceryDemoNoteRef.collection("List")
                    .document(firstItemId);
            // Each item's random UUID is used both as its document id and inside the Item. The
            // second argument runs from "1" to "4" across the four items, and only the fourth
            // passes true.
            firstItemRef.set(new Item(firstItemId, "1", "Click an item to edit it", false, ""));
            String secondItemId = UUID.randomUUID().toString();
            DocumentReference secondItemRef = groceryDemoNoteRef.collection("List")
                    .document(secondItemId);
            secondItemRef.set(new Item(secondItemId, "2", "Long press an item to delete it", false, ""));
            String thirdItemId = UUID.randomUUID().toString();
            DocumentReference thirdItemRef = groceryDemoNoteRef.collection("List")
                    .document(thirdItemId);
            thirdItemRef.set(new Item(thirdItemId, "3", "Swipe an item right to un-strike it", false, ""));
            String fourthItemId = UUID.randomUUID().toString();
            DocumentReference fourthItemRef = groceryDemoNoteRef.collection("List")
                    .document(fourthItemId);
            fourthItemRef.set(new Item(fourthItemId, "4", "Swipe an item left to strike it", true, ""));
            // Demo note 2: Photos demo
            String photoTitle = getResources().getString(R.string.main_activity_demo_note_title);
            String photoBody = getResources().getString(R.string.main_activity_demo_note_body);
            DocumentReference photoDemoNoteRef = notebookRef.collection("Notebook")
                    .document("demoNote");
            photoDemoNoteRef
                    .set(new Note("demoNote", AppUtils.formatTitle(photoTitle), photoBody, "Note-ify", dateString, "", "", "", "", "", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Feeds%2Flions.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN", "", "image", "html", "", "", "", userId, 0, "Notebook"));
            // Demo note 3: Video demo
            String videoTitle = getResources().getString(R.string.main_activity_demo_note_video_title);
            String videoBody = getResources().getString(R.string.main_activity_demo_note_video_body);
            DocumentReference videoDemoNoteRef = notebookRef.collection("Notebook")
                    .document("videoDemoNote");
            videoDemoNoteRef
                    .set(new Note("videoDemoNote", AppUtils.formatTitle(videoTitle), videoBody, "BBC Earth", dateString, "", "", "", "", "", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Feeds%2Fblue_planet_2.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN", "https://www.youtube.com/watch?v=kAphgHhlteM", "video", "html", "demo, video", "", "", userId, 0, "Notebook"));
            // Update first time open
            SharedPreferences.Editor editor = prefs.edit();
            // Set as soon as the writes are issued, without waiting for them, so seeding is
            // attempted at most once for each preferences file.
            editor.putBoolean("setUpTemplates", false);
            editor.apply();
        }
    }

    /**
     * Public so that fragments can switch tabs. It selects the bottom item first: profile for
     * "profile" and home for any other name, including "starred" and "more". Selecting an item
     * fires navListener, which may commit its own new fragment if the item differs from
     * currentTab. The replace here is committed after that one, so the caller's fragment ends up
     * shown.
     */
    public void showFragment(Fragment fragment, String tabName) {
        // present given fragment
        if (tabName.equals("profile")) {
            // set item as selected to persist selected item in the bottom navigation
            bottomNav.setSelectedItemId(R.id.navigation_profile);
        } else {
            bottomNav.setSelectedItemId(R.id.navigation_home);
        }
        // change current tab
        currentTab = tabName;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Schedules FileDeleteReceiver to run weekly at Thursday 03:00. Setting DAY_OF_WEEK moves the
     * date within the current week, so the target may already be past, and in that case a week is
     * added. Example: when run on a Friday, this week's Thursday 03:00 is before now, so the first
     * alarm falls on the next Thursday. Request code 0 with FLAG_UPDATE_CURRENT gives a matching
     * PendingIntent on every call, so each onCreate replaces the existing alarm instead of adding
     * a new one.
     */
    public void scheduleFileDeleteAlarm(Context context) {
        // Create a new Calendar instance and set the day of the week and time
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If the calculated time is in the past, add 7 days to the date
        Calendar currentCalendar = Calendar.getInstance();
        // Zeroing seconds and milliseconds on now as well makes the comparison work at minute
        // precision, so a call during Thursday 03:00 keeps this week's time.
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        if (calendar.before(currentCalendar)) {
            calendar.add(Calendar.DATE, 7);
        }
        // Create a new intent for the broadcast receiver
        Intent intent = new Intent(context, FileDeleteReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Use the AlarmManager to schedule the pendingIntent to run at the specified time and repeat it every week
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device; the repeat interval is seven
            // days.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        }
    }

    /**
     * Maps each bottom item to a new fragment and tab name. The press is ignored if the item is
     * unknown or is already the current tab; otherwise an ad may be shown, the fragment is swapped
     * in and the tab is recorded. Returning true in every case keeps the pressed item highlighted.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    Fragment selectedFragment = null;

                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            selectedFragment = new FoldersFragment();
                            selectedTab = "folders";
                            break;
                        case R.id.navigation_favourites:
                            selectedFragment = new StarredFragment();
                            selectedTab = "starred";
                            break;
                        case R.id.navigation_profile:
                            selectedFragment = new ProfileFragment();
                            selectedTab = "profile";
                            break;
                        case R.id.navigation_more:
                            selectedFragment = new MoreFragment();
                            selectedTab = "more";
                            break;
                    }

                    // check fragment to open and stop opening same fragment if user
                    // presses the button repeatedly
                    if (selectedFragment == null) {
                        return true;
                    }
    
                    // A repeated press on the shown tab returns here before any ad or transaction,
                    // so the fragment just built is discarded and the existing one keeps its
                    // state.
                    if (selectedTab.equals(currentTab)) {
                        return true;
                    }

                    // show an ad if due
                    adManager.showAdIfDue();

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_frame, selectedFragment);
                    fragmentTransaction.commit();

                    // set currentTab according to what tab user is on
                    switch(selectedTab) {
                        case "folders":
                            currentTab = "folders";
                            break;
                        case "profile":
                            currentTab = "profile";
                            break;
                        case "starred":
                            currentTab = "starred";
                            break;
                        case "more":
                            currentTab = "more";
                            break;
                    }
 
                    return true;
                 }
            };

    /**
     * Back from any tab other than folders returns to folders. On folders, the first press shows a
     * toast and sets exitPending for two seconds, and a second press within that time falls
     * through to the default behaviour. While currentTab is null, as after recreation from saved
     * state, the default back behaviour runs at once.
     */
    @Override
    public void onBackPressed() {
        if (currentTab != null) {
            // only exit on double-back press (or go to folders page)
            if (!currentTab.equals("folders")) {
                bottomNav.setSelectedItemId(R.id.navigation_home);
                showFragment(new FoldersFragment(), "folders");
            } else {
                if (exitPending) {
                    super.onBackPressed();
                } else {
                    exitPending = true;
                    Toast toast = Toast.makeText(this, this.getResources().getString(R.string.main_activity_double_back_press), Toast.LENGTH_SHORT);
                    toast.show();
                    // Created on the main thread, so resetExitPending runs there after the delay.
                    final Handler handler = new Handler();
                    handler.postDelayed(this::resetExitPending, 2000);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Get accent color
        prefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        String accentColor = prefs.getString("accentColor", "default");
        // Set theme according to accent color
        if (accentColor != null) {
            switch (accentColor) {
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                case "yellow":
                    setTheme(R.style.Yellow);
                    break;
                case "red":
                    setTheme(R.style.Red);
                    break;
                case "pink":
                    setTheme(R.style.Pink);
                    break;
                case "orange":
                    setTheme(R.style.Orange);
                    break;
                // Any unknown value, including the "default" fallback, uses the NoActionBar style.
                default:
                    setTheme(R.style.NoActionBar);
                    break;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNav = findViewById(R.id.bottom_nav);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        database = new DatabaseRepository(getApplication());

        firestore = FirebaseFirestore.getInstance();
        // A signed-in user's id and email are cached in prefs, so later launches with no current
        // user can still use the last known values.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {

            userId = user.getUid();
            userEmail = user.getEmail();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("userId", userId);
            editor.putString("userEmailAddress", user.getEmail());
            editor.apply();
        }
        if (userId == null) {
            userId = prefs.getString("userId", null);
        }
        if (userEmail == null) {
            userEmail = prefs.getString("userEmailAddress", null);
        }
        // open first fragment
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_frame, new FoldersFragment());
            fragmentTransaction.commit();

            selectedTab = "folders";
            currentTab = "folders";
        }
        // setup dialogs
        dialogHelper = new DialogHelper(MainActivity.this);

        // setup in-app purchase manager
        BillingManager billingManager = new BillingManager(MainActivity.this);
        billingManager.checkExistingPurchases();

        // Start activity tracker
        ActivityTracker activityTracker = new ActivityTracker(context);
        activityTracker.incrementSessionStat();

        appUpdater = new AppUpdater(this);
        // The helpers that follow run on every creation in a fixed order. They rely on the userId,
        // userEmail and prefs resolved above, and handleLaunchCount uses the dialogHelper created
        // earlier.
        appUpdater.checkForUpdate();
        // Save FCM Token
        saveFcmToken();
        // set up file deletion alarm
        scheduleFileDeleteAlarm(context);
        // set up demo notes on first opening
        setUpDemoContent();
        // handle launch count
        handleLaunchCount();
        // add user to user list
        addUserToList();
        // load user favourites
        loadFavourites();
    }

    /**
     * Rebuilds the ad manager and the app updater on each resume, replacing any earlier instances;
     * navListener relies on adManager for tab changes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        adManager = new AdManager(this);
        adManager.loadAds();

        AuthHelper authHelper = new AuthHelper();
        authHelper.validateSession();

        // Check for updates
        appUpdater = new AppUpdater(this);
        appUpdater.completeDownloadedUpdateCheck();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels all of the app's notifications whenever the activity is no longer visible.
        NotificationManagerCompat.from(this).cancelAll();
    }

    @Override
    protected void onDestroy() {
        // Detaches the Firestore listener so that snapshots stop reaching the local database once
        // the activity is gone. The null check covers sessions in which no user id was known and
        // so no listener was added.
        if (favouritesListener != null) {
            favouritesListener.remove();
            favouritesListener = null;
        }
        super.onDestroy();
    }
}
