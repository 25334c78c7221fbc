/*
 * Builds a scrolling home screen of sections from content scraped off a website with Jsoup.
 * onCreateView fills an eleven-slot list with loading placeholders, hands it to the adapter and
 * starts four threads, each running one parser that fills its own item lists. At its end each
 * parser posts a numeric code to the fragment's Handler, which swaps the matching placeholder
 * slots for real sections at fixed indices, notifies the adapter and hides the loading bar; code 4
 * reports a parser's final failure instead. The fields are the state the parser threads and the
 * handler share, and a list reaches its section only after its thread has stopped adding to it.
 */
package com.velrilia.minasat3sk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.adapters.RecyclerViewDataAdapter;
import com.velrilia.minasat3sk.models.SectionDataModel;
import com.velrilia.minasat3sk.models.SingleItemModel;
import com.velrilia.minasat3sk.other.EndlessRecyclerViewScrollListener;
import com.velrilia.minasat3sk.other.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HomeFragmentBeta extends Fragment {
    /**
     * eDialog is built once in onCreateView and gets its texts and retry listener only in the
     * handler's error case.
     */
    SweetAlertDialog pDialog,eDialog;
    ProgressBar loadingBar;
    ArrayList<SectionDataModel> allSampleData;
    RecyclerViewDataAdapter adapter;
    RecyclerView my_recycler_view;
    /**
     * Each list is filled by one parser thread and later wrapped by a section in the handler;
     * latestReleases_array and sliderImage_array are both filled by parseLatestReleases.
     */
    ArrayList<SingleItemModel> latestReleases_array = new ArrayList<>();
    ArrayList<SingleItemModel> movies_array=new ArrayList<>();
    ArrayList<SingleItemModel> sliderImage_array=new ArrayList<>();
    ArrayList<SingleItemModel> tvSeriesTitles_array=new ArrayList<>();
    ArrayList<SingleItemModel> completedTvSeries_array=new ArrayList<>();
    /**
     * Created in a field initializer with no Looper argument, so the handler runs on the looper of
     * the thread that builds the fragment; the parser threads only post codes to it and leave
     * adapter updates to it.
     */
    Handler mHandler = new mHandler();
    /**
     * A "Finished" flag is set either by mHandler when a section is shown, or by a parser when it
     * gives up a page. An "error" flag is set only on that final failure.
     */
    boolean isParsingMoviesFinished = false,isParsingLatesteReleasesFinished = false ,isParsingTvSeriesTitlesFinished = false,isPArsingSliderFinished = false,isParsingCompletedTvSeries = false,
            errorParsingMovies = false, errorParsingLatesteReleases = false,errorParsingTvSeriesTitles = false,errorParsingCompletedTvSeries = false;
    EndlessRecyclerViewScrollListener scrollListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the reload item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_beta, container, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        my_recycler_view = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Declares that adapter changes never resize the RecyclerView itself, which holds here
        // because the handler only replaces entries in place.
        my_recycler_view.setHasFixedSize(true);
        my_recycler_view.setLayoutManager(linearLayoutManager);
        allSampleData = new ArrayList<SectionDataModel>();
        eDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        loadingBar=(ProgressBar)view.findViewById(R.id.fragmentHomeLoadingView);

        // The threads start before the placeholder list and adapter exist; when the fragment lives
        // on the main thread, a message from a fast thread still waits in the queue until
        // onCreateView has returned, so the handler finds both set.
        Thread t = new getLatestReleases();
        t.start();
        Thread t1 = new getTvSeriesTitles();
        t1.start();
        Thread t2 = new getMovies();
        t2.start();
        Thread t3=new getCompletedTvSeries();
        t3.start();

        // Slot order matters because the handler writes by index: 0 slider, 1 circular tabs, 2 ad,
        // 3 series titles, 4 latest releases, 5 native ad, 6 movies, 7 ad, 8 completed series, 9
        // scrolling native ad; slot 10 is never replaced and stays a loading ad.
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_ROUNDED_SECTIONS));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_ADS));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_TITLES));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_SECTION));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_ADS));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_SECTION));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_ADS));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_SECTION));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_ADS));
        allSampleData.add(new SectionDataModel(SectionDataModel.LOADING_ADS));

        // From here on the handler changes sections only through allSampleData.set followed by
        // notifyItemChanged on the same index.
        adapter = new RecyclerViewDataAdapter(getContext(),allSampleData);
        my_recycler_view.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view recreated later gets a new adapter from onCreateView, so the old adapter's
        // scheduler is stopped with its view.
        adapter.scheduler.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.reload:
                // Reload finishes the activity and relaunches it with its own intent, which
                // rebuilds this fragment and runs every scrape again.
                getActivity().finish();
                startActivity(getActivity().getIntent());
                break;
        }
        // Returns true for any item id, so items not matched in the switch are also reported as
        // handled.
        return true;
    }


    /**
     * Scrapes pages currentPage and currentPage+1 (1 gives p1 and p2). It feeds both the
     * latest-releases list and the slider, and at the end sends 0 if the slider has at least 4
     * items, then 1.
     */
    public void parseLatestReleases(int currentPage){
        String url="http://www.3sk.tv";
        // The custom ad is compared as the string "true" and is put first in both lists, so it
        // counts toward the slider's size: with it, the slider holds the ad plus at most seven
        // scraped cards.
        if(MainActivity.H_APP_SHOW_COSTUM_ADS.equals("true")){
            latestReleases_array.add(new SingleItemModel(MainActivity.H_APP_COSTUM_ADS_TITLE,MainActivity.H_APP_COSTUM_ADS_LINK,MainActivity.H_APP_COSTUM_ADS_IMAGE,MainActivity.H_APP_COSTUM_ADS_TITLE));
            sliderImage_array.add(new SingleItemModel(MainActivity.H_APP_COSTUM_ADS_TITLE,MainActivity.H_APP_COSTUM_ADS_LINK,MainActivity.H_APP_COSTUM_ADS_IMAGE,MainActivity.H_APP_COSTUM_ADS_TITLE));
        }
        // With currentPage 1 the loop runs i = 1 and i = 2, and the retry counter c starts again
        // at 3 for each page.
        for (int i = currentPage; i < currentPage+2; i++) {
            // Three retries after the first try give up to four attempts per page, one second
            // apart. Only IOException is retried. A card missing any selected element gives up
            // the rest of its page at once.
            int c = 3;
            while (true) {
                try {
                    Document document = Jsoup.connect(url + "/p" + i + ".html").get();
                    Elements blocks = document.select("div[class=article_content]");
                    for (Element block : blocks) {
                        Elements livecoverages = block.select("div.col-xs-6.col-md-4");
                        for (Element livecoverage : livecoverages) {
                            Element articleDiv = livecoverage.select("div[class=article]").first();
                            Element title = articleDiv.select("h2").first();
                            Element titleElement = title.select("a").first();
                            String title_str=titleElement.text();
                            // abs:href resolves the link against the page's base URL, so pageLink
                            // is absolute even when the markup is relative.
                            String pageLink = titleElement.attr("abs:href");
                            // The image sits in the second anchor of the card; a card with fewer
                            // than two anchors throws IndexOutOfBoundsException, which is not an
                            // IOException and so is not retried.
                            Element imageElementDIV = articleDiv.select("a").get(1);
                            Element imageElement = imageElementDIV.select("img[src]").first();
                            // The image path is built by joining the site root, a slash and the
                            // raw src attribute, not by resolving it against the page.
                            String imagePath = url + "/" + imageElement.attr("src");
                            Element detailsElementDIV = articleDiv.select("div[class=details]").first();
                            Element detailsElement = detailsElementDIV.select("p").first();
                            String downloadDetails_str = detailsElement.text();
                            // A blacklisted page is left out of both the latest list and the
                            // slider.
                            if (!Utility.isBlackListedLink(MainActivity.H_APP_BLACK_LISTED_LINKS, pageLink)) {
                                latestReleases_array.add(new SingleItemModel(title_str, pageLink, imagePath, downloadDetails_str));
                                if (sliderImage_array.size() < 8) {
                                    sliderImage_array.add(new SingleItemModel(title_str, pageLink, imagePath, downloadDetails_str));
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // A final failure sets the flags and sends 4, but the loop still goes on to
                    // the next page, so a failed page 1 can be followed by a good page 2 and a
                    // later code 1.
                    if (c > 0 && e instanceof IOException) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        c--;
                        continue;
                    }else {
                        isParsingLatesteReleasesFinished=true;
                        errorParsingLatesteReleases=true;
                        mHandler.sendEmptyMessage(4);
                    }
                }
                // Reached after a page succeeds or after its final failure; only the retry path
                // continues the loop.
                break;
            }
        }
        // The slider is shown only once its list is complete, so this thread no longer changes
        // the list the slider reads.
        if (sliderImage_array.size() >= 4){
            mHandler.sendEmptyMessage(0);
        }
        // With the custom ad on, the list holds at least one item, so code 1 is sent even when
        // both pages fail; the slider with only the ad has size 1, below 4, so no code 0 follows.
        if (latestReleases_array.size()> 0){
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Same page walk, card selectors and retry rules as parseLatestReleases, with its own page URL
     * pattern; there is no blacklist check or slider, and success posts code 3.
     */
    public void parseMovies(int currentPage){
        String url="http://3sk.tv/pdep42";
        String imageURl="http://3sk.tv/";
        for (int i = currentPage; i < currentPage+2; i++) {
            int c = 3;
            while (true) {
                try {
                    // For currentPage 1 the pages fetched are url + "-p1.html" and url +
                    // "-p2.html".
                    Document document = Jsoup.connect(url + "-p" + i + ".html").get();
                    Elements blocks = document.select("div[class=article_content]");
                    for (Element block : blocks) {
                        Elements livecoverages = block.select("div.col-xs-6.col-md-4");
                        for (Element livecoverage : livecoverages) {
                            Element articleDiv = livecoverage.select("div[class=article]").first();
                            Element title = articleDiv.select("h2").first();
                            Element titleElement = title.select("a").first();
                            String title_str=titleElement.text();
                            String pageLink = titleElement.attr("abs:href");
                            Element imageElementDIV = articleDiv.select("a").get(1);
                            Element imageElement = imageElementDIV.select("img[src]").first();
                            String imagePath = imageURl + "/" + imageElement.attr("src");
                            Element detailsElementDIV = articleDiv.select("div[class=details]").first();
                            Element detailsElement = detailsElementDIV.select("p").first();
                            String downloadDetails_str = detailsElement.text();
                            // Each scraped card's four fields are written to the debug log before
                            // it is stored.
                            Log.d("1o7---Title",title_str);
                            Log.d("1o7---Link",pageLink);
                            Log.d("1o7---Image",imagePath);
                            Log.d("1o7---Details",downloadDetails_str);
                            movies_array.add(new SingleItemModel(title_str, pageLink,imagePath,downloadDetails_str));
                        }
                    }
                } catch (Exception e) {
                    if (c > 0 && e instanceof IOException) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        c--;
                        continue;
                    }else{
                        // As with latest releases, the next page is still fetched after this
                        // page's final failure.
                        isParsingMoviesFinished=true;
                        errorParsingMovies=true;
                        mHandler.sendEmptyMessage(4);
                    }
                }
                break;
            }
        }

        if (movies_array.size()> 0){
            mHandler.sendEmptyMessage(3);
        }

    }

    /**
     * Scrapes one forum page for series links; unlike the card parsers, any exception is retried
     * here, giving up to four attempts a second apart.
     */
    public void parseTvSeriesTitles(){
        String url = "http://www.3sk.tv/vb/";

        int c = 3;
        while (true) {
            try {
                // Each attempt starts from an empty list, so a retry adds no title twice.
                tvSeriesTitles_array.clear();
                Document document = Jsoup.connect(url).get();
                Elements elements;
                // A page without this id makes listUL null, and the NullPointerException on the
                // next line is retried like a network error.
                Element listUL = document.select("#collapseobj_forumbit_5").first();
                elements = listUL.select("a");
                for (Element el : elements) {

                    // A fixed word is stripped from each link text before it becomes a title.
                    String title=el.text().replace("مسلسل","");
                    // Titles use the two-argument model: just the text and the absolute link.
                    tvSeriesTitles_array.add(new SingleItemModel(title, el.attr("abs:href")));
                }

                // drop the first link and the last two links of the list
                tvSeriesTitles_array.remove(0);
                // After the first removal the list is shorter, so these two calls drop the last
                // two entries: ten links become nine, then eight, then seven. A page with fewer
                // than three links throws IndexOutOfBoundsException here, which is retried.
                tvSeriesTitles_array.remove(tvSeriesTitles_array.size()-2);
                tvSeriesTitles_array.remove(tvSeriesTitles_array.size()-1);
            }catch (Exception e){
                // The counter is shared by all attempts on the single page: 3, 2, 1 allow retries
                // and 0 gives up.
                if (c > 0) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException x) {
                        x.printStackTrace();
                    }
                    c--;
                    continue;
                }else{
                    isParsingTvSeriesTitlesFinished=true;
                    errorParsingTvSeriesTitles=true;
                    mHandler.sendEmptyMessage(4);
                }
            }
            break;
        }
        // The list is not cleared after the final failure, so links added before a failing remove
        // are still shown: with two links, remove(0) leaves one, the next remove throws, and both
        // 4 and 2 are sent.
        if (tvSeriesTitles_array.size()>0)
            mHandler.sendEmptyMessage(2);
    }


    /**
     * Fetches the two pages p0 and p1 of a fixed section, with the same card selectors and
     * IOException-only retries as the other card parsers, and posts code 5 if any card was
     * collected.
     */
    public void parseCompletedTvSeries(){
        String imageURl="http://3sk.tv/";
        for (int i=0;i<2;i++){
            String url = "http://3sk.tv/pdep55-p" + i+".html";
            int c=3;
            while (true){
                try {
                    Document document = Jsoup.connect(url).get();
                    Elements blocks=document.select("div[class=article_content]");
                    for (Element block:blocks){
                        Elements livecoverages=block.select("div.col-xs-6.col-md-4");
                        for(Element livecoverage:livecoverages){
                            Element articleDiv=livecoverage.select("div[class=article]").first();
                            Element title=articleDiv.select("h2").first();
                            Element titleElement=title.select("a").first();
                            String title_str=titleElement.text();
                            String pageLink = titleElement.attr("abs:href");
                            Element imageElementDIV=articleDiv.select("a").get(1);
                            Element imageElement=imageElementDIV.select("img[src]").first();
                            // The image path is joined from the site root and the raw src, as in
                            // parseMovies.
                            String imagePath = imageURl + "/" + imageElement.attr("src");
                            Element detailsElementDIV=articleDiv.select("div[class=details]").first();
                            Element detailsElement=detailsElementDIV.select("p").first();
                            String downloadDetails_str=detailsElement.text();
                            Log.d("1o7---Title",title_str);
                            Log.d("1o7---Link",pageLink);
                            Log.d("1o7---Image",imagePath);
                            Log.d("1o7---Details",downloadDetails_str);
                            completedTvSeries_array.add(new SingleItemModel(title_str, pageLink, imagePath, downloadDetails_str));
                        }
                    }

                } catch (Exception e) {
                    if (c > 0 && e instanceof IOException) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        c--;
                        continue;
                    }else {
                        // Sets only the completed-series flags; the handler's error dialog does
                        // not look at errorParsingCompletedTvSeries.
                        isParsingCompletedTvSeries=true;
                        errorParsingCompletedTvSeries=true;
                        mHandler.sendEmptyMessage(4);
                    }
                }
                break;
            }
        }

        if (completedTvSeries_array.size()> 0){
            mHandler.sendEmptyMessage(5);
        }

    }
    /**
     * Called by every success case, so the bar disappears as soon as the first section is shown,
     * not when all are.
     */
    public void tryDismissLoading(){
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * True only when all five Finished flags are set, whether by a shown section in the handler or
     * by a parser giving up.
     */
    public boolean isLoadingFinished(){
        if (isParsingMoviesFinished && isParsingTvSeriesTitlesFinished && isParsingLatesteReleasesFinished && isPArsingSliderFinished && isParsingCompletedTvSeries)
            return true;
        else
            return false;
    }

    /**
     * Each of these thread classes runs one parser on a background thread; the two paged ones are
     * started at page 1.
     */
    private class getLatestReleases extends Thread{

        @Override
        public void run() {
            super.run();
            parseLatestReleases(1);
        }
    }
    private class getMovies extends Thread{

        @Override
        public void run() {
            super.run();
            parseMovies(1);
        }
    }
    private class getTvSeriesTitles extends Thread{

        @Override
        public void run() {
            super.run();
            parseTvSeriesTitles();
        }
    }
    private class getCompletedTvSeries extends Thread{
        @Override
        public void run() {
            super.run();
            parseCompletedTvSeries();
        }
    }
    /**
     * Turns the codes sent by the parsers into slot changes: 0 slider, tabs and ad (slots 0 to 2),
     * 1 latest releases and native ad (4, 5), 2 titles (3), 3 movies and ad (6, 7), 5 completed
     * series and scrolling ad (8, 9), and 4 a parser's final failure.
     */
    private class mHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Every case is wrapped in a try with an empty catch, so a failure inside a
                    // case, such as getString on a fragment no longer attached, ends that case
                    // silently and leaves its flag unset.
                    try {
                        // The slider section holds a reference to sliderImage_array itself, which
                        // the thread has finished filling by the time it sends this message.
                        allSampleData.set(0, new SectionDataModel(SectionDataModel.SLIDER_IMAGES, sliderImage_array));
                        allSampleData.set(1, new SectionDataModel(SectionDataModel.CIRCULAR_TABS));
                        allSampleData.set(2, new SectionDataModel(SectionDataModel.ADS));
                        adapter.notifyItemChanged(0);
                        adapter.notifyItemChanged(1);
                        adapter.notifyItemChanged(2);
                        isPArsingSliderFinished = true;
                        tryDismissLoading();
                    }catch (Exception e){

                    }
                    break;
                case 1:
                    try {
                        // getString needs the fragment attached, which is why this call sits
                        // inside the try.
                        allSampleData.set(4,new SectionDataModel(SectionDataModel.LATEST_RELEASES,getString(R.string.tab1),latestReleases_array));
                        allSampleData.set(5, new SectionDataModel(SectionDataModel.FAN_ADS_NATIVE));
                        adapter.notifyItemChanged(4);
                        adapter.notifyItemChanged(5);
                        isParsingLatesteReleasesFinished = true;
                        tryDismissLoading();
                    }catch (Exception e){

                    }
                    break;
                case 2:
                    try {
                        allSampleData.set(3, new SectionDataModel(SectionDataModel.TV_SERIES_TITLES, tvSeriesTitles_array));
                        adapter.notifyItemChanged(3);
                        isParsingTvSeriesTitlesFinished = true;
                        tryDismissLoading();
                    }catch (Exception e){

                    }
                    break;
                case 3:
                    try {
                        allSampleData.set(6, new SectionDataModel(SectionDataModel.MOVIES, getString(R.string.tab2), movies_array));
                        allSampleData.set(7, new SectionDataModel(SectionDataModel.ADS));
                        adapter.notifyItemChanged(6);
                        adapter.notifyItemChanged(7);
                        isParsingMoviesFinished = true;
                        tryDismissLoading();
                    }catch (Exception e){

                    }
                    break;
                case 4:
                    // The dialog appears only when latest releases, movies and titles have all
                    // failed; a code 4 from any single parser with the others still pending or
                    // successful does nothing.
                    try {if (errorParsingTvSeriesTitles && errorParsingMovies && errorParsingLatesteReleases){
                        loadingBar.setVisibility(View.GONE);
                        eDialog.setTitleText(getString(R.string.error));
                        eDialog.setContentText(getString(R.string.search_err));
                        eDialog.setConfirmText(getString(R.string.retry));
                        eDialog.setCancelable(false);
                        // The listener runs when the user confirms; the dialog is not cancelable,
                        // so confirming is the only way to close it.
                        eDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                eDialog.dismiss();
                                loadingBar.setVisibility(View.VISIBLE);
                                // The completed-series flags are not reset, and that section is
                                // not fetched again on retry.
                                isParsingMoviesFinished=false;
                                isParsingLatesteReleasesFinished=false;
                                isParsingTvSeriesTitlesFinished=false;
                                isPArsingSliderFinished=false;
                                errorParsingMovies=false;
                                errorParsingLatesteReleases=false;
                                errorParsingTvSeriesTitles=false;
                                // New lists, so nothing collected before the failure is shown
                                // twice, and the sections already shown keep their own lists.
                                latestReleases_array = new ArrayList<>();
                                sliderImage_array = new ArrayList<>();
                                movies_array = new ArrayList<>();
                                tvSeriesTitles_array = new ArrayList<>();
                                // The three restarted threads post their codes again, and the
                                // handler replaces the same slots as on the first run.
                                Thread t = new getLatestReleases();
                                t.start();
                                Thread t1 = new getTvSeriesTitles();
                                t1.start();
                                Thread t2 = new getMovies();
                                t2.start();
                            }
                        });
                        eDialog.show();}
                    }catch (Exception e){

                    }
                    break;
                case 5:
                    try {
                        // Completed series take slots 8 and 9; slot 10 keeps its loading
                        // placeholder.
                        allSampleData.set(8, new SectionDataModel(SectionDataModel.CompletedTvSeries, getString(R.string.complete_tv_series), completedTvSeries_array));
                        allSampleData.set(9, new SectionDataModel(SectionDataModel.FAN_ADS_NATIVE_SCROLL));
                        adapter.notifyItemChanged(8);
                        adapter.notifyItemChanged(9);
                        isParsingCompletedTvSeries = true;
                        tryDismissLoading();
                    }catch (Exception e){

                    }
                    break;
            }
        }
    }
}
