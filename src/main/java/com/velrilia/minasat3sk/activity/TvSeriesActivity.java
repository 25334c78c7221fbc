/*
 * Builds the full list of TV series from two forum pages and shows it in a RecyclerView. onCreate
 * sets up the toolbar and ads, starts a worker thread and shows a progress dialog. The worker
 * scrapes a section of the forum index and a second forum listing into tvSeriesTitles_array, then
 * posts code 1 or 0 to mHandler. The handler runs on the main thread, dismisses the progress
 * dialog, and either binds the list or shows an error dialog that leaves the screen. Titles have a
 * fixed Arabic word removed before the favourite lookup.
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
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

public class TvSeriesActivity extends AppCompatActivity {

    /**
     * Filled only by the worker thread. The adapter is built from it after code 1 arrives, when
     * filling has finished.
     */
    ArrayList<SingleItemModel> tvSeriesTitles_array = new ArrayList<>();
    RecyclerView mRecyclerView;
    /**
     * Created during field setup on the main thread, so handleMessage runs there and may touch
     * views.
     */
    Handler mHandler = new mHandler();
    SweetAlertDialog pDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series);

        Toolbar toolbar = findViewById(R.id.toolbar_activityTvSeries);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.all_tv_series);

        // Each network's flag string is compared to "true". Several networks may be enabled
        // together and share one banner view.
        if (MainActivity.H_APP_ADMOB_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, MainActivity.H_APP_ADID_BANNER_MAIN, findViewById(R.id.adViewBanner_tvSeries));
        }
        if(MainActivity.H_APP_FAN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, MainActivity.H_APP_FAN_BANNER_ID, findViewById(R.id.adViewBanner_tvSeries));
        }
        if(MainActivity.H_APP_APPLOVIN_SHOW_BANNER.equals("true")) {
            Utility.showBannerAds(this, null, findViewById(R.id.adViewBanner_tvSeries));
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

        mRecyclerView = findViewById(R.id.recyclerView_tvSeries);

        // Starting the thread before pDialog is assigned still works: handler messages are
        // processed on the main thread only after onCreate returns.
        getTvSeriesTitles thread = new getTvSeriesTitles();
        thread.start();

        pDialog = new SweetAlertDialog(TvSeriesActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#EE7147"));
        pDialog.setTitleText(getString(R.string.loading));
        pDialog.setCancelable(true);
        pDialog.show();

    }

    /**
     * Worker-thread scrape with up to six attempts, one second apart. Any exception counts as a
     * failed attempt, including a null lookup or an index error from the trimming below.
     */
    public void parseTvSeriesTitles() {

        Minasat3SKDbHelper dbHelper = new Minasat3SKDbHelper(this);

        // retries left after the first failed attempt
        int repeatTimes = 5;

        while (true) {

            try {

                // Each attempt builds the list from the start.
                tvSeriesTitles_array.clear();
                Document doc = Jsoup.connect("http://www.3sk.tv/vb/").get();
                // first() returns null if the section is absent, which makes the next line throw
                // and start another attempt.
                Element tvSereiesContainer = doc.select("#collapseobj_forumbit_5").first();
                Elements tvSeriesElements = tvSereiesContainer.select("tr");

                for (Element e : tvSeriesElements) {

                    // Every row must hold a link, because a.text() is called without a null check.
                    // A row without one throws and restarts the attempt.
                    Element a = e.select("a").first();
                    Element img = e.select("img").first();

                    String tvSerieTitle = a.text();
                    // The stripped title is both what is displayed and what the favourite lookup
                    // uses.
                    tvSerieTitle = tvSerieTitle.replace("مسلسل","");
                    String tvSerieUrl = a.attr("abs:href");
                    String imgUrl;

                    // Rows without an image get a fixed placeholder image URL.
                    if(img != null) {
                        imgUrl = img.attr("abs:src");
                    }else{
                        imgUrl = "https://assets.example/holder_image.png";
                    }

                    if(dbHelper.isFavorite(tvSerieTitle))
                        tvSeriesTitles_array.add(new SingleItemModel(tvSerieTitle, tvSerieUrl, imgUrl, true));
                    else
                        tvSeriesTitles_array.add(new SingleItemModel(tvSerieTitle, tvSerieUrl, imgUrl, false));


                }

                // Drops the first row and the last two rows of this page. With 10 items, remove(0)
                // leaves 9, remove(7) takes original index 8, and remove(7) again takes original
                // index 9. With fewer than three items, a remove throws and the attempt fails.
                tvSeriesTitles_array.remove(0);
                tvSeriesTitles_array.remove(tvSeriesTitles_array.size() - 2);
                tvSeriesTitles_array.remove(tvSeriesTitles_array.size() - 1);


                // The second page is appended after the trim, so the trim affects only the first
                // page. Every anchor in the page's first tborder table becomes an item with the
                // placeholder image.
                Document doc2 = Jsoup.connect("http://www.3sk.tv/vb/forumdisplay.php?f=8").get();
                Element tvSereiesContainer2 = doc2.select("table[class=tborder]").first();
                Elements tvSeriesElements2 = tvSereiesContainer2.select("a");

                for(Element e : tvSeriesElements2){

                    String tvSerieTitle = e.text();
                    tvSerieTitle = tvSerieTitle.replace("مسلسل","");
                    String tvSerieUrl = e.attr("abs:href");

                    if(dbHelper.isFavorite(tvSerieTitle))
                        tvSeriesTitles_array.add(new SingleItemModel(tvSerieTitle, tvSerieUrl, "https://assets.example/holder_image.png", true));
                    else
                        tvSeriesTitles_array.add(new SingleItemModel(tvSerieTitle, tvSerieUrl, "https://assets.example/holder_image.png", false));

                }

            } catch (Exception e) {

                // Five retries give at most six attempts, with a one-second sleep after each
                // failure before code 0 is sent.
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

            // Code 0 also covers a scrape that finished but found nothing.
            if (tvSeriesTitles_array.size() > 0) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }

            return;
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the Arabic locale to the base context so resources resolve in Arabic.
        super.attachBaseContext(Utility.changeLang(newBase, "ar"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow acts as the back button.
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

                // Error path: hide the spinner, then show an error whose confirm button leaves the
                // screen.
                case 0:
                    pDialog.dismiss();
                    SweetAlertDialog errorDialog = new SweetAlertDialog(TvSeriesActivity.this, SweetAlertDialog.ERROR_TYPE)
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

                    // Bound only after code 1, so the adapter receives a fully built list.
                    TitlesRecyclerViewAdapter itemListDataAdapter = new TitlesRecyclerViewAdapter(TvSeriesActivity.this, tvSeriesTitles_array, 1);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TvSeriesActivity.this, LinearLayoutManager.VERTICAL, false);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setAdapter(itemListDataAdapter);
                    break;


            }


        }
    }


    private class getTvSeriesTitles extends Thread {
        @Override
        public void run() {
            super.run();

            // Runs the scrape off the main thread, where Android does not allow network access.
            parseTvSeriesTitles();
        }
    }


}
