package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.google.android.gms.ads.AdView;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.TvSeriesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends AppTestCase {

    @Test
    public void aBannerFlagAddsThatNetworksBannerToTheScreensContainer() throws Exception {
        setSiteValue("ma_AdmobShowBanner", "true");
        setSiteValue("ma_FANShowBanner", "true");
        setSiteValue("ma_AppLovinShowBanner", "true");
        MainActivity main = startMain().get();
        ViewGroup banners = main.findViewById(R.id.adView);
        assertEquals(3, banners.getChildCount());
        assertTrue(banners.getChildAt(0) instanceof AdView);
        assertTrue(banners.getChildAt(1) instanceof com.facebook.ads.AdView);
        assertTrue(banners.getChildAt(2) instanceof AppLovinAdView);

        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        assertEquals(3, ((ViewGroup) series.findViewById(R.id.adViewBanner_tvSeries)).getChildCount());
    }

    @Test
    public void withEveryFlagFalseNoBannerIsAdded() {
        MainActivity main = startMain().get();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) series.findViewById(R.id.adViewBanner_tvSeries)).getChildCount());
    }
}
