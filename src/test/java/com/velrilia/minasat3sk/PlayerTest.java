/*
 * Drives VideoPlayerMain through whole playback scenarios. A thread link from the site data is
 * opened, its servers are resolved to stream URLs, and ShadowMediaPlayer plays the URLs registered
 * with playable(). Each test learns which server and quality were chosen by waiting on the media
 * player's data source. It then acts on swipe gestures, the server grid, the quality and part
 * spinners, the resume dialog or lifecycle changes. Before each test the main screen is started
 * and Wi-Fi is reported, which the automatic quality choice depends on.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrilia.minasat3sk.activity.VideoPlayerMain;
import com.velrilia.minasat3sk.mediaplayer.UniversalVideoView;
import com.velrilia.minasat3sk.other.Minasat3SKDbHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTestCase {

    /**
     * Every opened player gets this title; the favourites and share checks look it up.
     */
    private static final String TITLE = "مسلسل ظلال البوسفور الحلقة 1";
    /**
     * Prefix of every Dailymotion stream URL the tests register.
     */
    private static final String DM = "http://www.dailymotion.com/cdn/";

    @Before
    public void settingsAndFastLink() {
        // Wi-Fi is the default here, so the automatic quality takes the fast-link branch;
        // aSlowLinkTakesAtMost480p switches to a mobile network.
        startMain();
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private static ActivityController<VideoPlayerMain> open(String thread) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerMain.class)
                .putExtra("Link", "http://www.3sk.tv/vb/showthread.php?t=" + thread)
                .putExtra("Title", TITLE);
        // setup() takes the activity through create, start and resume, so loading has begun by the
        // time the test gets it.
        return Robolectric.buildActivity(VideoPlayerMain.class, intent).setup();
    }

    /** Registers a stream as the device's media stack would play it. */
    private static void playable(String url, int durationMs) {
        // The second MediaInfo argument is a preparation delay of 0, so setting this data source
        // prepares at once with the given duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static UniversalVideoView video(VideoPlayerMain player) {
        return player.findViewById(R.id.videoView);
    }

    private static void waitForPlaying(VideoPlayerMain player, String url) {
        // Both checks are needed. isPlaying alone could be true for an earlier stream, so the data
        // source must also match the expected URL, and that match shows which server and quality
        // were picked.
        waitFor("playback of " + url, () -> video(player).isPlaying()
                && shadowOf(video(player).mMediaPlayer).getDataSource().equals(DataSource.toDataSource(url)));
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    private static void swipe(VideoPlayerMain player, float fromX, float fromY, float toX, float toY) {
        // Sends down, move and up events 50 ms apart, moving straight to the end point. The player
        // reads the direction and the side of the screen from these coordinates.
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Taps item `position` of the server grid that DialogPlus shows on the player. */
    private static void pickFromServerGrid(VideoPlayerMain player, int position) {
        // The grid is searched for in the decor view of the player's window, where the dialog's
        // views are attached.
        GridView grid = findView(player.getWindow().getDecorView(), GridView.class);
        // getView builds a fresh cell only because performItemClick needs a View for the position.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, 0);
    }

    @Test
    public void dailymotionServerPlaysTheAutomaticQualityAndAHorizontalSwipeSeeks() {
        // Only the 720 stream is registered. On Wi-Fi, 720p is the automatic choice among 240p,
        // 480p and 720p.
        playable(DM + "x7bsp01/720.mp4", 600000);
        VideoPlayerMain player = open("1001").get();
        waitForPlaying(player, DM + "x7bsp01/720.mp4");

        Spinner qualities = player.findViewById(R.id.qualities_spinner);
        assertEquals(Arrays.asList("240p", "480p", "720p"), items(qualities));
        assertEquals("720p", qualities.getSelectedItem());

        int before = video(player).getCurrentPosition();
        // A 200-pixel swipe to the right on a 600-second video must move the position forward by
        // more than a minute.
        swipe(player, 50, 200, 250, 200);
        waitFor("the seek", () -> video(player).getCurrentPosition() > before + 60000);
    }

    @Test
    public void verticalSwipesSetTheVolumeOnTheRightAndTheBrightnessOnTheLeftUntilDisabled() {
        playable(DM + "x7bsp01/720.mp4", 600000);
        VideoPlayerMain player = open("1001").get();
        waitForPlaying(player, DM + "x7bsp01/720.mp4");
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at zero, so any rise shows that the swipe changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        // An upward move of 300 pixels at x=300 is on the right and raises the volume. The same
        // move at x=20 is on the left and must push the brightness above 0.5.
        swipe(player, 300, 400, 300, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        swipe(player, 20, 400, 20, 100);
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);

        // Picking a server turns the gestures off until the next stream is ready.
        waitFor("all servers", () -> player.findViewById(R.id.btn_servers).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.btn_servers).performClick();
        pickFromServerGrid(player, 2);
        // The volume is reset to zero before the swipe, so a zero that stays unchanged shows the
        // gesture was ignored.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        swipe(player, 300, 400, 300, 100);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aSlowLinkTakesAtMost480p() {
        // On a mobile link only the 480 stream is registered. Reaching it shows the automatic
        // choice stays at 480p, although this thread also offers 720p.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        playable(DM + "x7bsp01/480.mp4", 600000);
        VideoPlayerMain player = open("1001").get();
        waitForPlaying(player, DM + "x7bsp01/480.mp4");
    }

    @Test
    public void aSplitEpisodePlaysItsPartsInTurnAndAWholeEpisodeServerThenPlaysToItsEnd() {
        // Thread 1002 is split into three Dailymotion parts, each registered at 480 and 3 seconds
        // long, and its whole episode is registered at 720.
        for (String part : new String[]{"x7bsp04", "x7bsp05", "x7bsp06"}) {
            playable(DM + part + "/480.mp4", 3000);
        }
        playable(DM + "x7bsp07/720.mp4", 3000);
        VideoPlayerMain player = open("1002").get();
        waitForPlaying(player, DM + "x7bsp04/480.mp4");
        Spinner partitions = player.findViewById(R.id.partitions_spinner);
        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), items(partitions));

        // Advancing the clock 3.1 s passes the 3-second end of part 1, so the player starts part 2
        // and the spinner moves to position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitForPlaying(player, DM + "x7bsp05/480.mp4");
        assertEquals(1, partitions.getSelectedItemPosition());

        waitFor("all servers", () -> player.findViewById(R.id.btn_servers).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.btn_servers).performClick();
        // Grid position 0 plays the unsplit x7bsp07 stream for this thread.
        pickFromServerGrid(player, 0);
        waitForPlaying(player, DM + "x7bsp07/720.mp4");
        // Its end asks no part of the spinner, which holds none now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // After its 3 seconds the video stops instead of moving on to a next part.
        assertFalse(video(player).isPlaying());
    }

    @Test
    public void vidshareAndOkRuServersPlay() {
        playable("http://vidshare.tv/files/vs7k2m02/360.mp4", 600000);
        // Thread 1003 resolves to a vidshare server offering 360p and 480p; its registered 360
        // stream is the one that plays.
        VideoPlayerMain vidshare = open("1003").get();
        waitForPlaying(vidshare, "http://vidshare.tv/files/vs7k2m02/360.mp4");
        assertEquals(Arrays.asList("360p", "480p"), items((Spinner) vidshare.findViewById(R.id.qualities_spinner)));

        playable("http://vd.okcdn.example/video/1500000000002/480.mp4", 600000);
        // Thread 1004 resolves to an ok.ru server, and its 480 stream plays.
        VideoPlayerMain okru = open("1004").get();
        waitForPlaying(okru, "http://vd.okcdn.example/video/1500000000002/480.mp4");
    }

    @Test
    public void theServerDialogSwitchesToThePickedServer() {
        playable(DM + "x7bsp01/720.mp4", 600000);
        playable("http://vidshare.tv/files/vs7k2m01/240.mp4", 600000);
        VideoPlayerMain player = open("1001").get();
        waitForPlaying(player, DM + "x7bsp01/720.mp4");
        waitFor("all servers", () -> player.findViewById(R.id.btn_servers).getVisibility() == View.VISIBLE);

        player.findViewById(R.id.btn_servers).performClick();
        // Position 1 is the vidshare server, whose only registered stream is 240.
        pickFromServerGrid(player, 1);
        // The position reached on the first server is kept, so the switch asks where to go on.
        waitFor("the resume dialog", () -> latestDialog() instanceof SweetAlertDialog && latestDialog().isShowing());
        // Confirming carries the position kept from the first server over to the new one.
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitForPlaying(player, "http://vidshare.tv/files/vs7k2m01/240.mp4");
    }

    @Test
    public void unsupportedHostsOnlyGiveTheBrowserListAndARetry() {
        // Thread 1005 links only to hosts the player cannot play, so it ends in the no-servers
        // state with the watch-on-server button shown.
        ActivityController<VideoPlayerMain> controller = open("1005");
        VideoPlayerMain player = controller.get();
        waitFor("the no-server error", () -> player.findViewById(R.id.noServersRetryBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, player.findViewById(R.id.watchOnServerBtn).getVisibility());

        // In this state a grid tap opens the host link with ACTION_VIEW instead of playing it.
        pickFromServerGrid(player, 0);
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://videohost.example/v/vh9002", browser.getDataString());

        // Retry finishes this activity and starts a new one with the same Link extra, instead of
        // reloading in place.
        player.findViewById(R.id.noServersRetryBtn).performClick();
        assertTrue(player.isFinishing());
        Intent again = shadowOf(player).getNextStartedActivity();
        assertEquals("http://www.3sk.tv/vb/showthread.php?t=1005", again.getStringExtra("Link"));
    }

    @Test
    public void aServerThatFailsAfterTheScanGoesOnToTheServersLeft() {
        playable(DM + "x7bsp01/720.mp4", 600000);
        VideoPlayerMain player = open("1001").get();
        waitForPlaying(player, DM + "x7bsp01/720.mp4");
        waitFor("all servers", () -> player.findViewById(R.id.btn_servers).getVisibility() == View.VISIBLE);
        // An error from the media player after all servers are known must lead to a remaining
        // server, not to the retry button. Waiting for either outcome lets the assert tell the two
        // apart.
        shadowOf(video(player).mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        View retry = player.findViewById(R.id.noServersRetryBtn);
        waitFor("the next try", () -> video(player).isPlaying() || retry.getVisibility() == View.VISIBLE);
        assertTrue(video(player).isPlaying());
    }

    @Test
    public void aPostThatCannotBeReadEndsInTheNoServersError() {
        // This thread has no readable post in the site data, so loading ends in the no-servers
        // state.
        VideoPlayerMain player = open("9999").get();
        waitFor("the no-server error", () -> player.findViewById(R.id.noServersRetryBtn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPausedVideoLeftAndResumedStaysWhereItWas() {
        playable(DM + "x7bsp01/720.mp4", 600000);
        ActivityController<VideoPlayerMain> controller = open("1001");
        VideoPlayerMain player = controller.get();
        waitForPlaying(player, DM + "x7bsp01/720.mp4");
        // Twenty seconds of playback give a non-zero position to compare after the lifecycle round
        // trip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        video(player).pause();
        int position = video(player).getCurrentPosition();
        // Runs the lifecycle that leaving the screen and coming back produces; the player must
        // neither finish nor move its position.
        controller.pause().stop().restart().resume();
        assertFalse(player.isFinishing());
        assertEquals(position, video(player).getCurrentPosition());
    }

    @Test
    public void aSavedPositionOffersResumeOrStartOver() {
        playable(DM + "x7bsp01/720.mp4", 600000);
        ActivityController<VideoPlayerMain> first = open("1001");
        waitForPlaying(first.get(), DM + "x7bsp01/720.mp4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        int saved = video(first.get()).getCurrentPosition();
        // Leaving with back stores the position reached for this link.
        first.get().onBackPressed();

        // A new player for the same link finds the saved position and asks. Confirming must resume
        // at or past that position.
        VideoPlayerMain resumed = open("1001").get();
        waitFor("the resume dialog", () -> latestDialog() instanceof SweetAlertDialog && latestDialog().isShowing());
        assertEquals(getString(R.string.resume), ((SweetAlertDialog) latestDialog()).getConfirmText());
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor("resumed playback", () -> video(resumed).isPlaying() && video(resumed).getCurrentPosition() >= saved);

        VideoPlayerMain restarted = open("1001").get();
        waitFor("the resume dialog", () -> latestDialog() instanceof SweetAlertDialog && latestDialog().isShowing());
        // Cancel starts from the beginning, so the position stays below the saved one.
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        waitFor("playback from the start", () -> video(restarted).isPlaying());
        assertTrue(video(restarted).getCurrentPosition() < saved);
    }

    @Test
    public void theStarKeepsTheEpisodeInFavoritesAndShareSendsItsTitle() {
        VideoPlayerMain player = open("1001").get();
        // A separate helper on the same database reads what the star button wrote.
        Minasat3SKDbHelper db = new Minasat3SKDbHelper(player);
        // The star toggles: the first click adds the title and the second removes it.
        player.findViewById(R.id.fav_button_videoPlayerMain).performClick();
        assertTrue(db.isFavorite(TITLE));
        player.findViewById(R.id.fav_button_videoPlayerMain).performClick();
        assertFalse(db.isFavorite(TITLE));

        player.findViewById(R.id.videoPlayerMain_shareBtn).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // Share starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(TITLE));
    }
}
