/*
 * Exercises the new-episode notification path under Robolectric. A boot broadcast must leave an
 * hourly repeating alarm whose pending intent starts NotificationIntentService. Running that
 * service through check() must post at most one notification, for the newest item in the site
 * data. The helpers share the application's NotificationManager, and check() cancels everything
 * first, so each call returns only what that single run posted. Calling check() more than once in
 * a test shows whether the service remembers the last title it announced. Tests change the site
 * data with editSiteData or setSiteValue before a run to decide which item counts as newest.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velrilia.minasat3sk.activity.TvSerieEpisodesActivity;
import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.notifications.NotificationIntentService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends AppTestCase {

    /**
     * Every helper reads services from this one application instance, so the list the shadow
     * reports is the same one the service posts into.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    private static NotificationManager notifications() {
        return (NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the service as the alarm's broadcast would, and returns what it posted. */
    private static List<Notification> check() {
        // Clearing first matters because the shadow keeps every earlier notification. Without it,
        // a run that posts nothing would still return the previous one.
        notifications().cancelAll();
        // Builds the service with the same intent the alarm carries and calls handleIntent on the
        // test thread, so the run has finished before the list is read.
        Robolectric.buildIntentService(NotificationIntentService.class,
                NotificationIntentService.createIntentStartNotificationService(APP)).create().handleIntent();
        return shadowOf(notifications()).getAllNotifications();
    }

    private static String text(Notification notification) {
        // Reads the body text from the extras; a notification without text makes toString throw a
        // NullPointerException.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent tapped(Notification notification) {
        // The shadow of the content PendingIntent keeps the Intent it was built from, which shows
        // the screen a tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aBootLeavesAnAlarmWhoseIntentStartsTheService() throws Exception {
        APP.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued on the main looper; idling runs the boot receiver so it can
        // schedule the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) APP.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

        // Sending the alarm's operation and idling again runs what the alarm triggers, so the next
        // started service can be checked.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(APP).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_START", service.getAction());
    }

    @Test
    public void theServicePostsTheNewestEpisodeOncePerNewTitleAndATapOpensIt() throws Exception {
        List<Notification> posted = check();
        assertEquals(1, posted.size());
        assertEquals("مسلسل ظلال البوسفور الحلقة 2", text(posted.get(0)));
        Intent player = tapped(posted.get(0));
        assertEquals(VideoPlayerMain.class.getName(), player.getComponent().getClassName());
        assertEquals("http://www.3sk.tv/vb/showthread.php?t=1002", player.getStringExtra("Link"));

        // A second run on unchanged data posts nothing, so the service must remember the title it
        // last announced.
        assertTrue(check().isEmpty());

        // A series page becomes the newest item.
        editSiteData("(?m)^http://www\\.3sk\\.tv/vb/showthread\\.php\\?t=100[12] \\|.*\\n", "");
        // The regex removed the lines for both episode threads. The newest title now differs from
        // the one announced before, so this run posts again.
        posted = check();
        assertEquals("مسلسل قلب الأناضول", text(posted.get(0)));
        // For a series page the tap opens the episode list rather than the player, with the series
        // title as the Title extra.
        Intent episodes = tapped(posted.get(0));
        assertEquals(TvSerieEpisodesActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals("مسلسل قلب الأناضول", episodes.getStringExtra("Title"));
    }

    @Test
    public void aNewestItemWithoutDetailsPostsNothingAndTheNextRunPostsIt() throws Exception {
        // The regex keeps the link and the next two fields of the t=1002 line and drops everything
        // after the third separator, which leaves that item without details.
        editSiteData("(?m)^(http://www\\.3sk\\.tv/vb/showthread\\.php\\?t=1002 \\|[^|]*\\|[^|]*) \\|.*$", "$1");
        // Because nothing was posted, the title is not recorded as announced, so the run after
        // restoring the data posts it.
        assertTrue(check().isEmpty());
        restoreSiteData();
        assertEquals("مسلسل ظلال البوسفور الحلقة 2", text(check().get(0)));
    }

    @Test
    public void aBlackListedNewestLinkIsPassedOver() throws Exception {
        // Blacklisting the newest link makes the service move on to the next item, episode 1.
        setSiteValue("H_blackListLinks", "http://www.3sk.tv/vb/showthread.php?t=1002");
        assertEquals("مسلسل ظلال البوسفور الحلقة 1", text(check().get(0)));
    }

    @Test
    public void theCustomNotificationShowsWhenTheSettingsSaySo() throws Exception {
        // The first run announces the episode, so the next run finds no new title. The custom
        // notification posted after that comes from the setting alone and opens MainActivity.
        check();
        setSiteValue("H_showNotificationMessage", "true");
        List<Notification> posted = check();
        assertEquals(1, posted.size());
        assertEquals("حلقة جديدة", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("com.velrilia.minasat3sk.activity.MainActivity", tapped(posted.get(0)).getComponent().getClassName());
    }
}
