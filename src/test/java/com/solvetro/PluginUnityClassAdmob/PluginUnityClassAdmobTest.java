/*
 * Checks PluginUnityClassAdmob through its log lines under the tag "tag" only, since the listener
 * it is given is an empty InterfacePluginAdmob. logged drains the main looper and keeps just the
 * interstitial messages, so unrelated log lines do not change the expected order.
 */
package com.solvetro.PluginUnityClassAdmob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginUnityClassAdmobTest {
    private PluginUnityClassAdmob ads;

    @Before
    public void startAsUnityDoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = new PluginUnityClassAdmob();
        PluginUnityClassAdmob.instance().setContext(activity);
        PluginUnityClassAdmob.instance().setActivity(activity);
        ads.SetListenerInterfacePlugin(new InterfacePluginAdmob() {});
    }

    private List<String> logged() {
        // Idling first lets ad callbacks posted to the main thread log before the lines are read;
        // only lines with the three prefixes below are kept.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            if (item.msg.startsWith("onAd") || item.msg.startsWith("The interstitial") || item.msg.startsWith("interstitialAd")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void loadsThenShowsAnInterstitial() {
        ads.LoadInterstitialAd("app-code", "ad-unit");
        ads.ShowInterstitialAd();
        ads.ShowInterstitialAd();

        // One load serves one show: the first show opens and closes the ad, and the second finds
        // nothing loaded.
        assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed", "interstitialAd isShowed",
                "The interstitial wasn't loaded yet."), logged());
    }

    @Test
    public void showBeforeAnyLoadOnlyLogs() {
        ads.ShowInterstitialAd();

        assertEquals(Arrays.asList("The interstitial wasn't loaded yet."), logged());
    }
}
