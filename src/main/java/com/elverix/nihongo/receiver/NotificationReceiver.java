/*
 * Shows the study notification when its broadcast arrives, but only if the notification setting in
 * PrefsHelper is above zero; zero or below skips it.
 */
package com.elverix.nihongo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elverix.nihongo.utils.NotificationHelper;
import com.elverix.nihongo.utils.PrefsHelper;

public class NotificationReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {

    if(PrefsHelper.getInstance(context).getNotificationSetting() > 0) {
        NotificationHelper.getInstance(context).showNotification(context);
    }
  }
}
