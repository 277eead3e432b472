/*
 * Home panel for air devices, with rows for a purifier, a fresh-air unit and an air conditioner.
 * onStart puts all three rows into their default reminder look. It then polls DeviceManager's air
 * device list every two seconds on the main thread. Only the air-conditioner row is updated from
 * that list: one air conditioner is picked by status, and the row shows its status text and image
 * or its alarm state. The poll is replaced on each onStart and stopped in onDestroyView, and
 * recycle frees the background bitmap.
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
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainAirFragment extends BaseSmartHomeFragment {

    private View ivPurifierStatus;
    private TextView tvPurifierStatus;
    private FrameLayout purifierStatusContainer;
    private TextView tvPurifierAlarm;
    private LinearLayout purifierAlarmContainer;
    private FrameLayout purifierRemindContainer;

    private View ivAirFreshStatus;
    private TextView tvAirFreshStatus;
    private FrameLayout airFreshStatusContainer;
    private TextView tvAirFreshAlarm;
    private LinearLayout airFreshAlarmContainer;
    private FrameLayout airFreshRemindContainer;

    private View ivAirConditionerStatus;
    private TextView tvAirConditionerStatus;
    private FrameLayout airConditionerStatusContainer;
    private TextView tvAirConditionerAlarm;
    private LinearLayout airConditionerAlarmContainer;
    private FrameLayout airConditionerRemindContainer;

    private ImageView ivBg;

	/**
	 * The arguments bundle is empty, and nothing in this class reads it.
	 */
	public static MainAirFragment newInstance() {
		Bundle args = new Bundle();
		MainAirFragment fragment = new MainAirFragment();
		fragment.setArguments(args);
		return fragment;
	}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once and kept in fields. They are used by onStart and by the timer,
        // which run only while this view exists.
        View rootView = inflater.inflate(R.layout.fragment_main_air, container, false);

        ivPurifierStatus = rootView.findViewById(R.id.ivPurifierStatus);
        tvPurifierStatus = (TextView) rootView.findViewById(R.id.tvPurifierStatus);
        purifierStatusContainer = (FrameLayout) rootView.findViewById(R.id.purifierStatusContainer);
        tvPurifierAlarm = (TextView) rootView.findViewById(R.id.tvPurifierAlarm);
        purifierAlarmContainer = (LinearLayout) rootView.findViewById(R.id.purifierAlarmContainer);
        purifierRemindContainer = (FrameLayout) rootView.findViewById(R.id.purifierRemindContainer);

        ivAirFreshStatus = rootView.findViewById(R.id.ivAirFreshStatus);
        tvAirFreshStatus = (TextView) rootView.findViewById(R.id.tvAirFreshStatus);
        airFreshStatusContainer = (FrameLayout) rootView.findViewById(R.id.airFreshStatusContainer);
        tvAirFreshAlarm = (TextView) rootView.findViewById(R.id.tvAirFreshAlarm);
        airFreshAlarmContainer = (LinearLayout) rootView.findViewById(R.id.airFreshAlarmContainer);
        airFreshRemindContainer = (FrameLayout) rootView.findViewById(R.id.airFreshRemindContainer);

        ivAirConditionerStatus = rootView.findViewById(R.id.ivAirConditionerStatus);
        tvAirConditionerStatus = (TextView) rootView.findViewById(R.id.tvAirConditionerStatus);
        airConditionerStatusContainer = (FrameLayout) rootView.findViewById(R.id.airConditionerStatusContainer);
        tvAirConditionerAlarm = (TextView) rootView.findViewById(R.id.tvAirConditionerAlarm);
        airConditionerAlarmContainer = (LinearLayout) rootView.findViewById(R.id.airConditionerAlarmContainer);
        airConditionerRemindContainer = (FrameLayout) rootView.findViewById(R.id.airConditionerRemindContainer);

        ivBg = (ImageView) rootView.findViewById(R.id.bg);
        
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();

        // Resets each row to its reminder look before the first tick. That tick comes at once,
        // since the interval has no initial delay.
        initAirConditionerData();
        initPurifierData();
        initAirFreshData();

        startTimer();
    }

    private void startTimer() {
        // Disposes any earlier poll and alarm stream so repeated onStart calls never stack
        // subscriptions.
        stopTimer();
        // Ticks at 0, 2000, 4000 ms and so on. observeOn moves the list read and the view updates
        // onto the main thread.
        disposable = Observable.interval(0, 2000, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        List<DevCard> devices = DeviceManager.getInstance().getAirDevCardList();
                        refreshDeviceState(devices);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An exception in the tick consumer, such as from a null device list, ends
                        // the interval and lands here. Polling restarts only with the next
                        // startTimer.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Only the air-conditioner row is driven by device data. The purifier and fresh-air rows keep
     * the reminder set in onStart.
     */
    private void refreshDeviceState(List<DevCard> devices) {
        refreshAirConditionState(devices);
    }

    private void refreshAirConditionState(List<DevCard> devices) {
        DevCard offlineDevice = null;
        DevCard alarmDevice = null;
        DevCard onlineDevice = null;
        DevCard standbyDevice = null;

        // Skips devices whose type is not an air conditioner; each device needs non-null info and
        // provider. Priority here is alarm, then running, then standby, then offline. The first
        // alarm device stops the scan; otherwise the last device of each status counts. For
        // [OFFLINE X, STANDBY Y], Y is shown as standby. With no air conditioner, the row goes
        // back to its reminder.
        for (DevCard device : devices) {
            if (!DeviceUtil.isAirCondition(device.getDeviceInfo().getTypeId())) {
                continue;
            }
            UpDeviceStatus deviceStatus = device.getProvider().getDeviceStatus();

            if (deviceStatus == UpDeviceStatus.ALARM) {

                alarmDevice = device;
                break;
            } else if (deviceStatus == UpDeviceStatus.RUNNING) {

                onlineDevice = device;
            } else if (deviceStatus == UpDeviceStatus.OFFLINE) {

                offlineDevice = device;
            } else if (deviceStatus == UpDeviceStatus.STANDBY) {

                standbyDevice = device;
            }
        }

        if (alarmDevice != null) {
            refreshAirConditionState(alarmDevice);
        } else if (onlineDevice != null) {
            refreshAirConditionState(onlineDevice);
        } else if (standbyDevice != null) {
            refreshAirConditionState(standbyDevice);
        } else if (offlineDevice != null) {
            refreshAirConditionState(offlineDevice);
        } else {
            initAirConditionerData();
        }
    }

    private void refreshAirConditionState(DevCard device) {
        UpDeviceStatus deviceStatus = device.getProvider().getDeviceStatus();

        // An alarm swaps the status view for the reminder view in alarm colors. The text comes
        // later from showAlarmPop, so with no alarm codes it keeps its previous text.
        if (deviceStatus == UpDeviceStatus.ALARM) {
            airConditionerStatusContainer.setVisibility(View.GONE);
            airConditionerRemindContainer.setVisibility(View.VISIBLE);
            
            int color = getActivity().getResources().getColor(R.color.home_device_alarm_pop);
            tvAirConditionerAlarm.setTextColor(color);
            airConditionerAlarmContainer.setBackgroundResource(R.drawable.bg_status_alarm_pop);
            
            // Runs on every two-second tick while the alarm lasts, restarting the alarm emission
            // each time.
            createAlarms(device);
        } else {
            airConditionerStatusContainer.setVisibility(View.VISIBLE);
            airConditionerRemindContainer.setVisibility(View.GONE);

            // Running and standby both show the online text but get separate images. Offline, or
            // any other status, shows offline.
            int textResId = getTextResIdByDeviceStatus(deviceStatus);
            tvAirConditionerStatus.setText(textResId);

            int imageResId = getImageResIdByDeviceStates(deviceStatus);
            ivAirConditionerStatus.setBackgroundResource(imageResId);
        }
    }
    
	/**
	 * Default look: reminder text in the default color on the default background, with the status
	 * view hidden.
	 */
	private void initAirConditionerData() {
		airConditionerStatusContainer.setVisibility(View.GONE);
		airConditionerRemindContainer.setVisibility(View.VISIBLE);
		
		int color = getActivity().getResources().getColor(R.color.home_device_default_pop);
		tvAirConditionerAlarm.setText(getActivity().getString(R.string.remind_air_conditioner));
		tvAirConditionerAlarm.setTextColor(color);
		airConditionerAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }
    
    private void initPurifierData() {
    	purifierStatusContainer.setVisibility(View.GONE);
    	purifierRemindContainer.setVisibility(View.VISIBLE);
		
		int color = getActivity().getResources().getColor(R.color.home_device_default_pop);
		tvPurifierAlarm.setText(getActivity().getString(R.string.remind_air_purifier));
		tvPurifierAlarm.setTextColor(color);
		purifierAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }
    
    private void initAirFreshData() {
		airFreshStatusContainer.setVisibility(View.GONE);
		airFreshRemindContainer.setVisibility(View.VISIBLE);
		
		int color = getActivity().getResources().getColor(R.color.home_device_default_pop);
		tvAirFreshAlarm.setText(getActivity().getString(R.string.remind_air_airfresh));
		tvAirFreshAlarm.setTextColor(color);
		airFreshAlarmContainer.setBackgroundResource(R.drawable.bg_status_default_pop);
    }

    /**
     * Every alarm, whichever device it came from, is written to the air-conditioner alarm text.
     */
    protected void showAlarmPop(DevCard devCard, String alarm) {
        showAlarmText(tvAirConditionerAlarm, alarm);
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops polling along with the view, so no tick touches views that are gone.
		stopTimer();
	}
	
	public void recycle() {
		if(ivBg!=null){
			// The background drawable must be a BitmapDrawable or this cast throws. A recycled
			// bitmap cannot be drawn again, so call this only when the background is no longer
			// shown.
			BitmapDrawable db=(BitmapDrawable) ivBg.getDrawable();
			Bitmap bm=db.getBitmap();
			  if (bm != null&&!bm.isRecycled()) {
				  bm.recycle();
				  // The field is cleared only when a bitmap was actually recycled.
				  ivBg=null;
			  }
		}
    }
}
