// Stand-in for Google Mobile Ads' AdListener, which no registry here serves: the callbacks that
// PluginUnityClassAdmob overrides, each doing nothing until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdLeftApplication() {}

    public void onAdClicked() {}

    public void onAdClosed() {}
}
