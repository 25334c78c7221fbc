/*
 * Stand-in for the AppLovin SDK, which is not rebuilt here: no network, no ad is ever ready.
 * Only the members the app calls.
 */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

public final class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(Context context) {
        super(context);
    }

    /** Nothing listens to a banner here, so the failed load goes nowhere. */
    public void loadNextAd() {
    }
}
