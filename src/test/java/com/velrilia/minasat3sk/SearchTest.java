/*
 * Runs SearchActivity against the site data. The query comes either from the toolbar SearchView of
 * MainActivity or from an intent carrying SearchQuery. The screen lists matching items in a grid,
 * drops unwanted words before matching, reads again a series page that failed once, and shows a
 * no-match or no-connection message. Results load in the background, so each test waits for the
 * grid's adapter before counting. A tap on a result starts VideoPlayerMain with Link and Details
 * extras.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.SearchActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppTestCase {

    private static SearchActivity search(String query) {
        // The query travels in the SearchQuery extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("SearchQuery", query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void aQueryListsTheMatchingEpisodesAndATapOpensThePlayer() {
        MainActivity main = startMain().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submitting with true starts SearchActivity, whose keyword label repeats the query.
        searchView.setQuery("البوسفور", true);
        SearchActivity search = startNext(main, SearchActivity.class);
        assertEquals("البوسفور", ((TextView) search.findViewById(R.id.search_keyword)).getText().toString());

        GridView results = search.findViewById(R.id.grid_view_search_result);
        waitFor("the results", () -> results.getAdapter() != null);
        // Six items match this word, and once they are shown the progress bar is gone.
        assertEquals(6, results.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.searching_progressBar).getVisibility());

        // The third cell handles its own click, opening the player with its link and with its
        // title as Details.
        results.getAdapter().getView(2, null, results).performClick();
        Intent player = nextStarted(search, VideoPlayerMain.class);
        assertEquals("http://www.3sk.tv/vb/showthread.php?t=1003", player.getStringExtra("Link"));
        assertEquals("مسلسل ظلال البوسفور الحلقة 3", player.getStringExtra("Details"));
    }

    @Test
    public void unwantedWordsAreDroppedBeforeMatching() {
        // A trailing word, a leading one (no empty word may stay) and one that holds a shorter one.
        for (String query : new String[]{"أنقرة مترجمة", "مسلسل أنقرة", "أنقرة الحلقة 2"}) {
            SearchActivity search = search(query);
            GridView results = search.findViewById(R.id.grid_view_search_result);
            waitFor("the results", () -> results.getAdapter() != null);
            // Each variant comes down to the same word and finds the same two items; the query is
            // the assert message, so a failure names the variant.
            assertEquals(query, 2, results.getAdapter().getCount());
        }
    }

    @Test
    public void aSeriesPageThatFailsOnceIsReadAgainWithoutRepeatingTheEpisodesFoundBeforeIt() throws Exception {
        // Renaming forum 102 in the site data makes that series page fail, so the search sleeps
        // before retrying. Restoring the data meanwhile lets the retry succeed.
        editSiteData("\\[forum 102\\]", "[gone 102]");
        SearchActivity search = search("البوسفور الأناضول");
        waitFor("a retry", () -> threadIn(SearchActivity.class, "sleep"));
        restoreSiteData();
        GridView results = search.findViewById(R.id.grid_view_search_result);
        waitFor("the results", () -> results.getAdapter() != null);
        // Six episodes of the first series plus five from the page read again, with none counted
        // twice.
        assertEquals(6 + 5, results.getAdapter().getCount());
    }

    @Test
    public void aQueryWithNoMatchShowsTheNoMatchState() {
        SearchActivity search = search("قرطبة");
        View message = search.findViewById(R.id.sa_nothing_Found_msg);
        waitFor("the no-match state", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(getString(R.string.search_match_err), ((TextView) search.findViewById(R.id.sa_errMessage)).getText().toString());
    }

    @Test
    public void withNoConnectionTheSearchSaysSo() {
        // With no active network the message is already showing after setup, without any wait.
        setNetwork(null);
        SearchActivity search = search("البوسفور");
        assertEquals(View.VISIBLE, search.findViewById(R.id.sa_nothing_Found_msg).getVisibility());
        assertEquals(getString(R.string.noInternet), ((TextView) search.findViewById(R.id.sa_errMessage)).getText().toString());
    }
}
