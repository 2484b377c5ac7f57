/*
 * Shows one answer option as a card that inflates its own layout. setSelect switches between a
 * selected look, with the accent background and an amber icon tint, and a plain look, with a grey
 * background and no tint. The accent color is read from the theme once, in initView.
 */
package com.elverix.nihongo.widget.question;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.elverix.nihongo.R;

public class SingleChoiceItem extends CardView {
    private TextView contentText;
    /**
     * This is the card found by id inside the inflated layout, and it is the one whose background
     * setSelect changes.
     */
    private CardView cardView;
    private ImageView selectedIcon;
    private int accentColor;
    private Context context;
    public SingleChoiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_quest, this);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        // The color is read once here, so a later change of theme does not affect this item.
        accentColor = typedValue.data;
        cardView = findViewById(R.id.myCardViewRoot);
        contentText = findViewById(R.id.myTextViewContent);
        selectedIcon = findViewById(R.id.myImageViewSelected);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    /**
     * No selection state is stored, so the look is whatever was set last. Callers repaint every
     * option on each change.
     */
    public void setSelect(boolean select) {
        if (select) {
            selectedIcon.setColorFilter(context.getResources().getColor(R.color.md_amber_500));
            cardView.setCardBackgroundColor(accentColor);
        } else {
            selectedIcon.clearColorFilter();
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.md_grey_200));
        }
    }
}
