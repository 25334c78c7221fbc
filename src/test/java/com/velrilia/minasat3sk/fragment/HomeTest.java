/*
 * Checks the home fragment's section list, allSampleData, after it fills from several site
 * sources, with section indexes fixed by the code: 0 is the slider, 1 the tabs, 3 the series
 * titles, 4 the latest releases, 6 the movies and 8 the completed series. Other tests check the
 * slider adapter's timer scheduler, the handling of cards or pages that fail, the retry after
 * every source fails, and the reload menu item. Site data is edited or set before startMain and
 * restored mid-test, so that a later page or retry reads good data.
 */
package com.velrilia.minasat3sk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrilia.minasat3sk.AppTestCase;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.adapters.RecyclerViewDataAdapter;
import com.velrilia.minasat3sk.models.SectionDataModel;
import com.velrilia.minasat3sk.models.SingleItemModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestCase {

    /**
     * The home fragment lives in R.id.frame. This returns null before the main screen has added
     * it.
     */
    private static HomeFragmentBeta home(MainActivity main) {
        return (HomeFragmentBeta) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Expects a section whose item list is set. A section without items would throw here.
     */
    private static List<String> names(SectionDataModel section) {
        List<String> names = new ArrayList<>();
        for (SingleItemModel item : section.getAllItemsInSection()) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void everySectionFillsFromTheSite() {
        MainActivity main = startMain().get();
        waitFor("every section", () -> home(main).isLoadingFinished());
        ArrayList<SectionDataModel> sections = home(main).allSampleData;

        assertEquals(SectionDataModel.SLIDER_IMAGES, sections.get(0).type);
        assertEquals(SectionDataModel.CIRCULAR_TABS, sections.get(1).type);
        // Latest releases: pages 1 and 2 of three cards, less the black-listed one.
        assertEquals(5, sections.get(4).getAllItemsInSection().size());
        // The slider shows exactly the latest releases, in the same order.
        assertEquals(names(sections.get(4)), names(sections.get(0)));
        assertTrue(!names(sections.get(4)).contains("مسلسل ظلال البوسفور الحلقة 6"));
        assertEquals(getString(R.string.tab1), sections.get(4).getHeaderTitle());
        // Series titles: the forum's rows without the first and the last two, with "مسلسل" cut.
        assertEquals(SectionDataModel.TV_SERIES_TITLES, sections.get(3).type);
        assertEquals(6, sections.get(3).getAllItemsInSection().size());
        // Cutting the leading word leaves a leading space in each title.
        assertEquals(" ظلال البوسفور", sections.get(3).getAllItemsInSection().get(0).getName());
        // Movies: pages 1 and 2 of ten; completed series: pages 0 and 1 of three.
        assertEquals(15, sections.get(6).getAllItemsInSection().size());
        // Completed series: three cards on each of two pages.
        assertEquals(6, sections.get(8).getAllItemsInSection().size());
        assertEquals(getString(R.string.complete_tv_series), sections.get(8).getHeaderTitle());
    }

    private static RecyclerView.ViewHolder slider(HomeFragmentBeta home) {
        // The view holder at position 0 exists only after a layout pass, and must be the slider
        // type before its timer can be checked.
        waitFor("the slider", () -> home.my_recycler_view.findViewHolderForAdapterPosition(0)
                instanceof RecyclerViewDataAdapter.SliderImageViewHolder);
        return home.my_recycler_view.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void aSliderBoundAgainBeforeItsFirstTickKeepsOneDotsRowAndOneTimer() {
        HomeFragmentBeta home = home(startMain().get());
        RecyclerView.ViewHolder slider = slider(home);
        // Bound again within its first 10 s, as when the row scrolls off and back.
        home.adapter.onBindViewHolder(slider, 0);
        // Binding the same holder again must not add a second row of dots.
        assertEquals(1, ((ViewGroup) slider.itemView.findViewById(R.id.sliderDotsContainer)).getChildCount());
        // Only one slide tick may be queued. The cast is needed to read the executor's queue.
        assertEquals(1, ((ScheduledThreadPoolExecutor) home.adapter.scheduler).getQueue().size());
    }

    @Test
    public void theSliderTimerStopsWithTheHome() {
        ActivityController<MainActivity> controller = startMain();
        HomeFragmentBeta home = home(controller.get());
        slider(home);
        // Destroying the activity must shut down the adapter's scheduler, so no tick runs after
        // the home is gone.
        controller.pause().stop().destroy();
        assertTrue(home.adapter.scheduler.isShutdown());
    }

    @Test
    public void theSliderPagesThroughEveryItemOfBothPages() throws Exception {
        // The ad and page 1, with nothing black-listed, make four items; page 2 fails until the
        // data is restored and comes a retry later.
        setSiteValue("H_showCostumAds", "true");
        setSiteValue("H_blackListLinks", "none");
        // Cuts everything after the t=1005 link on its line, which makes page 2 fail.
        editSiteData("(t=1005) \\|.*", "$1");
        MainActivity main = startMain().get();
        // Four items: the ad plus page 1's three cards.
        waitFor("page 1", () -> home(main).latestReleases_array.size() == 4);
        // Runs the main thread's posted work for one second, so the failed page 2 is handled
        // before the data comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        restoreSiteData();
        waitFor("every section", () -> home(main).isLoadingFinished());
        ViewPager slider = findView(row(home(main).my_recycler_view, 0), ViewPager.class);
        // ViewPager clamps an index past the end to the last page. The item count is the ad + 3 +
        // 3 = 7, so index 6 is reachable only if both pages are in the pager; with page 1 alone it
        // would clamp to 3.
        slider.setCurrentItem(6);
        assertEquals(6, slider.getCurrentItem());
    }

    @Test
    public void aCardWithoutItsImageLinkCostsOnlyTheRestOfItsPage() throws Exception {
        // The last card of page 2 of latest releases and movies, and of page 0 of completed series.
        editSiteData("images/(completed/c113|movies/m25)\\.jpg", "");
        // Drops the image field after the second field of the t=1011 card.
        editSiteData("(t=1011 \\|[^|]*\\| )\\S+", "$1");
        MainActivity main = startMain().get();
        waitFor("every section", () -> home(main).isLoadingFinished());
        ArrayList<SectionDataModel> sections = home(main).allSampleData;
        // Each affected section loses just its last card: 5 to 4, 15 to 14 and 6 to 5.
        assertEquals(4, sections.get(4).getAllItemsInSection().size());
        assertEquals(14, sections.get(6).getAllItemsInSection().size());
        assertEquals(5, sections.get(8).getAllItemsInSection().size());
    }

    @Test
    public void whenEverySourceFailsRetryReloads() throws Exception {
        // The ad goes into latest releases before their pages fail.
        setSiteValue("H_showCostumAds", "true");
        // Renames the latest, movies and index sections so that every home source fails.
        editSiteData("(?m)^\\[(latest|movies|index)", "[gone-$1");
        MainActivity main = startMain().get();
        // Waits for the error dialog whose confirm button reads Retry, not for any other dialog.
        waitFor("the error dialog", () -> latestDialog() instanceof SweetAlertDialog && latestDialog().isShowing()
                && getString(R.string.retry).equals(((SweetAlertDialog) latestDialog()).getConfirmText()));

        // The loads go on with their second pages; Retry is meant for after they have all ended.
        waitFor("the failed loads to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(HomeFragmentBeta.class.getName() + "$get")));
        restoreSiteData();
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The retry rebuilds the sections, so their types must be back at their indexes before the
        // load can be waited on.
        waitFor("the sections", () -> home(main).allSampleData.get(4).type == SectionDataModel.LATEST_RELEASES
                && home(main).allSampleData.get(6).type == SectionDataModel.MOVIES
                && home(main).allSampleData.get(3).type == SectionDataModel.TV_SERIES_TITLES);
        waitFor("every section", () -> home(main).isLoadingFinished());
        // Six is the ad plus the five cards. Keeping the ad from the failed pass as well would
        // make seven.
        assertEquals(6, home(main).allSampleData.get(4).getAllItemsInSection().size());
    }

    @Test
    public void reloadInTheMenuStartsTheHomeAgain() {
        MainActivity main = startMain().get();
        // Reload finishes the current main screen and starts a new one in its place.
        shadowOf(main).clickMenuItem(R.id.reload);
        assertTrue(main.isFinishing());
        nextStarted(main, MainActivity.class);
    }
}
