/*
 * Wraps a context, reduced to its application context when one exists, and shows each message as a
 * new short Toast.
 */
package lib.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts: ToastHelper.with(context).show(text).
 */
public class ToastHelper {
    private final Context context;

    private ToastHelper(Context context) {
        // The application context keeps a toast from holding on to a closed screen.
        Context appContext = context.getApplicationContext();
        // When getApplicationContext gives null, the given context is kept as is.
        this.context = appContext != null ? appContext : context;
    }

    public static ToastHelper with(Context context) {
        return new ToastHelper(context);
    }

    public void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
