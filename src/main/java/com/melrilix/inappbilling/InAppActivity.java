/*
 * Shows the two subscription offers, starts a store purchase for the tapped offer, and passes
 * completed purchases on for activation and acknowledgement. On create it registers itself with
 * InAppClientHolder and starts MyBillingImpl under a caller name that triggers a product-details
 * query. MyBillingImpl then reports each outcome back through updateUI as an action string.
 * Product details fill the button prices and the list that buyClick indexes, and a purchase list
 * leads to activatePlanAtServer. A later update call with "acknowledgepurchase" runs
 * AcknowledgePurchaseTask over the saved tokens, and a successful acknowledgement refreshes
 * account details and closes the screen.
 */
package com.melrilix.inappbilling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melrilix.cloud.InAppPurchasePlanSendingTask;
import com.melrilix.glovius.R;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InAppClient;
import com.melrilix.utils.InAppClientHolder;
import com.melrilix.utils.UserCredentials;

import java.util.ArrayList;
import java.util.List;

public class InAppActivity extends AppCompatActivity implements MyBillingImpl.MyBillingResult,InAppClient {


    Toolbar toolbar;
    UserCredentials credentials = new UserCredentials();
    /**
     * Created during field initialisation with this activity as its context, which MyBillingImpl
     * uses only to load strings; the billing client itself is built later, in initialize.
     */
    MyBillingImpl myBillingImp = new MyBillingImpl(getActivity());
    /**
     * Null until the product-details query succeeds; buyClick reads index 0 as annual and index 1
     * as monthly, while updateButtonsText matches by product id instead.
     */
    List<SkuDetails> skuDetailsList;
    // Expected format of a genuine order id
    String regexToVerify = ("[A-Z]{3}[.][0-9]{4}[-][0-9]{4}[-][0-9]{4}[-][0-9]{5}");
    /**
     * Gains one purchase token each time handleSuccessfulPurchase handles a purchase;
     * AcknowledgePurchaseTask acknowledges every token in it.
     */
    ArrayList<String> purchaseTokens = new ArrayList<>();
    /**
     * Taken from the last handled purchase; while it is false, update starts an acknowledgement
     * pass, and that pass sets it back to false.
     */
    boolean isAcknowledged =false;
    Button gloviusannualbuy;
    Button gloviusmonthlybuy;
    Button privacypolicy;
    /**
     * Set only after a launch call returns without throwing, so product-query errors before any
     * tap show no toast; it is cleared once an error is shown.
     */
    boolean purchaseInitiated=false;
    String planName;
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_layout);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Registered before billing starts, so that an update call arriving from elsewhere reaches
        // this instance.
        InAppClientHolder.setClient(this);
        setupToolbar();
        setupButtons();
        // The caller name must equal the exact string MyBillingImpl compares against; otherwise
        // the connection succeeds but no product details are queried and the buttons keep their
        // layout text.
        myBillingImp.initialize(this, "InAppActivity");

    }

    private void setupButtons() {

        gloviusannualbuy = findViewById(R.id.gloviusannualbuy);
        gloviusannualbuy.setVisibility(View.VISIBLE);
        gloviusannualbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyClick(gloviusannualbuy);
            }
        });

        gloviusmonthlybuy = findViewById(R.id.gloviusmonthlybuy);
        gloviusmonthlybuy.setVisibility(View.VISIBLE);
        gloviusmonthlybuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyClick(gloviusmonthlybuy);
            }
        });

        privacypolicy = findViewById(R.id.privacypolicy);
        privacypolicy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent kotaknticIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/privacy-statement/"));
                startActivity(kotaknticIntent);
            }
        });

    }

    /**
     * Requires a logged-in user. The tapped view is compared by id with each button to pick the
     * product. Any failure while building or launching, such as skuDetailsList still being null,
     * is caught and printed, so planName and purchaseInitiated stay unchanged.
     */
    public void buyClick(View view) {

        if (credentials.isLoggedIn()) {

            if(view.getId()==findViewById(R.id.gloviusannualbuy).getId()) {
                try {

                    EventTracker.SendCustomAction("App_Subscription_Tapped");
                    // Index 0 is read as the annual product, the first id that querySkuDetails
                    // requests.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();
                    myBillingImp.launchBillingFlow(this, flowParams);
                    planName = "Glovius annual";
                    purchaseInitiated = true;
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            if(view.getId()==findViewById(R.id.gloviusmonthlybuy).getId()) {
                try{

                    EventTracker.SendCustomAction("App_Subscription_Tapped");
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(1))
                            .build();
                    myBillingImp.launchBillingFlow(this, flowParams);
                    planName = "Glovius monthly";
                    purchaseInitiated = true;

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        } else {
            Toast.makeText(getActivity(),getString(R.string.pleaselogintoglovius),Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.in_app_bar);
        setTitle(getResources().getString(com.geometric.glovius.R.string.subscribetogloviuscloud));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), com.geometric.glovius.R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(getActivity(),com.geometric.glovius.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void updateUI(String action, Object response) {

        switch (action) {

            case "updatebuttontext":
                skuDetailsList = (List<SkuDetails>) response;
                updateButtonsText(skuDetailsList);
                break;

            case "initializebillingclient":
                // Re-initialises with the simple class name, which is InAppActivity, so a rebuilt
                // client again queries product details.
                myBillingImp.initialize(this, this.getClass().getSimpleName());
                break;

            case "purchaseresponse":
                // Only a List counts as a purchase result; the cancel, error and already-owned
                // messages that MyBillingImpl sends as strings under this action fall through
                // silently.
                if (response instanceof List) {
                    handleSuccessfulPurchase((List<Purchase>)response);
                }
                break;

            case "acknowledgementresponse":
                // A "failed" acknowledgement does nothing and leaves the screen open; on success
                // the file-list client is asked to reload account details before this activity
                // finishes.
                if(response != null && ((String)response).equals("success")){
                    FileListClientHolder.getClient().updateUI("getaccountdetails",null);
                    EventTracker.SendCustomAction("App_Subscription_Success");
                    Toast.makeText(getActivity(), "Subscription to "+planName+" is successful",Toast.LENGTH_SHORT).show();
                    planName = "";
                    credentials.setIsCancelRequestSend(false);
                    this.finish();
                }
                break;


            case "error":
                // Errors are shown only after a purchase was launched, and the response text is
                // ignored in favour of a generic message; resetting the flag limits this to one
                // toast per launch.
                if(purchaseInitiated){
                    showMessage(getResources().getString(R.string.somethingwentwrong));
                    purchaseInitiated = false;
                }
                break;

            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles at most one purchase per call: the first whose products include the annual or
     * monthly id, after which the loop breaks. Its token is saved for acknowledgement. Its plan is
     * sent for activation, with the raw purchase JSON, only if it is not yet acknowledged. A list
     * containing neither id changes nothing.
     */
    private void handleSuccessfulPurchase(List<Purchase> purchases) {

        for (Purchase purchase : purchases) {

            if (purchase.getSkus().contains(Constants.GLOVIUS_CLOUD_ANNUAL)) {

                String json = purchase.getOriginalJson();
                String plannametoserver = "";
                plannametoserver = getActivity().getResources().getString(R.string.gloviusannualinapp);

                purchaseTokens.add(purchase.getPurchaseToken());

                isAcknowledged = purchase.isAcknowledged();
                if (!isAcknowledged) {
                    activatePlanAtServer(purchase, plannametoserver, json);
                }
                break;

            } else if (purchase.getSkus().contains(Constants.GLOVIUS_CLOUD_MONTHLY)) {

                String json = purchase.getOriginalJson();
                String plannametoserver = "";
                plannametoserver = getActivity().getResources().getString(R.string.gloviusmonthlyinapp);
                purchaseTokens.add(purchase.getPurchaseToken());
                isAcknowledged = purchase.isAcknowledged();

                if (!isAcknowledged) {
                    activatePlanAtServer(purchase, plannametoserver, json);
                }
                break;

            }
        }

    }

    private void activatePlanAtServer(Purchase purchase, String plannametoserver, String json) {
        // An order id such as ABC.1234-5678-9012-34567 passes; anything else, for example one with
        // a shorter final group, skips activation silently while the token stays queued for
        // acknowledgement.
        if (purchase.getOrderId().matches(regexToVerify)) {
            new InAppPurchasePlanSendingTask(getActivity(), plannametoserver).execute(credentials.getEmail(), credentials.getId(), plannametoserver, json);
        }
    }

    private Context getActivity() {

        return this;
    }

    /**
     * Shows a non-cancelable spinner and, on a background thread, asks MyBillingImpl to
     * acknowledge every saved token; results arrive later through updateUI as
     * "acknowledgementresponse".
     */
    class AcknowledgePurchaseTask extends AsyncTask {

        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            progressDialog.setProgressStyle(R.style.dialog_style);
            progressDialog.setCancelable(false);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Each token starts its own asynchronous acknowledgement, so N tokens can produce N
            // callbacks, and the first success finishes the activity.
            myBillingImp.acknowledgePurchase(purchaseTokens);
            // Reset after the pass, so that another acknowledgepurchase update can start a fresh
            // task.
            isAcknowledged = false;
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);


        }

    }
    private void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Matches each product by id rather than by list position, so response order does not matter
     * here; a price such as 4.99 followed by the monthly suffix becomes the monthly button text.
     * Returns early on a null or empty list or missing buttons, and any exception becomes a
     * generic toast.
     */
    private void updateButtonsText(List<SkuDetails> skuDetailsList) {

        try {
            if (skuDetailsList == null ||
                    skuDetailsList.isEmpty() ||
                    gloviusmonthlybuy == null ||
                    gloviusannualbuy == null
            ) {
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {

                switch (skuDetails.getSku()) {

                    case Constants.GLOVIUS_CLOUD_MONTHLY:
                        gloviusmonthlybuy.setText(skuDetails.getPrice()
                                + getResources().getString(com.geometric.glovius.R.string.permonth));
                        break;

                    case Constants.GLOVIUS_CLOUD_ANNUAL:
                        gloviusannualbuy.setText(skuDetails.getPrice()
                                + getResources().getString(com.geometric.glovius.R.string.peryear));
                        break;

                }
            }

        } catch (Exception e) {

            showMessage(getResources().getString(R.string.somethingwentwrong));
        }
    }

    @Override
    public void update(String address, Object message) {

        int switchCase=-1;
        switch(address){
            case "acknowledgepurchase":
                switchCase=0;
                break;
        }
        if(switchCase==0){
            if(!isAcknowledged){
                new AcknowledgePurchaseTask().execute();
            }
        }

    }
}
