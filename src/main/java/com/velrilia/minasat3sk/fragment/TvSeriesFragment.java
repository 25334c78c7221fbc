/*
 * Shows TV series cards scraped from a paged listing site in a grid of two or three columns. Each
 * load reads a batch of five listing pages. The first batch runs in JsoupListView, an AsyncTask
 * that installs a new adapter, and later batches run on a ThreadGetMoreData thread whose result
 * MyHandler appends on the main thread. parseData drops cards whose link is blacklisted and, as it
 * goes, moves the shared page counter to the last page on which a card was parsed. The next scroll
 * load continues from there, and the isloading flag keeps scroll loads to one at a time.
 */
package com.velrilia.minasat3sk.fragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import org.jsoup.select.Elements;

public class TvSeriesFragment extends Fragment {

    public GridViewWithHeaderAndFooter gridviewTvSeries;
    /**
     * Keys of each card map that parseData builds and hands to ListViewAdapter.
     */
    public static String TITLE = "Title";
    public static String COVERIMAGE = "Image";
    public static String LINK = "Link";
    public static String DETAILS = "Details";
    //JSOUP
    public ArrayList<HashMap<String, String>> arraylist, MoreDataArraylist;
    /**
     * Adapter created by the latest first load; MyHandler appends scroll-loaded cards to it.
     */
    public ListViewAdapter adapter;
    //declarations
    SwipeRefreshLayout swipeRefreshLayout;
    boolean isVisibleToUser;
    /**
     * Site base, used both for listing pages (plus "/p", the number and ".html") and as the prefix
     * of cover image paths.
     */
    String url = "http://www.3sk.tv";
    LinearLayout retryView;
    Button retry;
    NativeExpressAdView mNativeExpressAdView;
    public Handler mHandler;
    private int mLastFirstVisibleItem = 0;
    /**
     * Set before a scroll load starts and cleared only by MyHandler on message 1 or 2.
     */
    public boolean isloading = false;
    /**
     * Written from worker threads by parseData and getMoreData as well as on the main thread by
     * refresh and retry.
     */
    public int page = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tvseries, container, false);
        gridviewTvSeries = (GridViewWithHeaderAndFooter) view.findViewById(R.id.listview2);

        showNativAds();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        retryView = (LinearLayout) view.findViewById(R.id.retryView);
        retry = (Button) view.findViewById(R.id.tvsf_btnBack);
        // Built on the main thread, so handleMessage runs there and may touch views.
        mHandler = new MyHandler();

        gridviewTvSeries.setOnScrollListener(scrollListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipColor1,
                R.color.swipColor2,
                R.color.swipColor3);

        swipeRefreshLayout.setOnRefreshListener(swipRefresh);
        retry.setOnClickListener(retryClick);

        // Without a connection no request is made and the retry panel is shown instead.
        if (Connectivity.isConnected(getContext())) {
            new JsoupListView(page).execute();
        } else {
            retryView.setVisibility(View.VISIBLE);
        }

        // Two columns in portrait and three in landscape; any other orientation value keeps the
        // layout's count.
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

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Adds a native ad header only when an id is set, the header flag is exactly "true" and the
     * grid has no header yet, as on a retry. Failures are ignored so the grid still loads.
     */
    private void showNativAds() {
        if (MainActivity.H_APP_FAN_NATIVE_ID != null && MainActivity.H_APP_FAN_SHOW_NATIVE_HEADER.equals("true")
                && gridviewTvSeries.getHeaderViewCount() == 0) {
            try {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.fan_native_container, null);
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.fan_native_ad_container);
                Utility.showFanNativAds(getContext(), MainActivity.H_APP_FAN_NATIVE_ID,
                        ll, R.layout.fan_native_layout);
                gridviewTvSeries.addHeaderView(ll);
            } catch (Exception ex) {
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles configuration changes itself;
        // otherwise onCreateView picks the count again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridviewTvSeries.setNumColumns(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridviewTvSeries.setNumColumns(2);

        }
    }

    /**
     * Fetches pages currentPage through currentPage + 4, so currentPage 1 reads p1 to p5, each at
     * the base url followed by "/p", the number and ".html". A page is retried up to three times,
     * three seconds apart, after an IOException; if it still fails, or the wait is interrupted,
     * the call returns the cards read so far.
     */
    public ArrayList<HashMap<String, String>> parseData(int currentPage, ArrayList<HashMap<String, String>> currentArray) {
        Document doc;
        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> currentArray1 = new ArrayList<HashMap<String, String>>();
        // Five pages per call. A page with no cards, or one ended early by a malformed card, still
        // lets the loop go on to the next page.
        for (int i = currentPage; i < currentPage + 5; i++) {
            // Reset per page, so one slow page does not use up the retries of the next.
            int c = 3;
            while (true) {
                try {
                    // url here is the field; the local url declared below exists only inside each
                    // card.
                    doc = Jsoup.connect(url + "/p" + (i) + ".html").get();
                    Elements els = doc.select("div[class=article_content]");

                    for (Element el : els) {
                        Elements elImg = el.select("div.col-xs-6.col-md-4");
                        for (Element elm : elImg) {

                            map = new HashMap<String, String>();
                            Element elArticle = elm.select("div[class=article]").first();
                            Element h2 = elArticle.select("h2").first();
                            Element linkTitle = h2.select("a").first();
                            String url = linkTitle.attr("abs:href");
                            // The cover is in the article's second anchor; fewer than two anchors
                            // throws IndexOutOfBoundsException, caught as a RuntimeException.
                            Element a = elArticle.select("a").get(1);
                            Element image = a.select("img[src]").first();
                            // this.url is needed because the local url holds the card's link.
                            String ImageSrc = this.url + "/" + image.attr("src");
                            Element elDetails = elArticle.select("div[class=details]").first();
                            Element details = elDetails.select("p").first();

                            // Cards whose link Utility.isBlackListedLink reports for
                            // H_APP_BLACK_LISTED_LINKS are skipped, but they still move page
                            // below.
                            if (!Utility.isBlackListedLink(MainActivity.H_APP_BLACK_LISTED_LINKS, url)) {
                                // Set all extracted values to the array
                                map.put(TITLE, linkTitle.text());
                                map.put(LINK, url);
                                map.put(COVERIMAGE, ImageSrc);
                                map.put(DETAILS, details.text());
                                currentArray1.add(map);
                            }
                            // Writes the fragment's page from the worker thread. After a batch it
                            // names the last page that had a card: 5 when p1 to p5 all had cards,
                            // or 4 if p5 had none.
                            page = i;
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    if (c == 0) {
                        return currentArray1;
                    }
                    c--;
                    try {
                        Thread.sleep(3000);
                        // continue fetches the same page number again.
                        continue;
                    } catch (InterruptedException x) {
                        x.printStackTrace();
                        return currentArray1;
                    }
                } catch (RuntimeException ex) {
                    // A card that lacks a link, image or details block ends its page.
                    ex.printStackTrace();
                }
                // Reached after a fetch; moves on to the next page number.
                break;
            }

        }
        return currentArray1;
    }

    /**
     * Raises page past the last page parseData reached, so the batch starts just after it: page 5
     * becomes 6, and p6 to p10 are read.
     */
    private ArrayList<HashMap<String, String>> getMoreData() {
        page++;
        MoreDataArraylist = new ArrayList<HashMap<String, String>>();
        return parseData(page, MoreDataArraylist);
    }
    View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Connectivity.isConnected(getContext())) {
                retryView.setVisibility(View.GONE);
                // Puts the ad header back only if the grid has none.
                showNativAds();
                page = 1;
                new JsoupListView(page).execute();
            } else {
                retryView.setVisibility(View.VISIBLE);
                Snackbar.make(v, R.string.retry_description2, Snackbar.LENGTH_LONG).show();
            }
        }
    };
    SwipeRefreshLayout.OnRefreshListener swipRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            if (Connectivity.isConnected(getContext())) {
                retryView.setVisibility(View.GONE);
                // Only a starting value; parseData moves page to the last page of the new batch.
                page = 1;
                new JsoupListView(1).execute();
            } else {
                retryView.setVisibility(View.VISIBLE);
                // No load starts, so the spinner the gesture turned on must be stopped here.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Triggers when the last adapter position is on screen, the grid holds at least ten
            // items and no scroll load is running; the ten-item floor keeps an empty grid, where
            // both sides are -1, from loading.
            if (view.getLastVisiblePosition() == totalItemCount - 1
                    && gridviewTvSeries.getCount() >= 10 && !isloading) {
                try {
                    // Set on the main thread before the thread starts, so the next onScroll call
                    // skips.
                    isloading = true;
                    swipeRefreshLayout.setRefreshing(true);
                    ThreadGetMoreData thread = new ThreadGetMoreData();
                    thread.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    };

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
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection; if the field is missing or cannot be set, a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the next batch off the main thread: message 2 when nothing was read, otherwise 0 and
     * then 1 carrying the list, handled in that order.
     */
    public class ThreadGetMoreData extends Thread {
        @Override
        public void run() {
            ArrayList<HashMap<String, String>> listResult = getMoreData();

            if (listResult.isEmpty()) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(0);
                Message msg = mHandler.obtainMessage(1, listResult);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the main thread and is the only place that ends a scroll load.
     */
    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    // After getMoreData, page is at least 2, so the spinner stays on until message
                    // 1 arrives.
                    if (page >= 2)
                        swipeRefreshLayout.setRefreshing(true);
                    break;

                case 1:
                    try {
                        adapter.addListItemAdapter((ArrayList) msg.obj);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Also after a failed append, so a later scroll loads again.
                    swipeRefreshLayout.setRefreshing(false);
                    isloading = false;
                    break;

                case 2:
                    swipeRefreshLayout.setRefreshing(false);
                    isloading = false;
                    // The view is gone if the user left the screen while the batch loaded.
                    if (getView() != null)
                        Snackbar.make(getView(), R.string.noMoreTvSeriesToShow, Snackbar.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Loads the first batch from its own page field, which hides the fragment's page; parseData
     * still updates the fragment's page.
     */
    private class JsoupListView extends AsyncTask<Void, Void, Void> {
        boolean isConnected;
        ArrayList<HashMap<String, String>> list;
        int page;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays on until onPostExecute, whatever the batch yields.
            swipeRefreshLayout.setRefreshing(true);

        }

        public JsoupListView(int page) {
            this.page = page;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Assigned on the worker thread; AsyncTask runs onPostExecute only after this returns,
            // so the read there sees the new list.
            arraylist = new ArrayList<HashMap<String, String>>();
            arraylist = parseData(page, arraylist);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A fresh adapter drops cards appended by earlier scroll loads; MyHandler appends to
            // this new instance.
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
}
