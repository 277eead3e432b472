/*
 * Turns device status reports into on-screen reminders, calling the reminder dialogs only when a
 * watched value changes from the one last seen for that device. Each report enters through the
 * public onDeviceReport, which checks the login flag and hands the device to the private overload
 * on the Android main thread. That overload handles alarms first, then sends devices with a compat
 * extension to the washing-machine path and air-conditioner types to deviceReport and
 * airConditionCare. Last-seen values live in per-device maps keyed by device id, and the first
 * value seen for a device becomes its baseline. destroy empties those maps.
 */
package com.galdarix.uhome.uplustv.seasia.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galdarix.uhome.core.DeviceUtils;
import com.galdarix.uhome.core.devices.AllDeviceWashMachine;
import com.galdarix.uhome.core.devices.data.remote.AllDeviceWashMachineCmdManager;
import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.device.LogicEngineDevice;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.RemindUtil;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceNotification implements UpDeviceListener{
    /**
     * A single shared instance, created lazily by either getInstance overload.
     */
    private static DeviceNotification instance;
    /**
     * Application context used by the no-argument getInstance and by the alarm dialog. init must
     * run before the first no-argument getInstance call, because the constructor reads this
     * context.
     */
    private static Context mContext;
    private static final String TAG = DeviceNotification.class.getSimpleName();
    /**
     * Stores the application context rather than the caller's context, and creates the alarm map
     * that the alarm methods read.
     */
    private DeviceNotification(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mPreAlarmMap = new HashMap<String, ArrayList<String>>();
    }

    public static void init(Context context){
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads calling it at the same time cannot each build an instance.
     */
    public static synchronized DeviceNotification getInstance() {
        if(null == instance) {
            instance = new DeviceNotification(mContext);
        }
        return instance;
    }

    /**
     * The context is used only when the instance does not exist yet. Later calls ignore it and
     * return the existing instance.
     */
    public static synchronized DeviceNotification getInstance(Context context) {
        if(null == instance) {
            instance = new DeviceNotification(context);
        }
        return instance;
    }

    /**
     * Each of these maps holds the last value seen per device id. A missing entry means nothing
     * has been recorded yet, and most checks treat that case as "store a baseline, show nothing".
     */
    private Map<String, String> powerMap = new HashMap<>();
    private Map<String, Object> modeMap = new HashMap<>();
    private Map<String, String> temperatureMap = new HashMap<String, String>();
    private Map<String, String> humidityMap = new HashMap<String, String>();
    private Map<String, Boolean> washStageMap = new HashMap<String, Boolean>();
    private Map<String, Boolean> smallWashStageMap = new HashMap<String, Boolean>();
    private Map<String, String> washTipMap = new HashMap<String, String>();
    private Map<String, String> smallWashTipMap = new HashMap<String, String>();
    private Map<String, String> ovenBakeMap = new HashMap<String, String>();
    private Map<String, String> waterPurifierMap = new HashMap<String, String>();
    private Map<String, String> waterSoftMap = new HashMap<String, String>();

    /**
     * The power state is kept as the string "true" or "false". For example, the first report
     * stores "true" with no dialog. A later report of false differs, so it shows the off dialog
     * and stores "false". A repeated false shows nothing.
     */
    private void createDeviceOnOffNotification(DevCard devCard, Boolean isPowerOn) {
        String deviceId = devCard.getDeviceInfo().getDeviceId();
        String preIsPowerOn = powerMap.get(deviceId);
        String nowIsPowerOn = isPowerOn + "";
        Log.d(TAG, deviceId + " preIsPowerOn:" + preIsPowerOn + ",nowIsPowerOn:" + nowIsPowerOn);
        if(TextUtils.isEmpty(preIsPowerOn)) {
            powerMap.put(deviceId, nowIsPowerOn);
        } else if(!preIsPowerOn.equals(nowIsPowerOn)) {
            Log.d(TAG, deviceId + (isPowerOn ? " device is open!" : " device is off!"));
            if(isPowerOn){
                RemindUtil.getInstance().showDeviceStatusOnRemindDialog(devCard);
            } else {
                RemindUtil.getInstance().showDeviceStatusOffRemindDialog(devCard);
            }
            powerMap.put(deviceId, nowIsPowerOn);
        }
    }

    /**
     * Empty or null readings are ignored, so a missing attribute neither clears nor replaces the
     * stored baseline.
     */
    private void createDeviceTemperatureChangeNotification(DevCard devCard, String nowTemperature) {
        if(TextUtils.isEmpty(nowTemperature)) {
            return;
        }
        String deviceId = devCard.getDeviceInfo().getDeviceId();
        Object preTemperature = temperatureMap.get(deviceId);
        Log.d(TAG, deviceId + " preTemperature:" + preTemperature + ",nowTemperature:" + nowTemperature);
        if(preTemperature == null) {
            temperatureMap.put(deviceId, nowTemperature);
        } else if(!preTemperature.equals(nowTemperature)) {
            Log.d(TAG, deviceId + " device temperature is change!");
            RemindUtil.getInstance().showDeviceStatusTemperatureChangeRemindDialog(devCard);
            temperatureMap.put(deviceId, nowTemperature);
        }
    }

    /**
     * Follows the same rule as the temperature check: an empty reading is skipped, the first value
     * is stored silently, and a later different value shows the dialog and becomes the new
     * baseline.
     */
    private void createDeviceHumidityChangeNotification(DevCard devCard, String nowHumidity) {
        if(TextUtils.isEmpty(nowHumidity)) {
            return;
        }
        String deviceId = devCard.getDeviceInfo().getDeviceId();
        Object preHumidity = humidityMap.get(deviceId);
        Log.d(TAG, deviceId + " preHumidity:" + preHumidity + ",nowHumidity:" + nowHumidity);
        if(preHumidity == null) {
            humidityMap.put(deviceId, nowHumidity);
        } else if(!preHumidity.equals(nowHumidity)) {
            Log.d(TAG, deviceId + " device humidity is change!");
            RemindUtil.getInstance().showDeviceStatusHumidityChangeRemindDialog(devCard);
            humidityMap.put(deviceId, nowHumidity);
        }
    }

    /**
     * The mode is kept as an Object and compared with equals, so it counts as changed only when
     * the attribute value is not equal to the stored one.
     */
    private void createDeviceModeChangeNotification(DevCard devCard, Object nowMode) {
        String deviceId = devCard.getDeviceInfo().getDeviceId();
        Object preMode = modeMap.get(deviceId);
        Log.d(TAG, deviceId + " preIsModeChange:" + preMode + ",nowIsModeChange:" + nowMode);
        if(preMode == null) {
            modeMap.put(deviceId, nowMode);
        } else if(!preMode.equals(nowMode)) {
            Log.d(TAG,deviceId + " device mode is change!");
            RemindUtil.getInstance().showDeviceStatusModeChangeRemindDialog(devCard);
            modeMap.put(deviceId, nowMode);
        }
    }

    /**
     * A finish is counted only when a stage flips to true after a stored value exists. For
     * example, stored false followed by now true gives finish, while a first-ever true only
     * records the value. Either tub flipping to true gives a single dialog. A null second stage,
     * as in the single-tub case, skips the second tub entirely.
     */
    private void createWashFinishNotification(DevCard devCard, Boolean nowWashStage, Boolean nowSmallWashStage) {
        String deviceId = devCard.getDeviceInfo().getDeviceId();
        Boolean preWashStage = washStageMap.get(deviceId);
        Boolean finish = false;
        Log.d(TAG, deviceId + " preWashStage:" + preWashStage + ",stage:" + nowWashStage);
        if(preWashStage == null) {
            washStageMap.put(deviceId, nowWashStage);
        } else if(!preWashStage.equals(nowWashStage)) {
            if(nowWashStage) {
                finish = true;
            }
            washStageMap.put(deviceId, nowWashStage);
        }
        if(nowSmallWashStage != null) {
            Boolean preSmallWashStage = smallWashStageMap.get(deviceId);
            Log.d(TAG, deviceId + " preSmallWashStage:" + preSmallWashStage + ",smallStage:" + nowSmallWashStage);
            if(preSmallWashStage == null) {
                smallWashStageMap.put(deviceId, nowSmallWashStage);
            } else if(!preSmallWashStage.equals(nowSmallWashStage)) {
                if(nowSmallWashStage) {
                    finish = true;
                }
                smallWashStageMap.put(deviceId, nowSmallWashStage);
            }
        }
        if(finish) {
            Log.d(TAG, deviceId + " wash finish!");
            RemindUtil.getInstance().showDeviceStatusFinishRemindDialog(devCard);
        }
    }

    /**
     * Unlike the other checks, a missing stored tip counts as a change. A recognised tip that is
     * already present on the first report shows a dialog straight away. Only the three listed tip
     * values open a dialog, each with its own code. Any other value is stored silently.
     */
    private void createWashTipNotification(DevCard devCard, String nowWashTip, String nowSmallWashTip) {
        String deviceId = devCard.getDeviceInfo().getDeviceId();
        String preWashTip = washTipMap.get(deviceId);
        Boolean washTipChange = false;
        Log.d(TAG, deviceId + " preTip:" + preWashTip + ",tip:" + nowWashTip);
        if(preWashTip != null && preWashTip.equals(nowWashTip)) {
            washTipChange = false;
        } else {
            washTipChange = true;
            washTipMap.put(deviceId, nowWashTip);
        }
        if(washTipChange) {
            if(AllDeviceWashMachine.WashTipMessage.TIP_MESSAGE_XDJ.toString().equals(nowWashTip)){
                RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1018);
            } else if(AllDeviceWashMachine.WashTipMessage.TIP_MESSAGE_RSJ.toString().equals(nowWashTip)){
                RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1019);
            } else if(AllDeviceWashMachine.WashTipMessage.TIP_MESSAGE_XDJ_RSJ.toString().equals(nowWashTip)){
                RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1020);
            }
        }


        // The second tub is checked only when a value is passed. It uses its own map, so the two
        // tubs never hide each other's changes.
        if(nowSmallWashTip != null) {
            String preSmallWashTip = smallWashTipMap.get(deviceId);
            Boolean smallWashTipChange = false;
            Log.d(TAG, deviceId + " preSmallTip:" + preSmallWashTip + ",smallTip:" + nowSmallWashTip);
            if(preSmallWashTip != null && preSmallWashTip.equals(nowSmallWashTip)) {
                smallWashTipChange = false;
            } else {
                smallWashTipChange = true;
                smallWashTipMap.put(deviceId, nowSmallWashTip);
            }
            if(smallWashTipChange) {
                if(AllDeviceWashMachine.WashTipMessage.TIP_MESSAGE_XDJ.toString().equals(nowSmallWashTip)){
                    RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1018);
                } else if(AllDeviceWashMachine.WashTipMessage.TIP_MESSAGE_RSJ.toString().equals(nowSmallWashTip)){
                    RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1019);
                } else if(AllDeviceWashMachine.WashTipMessage.TIP_MESSAGE_XDJ_RSJ.toString().equals(nowSmallWashTip)){
                    RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1020);
                }
            }
        }
    }

    /**
     * The flags choose which checks run. Nothing happens if the engine device is missing, offline,
     * or has no onOffStatus attribute. While onOffStatus is "true", the selected power,
     * temperature, humidity and mode checks run. Otherwise only the power check runs, so
     * temperature, humidity and mode baselines stay as they were while the device is off.
     */
    private void deviceReport(DevCard devCard, boolean isOnOff, boolean isMode, boolean isTemperature, boolean isHumidity) {
        LogicEngineDevice device = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());
        if(device == null){
            return;
        }
        if(device.getDeviceStatus() == UpDeviceStatus.OFFLINE){
            return;
        }
        Attribute attributeOnOffStatus = device.getEngineAttributeByName("onOffStatus");
        if(attributeOnOffStatus == null) {
            return;
        }
        String on = "true";
        if(on.equals(attributeOnOffStatus.getValue())){
            if(isOnOff){
                createDeviceOnOffNotification(devCard, true);
            }
            if(isTemperature){
                Attribute attributeTargetTemperature = device.getEngineAttributeByName("targetTemperature");
                if(attributeTargetTemperature != null){
                    createDeviceTemperatureChangeNotification(devCard, attributeTargetTemperature.getValue());
                }
            }
            if(isHumidity){
                Attribute attributeTargetHumidity = device.getEngineAttributeByName("targetHumidity");
                if(attributeTargetHumidity != null){
                    createDeviceHumidityChangeNotification(devCard, attributeTargetHumidity.getValue());
                }
            }
            if(isMode){
                Attribute attributeOperationMode = device.getEngineAttributeByName("operationMode");
                if(attributeOperationMode != null){
                    createDeviceModeChangeNotification(devCard, attributeOperationMode.getValue());
                }
            }
        } else {
            if(isOnOff){
                createDeviceOnOffNotification(devCard, false);
            }
        }
    }

    /**
     * The same guards as deviceReport apply: a missing engine device, an offline device, or no
     * onOffStatus attribute stops the method.
     */
    private void airConditionCare(DevCard devCard) {
        LogicEngineDevice device = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());
        if(device == null){
            return;
        }
        if(device.getDeviceStatus() == UpDeviceStatus.OFFLINE){
            return;
        }
        Attribute attributeOnOffStatus = device.getEngineAttributeByName("onOffStatus");
        if(attributeOnOffStatus == null) {
            return;
        }
        String on = "true";
        if(on.equals(attributeOnOffStatus.getValue())){
            return;
        }
        // DeviceDataFilter returns an int. A value of 1 or 2 each selects its own reminder code,
        // and any other value shows nothing from this step.
        int i = DeviceDataFilter.deviceTemperatureChange(devCard);
        if(i == 1) {
            //安全、舒适
            RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1001);
        } else if(i == 2) {
            //温度警告
            RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1002);
        }
        if(DeviceDataFilter.airConditionDataChange(devCard)) {
            //空调开启
            RemindUtil.getInstance().showDeviceDataOnRemindDialog(devCard, 1006);
        }
    }

    /**
     * Reports are dropped when the stored "is_login" flag is false or missing. The lambda calls
     * the private one-argument overload, not this method. Because of observeOn, that overload and
     * the maps it touches run on the Android main thread.
     */
    @Override
    public void onDeviceReport(int what, UpDevice upDevice) {
        if(!PreferencesUtils.getInstance().getBoolean("is_login", false)) {
            return;
        }
        Observable.just(upDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((upDevice1 ->{onDeviceReport(upDevice1);}));

    }

    /**
     * The device is looked up by its id through getDevCardByMac. Cards that are missing, not
     * prepared, or have no provider are skipped.
     */
    private void onDeviceReport(UpDevice upDevice) {
        String deviceId = upDevice.deviceId();
        DevCard devCard = DeviceManager.getInstance().getDevCardByMac(deviceId);
        if(devCard == null) {
            return;
        }
        if(!devCard.isPrepared() || (devCard.getProvider() == null)) {
            return;
        }
        // When the device is in ALARM status, new alarm codes are reported. In any other status
        // its stored alarm list is dropped, so an alarm that comes back later is treated as new
        // again.
        if(devCard.getProvider().getDeviceStatus() == UpDeviceStatus.ALARM){
            createAlarmsNotification(devCard);
        }else{
            String mac = devCard.getDeviceInfo().deviceId();
            if(mPreAlarmMap.containsKey(mac)) {
                mPreAlarmMap.remove(mac);
            }
        }
        // Devices with a compat extension take only the single-device path and return, so they
        // never reach the type switch below.
        if(DeviceUtil.getUpcompatDeviceExtend(devCard.getDeviceInfo().getDevice()) != null) {
            onSingleDeviceReport(devCard);
            return;
        }
        String type = devCard.getDeviceInfo().getTypeId();
        int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(type);
        WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(type);

        uSDKDeviceTypeConst deviceType =  DeviceUtil.getDeviceTypeConst(mainTypeCode);

        // Only the three air-conditioner types are handled. They run the power, mode and
        // temperature checks, then the care check. Every other type gets no reminder here.
        switch (deviceType) {
            case SPLIT_AIRCONDITION:
            case PACKAGE_AIRCONDITION:
            case COMMERCIAL_AIRCONDITION:
                // 开关、模式、温度变化
                deviceReport(devCard, true, true, true, false);
                // 安全、舒适、 开启
                airConditionCare(devCard);
                break;
            default:
                break;
        }
    }

    /**
     * Only washing machines are handled, and the cast relies on the type-id check above. Nothing
     * is done until the device reports ready, or while power is not enabled, so no baselines are
     * stored in those states.
     */
    private void onSingleDeviceReport(DevCard devCard) {
        String type = devCard.getDeviceInfo().getTypeId();
        UpDevice upDevice = devCard.getDeviceInfo().getDevice();
        if(!upDevice.isReady()) {
            return;
        }

        if(DeviceUtils.isWashMachineByTypeId(type)) {
            AllDeviceWashMachine machine = (AllDeviceWashMachine) upDevice;
            // Double-tub machines report upper and lower tubs separately. Single-tub machines pass
            // only the upper values with null for the second tub.
            if(AllDeviceWashMachineCmdManager.getInstance().isDouble(type) && machine.isPowerEnable()) { //双槽
                //洗衣结束
                Boolean upWashFinish = machine.isEndWashUp();
                Boolean downWashFinish = machine.isEndWashDown();
                createWashFinishNotification(devCard, upWashFinish, downWashFinish);

                //洗衣提示、告警
                String upWashTip = machine.getUpTipMessage().toString();
                String downWashTip = machine.getDownTipMessage().toString();
                createWashTipNotification(devCard, upWashTip, downWashTip);
            } else if(machine.isPowerEnable()){ //单槽
                //洗衣结束
                Boolean washFinish = machine.isEndWashUp();
                createWashFinishNotification(devCard, washFinish, null);

                //洗衣提示、告警
                String wahsTip = machine.getUpTipMessage().toString();
                createWashTipNotification(devCard, wahsTip, null);
            }
            return;
        }
    }

    /**
     * New codes are worked out against the stored list before that list is replaced. The stored
     * value is a copy, so later changes to the provider's list do not change it.
     */
    private void createAlarmsNotification(DevCard devCard){
        if(devCard == null){
            return;
        }
        UpDeviceStatus deviceStatus = devCard.getProvider().getDeviceStatus();
        String deviceId = devCard.getDeviceInfo().getDeviceId();
        if(TextUtils.isEmpty(deviceId) || deviceStatus == UpDeviceStatus.OFFLINE){
            return;
        }
        List<String> alarmList = devCard.getProvider().getAlarmEnumList();
        if(alarmList == null || alarmList.isEmpty()){
            return;
        }
        //new alarm code
        List<String> newAlarm = getNewAlarmList(deviceId, alarmList);
        //send
        sendDeviceAlarmsNotification(devCard, newAlarm);
        //save alarm code
        mPreAlarmMap.put(deviceId, new ArrayList<String>(alarmList));
    }

    /**
     * Returns the caller's list itself when nothing is stored or the stored list is empty.
     * Otherwise it returns a new list of the codes not seen before. For example, stored [A, B] and
     * current [B, C] give [C]. Stored [A, B] and current [A] give an empty list, so no dialog is
     * shown.
     */
    private List<String> getNewAlarmList(String deviceId, List<String> alarmList){
        List<String> newAlarm = new ArrayList<>();
        if(!mPreAlarmMap.containsKey(deviceId)){
            newAlarm = alarmList;
            return newAlarm;
        }

        List<String> preList = mPreAlarmMap.get(deviceId);
        if(preList.isEmpty()){
            newAlarm = alarmList;
            return newAlarm;
        }

        for(String alarmCode : alarmList){
            if(!preList.contains(alarmCode)){
                newAlarm.add(alarmCode);
            }
        }
        return newAlarm;
    }

    /**
     * Last alarm codes per device id. Created in the constructor and filled by
     * createAlarmsNotification.
     */
    private HashMap<String, ArrayList<String>> mPreAlarmMap = null;

    /**
     * Shows one generic alarm message whatever the number of new codes, and nothing when the list
     * is empty.
     */
    private void sendDeviceAlarmsNotification(DevCard devCard, List<String> alarmList){
        if(devCard == null || alarmList == null || alarmList.isEmpty()){
            return;
        }
        RemindUtil.getInstance(mContext).showDeviceAlarmRemindDialog(devCard,mContext.getString(R.string.device_alarm_info));
    }

    /**
     * Resets all per-device baselines listed here, so the next report for each device is treated
     * as its first.
     */
    public void destroy() {
        powerMap.clear();
        modeMap.clear();
        temperatureMap.clear();
        humidityMap.clear();
        washStageMap.clear();
        smallWashStageMap.clear();
        ovenBakeMap.clear();
        waterPurifierMap.clear();
        waterSoftMap.clear();
        mPreAlarmMap.clear();
    }
}
