// Stand-in for Google Mobile Ads' MobileAds, which no registry here serves: there is no ad
// service to start, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {}
}
