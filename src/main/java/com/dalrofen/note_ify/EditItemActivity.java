/*
 * Lets the user edit one list item of a note and writes it back to Firestore when they leave the
 * screen. onCreate applies the accent theme from shared preferences before inflating the layout,
 * reads the item's ids and current values from the intent extras, and fills the name, amount and
 * cost views. It then colours the window and views for dark or light mode. The plus and minus
 * buttons change the in-memory amount and copy it into the amount view. Pressing back, by the
 * system or the on-screen arrow, calls saveItem, which rebuilds the item from the views and
 * overwrites its document.
 */
package com.dalrofen.note_ify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalrofen.note_ify.actions.SearchSuggestions;
import com.dalrofen.note_ify.adapter.SearchArrayAdapter;
import com.dalrofen.note_ify.object.Item;
import com.dalrofen.note_ify.util.AppUtils;

public class EditItemActivity extends AppCompatActivity {

    /**
     * Held as a field so the anonymous listeners and helper calls can pass the activity as a
     * Context without qualifying this.
     */
    private final Context context = this;

    private FirebaseFirestore firestore;

    private TextView amountView;
    private EditText costField;
    private AutoCompleteTextView searchField;
    private ImageView backButton;
    private ConstraintLayout container;

    /**
     * Together with the three ids below, this names the item's Firestore document. The three ids
     * come from the launching intent's extras; this one comes from the signed-in user or the saved
     * preference.
     */
    private String userId;
    private String folderId;
    private String noteId;
    private String itemId;
    /**
     * These only seed the views when the screen opens; saveItem reads the views again rather than
     * these fields.
     */
    private String itemName;
    private String itemAmount;
    private String itemCost;
    /**
     * Not editable on this screen; it is copied unchanged into the saved Item.
     */
    private boolean strike;
    /**
     * Working count behind the amount view; it stays 0 when the passed amount does not parse.
     */
    private int amount = 0;
    /**
     * Kept as a field because applyLightTheme reads it again to pick the status bar colour before
     * API 23.
     */
    private String accentColor;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Get shared prefs
        SharedPreferences prefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        // Apply accent theme
        accentColor = prefs.getString("accentColor", "default");
        // Dark mode is on unless the preference was saved as false.
        boolean isDarkModeEnabled = prefs.getBoolean("darkModeOn", true);
        if (accentColor != null) {
            // setTheme must run before super.onCreate and setContentView, or the views inflate
            // with the manifest theme. Any unknown value, including the "default" fallback string,
            // ends in NoActionBar.
            switch (accentColor) {
                case "blue":
                    setTheme(R.style.Blue);
                    break;
                case "red":
                    setTheme(R.style.Red);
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

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_item);

        // Get bundle
        Bundle extras = getIntent().getExtras();
        // Without extras every id and value field stays null.
        if (extras != null) {
            folderId = extras.getString("folderId");
            noteId = extras.getString("noteId");
            itemId = extras.getString("itemId");
            itemName = extras.getString("itemName");
            itemAmount = extras.getString("itemAmount");
            itemCost = extras.getString("itemCost");
            strike = extras.getBoolean("strike");
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();

        firestore = FirebaseFirestore.getInstance();

        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser != null)
            userId = currentUser.getUid();
        
        // Falls back to the id stored in preferences when Firebase has no current user; it is
        // still null if neither source has one.
        if (userId == null)
            userId = prefs.getString("userId", null);

        container = findViewById(R.id.container);
        backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchField = findViewById(R.id.searchField);
        searchField.setText(itemName);

        // The suggestions from SearchSuggestions only feed the dropdown; the field still accepts
        // any typed text as the name.
        SearchArrayAdapter searchFieldArrayAdapter = new SearchArrayAdapter(
                context,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                SearchSuggestions.getSuggestions(context));
        searchField.setAdapter(searchFieldArrayAdapter);

        amountView = findViewById(R.id.grocery_amount);
        amountView.setText(itemAmount);
        // parseInt throws NumberFormatException for null, empty or non-numeric text such as "2.5".
        // The toast then shows and amount stays 0, while the view keeps "2.5" until a plus press
        // replaces it with "1". A minus press at 0 leaves it unchanged.
        try {
            amount = Integer.parseInt(itemAmount);
        } catch (NumberFormatException e) {
            Toast.makeText(context, getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        costField = findViewById(R.id.edit_text_cost);
        // Cost is free text with no parsing and is saved exactly as typed.
        costField.setText(itemCost);

        Button increaseButton = findViewById(R.id.button_increase);
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAmount();
            }
        });

        Button decreaseButton = findViewById(R.id.button_decrease);
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementAmount();
            }
        });

        // Theme the amount buttons
        if (accentColor != null) {
            // Each accent gets a solid rounded drawable plus a tint from the colour used for that
            // accent's older-API status bar in applyLightTheme. For example, "orange" uses
            // voiceNote; unknown values use colorAccent.
            switch (accentColor) {
                case "blue":
                    increaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_blue));
                    increaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    decreaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_blue));
                    decreaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingBlue));
                    break;
                case "red":
                    increaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_red));
                    increaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    decreaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_red));
                    decreaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.reminder));
                    break;
                case "yellow":
                    increaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_yellow));
                    increaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    decreaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_yellow));
                    decreaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingYellow));
                    break;
                case "orange":
                    increaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_orange));
                    increaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    decreaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_orange));
                    decreaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.voiceNote));
                    break;
                case "pink":
                    increaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_pink));
                    increaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    decreaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_pink));
                    decreaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.handWritingPink));
                    break;
                default:
                    increaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_accent));
                    increaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    decreaseButton.setBackground(getResources().getDrawable(R.drawable.rounded_edges_solid_accent));
                    decreaseButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                    break;
            }
        }

        // Update UI to match dark mode pref
        if (isDarkModeEnabled) {
            // Runs after every view field is assigned, since both helpers use container,
            // backButton, amountView, costField and searchField.
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
    }

    /**
     * Sets primary backgrounds with primary text colours. The light status bar flag, which gives
     * dark status bar icons, exists only from API 23. Older versions get the accent colour on the
     * status bar instead.
     */
    private void applyLightTheme () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Light status bar icons are unavailable, use the accent colour for the status bar
            if (accentColor != null) {
                switch (accentColor) {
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
                    default:
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
                        break;
                }
            }
        }
        container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ImageViewCompat.setImageTintList(backButton, ContextCompat.getColorStateList(context, R.color.textPrimary));
        amountView.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
        costField.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
        costField.setHintTextColor(ContextCompat.getColor(context, R.color.textSecondary));
        // The cost field's background drawable is tinted with the same colour as the container
        // behind it.
        DrawableCompat.setTint(costField.getBackground(), ContextCompat.getColor(context, R.color.colorPrimary));
        searchField.setBackgroundResource(R.drawable.rounded_edges_white_box);
        searchField.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorSecondary));
        searchField.setTextColor(getResources().getColor(R.color.textPrimary));
        searchField.setHintTextColor(getResources().getColor(R.color.textSecondary));
        searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search), null, null, null);
    }
    
    /**
     * Sets a black navigation bar, a dark status bar, dark backgrounds, light text and a white
     * search icon. SYSTEM_UI_FLAG_VISIBLE is 0, so setting it clears the light status bar flag and
     * any other visibility flags, which leaves light icons on the dark bar.
     */
    private void applyDarkTheme () {
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, android.R.color.black));
        getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.darkModePrimary));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        container.setBackgroundColor(getResources().getColor(R.color.darkModePrimary));
        ImageViewCompat.setImageTintList(backButton, ContextCompat.getColorStateList(context, R.color.darkModeText));
        amountView.setTextColor(ContextCompat.getColor(context, R.color.darkModeText));
        costField.setTextColor(ContextCompat.getColor(context, R.color.darkModeText));
        costField.setHintTextColor(ContextCompat.getColor(context, R.color.darkModeTextSecondary));
        DrawableCompat.setTint(costField.getBackground(), ContextCompat.getColor(context, R.color.darkModePrimary));
        searchField.setBackgroundResource(R.drawable.rounded_edges_dark_secondary);
        searchField.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.darkModeSecondary));
        searchField.setTextColor(getResources().getColor(R.color.darkModeText));
        searchField.setHintTextColor(getResources().getColor(R.color.darkModeTextSecondary));
        searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search_white), null, null, null);
    }

    /**
     * Never goes below zero. From 1 a press shows "0", and further presses change nothing.
     */
    private void decrementAmount () {
        if (amount > 0) {
            --amount;
            amountView.setText(String.valueOf(amount));
        }
    }

    /**
     * No upper bound is checked; the count and the view text change together.
     */
    private void incrementAmount () {
        ++amount;
        amountView.setText(String.valueOf(amount));
    }

    /**
     * Rebuilds the item from the current view contents and overwrites its Firestore document. An
     * empty name shows a toast and returns before anything is written or the screen is closed.
     */
    private void saveItem () {
        String itemTitle = searchField.getText().toString();
        if (TextUtils.isEmpty(itemTitle)) {
            Toast.makeText(context, getResources().getString(R.string.toast_enter_item_name), Toast.LENGTH_LONG).show();
            return;
        }

        // Amount is read from the view text, not from the amount field. If the buttons were never
        // used, an unparsed original value such as "2.5" is saved unchanged.
        String itemAmount = amountView.getText().toString();
        String itemCost = costField.getText().toString();

        // Item keeps the original itemId and strike, so the edit replaces the existing entry
        // instead of adding a new one.
        Item item = new Item(
                itemId,
                itemAmount,
                itemTitle,
                strike,
                itemCost
        );

        // The path is Users/{userId}/Main/{folderId}/{folderId}/{noteId}/List/{itemId}, where the
        // folder id names both a document and the subcollection under it. set replaces the whole
        // document with the item's fields.
        firestore.collection("Users").document(userId)
                .collection("Main").document(folderId)
                .collection(folderId).document(noteId)
                .collection("List").document(itemId)
                .set(item);

        // The write is not awaited. The screen closes and the "updated" toast shows as soon as the
        // write has been started.
        finish();
        AppUtils.transitionAnimation(this);
        Toast.makeText(context, getResources().getString(R.string.toast_list_item_updated), Toast.LENGTH_LONG).show();
    }

    /**
     * Back is the only save path. The back image button also routes here. saveItem closes the
     * screen once the item is saved, so an empty name keeps it open.
     */
    @Override
    public void onBackPressed() {
        saveItem();
        AppUtils.transitionAnimation(this);
    }
}
