/*
 * Static helpers shared by the activities. changeLang wraps a context in a configuration with a
 * fixed locale, and the interstitial counter lives in a private SharedPreferences file. The
 * banner, interstitial and native helpers each create an ad view or ad object, load it, and place
 * or show it; the id decides whether AppLovin, AdMob or Audience Network is used. Nothing is
 * cached between calls, so each call creates a new ad.
 */
package com.velrilia.minasat3sk.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velrilia.minasat3sk.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Shared helpers: the forced locale, the interstitial counter, the black list, the placeholder
 * colours and the ad helpers. An ad id of null means AppLovin, an AdMob unit id starts with
 * "ca-app-pub-", and any other id is an Audience Network placement.
 */
public class Utility {

    private static final String PREFERENCES = "Minasat3SK_utility";
    private static final String INTERSTITIAL_SHOW_COUNT = "interstitialShowCount";

    public static Context changeLang(Context context, String langCode) {
        // Copying the current configuration keeps every other setting, such as screen size or
        // night mode, and changes only the locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(langCode));
        // The returned context serves resources in the new locale; the passed context itself is
        // not modified.
        return context.createConfigurationContext(config);
    }

    public static int getInterstitialShowCount(Context context) {
        // Returns 0 before the first increment.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(INTERSTITIAL_SHOW_COUNT, 0);
    }

    public static void setInterstitialShowCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Despite the name, this adds one to the stored count, so 3 becomes 4. apply() writes to
        // disk asynchronously but updates the in-memory value at once, so two quick calls both
        // count.
        preferences.edit().putInt(INTERSTITIAL_SHOW_COUNT, preferences.getInt(INTERSTITIAL_SHOW_COUNT, 0) + 1).apply();
    }

    /**
     * A null list black-lists nothing.
     */
    public static boolean isBlackListedLink(ArrayList<String> blackListedLinks, String link) {
        return blackListedLinks != null && blackListedLinks.contains(link);
    }

    public static ColorDrawable getRandomDrawableColor() {
        String[] colors = {"#16a085", "#2ecc71", "#2980b9", "#3498db", "#8e44ad", "#9b59b6", "#f39c12", "#e67e22"};
        // A fresh Random per call picks one of the eight colours with equal chance.
        return new ColorDrawable(Color.parseColor(colors[new Random().nextInt(colors.length)]));
    }

    private static boolean isAdmobId(String adId) {
        // A null id never reaches this method, because both callers check for null first.
        return adId.startsWith("ca-app-pub-");
    }

    public static void showBannerAds(Context context, String adId, View adContainer) {
        // The View is cast to ViewGroup, so the container must be a layout.
        addBanner(context, adId, (ViewGroup) adContainer, false);
    }

    public static void showBannerAds_VP(Context context, String adId, RelativeLayout adContainer) {
        addBanner(context, adId, adContainer, false);
    }

    public static void showBannerAdsBtweenContent(Context context, String adId, RelativeLayout adContainer) {
        addBanner(context, adId, adContainer, false);
    }

    public static void showBannerAdsMedium(Context context, String adId, RelativeLayout adContainer) {
        addBanner(context, adId, adContainer, true);
    }

    private static void addBanner(Context context, String adId, ViewGroup adContainer, boolean medium) {
        // Null selects AppLovin, which takes no id and uses its default size; medium only affects
        // AdMob and Audience Network.
        if (adId == null) {
            AppLovinAdView appLovinAdView = new AppLovinAdView(context);
            adContainer.addView(appLovinAdView);
            appLovinAdView.loadNextAd();
        } else if (isAdmobId(adId)) {
            AdView adView = new AdView(context);
            // Medium picks a 300×250 rectangle; otherwise the standard banner size is used.
            adView.setAdSize(medium ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
            adView.setAdUnitId(adId);
            adContainer.addView(adView);
            // The view is added before loading, so the container holds it while the request runs.
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            // Audience Network takes the placement id and size in its constructor; medium gives a
            // 250 dp height, otherwise 50.
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, adId,
                    medium ? com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            adView.loadAd();
        }
    }

    /**
     * Loads one interstitial and shows it once it arrives; AppLovin shows one only if it is ready.
     */
    public static void showInterstitialAd(Context context, String adId) {
        if (adId == null) {
            // An AppLovin interstitial that is not yet loaded is skipped, with no retry.
            if (AppLovinInterstitialAd.isAdReadyToDisplay(context)) {
                AppLovinInterstitialAd.show(context);
            }
        } else if (isAdmobId(adId)) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shown as soon as it loads, so the ad can appear some time after the call; a
                    // failed load shows nothing.
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(context, adId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Only onAdLoaded acts; an error, dismissal or click is ignored.
            interstitialAd.loadAd();
        }
    }

    /**
     * When the Audience Network ad arrives, inflates layoutId into the container and binds its
     * title, body and call-to-action views.
     */
    public static void showFanNativAds(final Context context, String placementId, final LinearLayout adContainer, final int layoutId) {
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflating with attachToRoot false takes the container's layout params without
                // adding the view; addView below adds it once it is bound.
                View adView = LayoutInflater.from(context).inflate(layoutId, adContainer, false);
                ((TextView) adView.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdvertiserName());
                ((TextView) adView.findViewById(R.id.native_ad_body)).setText(nativeAd.getAdBodyText());
                ((TextView) adView.findViewById(R.id.native_ad_call_to_action)).setText(nativeAd.getAdCallToAction());
                // Each successful load adds one more view, and earlier ads in the container stay.
                adContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    public static void showFanNativAds_VP(Context context, String placementId, LinearLayout adContainer, int layoutId) {
        // Forwards unchanged to showFanNativAds.
        showFanNativAds(context, placementId, adContainer, layoutId);
    }

    public static void showFanHorizentalScrollAds(Context context, String placementId, LinearLayout adContainer) {
        // Same as showFanNativAds, with a fixed card layout.
        showFanNativAds(context, placementId, adContainer, R.layout.fan_native_single_card_2);
    }
}
