/*
 * Builds the low-priority notification that LockScreenService shows while it runs in the
 * foreground. The constructor fetches the system NotificationManager and cancels every
 * notification the app has posted. Each getNotification call then makes sure the
 * "lockscreen_channel" channel exists on Android 8.0 and later. It builds a fresh Notification
 * whose tap and Stop action both open SettingActivity with the FROM_NOTI extra set to 1.
 */
package com.elverix.nihongo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.elverix.nihongo.R;
import com.elverix.nihongo.activity.SettingActivity;

public class LockScreenNotifier {

    private final NotificationManager notificationManager;
    private final LockScreenService service;

    public LockScreenNotifier(LockScreenService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification the app still shows, not only ones built here.
        notificationManager.cancelAll();
    }

    private Notification buildNotification() {

        if(supportsChannels()) {
            createChannel();
        }

        Intent intent = new Intent(service, SettingActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("FROM_NOTI", 1);
        intent.putExtras(bundle);

        // The request code is a random value from 0 to 99. With FLAG_UPDATE_CURRENT, a repeated
        // code reuses the existing PendingIntent and gives it this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, (int) (Math.random() * 100), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "lockscreen_channel");
        builder.setContentTitle(service.getString(R.string.app_name));
        builder.setContentText(service.getString(R.string.notification_stop_application_content));
        builder.setContentIntent(pendingIntent);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setShowWhen(true);
        builder.setSmallIcon(R.drawable.power_standby);
        builder.setWhen(System.currentTimeMillis());
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.addAction(R.drawable.power_standby, service.getString(R.string.stop), pendingIntent);

        return builder.build();
    }

    public Notification getNotification() {
        return buildNotification();
    }

    private boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
    private void createChannel() {
        // Creates the channel only once, so later calls leave its settings alone; the id must
        // match the one passed to the builder below.
        if (notificationManager.getNotificationChannel("lockscreen_channel") == null) {
            NotificationChannel channel = new NotificationChannel("lockscreen_channel", "MediaSession", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("MediaSession and MediaPlayer");
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
