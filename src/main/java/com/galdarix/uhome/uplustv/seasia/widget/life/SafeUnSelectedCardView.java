/*
 * Compact safety card that adds only the safety title and the direction value to what
 * BaseUnSelectedCardView provides.
 */
package com.galdarix.uhome.uplustv.seasia.widget.life;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.widget.base.BaseUnSelectedCardView;

public class SafeUnSelectedCardView extends BaseUnSelectedCardView {

    public SafeUnSelectedCardView(Context context) {
        this(context, null);
    }

    public SafeUnSelectedCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafeUnSelectedCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected CharSequence getTitleText() {
        return context.getString(R.string.wisdom_safety);
    }

    @Override
    protected int getDirection() {
        // Returns the same value as SafeSelectedCardView, so the two safety cards report one
        // direction.
        return 4372;
    }

    @Override
    protected void refreshUI() {

    }
}
