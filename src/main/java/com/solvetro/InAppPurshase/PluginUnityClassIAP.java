/*
 * Connects an in-app billing processor to a listener: BilingInitialisation builds and starts the
 * processor with this object as its handler, Purchase launches a purchase flow from the stored
 * activity, and each billing callback is reposted to that activity's UI thread, where it calls the
 * matching InterfacePluginIAP method. Callers must set the context and activity before
 * initialising, and set the activity before registering a listener or receiving callbacks.
 */
package com.solvetro.InAppPurshase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class PluginUnityClassIAP implements BillingProcessor.IBillingHandler {

    private static PluginUnityClassIAP instance;
    /**
     * Returns the shared object, creating one only if none exists; the constructor also overwrites
     * it, so the latest constructed object wins.
     */
    public static PluginUnityClassIAP instance()
    {
        if(instance == null)
            instance = new PluginUnityClassIAP();

        return instance;
    }

    public PluginUnityClassIAP(){
        instance = this;
    }
    /**
     * Assigned only in BilingInitialisation, which must run before Purchase.
     */
    BillingProcessor bp;
    private Context context;
    private Activity _activity;
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Each callback and listener registration posts through this activity.
     */
    public void setActivity(Activity act) {
        this._activity = act;
    }

     public void Purchase(String ProductId){
         Log.e("tag","PUrchase1 ");
        bp.purchase(_activity,ProductId);
         Log.e("tag","PUrchase2 ");
    }
    public void BilingInitialisation(String key){
         Log.e("tag","BilingInitialisation ");
        bp = BillingProcessor.newBillingProcessor(context, key, this);
        Log.e("tag","NEW BillingProcessor ");
        bp.initialize();
        Log.e("tag","BP INitialize ");
    }
    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        Log.e("tag","ONProductPurchased ");
        Log.e("tag","PRoductId "+s);

        // Only the callback is forwarded; the product id and transaction details stay here.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                interfacePluginIAP.OnProductPurchased();
                Log.e("tag","Interface ONProductPurchased ");
            }
        });

    }

    @Override
    public void onPurchaseHistoryRestored() {

        _activity.runOnUiThread(new Runnable() {
            public void run() {
                interfacePluginIAP.OnPurchaseHistoryRestored();
            }
        });
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable throwable) {
        // The error code is passed on; the throwable is dropped.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.e("tag","onBillingError "+errorCode);
                interfacePluginIAP.OnBillingError(errorCode);
            }
        });

    }

    @Override
    public void onBillingInitialized() {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                interfacePluginIAP.OnBillingInitialized();
            }
        });

        Log.e("tag","_ONBillingInitialized ");
    }

    InterfacePluginIAP interfacePluginIAP = null;

    /**
     * Deferred to the UI thread, so from another thread the listener may be unset when this
     * returns.
     */
    public void SetListenerInterfacePluginIAP(final InterfacePluginIAP IP)
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("tag","SetListenerInterfacePluginIAP1");
                interfacePluginIAP = IP;
                Log.e("tag","SetListenerInterfacePluginIAP2");
                Log.e("tag","GETCLASS IP "+ interfacePluginIAP.toString());
            }
        });
    }
}
