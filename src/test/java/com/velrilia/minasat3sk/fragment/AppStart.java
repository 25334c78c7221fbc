/*
 * Runs the app the way it starts from the launcher, splash then main screen, and waits until the
 * home fragment reports that its loading has finished. It then prints the toolbar title and, for
 * each home section that has items, a heading followed by one line per item name. It makes no
 * assertions; its output is what the home screen shows.
 */
package com.velrilia.minasat3sk.fragment;

import com.velrilia.minasat3sk.AppTestCase;
import com.velrilia.minasat3sk.R;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.SplashActivity;
import com.velrilia.minasat3sk.models.SectionDataModel;
import com.velrilia.minasat3sk.models.SingleItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not part of the default test run): launches the app against the
 * site stand-in and prints what the home screen shows.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = startNext(splash, MainActivity.class);
        // Until the main screen adds it, the home fragment is absent from R.id.frame, so the null
        // check has to come before isLoadingFinished.
        waitFor("the home", () -> {
            HomeFragmentBeta home = (HomeFragmentBeta) main.getSupportFragmentManager().findFragmentById(R.id.frame);
            return home != null && home.isLoadingFinished();
        });
        HomeFragmentBeta home = (HomeFragmentBeta) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        for (SectionDataModel section : home.allSampleData) {
            // Sections with no item list have nothing to print and are skipped.
            if (section.getAllItemsInSection() == null) {
                continue;
            }
            // A section without a header title is printed as "Slider" when it is the image slider
            // and as "Series" otherwise.
            String title = section.getHeaderTitle() != null ? section.getHeaderTitle()
                    : section.type == SectionDataModel.SLIDER_IMAGES ? "Slider" : "Series";
            System.out.println("\n" + title + ":");
            for (SingleItemModel item : section.getAllItemsInSection()) {
                System.out.println("  - " + item.getName());
            }
        }
    }
}
