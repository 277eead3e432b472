/*
 * Builds the compact indoor-air card, which shows a single status line instead of five rows. Each
 * refresh pulls the air device list from DeviceManager and splits it with
 * DeviceUtil.getIndoorAirData into temperature, humidity, PM2.5, CO2 and CH2O strings. It then
 * writes the status of the first usable reading into the inherited value view.
 */
package com.galdarix.uhome.uplustv.seasia.widget.life;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.widget.base.BaseUnSelectedCardView;

import java.util.List;

public class AirUnSelectedCardView extends BaseUnSelectedCardView {

    public AirUnSelectedCardView(Context context) {
        this(context, null);
    }

    public AirUnSelectedCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirUnSelectedCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
        value.setText(empty);
        // Refreshes at the end of construction so the card shows current data when first
        // displayed.
        refreshUI();
    }

    @Override
    protected void refreshUI() {
        refreshDeviceUI(DeviceManager.getInstance().getAirDevCardList());
    }

    @Override
    protected CharSequence getTitleText() {
        return context.getString(R.string.wisdom_air);
    }

    /**
     * A reading that is null, empty or exactly "0" is skipped, except temperature, which only
     * needs to be non-empty. For example, pm25 "0", co2 "" and ch2o "40" shows getCh2oStatus("40",
     * false). Only a status is shown, never the number itself. The helpers get false as their
     * second argument, while the selected card passes true.
     */
    private void refreshDeviceUI(List<DevCard> devCards) {
        String[] indoorAirData = DeviceUtil.getIndoorAirData(devCards);
        String temperature = indoorAirData[0];
        String humidity = indoorAirData[1];
        String pm25 = indoorAirData[2];
        String co2 = indoorAirData[3];
        String ch2o = indoorAirData[4];

        // Show the first available reading in priority order: PM2.5, CO2, CH2O, humidity, temperature
        if (!TextUtils.isEmpty(pm25) && !"0".equals(pm25)) {
            value.setText(getPm25Status(pm25, false));
        } else if (!TextUtils.isEmpty(co2) && !"0".equals(co2)) {
            value.setText(getCo2Status(co2, false));
        } else if (!TextUtils.isEmpty(ch2o) && !"0".equals(ch2o)) {
            value.setText(getCh2oStatus(ch2o, false));
        } else if (!TextUtils.isEmpty(humidity) && !"0".equals(humidity)) {
            value.setText(getHumStatus(humidity, false));
        } else if (!TextUtils.isEmpty(temperature)) {
            value.setText(getTempStatus(temperature, false));
        } else {
            value.setText(empty);
        }
    }

    @Override
    protected int getDirection() {
        // Returns the same value as AirSelectedCardView.
        return 4370;
    }

    private void initUI() {

    }
}
