/*
 * Compact water card that adds only the water title and the direction value to what
 * BaseUnSelectedCardView provides.
 */
package com.galdarix.uhome.uplustv.seasia.widget.life;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.widget.base.BaseUnSelectedCardView;

public class WaterUnSelectedCardView extends BaseUnSelectedCardView {


    public WaterUnSelectedCardView(Context context) {
        this(context, null);
    }

    public WaterUnSelectedCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterUnSelectedCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected CharSequence getTitleText() {
        return context.getString(R.string.wisdom_water);
    }

    @Override
    protected int getDirection() {
        // Returns the same value as WaterSelectedCardView, so the two water cards report one
        // direction.
        return 4371;
    }

    @Override
    protected void refreshUI() {

    }
}
