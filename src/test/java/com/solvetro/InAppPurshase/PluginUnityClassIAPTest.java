/*
 * Checks which InterfacePluginIAP callbacks the billing plugin fires, by binding a stub store
 * service and recording each callback name in calls. startAsUnityDoes gives context and activity
 * to instance(), but registers the listener on a separately constructed PluginUnityClassIAP.
 * startBilling binds the store, initialises and drains the main looper. purchase clears calls
 * first, so it returns only the callbacks from that one buy.
 */
package com.solvetro.InAppPurshase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.solvetro.stubs.PlayStoreBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PluginUnityClassIAPTest {
    /**
     * The product that PaidStore reports as owned, and the one anOwnedProductIsPurchased buys.
     */
    private static final String TEST_PRODUCT = "android.test.purchased";

    /**
     * Callback names in arrival order; each error entry carries its code after a space.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private PluginUnityClassIAP billing;

    /** A store where the tests' product is already paid for; the stand-in itself is never paid. */
    private static class PaidStore extends PlayStoreBillingService {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Starts from the parent's answer and, for the "inapp" type only, adds one JSON
            // purchase record for TEST_PRODUCT with purchaseState 0; other types keep the parent's
            // list unchanged.
            Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
            if ("inapp".equals(type)) {
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"" + TEST_PRODUCT
                        + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}");
            }
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            // Overrides the parent's response code with 7. With this answer, the test below
            // expects buying the owned product to end in OnProductPurchased.
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
    }

    @Before
    public void startAsUnityDoes() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The library restores the purchase history in an AsyncTask: run it at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        billing = new PluginUnityClassIAP();
        PluginUnityClassIAP.instance().setContext(activity);
        PluginUnityClassIAP.instance().setActivity(activity);
        billing.SetListenerInterfacePluginIAP(new InterfacePluginIAP() {
            public void OnProductPurchased() { calls.add("OnProductPurchased"); }
            public void OnBillingError(int errorCode) { calls.add("OnBillingError " + errorCode); }
            public void OnPurchaseHistoryRestored() { calls.add("OnPurchaseHistoryRestored"); }
            public void OnBillingInitialized() { calls.add("OnBillingInitialized"); }
        });
    }

    /**
     * The bind mapping has to exist before BilingInitialisation. Idling then runs the callbacks
     * the plugin posted to the main thread.
     */
    private void startBilling(IBinder store) {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        billing.BilingInitialisation("not-a-key");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clearing first drops the initialisation callbacks, so the list holds only this purchase's
     * outcome.
     */
    private List<String> purchase(String productId) {
        calls.clear();
        billing.Purchase(productId);
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void billingStartEndsInitialisedWithHistoryRestored() {
        startBilling(new PlayStoreBillingService());

        // History restoration is expected before the initialised callback.
        assertEquals(Arrays.asList("OnPurchaseHistoryRestored", "OnBillingInitialized"), calls);
    }

    @Test
    public void purchaseFromTheUnpaidStoreIsABillingError() {
        startBilling(new PlayStoreBillingService());

        // gold_pack is not owned by the plain stub, and the expected result is a single error with
        // code 101.
        assertEquals(Collections.singletonList("OnBillingError 101"), purchase("gold_pack"));
    }

    @Test
    public void anOwnedProductIsPurchased() {
        startBilling(new PaidStore());

        assertEquals(Collections.singletonList("OnProductPurchased"), purchase(TEST_PRODUCT));
    }

    @Test
    public void anEmptyProductIdCallsNoListener() {
        startBilling(new PlayStoreBillingService());

        // An empty product id is expected to reach no listener method at all, neither an error nor
        // a purchase.
        assertEquals(Collections.emptyList(), purchase(""));
    }
}
