/*
 * Shows movie cards scraped from a paged listing site in a grid of two or three columns. The first
 * page loads on creation, on pull-to-refresh and on retry, and one more page loads each time the
 * user scrolls to the end. The first page runs in JsoupListView, an AsyncTask whose result becomes
 * a new adapter. Later pages run on a ThreadGetMoreData thread that posts to MyHandler, which
 * appends them to that adapter on the main thread. These paths share the page counter and the
 * isloading flag, and parseData does the fetching and parsing for both.
 */
package com.velrilia.minasat3sk.fragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
import org.jsoup.select.Elements;

public class MoviesFragment extends Fragment {

    public GridViewWithHeaderAndFooter gridViewMovies;
    /**
     * Keys of each card map that parseData builds and hands to ListViewAdapter.
     */
    public static String TITLE = "Title";
    public static String COVERIMAGE = "Image";
    public static String LINK = "Link";
    public static String DETAILS = "Details";
    /**
     * arraylist holds the latest first-page result: doInBackground assigns it on a worker thread
     * and onPostExecute reads it on the main thread, an order AsyncTask guarantees.
     */
    public ArrayList<HashMap<String, String>> arraylist, MoreDataArraylist;
    SwipeRefreshLayout swipeRefreshLayout;
    public ListViewAdapter adapter;
    /**
     * Set before a scroll load starts and cleared only by MyHandler on message 1 or 2, which keeps
     * scroll loads to one at a time.
     */
    public boolean isloading = false;
    /**
     * Listing page last requested: refresh and retry set it to 1, and getMoreData raises it before
     * each scroll load, so the first scroll load reads page 2 and the next reads page 3.
     */
    public int page = 1;
    /**
     * Base of each listing address; parseData appends "-p", the page number and ".html".
     */
    String url = "http://3sk.tv/pdep42";
    /**
     * Prefix for cover images; parseData joins it, a "/" and each img src.
     */
    String imageURl = "http://3sk.tv/";
    LinearLayout retryView;
    Button retry;
    boolean isVisibleToUser;
    NativeExpressAdView mNativeExpressAdView;
    public Handler mHandler;
    private int mLastFirstVisibleItem = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movies,
                container, false);

        gridViewMovies = (GridViewWithHeaderAndFooter) view.findViewById(R.id.listview3);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        retryView = (LinearLayout) view.findViewById(R.id.retryView);
        retry = (Button) view.findViewById(R.id.tvsf_btnBack);
        // Built here on the main thread, so its messages run on the main thread, where the grid
        // and spinner may be touched.
        mHandler = new MoviesFragment.MyHandler();
        gridViewMovies.setOnScrollListener(scrollListener);
        // Adds the ad header before the first load sets an adapter.
        showNativAds();
        retry.setOnClickListener(retryClick);
        // Without a connection no request is made, and the retry panel stays up until retry or
        // refresh starts a load.
        if (Connectivity.isConnected(getContext())) {
            new JsoupListView(page).execute();
        } else {
            retryView.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.swipColor1,
                R.color.swipColor2,
                R.color.swipColor3);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (Connectivity.isConnected(getContext())) {
                    retryView.setVisibility(View.GONE);
                    // Reset so the next scroll load, which raises page first, reads page 2 again.
                    page = 1;
                    new JsoupListView(1).execute();
                } else {
                    retryView.setVisibility(View.VISIBLE);
                    // No load starts here, so nothing else would stop the spinner the gesture
                    // turned on.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // View.setNestedScrollingEnabled exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridViewMovies.setNestedScrollingEnabled(true);
        }
        // Two columns in portrait and three in landscape; any other orientation value keeps the
        // count from the layout.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            gridViewMovies.setNumColumns(2);
        }
        else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            gridViewMovies.setNumColumns(3);
        }
        return view;
    }

    /**
     * Adds a native ad as a grid header only when an id is set, the header flag is exactly "true"
     * and the grid has no header yet, as on a retry. Any failure while building it is ignored so
     * the list still loads.
     */
    private void showNativAds() {
        if (MainActivity.H_APP_FAN_NATIVE_ID != null && MainActivity.H_APP_FAN_SHOW_NATIVE_HEADER.equals("true")
                && gridViewMovies.getHeaderViewCount() == 0) {
            try {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.fan_native_container, null);
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.fan_native_ad_container);
                Utility.showFanNativAds(getContext(), MainActivity.H_APP_FAN_NATIVE_ID,
                        ll, R.layout.fan_native_layout);
                gridViewMovies.addHeaderView(ll);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Connectivity.isConnected(getContext())) {
                retryView.setVisibility(View.GONE);
                // Puts the ad header back only if the grid has none, so repeated retries do not
                // stack headers.
                showNativAds();
                page = 1;
                new JsoupListView(page).execute();
            } else {
                retryView.setVisibility(View.VISIBLE);
                Snackbar.make(v, R.string.retry_description2, Snackbar.LENGTH_LONG).show();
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
        // Android calls this only when the activity handles configuration changes itself;
        // otherwise the view is rebuilt and onCreateView picks the count.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridViewMovies.setNumColumns(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridViewMovies.setNumColumns(2);
        }
    }

    /**
     * Loads one listing page off the main thread and swaps in a fresh adapter; its own page field,
     * set by the constructor, hides the fragment's page inside this task.
     */
    private class JsoupListView extends AsyncTask<Void, Void, Void> {

        ArrayList<HashMap<String, String>> list;
        int page;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays on until onPostExecute, which runs whether or not any card was
            // read.
            swipeRefreshLayout.setRefreshing(true);

        }

        public JsoupListView(int page) {
            this.page = page;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            arraylist = new ArrayList<HashMap<String, String>>();
            arraylist = parseData(page, arraylist);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A new adapter replaces the grid's contents, dropping cards added by earlier scroll
            // loads; MyHandler later appends to this instance.
            adapter = new ListViewAdapter(getActivity(), arraylist);
            gridViewMovies.setAdapter(adapter);
            if(gridViewMovies != null)
                swipeRefreshLayout.setRefreshing(false);
            // Nothing could be read, as when the page kept failing: offer a retry.
            if (arraylist.isEmpty()) {
                retryView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Fetches one listing page and returns one map per card with TITLE, LINK, COVERIMAGE and
     * DETAILS; page 3 is the base url followed by "-p3.html". An IOException is retried up to
     * three times, three seconds apart, and then gives an empty list; this must run off the main
     * thread.
     */
    public ArrayList<HashMap<String, String>> parseData(int currentPage, ArrayList<HashMap<String, String>> currentArray) {
        Document doc;
        HashMap<String, String> map;
        ArrayList<HashMap<String, String>> currentArray1 = new ArrayList<HashMap<String, String>>();
        // Retries left. Trace for a page that never loads: the fetch fails four times while c goes
        // 3, 2, 1, 0, with three 3000 ms sleeps (about nine seconds) before the empty list
        // returns.
        int c = 3;
        while (true) {
            try {
                doc = Jsoup.connect(url + "-p" + (currentPage) + ".html").get();
                // class=article_content matches only elements whose whole class attribute is that
                // value; each card is a div.col-xs-6.col-md-4 inside such a block.
                Elements els = doc.select("div[class=article_content]");

                for (Element el : els) {
                    Elements elImg = el.select("div.col-xs-6.col-md-4");
                    for (Element elm : elImg) {

                        map = new HashMap<String, String>();
                        Element elArticle = elm.select("div[class=article]").first();
                        Element h2 = elArticle.select("h2").first();
                        Element linkTitle = h2.select("a").first();
                        // abs:href resolves the link against the page's own address, so relative
                        // links come out absolute.
                        String url = linkTitle.attr("abs:href");
                        // The cover is in the article's second anchor; an article with fewer than
                        // two anchors throws IndexOutOfBoundsException, which the RuntimeException
                        // branch handles.
                        Element a = elArticle.select("a").get(1);
                        Element image = a.select("img[src]").first();
                        String ImageSrc = imageURl + "/" + image.attr("src");
                        Element elDetails = elArticle.select("div[class=details]").first();
                        Element details = elDetails.select("p").first();

                        Log.d("1o7---Title", linkTitle.text());
                        Log.d("1o7---Link", url);
                        Log.d("1o7---Image", ImageSrc);
                        Log.d("1o7---Details", details.text());

                        // Set all extracted values to the array
                        map.put(TITLE, linkTitle.text());
                        map.put(LINK, url);
                        map.put(COVERIMAGE, ImageSrc);
                        map.put(DETAILS, details.text());
                        currentArray1.add(map);
                    }
                }
                // One page per call: the return leaves the retry loop after the first successful
                // fetch.
                return currentArray1;

            } catch (IOException ex) {
                ex.printStackTrace();
                if (c == 0) {
                    return currentArray1;
                }
                c--;
                try {
                    // An interrupted sleep is only logged, and the loop fetches again at once.
                    Thread.sleep(3000);
                } catch (InterruptedException x) {
                    x.printStackTrace();
                }
            } catch (RuntimeException ex) {
                // A card that lacks a link, image or details block ends the page with the cards
                // read before it.
                ex.printStackTrace();
                return currentArray1;
            }
        }
    }

    /**
     * Runs on a ThreadGetMoreData thread and raises page before fetching, so page stays raised
     * even when the fetch gives nothing.
     */
    private ArrayList<HashMap<String, String>> getMoreData() {
        page++;
        MoreDataArraylist = new ArrayList<HashMap<String, String>>();
        return parseData(page, MoreDataArraylist);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // onScroll fires on every scroll step. A load starts when the last adapter position is
            // on screen, the grid has at least ten items and no scroll load is running. The
            // ten-item floor keeps an empty grid, where both sides are -1, from starting a load.
            if (view.getLastVisiblePosition() == totalItemCount - 1
                    && gridViewMovies.getCount() >= 10 && !isloading) {
                try {
                    // Set on the main thread before the thread starts, so the next onScroll call
                    // already sees it.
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
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection after detaching; if the field is missing or cannot be set, the app stops
            // with a RuntimeException.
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
     * Loads the next page off the main thread and reports through mHandler: message 2 when nothing
     * was read, otherwise 0 and then 1 carrying the list, delivered in that order.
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
     * Runs on the main thread and is the only place that ends a scroll load: messages 1 and 2 stop
     * the spinner and clear isloading.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    // After getMoreData, page is at least 2, so the spinner stays on until message
                    // 1 follows.
                    if (page >= 2)
                        swipeRefreshLayout.setRefreshing(true);
                    break;

                case 1:
                    try {
                        // Appends to the adapter built by the first load.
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
                    // The view is gone if the user left the screen while the page loaded.
                    if (getView() != null)
                        Snackbar.make(getView(), R.string.noMoreMoviesToShow, Snackbar.LENGTH_LONG).show();
                    break;

                default:
                    break;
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
}
