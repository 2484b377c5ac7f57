/*
 * Stand-in for the maker's remote-config client. Its config server can't be reached from this
 * build and nothing fetches a config, so getConfig() has none to give; callers then use their
 * fallbacks (the rate button opens the store page).
 */
package toolkit.util;

import android.content.Context;

import toolkit.data.remote.model.config.AppConfig;

/**
 * Holds the app's remote config.
 */
public class ConfigManager {
    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * The fetched config, or null when none has been fetched, which is always the case here.
     */
    public AppConfig getConfig() {
        return null;
    }
}
