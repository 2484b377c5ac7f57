/*
 * Runs the lock-screen card end to end under Robolectric. MainActivity starts LockScreenService,
 * and the test delivers each start intent itself through one ServiceController. It then sends
 * screen-off and screen-on broadcasts and inspects the overlay windows that the service adds to
 * its WindowManager. Each tap on the settings toggle starts the service again, so every toggle
 * must be followed by deliver before its effect shows. The fields are shared with the helpers:
 * played collects media sources, and windows must be taken from the service before overlays or the
 * card checks run. Card contents are matched against main.db through phraseShown.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elverix.nihongo.activity.MainActivity;
import com.elverix.nihongo.activity.SettingActivity;
import com.elverix.nihongo.service.LockScreenService;
import com.elverix.nihongo.utils.AppDataDir;
import com.elverix.nihongo.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** J12: the lock option puts a phrase card over the lock screen when the screen goes off or on. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Set in setUp and used to send the screen broadcasts and to read the queue of started
     * services.
     */
    private Application app;
    /**
     * Filled by the media info provider registered in the test, with one entry for each source the
     * shadow player looks up; the speaker check searches it for the card's voice path.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Stays null until the service exists, because overlays reads the views of the service's own
     * WindowManager; calling overlays earlier would fail on null.
     */
    private WindowManager windows;

    @Before
    public void setUp() {
        AppHost.newProcess();
        app = RuntimeEnvironment.getApplication();
        // Grants the overlay permission through the settings shadow before anything starts, so
        // every run begins with drawing over other apps allowed.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void lockOptionShowsAPhraseCardOnScreenEvents() {
        MainActivity main = AppHost.launch();
        // a device knows each clip's length (one second) and here also tells which were played
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // The clip lasts 1000 ms and is prepared with no delay; the later idle of exactly 1000
            // ms relies on that length to reach the clip's end.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });

        // MainActivity starts the service; the lock option is off, so it is not in the foreground
        ServiceController<LockScreenService> controller = null;
        // Drains every queued start: the first intent creates the service and each later one only
        // runs onStartCommand again, so controller ends up holding the single live instance.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            controller = deliver(controller, started);
        assertNotNull("MainActivity starts LockScreenService", controller);
        LockScreenService service = controller.get();
        ShadowService shadow = shadowOf(service);
        // A null foreground notification shows that the disabled option kept the service out of
        // the foreground.
        assertNull(shadow.getLastForegroundNotification());
        windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals("no card while the option is off", 0, overlays().size());

        // the option is switched on in the settings, which start the service again
        main.findViewById(R.id.myResideMenuItemSettings).findViewById(R.id.myLayoutMenuItem).performClick();
        // Returns the SettingActivity that the menu tap started from main.
        SettingActivity settings = AppHost.follow(main);
        settings.findViewById(R.id.myLayoutLockscreen).performClick();
        // The toggle queues a fresh start intent; delivering it runs onStartCommand on the same
        // instance, which now enters the foreground.
        controller = deliver(controller, shadowOf(app).getNextStartedService());
        // Pins the notification id the service uses, so a change to it fails here.
        assertEquals(121223, shadow.getLastForegroundNotificationId());
        assertNotNull("in the foreground with its notification", shadow.getLastForegroundNotification());
        assertFalse(shadow.isForegroundStopped());

        // screen off adds the card; screen on then leaves it as it is (each card shows another
        // phrase, so a second showing would change it)
        Date before = new Date();
        screen(Intent.ACTION_SCREEN_OFF);
        Date after = new Date();
        assertEquals("one card", 1, overlays().size());
        View card = overlays().get(0);
        assertTrue(PrefsHelper.getInstance(app).isScreenLocked());
        // Holds the Japanese, the English and the voice name; index 0 identifies the phrase and
        // index 2 builds the voice file path.
        String[] phrase = phraseShown(card);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("still one card", 1, overlays().size());
        assertEquals("shown once", phrase[0], phraseShown(overlays().get(0))[0]);

        // the clock as HH:mm and the date as "<day>, <month> <d>", e.g. "Monday, March 9"
        assertShows(card, R.id.myTextViewHour, "HH:mm", before, after);
        assertShows(card, R.id.myTextViewDate, "EEEE, MMMM d", before, after);

        // the speaker plays the phrase's voice; the refresh icon waits until the clip ends
        card.findViewById(R.id.img_volume).performClick();
        // The expected source is the voice directory, a slash, the voice name and "_f.ogg"; for
        // example, voice "sumimasen" gives ".../sumimasen_f.ogg".
        assertTrue("played " + played, played.contains(DataSource.toDataSource(
                AppDataDir.getInstance(app).getVoicePath() + "/" + phrase[2] + "_f.ogg")));
        // While the clip plays, refresh is disabled.
        assertFalse(card.findViewById(R.id.img_load).isEnabled());
        // Advancing the main looper by the clip's 1000 ms lets the completion run, which enables
        // refresh again.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(card.findViewById(R.id.img_load).isEnabled());

        // the refresh icon shows another random phrase (tapped again while it draws the same one)
        String[] next = phrase;
        // A random draw can repeat the current phrase, so the loop taps up to ten times and stops
        // at the first different Japanese text; the assertion fails only if all ten draws repeat.
        for (int tap = 0; tap < 10 && next[0].equals(phrase[0]); tap++) {
            card.findViewById(R.id.img_load).performClick();
            next = phraseShown(card);
        }
        assertNotEquals("another phrase", phrase[0], next[0]);

        // the cross removes the card, clears the flag and gives the system lock back
        assertFalse(keyguardEnabled(service));
        card.findViewById(R.id.img_delete).performClick();
        assertEquals(0, overlays().size());
        assertFalse(PrefsHelper.getInstance(app).isScreenLocked());
        assertTrue(keyguardEnabled(service));

        // the next screen event shows it again; sliding the slider to the end removes it
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(1, overlays().size());
        assertFalse(keyguardEnabled(service));
        // Targets the card just re-added; the earlier card reference belongs to a window that was
        // already removed.
        slideToTheEnd(overlays().get(0).findViewById(R.id.mySlideSeekBar));
        assertEquals("the slide removes the card", 0, overlays().size());
        assertFalse(PrefsHelper.getInstance(app).isScreenLocked());

        // switched off, the service leaves the foreground and screen events show nothing
        settings.findViewById(R.id.myLayoutLockscreen).performClick();
        // The returned controller is the same instance, so it is not reassigned.
        deliver(controller, shadowOf(app).getNextStartedService());
        assertTrue("out of the foreground", shadow.isForegroundStopped());
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, overlays().size());

        // switched on again, a service stopped under its card takes the card down
        settings.findViewById(R.id.myLayoutLockscreen).performClick();
        controller = deliver(controller, shadowOf(app).getNextStartedService());
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, overlays().size());
        // destroy runs onDestroy on the live service, which must both remove the card and enable
        // the keyguard again.
        controller.destroy();
        assertEquals(0, overlays().size());
        assertTrue(keyguardEnabled(service));
    }

    /** The system lock as the service's keyguard lock leaves it. */
    private static boolean keyguardEnabled(LockScreenService service) {
        // Reads the service's private keyguardLock field by reflection, so renaming that field
        // breaks this helper.
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(service, "keyguardLock");
        // The Robolectric shadow of the lock records whether it was last enabled or disabled.
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled();
    }

    /** Android creates the service on its first start and calls onStartCommand on every start. */
    private static ServiceController<LockScreenService> deliver(ServiceController<LockScreenService> controller, Intent started) {
        assertNotNull("the service is started", started);
        // Guards against a start intent meant for some other service being delivered here.
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        if (controller == null)
            return Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
        // Later starts reuse the built instance with start id 2 each time; only the first start
        // goes through create.
        return controller.withIntent(started).startCommand(0, 2);
    }

    /** The overlay windows on the screen (the activities' own windows left out). */
    private List<View> overlays() {
        List<View> found = new ArrayList<>();
        // The shadow lists every view added to this WindowManager; keeping only
        // TYPE_APPLICATION_OVERLAY leaves out the activities' windows.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews())
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                found.add(view);
        return found;
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper runs the broadcast receiver before the caller asserts on
        // overlays.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view shows a time between before and after in this format. */
    private static void assertShows(View card, int id, String format, Date before, Date after) {
        // Locale.ENGLISH gives English day and month names whatever the host default locale is.
        SimpleDateFormat shown = new SimpleDateFormat(format, Locale.ENGLISH);
        String text = text(card, id);
        // Either formatted instant is accepted, because the card may show the time from either
        // side of a minute boundary.
        assertTrue(text + " as " + format, text.equals(shown.format(before)) || text.equals(shown.format(after)));
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The card's Japanese, translation and voice, checked against one phrase in the app's data. */
    private static String[] phraseShown(View card) {
        String japanese = text(card, R.id.tv_japan);
        String english = text(card, R.id.tv_english);
        // Opened read-only and closed in finally, so checking the card never changes main.db.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppDataDir.getInstance(RuntimeEnvironment.getApplication()).getDataPath() + "/main.db",
                null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        // Matching both texts, rather than the Japanese alone, ties the card to a single phrase
        // row; a card mixing two phrases finds no row and fails.
        try (android.database.Cursor c = db.rawQuery(
                "select voice from temp where japanese = ? and english = ?", new String[]{japanese, english})) {
            assertTrue("a phrase " + japanese + " / " + english, c.moveToFirst());
            return new String[]{japanese, english, c.getString(0)};
        } finally {
            db.close();
        }
    }

    /** Drags the slider's thumb from its start to its end and lets go, as a finger would. */
    private static void slideToTheEnd(View seekBar) {
        // The slider must be laid out wider than it is tall; with a zero height or width every
        // touch would land at x 0.
        assertTrue("the slider is laid out", seekBar.getWidth() > seekBar.getHeight() && seekBar.getHeight() > 0);
        float y = seekBar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down half a height from the left edge, about where the thumb sits at the
        // start.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getHeight() / 2f, y, 0));
        for (int i = 1; i <= 10; i++)
            seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, seekBar.getWidth() * i / 10f, y, 0));
        // Lifting at the full width ends the drag at the far end.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, seekBar.getWidth(), y, 0));
        // Idling runs whatever the release posted before the caller checks the overlays.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
