/*
 * Stand-in for the base screen of the maker's ad toolkit, which is not served. In the maker's app
 * these steps could show an ad before going on; this build has no ad network, so every step calls
 * back at once with false (no ad shown, no gift, not cancelled).
 */
package smarttools.bananaone.ui.screen;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lib.common.ui.callback.ProceedCallback;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
    /** This screen, set at the start of onCreate. */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the screen's ad slots; with no ad network there is nothing to set up.
     */
    protected void initScreen() {
    }

    /**
     * Runs the action now; false: no gift.
     */
    protected void runAction(toolkit.callback.listener.ActionCallback callback) {
        if (callback != null) {
            callback.onFinished(false);
        }
    }

    /**
     * Runs the action now; false: not cancelled.
     */
    protected void runWithCallback(toolkit.common.callback.action.ActionCallback callback) {
        if (callback != null) {
            callback.onComplete(false);
        }
    }

    /**
     * Goes on now; false: no gift.
     */
    protected void proceed(ProceedCallback callback) {
        if (callback != null) {
            callback.onProceed(false);
        }
    }
}
