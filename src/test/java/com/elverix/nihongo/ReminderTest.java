/*
 * Drives the reminder end to end under Robolectric. Each reminder setting picked in the settings
 * dialog must leave exactly one RTC_WAKEUP alarm with the matching repeat interval. Firing that
 * alarm's broadcast must post notification 1202, carrying a phrase, its category's icon and a tap
 * intent that opens the category's list. Setting 0 must remove the alarm and mute a stray
 * broadcast, and a boot broadcast must schedule the stored setting again. chooseReminder acts out
 * the user's taps, and categoryOf looks the posted phrase up in the app's database.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.activity.DetailActivity;
import com.elverix.nihongo.activity.MainActivity;
import com.elverix.nihongo.activity.SettingActivity;
import com.elverix.nihongo.receiver.NotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J11: the reminder setting schedules one repeating alarm, which posts a phrase notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static final long MINUTE = 60_000L;
    /** Setting n repeats every INTERVALS[n] ms: 0.5, 1, 2, 6, 12 and 24 hours. */
    private static final long[] INTERVALS = {0, 30 * MINUTE, 60 * MINUTE, 120 * MINUTE,
            360 * MINUTE, 720 * MINUTE, 1440 * MINUTE};
    /** The categories in id order. */
    private static final String[] CATEGORIES = {"Greetings", "Conversation", "Numbers", "Calendar",
            "Map", "Transport", "House", "Eating", "Shopping", "Colours", "Cities", "Countries",
            "Tourist", "Family", "Dating", "Emergency", "Feeling", "Tongue twisters"};

    private Application app;
    /**
     * Robolectric's record of what AlarmManager was told to schedule, so the test reads the alarms
     * rather than waiting for them to fire.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        AppHost.newProcess();
        app = RuntimeEnvironment.getApplication();
        // Fetched once per test; every later check reads this same shadow's list.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void settingSchedulesOneAlarmWhoseNotificationOpensThePhrasesCategory() throws Exception {
        MainActivity main = AppHost.launch();
        assertTrue("setting 0 (first start) leaves no alarm", alarms.getScheduledAlarms().isEmpty());

        main.findViewById(R.id.myResideMenuItemSettings).findViewById(R.id.myLayoutMenuItem).performClick();
        // Clicking the menu row starts SettingActivity; follow builds that started activity so its
        // dialog can be worked.
        SettingActivity settings = AppHost.follow(main);
        // Each pass picks a new setting, and the one-alarm check after it proves the previous
        // alarm was replaced rather than added to.
        for (int n = 1; n <= 6; n++) {
            // before and after bracket the pick, so the trigger time can be checked without
            // knowing the exact clock reading the app used.
            long before = System.currentTimeMillis();
            chooseReminder(settings, n);
            long after = System.currentTimeMillis();
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
            assertEquals("setting " + n + " leaves one alarm", 1, scheduled.size());
            ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
            assertEquals("setting " + n, INTERVALS[n], alarm.getIntervalMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // 30 minutes on, from the start of the current minute
            long at = alarm.getTriggerAtMs();
            // The range is (before + 29 min, after + 30 min] because counting from the start of
            // the minute can land almost a minute short of before + 30 min; e.g. before at
            // 10:00:45 gives a minute start of 10:00:00 and a trigger at 10:30:00, 29 min 15 s
            // after before.
            assertTrue("first alarm " + (at - before) + " ms on",
                    at > before + 29 * MINUTE && at <= after + 30 * MINUTE);
        }

        // the alarm fires: Android sends the PendingIntent's broadcast to the manifest's receiver
        PendingIntent operation = alarms.getScheduledAlarms().get(0).operation;
        // The saved intent is the broadcast the PendingIntent wraps; its component shows it names
        // NotificationReceiver explicitly.
        Intent fired = shadowOf(operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // Sending it by hand plays the part of the alarm going off; the looper is idled so the
        // receiver runs before the notification is looked up.
        app.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();

        // getNotification looks up by the id 1202; null means nothing was posted under it.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1202);
        assertNotNull("the alarm posts notification 1202", posted);
        String title = String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE));
        String text = String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The title is the English and the body the Japanese, and the pair finds the category id;
        // ids count from 1, hence the category - 1 indexing below.
        int category = categoryOf(title, text);

        assertNotNull("a large icon", posted.getLargeIcon());
        // The cast assumes the icon loads as a BitmapDrawable; sameAs compares its pixels with the
        // category's raw icon decoded afresh.
        Bitmap icon = ((BitmapDrawable) posted.getLargeIcon().loadDrawable(app)).getBitmap();
        Bitmap expected = BitmapFactory.decodeStream(app.getResources().openRawResource(AppHost.CATEGORY_ICONS[category - 1]));
        assertTrue("the large icon is " + CATEGORIES[category - 1] + "'s", expected.sameAs(icon));

        // tapping it opens that category's phrase list
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The intent is built into a live DetailActivity so its toolbar and list can be read.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals(CATEGORIES[category - 1], ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        // Only the rows laid out are searched, so the phrase must be among them.
        RecyclerView list = AppHost.layOut(detail.findViewById(R.id.myRecycleView));
        boolean listed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView japanese = list.getChildAt(i).findViewById(R.id.myTextViewJapanese);
            // |= keeps a match once found; the null check skips rows without a Japanese text view.
            listed |= japanese != null && text.contentEquals(japanese.getText());
        }
        assertTrue("the category lists " + text, listed);

        // setting 0 leaves none, and a stray alarm then posts nothing
        chooseReminder(settings, 0);
        assertTrue("setting 0 leaves no alarm", alarms.getScheduledAlarms().isEmpty());
        // Clearing first means a count of 0 afterwards shows the second broadcast posted nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        app.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

        // after a reboot the manifest's BootReceiver schedules again
        chooseReminder(settings, 3);
        // getNextScheduledAlarm removes the alarm from the shadow's list as well as returning it,
        // which models the restart; the stored setting 3 stays.
        alarms.getNextScheduledAlarm();   // the device restarted: its alarms are gone
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BOOT_COMPLETED schedules the alarm", 1, alarms.getScheduledAlarms().size());
        // Setting 3 gives INTERVALS[3], 2 hours, so the boot path read the stored setting.
        assertEquals(INTERVALS[3], alarms.getScheduledAlarms().get(0).getIntervalMs());
    }

    /** Picks row n in the settings' reminder dialog and taps Done, as a person would. */
    private static void chooseReminder(SettingActivity settings, int n) {
        settings.findViewById(R.id.myLayoutNotification).performClick();
        // Idling lets the dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Rows are laid out so getChildAt(n) exists; row n is setting n, row 0 being off.
        RecyclerView rows = AppHost.layOut(dialog.findViewById(R.id.myRecycleView));
        rows.getChildAt(n).findViewById(R.id.root).performClick();
        // The positive button applies the choice; idling afterwards lets scheduling finish before
        // the caller reads the alarms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The category of the phrase with this translation and Japanese, from the app's database. */
    private static int categoryOf(String english, String japanese) {
        // Opens main.db under AppDataDir's data path read-only, so the lookup cannot change what
        // the app reads.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                com.elverix.nihongo.utils.AppDataDir.getInstance(RuntimeEnvironment.getApplication()).getDataPath() + "/main.db",
                null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        // moveToFirst fails the test when no row of temp matches; otherwise the first match's
        // category_id is returned.
        try (android.database.Cursor c = db.rawQuery(
                "select category_id from temp where english = ? and japanese = ?", new String[]{english, japanese})) {
            assertTrue("a phrase titled " + english + " reading " + japanese, c.moveToFirst());
            return c.getInt(0);
        } finally {
            // Closed in finally so a failed assertion still releases the database.
            db.close();
        }
    }
}
