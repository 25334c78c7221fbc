/*
 * Shows the episode links of one TV series. onCreate reads the page address and title from the
 * launching Intent, starts a background thread that scrapes the page with Jsoup, and shows a
 * progress dialog meanwhile. The thread fills tvSerieEpisodes_array and reports through mHandler:
 * code 1 when it found items, code 0 on failure or an empty result. The handler runs on the main
 * thread, dismisses the progress dialog, and either binds the list to the RecyclerView or shows an
 * error dialog whose button leaves the screen.
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.adapters.TitlesRecyclerViewAdapter;
import com.velrilia.minasat3sk.models.SingleItemModel;
import com.velrilia.minasat3sk.other.Minasat3SKDbHelper;
import com.velrilia.minasat3sk.other.Utility;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TvSerieEpisodesActivity extends AppCompatActivity {

    /**
     * Written only by the worker thread. The handler reads it after message 1, which is sent once
     * the loop has ended.
     */
    ArrayList<SingleItemModel> tvSerieEpisodes_array = new ArrayList<>();
    RecyclerView mRecyclerView;
    /**
     * Built without a Looper argument during field setup, which happens on the main thread, so its
     * messages are handled on the UI thread where views may be touched.
     */
    Handler mHandler = new mHandler();
    /**
     * Link is the page to scrape and Title is the toolbar text, both read from the Intent extras
     * of the same names.
     */
    String Link, Title;
    SweetAlertDialog pDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_serie_episodes);

        mRecyclerView = findViewById(R.id.recyclerView_tvSerieEpisodes);
        Toolbar toolbar = findViewById(R.id.toolbar_activityTvSerieEpisodes);

        Intent intent = getIntent();
        Link = intent.getStringExtra("Link");
        Title = intent.getStringExtra("Title");


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Title);

        // The thread starts before pDialog is assigned. This still works because handler messages
        // are processed on the main thread only after onCreate returns, and by then the dialog
        // exists.
        getTvSerieEpisodes thread = new getTvSerieEpisodes();
        thread.start();

        pDialog = new SweetAlertDialog(TvSerieEpisodesActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#EE7147"));
        pDialog.setTitleText(getString(R.string.loading));
        pDialog.setCancelable(true);
        pDialog.show();


        // Each ad network is switched on by its own flag string equal to "true". Several may be on
        // at once, and all target the same banner view.
        if (MainActivity.H_APP_ADMOB_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, MainActivity.H_APP_ADID_BANNER_MAIN, findViewById(R.id.adViewBanner_tvSeriesEpisodes));
        }
        if(MainActivity.H_APP_FAN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, MainActivity.H_APP_FAN_BANNER_ID, findViewById(R.id.adViewBanner_tvSeriesEpisodes));
        }
        if(MainActivity.H_APP_APPLOVIN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, null, findViewById(R.id.adViewBanner_tvSeriesEpisodes));
        }

        if (MainActivity.H_APP_ADMOB_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, MainActivity.H_APP_ADID_INTERS);
        }
        if(MainActivity.H_APP_FAN_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, MainActivity.H_APP_FAN_INTERSTITIAL_ID);
        }
        if(MainActivity.H_APP_APPLOVIN_SHOW_INTERSTITIAL.equals("true")) {
            Utility.showInterstitialAd(this, null);
        }
    }

    /**
     * Runs on the worker thread. It downloads Link and collects the first link of each row inside
     * the #threadslist element, retrying after any exception.
     */
    public void parseTvSerieEpisodes() {

        Minasat3SKDbHelper dbHelper = new Minasat3SKDbHelper(this);

        // retries left after the first failed attempt
        int repeatTimes = 5;

        while (true) {

            try {

                Document doc = Jsoup.connect(Link).get();
                // If the page has no such element, first() returns null and the next line throws,
                // which counts as a failed attempt.
                Element tvSereiesContainer = doc.select("#threadslist").first();
                Elements tvSeriesElements = tvSereiesContainer.select("tr");

                for (Element e : tvSeriesElements) {

                    Element a = e.select("a").first();

                    if (a != null) {

                        String tvSerieTitle = a.text();
                        String tvSerieUrl = a.attr("abs:href");

                        // The favourite flag comes from a database lookup by the visible title;
                        // the image field is left null on this screen.
                        if (dbHelper.isFavorite(tvSerieTitle))
                            tvSerieEpisodes_array.add(new SingleItemModel(tvSerieTitle, tvSerieUrl, null, true));
                        else
                            tvSerieEpisodes_array.add(new SingleItemModel(tvSerieTitle, tvSerieUrl, null, false));

                    }


                }

            } catch (Exception e) {

                // With 5 retries the method makes at most six attempts, sleeping one second after
                // each failure, so about five seconds of waiting pass before code 0 is sent.
                if (repeatTimes > 0) {

                    e.printStackTrace();

                    try {

                        Thread.sleep(1000);

                    } catch (InterruptedException e1) {

                        e1.printStackTrace();

                    }

                    repeatTimes--;
                    continue;
                }

                mHandler.sendEmptyMessage(0);
                return;

            }

            // A download that succeeds but yields no linked rows is reported the same way as a
            // failure.
            if (tvSerieEpisodes_array.size() > 0) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }

            return;
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Arabic locale before attachment, so getString and
        // layouts resolve Arabic resources.
        super.attachBaseContext(Utility.changeLang(newBase, "ar"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private class mHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A screen the user has left shows no more dialogs.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {

                case 0:
                    pDialog.dismiss();
                    // Confirming the error leaves the screen, since there is nothing to show.
                    SweetAlertDialog errorDialog = new SweetAlertDialog(TvSerieEpisodesActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText(getString(R.string.search_err))
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    onBackPressed();

                                }
                            });
                    errorDialog.show();
                    break;

                case 1:

                    pDialog.dismiss();

                    // Created only after the worker has sent code 1, so the adapter never sees the
                    // list while it is still being filled.
                    TitlesRecyclerViewAdapter itemListDataAdapter = new TitlesRecyclerViewAdapter(TvSerieEpisodesActivity.this, tvSerieEpisodes_array, 2);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TvSerieEpisodesActivity.this, LinearLayoutManager.VERTICAL, false);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setAdapter(itemListDataAdapter);
                    break;


            }


        }
    }


    private class getTvSerieEpisodes extends Thread {
        @Override
        public void run() {
            super.run();

            // Runs the scrape off the main thread, where Android does not allow network access.
            parseTvSerieEpisodes();
        }
    }


}
