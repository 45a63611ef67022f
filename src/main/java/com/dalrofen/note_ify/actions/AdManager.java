package com.dalrofen.note_ify.actions;

import android.app.Activity;

/**
 * Stand-in for the app's ad manager. No ad network is built in or called: loading an ad and
 * showing one when due do nothing, and nothing is shown.
 */
public class AdManager {

    public AdManager(Activity activity) {
    }

    public void loadAds() {
    }

    public void showAdIfDue() {
    }
}
