/*
 * Drives the new-episode check through broadcasts. setupAlarm registers an hourly wake-up alarm
 * aimed back at this receiver, and getDeleteIntent gives a notification a dismissal broadcast.
 * onReceive maps either action onto an intent for NotificationIntentService and starts it under a
 * wake lock.
 */
package com.velrilia.minasat3sk.broadcast_receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.velrilia.minasat3sk.notifications.NotificationIntentService;

/**
 * Schedules the repeating check for new episodes and hands its alarm, and the dismissal of a
 * notification, to NotificationIntentService under a wake lock.
 */
public class NotificationEventReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires at once and then about every hour, and RTC_WAKEUP wakes the
        // device. Calling this again replaces the alarm rather than adding one, because the
        // PendingIntent matches.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_HOUR, getBroadcast(context, ACTION_START_NOTIFICATION_SERVICE));
    }

    public static PendingIntent getDeleteIntent(Context context) {
        return getBroadcast(context, ACTION_DELETE_NOTIFICATION);
    }

    private static PendingIntent getBroadcast(Context context, String action) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(action);
        // Request code 0 with the action as the only difference, so each action maps to one
        // reusable PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = null;
        if (ACTION_START_NOTIFICATION_SERVICE.equals(intent.getAction())) {
            serviceIntent = NotificationIntentService.createIntentStartNotificationService(context);
        } else if (ACTION_DELETE_NOTIFICATION.equals(intent.getAction())) {
            serviceIntent = NotificationIntentService.createIntentDeleteNotification(context);
        }
        // An unrecognised action starts nothing.
        if (serviceIntent != null) {
            startWakefulService(context, serviceIntent);
        }
    }
}
