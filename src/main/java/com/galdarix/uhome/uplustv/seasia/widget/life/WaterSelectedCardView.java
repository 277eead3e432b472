/*
 * Configures the expanded water card on the four rows from BaseSelectedCardView. The rows are
 * labelled inlet quality, outlet quality, filter life and water temperature, and every value and
 * status starts at the shared placeholder.
 */
package com.galdarix.uhome.uplustv.seasia.widget.life;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.widget.base.BaseSelectedCardView;

public class WaterSelectedCardView extends BaseSelectedCardView {


    public WaterSelectedCardView(@NonNull Context context) {
        this(context, null);
    }

    public WaterSelectedCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterSelectedCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, because it writes to views that the base constructor creates.
        initUI();
    }

    private void initUI() {
        // Hidden with INVISIBLE so it keeps its layout space; unlike the safety card, all four
        // value views stay visible here.
        location.setVisibility(INVISIBLE);
        name1.setText(R.string.name_inlet_quality);
        name2.setText(R.string.name_outlet_quality);
        name3.setText(R.string.water_filter_life_start);
        name4.setText(R.string.name_water_temp);
        value1.setText(empty);
        value2.setText(empty);
        value3.setText(empty);
        value4.setText(empty);
        status1.setText(empty);
        status2.setText(empty);
        status3.setText(empty);
        status4.setText(empty);
    }

    @Override
    protected CharSequence getTitleText() {
        return context.getString(R.string.wisdom_water);
    }

    @Override
    protected void refreshUI() {

    }

    @Override
    protected int getDirection() {
        // Returns the same value as WaterUnSelectedCardView.
        return 4371;
    }
}
