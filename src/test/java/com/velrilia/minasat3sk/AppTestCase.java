package com.velrilia.minasat3sk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilia.minasat3sk.activity.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import standin.SiteStandIn;

/**
 * Runs the app under Robolectric against the site stand-in (stubs/site), reached through the JVM's
 * proxy settings. Each test starts from a fresh copy of the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Path data;

    @Before
    public void startSite() throws Exception {
        // One stand-in serves the JVM, also for a test class that Robolectric runs in a sandbox of
        // its own (another @Config), whose statics start empty.
        if (data == null) {
            String shared = System.getProperty("standin.data");
            if (shared != null) {
                data = Paths.get(shared);
            } else {
                data = Files.createTempFile("site-data", ".txt");
                SiteStandIn.start(data).useAsProxy();
                System.setProperty("standin.data", data.toString());
            }
        }
        restoreSiteData();
        // A device has been up for a while: the adapters ignore taps within a second of boot time 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /** Rewrites every "key = value" line of the data file; the stand-in reads it at each request. */
    protected static void setSiteValue(String key, String value) throws Exception {
        editSiteData("(?m)^" + key + " = .*$", key + " = " + value);
    }

    /** Replaces every match of regex in the stand-in's data file. */
    protected static void editSiteData(String regex, String replacement) throws Exception {
        String text = new String(Files.readAllBytes(data), "UTF-8");
        Path next = Files.createTempFile("site-data", ".txt");
        Files.write(next, text.replaceAll(regex, replacement).getBytes("UTF-8"));
        Files.move(next, data, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Puts the stand-in's data file back as shipped. */
    protected static void restoreSiteData() throws Exception {
        Files.copy(Paths.get("stubs/site/site-data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Starts MainActivity and waits until the settings page has been read and the home shows. */
    protected static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor("the home", () -> activity.findViewById(R.id.coverFrame).getVisibility() == View.GONE
                && activity.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        return controller;
    }

    /** The next intent that from started, which must be for the given activity. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but was " + next, next != null
                && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()));
        return next;
    }

    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(from, type)).setup().get();
    }

    /** Makes the active network the given type, or none with null. */
    protected static void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The first view of the given type under root, depth first. */
    protected static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a TextView under root shows exactly this text. */
    protected static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The row shown for `position` of a RecyclerView, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether some thread runs code of type (or of a class in it), in a method of that name if given. */
    protected static boolean threadIn(Class<?> type, String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean inType = false;
            boolean inMethod = method == null;
            for (StackTraceElement frame : stack) {
                inType |= frame.getClassName().startsWith(type.getName());
                inMethod |= frame.getMethodName().equals(method);
            }
            if (inType && inMethod) {
                return true;
            }
        }
        return false;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
