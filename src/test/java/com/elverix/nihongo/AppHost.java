/*
 * Static test utilities that stand in for the device around a Robolectric run. startLauncher
 * resets the app's singletons through newProcess, installs the media provider, resolves the
 * launcher activity and drives it through setup. launch and follow then move from each started
 * activity to the next. idleUntil, frames and pressBack advance the main looper. played, filled by
 * the media provider, backs timesPlayed.
 */
package com.elverix.nihongo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric: starts it as Android does (the manifest's
 * Application, then its LAUNCHER activity), supplies what a device would (media info for audio
 * files), and drives the main looper while the app's background tasks run.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Each category's icon, in the order of the categories' _id (1 to 18). */
    public static final int[] CATEGORY_ICONS = {
            R.drawable.ic_greetings, R.drawable.ic_conversation, R.drawable.ic_number,
            R.drawable.ic_calendar, R.drawable.ic_map, R.drawable.ic_trans,
            R.drawable.ic_house, R.drawable.ic_eat, R.drawable.ic_shop,
            R.drawable.ic_color, R.drawable.ic_cities, R.drawable.ic_countries,
            R.drawable.ic_tourist, R.drawable.ic_family, R.drawable.ic_dating,
            R.drawable.ic_emergency, R.drawable.ic_feeling, R.drawable.ic_tongue
    };

    /** The app's single instances, which a new process starts without. */
    private static final String[] SINGLETONS = {
            "com.elverix.nihongo.utils.PrefsHelper", "com.elverix.nihongo.utils.AppDataDir",
            "com.elverix.nihongo.utils.AudioPlayer", "com.elverix.nihongo.utils.NotificationHelper",
            "app.data.PhraseDao", "app.data.CategoryDao", "app.speech.SpeechRecognizer",
            "toolkit.util.ConfigManager"};
    /**
     * The Application that newProcess last reset for; a later call with the same Application does
     * nothing.
     */
    private static Object process;
    /**
     * Every data source handed to the media provider since the last reset, with duplicates kept so
     * repeats can be counted.
     */
    private static final List<DataSource> played = new ArrayList<>();

    /**
     * Each test is a new process with a new Application, but the JVM keeps the classes: forgets
     * the single instances a previous test made, once per Application. Call it before a test
     * touches any of them; startLauncher calls it too.
     */
    public static void newProcess() {
        // Within one test the Application stays the same, so a second launch keeps the singletons
        // and their state.
        if (process == RuntimeEnvironment.getApplication())
            return;
        process = RuntimeEnvironment.getApplication();
        // Clearing here keeps counts from an earlier test out of timesPlayed.
        played.clear();
        for (String name : SINGLETONS) {
            try {
                // Each listed class must declare a static field named exactly instance; a missing
                // class or field fails the test through the AssertionError below.
                java.lang.reflect.Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                // A null target sets the static field, so the next getInstance builds a fresh
                // object.
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A device knows each audio file's length; here every clip lasts one second. */
    public static void supplyMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // The second argument is the preparation delay; at 0, preparing completes without
            // waiting.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** How many times the app has set out to play the file at path. */
    public static int timesPlayed(String path) {
        int times = 0;
        // Counts recorded sources equal to DataSource.toDataSource(path); a file set up twice
        // counts 2.
        for (DataSource source : played)
            if (source.equals(DataSource.toDataSource(path)))
                times++;
        return times;
    }

    /** Runs the main looper until done holds, giving background tasks time; fails after 30 s. */
    public static void idleUntil(BooleanSupplier done) {
        // The 30 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the app did not get there in 30 s");
            // Each round runs the queued main-thread work, then sleeps 20 ms so background threads
            // can post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever was posted along with the change that made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, created and resumed as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // peek waits without consuming; getNextStartedActivity then removes the intent, so each
        // start is followed once.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component, so the started intent must be explicit;
            // the cast to T is unchecked.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, next).setup().get();
            // setup has driven the activity through create, start and resume; this idle runs the
            // work those steps posted.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the LAUNCHER activity named in the manifest. */
    @SuppressWarnings("unchecked")
    public static Activity startLauncher() {
        // newProcess runs before any app code, so the launcher starts against fresh singletons.
        newProcess();
        supplyMedia();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        try {
            // Only the first match is used; with no match, get(0) throws.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
            // Setting the class name makes the intent explicit before the activity is built.
            main.setClassName(pkg, type.getName());
            return Robolectric.buildActivity(type, main).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app and follows the splash screen to the screen it opens. */
    public static <T extends Activity> T launch() {
        Activity splash = startLauncher();
        // a later start holds the splash for 1.5 s before it moves on
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return follow(splash);
    }

    /**
     * Lets ms of animation time pass a frame (16 ms) at a time, drawing the screen each frame as a
     * device does: a sliding drawer moves only while it is drawn (in computeScroll).
     */
    public static void frames(Activity activity, long ms) {
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so a screen not yet laid out gets a 1 by 1
        // canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()),
                Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        // Whole frames only: frames(a, 300) runs t = 0, 16, ..., 288, which is 19 frames or 304
        // ms.
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        // A last idle runs tasks already due without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases the back key on the activity's screen. */
    public static void pressBack(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Both halves are sent, as a real key press delivers them.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays out a list on a tall screen, so every row it has is bound. */
    public static RecyclerView layOut(RecyclerView list) {
        // Exact 1080 by 20000 specs force that size whatever the list's layout params say.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }
}
