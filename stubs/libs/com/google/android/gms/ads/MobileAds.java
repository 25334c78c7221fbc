/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt here: no network, every load
 * ends in the listener's no-fill callback on the main thread. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
