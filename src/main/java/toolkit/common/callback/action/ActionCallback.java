/*
 * Single-method callback passing one boolean, isCancelled, through onComplete.
 */
package toolkit.common.callback.action;

/**
 * Called once a screen's pending step is over and the caller may go on.
 */
public interface ActionCallback {
    void onComplete(boolean isCancelled);
}
