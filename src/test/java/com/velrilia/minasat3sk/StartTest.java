/*
 * Checks app start-up: the splash hands over to the main screen, which removes its cover and puts
 * the home fragment into R.id.frame once the settings are read. With no network, or with settings
 * that cannot be read, an error dialog stays up, and its confirm button retries the load. Only the
 * first start sends the launcher shortcut broadcast.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.SplashActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void theLauncherLeadsToTheHomeBuiltFromTheSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself during setup, and startNext builds the activity it started.
        assertTrue(splash.isFinishing());
        MainActivity main = startNext(splash, MainActivity.class);
        // The home is ready only when both conditions hold: the cover is gone and a fragment sits
        // in R.id.frame.
        waitFor("the home", () -> main.findViewById(R.id.coverFrame).getVisibility() == View.GONE
                && main.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        // The version value is set from the settings that were read, so it is checked after the
        // home has loaded.
        assertEquals("3.0.0", MainActivity.H_APPVERSION);
        assertEquals("الرئيسية", main.getSupportActionBar().getTitle());
    }

    @Test
    public void withNoConnectionRetryLoadsOnceTheConnectionIsBack() {
        // No active network at all, so the main screen reports no internet without trying a load.
        setNetwork(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SweetAlertDialog error = (SweetAlertDialog) latestDialog();
        assertEquals(getString(R.string.noInternet), error.getContentText());

        // Confirming while still offline keeps the same dialog showing and the cover visible,
        // because a retry without a network changes nothing.
        error.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(error.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.coverFrame).getVisibility());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // With Wi-Fi back, the same confirm button now runs the load.
        error.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor("the home", () -> main.findViewById(R.id.coverFrame).getVisibility() == View.GONE
                && main.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void whenTheSettingsCannotBeReadRetryLoadsThemOnceTheyCan() throws Exception {
        // Renaming the settings section makes the settings unreadable while the network is still
        // up.
        editSiteData("\\[settings\\]", "[gone]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeriesTest.waitForError();
        // The cover stays while the error shows, so no half-built home appears behind the dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.coverFrame).getVisibility());

        restoreSiteData();
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor("the home", () -> main.findViewById(R.id.coverFrame).getVisibility() == View.GONE
                && main.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
    }

    @Test
    public void onlyTheFirstRunSendsTheHomeScreenShortcut() {
        // Two starts. Only the first may broadcast the shortcut.
        startMain();
        startMain();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent shortcut = null;
        int sent = 0;
        // Counts every shortcut install broadcast over both starts and keeps the last one for the
        // checks below.
        for (Intent intent : broadcasts) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcut = intent;
                sent++;
            }
        }
        assertEquals(1, sent);
        assertNotNull(shortcut);
        // The shortcut must open the splash with ACTION_MAIN, as a launcher icon would.
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
    }
}
