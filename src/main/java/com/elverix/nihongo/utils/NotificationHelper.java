/*
 * Posts a notification for a random lesson from PhraseDao, with a large icon chosen by the
 * lesson's category and a tap action that opens DetailActivity. A single shared instance creates
 * the notification channel once, when it is constructed. The notification is posted only while the
 * stored notification setting is positive.
 */
package com.elverix.nihongo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.data.PhraseDao;
import core.common.util.RandomUtil;
import com.elverix.nihongo.R;
import com.elverix.nihongo.activity.DetailActivity;
import com.elverix.nihongo.model.Lesson;

import java.util.List;

public class NotificationHelper {
    private PrefsHelper prefs;
    private Context context;
    private NotificationManager notificationManager;
    private PhraseDao repository;
    private static NotificationHelper instance;

    /**
     * Has 18 entries, looked up by categoryId - 1.
     */
    private final int[] iconResIds = {R.drawable.ic_greetings, R.drawable.ic_conversation,
            R.drawable.ic_number, R.drawable.ic_calendar, R.drawable.ic_map,
            R.drawable.ic_trans, R.drawable.ic_house, R.drawable.ic_eat,
            R.drawable.ic_shop, R.drawable.ic_color, R.drawable.ic_cities,
            R.drawable.ic_countries, R.drawable.ic_tourist, R.drawable.ic_family,
            R.drawable.ic_dating, R.drawable.ic_emergency, R.drawable.ic_feeling,
            R.drawable.ic_tongue};

    /**
     * Keeps the Context from the first getInstance call; showNotification uses its own Context
     * argument for the intent and builder.
     */
    private NotificationHelper(Context c) {
        this.context = c;
        this.prefs = PrefsHelper.getInstance(this.context);
        this.repository = PhraseDao.getInstance(this.context);
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
    }

    /**
     * Runs only on API 26 and later, where notifications need a channel. Creating a channel with
     * an existing id leaves it in place, and the id must match the one given to the builder.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = this.context.getString(R.string.app_name);
            String description = this.context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("lean_notification", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = this.context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static NotificationHelper getInstance(Context c) {
        if (instance == null)
            instance = new NotificationHelper(c);
        return instance;
    }

    public void showNotification(Context c) {
        // An empty list makes lessons.get throw, whatever index randomInt returns.
        List<Lesson> lessons = this.repository.getAll();
        int lessonIndex = RandomUtil.randomInt(0, lessons.size() - 1);

        Intent notificationIntent = new Intent(c, DetailActivity.class);
        Bundle bundle=new Bundle();
        // getCategoryId serves as the ID extra and, minus one, as the index into iconResIds, so it
        // must lie in 1..18.
        bundle.putInt("ID", (int) lessons.get(lessonIndex).getCategoryId());
        notificationIntent.putExtras(bundle);
        // A random request code keeps PendingIntents with different extras apart, since
        // FLAG_UPDATE_CURRENT would otherwise overwrite the extras of a matching one.
        PendingIntent pendingIntent = PendingIntent.getActivity(c.getApplicationContext(), RandomUtil.randomInt(0, 10000),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Universal Image Loader loads the drawable synchronously on the calling thread.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + this.iconResIds[(int) (lessons.get(lessonIndex).getCategoryId() - 1)]);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c.getApplicationContext(),"lean_notification");
        mBuilder.setShowWhen(true);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setContentTitle(lessons.get(lessonIndex).getLocalizedTitle(c));
        mBuilder.setContentText(lessons.get(lessonIndex).getJapanese());
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();

        // The notification is built even when the setting is 0 or unset (-1), but it is only
        // posted when the setting is positive. The fixed id 1202 replaces any earlier
        // notification.
        if (this.prefs.getNotificationSetting() > 0) {
            this.notificationManager.notify(1202, notification);
        }
    }
}
