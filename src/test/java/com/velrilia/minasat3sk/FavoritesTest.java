/*
 * Checks favorites end to end. Star buttons on the series list and on the episodes list write to
 * the app's database. FavoritesActivity lists those entries newest first, opens a series or an
 * episode when tapped, and deletes an entry on demand. Minasat3SKDbHelper is opened directly to
 * check what the buttons stored. Each test starts MainActivity first so the site's settings are
 * read.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velrilia.minasat3sk.activity.FavoritesActivity;
import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.TvSeriesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.other.Minasat3SKDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoritesTest extends AppTestCase {

    /**
     * The title of row 1 in the series list, including its leading space; isFavorite is checked
     * against this exact text.
     */
    private static final String SERIES = " قلب الأناضول";
    private static final String EPISODE = "مسلسل ظلال البوسفور الحلقة 2";

    /**
     * Scrolls the row into view first, because a RecyclerView row exists only once it has been
     * laid out.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.activityFavorites_itemRecyclerView_textView_title))
                .getText().toString();
    }

    @Test
    public void aListsStarAddsTheItemAndASecondTapRemovesIt() {
        startMain();
        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        RecyclerView list = SeriesTest.loadedList(series, R.id.recyclerView_tvSeries);
        Minasat3SKDbHelper db = new Minasat3SKDbHelper(series);
        android.view.View row = row(list, 1);
        row.findViewById(R.id.star_button).performClick();
        // The first tap stores the series, and a second tap on the same star removes it again.
        assertTrue(db.isFavorite(SERIES));
        row.findViewById(R.id.star_button).performClick();
        assertFalse(db.isFavorite(SERIES));
    }

    @Test
    public void favoritesListNewestFirstOpenWhatATapPicksAndDeleteRemoves() {
        startMain();
        TvSeriesActivity series = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        row(SeriesTest.loadedList(series, R.id.recyclerView_tvSeries), 1).findViewById(R.id.star_button).performClick();
        TvSerieEpisodesActivity episodes = SeriesTest.episodes("101", "ظلال البوسفور");
        row(SeriesTest.loadedList(episodes, R.id.recyclerView_tvSerieEpisodes), 1)
                .findViewById(R.id.fav_button_episodes).performClick();

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recyclerView_favorites);
        // The series was starred before the episode, so the episode sits at row 0, newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(EPISODE, title(list, 0));
        assertEquals(SERIES, title(list, 1));

        row(list, 1).findViewById(R.id.activityFavorites_itemRecyclerView_container).performClick();
        // A series favorite opens its episodes screen, titled with the series name and given its
        // forum link.
        TvSerieEpisodesActivity opened = startNext(favorites, TvSerieEpisodesActivity.class);
        assertEquals(SERIES, opened.getSupportActionBar().getTitle());
        assertEquals("http://www.3sk.tv/vb/forumdisplay.php?f=102", opened.getIntent().getStringExtra("Link"));

        row(list, 0).findViewById(R.id.activityFavorites_itemRecyclerView_container).performClick();
        // An episode favorite starts the player instead, passing its title as Details.
        Intent player = nextStarted(favorites, VideoPlayerMain.class);
        assertEquals(EPISODE, player.getStringExtra("Details"));

        // Deleting row 0 shrinks the adapter at once and removes the entry from the database,
        // which leaves the series in row 0.
        row(list, 0).findViewById(R.id.activityFavorites_itemRecyclerView_imagebuton_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(new Minasat3SKDbHelper(favorites).isFavorite(EPISODE));
        assertEquals(SERIES, title(list, 0));
    }
}
