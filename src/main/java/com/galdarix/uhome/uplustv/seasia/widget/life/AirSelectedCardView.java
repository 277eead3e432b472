/*
 * Builds the expanded indoor-air card. The constructor inflates a five-row layout of name, value
 * and status text views, sets the names and blank placeholders, loads the temperature and humidity
 * unit strings, then refreshes once from the air device list held by DeviceManager. On each
 * refresh, DeviceUtil.getIndoorAirData turns that list into five strings in a fixed order:
 * temperature, humidity, PM2.5, CO2 and CH2O. Each reading drives one row: its value text, plus a
 * status text from the matching inherited status helper. A missing reading puts the shared empty
 * placeholder in both the value and the status.
 */
package com.galdarix.uhome.uplustv.seasia.widget.life;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.widget.base.BaseCardView;

import java.util.List;

public class AirSelectedCardView extends BaseCardView {

    /**
     * Row widgets bound in init: rows 1 to 5 hold temperature, humidity, PM2.5, CO2 and CH2O in
     * that order, matching indices 0 to 4 of the array from getIndoorAirData.
     */
    private TextView status1;
    private TextView status2;
    private TextView status3;
    private TextView status4;
    private TextView status5;
    private TextView name1;
    private TextView name2;
    private TextView name3;
    private TextView name4;
    private TextView name5;
    private TextView value1;
    private TextView value2;
    private TextView value3;
    private TextView value4;
    private TextView value5;
    private View layoutCo2;
    private View layoutCh2o;

    /**
     * Unit suffixes loaded once in the constructor; only the temperature and humidity values carry
     * a suffix, while the other three readings are shown bare.
     */
    private String temperatureUnit;
    private String humidityUnit;

    public AirSelectedCardView(@NonNull Context context) {
        this(context, null);
    }

    public AirSelectedCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirSelectedCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run first, because it binds every TextView that initUI and refreshUI write to;
        // reordering would throw a NullPointerException.
        init(context);
        // The units are read before refreshUI so the first refresh does not append null, which
        // string concatenation would render as the text "null".
        temperatureUnit = getContext().getString(R.string.temperature_unit);
        humidityUnit = getContext().getString(R.string.humidity_unit);
        initUI();
        refreshUI();
    }

    private void init(Context context) {
        // Inflated with no parent, so the root's layout width and height attributes are not
        // applied; the explicit LayoutParams passed to addView size the card from the
        // selected-card width and card height dimensions instead.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_air_selected_cardview,
                null, false);
        title = (TextView) layout.findViewById(R.id.title);
        imageView = (ImageView) layout.findViewById(R.id.bg);
        stroke = layout.findViewById(R.id.stroke);
        title.setText(getTitleText());
        status1 = (TextView) layout.findViewById(R.id.status1);
        status2 = (TextView) layout.findViewById(R.id.status2);
        status3 = (TextView) layout.findViewById(R.id.status3);
        status4 = (TextView) layout.findViewById(R.id.status4);
        status5 = (TextView) layout.findViewById(R.id.status5);
        name1 = (TextView) layout.findViewById(R.id.name1);
        name2 = (TextView) layout.findViewById(R.id.name2);
        name3 = (TextView) layout.findViewById(R.id.name3);
        name4 = (TextView) layout.findViewById(R.id.name4);
        name5 = (TextView) layout.findViewById(R.id.name5);
        value1 = (TextView) layout.findViewById(R.id.value1);
        value2 = (TextView) layout.findViewById(R.id.value2);
        value3 = (TextView) layout.findViewById(R.id.value3);
        value4 = (TextView) layout.findViewById(R.id.value4);
        value5 = (TextView) layout.findViewById(R.id.value5);
        stroke.setVisibility(GONE);
        addView(layout, new FrameLayout.LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.switch_card_select_width), getResources()
                .getDimensionPixelSize(R.dimen.switch_card_height)));

    }

    @Override
    protected CharSequence getTitleText() {
        return context.getString(R.string.wisdom_air);
    }

    /**
     * Rewrites every row on each call, so a reading that disappears between refreshes goes back to
     * the placeholder instead of keeping a stale value. The array must have at least five entries;
     * its length is not checked.
     */
    private void refreshDeviceUI(List<DevCard> devCards) {
        String[] indoorAirData = DeviceUtil.getIndoorAirData(devCards);
        String temperature = indoorAirData[0];
        String humidity = indoorAirData[1];
        String pm25 = indoorAirData[2];
        String co2 = indoorAirData[3];
        String ch2o = indoorAirData[4];
        // TextUtils.isEmpty is true for both null and "", so either case blanks both texts. For
        // example, a temperature of "26" shows "26" followed by the temperature_unit string, with
        // its status from getTempStatus("26", true).
        if (TextUtils.isEmpty(temperature)) {
            value1.setText(empty);
            status1.setText(empty);
        } else {
            value1.setText(temperature + temperatureUnit);
            status1.setText(getTempStatus(temperature, true));
        }
        if (TextUtils.isEmpty(humidity)) {
            value2.setText(empty);
            status2.setText(empty);
        } else {
            value2.setText(humidity + humidityUnit);
            status2.setText(getHumStatus(humidity, true));
        }
        if (TextUtils.isEmpty(pm25)) {
            value3.setText(empty);
            status3.setText(empty);
        } else {
            // PM2.5, CO2 and CH2O are shown without a unit, and a reading of "0" is displayed as
            // it is, whereas the unselected air card skips it.
            value3.setText(String.valueOf(pm25));
            status3.setText(getPm25Status(pm25, true));
        }
        if (TextUtils.isEmpty(co2)) {
            value4.setText(empty);
            status4.setText(empty);
        } else {
            value4.setText(String.valueOf(co2));
            status4.setText(getCo2Status(co2, true));
        }
        if (TextUtils.isEmpty(ch2o)) {
            value5.setText(empty);
            status5.setText(empty);
        } else {
            value5.setText(String.valueOf(ch2o));
            status5.setText(getCh2oStatus(ch2o, true));
        }
    }

    @Override
    protected void refreshUI() {
        // Fetches the current list from the DeviceManager singleton on every call rather than
        // caching it, so each refresh reflects the latest device data.
        refreshDeviceUI(DeviceManager.getInstance().getAirDevCardList());
    }

    @Override
    protected int getDirection() {
        // Returns the same value as AirUnSelectedCardView.
        return 4370;
    }

    /**
     * Sets the fixed row labels and blanks every value and status, so the card shows placeholders
     * until refreshDeviceUI writes readings.
     */
    private void initUI() {
        status1.setText(empty);
        status2.setText(empty);
        status3.setText(empty);
        status4.setText(empty);
        status5.setText(empty);
        name1.setText(R.string.name_temp);
        name2.setText(R.string.name_hum);
        name3.setText(R.string.name_pm25);
        name4.setText(R.string.name_co2);
        name5.setText(R.string.name_ch2o);
        value1.setText(empty);
        value2.setText(empty);
        value3.setText(empty);
        value4.setText(empty);
        value5.setText(empty);
    }
}
