/*
 * Starts the subscription purchase for an activity and handles Play Billing's purchase updates.
 * startProcess creates the Billing helper and registers this object as its listener, which is the
 * only place billing is assigned, so it must run before updates arrive. onPurchasesUpdated
 * acknowledges each reported purchase through that helper and, if any is PURCHASED, stores
 * "hasPurchasedSub" as true.
 */
package com.dalrofen.note_ify.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class BuyPremium implements PurchasesUpdatedListener {

    private Billing billing;
    private Activity activity;


    public BuyPremium(Activity context){
        this.activity = context;
    }

    public void startProcess(){
        billing = new Billing();
        billing.setUpBilling(activity, this);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable  List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // One purchased item is enough to set the flag, and nothing in this class ever sets it
            // back to false.
            boolean purchased = false;
            for (Purchase purchase : purchases) {
                // handlePurchase itself skips items that are not PURCHASED or are already
                // acknowledged.
                billing.handlePurchase(purchase);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased = true;
                }
            }
            if (purchased) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("hasPurchasedSub", true);
                editor.apply();
            }


        }
    }
}
