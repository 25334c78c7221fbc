package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velrilia.minasat3sk.activity.MainActivity;
import com.velrilia.minasat3sk.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void launcherLeadsToTheHomeBuiltFromTheSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        MainActivity main = startNext(splash, MainActivity.class);
        waitFor("the settings", () -> main.findViewById(R.id.coverFrame).getVisibility() == android.view.View.GONE);
        assertEquals("3.0.0", MainActivity.H_APPVERSION);
        assertEquals("الرئيسية", main.getSupportActionBar().getTitle());
    }
}
