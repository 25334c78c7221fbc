/*
 * Stand-in for the Audience Network SDK, which is not rebuilt here: no network, every load ends in
 * the listener's error callback (no fill) on the main thread. Only the members the app calls.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
