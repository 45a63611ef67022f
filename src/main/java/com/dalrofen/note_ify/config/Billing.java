/*
 * Wraps the Play Billing client for two jobs: starting a purchase of the "annual" subscription,
 * and restoring owned purchases into shared preferences. setUpBilling and getPurchases each build
 * a fresh client into the shared billingClient field, connect, and act only once setup reports OK.
 * handlePurchase uses that same field, so one of those two calls must have run first. Results of a
 * launched purchase reach the listener given to setUpBilling, which calls handlePurchase to
 * acknowledge them.
 */
package com.dalrofen.note_ify.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalrofen.note_ify.R;

import java.util.ArrayList;
import java.util.List;

public class Billing{

    /**
     * Replaced on every setUpBilling or getPurchases call; handlePurchase acknowledges through
     * whichever client was built last.
     */
    private BillingClient billingClient;

    /**
     * Connects, looks up the "annual" subscription details and opens the purchase screen for it,
     * and the listener then gets the outcome through onPurchasesUpdated. A failed setup or a
     * disconnection shows a toast asking the user to be signed into Google Play.
     */
    public void setUpBilling(final Activity activity, BuyPremium listener){

        // create a BillingClient
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(listener)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The detail query and the flow launch sit inside this callback so they run only
                // after a successful connection.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    final List<String> skuList = new ArrayList<> ();
                    skuList.add("annual");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // A null list, an empty list or one without "annual" launches nothing.
                            if (skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // Every returned entry whose SKU is "annual" starts a billing
                                    // flow; the query asked only for that one SKU.
                                    if(skuDetails.getSku().equals("annual")){
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .build();
                                        billingClient.launchBillingFlow(activity, flowParams);
                                    }
                                }
                            }
                        }
                    });
                } else{
                    // Error
                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_ensure_signed_into_google_play), Toast.LENGTH_LONG).show();
                }

            }
            @Override
            public void onBillingServiceDisconnected() {
                // Error
                Toast.makeText(activity, activity.getResources().getString(R.string.toast_ensure_signed_into_google_play), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Acknowledge a purchase.
     * @param purchase The purchase to be acknowledged.
     **/
    public void handlePurchase(Purchase purchase) {
        // Pending and other states are skipped; only a completed purchase that is not yet
        // acknowledged gets acknowledged, and the response is not checked.
        if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED){
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // do nothing
                    }
                });
            }
        }
    }

    /**
     * Restores ownership flags after connecting. The in-app list sets "hasPurchased" from a
     * "lifetime" item, and the subscription list sets "hasPurchasedSub" from an "annual" item. The
     * listener is attached to the client, but both lists here are read directly inside the setup
     * callback.
     */
    public void getPurchases(Activity activity, PurchasesUpdatedListener listener){

        // BuyPremium writes "hasPurchasedSub" to this same preferences file, so both paths update
        // one flag.
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // create a BillingClient
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(listener)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    // The result comes back directly from this call, so it can be handled inline
                    // in the setup callback.
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                    List<Purchase> purchaseList = result.getPurchasesList();
                    // Handle the result of a previous Google Play Billing purchase
                    if(purchaseList!=null){
                        // An empty list clears the flag, while a null list leaves the stored value
                        // as it was.
                        if (purchaseList.isEmpty()) {
                            // The purchase list is empty
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("hasPurchased", false);
                            editor.apply();
                        } else {
                            // The purchase list filled
                            for (Purchase purchase : purchaseList) {
                                // Each matching item overwrites the flag, so with several
                                // "lifetime" entries the last one's state wins; for example a
                                // PURCHASED entry followed by a PENDING one ends with false. A
                                // non-empty list with no "lifetime" item leaves the flag
                                // unchanged.
                                if(purchase.getSkus().contains("lifetime")){
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // Purchase was successful

                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("hasPurchased", true);
                                        editor.apply();


                                    } else {
                                        // Any other purchase state
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("hasPurchased", false);
                                        editor.apply();
                                    }
                                }
                            }
                        }
                    }

                    // Subscriptions follow the same rules with "annual" and "hasPurchasedSub", and
                    // this runs even when the in-app list was null.
                    Purchase.PurchasesResult resultSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    List<Purchase> purchaseListSubs = resultSubs.getPurchasesList();
                    // Handle the result of a previous Google Play Billing purchase
                    if(purchaseListSubs!=null){
                        if (purchaseListSubs.isEmpty()) {
                            // The purchase list is empty
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("hasPurchasedSub", false);
                            editor.apply();
                        } else {
                            // The purchase list filled
                            for (Purchase purchaseSubs : purchaseListSubs) {
                                if(purchaseSubs.getSkus().contains("annual")){
                                    if (purchaseSubs.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // Purchase was successful

                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("hasPurchasedSub", true);
                                        editor.apply();


                                    } else {
                                        // Any other purchase state
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("hasPurchasedSub", false);
                                        editor.apply();
                                    }
                                }
                            }
                        }
                    }

                }
            }

            // Disconnection here shows nothing, and the flags keep their last stored values.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }
}
