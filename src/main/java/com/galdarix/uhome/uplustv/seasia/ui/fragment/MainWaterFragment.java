/*
 * Shows the water page of the smart-home screen: three appliance panels (water softener, water
 * purifier and water heater) plus a background image. onCreateView stores every panel view in
 * fields. onStart then resets each panel to its reminder state with the default pop colour and
 * background. recycle frees the background bitmap when the hosting fragment asks.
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

import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplustv.seasia.R;

/**
 * 描述:主界面用水页面
 */

public class MainWaterFragment extends BaseSmartHomeFragment {

    /**
     * Each appliance panel has the same six views: an alarm row with the reminder text, a reminder
     * block and a status block (the init methods show one and hide the other), and a status text
     * and icon.
     */
    private LinearLayout softAlarmContainer;
    private FrameLayout softRemindContainer;
    private FrameLayout softStatusContainer;
    private TextView tvSoftAlarm;
    private TextView tvSoftStatus;
    private View ivSoftStatus;

    private LinearLayout filterAlarmContainer;
    private FrameLayout filterRemindContainer;
    private FrameLayout filterStatusContainer;
    private TextView tvFilterAlarm;
    private TextView tvFilterStatus;
    private View ivFilterStatus;

    private LinearLayout heaterAlarmContainer;
    private FrameLayout heaterRemindContainer;
    private FrameLayout heaterStatusContainer;
    private TextView tvHeaterAlarm;
    private TextView tvHeaterStatus;
    private View ivHeaterStatus;

    /**
     * Background image whose bitmap recycle frees. The field is set to null once the bitmap has
     * been freed.
     */
    private ImageView ivBg;

    public MainWaterFragment() {

    }

    public static MainWaterFragment newInstance() {
        Bundle args = new Bundle();
        MainWaterFragment mainWaterFragment = new MainWaterFragment();
        mainWaterFragment.setArguments(args);
        return mainWaterFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, leaving attachment to the fragment manager. Any id missing
        // from the layout leaves its field null, and the matching init method then throws in
        // onStart.
        View rootView = inflater.inflate(R.layout.fragment_main_water, container, false);

        // The softener panel uses snake_case ids while the other two panels use camelCase, so the
        // layout must define both styles exactly as written here.
        ivSoftStatus = rootView.findViewById(R.id.iv_soft_status);
        tvSoftStatus = (TextView) rootView.findViewById(R.id.tv_soft_status);
        softStatusContainer = (FrameLayout) rootView.findViewById(R.id.soft_status_container);
        tvSoftAlarm = (TextView) rootView.findViewById(R.id.tv_soft_alarm);
        softAlarmContainer = (LinearLayout) rootView.findViewById(R.id.soft_alarm_container);
        softRemindContainer = (FrameLayout) rootView.findViewById(R.id.soft_remind_container);

        ivFilterStatus = rootView.findViewById(R.id.ivFilterStatus);
        tvFilterStatus = (TextView) rootView.findViewById(R.id.tvFilterStatus);
        filterStatusContainer = (FrameLayout) rootView.findViewById(R.id.filterStatusContainer);
        tvFilterAlarm = (TextView) rootView.findViewById(R.id.tvFilterAlarm);
        filterAlarmContainer = (LinearLayout) rootView.findViewById(R.id.filterAlarmContainer);
        filterRemindContainer = (FrameLayout) rootView.findViewById(R.id.filterRemindContainer);

        ivHeaterStatus = rootView.findViewById(R.id.ivHeaterStatus);
        tvHeaterStatus = (TextView) rootView.findViewById(R.id.tvHeaterStatus);
        heaterStatusContainer = (FrameLayout) rootView.findViewById(R.id.heaterStatusContainer);
        tvHeaterAlarm = (TextView) rootView.findViewById(R.id.tvHeaterAlarm);
        heaterAlarmContainer = (LinearLayout) rootView.findViewById(R.id.heaterAlarmContainer);
        heaterRemindContainer = (FrameLayout) rootView.findViewById(R.id.heaterRemindContainer);

        ivBg = (ImageView) rootView.findViewById(R.id.bg);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so each time the page is started again the three panels return to
        // their reminder state.
        initSoftData();
        initFilterData();
        initHeaterData();
    }

    @Override
    protected void showAlarmPop(DevCard deviceCard, String emsInfo) {

    }

    /**
     * 软水机数据
     */
    private void initSoftData() {
        // The status block is hidden and the reminder block shown, so only the reminder is visible
        // for the softener panel.
        softStatusContainer.setVisibility(View.GONE);
        softRemindContainer.setVisibility(View.VISIBLE);

        // getActivity() is dereferenced, so this must run while the fragment is attached, as it is
        // during onStart.
        int focusColor = getActivity().getResources().getColor(R.color.home_device_default_pop);
        tvSoftAlarm.setText(getActivity().getString(R.string.remind_water_soft));
        tvSoftAlarm.setTextColor(focusColor);
        softAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }

    /**
     * 净水机数据
     */
    private void initFilterData() {
        // Same steps as the softener panel, using the purifier reminder string.
        filterStatusContainer.setVisibility(View.GONE);
        filterRemindContainer.setVisibility(View.VISIBLE);

        int focusColor = getActivity().getResources().getColor(R.color.home_device_default_pop);
        tvFilterAlarm.setText(getActivity().getString(R.string.remind_water_filter));
        tvFilterAlarm.setTextColor(focusColor);
        filterAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }

    /**
     * 热水器数据
     */
    private void initHeaterData() {
        // Same steps again for the heater panel and its reminder string.
        heaterStatusContainer.setVisibility(View.GONE);
        heaterRemindContainer.setVisibility(View.VISIBLE);

        int focusColor = getActivity().getResources().getColor(R.color.home_device_default_pop);
        tvHeaterAlarm.setText(getActivity().getString(R.string.remind_water_heater));
        tvHeaterAlarm.setTextColor(focusColor);
        heaterAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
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
            // Recycles only a live bitmap. ivBg is cleared only here, so a bitmap already recycled
            // elsewhere leaves the field set, and later calls pass through doing nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                ivBg = null;
            }
        }
    }
}
