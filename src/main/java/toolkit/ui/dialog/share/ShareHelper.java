/*
 * Builds an ACTION_SEND intent for the given type and content, wraps it in a system chooser and
 * starts it from the stored context.
 */
package toolkit.ui.dialog.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import toolkit.ui.dialog.type.ShareType;

/**
 * Sends content to another app through the system share chooser:
 * ShareHelper.with(context).share(ShareType.TEXT, text).
 */
public class ShareHelper {
    private final Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    public static ShareHelper with(Context context) {
        return new ShareHelper(context);
    }

    public void share(ShareType type, String content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // TEXT is the only type; the default branch also shares as plain text.
        switch (type) {
            case TEXT:
            default:
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, content);
                break;
        }
        // A null title leaves the chooser's title to the system.
        Intent chooser = Intent.createChooser(send, null);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.w("ShareHelper", "No app to share with", e);
        }
    }
}
