/*
 * Static helpers for leaving the app and for checking permission state. openStore tries the store
 * app first and falls back to openLink. Both go through startView, which adds a new-task flag for
 * non-activity contexts and turns a missing handler into false. hasPermissions needs every
 * permission granted now. checkPermissions also accepts permissions the user can still be asked
 * for.
 */
package toolkit.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Opens store pages and links, and answers permission questions.
 */
public class AppHelper {
    private static final String TAG = "AppHelper";

    private AppHelper() {
    }

    /**
     * Opens the store page of the package in a store app, or in a browser when no store app is
     * installed.
     */
    public static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!startView(context, intent)) {
            // The browser fallback goes through openLink, so if neither app opens, the failure is
            // only logged under the web link.
            openLink(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Opens the url in whatever app views it; does nothing but log when no app does.
     */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!startView(context, intent)) {
            Log.w(TAG, "No app opens " + url);
        }
    }

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array has nothing to fail, so the method returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every permission is granted or may still be asked for, i.e. the user denied it
     * without "don't ask again". Before the first request Android reports a missing permission as
     * not askable too, so call this after a request, e.g. in onRequestPermissionsResult.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Fails only for a permission that is both not granted and has no rationale; a granted
            // permission, or one denied once, passes.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a view intent, in a new task when the context is not a screen. False when no app
     * handles it.
     */
    private static boolean startView(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // This changes the caller's intent object itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException is the only failure caught; other exceptions reach the
            // caller.
            return false;
        }
    }
}
