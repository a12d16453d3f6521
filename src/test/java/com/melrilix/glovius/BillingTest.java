/*
 * Runs the real billing library in Robolectric against a fake store billing service bound in
 * through the shadow package manager, while a RecordingServer answers the app's service calls and
 * keeps the forms it receives. Each test starts FileListActivity as a signed-in user on an active
 * monthly plan, then checks the prices the purchase screen shows, the product a click asks the
 * store for, and what the app sends the service.
 */
package com.melrilix.glovius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Button;

import com.melrilix.inappbilling.InAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Subscriptions through the real Play Billing library: no store app here, unless a test brings one. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private Application app;
    private RecordingServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new RecordingServer();
        // Background task steps run inline; only main-looper callbacks wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The saved login the app reads at start: a user with an active monthlyinapp plan; commit
        // writes it before any activity starts.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("userId", "0123456789abcdef0123456789abcdef0123")
                .putString("userEmail", "user@example.com")
                .putString("status", "active")
                .putString("userPlan", "monthlyinapp").commit();
        // Canned account info agreeing with the saved plan, answered when the app refreshes the
        // account.
        server.replies.put("/api/accountinfo", "{\"name\":\"User\",\"plan\":{\"name\":\"monthlyinapp\",\"remainingDays\":\"20\","
                + "\"status\":\"active\"},\"limit\":{\"accountLimit\":\"2048\"},\"size\":{\"accountSize\":\"1\"},"
                + "\"info\":{\"isDropboxLinked\":false}}");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subscribeScreenWithoutStoreShowsNoPricesAndBuysNothing() {
        Robolectric.buildActivity(FileListActivity.class).setup();
        InAppActivity inApp = Robolectric.buildActivity(InAppActivity.class).setup().get();
        idle();
        Button annual = inApp.findViewById(R.id.gloviusannualbuy);

        annual.performClick();
        idle();

        // With no store to price the plans, the button keeps its resource label.
        assertEquals("Annual plan", annual.getText().toString());
        // The click starts no purchase flow and sends no plan to the service.
        assertNull(shadowOf(inApp).getNextStartedActivity());
        assertNull(server.form("/api/assignplan"));
    }

    /** Brings the store app's billing service, which the billing library binds to. */
    private Store installStore() {
        // The billing library binds to this component by its bind action, so both the service and
        // its intent filter must be known to the package manager.
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        Store store = new Store();
        // Binding to the component hands back the Store binder, so the library's calls arrive in
        // onTransact.
        shadowOf(app).setComponentNameAndServiceForBindService(component, store);
        return store;
    }

    /**
     * The library answers on its own threads, so this polls up to 400 rounds of idling and
     * sleeping 50 ms, about 20 s in all, and on timeout returns quietly, leaving the failure to
     * the test's assertions.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void planIsCancelledWhenTheStoreHasNoSubscription() throws Exception {
        installStore();

        Robolectric.buildActivity(FileListActivity.class).setup();
        // With a store that reports no purchases, starting the app as an active monthly subscriber
        // must make it post a cancelplan form.
        waitFor(() -> server.form("/api/cancelplan") != null);

        Map<String, String> form = server.form("/api/cancelplan");
        assertEquals("user@example.com", form.get("username"));
        assertEquals("monthlyinapp", form.get("plan"));
    }

    @Test
    public void subscribeScreenShowsTheStoresPricesAndAnnualButtonBuysTheAnnualPlan() throws Exception {
        Store store = installStore();
        Robolectric.buildActivity(FileListActivity.class).setup();
        InAppActivity inApp = Robolectric.buildActivity(InAppActivity.class).setup().get();
        Button annual = inApp.findViewById(R.id.gloviusannualbuy);
        Button monthly = inApp.findViewById(R.id.gloviusmonthlybuy);
        // Waits until both labels have left their resource text, that is, until the store's prices
        // have arrived.
        waitFor(() -> !annual.getText().toString().equals("Annual plan") && !monthly.getText().toString().equals("Monthly plan"));
        assertEquals("EUR 99.00 / year", annual.getText().toString());
        assertEquals("EUR 9.00 / month", monthly.getText().toString());

        annual.performClick();
        waitFor(() -> !store.bought.isEmpty());

        // The purchase went to the store for the annual product id; the store's cancel answer
        // means nothing is bought.
        assertEquals("[glovius.cloud.annual]", store.bought.toString());
    }

    /**
     * The store app's billing service as the library reaches it (IInAppBillingService, in-app billing API
     * 3 to 16): it sells both plans, has no purchase, and records what is bought, answering that the buyer
     * backed out.
     */
    private static class Store extends Binder {
        /**
         * Copy-on-write because binder calls come in on the library's threads while the test
         * thread reads the list.
         */
        final List<String> bought = new CopyOnWriteArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Reads the interface token every call starts with, throwing if it is not the billing
            // service's.
            data.enforceInterface("com.android.vending.billing.IInAppBillingService");
            // Every answer starts with the no-exception marker the generated proxy reads first.
            reply.writeNoException();
            Bundle answer = new Bundle();
            switch (code) {
                case 1: // isBillingSupported
                    reply.writeInt(0);
                    return true;
                case 11: // getPurchasesExtraParams
                    answer.putInt("RESPONSE_CODE", 0);
                    // Empty purchase lists: the store holds no subscription.
                    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                    break;
                case 2: // getSkuDetails
                case 901: // getSkuDetailsExtraParams
                    // Skips the int and two strings that come before the bundle of requested
                    // product ids.
                    data.readInt();
                    data.readString();
                    data.readString();
                    // A nullable parcelable is written as a presence int followed by the bundle.
                    Bundle asked = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
                    ArrayList<String> details = new ArrayList<>();
                    for (String sku : asked.getStringArrayList("ITEM_ID_LIST")) {
                        // Ids ending in annual get the yearly price, every other id the monthly
                        // one.
                        String price = sku.endsWith("annual") ? "EUR 99.00" : "EUR 9.00";
                        details.add("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}");
                    }
                    answer.putInt("RESPONSE_CODE", 0);
                    answer.putStringArrayList("DETAILS_LIST", details);
                    break;
                case 3: // getBuyIntent
                case 8: // getBuyIntentExtraParams
                case 801:
                    data.readInt();
                    data.readString();
                    // The third value read is recorded as the product the buyer asked for.
                    bought.add(data.readString());
                    answer.putInt("RESPONSE_CODE", 1); // USER_CANCELED
                    break;
                default:
                    return false;
            }
            // Marks a non-null bundle before writing it, matching how the proxy reads a returned
            // Bundle.
            reply.writeInt(1);
            answer.writeToParcel(reply, 0);
            return true;
        }
    }
}
