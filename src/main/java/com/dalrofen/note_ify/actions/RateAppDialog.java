/*
 * Shows a star-rating dialog until the user has rated once, then records that in shared
 * preferences so later calls return at once. The user picks one to five stars. A 5-star tap opens
 * the app's store page, saves the flag and closes the dialog right away, while lower ratings are
 * saved only when the positive button is pressed. The rating field links the star listeners to the
 * positive button and is reset to 0 on each call.
 */
package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalrofen.note_ify.R;

public class RateAppDialog {
    /**
     * Current star count, 0 until a star is tapped; the star listeners write it and the positive
     * button reads it.
     */
    private int rating;
    private final Activity activity;

    public RateAppDialog(Activity activity) {
        this.activity = activity;
    }

    public void showRatePrompt() {
        SharedPreferences prefs = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // One editor serves both the positive button and the 5-star listener; each puts the same
        // flag and calls apply, which writes in the background.
        SharedPreferences.Editor editor = prefs.edit();

        // Once the flag is true the dialog never appears again; a key that was never written reads
        // as false.
        if (prefs.getBoolean("hasRatedAppNew2", false) )
            return;

        // Reset because the same instance can be shown again, and a rating left over from the last
        // showing would let the positive button save without a new tap.
        rating = 0;
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.prompt_review_app, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        // set cancelable
        builder.setCancelable(false);

        // set positive button
        builder.setPositiveButton(R.string.rate_dialog_positive, (dialog, which) -> {
            // With no star tapped nothing is stored; the button still closes the dialog by
            // default, so the prompt appears again on the next call.
            if (rating != 0) {
                Toast.makeText(activity, activity.getResources().getString(R.string.rate_toast_thank_you), Toast.LENGTH_LONG).show();
                dialog.dismiss();
                editor.putBoolean("hasRatedAppNew2", true);
                editor.apply();
            }
        });

        // set negative button
        builder.setNegativeButton(R.string.rate_dialog_neutral, (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();

        ImageView star1 = view.findViewById(R.id.imageViewStar1);
        ImageView star2 = view.findViewById(R.id.imageViewStar2);
        ImageView star3 = view.findViewById(R.id.imageViewStar3);
        ImageView star4 = view.findViewById(R.id.imageViewStar4);
        ImageView star5 = view.findViewById(R.id.imageViewStar5);

        // Each star listener fills stars 1 to N and clears the ones above, so tapping 4 and then 2
        // leaves stars 3, 4 and 5 unfilled and the rating at 2.
        star1.setOnClickListener(v -> {
            rating = 1;
            star2.setImageResource(R.drawable.ic_rate_unfilled);
            star3.setImageResource(R.drawable.ic_rate_unfilled);
            star4.setImageResource(R.drawable.ic_rate_unfilled);
            star5.setImageResource(R.drawable.ic_rate_unfilled);
            star1.setImageResource(R.drawable.ic_rate_filled);
        });

        star2.setOnClickListener(v -> {
            rating = 2;
            star3.setImageResource(R.drawable.ic_rate_unfilled);
            star4.setImageResource(R.drawable.ic_rate_unfilled);
            star5.setImageResource(R.drawable.ic_rate_unfilled);
            star1.setImageResource(R.drawable.ic_rate_filled);
            star2.setImageResource(R.drawable.ic_rate_filled);
        });

        star3.setOnClickListener(v -> {
            rating = 3;
            star4.setImageResource(R.drawable.ic_rate_unfilled);
            star5.setImageResource(R.drawable.ic_rate_unfilled);
            star1.setImageResource(R.drawable.ic_rate_filled);
            star2.setImageResource(R.drawable.ic_rate_filled);
            star3.setImageResource(R.drawable.ic_rate_filled);
        });

        star4.setOnClickListener(v -> {
            rating = 4;
            star5.setImageResource(R.drawable.ic_rate_unfilled);
            star1.setImageResource(R.drawable.ic_rate_filled);
            star2.setImageResource(R.drawable.ic_rate_filled);
            star3.setImageResource(R.drawable.ic_rate_filled);
            star4.setImageResource(R.drawable.ic_rate_filled);
        });

        star5.setOnClickListener(v -> {
            rating = 5;
            star1.setImageResource(R.drawable.ic_rate_filled);
            star2.setImageResource(R.drawable.ic_rate_filled);
            star3.setImageResource(R.drawable.ic_rate_filled);
            star4.setImageResource(R.drawable.ic_rate_filled);
            star5.setImageResource(R.drawable.ic_rate_filled);

            // open google play store
            try {
                // The market scheme opens the store app; if no activity can take it, startActivity
                // throws and the web page for the same package name is opened instead.
                Intent openAppStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                activity.startActivity(openAppStore);
            } catch (Exception e) {
                Intent openAppStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(openAppStore);
            }

            Toast.makeText(activity, activity.getResources().getString(R.string.rate_5_star_toast), Toast.LENGTH_LONG).show();
            // A 5-star tap marks the app as rated without the positive button, then closes the
            // dialog itself.
            editor.putBoolean("hasRatedAppNew2", true);
            editor.apply();
            dialog.dismiss();
        });
    }

}
