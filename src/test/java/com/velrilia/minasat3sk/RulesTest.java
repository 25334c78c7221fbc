/*
 * Checks two pieces of logic directly, without an activity. The first is how Dailymotion turns a
 * list of one-entry maps into sorted qualities, "p" labels, a thumbnail and a quality picked from
 * the network type. The second is how Minasat3SKDbHelper stores favourites, with the exact title
 * as the key. Items are keyed "img" for the thumbnail and by quality number for each stream URL.
 */
package com.velrilia.minasat3sk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velrilia.minasat3sk.other.Minasat3SKDbHelper;
import com.velrilia.minasat3sk.servers.Dailymotion;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the player and the favourites rest on, case by case. */
public class RulesTest extends AppTestCase {

    /**
     * Each data item is a map with a single key, the form the Dailymotion methods read.
     */
    private static HashMap<String, String> entry(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void dailymotionQualitiesAreSortedAndTheAutomaticOneFollowsTheLink() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        data.add(entry("img", "http://www.3sk.tv/images/dm/x.jpg"));
        data.add(entry("1080", "u1080"));
        data.add(entry("240", "u240"));
        data.add(entry("720", "u720"));
        Dailymotion dailymotion = new Dailymotion();

        // The "img" entry is not taken as a quality. The numeric keys come back in ascending
        // order, 240, 720, 1080, although 1080 was added first.
        String[] qualities = dailymotion.getAvailableQualities(data);
        assertArrayEquals(new String[]{"240", "720", "1080"}, qualities);
        assertArrayEquals(new String[]{"240p", "720p", "1080p"}, dailymotion.getAvailableQualities_p(qualities));
        assertEquals("http://www.3sk.tv/images/dm/x.jpg", dailymotion.getVideoThumbnail(data));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the choice is 720 rather than the highest, 1080; on a mobile link it drops to
        // the lowest, 240.
        assertEquals("720", dailymotion.getAutoQuality(qualities, context));
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals("240", dailymotion.getAutoQuality(qualities, context));
        // The position is the index in the sorted array, so 720 is at index 1.
        assertEquals(1, dailymotion.getPositionOfQuality(qualities, "720"));

        assertEquals("u720", dailymotion.getSpecificQuality(data, "720"));
        // A quality missing from the data gives an empty string rather than null.
        assertEquals("", dailymotion.getSpecificQuality(data, "480"));
    }

    @Test
    public void favoritesAreKeyedByTitle() {
        Minasat3SKDbHelper db = new Minasat3SKDbHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.isFavorite("مسلسل ليالي أنقرة"));
        db.insertFavorite("مسلسل ليالي أنقرة", "http://www.3sk.tv/vb/forumdisplay.php?f=105", null, "tv");
        // Inserting the same title twice leaves one row.
        db.insertFavorite("مسلسل ليالي أنقرة", "http://www.3sk.tv/vb/forumdisplay.php?f=105", null, "tv");
        assertEquals(1, db.numberOfRows());
        assertTrue(db.isFavorite("مسلسل ليالي أنقرة"));

        db.insertFavorite("مسلسل ليالي أنقرة الحلقة 1", "http://www.3sk.tv/vb/showthread.php?t=1041", null, "ep");
        // Deleting by the series title returns 1 and removes only that row. The episode whose
        // title begins with the series title stays, so matching is exact.
        assertEquals(1, (int) db.deleteFavorite("مسلسل ليالي أنقرة"));
        assertFalse(db.isFavorite("مسلسل ليالي أنقرة"));
        assertTrue(db.isFavorite("مسلسل ليالي أنقرة الحلقة 1"));
    }
}
