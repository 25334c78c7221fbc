/*
 * Tests the paged card grids that MoreActivity shows for the tags TSF, MF and CTS. It checks how
 * many cards each page adds as the user scrolls to the end, what pull-to-refresh resets to, the
 * message after the last page, and what a tap opens. It also covers a grid with no network, with
 * failing pages, with broken cards, and with its fragment removed mid-load. The site data file is
 * edited with regexes to shape what each page returns. Helpers reach private listeners and public
 * fields by reflection, so the tests can drive scrolling and refresh without real gestures.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.velrilia.minasat3sk.activity.MoreActivity;
import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.fragment.MoviesFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GridsTest extends AppTestCase {

    /**
     * Starts MainActivity first so the site settings are read, then opens MoreActivity for the
     * given grid tag.
     */
    private static MoreActivity openMore(String tag) {
        startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra("tag", tag);
        return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
    }

    private static GridView grid(MoreActivity more) {
        // The grid sits inside the fragment in moreActivityFrame, so it is found by type with a
        // depth-first search; the result is null until the fragment has inflated the grid.
        return findView(more.findViewById(R.id.moreActivityFrame), GridView.class);
    }

    /**
     * A count only counts as settled once the refresh spinner is off, so a load that is still
     * running cannot pass the check.
     */
    private static void waitForCards(MoreActivity more, int count) {
        waitFor(count + " cards", () -> grid(more) != null && grid(more).getAdapter() != null
                && grid(more).getAdapter().getCount() == count
                && !((SwipeRefreshLayout) more.findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing());
    }

    private static void scrollToTheEnd(MoreActivity more) {
        // Selecting the last card makes the grid lay out at its end, which is where the next
        // page's load is started.
        grid(more).setSelection(grid(more).getAdapter().getCount() - 1);
    }

    private static void pullToRefresh(MoreActivity more) throws Exception {
        SwipeRefreshLayout layout = more.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Reads SwipeRefreshLayout's private listener field and calls it directly, as a pull
        // gesture would. This breaks if the support library renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void tapCard(MoreActivity more, String link) {
        List<?> cards;
        try {
            Object fragment = more.getSupportFragmentManager().findFragmentById(R.id.moreActivityFrame);
            // The fragment's public arraylist field holds one map per card with a Link entry, and
            // the loop takes its index as the adapter position.
            cards = (List<?>) fragment.getClass().getField("arraylist").get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < cards.size(); i++) {
            if (link.equals(((Map<?, ?>) cards.get(i)).get("Link"))) {
                // Clicks a freshly built view for that position, so no scrolling is needed; the
                // listener the adapter sets on each card must do the opening.
                grid(more).getAdapter().getView(i, null, grid(more)).performClick();
                return;
            }
        }
        throw new AssertionError("no card for " + link);
    }

    @Test
    public void latestReleasesPageOnScrollRefreshOnPullAndOpenWhatATapPicks() throws Exception {
        MoreActivity more = openMore("TSF");
        assertEquals(getString(R.string.latest_releases), more.getSupportActionBar().getTitle());
        // Pages 1 to 5 of three cards, less the black-listed one.
        waitForCards(more, 14);
        // A card shows its title, not its details.
        assertTrue(showsText(grid(more).getAdapter().getView(0, null, grid(more)), "مسلسل ظلال البوسفور الحلقة 3"));

        scrollToTheEnd(more);
        waitForCards(more, 21);

        // A pull drops the appended pages and goes back to the first load's 14 cards.
        pullToRefresh(more);
        waitForCards(more, 14);

        // A series card opens its episodes screen with the card's title, while an episode card
        // opens the player with its link.
        tapCard(more, "http://www.3sk.tv/vb/forumdisplay.php?f=103");
        Intent episodes = nextStarted(more, TvSerieEpisodesActivity.class);
        assertEquals("مسلسل زهرة إسطنبول", episodes.getStringExtra("Title"));
        tapCard(more, "http://www.3sk.tv/vb/showthread.php?t=1011");
        Intent player = nextStarted(more, VideoPlayerMain.class);
        assertEquals("http://www.3sk.tv/vb/showthread.php?t=1011", player.getStringExtra("Link"));
    }

    @Test
    public void moviesAppendTheNextPageThenSayThereAreNoMoreAndPageAgainAfterARefresh() throws Exception {
        MoreActivity more = openMore("MF");
        assertEquals(getString(R.string.movies), more.getSupportActionBar().getTitle());
        // Movies load 10 cards first, then 5 more per page.
        waitForCards(more, 10);
        scrollToTheEnd(more);
        waitForCards(more, 15);
        scrollToTheEnd(more);
        // Once a scroll finds no further page, the grid shows the no-more message and keeps its 15
        // cards.
        waitFor("the last page", () -> showsText(more.getWindow().getDecorView(), getString(R.string.noMoreMoviesToShow)));
        assertEquals(15, grid(more).getAdapter().getCount());

        // A pull starts at the top, once the loads that layouts at the end began are over.
        grid(more).setSelection(0);
        MoviesFragment movies = (MoviesFragment) more.getSupportFragmentManager().findFragmentById(R.id.moreActivityFrame);
        // Waiting on the fragment's public isloading flag keeps the pull from overlapping a load
        // that the end-of-grid layout began.
        waitFor("the loads to end", () -> !movies.isloading);
        pullToRefresh(more);
        // After a refresh, paging works again, going from 10 to 15 cards.
        waitForCards(more, 10);
        scrollToTheEnd(more);
        waitForCards(more, 15);
    }

    @Test
    public void completedSeriesSayThereAreNoMoreAfterTheLastBatch() {
        MoreActivity more = openMore("CTS");
        assertEquals(getString(R.string.complete_tv_series), more.getSupportActionBar().getTitle());
        // Completed series arrive in one batch of 15, and the next scroll only brings the no-more
        // message.
        waitForCards(more, 15);
        scrollToTheEnd(more);
        waitFor("the last batch", () -> showsText(more.getWindow().getDecorView(), getString(R.string.noMoreTvSeriesToShow)));
        assertEquals(15, grid(more).getAdapter().getCount());
    }

    /** Tells the grid's scroll listener where the grid is now, as a layout does. */
    private static void scrolled(MoreActivity more) throws Exception {
        // Calls the grid's private scroll listener with the current first visible position, child
        // count and total, the same values a layout passes, so a load starts at a moment the test
        // chooses.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        GridView grid = grid(more);
        ((AbsListView.OnScrollListener) listener.get(grid)).onScroll(grid, grid.getFirstVisiblePosition(),
                grid.getChildCount(), grid.getCount());
    }

    private static boolean loading(Fragment grid) {
        try {
            // isloading is read by name, so this works for any of the grid fragment types.
            return grid.getClass().getField("isloading").getBoolean(grid);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aGridWhosePagesKeepFailingStopsAndOffersARetry() throws Exception {
        // Renames every section header that starts with latest, movies or completed, so no grid
        // finds any page; for example, a line starting [movies becomes [gone-movies.
        editSiteData("(?m)^\\[(latest|movies|completed)", "[gone-$1");
        for (String tag : new String[] {"CTS", "TSF", "MF"}) {
            MoreActivity more = openMore(tag);
            // With nothing loaded, each grid ends with zero cards and the retry view visible.
            waitForCards(more, 0);
            assertEquals(View.VISIBLE, more.findViewById(R.id.retryView).getVisibility());
        }
    }

    @Test
    public void aCardWithoutItsImageLinkCostsOnlyTheRestOfItsPage() throws Exception {
        // The last card of page 1 in each grid.
        editSiteData("images/(completed/c116|movies/m20)\\.jpg", "");
        // Deletes the token after the second bar on the t=1004 line, which empties that card's
        // image link just as the edit above does for the other two grids.
        editSiteData("(t=1004 \\|[^|]*\\| )\\S+", "$1");
        // Each broken card is the last one on page 1, so each grid loses just one card: 15 to 14,
        // 14 to 13, and 10 to 9.
        waitForCards(openMore("CTS"), 14);
        waitForCards(openMore("TSF"), 13);
        waitForCards(openMore("MF"), 9);
    }

    @Test
    public void leavingWhileALoadThatFindsNothingRunsIsNoCrash() throws Exception {
        // The first load takes every movie and series; any later load finds nothing.
        editSiteData("\\[movies 10]", "[movies 13]");
        editSiteData("\\[latest 3]", "[latest 5]");
        for (String tag : new String[] {"MF", "TSF"}) {
            MoreActivity more = openMore(tag);
            int cards = tag.equals("MF") ? 12 : 20;
            waitForCards(more, cards);
            scrollToTheEnd(more);
            waitForCards(more, cards);
            Fragment grid = more.getSupportFragmentManager().findFragmentById(R.id.moreActivityFrame);
            // The user leaves as soon as the load at the end has started.
            scrolled(more);
            assertTrue(loading(grid));
            // commitNow removes the fragment synchronously, while its load is still running.
            more.getSupportFragmentManager().beginTransaction().remove(grid).commitNow();
            // The load must still finish and clear isloading after its fragment has gone, without
            // throwing.
            waitFor("that load to end", () -> !loading(grid));
        }
    }

    @Test
    public void withNoConnectionTheGridOffersARetry() {
        startMain();
        // With no active network set before MoreActivity starts, the grid shows the retry view
        // instead of loading.
        setNetwork(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra("tag", "TSF");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        View retryView = more.findViewById(R.id.retryView);
        assertEquals(View.VISIBLE, retryView.getVisibility());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The retry button, tvsf_btnBack, hides the retry view at once and loads the first page
        // now that Wi-Fi is on.
        more.findViewById(R.id.tvsf_btnBack).performClick();
        assertFalse(retryView.getVisibility() == View.VISIBLE);
        waitForCards(more, 14);
        assertTrue(grid(more).getAdapter().getCount() > 0);
    }
}
