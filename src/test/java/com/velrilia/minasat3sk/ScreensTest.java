/*
 * Covers the screens around the player. These are the rate prompt, counted over MainActivity
 * launches in the "apprater" preferences; the about and licences screens; the privacy page; and
 * the news screen reached through a site flag. The last test follows the update flow from the
 * offer through DownloadManager to the completion broadcast. Dialogs are found by title through
 * ShadowDialog, and screen changes are followed through the started-activity queue of the shadows.
 * The update test finishes by checking that a downloaded file that fails the signing check is
 * never opened with ACTION_VIEW and that the main screen keeps running.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrilia.minasat3sk.activity.AboutAppActivity;
import com.velrilia.minasat3sk.activity.LicensesActivity;
import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.NewsActivity;
import com.velrilia.minasat3sk.activity.PrivacyPolicyActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTestCase {

    /**
     * Scans every dialog shown so far and returns the first SweetAlertDialog that is still showing
     * with exactly this title, or null. Dismissed ones fail the isShowing check.
     */
    private static SweetAlertDialog shownWithTitle(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SweetAlertDialog && dialog.isShowing()
                    && title.equals(((SweetAlertDialog) dialog).getTitleText())) {
                return (SweetAlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * True while any receiver registered on the application filters for ACTION_DOWNLOAD_COMPLETE,
     * which lets the update test see the receiver register and later unregister.
     */
    private static boolean listensForDownloads() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theRatePromptComesOnTheThirdLaunchAndLaterResetsTheCount() {
        // The first two launches only raise the count; the prompt appears on the third.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shownWithTitle(getString(R.string.rateUsTitle)));
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        SweetAlertDialog rate = shownWithTitle(getString(R.string.rateUsTitle));
        assertNotNull(rate);

        // Declining resets launch_count to 0, so the fourth launch shows no prompt.
        rate.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals(0, third.getSharedPreferences("apprater", 0).getLong("launch_count", -1));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shownWithTitle(getString(R.string.rateUsTitle)));
    }

    @Test
    public void rateOnADeviceWithNoStoreStillStopsThePrompt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkActivities(true) makes starting an activity with no handler throw, as on a device
        // without a store app. Confirming must still set dontshowagain.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shownWithTitle(getString(R.string.rateUsTitle)).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(third.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void aboutShowsTheVersionAndItsButtonOpensTheLicences() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // The label is the version prefix string followed by 2.2.4.
        assertEquals(getString(R.string.version) + "2.2.4",
                ((TextView) about.findViewById(R.id.appVersion)).getText().toString());

        // The Button found on the about screen opens LicensesActivity.
        findView(about.getWindow().getDecorView(), Button.class).performClick();
        LicensesActivity licenses = startNext(about, LicensesActivity.class);
        ListView list = licenses.findViewById(R.id.licenses_list);
        // There is one list row for each entry of the licenses array; row 7 is the jsoup entry.
        assertEquals(about.getResources().getStringArray(R.array.licenses).length, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(7).toString().startsWith("jsoup"));
    }

    @Test
    public void thePrivacyPolicyScreenLoadsItsPage() {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView page = privacy.findViewById(R.id.privacy_policy_webView);
        assertEquals("https://privacy-policy.example/home", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void reviewModeOpensTheNewsScreen() throws Exception {
        // With this site flag true, MainActivity shows its cover frame and starts NewsActivity.
        setSiteValue("for_review_2", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the news screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.coverFrame).getVisibility());

        NewsActivity news = startNext(main, NewsActivity.class);
        // The news screen shows the name and description constants from MainActivity and a
        // what's-new text of bullet lines joined by newlines.
        assertEquals(MainActivity.H_APPNAME_AR, ((TextView) news.findViewById(R.id.news_appName)).getText().toString());
        assertEquals(MainActivity.H_APPDESCRIPTION, ((TextView) news.findViewById(R.id.news_appDescription)).getText().toString());
        String whatsNew = ((TextView) news.findViewById(R.id.news_whatsNew)).getText().toString();
        assertTrue(whatsNew.contains("■ تحسين سرعة التحميل\n■ إضافة قسم الأفلام\n■ إصلاح مشاكل التشغيل"));
    }

    @Test
    public void anUpdateIsOfferedDownloadedAndNotInstalledUnlessSignedLikeTheApp() throws Exception {
        // A site version above the installed 2.2.4 brings up the update dialog. The
        // custom-download flag sends the confirm to DownloadManager.
        setSiteValue("H_appVersion", "3.1.0");
        setSiteValue("H_shouldUseCostumDownload", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the update dialog", () -> shownWithTitle(getString(R.string.update_is_availibal)) != null);
        SweetAlertDialog update = shownWithTitle(getString(R.string.update_is_availibal));
        assertTrue(update.getContentText().contains("■ إضافة قسم الأفلام"));

        update.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, for the download address in the site data.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals("http://app.example/download", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The home fragment still loads after the update was accepted.
        waitFor("the home", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame) != null);

        // The download ends with a file that is not an APK signed like the app.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Minasat3SKTV.apk");
        apk.getParentFile().mkdirs();
        // Plain text written where the app expects its APK makes the signing check fail.
        Files.write(apk.toPath(), "not an apk".getBytes("UTF-8"));
        assertTrue(listensForDownloads());
        // The receiver unregisters itself when done, so waiting for that marks the end of its
        // work.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor("the download receiver to finish", () -> !listensForDownloads());
        Intent next;
        // Drains every started activity. None may use ACTION_VIEW, so the file was never opened.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertTrue(!Intent.ACTION_VIEW.equals(next.getAction()));
        }
        assertTrue(!main.isFinishing());
    }
}
