/*
 * Stand-in for the Audience Network SDK, which is not rebuilt here: no network, every load ends in
 * the listener's error callback (no fill) on the main thread. Only the members the app calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** Nothing listens to a banner here, so the no-fill answer goes nowhere. */
    @Override
    public void loadAd() {
    }
}
