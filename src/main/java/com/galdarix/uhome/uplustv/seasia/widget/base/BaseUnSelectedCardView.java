/*
 * Builds a card by inflating a fixed layout, storing its title, value text and background image
 * views in fields, and adding it as one child at fixed card dimensions. The title text is set
 * once, from getTitleText, during construction; the value view is left for subclasses to fill.
 */
package com.galdarix.uhome.uplustv.seasia.widget.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;

public abstract class BaseUnSelectedCardView extends BaseCardView {

    protected TextView value;

    public BaseUnSelectedCardView(Context context) {
        this(context, null);
    }

    public BaseUnSelectedCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUnSelectedCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with no root discards the layout's own root size, so the explicit width and
        // height given to addView below decide the card size.
        FrameLayout parentView = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_base_unselected_cardview, null, false);

        title = (TextView) parentView.findViewById(R.id.title);
        title.setText(getTitleText());
        value = (TextView) parentView.findViewById(R.id.value);
        imageView = (ImageView)parentView.findViewById(R.id.bg);
        addView(parentView, new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.switch_card_width),
                getResources().getDimensionPixelSize(R.dimen.switch_card_height)));
    }
}
