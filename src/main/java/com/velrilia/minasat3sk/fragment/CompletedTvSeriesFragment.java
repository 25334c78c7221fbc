/*
 * Lists series scraped with Jsoup from paged HTML listing pages into a grid that can take headers,
 * reading five pages per batch. The first batch, and each pull-to-refresh or retry, runs in
 * JsoupListView and replaces the adapter. Scrolling to the last cell starts ThreadGetMoreData
 * instead, whose result reaches the main thread through MyHandler and is appended to that adapter.
 * The shared page field records the last page that yielded items, which sets where the next batch
 * starts, and isloading keeps scrolling from starting a second append while one is pending. A
 * retry panel appears when offline or when a full reload yields nothing.
 */
package com.velrilia.minasat3sk.fragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.adapters.ListViewAdapter;
import com.velrilia.minasat3sk.other.Connectivity;
import com.velrilia.minasat3sk.other.Utility;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CompletedTvSeriesFragment extends Fragment {
    public GridViewWithHeaderAndFooter gridviewTvSeries;
    /**
     * Joined with a slash to each img src as parseData reads it; detail links are instead made
     * absolute by Jsoup's abs:href.
     */
    String url = "http://www.3sk.tv";
    /**
     * These values equal the literal map keys that parseData writes for each item.
     */
    public static String TITLE = "Title";
    public static String COVERIMAGE = "Image";
    public static String LINK = "Link";
    public static String DETAILS = "Details";
    /**
     * Items of the latest full reload, passed to a new ListViewAdapter in
     * JsoupListView.onPostExecute.
     */
    public ArrayList<HashMap<String, String>> arraylist;
    public ArrayList<HashMap<String, String>> MoreDataArraylist;
    public ListViewAdapter adapter;
    private int mLastFirstVisibleItem = 0;
    /**
     * Set on the main thread before a ThreadGetMoreData starts and cleared by MyHandler when that
     * thread reports, so scrolling starts no second batch while one is pending.
     */
    public boolean isloading = false;
    /**
     * Starts at 1; parseData sets it to the last page that produced an item, and getMoreData
     * starts the next batch one page past it.
     */
    public int page = 1;
    /**
     * Built with no Looper argument in onCreateView, so it binds to the main thread and its
     * messages are handled there even when ThreadGetMoreData sends them.
     */
    public Handler mHandler;
    LinearLayout retryView;
    Button retry;
    boolean isVisibleToUser;
    NativeExpressAdView mNativeExpressAdView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tvseries, container, false);
        gridviewTvSeries = (GridViewWithHeaderAndFooter) view.findViewById(R.id.listview2);


        // Must follow the grid lookup above, since the ad view is added to gridviewTvSeries as a
        // header.
        CompletedTvSeriesFragment.this.showNativAds();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        retryView = (LinearLayout) view.findViewById(R.id.retryView);
        retry = (Button) view.findViewById(R.id.tvsf_btnBack);

        mHandler = new MyHandler();
        gridviewTvSeries.setOnScrollListener(scrollListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipColor1, R.color.swipColor2, R.color.swipColor3);
        swipeRefreshLayout.setOnRefreshListener(swipRefresh);
        retry.setOnClickListener(retryClick);

        // When offline at creation nothing is fetched, and the retry panel stays until a retry or
        // pull-to-refresh finds a connection.
        if (Connectivity.isConnected(getContext())) {
            // For a new instance page is still 1, so this first batch covers pages 1 to 5.
            new JsoupListView(page).execute();
        } else {
            retryView.setVisibility(View.VISIBLE);
        }

        ViewCompat.setNestedScrollingEnabled(gridviewTvSeries, true);

        // Portrait gets two columns and landscape three; onConfigurationChanged repeats this when
        // the activity handles rotation itself.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridviewTvSeries.setNumColumns(2);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridviewTvSeries.setNumColumns(3);
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void showNativAds() {
        // One header at most: a retry calls this again on the same grid.
        if (MainActivity.H_APP_FAN_NATIVE_ID != null && MainActivity.H_APP_FAN_SHOW_NATIVE_HEADER.equals("true")
                && gridviewTvSeries.getHeaderViewCount() == 0) {
            // Any failure while inflating or loading the ad is swallowed, leaving the grid without
            // a header.
            try {
                View footer = LayoutInflater.from(getContext()).inflate(R.layout.fan_native_container, null);
                LinearLayout ll2 = (LinearLayout) footer.findViewById(R.id.fan_native_ad_container);
                Utility.showFanNativAds(getContext(), MainActivity.H_APP_FAN_NATIVE_ID, ll2, R.layout.fan_native_layout);
                gridviewTvSeries.addHeaderView(ll2);
            } catch (Exception e) {}
        }
    }

    View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A retry resets to page 1 and builds a new adapter, dropping anything appended by
            // scrolling.
            if (Connectivity.isConnected(CompletedTvSeriesFragment.this.getContext())) {
                CompletedTvSeriesFragment.this.retryView.setVisibility(View.GONE);

                CompletedTvSeriesFragment.this.showNativAds();

                page = 1;
                new JsoupListView(page).execute();
            } else {
                CompletedTvSeriesFragment.this.retryView.setVisibility(View.VISIBLE);
                Snackbar.make(v, R.string.retry_description2, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    SwipeRefreshLayout.OnRefreshListener swipRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Behaves like retry but leaves the ad header alone.
            if (Connectivity.isConnected(CompletedTvSeriesFragment.this.getContext())) {
                CompletedTvSeriesFragment.this.retryView.setVisibility(View.GONE);
                page = 1;
                new JsoupListView(page).execute();
            } else {
                CompletedTvSeriesFragment.this.retryView.setVisibility(View.VISIBLE);
                // The layout shows its spinner as soon as it is pulled, so it must be stopped here
                // because no load will stop it.
                CompletedTvSeriesFragment.this.swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // load the next pages once the last item is visible
            if (view.getLastVisiblePosition() == totalItemCount - 1) {
                // With fewer than 10 cells nothing more is requested; isloading matters because
                // onScroll keeps firing while the last cell stays visible.
                if (gridviewTvSeries.getCount() >= 10 && !isloading) {
                    try {
                        isloading = true;
                        swipeRefreshLayout.setRefreshing(true);

                        // Network fetches run on this plain thread; the results come back only
                        // through mHandler.
                        Thread thread = new ThreadGetMoreData();
                        thread.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridviewTvSeries.setNumColumns(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridviewTvSeries.setNumColumns(2);
        }
    }

    /**
     * Message codes from ThreadGetMoreData: 0 shows the spinner for batches after the first, 1
     * appends the list carried in obj, and 2 reports that the batch found nothing.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    if (page >= 2) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                    break;

                case 1:
                    try {
                        // The cast matches the list that ThreadGetMoreData puts in obj.
                        ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) msg.obj;
                        adapter.addListItemAdapter(result);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Also after a failed append, so a later scroll loads again.
                    swipeRefreshLayout.setRefreshing(false);
                    isloading = false;
                    break;

                case 2:
                    try {
                        // The flags are reset before the Snackbar, so if showing it fails (for
                        // example when getView() is null) the catch below still leaves later loads
                        // possible.
                        swipeRefreshLayout.setRefreshing(false);
                        isloading = false;
                        Snackbar.make(getView(), R.string.noMoreTvSeriesToShow, Snackbar.LENGTH_LONG).show();

                    } catch (Exception ex) {
                    }
                    break;
            }
        }
    }

    public class ThreadGetMoreData extends Thread {
        public void run() {
            ArrayList<HashMap<String, String>> listResult = getMoreData();

            // Empty means every page in the batch failed or had no items. Code 0 is sent before 1,
            // and both go to the same queue, so they are handled in that order on the main thread.
            if (listResult.isEmpty()) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(0);
                Message msg = mHandler.obtainMessage(1, listResult);
                mHandler.sendMessage(msg);
            }
        }
    }

    // fetches five pages starting at p, retrying a page up to three times, 3 s apart, on network
    // errors; a page that still fails ends the batch with what was read before it
    public ArrayList<HashMap<String, String>> parseData(int p,
                                                        ArrayList<HashMap<String, String>> result) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        // The bound is exclusive: p = 6 fetches pages 6 through 10.
        int totalImage = 5 + p;
        int i =p;
        // Retries left for the current page, reset to 3 whenever the loop moves on, so each page
        // gets one try plus three retries.
        int c = 3;
        while (i < totalImage)
        {
            try {
                // The page number is part of the URL path; i advances only after this page
                // succeeds or fails with a non-network error.
                Document doc = Jsoup.connect("http://3sk.tv/pdep55-p"+i+".html").get();

                // An exact class-attribute match, so a div whose class attribute holds anything
                // besides article_content is not read; the inner selector requires both column
                // classes.
                for (Element table : doc.select("div[class=article_content]")) {
                    for (Element link_name : table.select("div.col-xs-6.col-md-4")) {

                        HashMap<String, String> map = new HashMap<String, String>();

                        Element articleDiv =  link_name.select("div[class=article]").first();

                        Element h2 =  articleDiv.select("h2").first();

                        Element title = h2.select("a").first();
                        String detaille_link = title.attr("abs:href");


                        // Each item must have an h2 link, at least two anchors with an img inside
                        // the second, and a details p. Otherwise first() yields null or get(1)
                        // throws, and the rest of this page is skipped.
                        Element coverImage_name = articleDiv.select("a").get(1);

                        Element img_src =  coverImage_name.select("img[src]").first();
                        // src is joined to url as given, so img/a.jpg becomes url followed by
                        // /img/a.jpg.
                        String image_link = url +"/" + img_src.attr("src");


                        Element details  =  articleDiv.select("div[class=details]").first();
                        Element details_name = details.select("p").first();
                        //---------------------------------------------
                        Log.d("1o7---Title", title.text());
                        Log.d("1o7---Link",detaille_link);
                        Log.d("1o7---Image",image_link);
                        Log.d("1o7---Details", details_name.text());
                        //---------------------------------------------

                        map.put("Title", title.text());
                        map.put("Link",detaille_link);
                        map.put("Image",image_link);
                        map.put("Details", details_name.text());
                        arrayList.add(map);
                        // This updates the fragment's page, not JsoupListView's field of the same
                        // name, to the page of the newest item; pages that yield nothing leave it
                        // unchanged.
                        page = i;
                    }
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                // c reaches 0 after three retries, so the fourth failure ends the batch and the
                // later pages in it are not fetched.
                if (c == 0) {
                    break;
                }
                c--;

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Skips i++ so the same page is fetched again.
                continue;

            } catch (RuntimeException ex) {
                // Unlike a network error, a parse error is not retried: the loop keeps this page's
                // earlier items and moves on to the next page.
                ex.printStackTrace();
            }
            i++;
            c = 3;
        }
        return arrayList;
    }

    private ArrayList<HashMap<String, String>> getMoreData() {
        // Example: after a first load whose items reached page 5, this asks for pages 6 to 10; if
        // those all come back empty, page stays 6 and the next scroll starts at 7.
        page = page + 1;
        MoreDataArraylist = new ArrayList<>();
        return parseData(page, MoreDataArraylist);
    }

    // get All Datas Using Jsoup...
    private class JsoupListView extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> list;
        /**
         * Shadows the fragment's page; only the start of this batch is read from it, while
         * parseData still advances the fragment's field.
         */
        int page;
        boolean isConnected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner runs for the whole reload and is stopped in onPostExecute.
            swipeRefreshLayout.setRefreshing(true);

        }

        public JsoupListView(int page) {

            this.page = page;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // arraylist is reassigned here on the background thread and read in onPostExecute on
            // the main thread after this returns.
            arraylist = new ArrayList<>();

            arraylist = parseData(page, arraylist);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A new adapter replaces the old one, so pages appended by scrolling are dropped on
            // every reload.
            adapter = new ListViewAdapter(getActivity(), arraylist);
            gridviewTvSeries.setAdapter(adapter);

            if (gridviewTvSeries != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Nothing could be read, as when the first page kept failing: offer a retry.
            if (arraylist.isEmpty()) {
                retryView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager by reflection; a support library
            // without this field makes detach throw RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {   throw new RuntimeException(e);
        } catch (IllegalAccessException e) {  throw new RuntimeException(e);
        }
    }
}
