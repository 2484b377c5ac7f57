/*
 * Reports whether a running service has the given class name, ignoring case.
 */
package com.elverix.nihongo.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceChecker {
    public static boolean isServiceRunning(Context context, String clsName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name. From API 26 getRunningServices returns only the
        // caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equalsIgnoreCase(clsName))
                return true;
        }
        return false;
    }
}
