/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt here: no network, every load
 * ends in the listener's no-fill callback on the main thread. Only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
