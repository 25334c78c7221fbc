/*
 * Searches a remote site for episodes matching the query passed in the "SearchQuery" extra.
 * onCreate starts the magicSearch task when Connectivity reports a connection; otherwise it shows
 * the no-connection message at once. The task splits the query into words and scans the listing
 * links on the site's index page. For each matching listing it fetches the linked page and
 * collects matching episode links as title/link maps, recording the outcome in the result field.
 * onPostExecute then shows the maps in a SearchGridViewAdapter grid, or one of the errorMsg
 * states.
 */
package com.velrilia.minasat3sk.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.adapters.SearchGridViewAdapter;
import com.velrilia.minasat3sk.other.Connectivity;
import com.velrilia.minasat3sk.other.StringAgent;
import com.velrilia.minasat3sk.other.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchActivity extends AppCompatActivity {

    /**
     * These are the keys of each result map, holding the episode title and its absolute link.
     */
    public static String searchTvSerieEpTitle = "searchTvSerieEpTitle";
    public static String searchTvSerieEpLink = "searchTvSerieEpLink";

    private String searchQuery;

    String baseSearchUrl = "http://www.3sk.tv/vb/";
    ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the outcome of the last search: 0 means no match, 1 means at least one episode
     * matched, and 2 means every attempt failed. The background task writes it and onPostExecute
     * reads it.
     */
    int result = 0;
    /**
     * Counts the retries left after the first attempt, so with 3 a search makes at most four
     * tries. As a field, it does not get back the retries already used.
     */
    int retryTimes = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchQuery = getIntent().getStringExtra("SearchQuery");

        //First check internet connection and go to magic search
        if (Connectivity.isConnected(this))
            new magicSearch().execute();
        else
            errorMsg(errType.noConnection);

        //Set search query word on the top
        TextView textView = (TextView)findViewById(R.id.search_keyword);
        textView.setText(searchQuery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activitySearch);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.search_title);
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

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang_code = "ar";
        Context context = Utility.changeLang(newBase, lang_code);
        super.attachBaseContext(context);
    }

    //A method to divide search query into single keywords
    private String[] splitSearchQueryToWords(String word){
        String[] dividedString = null;
        try{
            word = StringAgent.removeUnwantedWords(word);
            // Splits on runs of whitespace, so " a  b c" gives [a, b, c].
            dividedString = word.trim().split("\\s+");
        }catch (PatternSyntaxException ex){
            /*Do Nothing*/
        }

        return dividedString;
    }

    //Enum to state different possible errors
    public enum errType {
        noConnection,
        unknownErr,
        nothingMatch
    }

    //Error Handling Method
    private void errorMsg(errType type) {
        TextView textView = (TextView)findViewById(R.id.sa_errMessage);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.sa_nothing_Found_msg);
        ImageView imageview = (ImageView)findViewById(R.id.sa_errImage);
        switch (type) {
            case noConnection:
                textView.setText(R.string.noInternet);
                imageview.setImageResource(R.drawable.img_no_internet);
                textView.setTextColor(getResources().getColor(R.color.errorColor));
                linearLayout.setVisibility(View.VISIBLE);
                break;
            case unknownErr:
                textView.setText(R.string.search_err);
                imageview.setImageResource(R.drawable.img_gen_err_state);
                textView.setTextColor(getResources().getColor(R.color.errorColor));
                linearLayout.setVisibility(View.VISIBLE);
                break;
            case nothingMatch:
                textView.setText(R.string.search_match_err);
                imageview.setImageResource(R.drawable.img_search);
                textView.setTextColor(getResources().getColor(R.color.infoColor));
                linearLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    //Background task that scrapes the site for matching episodes
    private class magicSearch extends AsyncTask<Void, Void, Void> {

        /**
         * This is looked up when the task is constructed in onCreate, after setContentView, so the
         * bar exists. It is hidden once the search ends, whatever the outcome.
         */
        ProgressBar pb = (ProgressBar)findViewById(R.id.searching_progressBar);

        public magicSearch(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private ArrayList<HashMap<String, String>> searchResult(){
            // result = 0 match not found, result = 1 match found and result = 2 something went wrong
            while (true) {
                try {
                    // Each attempt re-reads the index page and builds the results from the start.
                    array.clear();
                    result = 0;
                    String[] dividedString = splitSearchQueryToWords(searchQuery);
                    Document doc = Jsoup.connect(baseSearchUrl).get();
                    // If the container or the thread list is missing, first() returns null and the
                    // next select throws. The catch below treats that like a network failure and
                    // retries.
                    Element tvSeriesContainer = doc.select("#collapseobj_forumbit_5").first();
                    Elements tvSeriesElements = tvSeriesContainer.select("a");

                    if (dividedString != null) {
                        for (Element e : tvSeriesElements) {
                            for (String item : dividedString) {
                                String tvSerieTitle;
                                tvSerieTitle = e.text();
                                // A listing matches when its link text contains any query word.
                                // Its page is then fetched, and only the episodes containing that
                                // same word are kept.
                                if (tvSerieTitle.contains(item)) {
                                    String tvSerieLink = e.attr("abs:href"); // match is found so fetch its episodes
                                    Document doc2 = Jsoup.connect(tvSerieLink).get();
                                    Element thredList = doc2.select("#threadslist").first();
                                    Elements tvSerieEps = thredList.select("a");

                                    for (Element ep : tvSerieEps) {
                                        String tvSerieEpTitle = ep.text();
                                        String tvSerieEpLink = ep.attr("abs:href");
                                        if (tvSerieEpTitle.contains(item)) {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put(searchTvSerieEpTitle, tvSerieEpTitle);
                                            map.put(searchTvSerieEpLink, tvSerieEpLink);
                                            array.add(map); //insert result map into the list to be shown in gridView
                                            result = 1; // result is been found then update result to equal 1
                                        }
                                    }
                                    // Stops checking further words for this listing, so its page
                                    // is fetched once. For the query "a b" and a title containing
                                    // both, only "a" filters its episodes.
                                    break;
                                }
                            }
                        }
                    } else
                        result = 0;
                } catch (final Exception ex) {
                    // With retryTimes at 3, successive failures sleep one second and leave 2, then
                    // 1, then 0 retries. The fourth failure sets result 2.
                    if(retryTimes > 0) {
                        ex.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException x) {
                            x.printStackTrace();
                        }
                        --retryTimes;
                        continue;
                    }else {
                        result = 2;
                        break;
                    }
                }
                break;
            }

            return array;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // searchResult returns the same list already held in array, so this assignment leaves
            // it unchanged.
            array = searchResult();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pb.setVisibility(View.GONE);
            // A listing match whose episodes contain no query word leaves result at 0, so the
            // no-match message shows.
            if (result == 1) {
                SearchGridViewAdapter adapter = new SearchGridViewAdapter(SearchActivity.this, array);
                GridView gridview = (GridView) findViewById(R.id.grid_view_search_result);
                gridview.setAdapter(adapter);
            }
            else if (result == 0) //msg to inform the user that the search word returns no matches
                errorMsg(errType.nothingMatch);
            else if (result == 2) //msg to inform the user that the there is a problem occurred
                errorMsg(errType.unknownErr);
        }
    }
}
