/*
 * Re-arms the notification alarm through NotificationEventReceiver.setupAlarm whenever a broadcast
 * this receiver is registered for arrives.
 */
package com.velrilia.minasat3sk.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationServiceStarterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationEventReceiver.setupAlarm(context);
    }
}
