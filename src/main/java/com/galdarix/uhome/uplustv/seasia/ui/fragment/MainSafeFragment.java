/*
 * Shows the security page of the smart-home screen: four sensor panels (infrared, gas, smoke and
 * water immersion) plus a background image. onCreateView looks up every panel's views and keeps
 * them in fields. onStart then resets each panel to its reminder state: the status block is hidden
 * and a reminder text is shown in the default pop colour and background. The class also supplies
 * the base class's mapping from device status to an online or offline icon, and recycle frees the
 * background bitmap when the parent asks.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplustv.seasia.R;

/**
 * 描述:主界面安防页面
 */

public class MainSafeFragment extends BaseSmartHomeFragment {

    /**
     * Each sensor panel has the same six views: an alarm row holding the reminder text, a reminder
     * block and a status block (the init methods show one and hide the other), and a status text
     * and icon. All are filled in onCreateView, which must run before onStart reads them.
     */
    private LinearLayout infraredSensorAlarmContainer;
    private FrameLayout infraredSensorRemindContainer;
    private FrameLayout infraredSensorStatusContainer;
    private TextView tvInfraredSensorAlarm;
    private TextView tvInfraredSensorStatus;
    private View ivInfraredSensorStatus;

    private LinearLayout gasSensorAlarmContainer;
    private FrameLayout gasSensorRemindContainer;
    private FrameLayout gasSensorStatusContainer;
    private TextView tvGasSensorAlarm;
    private TextView tvGasSensorStatus;
    private View ivGasSensorStatus;

    private LinearLayout smokeSensorAlarmContainer;
    private FrameLayout smokeSensorRemindContainer;
    private FrameLayout smokeSensorStatusContainer;
    private TextView tvSmokeSensorAlarm;
    private TextView tvSmokeSensorStatus;
    private View ivSmokeSensorStatus;

    /**
     * The panel without a sensor prefix is the water-immersion one, as initWaterImmersionData
     * fills it.
     */
    private LinearLayout sensorAlarmContainer;
    private FrameLayout sensorRemindContainer;
    private FrameLayout sensorStatusContainer;
    private TextView tvSensorAlarm;
    private TextView tvSensorStatus;
    private View ivSensorStatus;

    /**
     * Background image whose bitmap recycle frees. The field is set to null once the bitmap has
     * been freed.
     */
    private ImageView ivBg;

    public MainSafeFragment() {

    }

    public static MainSafeFragment newInstance() {
        Bundle args = new Bundle();
        MainSafeFragment mainSafeFragment = new MainSafeFragment();
        mainSafeFragment.setArguments(args);
        return mainSafeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, leaving attachment to the fragment manager. Every field
        // below comes from this root, so an id missing from the layout leaves its field null, and
        // the matching init method then throws in onStart.
        View rootView = inflater.inflate(R.layout.fragment_main_safe, container, false);

        ivInfraredSensorStatus = rootView.findViewById(R.id.ivInfraredSensorStatus);
        tvInfraredSensorStatus = (TextView) rootView.findViewById(R.id.tvInfraredSensorStatus);
        infraredSensorStatusContainer = (FrameLayout) rootView.findViewById(R.id.infraredSensorStatusContainer);
        tvInfraredSensorAlarm = (TextView) rootView.findViewById(R.id.tvInfraredSensorAlarm);
        infraredSensorAlarmContainer = (LinearLayout) rootView.findViewById(R.id.infraredSensorAlarmContainer);
        infraredSensorRemindContainer = (FrameLayout) rootView.findViewById(R.id.infraredSensorRemindContainer);

        ivGasSensorStatus = rootView.findViewById(R.id.ivGasSensorStatus);
        tvGasSensorStatus = (TextView) rootView.findViewById(R.id.tvGasSensorStatus);
        gasSensorStatusContainer = (FrameLayout) rootView.findViewById(R.id.gasSensorStatusContainer);
        tvGasSensorAlarm = (TextView) rootView.findViewById(R.id.tvGasSensorAlarm);
        gasSensorAlarmContainer = (LinearLayout) rootView.findViewById(R.id.gasSensorAlarmContainer);
        gasSensorRemindContainer = (FrameLayout) rootView.findViewById(R.id.gasSensorRemindContainer);

        ivSmokeSensorStatus = rootView.findViewById(R.id.ivSmokeSensorStatus);
        tvSmokeSensorStatus = (TextView) rootView.findViewById(R.id.tvSmokeSensorStatus);
        smokeSensorStatusContainer = (FrameLayout) rootView.findViewById(R.id.smokeSensorStatusContainer);
        tvSmokeSensorAlarm = (TextView) rootView.findViewById(R.id.tvSmokeSensorAlarm);
        smokeSensorAlarmContainer = (LinearLayout) rootView.findViewById(R.id.smokeSensorAlarmContainer);
        smokeSensorRemindContainer = (FrameLayout) rootView.findViewById(R.id.smokeSensorRemindContainer);

        ivSensorStatus = rootView.findViewById(R.id.ivSensorStatus);
        tvSensorStatus = (TextView) rootView.findViewById(R.id.tvSensorStatus);
        sensorStatusContainer = (FrameLayout) rootView.findViewById(R.id.sensorStatusContainer);
        tvSensorAlarm = (TextView) rootView.findViewById(R.id.tvSensorAlarm);
        sensorAlarmContainer = (LinearLayout) rootView.findViewById(R.id.sensorAlarmContainer);
        sensorRemindContainer = (FrameLayout) rootView.findViewById(R.id.sensorRemindContainer);
        ivBg = (ImageView) rootView.findViewById(R.id.bg);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not once, so each time the page is started again all four panels
        // return to their reminder state.
        initInfraredSensorData();
        initGasSensorData();
        initSmokeSensorData();
        initWaterImmersionData();
    }

    @Override
    protected void showAlarmPop(DevCard deviceCard, String emsInfo) {

    }

    @Override
    protected int getImageResIdByDeviceStates(UpDeviceStatus deviceState) {
        // Defaults to the offline icon; only RUNNING and STANDBY switch to the online one, so
        // every other status shows offline. A null status throws NullPointerException from the
        // enum switch.
        int deviceStateResId = R.drawable.home_device_pop_status_offline;
        switch (deviceState) {
            case RUNNING:
            case STANDBY:
                deviceStateResId = R.drawable.home_device_pop_status_online;
                break;
        }
        return deviceStateResId;
    }

    /**
     * 红外传感器数据
     */
    private void initInfraredSensorData() {
        // The status block is hidden and the reminder block shown, so only the reminder is visible
        // for this panel.
        infraredSensorStatusContainer.setVisibility(View.GONE);
        infraredSensorRemindContainer.setVisibility(View.VISIBLE);

        // getActivity() is dereferenced here, so this must run while the fragment is attached, as
        // it is during onStart.
        int focusColor = getActivity().getResources().getColor(R.color.home_device_default_pop);
        tvInfraredSensorAlarm.setText(getActivity().getString(R.string.remind_safe_infraredsensor));
        tvInfraredSensorAlarm.setTextColor(focusColor);
        infraredSensorAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }

    /**
     * 燃气传感器数据
     */
    private void initGasSensorData() {
        // Same steps as the infrared panel, using the gas reminder string.
        gasSensorStatusContainer.setVisibility(View.GONE);
        gasSensorRemindContainer.setVisibility(View.VISIBLE);

        int focusColor = getActivity().getResources().getColor(R.color.home_device_default_pop);
        tvGasSensorAlarm.setText(getActivity().getString(R.string.remind_safe_gassensor));
        tvGasSensorAlarm.setTextColor(focusColor);
        gasSensorAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }

    /**
     * 烟雾传感器数据
     */
    private void initSmokeSensorData() {
        // Same steps again, using the smoke reminder string.
        smokeSensorStatusContainer.setVisibility(View.GONE);
        smokeSensorRemindContainer.setVisibility(View.VISIBLE);

        int focusColor = getActivity().getResources().getColor(R.color.home_device_default_pop);
        tvSmokeSensorAlarm.setText(getActivity().getString(R.string.remind_safe_smokesensor));
        tvSmokeSensorAlarm.setTextColor(focusColor);
        smokeSensorAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }

    /**
     * 水浸传感器数据
     */
    private void initWaterImmersionData() {
        // Same steps for the water-immersion panel, which uses the unprefixed views and the plain
        // sensor reminder string.
        sensorStatusContainer.setVisibility(View.GONE);
        sensorRemindContainer.setVisibility(View.VISIBLE);

        int focusColor = getActivity().getResources().getColor(R.color.home_device_default_pop);
        tvSensorAlarm.setText(getActivity().getString(R.string.remind_safe_sensor));
        tvSensorAlarm.setTextColor(focusColor);
        sensorAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Calls the inherited stopTimer after the base teardown of the view.
        stopTimer();
    }

    @Override
    public void recycle() {
        if (ivBg != null) {
            // Assumes the image holds a BitmapDrawable. Another drawable type throws
            // ClassCastException, and an image with no drawable throws NullPointerException.
            Bitmap bitmap = ((BitmapDrawable) ivBg.getDrawable()).getBitmap();
            // Recycles only a live bitmap. ivBg is cleared only in this branch, so a bitmap
            // already recycled elsewhere leaves the field set, and later calls pass through here
            // doing nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                ivBg = null;
            }
        }
    }
}
