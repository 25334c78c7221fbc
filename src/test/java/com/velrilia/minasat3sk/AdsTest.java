/*
 * Checks that the site's settings decide which ad networks the app uses. Banner flags fill the
 * banner containers of the home and series screens. Native and interstitial flags make the app
 * build Audience Network ads with the configured placement ids. An AdMob interstitial that is
 * already loaded is shown when the player starts. Robolectric shadows replace the ad classes'
 * constructors or methods and record what the app asked for in static fields, which each test
 * resets before use. Each test sets its site values first, then starts MainActivity so the
 * settings are read, then opens the other screens.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.TvSeriesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AdsTest extends AppTestCase {

    /** Placement ids of the Audience Network ads the app has built, in order. */
    static final List<String> requested = new ArrayList<>();

    /**
     * Replaces NativeAd's constructor so that building a native ad only records its placement id
     * instead of running the SDK's own constructor.
     */
    @Implements(NativeAd.class)
    public static class RecordingNativeAd {
        @Implementation
        protected void __constructor__(Context context, String placementId) {
            // The list is static because Robolectric creates the shadow instance, not the test.
            // Entries keep their order and duplicates, so checks compare sets where an ad may be
            // built more than once.
            requested.add(placementId);
        }
    }

    /**
     * Records Audience Network interstitials in the same way, so interstitial requests land in the
     * same list as native ads.
     */
    @Implements(InterstitialAd.class)
    public static class RecordingInterstitialAd {
        @Implementation
        protected void __constructor__(Context context, String placementId) {
            requested.add(placementId);
        }
    }

    /** Times the player showed an AdMob interstitial that was ready before it asked. */
    static int shown;

    /**
     * Makes every AdMob interstitial report itself as loaded and count its show calls, so the test
     * can see whether the player shows one.
     */
    @Implements(com.google.android.gms.ads.InterstitialAd.class)
    public static class ReadyInterstitialAd {
        @Implementation
        protected boolean isLoaded() {
            return true;
        }

        @Implementation
        protected void show() {
            // The counter is static for the same reason as requested, and the test zeroes it
            // before starting.
            shown++;
        }
    }

    @Test
    public void aBannerFlagAddsThatNetworksBannerToTheScreensContainer() throws Exception {
        // Each flag is read from the site's settings when MainActivity starts, so all three must
        // be set before startMain.
        setSiteValue("ma_AdmobShowBanner", "true");
        setSiteValue("ma_FANShowBanner", "true");
        setSiteValue("ma_AppLovinShowBanner", "true");
        MainActivity main = startMain().get();
        ViewGroup banners = main.findViewById(R.id.adView);
        // The container holds one child per enabled network, in the order AdMob, Audience Network,
        // AppLovin, as the three instanceof checks below pin down.
        assertEquals(3, banners.getChildCount());
        assertTrue(banners.getChildAt(0) instanceof AdView);
        assertTrue(banners.getChildAt(1) instanceof com.facebook.ads.AdView);
        assertTrue(banners.getChildAt(2) instanceof AppLovinAdView);

        // TvSeriesActivity reads the same flags, so its own banner container must also hold three
        // views.
        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        assertEquals(3, ((ViewGroup) series.findViewById(R.id.adViewBanner_tvSeries)).getChildCount());
        // Its list loads within this test, not in the next one.
        SeriesTest.loadedList(series, R.id.recyclerView_tvSeries);
    }

    @Test
    public void withEveryFlagFalseNoBannerIsAdded() {
        // No flag is set here, so this relies on the shipped site data leaving every banner flag
        // off.
        MainActivity main = startMain().get();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) series.findViewById(R.id.adViewBanner_tvSeries)).getChildCount());
        SeriesTest.loadedList(series, R.id.recyclerView_tvSeries);
    }

    /**
     * instrumentedPackages makes Robolectric rewrite the Audience Network classes so the
     * constructor shadows take effect; without it the SDK's own constructors would run.
     */
    @Test
    @Config(shadows = {RecordingNativeAd.class, RecordingInterstitialAd.class}, instrumentedPackages = "com.facebook.ads")
    public void theHomesNativeAdsAndThePlayersInterstitialAskForTheSettingsIds() throws Exception {
        setSiteValue("ma_FANShowNativeAdV2", "true");
        setSiteValue("ma_FANShowNativeHScrollAd", "true");
        setSiteValue("vp_FANShowInterstitial", "true");
        setSiteValue("ma_FANNativeID", "native_home");
        setSiteValue("ma_FANNativeHScrollID", "native_hscroll");
        setSiteValue("ma_FANInterstitialID", "interstitial_main");
        setSiteValue("vp_FANInterstitialID", "interstitial_player");
        // Cleared after the settings edits and before MainActivity starts, so only ads built in
        // this run are recorded.
        requested.clear();
        MainActivity main = startMain().get();
        RecyclerView home = main.findViewById(R.id.my_recycler_view);
        // Waits until positions 5 and 9 have taken view types 14 and 13, which this test names the
        // ad rows.
        waitFor("the ad rows", () -> home.getAdapter().getItemViewType(5) == 14 && home.getAdapter().getItemViewType(9) == 13);
        // Scrolling to position 10 brings both rows into layout so that their native ads can be
        // requested.
        home.scrollToPosition(10);
        // Compared as a set, since rebinding may build the same placement again; two distinct ids
        // mean both rows have asked.
        waitFor("both native ads", () -> new HashSet<>(requested).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("native_home", "native_hscroll")), new HashSet<>(requested));

        // Cleared again so the player check sees only what VideoPlayerMain builds.
        requested.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerMain.class)
                .putExtra("Link", "http://www.3sk.tv/vb/showthread.php?t=1005");
        Robolectric.buildActivity(VideoPlayerMain.class, intent).setup();
        // An exact list: the player builds one interstitial with the player's id. The main
        // interstitial id is set, but its show flag is not, so it must not appear.
        assertEquals(Arrays.asList("interstitial_player"), requested);
    }

    @Test
    @Config(shadows = ReadyInterstitialAd.class, instrumentedPackages = "com.google.android.gms.ads")
    public void anInterstitialLoadedBeforeThePlayerIsReadyIsShownWithTheVideo() throws Exception {
        setSiteValue("vp_AdmobShowInterstitial", "true");
        // Reset because the counter is static and outlives earlier tests in this sandbox.
        shown = 0;
        // MainActivity reads the settings, including the interstitial flag, before the player
        // starts.
        startMain();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        String stream = "http://www.dailymotion.com/cdn/x7bsp01/720.mp4";
        // Registers the stream with the media player shadow, with a duration of 600000 ms (ten
        // minutes) and no preparation delay. This lets the player prepare the stream instead of
        // failing on an unknown source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerMain.class)
                .putExtra("Link", "http://www.3sk.tv/vb/showthread.php?t=1001");
        Robolectric.buildActivity(VideoPlayerMain.class, intent).setup();
        // The shadow reports the ad as loaded at once, so it is ready before the player is. The
        // wait needs exactly one show and fails after 30 seconds otherwise.
        waitFor("the interstitial", () -> shown == 1);
    }
}
