/*
 * Stand-in for the maker's ad toolkit screen that could show an ad before leaving or moving on
 * (not served). With no ad network, proceedWith calls back at once with false (no ad shown).
 */
package smarttools.bananaone.ui.screen;

import lib.core.event.callback.ResultCallback;

/**
 * A BaseActivity that also has proceedWith.
 */
public class BaseScreenActivity extends BaseActivity {

    /**
     * Goes on now; false: no gift.
     */
    protected void proceedWith(ResultCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
