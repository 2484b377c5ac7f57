/*
 * Builds a menu row that inflates its own layout and takes its title and icon from the MyMenu XML
 * attributes. A tap on the inner content layout marks the row selected and reports it to one
 * CheckedListener. The layout must be inflated before the attributes are applied, because
 * applyAttributes writes into the views that initLayout finds.
 */
package com.elverix.nihongo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.nihongo.R;

import app.common.core.listener.CheckedListener;

public class ResideMenuItem extends LinearLayout {
    private int iconResId;
    private ImageView iconView;
    private TextView titleView;
    private CheckedListener checkedListener;
    private LinearLayout contentLayout;
    public ResideMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This order matters: applyAttributes uses titleView and iconView, which are still null
        // until initLayout has run.
        initLayout(context);
        applyAttributes(attrs);
    }
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.MyMenu);
            String text = styledAttrs.getString(R.styleable.MyMenu_menu_title);
            // Falls back to -1 when menu_icon is absent, and that value is still passed to
            // setImageResource below.
            iconResId = styledAttrs.getResourceId(R.styleable.MyMenu_menu_icon, -1);
            // A missing menu_title keeps whatever text the inflated layout already has.
            if (text != null) {
                titleView.setText(text);
            }
            iconView.setImageResource(iconResId);
            // The TypedArray is recycled only after every value has been read, so no reads may
            // follow this line.
            styledAttrs.recycle();
        }
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item, this);
        iconView = findViewById(R.id.myImageViewIcon);
        titleView = findViewById(R.id.myTextViewTitle);
        contentLayout = findViewById(R.id.myLayoutMenuItem);
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only true is ever reported. Nothing in this class sets selected back to false.
                setSelected(true);
                if (checkedListener != null) {
                    checkedListener.onChecked(true);
                }
            }
        });
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setOnCheckedListener(CheckedListener listener) {
        this.checkedListener = listener;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String s) {
        titleView.setText(s);
    }
}
