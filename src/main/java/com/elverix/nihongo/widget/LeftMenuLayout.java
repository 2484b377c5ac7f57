/*
 * Inflates the left menu layout into itself, finds each menu item by id, and turns a tap on any
 * item into one callback carrying that item's position in the id array. The listener can be set
 * after construction, because each item's callback reads the field only when it fires.
 */
package com.elverix.nihongo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elverix.nihongo.R;

import app.common.core.listener.CheckedListener;
import app.common.core.listener.MenuItemClickListener;

public class LeftMenuLayout extends LinearLayout {
    private MenuItemClickListener menuListener;
    private ScrollView scrollView;
    private ResideMenuItem[] menuItems;
    /**
     * The order of this array sets the index passed to onMenuItemClick: syllabaries is 0 and
     * privacy is 6. Reordering it changes what listeners receive.
     */
    private final int[] menuItemIds = {R.id.myResideMenuItemSyllabaries, R.id.myResideMenuItemFavourites, R.id.myResideMenuItemQuiz, R.id.myResideMenuItemSettings, R.id.myResideMenuItemRate, R.id.myResideMenuItemShare, R.id.myResideMenuItemPrivacy};
    public LeftMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_leftmenu, this);
        scrollView = findViewById(R.id.sv_left_menu);
        menuItems = new ResideMenuItem[menuItemIds.length];
        for (int i = 0; i<menuItemIds.length; i++) {
            menuItems[i] = findViewById(menuItemIds[i]);
            // This is a per-iteration copy of i, because the anonymous listener can only capture
            // an effectively final variable.
            final int index = i;
            menuItems[i].setOnCheckedListener(new CheckedListener() {
                @Override
                public void onChecked(boolean isChecked) {
                    // If no listener is set, the tap is dropped silently.
                    if (menuListener != null) {
                        menuListener.onMenuItemClick(index);
                    }
                }
            });
        }
        // Scrolls the menu back to the top once the items are set up.
        scrollView.smoothScrollTo(0,0);
    }
    public void setOnMenuItemClick(MenuItemClickListener listener) {
        this.menuListener = listener;
    }
}
