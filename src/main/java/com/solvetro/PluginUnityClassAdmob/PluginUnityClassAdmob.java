/*
 * Wraps an AdMob interstitial so Unity can drive it through one shared instance: the caller sets
 * the activity and context first, then calls load, show or listener setup. Each of those calls
 * posts its work to the activity's UI thread and returns at once. Loading builds a fresh ad with a
 * logging listener and starts the request. Showing succeeds only once that ad reports it has
 * loaded.
 */
package com.solvetro.PluginUnityClassAdmob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class PluginUnityClassAdmob {

    /**
     * Replaced on every load call and read by the show call, both on the UI thread, so a show sees
     * the most recently created ad.
     */
    InterstitialAd interstitialAd;

    // Singleton instance
    private static PluginUnityClassAdmob instance;
    private Activity _activity;
    private Context context;

    // listener to some functions
    InterfacePluginAdmob interfacePluginAdmob = null;

    public PluginUnityClassAdmob() {

        // Each construction overwrites the static reference, so the newest object wins even if
        // instance() had already created one.
        instance = this;
    }

    /**
     * Creates the object on the first call only; later calls return the same one until a
     * constructor replaces it.
     */
    public static PluginUnityClassAdmob instance() {
        if (instance == null) {
            instance = new PluginUnityClassAdmob();
        }
        return instance;
    }

    public void setContext(Context c) {
        context = c;
    }

    public void setActivity(Activity activity) {
        this._activity = activity;
    }

    /**
     * Needs setActivity and setContext first, or a NullPointerException follows. Each call drops
     * the previous ad and starts a new request.
     */
    public void LoadInterstitialAd(final String _applicationCode, final String _adUnitId) {

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MobileAds.initialize(context, _applicationCode);
                Log.e("tag", "initialize");
                AdRequest adRequest = new AdRequest.Builder().build();
                Log.e("tag", "new adRequest");

                Log.e("tag", "adRequest isTestDevice " + adRequest.isTestDevice(context));

                interstitialAd = new InterstitialAd(context);
                Log.e("tag", "NEW InterstitialAd");

                // the ad only exists once this runs on the UI thread
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        Log.e("tag", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("tag", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("tag", "onAdOpened");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("tag", "onAdClicked");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("tag", "onAdClosed");
                    }
                });

                // интерфейс размещения.
                interstitialAd.setAdUnitId(_adUnitId);
                Log.e("tag", "SETAdUnitId");
                // прогрузка
                interstitialAd.loadAd(adRequest);
                Log.e("tag", "LOADAd");
            }
        });

    }

    public void ShowInterstitialAd() {

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The null check covers show before any load. isLoaded stays false while a request
                // is pending or after it fails, so nothing is shown then.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    Log.e("tag", "interstitialAd isShowed");
                } else {
                    Log.e("tag", "The interstitial wasn't loaded yet.");
                }
            }
        });
    }

    /**
     * Получим обьект с реализованными методами интерфейса,
     * вызываем в unity С#.
     */
    public void SetListenerInterfacePlugin(final InterfacePluginAdmob IP) {
        // The field is assigned later on the UI thread, not by the time this method returns.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("tag", "SetListenerInterfacePlugin1");
                interfacePluginAdmob = IP;
                Log.e("tag", "SetListenerInterfacePlugin2");
            }
        });
    }
}
