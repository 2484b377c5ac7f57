/*
 * Single-method callback passing a checked state as one boolean.
 */
package app.common.core.listener;

/**
 * Reports a change of a menu item's checked state.
 */
public interface CheckedListener {
    void onChecked(boolean isChecked);
}
