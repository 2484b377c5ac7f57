/*
 * Single-method callback returning one boolean flag, gift, to the caller.
 */
package lib.common.ui.callback;

/**
 * Called once a screen's pending step is over and the caller may go on.
 */
public interface ProceedCallback {
    void onProceed(boolean gift);
}
