/*
 * Configures the expanded safety card on top of the four rows from BaseSelectedCardView. After the
 * base constructor builds the layout, the location view is hidden and the rows are labelled for
 * the infrared, water, gas and smoke sensors.
 */
package com.galdarix.uhome.uplustv.seasia.widget.life;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.widget.base.BaseSelectedCardView;

public class SafeSelectedCardView extends BaseSelectedCardView {

    public SafeSelectedCardView(@NonNull Context context) {
        this(context, null);
    }

    public SafeSelectedCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafeSelectedCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // INVISIBLE rather than GONE, so the location view still takes its space and the card
        // layout does not shift.
        location.setVisibility(INVISIBLE);
        initUI();
    }

    private void initUI() {
        status1.setText(empty);
        status2.setText(empty);
        status3.setText(empty);
        status4.setText(empty);
        name1.setText(R.string.infrared_sensor);
        name2.setText(R.string.water_sensor);
        name3.setText(R.string.gas_sensor);
        name4.setText(R.string.smoke_sensor);
        // Sensor rows show only a name and a status, so the value views are removed with GONE and
        // take no space.
        value1.setVisibility(GONE);
        value2.setVisibility(GONE);
        value3.setVisibility(GONE);
        value4.setVisibility(GONE);
    }

    @Override
    protected CharSequence getTitleText() {
        return context.getString(R.string.wisdom_safety);
    }

    @Override
    protected void refreshUI() {

    }

    @Override
    protected int getDirection() {
        // Returns the same value as SafeUnSelectedCardView.
        return 4372;
    }
}
