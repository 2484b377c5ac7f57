/*
 * Replaces the repeating reminder alarm that broadcasts to NotificationReceiver. Any existing
 * alarm is cancelled first, then a new one is set only if the notification setting is positive.
 * The first alarm fires 30 minutes from now and then repeats at the chosen interval.
 */
package com.elverix.nihongo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elverix.nihongo.receiver.NotificationReceiver;

import java.util.Calendar;

public class ReminderScheduler {

    public static void scheduleReminder(Context c) {
        PrefsHelper prefs = PrefsHelper.getInstance(c);

        AlarmManager alarmMgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // The fixed request code and intent return the same PendingIntent each time, so cancel
        // removes an alarm set by an earlier call.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(c,
                12343,
                new Intent(c, NotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first means a setting of 0 or less leaves no alarm scheduled.
        alarmMgr.cancel(alarmIntent);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.SECOND, 0);
        if (prefs.getNotificationSetting() > 0) {
            float hours = 0;
            // Settings 1 to 6 map to 0.5, 1, 2, 6, 12 and 24 hours; any other positive value keeps
            // hours at 0.
            switch (prefs.getNotificationSetting()) {
                case 1:
                    hours =0.5f;
                    break;
                case 2:
                    hours = 1f;
                    break;
                case 3:
                    hours =2f;
                    break;
                case 4:
                    hours = 6f;
                    break;
                case 5:
                    hours = 12f;
                    break;
                case 6:
                    hours = 24f;
                    break;
            }

            // From API 19 both calls are inexact, and the system may batch deliveries. For setting
            // 3, the interval is 2 * 60 * 60000 = 7,200,000 ms, and 24 hours (86,400,000 ms) still
            // fits in an int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1000 * 60 * 30,
                        (int) (hours * 60 * 60000), alarmIntent);
            } else
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1000 * 60 * 30,
                        (int) (hours * 60 * 60000), alarmIntent);
        }
    }
}
