/*
 * Single-method callback whose onFinished reports one boolean flag, gift.
 */
package toolkit.callback.listener;

/**
 * Called once a screen's pending step is over and the caller may go on.
 */
public interface ActionCallback {
    void onFinished(boolean gift);
}
