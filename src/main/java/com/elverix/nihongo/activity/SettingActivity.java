/*
 * Shows and edits app settings: the lock-screen toggle, the interface language and the reminder
 * time, plus share and rate buttons. The saved language is applied to the resources before
 * super.onCreate so the layout inflates in that language. Choosing a language reapplies the
 * locale, restarts LockScreenService, broadcasts a language-change action and recreates the
 * screen; choosing a reminder time reschedules the reminder. The lock screen needs the overlay
 * permission, so toggling it may send the user to the system permission screen, and onResume turns
 * the lock off whenever the permission is missing.
 */
package com.elverix.nihongo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.ChoiceAdapter;
import app.ui.widget.dialog.OptionsDialog;
import com.elverix.nihongo.R;
import com.elverix.nihongo.service.LockScreenService;
import com.elverix.nihongo.utils.PrefsHelper;
import com.elverix.nihongo.utils.ReminderScheduler;

import smarttools.bananaone.ui.screen.BaseActivity;
import toolkit.common.callback.action.ActionCallback;
import toolkit.ui.dialog.share.ShareHelper;
import toolkit.ui.dialog.type.ShareType;
import toolkit.util.AppHelper;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private PrefsHelper                 preferences;
    private Intent                      lockScreenIntent;
    private Toolbar                     toolbar;
    private TextView                    notificationLabel;
    private TextView                    languageLabel;
    private Switch                      lockScreenSwitch;

    /**
     * Rebuilt each time a picker opens, for either the language or the notification list.
     */
    private ChoiceAdapter               optionsAdapter;
    private String[]                    notificationOptions;
    private String[]                    languageOptions;

    /**
     * Filled in applyLocale, which runs before anything else in onCreate.
     */
    private String[]                    languageCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the resources carry the chosen locale when the layout is
        // inflated.
        this.applyLocale();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // setupToolbar also finds lockScreenSwitch, so it must run before the switch is set below.
        this.setupToolbar();

        preferences = PrefsHelper.getInstance(this);
        lockScreenIntent = new Intent(this, LockScreenService.class);

        lockScreenSwitch.setChecked(preferences.isLockEnabled());
        languageLabel = findViewById(R.id.myTextViewCurLanguage);
        notificationLabel = findViewById(R.id.myTextViewNotificationTime);

        // Labels indexed by the stored language and notification choices in the refresh methods.
        this.notificationOptions = getResources().getStringArray(R.array.notifications);
        this.languageOptions = getResources().getStringArray(R.array.languages);

        findViewById(R.id.myButtonRate).setOnClickListener(this);
        findViewById(R.id.myButtonShare).setOnClickListener(this);
        findViewById(R.id.myLayoutLockscreen).setOnClickListener(this);
        findViewById(R.id.myLayoutNotification).setOnClickListener(this);
        findViewById(R.id.myLayoutLanguage).setOnClickListener(this);

        refreshLanguageLabel();
        refreshNotificationLabel();
    }

    private void applyLocale() {
        languageCodes = getResources().getStringArray(R.array.language_codes);
        Configuration config = new Configuration();
        Locale locale = null;
        // Stored language 2 maps to Locale.CHINA; any other value picks the code at that position,
        // e.g. 0 uses languageCodes[0].
        if (PrefsHelper.getInstance(this).getLanguage() != 2)
            locale = new Locale(languageCodes[PrefsHelper.getInstance(this).getLanguage()]);
        else locale = Locale.CHINA;
        config.setLocale(locale);
        // The new Configuration carries only the locale, and the null metrics argument leaves the
        // display metrics unchanged.
        getResources().updateConfiguration(config, null);
    }

    private boolean canDrawOverlays() {
        // Before Android 6.0 the overlay permission is granted at install, so it is treated as
        // present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }

        return true;
    }

    private void toggleLockScreen() {
        // With permission, flip the saved flag, clear the locked state and start the service, then
        // sync the switch with the saved value.
        if (canDrawOverlays()) {
            preferences.setLockEnabled(!preferences.isLockEnabled());
            preferences.setScreenLocked(false);
            startService(lockScreenIntent);
            lockScreenSwitch.setChecked(preferences.isLockEnabled());
        } else {
            // Without permission, open the system overlay screen for this package and force the
            // lock off; onResume rechecks when the user returns.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            preferences.setLockEnabled(false);
            preferences.setScreenLocked(false);
            lockScreenSwitch.setChecked(false);
        }
    }

    /**
     * isLanguage picks the list and header and is captured by the Done handler.
     */
    private void showOptionsPicker(boolean isLanguage) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_recicleview ,null);

        String header;
        if (isLanguage) {
            optionsAdapter = new ChoiceAdapter(this, languageOptions, isLanguage);
            header = getString(R.string.language);
        } else {
            optionsAdapter = new ChoiceAdapter(this, notificationOptions, isLanguage);
            header = getString(R.string.notification_title);
        }

        OptionsDialog.Builder builder = new OptionsDialog.Builder(this);
        builder.setTitle(header);
        builder.setCancelable(true);
        builder.setOnDoneListener(new OptionsDialog.OnDoneListener() {
            @Override
            public void onDone(OptionsDialog dialog) {
                // Language Done: reapply the locale, refresh the label, restart the service by
                // stopping then starting it, broadcast the change action and recreate this screen
                // so its views reload with the new strings.
                if (isLanguage) {
                    applyLocale();
                    refreshLanguageLabel();
                    stopService(lockScreenIntent);
                    startService(lockScreenIntent);
                    Intent intent = new Intent("com.elverix.nihongo.ACTION_CHANGELANG");
                    sendBroadcast(intent);
                    recreate();
                } else {
                    // Reminder Done: refresh the label and reschedule the reminder.
                    refreshNotificationLabel();
                    ReminderScheduler.scheduleReminder(context);
                }
            }
        });
        builder.setDoneText(getString(R.string.done));
        builder.setCustomView(view);

        OptionsDialog dialog = builder.build();
        // The list is attached after build and before show; the custom view was inflated with no
        // parent, so its RecyclerView is found through view.
        RecyclerView mRecyclerView = view.findViewById(R.id.myRecycleView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(optionsAdapter);
        dialog.show();
    }

    private void refreshLanguageLabel() {
        int currentLangId = this.preferences.getLanguage();
        // A negative stored value counts as no choice: it is replaced by 0 and saved, e.g. -1
        // shows languageOptions[0].
        if (currentLangId < 0) {
            this.preferences.setLanguage(0);
            currentLangId = 0;
        }

        languageLabel.setText(this.languageOptions[currentLangId]);
    }

    private void refreshNotificationLabel() {
        int currentTimeId = this.preferences.getNotificationSetting();
        // Same fallback as the language label: a negative value becomes 0 and is saved.
        if (currentTimeId < 0) {
            this.preferences.setNotificationSetting(0);
            currentTimeId = 0;
        }

        this.notificationLabel.setText(this.notificationOptions[currentTimeId]);
    }

    /**
     * Besides the toolbar this also binds lockScreenSwitch. The up arrow it enables is handled as
     * back in onOptionsItemSelected.
     */
    public void setupToolbar() {
        lockScreenSwitch = this.findViewById(R.id.mySwitchLockScreen);
        toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(this.getString(R.string.settings));
    }

    @Override
    public void onBackPressed() {
        // finish runs in the callback whether or not it reports cancellation.
        runWithCallback(new ActionCallback() {
            @Override
            public void onComplete(boolean isCancelled) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // default stands first, but Java matches labels by value, so its place has no effect; the
        // last case needs no break.
        switch (view.getId()) {
            default:
                ;
                break;
            case R.id.myButtonShare:
                // The shared text is the application_url string followed by this package name.
                ShareHelper.with(context).share(ShareType.TEXT, getString(R.string.application_url) + getPackageName());
                break;
            case R.id.myLayoutLanguage:
                this.showOptionsPicker(true);
                break;
            case R.id.myLayoutNotification:
                this.showOptionsPicker(false);
                break;
            case R.id.myButtonRate:
                AppHelper.openStore(this, this.getPackageName());
                break;
            case R.id.myLayoutLockscreen:
                this.toggleLockScreen();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch(item.getItemId()){
            // The toolbar up arrow takes the same exit path as the back button.
            case android.R.id.home:
                this.onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a permission revoked or never granted while away, including the return from the
        // permission screen opened by toggleLockScreen.
        if (!this.canDrawOverlays()) {
            PrefsHelper.getInstance(this).setLockEnabled(false);
            lockScreenSwitch.setChecked(false);
        }
    }
}
