/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt here: no network, every load
 * ends in the listener's no-fill callback on the main thread. Only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
