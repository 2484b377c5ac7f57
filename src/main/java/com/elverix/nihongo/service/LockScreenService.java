/*
 * Runs a service that, while the lock option in PrefsHelper is on, lays a full-screen overlay over
 * the device when the screen turns on or off. The overlay holds a random phrase card and a clock.
 * onCreate applies the saved locale, loads the day and month names, inflates the overlay and
 * registers receivers for screen and time-tick broadcasts. onStartCommand enters or leaves
 * foreground mode from the same preference. The screenLocked flag is set before showing and
 * cleared on hiding, so repeated screen events do not stack overlays. Sliding the bar or tapping
 * delete hides the overlay and re-enables the keyguard.
 */
package com.elverix.nihongo.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.utils.AudioPlayer;
import com.elverix.nihongo.utils.PrefsHelper;
import com.elverix.nihongo.widget.slideview.SlideView;

import app.data.PhraseDao;

import java.util.Calendar;
import java.util.Locale;

public class LockScreenService extends Service {
    private TextView japaneseText;
    private TextView englishText;
    private ImageView volumeIcon;
    private ImageView refreshIcon;
    private ImageView deleteIcon;
    private TextView hourText;
    private TextView dateText;
    private AudioPlayer soundPlayer;
    private SlideView slideView;

    private Lesson currentLesson;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;

    private ForegroundController foregroundController;

    private PhraseDao repository;

    private WindowManager windowManager;
    private LayoutInflater inflater;
    private Calendar calendar;
    private String[] dayNames;
    private String[] monthNames;

    private LockScreenNotifier notifier;
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * The stored language number is used as an index into R.array.language_codes, so that array
     * needs an entry for every stored value. This changes the service's own resources, which is
     * why onCreate calls it before reading any strings.
     */
    private void applyLocale() {
        String[] languageCodes = getResources().getStringArray(R.array.language_codes);
        Configuration config = new Configuration();

        Locale locale = new Locale(languageCodes[PrefsHelper.getInstance(this).getLanguage()]);
        config.setLocale(locale);

        getResources().updateConfiguration(config, null);
    }

    /**
     * Maps Calendar's DAY_OF_WEEK, which runs from SUNDAY (1) to SATURDAY (7), onto dayNames,
     * which is ordered Monday first. For example, Calendar.SUNDAY gives dayNames[6], so the array
     * needs seven entries.
     */
    private String getDayName(int day) {
        String dayName = "";
        switch(day){
            case Calendar.MONDAY:
                dayName = dayNames[0];
                break;
            case Calendar.TUESDAY:
                dayName = dayNames[1];
                break;
            case Calendar.WEDNESDAY:
                dayName = dayNames[2];
                break;
            case Calendar.THURSDAY:
                dayName = dayNames[3];
                break;
            case Calendar.FRIDAY:
                dayName = dayNames[4];
                break;
            case Calendar.SATURDAY:
                dayName = dayNames[5];
                break;
            case Calendar.SUNDAY:
                dayName = dayNames[6];
                break;
            default:
                dayName = dayNames[0];
                break;
        }
        return dayName;
    }

    /**
     * Keeps a single KeyguardLock so that reenableKeyguard in hideLockScreen acts on the same lock
     * that disabled it.
     */
    private void disableKeyguard()
    {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null)
            keyguardLock = keyguardManager.newKeyguardLock("IN");
        keyguardLock.disableKeyguard();
    }

    /**
     * From Android 8.0 overlay windows must use TYPE_APPLICATION_OVERLAY, and earlier versions use
     * TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE keeps key focus off the overlay, while its full-screen
     * view still takes touches.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        int windowType;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_DITHER |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Inflates layout_lockscreen once and wires its buttons. showLockScreen and hideLockScreen
     * then add and remove this same rootView, so these views are reused on every display.
     */
    private void setupWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point();
            display.getSize(size);
        }

        layoutParams = createLayoutParams();

        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.setTitle("Load Average");

        inflater = (LayoutInflater) getBaseContext().getSystemService
                (LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.layout_lockscreen, null);
        refreshIcon = rootView.findViewById(R.id.img_load);
        volumeIcon = rootView.findViewById(R.id.img_volume);
        japaneseText = rootView.findViewById(R.id.tv_japan);
        englishText = rootView.findViewById(R.id.tv_english);
        hourText = rootView.findViewById(R.id.myTextViewHour);
        dateText = rootView.findViewById(R.id.myTextViewDate);
        slideView = rootView.findViewById(R.id.slideView);
        deleteIcon = rootView.findViewById(R.id.img_delete);
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the audio named from the card's romaji plus "_f.ogg"; for example, romaji
                // "ohayou" plays "ohayou_f.ogg". Refresh stays disabled and the icon stays orange
                // until playback completes, so the card cannot change mid-sound. The completion
                // listener then removes itself.
                if(currentLesson != null) {
                    soundPlayer = AudioPlayer.getInstance(getBaseContext());
                    soundPlayer.playVoice(currentLesson.getRomaji() + "_f.ogg");
                    refreshIcon.setEnabled(false);
                    volumeIcon.setColorFilter(getResources().getColor(R.color.md_orange_500));
                    soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            volumeIcon.clearColorFilter();
                            refreshIcon.setEnabled(true);
                            soundPlayer.setOnCompletionListener(null);
                        }
                    });
                }
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCard();
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLockScreen();
            }
        });
        slideView.setSlideCompleteListener(new SlideView.SlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideView view) {
                hideLockScreen();
            }
        });
    }

    /**
     * Disables the keyguard and draws a new card before the overlay is attached, so the phrase is
     * already set when the view appears. The clock is filled right after.
     */
    private void showLockScreen() {
        disableKeyguard();
        refreshCard();
        slideView.initShimmer();
        try {//prevent exception if view already be added
            windowManager.removeView(rootView);
        } catch(Exception ex) {

        } finally {
            windowManager.addView(rootView, layoutParams);
        }
        updateClock();
    }

    /**
     * Clears screenLocked first so that the next screen event can show the overlay again. Any
     * exception is swallowed, which lets onDestroy call this even when nothing is shown. If
     * removeView throws, slideView.reset is skipped.
     */
    private void hideLockScreen() {
        try {
            PrefsHelper.getInstance(this).setScreenLocked(false);
            if (keyguardLock != null)
                keyguardLock.reenableKeyguard();
            windowManager.removeView(rootView);
            slideView.reset();
        } catch (Exception e) {
        }
    }

    /**
     * Formats 24-hour time with two digits per field, so 9:05 gives "09:05". The date reads day
     * name, month name, then day of month. Calendar.MONTH is zero-based, so 3 March uses
     * monthNames[2], and the array needs twelve entries.
     */
    private void updateClock() {
        if(hourText != null) {

            calendar = Calendar.getInstance();

            String time = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
            time += ":";
            time += String.format("%02d", calendar.get(Calendar.MINUTE));

            hourText.setText(time);

            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int month = calendar.get(Calendar.MONTH);
            String date = getDayName(day) + ", " + monthNames[month] + " " + calendar.get(Calendar.DAY_OF_MONTH);
            dateText.setText(date);
        }
    }

    /**
     * applyLocale runs before super and before the arrays are loaded, so the day, month and
     * notification strings come from the chosen language. The notifier and repository exist before
     * any receiver is registered.
     */
    @Override
    public void onCreate() {
        applyLocale();
        super.onCreate();

        foregroundController = new ForegroundController();
        notifier = new LockScreenNotifier(this);

        repository = PhraseDao.getInstance(LockScreenService.this);
        dayNames = getResources().getStringArray(R.array.day_of_week);
        monthNames = getResources().getStringArray(R.array.month_of_year);
        setupWindow();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // SCREEN_ON, SCREEN_OFF and TIME_TICK reach only receivers registered at runtime, so they
        // are registered here and released in onDestroy.
        registerReceiver(screenReceiver, filter);
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registerReceiver calls made in onCreate, and takes down a card still shown.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(timeTickReceiver);
        hideLockScreen();
    }

    /**
     * Screen on and screen off both take this path. While the overlay is up the screenLocked flag
     * makes later events do nothing, so a card stays until the user dismisses it.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PrefsHelper.getInstance(context).isLockEnabled()) {
                if (!PrefsHelper.getInstance(context).isScreenLocked()) {
                    PrefsHelper.getInstance(context).setScreenLocked(true);
                    showLockScreen();
                }
            }
        }
    };

    /**
     * Every start re-reads the lock preference, so starting the service again after a toggle moves
     * it into or out of foreground mode. The receivers stay registered either way.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PrefsHelper.getInstance(this).isLockEnabled()) {
            foregroundController.startForegroundNotification();
        } else {
            foregroundController.stopForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Needs repository.getRandom to return a lesson. The second text shows that lesson's title in
     * the saved language.
     */
    public void refreshCard() {
        currentLesson  = repository.getRandom();
        japaneseText.setText(currentLesson.getJapanese());
        englishText.setText(currentLesson.getLocalizedTitle(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    BroadcastReceiver timeTickReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }

    };

    /**
     * Wraps the foreground calls so onStartCommand can toggle them. The fixed id makes repeated
     * starts replace the same notification, and stopForeground(true) also removes it.
     */
    class ForegroundController {

        private void startForegroundNotification() {
            Notification notification = notifier.getNotification();
            startForeground(121223, notification);
        }

        private void stopForegroundNotification() {
            stopForeground(true);
        }
    }
}
