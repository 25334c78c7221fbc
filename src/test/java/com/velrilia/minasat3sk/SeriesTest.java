/*
 * Robolectric checks of the all-series list and of one series' episode list, run against site data
 * that a test can edit and then restore. Each test first starts the main screen, then builds the
 * screen under test and blocks through waitFor until its background load has set the list adapter
 * or shown an error dialog. The tests then check row counts, row titles and the extras of the
 * intent a tap starts. SeriesTest's static helpers are shared with other tests: StartTest reuses
 * waitForError.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.TvSeriesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SeriesTest extends AppTestCase {

    /**
     * Builds a started episodes screen for one forum after the main screen has run. The forum
     * number becomes the f parameter of the Link extra, so "101" asks for forum 101. setup() takes
     * the activity through create, start and resume, which begins its load.
     */
    static TvSerieEpisodesActivity episodes(String forum, String title) {
        startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvSerieEpisodesActivity.class)
                .putExtra("Link", "http://www.3sk.tv/vb/forumdisplay.php?f=" + forum).putExtra("Title", title);
        return Robolectric.buildActivity(TvSerieEpisodesActivity.class, intent).setup().get();
    }

    static RecyclerView loadedList(android.app.Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        waitFor("the list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * All three checks are needed: the latest dialog may still be the loading dialog or another
     * alert type, and a dismissed error dialog must not count.
     */
    static void waitForError() {
        waitFor("the error dialog", () -> latestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) latestDialog()).getAlerType() == SweetAlertDialog.ERROR_TYPE && latestDialog().isShowing());
    }

    @Test
    public void allSeriesListsTheForumsSeriesThenTheArchiveLinksAndATapOpensEpisodes() {
        startMain();
        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        assertEquals(getString(R.string.all_tv_series), series.getSupportActionBar().getTitle());
        RecyclerView list = loadedList(series, R.id.recyclerView_tvSeries);
        // Six series rows (the first row and the last two are dropped), then f=8's three links.
        assertEquals(9, list.getAdapter().getItemCount());
        // Titles keep their leading space, and row 0 is the first series that survives the dropped
        // rows.
        TextView first = row(list, 0).findViewById(R.id.activityTvSeries_itemRecyclerView_textView_title);
        assertEquals(" ظلال البوسفور", first.getText().toString());
        // Index 6 is the first archive link, because the six series rows fill indexes 0 to 5.
        TextView archived = row(list, 6).findViewById(R.id.activityTvSeries_itemRecyclerView_textView_title);
        assertEquals(" نجمة الشمال", archived.getText().toString());

        // A tap on row 1 must pass that row's forum, 102, and its title, leading space included,
        // to the episodes screen.
        row(list, 1).findViewById(R.id.activityTvSeries_itemRecyclerView_container).performClick();
        Intent episodes = nextStarted(series, TvSerieEpisodesActivity.class);
        assertEquals("http://www.3sk.tv/vb/forumdisplay.php?f=102", episodes.getStringExtra("Link"));
        assertEquals(" قلب الأناضول", episodes.getStringExtra("Title"));
    }

    @Test
    public void allSeriesReadAgainAfterAFailedArchivePageListsEachSeriesOnce() throws Exception {
        startMain();
        // Renaming the forum 8 section makes the archive page fail, so the screen enters its retry
        // wait.
        editSiteData("\\[forum 8\\]", "[gone 8]");
        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        // The load is known to be waiting for a retry once a thread working for TvSeriesActivity
        // is inside sleep. The data is restored only after that point.
        waitFor("a retry", () -> threadIn(TvSeriesActivity.class, "sleep"));
        restoreSiteData();
        // Nine rows means the six series are counted once. Had the rows from the first pass been
        // kept alongside the second pass, the count would be 6 + 6 + 3 = 15.
        assertEquals(9, loadedList(series, R.id.recyclerView_tvSeries).getAdapter().getItemCount());
    }

    @Test
    public void allSeriesWhoseArchivePageStaysGoneShowsTheErrorAndNoList() throws Exception {
        startMain();
        editSiteData("\\[forum 8\\]", "[gone 8]");
        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        waitForError();
        // Runs whatever is still posted to the main thread, so a late adapter assignment would
        // show up before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) series.findViewById(R.id.recyclerView_tvSeries)).getAdapter());
    }

    @Test
    public void episodesLeftWhileLoadingShowNoErrorAfterwards() {
        // Forum 999 is used as a load that ends without episodes.
        TvSerieEpisodesActivity activity = episodes("999", "لا شيء");
        // Cancels the loading dialog so that the back press reaches the activity.
        latestDialog().cancel();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Waits until no thread of the episodes activity is left. Idling the main looper then
        // delivers any result it posted, which must not raise an error dialog on the finishing
        // screen.
        waitFor("the end of the load", () -> !threadIn(TvSerieEpisodesActivity.class, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void episodesListThePostsAndATapOpensThePlayer() {
        TvSerieEpisodesActivity activity = episodes("101", "ظلال البوسفور");
        assertEquals("ظلال البوسفور", activity.getSupportActionBar().getTitle());
        RecyclerView list = loadedList(activity, R.id.recyclerView_tvSerieEpisodes);
        // Six rows, one for each post in forum 101.
        assertEquals(6, list.getAdapter().getItemCount());

        row(list, 4).findViewById(R.id.activityTvSerieEpisodes_itemRecyclerView_container).performClick();
        Intent player = nextStarted(activity, VideoPlayerMain.class);
        // Row index 4 is the fifth post. Its thread link and its post title must reach the player
        // as the Link and Details extras.
        assertEquals("http://www.3sk.tv/vb/showthread.php?t=1005", player.getStringExtra("Link"));
        assertEquals("مسلسل ظلال البوسفور الحلقة 5", player.getStringExtra("Details"));
    }

    @Test
    public void aSeriesWithNoEpisodesShowsTheErrorAndLeaves() {
        TvSerieEpisodesActivity activity = episodes("106", "ربيع طرابزون");
        waitForError();
        // An empty forum shows the search error text, not a network error.
        assertEquals(getString(R.string.search_err), ((SweetAlertDialog) latestDialog()).getContentText());
        // Confirming the error closes the episodes screen instead of leaving an empty list.
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
