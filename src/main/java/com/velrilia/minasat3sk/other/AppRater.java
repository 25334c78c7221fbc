/*
 * Counts app launches in the "apprater" preferences and, from the third launch on, shows a rate-us
 * dialog. Pressing confirm opens the store listing and stops prompting for good, while pressing
 * later resets the counter. app_launched reads and updates the counters through one editor and
 * hands that same editor to showRateDialog, whose button listeners commit more changes later, when
 * a button is pressed.
 */
package com.velrilia.minasat3sk.other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrilia.minasat3sk.R;

public class AppRater {
    private final static String APP_TITLE = "Minasat3SK TV";

    /**
     * With zero days, the time check below passes on any launch whose clock is not behind the
     * stored first-launch time.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // The store button sets this flag, and every later call then returns here without touching
        // the counters.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time has been stored yet, so the current time is recorded
        // once and kept from then on.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // show does not wait for a button, so this commit writes the new count and first-launch
        // time right away. The listeners commit again through the same editor when pressed.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final SweetAlertDialog rateDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
        rateDialog.setTitleText(mContext.getString(R.string.rateUsTitle))
                .setContentText(mContext.getString(R.string.rateUsDescription))
                .setConfirmText(mContext.getString(R.string.ok))
                .setCancelText(mContext.getString(R.string.later))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        try {
                            mContext.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + mContext.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No app store on this device; the prompt still stops.
                        }
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                        rateDialog.dismiss();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Resetting to zero means three more launches are needed before the dialog
                        // appears again.
                        editor.putLong("launch_count", 0);
                        editor.commit();
                        rateDialog.dismiss();
                    }
                });
        rateDialog.show();
    }
}
