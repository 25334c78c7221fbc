/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt here: no network, every load
 * ends in the listener's no-fill callback on the main thread. Only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize FULL_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
