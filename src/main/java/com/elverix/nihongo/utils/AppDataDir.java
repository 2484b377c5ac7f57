/*
 * Holds one app-wide directory named "data" under the app's internal files directory, creating it
 * on first use. The path getters add a further "/data" segment, so getSyllPath resolves to
 * <filesDir>/data/data/syll.
 */
package com.elverix.nihongo.utils;

import android.content.Context;

import java.io.File;

public class AppDataDir {
    private File dir;
    private static AppDataDir instance;

    private AppDataDir(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        // getAbsolutePath normally has no trailing separator, so one is added before the "data"
        // segment.
        if (!path.endsWith("/"))
            path += "/";
        path += "data";
        dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
    }

    /**
     * Only the first caller's Context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static AppDataDir getInstance(Context context) {
        if (instance == null)
            instance = new AppDataDir(context);
        return instance;
    }

    public String getDataPath() {
        return dir.getAbsolutePath() + "/data";
    }

    public File getDir() {
        return dir;
    }

    public String getSyllPath() {
        return dir.getAbsolutePath() + "/data/syll";
    }

    public String getVoicePath() {
        return dir.getAbsolutePath() + "/data/voice";
    }
}
