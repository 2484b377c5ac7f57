/*
 * Reschedules the reminder through ReminderScheduler on every broadcast it receives, whatever the
 * intent's action.
 */
package com.elverix.nihongo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elverix.nihongo.utils.ReminderScheduler;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderScheduler.scheduleReminder(context);
    }
}
