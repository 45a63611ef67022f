package com.dalrofen.note_ify.actions;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dalrofen.note_ify.config.Billing;

import java.util.List;

/**
 * Restores earlier Play purchases into the prefs "hasPurchased" and "hasPurchasedSub" through
 * config/Billing.getPurchases. Buying goes through config/BuyPremium, so purchase updates are not
 * handled here.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private final Activity activity;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    public void checkExistingPurchases() {
        new Billing().getPurchases(activity, this);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
    }
}
