/*
 * Typed access to the SharedPreferences file "jav_pref" through one shared instance. Unset
 * booleans read as false and unset ints as -1. Per-lesson counters use keys with the lesson id
 * appended, and each write commits synchronously.
 */
package com.elverix.nihongo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private SharedPreferences prefs;
    private static PrefsHelper instance;

    private PrefsHelper(Context context) {
        this.prefs = context.getSharedPreferences("jav_pref", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context context) {
        if (instance == null)
            instance = new PrefsHelper(context);
        return instance;
    }

    public boolean getBooleanPref(String key) {
        return this.prefs.getBoolean(key, false);
    }

    /**
     * For example, lessonId 7 reads "KEY_CUR_CORRECT_7".
     */
    public int getCorrectCount(int lessonId) {
        return getIntPref("KEY_CUR_CORRECT_" + lessonId);
    }

    public int getQuestCount(int lessonId) {
        return getIntPref("KEY_CUR_QUEST_" + lessonId);
    }

    /**
     * Returns -1 when the key is unset, so callers can tell this apart from a stored 0.
     */
    public int getIntPref(String key) {
        return this.prefs.getInt(key, -1);
    }

    public int getLanguage() {
        return getIntPref("KEY_LANGUAGE");
    }

    public boolean isScreenLocked() {
        return getBooleanPref("LOCKING_SCREEN");
    }

    public boolean isLockEnabled() {
        return getBooleanPref("LOCK_ENABLE");
    }

    /**
     * Values of 1 to 6 select a reminder interval in ReminderScheduler; 0 or below means
     * notifications are off.
     */
    public int getNotificationSetting() {
        return getIntPref("KEY_NOTIFICATION");
    }

    public boolean isDataInited() {
        return getBooleanPref("Key_dataInited");
    }

    /**
     * A null value throws on unboxing. commit blocks until the write finishes, and its result is
     * ignored.
     */
    public void putBooleanPref(String key, Boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putIntPref(String key, int value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setCorrectCount(int count, int lessonId) {
        putIntPref("KEY_CUR_CORRECT_" + lessonId, count);
    }

    public void setQuestCount(int count, int lessonId) {
        putIntPref("KEY_CUR_QUEST_" + lessonId, count);
    }

    public void setDataInited(boolean dataInited) {
        putBooleanPref("Key_dataInited", dataInited);
    }

    public void setLanguage(int language) {
        putIntPref("KEY_LANGUAGE", language);
    }

    public void setLockEnabled(boolean enabled) {
        putBooleanPref("LOCK_ENABLE", enabled);
    }

    public void setScreenLocked(boolean locked) {
        putBooleanPref("LOCKING_SCREEN", locked);
    }

    public void setNotificationSetting(int setting) {
        putIntPref("KEY_NOTIFICATION", setting);
    }
}
