// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. No device is
// registered as a test device with this stand-in.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdRequest {
    private AdRequest() {}

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
