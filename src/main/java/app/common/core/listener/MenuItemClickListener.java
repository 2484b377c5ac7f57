/*
 * Single-method callback passing a tapped item's position as an int.
 */
package app.common.core.listener;

/**
 * Reports a tap on a side-menu item as the item's position in the menu.
 */
public interface MenuItemClickListener {
    void onMenuItemClick(int position);
}
