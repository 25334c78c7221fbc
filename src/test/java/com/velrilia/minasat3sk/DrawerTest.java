/*
 * Drives MainActivity's navigation drawer and checks what each menu item does. Some items swap the
 * fragment in the main frame and retitle the toolbar, some start another activity, some send
 * outside intents, and one shows a dialog. Items are fired through the menu rather than by taps,
 * and started intents are read back from Robolectric's record of the activity. The header test
 * also checks the header's card link and which menu items carry an action view.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilia.minasat3sk.activity.AboutAppActivity;
import com.velrilia.minasat3sk.activity.FavoritesActivity;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.TvSeriesActivity;
import com.velrilia.minasat3sk.fragment.CompletedTvSeriesFragment;
import com.velrilia.minasat3sk.fragment.HomeFragmentBeta;
import com.velrilia.minasat3sk.fragment.MoviesFragment;
import com.velrilia.minasat3sk.fragment.TvSeriesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTestCase {

    /**
     * Fires the item through the menu with flags 0, so the drawer's selection handling runs
     * without the drawer being opened.
     */
    private static void select(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    private static void assertShows(MainActivity main, Class<? extends Fragment> fragment, String title) {
        // Fragment swaps may commit later, so the test waits for the frame to hold the expected
        // type before it checks the title.
        waitFor(fragment.getSimpleName(), () -> fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame)));
        assertEquals(title, main.getSupportActionBar().getTitle());
    }

    private static Intent next(MainActivity main) {
        // Takes and removes the oldest unread started intent, so each check below sees the intent
        // of the item just selected.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void fragmentItemsSwapTheContentAndTheToolbarTitleFollows() {
        MainActivity main = startMain().get();
        // Titles come from the app's resource array; index 3 goes unused because none of the
        // fragment items here maps to it.
        String[] titles = main.getResources().getStringArray(R.array.nav_item_activity_titles);
        select(main, R.id.nav_latestReleases);
        assertShows(main, TvSeriesFragment.class, titles[1]);
        select(main, R.id.nav_movies);
        assertShows(main, MoviesFragment.class, titles[2]);
        select(main, R.id.nav_completeTvSeries);
        assertShows(main, CompletedTvSeriesFragment.class, titles[4]);
        // Pressing back from a non-home fragment returns to the home fragment and its title
        // instead of closing the activity.
        main.onBackPressed();
        assertShows(main, HomeFragmentBeta.class, titles[0]);
    }

    @Test
    public void screenItemsOpenTheirScreens() {
        MainActivity main = startMain().get();
        select(main, R.id.nav_allTvSeries);
        assertEquals(TvSeriesActivity.class.getName(), next(main).getComponent().getClassName());
        select(main, R.id.nav_notifications);
        assertEquals(FavoritesActivity.class.getName(), next(main).getComponent().getClassName());
        select(main, R.id.appInfo);
        assertEquals(AboutAppActivity.class.getName(), next(main).getComponent().getClassName());

        // This item opens a dialog rather than a screen, so the latest dialog must be showing.
        select(main, R.id.nav_about_us);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
    }

    @Test
    public void linkItemsSendTheirIntents() {
        MainActivity main = startMain().get();
        select(main, R.id.rate_app);
        // Rate opens the store details page for the app's own package id.
        assertEquals("market://details?id=com.velrilia.minasat3sk", next(main).getDataString());
        select(main, R.id.share_app);
        // Share sends a chooser whose wrapped intent is a send action, with the share link at the
        // end of its text.
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(MainActivity.H_APP_SHARE_APP_LINK));
        select(main, R.id.follow_us_on_facebook);
        assertTrue(next(main).getDataString().startsWith("fb://page/"));
        select(main, R.id.nav_privacy_policy);
        Intent privacy = next(main);
        // The privacy policy opens a fixed page, pinned to one browser package.
        assertEquals("https://app.example/privacy-policy", privacy.getDataString());
        assertEquals("com.android.chrome", privacy.getPackage());
    }

    @Test
    public void theHeaderShowsTheSettingsCardAndOpensItsLinkAndTheDotMarksNotifications() {
        MainActivity main = startMain().get();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Only the notifications item carries an action view, the dot; the movies item has none.
        assertNotNull(navigation.getMenu().findItem(R.id.nav_notifications).getActionView());
        assertNull(navigation.getMenu().findItem(R.id.nav_movies).getActionView());
        ViewGroup header = (ViewGroup) navigation.getHeaderView(0);
        assertEquals(MainActivity.H_APP_CAD_TITLE, ((TextView) header.findViewById(R.id.name)).getText().toString());
        // The card is the header's second child, and its last child is the click target that must
        // start a view of the card's link.
        ViewGroup card = (ViewGroup) header.getChildAt(1);
        card.getChildAt(card.getChildCount() - 1).performClick();
        assertEquals("http://ads.example/cad", next(main).getDataString());
    }
}
