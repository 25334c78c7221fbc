/*
 * Hosts one of three list fragments, chosen by the "tag" extra of the starting intent, under a
 * toolbar with an up button. The screen makes the same flag-driven banner and interstitial ad
 * requests as the other screens. onCreate sets a default title. Each recognised tag then replaces
 * that title and, on first creation only, adds its fragment to the moreActivityFrame container.
 * The base context is wrapped by Utility.changeLang with "ar", and the home item acts as back.
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.fragment.CompletedTvSeriesFragment;
import com.velrilia.minasat3sk.fragment.MoviesFragment;
import com.velrilia.minasat3sk.fragment.TvSeriesFragment;
import com.velrilia.minasat3sk.other.Utility;

public class MoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);

        //////////////// Banner Advertisement ////////////////////
        if (MainActivity.H_APP_ADMOB_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, MainActivity.H_APP_ADID_BANNER_MAIN, findViewById(R.id.adViewBanner_more));
        }
        if (MainActivity.H_APP_FAN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, MainActivity.H_APP_FAN_BANNER_ID, findViewById(R.id.adViewBanner_more));
        }
        if (MainActivity.H_APP_APPLOVIN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, null, findViewById(R.id.adViewBanner_more));
        }
        ///////////////////////////////////////////////////////////

        ///////////////// Interstitial Advertisement //////////////
        if (MainActivity.H_APP_ADMOB_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, MainActivity.H_APP_ADID_INTERS);
        }
        if (MainActivity.H_APP_FAN_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, MainActivity.H_APP_FAN_INTERSTITIAL_ID);
        }
        if (MainActivity.H_APP_APPLOVIN_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, null);
        }
        ///////////////////////////////////////////////////////////


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activityMore);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This default title stays only if the tag matches none of the branches below.
        getSupportActionBar().setTitle(R.string.all_tv_series);


        // The recognised tags are MF for movies, TSF for the latest-releases list and CTS for
        // completed series. Any other value leaves the frame empty. The extra must be present,
        // since equals is called on it.
        String fragmentName = getIntent().getStringExtra("tag");
        if (fragmentName.equals("MF")) {
            // When the layout lacks the frame, neither the title nor the fragment changes for this
            // tag.
            if(findViewById(R.id.moreActivityFrame) != null) {
                getSupportActionBar().setTitle(R.string.movies);
                // On recreation the fragment manager restores the fragment it already holds, so
                // adding another here would stack a second copy. The title is set before this
                // return because the toolbar is rebuilt each time.
                if (savedInstanceState != null)
                    return;
                MoviesFragment moviesFragment = new MoviesFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.moreActivityFrame, moviesFragment).commit();
            }
        } else if (fragmentName.equals("TSF")) {
            if(findViewById(R.id.moreActivityFrame) != null) {
                getSupportActionBar().setTitle(R.string.latest_releases);
                if (savedInstanceState != null)
                    return;
                TvSeriesFragment tvSeriesFragment = new TvSeriesFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.moreActivityFrame, tvSeriesFragment).commit();
            }
        }
        else if (fragmentName.equals("CTS")) {
            if(findViewById(R.id.moreActivityFrame) != null) {
                getSupportActionBar().setTitle(R.string.complete_tv_series);
                if (savedInstanceState != null)
                    return;
                CompletedTvSeriesFragment completedTvSeriesFragment = new CompletedTvSeriesFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.moreActivityFrame, completedTvSeriesFragment).commit();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang_code = "ar";
        Context context = Utility.changeLang(newBase, lang_code);
        super.attachBaseContext(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
