/*
 * Single-method callback returning one boolean flag, gift, through onResult.
 */
package lib.core.event.callback;

/**
 * Called once a screen's pending step is over and the caller may go on.
 */
public interface ResultCallback {
    void onResult(boolean gift);
}
