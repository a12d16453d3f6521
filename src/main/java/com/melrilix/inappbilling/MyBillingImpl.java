/*
 * Wraps the billing client for the two subscriptions and reports each outcome to one
 * MyBillingResult listener as an action string plus a payload. initialize must run first: it
 * builds the client and connects. On a successful setup it queries product details or current
 * purchases, depending on the caller name. Purchase lists, product details, acknowledgement
 * results and errors all flow back through updateUI, where the listener decides what to do.
 * launchBillingFlow and acknowledgePurchase forward to the client.
 */
package com.melrilix.inappbilling;

import android.app.Activity;
import android.content.Context;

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
import com.melrilix.glovius.R;
import com.melrilix.utils.FileListClientHolder;

import java.util.ArrayList;
import java.util.List;

public class MyBillingImpl implements PurchasesUpdatedListener, SkuDetailsResponseListener {

    /**
     * Used only to load error strings; the billing client is built from the file-list activity
     * instead.
     */
    Context context;
    private BillingClient billingClient;
    private static final String TAG =
            MyBillingImpl.class.getName();
    /**
     * Set by initialize; the callbacks below report through it, so they depend on initialize
     * having run.
     */
    MyBillingResult myBillingResult;

    /**
     * Chooses the follow-up query after connection: "InAppActivity" or "FileListActivity"; any
     * other value queries nothing.
     */
    String  caller;

    public interface MyBillingResult{
        void updateUI(String str, Object response);
    }

    public MyBillingImpl(Context context) {

        this.context = context;

    }


    /**
     * Needs initialize to have run, since billingClient is null until then.
     */
    public void launchBillingFlow(Activity context, BillingFlowParams flowParams){
        billingClient.launchBillingFlow(context,flowParams);
    }

    /**
     * Starts one acknowledgement per token without waiting, so each token later produces its own
     * acknowledgementresponse callback; an empty list does nothing.
     */
    public void acknowledgePurchase(ArrayList<String> purchaseTokens){

        for(String token:purchaseTokens){
            acknowledgePurchase(token);

        }

    }

    public void onResume() {
        queryPurchases();
    }

    public void initialize(MyBillingResult myBillingResult, String caller){
        this.caller = caller;
        this.myBillingResult =  myBillingResult;
        // Each call builds and connects a fresh client, replacing the previous one; the client's
        // activity comes from FileListClientHolder, not from the context field.
        billingClient = BillingClient.newBuilder(FileListClientHolder.getClient().getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a response code of 0 triggers the follow-up query; any other setup result
                // is dropped.
                if(billingResult.getResponseCode()==0){
                    if(caller.equals("InAppActivity")){
                        querySkuDetails();
                    }
                    if(caller.equals("FileListActivity")){
                        queryPurchases();
                    }
                }
            }

            // A disconnect is not acted on here; queryPurchases later asks the listener to
            // reinitialize when it finds the client not ready.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Requests both subscription ids in one call, annual first; the reply arrives in
     * onSkuDetailsResponse because this object is passed as the listener.
     */
    public void querySkuDetails() {

        List<String> skuList = new ArrayList<>();
        skuList.add(Constants.GLOVIUS_CLOUD_ANNUAL);
        skuList.add(Constants.GLOVIUS_CLOUD_MONTHLY);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuList)
                .build();

        billingClient.querySkuDetailsAsync(params, this);
    }

    public void queryPurchases() {

        // When the client is not ready, the listener is asked to reinitialize, and the synchronous
        // query below still runs on the current client.
        if(!billingClient.isReady()){
            myBillingResult.updateUI("initializebillingclient",null);
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

        // A null result and a null list both collapse to processPurchases(null), which reports
        // nothing.
        if(purchasesResult == null){
           processPurchases(null);
        }else{

            if(purchasesResult.getPurchasesList() == null){
               processPurchases(null);
            }else{
               processPurchases(purchasesResult.getPurchasesList());
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode;
        if(billingResult == null){
            return;
        }
         responseCode  = billingResult.getResponseCode();

        switch (responseCode){
            case BillingClient.BillingResponseCode.OK:
                if(purchases!=null){
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                myBillingResult.updateUI("purchaseresponse","Cancelled");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                myBillingResult.updateUI("purchaseresponse",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                myBillingResult.updateUI("purchaseresponse","You already own this item");
                break;
            default:
                break;
        }
    }

    /**
     * Forwards only non-null lists, so an empty list still reaches the listener but null does not.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if(purchasesList != null){
            myBillingResult.updateUI("purchaseresponse",purchasesList);
        }
    }

    /**
     * Asynchronous: the response listener maps OK to "success" and every other code to "failed".
     */
    private void acknowledgePurchase(String purchaseToken ) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(
                acknowledgePurchaseParams,new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){

                            myBillingResult.updateUI("acknowledgementresponse","success");

                        }else{
                            myBillingResult.updateUI("acknowledgementresponse","failed");
                        }
                    }
                });

    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {


        if(billingResult==null){
            myBillingResult.updateUI("initializebillingclient",null);
            return;
        }
        switch(billingResult.getResponseCode()){
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                myBillingResult.updateUI("error","Payment canceled");
                break;
            case BillingClient.BillingResponseCode.OK:
                myBillingResult.updateUI("updatebuttontext",skuDetailsList);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.ERROR:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                myBillingResult.updateUI("error",context.getResources().getString(R.string.somethingwentwrong));
                break;
            // A timeout, like any code not listed, reports nothing, so the buttons keep their
            // previous text.
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                break;

        }
    }
}
