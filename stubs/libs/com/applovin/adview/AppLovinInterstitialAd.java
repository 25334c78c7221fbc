/*
 * Stand-in for the AppLovin SDK, which is not rebuilt here: no network, no ad is ever ready.
 * Only the members the app calls.
 */
package com.applovin.adview;

import android.content.Context;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static boolean isAdReadyToDisplay(Context context) {
        return false;
    }

    public static void show(Context context) {
    }
}
