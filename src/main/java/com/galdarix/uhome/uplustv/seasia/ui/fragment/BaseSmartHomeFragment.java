/*
 * Shared base for smart-home fragments. It holds a polling subscription that a subclass starts
 * plus an alarm subscription, maps device status to display text and images, and picks one device
 * to show. createAlarms sends each alarm code of a device to the subclass's showAlarmPop on the
 * main thread and replaces any alarm emission still running. stopTimer cancels both subscriptions.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplustv.seasia.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSmartHomeFragment extends Fragment {

	/**
	 * Set by subclasses for their polling timer; stopTimer disposes it and clears it.
	 */
	protected Disposable disposable;
	
	private Disposable alarmDisposable;
	
	protected int size = -1;
	
	/**
	 * 停止定时器的运行
	 */
	protected void stopTimer() {
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}
		disposableAlarm();//-告警气泡提示信息取消订阅
	}
	

	/**
	 * 报警弹出气泡
	 */
	protected void createAlarms(final DevCard devCard) {
		if (devCard == null || devCard.getProvider() == null) {
			return;
		}
		// Works on a copy of the provider's alarm list.
		final List<String> alarms = new ArrayList<>();
        List<String> alarmEnumList = devCard.getProvider().getAlarmEnumList();
        if (alarmEnumList == null) {
            return;
        }
        for (String strValue : alarmEnumList) {
            alarms.add(strValue);
        }
		// With no alarms nothing is emitted, and any previous alarm subscription is left running.
		if (alarms.isEmpty()) {
			return;
		}
		// Cancels the previous emission so repeated calls never run two alarm streams at once.
		disposableAlarm();//-告警气泡提示信息取消订阅
        // Each code reaches showAlarmPop in list order on the main thread. With three codes the
        // subclass sees three calls, and the last one's effect remains.
        alarmDisposable = Flowable.fromIterable(alarms)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String alarm) {
                        showAlarmPop(devCard, alarm);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
	}
	private void disposableAlarm() {
		if (alarmDisposable != null) {
            alarmDisposable.dispose();
        }
	}

	protected abstract void showAlarmPop(DevCard devCard, String alarm);
	
	//显示告警文字
	protected void showAlarmText(TextView tvAlarm, String alarm) {
		
		// Only checks that alarm is non-empty. The text shown is the fixed device_alarm_info
		// string, not the code.
		if (!TextUtils.isEmpty(alarm)) {
			String errorInfo = getActivity().getString(R.string.device_alarm_info);
			tvAlarm.setVisibility(View.VISIBLE);
			tvAlarm.setText(errorInfo);
		} else {
			tvAlarm.setVisibility(View.GONE);
		}
	}
	
	//通过设备状态获取设备显示文字资源id
	protected int getTextResIdByDeviceStatus(UpDeviceStatus deviceStatus) {
		
		int textResId = R.string.offline;
		
		// deviceStatus must not be null, since a switch on a null enum throws
		// NullPointerException. Any status other than STANDBY or RUNNING, ALARM included, shows as
		// offline.
		switch (deviceStatus) {
		
        case STANDBY:
		case RUNNING:
			textResId = R.string.online;
			break;
			
		default:
			break;
		}
		
		return textResId;
	}
	
	//通过设备状态获取设备显示状态图片资源id
	protected int getImageResIdByDeviceStates(UpDeviceStatus deviceStatus) {
		int imageResId = R.drawable.home_device_pop_status_offline;
		
		// RUNNING and STANDBY get their own images; every other status uses the offline image.
		switch (deviceStatus) {
		
		case RUNNING:
			imageResId = R.drawable.home_device_pop_status_online;
			break;
        case STANDBY:
            imageResId = R.drawable.home_device_pop_status_standby;
            break;

		default:
			break;
		}
		
		return imageResId;
	}
	
	/**
	 * 根据设备状态获取首页显示的设备
	 */
	protected DevCard getDisplayDevice(List<DevCard> deviceList) {
		DevCard alarmDevice = null;
		DevCard offlineDevice = null;
		DevCard onlineDevice = null;
		DevCard standbyDevice = null;
		
		// Priority is alarm, then offline, then running, then standby. The first alarm device ends
		// the scan; for the other statuses the last matching device wins. For [RUNNING A, OFFLINE
		// B, RUNNING C] the result is B. An empty list returns null, and every device needs a
		// provider.
		for (DevCard device : deviceList) {
			UpDeviceStatus deviceStatus = device.getProvider().getDeviceStatus();
			
			if (deviceStatus == UpDeviceStatus.ALARM) {
				
				alarmDevice = device;
				break;
			} else if (deviceStatus == UpDeviceStatus.OFFLINE) {
				
				offlineDevice = device;
			} else if (deviceStatus == UpDeviceStatus.RUNNING) {
				
				onlineDevice = device;
			} else if (deviceStatus == UpDeviceStatus.STANDBY) {
                standbyDevice = device;
            }
		}
		
		if (alarmDevice != null) {
			return alarmDevice;
		}
		
		if (offlineDevice != null) {
			return offlineDevice;
		}
		
		if (onlineDevice != null) {
			return onlineDevice;
		}
		return standbyDevice;
	}
	
	/**
	 * Empty hook for subclasses that release resources.
	 */
	public void recycle() {
		
	}
}
