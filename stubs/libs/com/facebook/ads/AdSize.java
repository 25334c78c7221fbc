/*
 * Stand-in for the Audience Network SDK, which is not rebuilt here: no network, every load ends in
 * the listener's error callback (no fill) on the main thread. Only the members the app calls.
 */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
