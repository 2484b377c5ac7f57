/*
 * Follows two user journeys from the launcher under Robolectric. The syllabary screen must show a
 * loading dialog while its encrypted kana list is decrypted in a background task, then fill a
 * Hiragana and a Katakana grid in the order of the bundled JSON, play a tapped kana's sound and
 * show its stroke GIF, and leave both grids empty when the data does not decrypt. The settings
 * screen must store and show the picked language and reminder, tie the lock-screen switch to the
 * overlay permission, open the store and share intents, and make the main screen recreate in the
 * new language. The static helpers act out the taps and hand back the activities each tap starts.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.activity.MainActivity;
import com.elverix.nihongo.activity.SettingActivity;
import com.elverix.nihongo.activity.SyllabariesAcitivity;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.service.LockScreenService;
import com.elverix.nihongo.utils.AppDataDir;
import com.elverix.nihongo.utils.NihongoApplication;
import com.elverix.nihongo.utils.PrefsHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.dialog.GifDialog;
import app.dialog.LoadingDialog;
import pl.droidsonroids.gif.GifDrawable;

/**
 * J9 and J10 from the launcher: the syllabary tabs, and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyllabariesSettingsTest {

    /** J9: drawer item 0; the tabs fill from the decrypted list; a tap plays the kana and shows its strokes. */
    @Test
    public void syllabariesShowBothScriptsAndPlayATappedKana() throws Exception {
        MainActivity main = launchMain().get();
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is queued into this list instead of running, so the loading state can be
        // seen before decryption finishes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        tapDrawerItem(main, R.id.myResideMenuItemSyllabaries);
        SyllabariesAcitivity screen = AppHost.follow(main);

        // while the list decrypts, the loading dialog is up and the tabs are empty
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        assertTrue(screen.getSubjects().isEmpty());
        // The override is cleared before the queued work runs, so tasks started from here on are
        // not captured into the list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.forEach(Runnable::run);
        // The loading dialog closing is the sign that the decrypted list has reached the tabs.
        AppHost.idleUntil(() -> !loading.isShowing());

        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Hiragana", tabs.getTabAt(0).getText().toString());
        assertEquals("Katakana", tabs.getTabAt(1).getText().toString());
        // tab() lays out each page's grid so every cell is bound before it is read.
        RecyclerView hiragana = tab(screen, 0), katakana = tab(screen, 1);
        // each entry of the bundled list (src/main/data/syllabary.json), in its order
        JSONArray kana = new JSONArray(new String(Files.readAllBytes(Paths.get("src/main/data/syllabary.json")),
                StandardCharsets.UTF_8));
        // Tying the grid counts to the file's own length means a changed list is caught as a
        // mismatch, not hidden.
        assertEquals(46, kana.length());
        assertEquals(46, hiragana.getAdapter().getItemCount());
        assertEquals(46, katakana.getAdapter().getItemCount());
        // Cell i of each grid must show that entry's script-specific title and the shared spell,
        // so both grids keep the file's order.
        for (int i = 0; i < kana.length(); i++) {
            JSONObject entry = kana.getJSONObject(i);
            assertCell(hiragana, i, entry.getString("title_hiragana"), entry.getString("spell"));
            assertCell(katakana, i, entry.getString("title_katakana"), entry.getString("spell"));
        }
        // Position 5 is ka; the click below relies on that.
        assertCell(hiragana, 5, "か", "ka");

        List<DataSource> played = new ArrayList<>();
        // Records every data source MediaPlayer is given and reports a 1000 ms clip, so playback
        // is checked by path with no audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Both scripts share the sound named after the spelling, e.g. ki.mp3 for katakana ki,
        // while stroke GIFs are kept per script, as gif/katakana/ki.gif shows.
        String syll = AppDataDir.getInstance(main).getSyllPath();
        hiragana.getChildAt(5).performClick();
        assertEquals(DataSource.toDataSource(syll + "/audio/ka.mp3"), played.get(0));
        Dialog strokes = ShadowDialog.getLatestDialog();
        assertTrue(strokes instanceof GifDialog);
        assertTrue(strokes.isShowing());
        ImageView gif = strokes.findViewById(R.id.myGifImageView);
        // The stroke image is set as the view's background.
        assertTrue(gif.getBackground() instanceof GifDrawable);
        strokes.dismiss();

        // no stroke file for katakana "ki": the sound plays, no dialog opens
        assertTrue(new File(syll + "/gif/katakana/ki.gif").delete());
        katakana.getChildAt(6).performClick();
        assertEquals(DataSource.toDataSource(syll + "/audio/ki.mp3"), played.get(1));
        assertFalse(strokes.isShowing());
    }

    /** J9: a syllabary file that does not decrypt leaves both tabs empty. */
    @Test
    public void syllabaryDataThatDoesNotDecryptGivesEmptyTabs() throws Exception {
        MainActivity main = launchMain().get();
        // data.txt under the syllabary path is the file the screen decrypts; overwriting it before
        // the screen opens makes the screen read this text.
        File data = new File(AppDataDir.getInstance(main).getSyllPath(), "data.txt");
        // Base64 text that is not a whole number of AES blocks, so decryption fails.
        Files.write(data.toPath(), "bm90IGVuY3J5cHRlZA".getBytes());
        tapDrawerItem(main, R.id.myResideMenuItemSyllabaries);
        SyllabariesAcitivity screen = AppHost.follow(main);
        // No executor override here: the task runs by itself and the test waits for the loading
        // dialog to close.
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The tabs are still built; only their grids are empty.
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(0, tab(screen, 0).getAdapter().getItemCount());
        assertEquals(0, tab(screen, 1).getAdapter().getItemCount());
    }

    /**
     * J10: drawer item 3; the pickers store the row picked (language: locale, label, broadcast,
     * recreate, and the main screen follows on resume; reminder: rescheduled); the lock-screen row
     * needs the overlay permission; rate and share.
     */
    @Test
    public void settingsChangeLanguageReminderAndLockScreen() {
        // The controller is kept so the main screen's lifecycle can be driven at the end.
        ActivityController<MainActivity> mainScreen = launchMain();
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        tapDrawerItem(mainScreen.get(), R.id.myResideMenuItemSettings);
        ActivityController<SettingActivity> settings = next(mainScreen.get());
        // Backgrounding the main screen, as the settings screen covering it would, makes the later
        // restart and resume go through its language check.
        mainScreen.pause().stop();
        assertEquals("English", label(settings.get(), R.id.myTextViewCurLanguage));
        assertEquals("Off", label(settings.get(), R.id.myTextViewNotificationTime));

        // language: Chinese
        SettingActivity before = settings.get();
        // Row 2 of the language picker is Chinese, and the row index is what the preference
        // stores.
        pick(before, R.id.myLayoutLanguage, 2);
        assertEquals(2, prefs.getLanguage());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.elverix.nihongo.ACTION_CHANGELANG".equals(i.getAction())));
        // Changing language recreates the settings activity, so settings.get() is read afresh
        // after each pick.
        assertTrue(settings.get() != before); // recreated
        assertEquals("Chinese", label(settings.get(), R.id.myTextViewCurLanguage));
        assertEquals(Locale.CHINA, settings.get().getResources().getConfiguration().getLocales().get(0));

        // reminder: 1 hour
        pick(settings.get(), R.id.myLayoutNotification, 2);
        assertEquals(2, prefs.getNotificationSetting());
        assertEquals("1 hour", label(settings.get(), R.id.myTextViewNotificationTime));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        assertNotNull(reminder);
        assertEquals(3600000L, reminder.getIntervalMs());

        // lock screen: with the overlay permission it turns on and starts the service
        SettingActivity screen = settings.get();
        Switch lock = screen.findViewById(R.id.mySwitchLockScreen);
        // Robolectric's ShadowSettings decides what canDrawOverlays answers, so each branch of the
        // permission check can be chosen.
        ShadowSettings.setCanDrawOverlays(true);
        // Set beforehand so the tap can be seen to reset it to false.
        prefs.setScreenLocked(true);
        // Draining the queue means the service read below can only be one this tap started.
        while (shadowOf(screen).getNextStartedService() != null) {
            // forget the services started so far
        }
        screen.findViewById(R.id.myLayoutLockscreen).performClick();
        assertTrue(prefs.isLockEnabled());
        assertFalse(prefs.isScreenLocked());
        assertTrue(lock.isChecked());
        assertEquals(LockScreenService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // revoked in the system's settings while away, it shows off on return
        settings.pause().stop();
        ShadowSettings.setCanDrawOverlays(false);
        // Resuming rechecks the permission and turns both the stored flag and the switch off.
        settings.restart().resume();
        assertFalse(prefs.isLockEnabled());
        assertFalse(lock.isChecked());
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission back a tap turns it on again, so the next step starts from on.
        screen.findViewById(R.id.myLayoutLockscreen).performClick();
        assertTrue(lock.isChecked());
        // without it, the system's permission screen opens and the switch turns off
        ShadowSettings.setCanDrawOverlays(false);
        screen.findViewById(R.id.myLayoutLockscreen).performClick();
        // The permission screen is opened for this package's URI.
        Intent system = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", system.getAction());
        assertEquals(Uri.parse("package:com.elverix.nihongo"), system.getData());
        assertFalse(prefs.isLockEnabled());
        assertFalse(lock.isChecked());

        // rate: the store page; share: the app link
        screen.findViewById(R.id.myButtonRate).performClick();
        assertEquals(Uri.parse("market://details?id=com.elverix.nihongo"), shadowOf(screen).getNextStartedActivity().getData());
        screen.findViewById(R.id.myButtonShare).performClick();
        // The share tap starts a chooser, whose EXTRA_INTENT carries the send intent with the
        // link.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.application_url) + "com.elverix.nihongo", share.getStringExtra(Intent.EXTRA_TEXT));

        // back on the main screen, it recreates in the new language
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        MainActivity old = mainScreen.get();
        // Resuming is where the main screen notices the new language and recreates; the idle lets
        // the recreate run.
        mainScreen.restart().resume();
        ShadowLooper.idleMainLooper();
        // A different instance proves the recreate happened.
        assertTrue(mainScreen.get() != old);
        assertEquals(Locale.CHINA, mainScreen.get().getResources().getConfiguration().getLocales().get(0));
        RecyclerView grid = AppHost.layOut(mainScreen.get().findViewById(R.id.myRecycleView));
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.grid_text);
            if (t != null) labels.append(t.getText()).append(',');
        }
        // The first two category labels, now in Chinese.
        assertTrue(labels.toString(), labels.toString().startsWith("问候,会话,"));
        Lesson first = ((NihongoApplication) app).getWords().get(0);
        // Lesson titles follow the new locale too.
        assertEquals("早上好", first.getLocalizedTitle(mainScreen.get()));
    }

    // --- the user's steps

    /** Starts the app from the launcher and follows the splash to the main screen. */
    static ActivityController<MainActivity> launchMain() {
        // Idling the main looper 1500 ms runs the splash's work up to that time so it can start
        // the main screen.
        Activity splash = AppHost.startLauncher();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return next(splash);
    }

    /** The activity the given one started, created and resumed, with its lifecycle in hand. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) {
        // peek waits without consuming; get then takes the intent off the queue.
        AppHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component; a wrong T surfaces as a
            // ClassCastException at the caller's assignment, since the cast is unchecked.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible;
            // the idle runs anything they posted.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            // An intent naming an unknown class fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    static void tapDrawerItem(MainActivity main, int id) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The menu items sit in the drawer's header view, and the click goes to each item's
        // myLayoutMenuItem.
        drawer.getHeaderView(0).findViewById(id).findViewById(R.id.myLayoutMenuItem).performClick();
    }

    /** Taps a settings row, then a row of the picker it opens, then Done. */
    static void pick(SettingActivity screen, int rowId, int choice) {
        screen.findViewById(rowId).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        RecyclerView rows = AppHost.layOut(picker.findViewById(R.id.myRecycleView));
        // choice is the row index, the same number the preference stores.
        rows.getChildAt(choice).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Done must close the picker.
        assertFalse(picker.isShowing());
    }

    static String label(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The grid of a syllabary tab, laid out so every cell is bound. */
    static RecyclerView tab(SyllabariesAcitivity screen, int index) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"
        androidx.fragment.app.Fragment page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPage + ":" + index);
        // Null means the pager has not made that page yet.
        assertNotNull(page);
        return AppHost.layOut((RecyclerView) page.getView());
    }

    static void assertCell(RecyclerView grid, int position, String kana, String romaji) {
        // position indexes the laid-out children, which matches the adapter position only while
        // every cell is laid out, as tab() arranges.
        View cell = grid.getChildAt(position);
        assertEquals(kana, ((TextView) cell.findViewById(R.id.myTextViewJapanese)).getText().toString());
        assertEquals(romaji, ((TextView) cell.findViewById(R.id.myTextViewRomarj)).getText().toString());
    }
}
