/*
 * Turns device events into toasts and stored push-message records for the current user. Callers
 * get a process-wide instance through init and getInstance. They then call a public show method,
 * which checks the card and posts a message code to a handler on the main looper; the code carries
 * either a MessageObject wrapper or the bare DevCard. The handler posts a runnable that routes the
 * event by remind type: air conditioners get on, off, mode, temperature, care and filter texts
 * built from their logic-engine attributes, wash machines on the standard-device path get finish
 * and tip texts, and supported cards get alarm texts. The static pushFlags array decides whether
 * recorded device and care messages also appear as toasts.
 */
package com.galdarix.uhome.uplustv.seasia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galdarix.uhome.core.DeviceUtils;
import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.device.LogicEngineDevice;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.data.TVMsgInfo;
import com.galdarix.uhome.uplustv.seasia.database.Persistence;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设备提醒工具类
 */
public class RemindUtil {
    private static final String TAG = RemindUtil.class.getSimpleName();
    /**
     * Application context used for every string resource and for the user lookup; it is written by
     * init and again by each constructor call.
     */
    private static Context sContext;
    /**
     * Created lazily by the synchronized getInstance overloads and cleared by destroy; the next
     * getInstance then builds a fresh instance with its own handler.
     */
    private static RemindUtil instance;
    /**
     * Formats the timestamp stored with each record; it is reached only from runnables run by the
     * main-looper handler.
     */
    private SimpleDateFormat sdf;

    /**
     * Bound to the main looper, so every reminder, database insert and toast runs on the UI
     * thread, whichever thread called a show method.
     */
    private MyHandler handler;

    /**
     * When index 0 is true, toasts are suppressed. Index 1 must be true for device-status toasts
     * and index 2 for care toasts. The default {false, true, true} therefore shows both kinds.
     * Messages are recorded before these flags are read, and alarm and filter toasts never read
     * them.
     */
    public static boolean[] pushFlags = {false, true, true};

    /**
     * Rebinds the static context, then creates the formatter and a main-looper handler that refers
     * back to this instance only weakly; the context argument must be non-null because it is
     * dereferenced here.
     */
    private RemindUtil(Context context) {
        sContext = context.getApplicationContext();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        handler = new MyHandler(this, Looper.getMainLooper());
    }

    /**
     * Stores the application context but creates no instance; it has to run before the no-arg
     * getInstance, whose constructor call dereferences this context.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public synchronized static RemindUtil getInstance() {
        if (instance == null) {
            instance = new RemindUtil(sContext);
        }
        return instance;
    }

    /**
     * Once an instance exists, the given context is ignored; it only matters for the first
     * creation.
     */
    public synchronized static RemindUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RemindUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops only the singleton reference. Queued messages can still run against the old instance
     * as long as it stays reachable, for example through a pending MessageObject.
     */
    public synchronized static void destroy() {
        Log.d(TAG, "Destroy RemindUtil");
        instance = null;
    }

    /**
     * Handler message codes. The private ones carry a MessageObject and are queued by the
     * dedicated show methods. The public ones (1001, 1002, 1006 and 1018 to 1020) carry a bare
     * DevCard and are meant for showDeviceDataOnRemindDialog.
     */
    private static final int MESSAGE_TYPE_DEVICE_STATUS_ON = 1010;
    private static final int MESSAGE_TYPE_DEVICE_STATUS_FINISH = 1011;
    private static final int MESSAGE_TYPE_DEVICE_ALARM = 1012;
    private static final int MESSAGE_TYPE_DEVICE_STATUS_MODE_CHANGE = 1014;
    private static final int MESSAGE_TYPE_DEVICE_STATUS_TEMPERATURE_CHANGE = 1015;
    private static final int MESSAGE_TYPE_DEVICE_STATUS_HUMIDITY_CHANGE = 1016;
    private static final int MESSAGE_TYPE_DEVICE_STATUS_OFF = 1017;
    public static final int MESSAGE_TYPE_DEVICE_STATUS_TIP_XDJ = 1018;
    public static final int MESSAGE_TYPE_DEVICE_STATUS_TIP_RSJ = 1019;
    public static final int MESSAGE_TYPE_DEVICE_STATUS_TIP_XDJ_RSJ = 1020;
    /**
     * 实际温度低报警
     */
    public static final int MESSAGE_TYPE_DEVICE_ACTUAL_TEMPERATURE_LOW = 1001;
    /**
     * 实际温度高报警
     */
    public static final int MESSAGE_TYPE_DEVICE_ACTUAL_TEMPERATURE_HIGH = 1002;
    /**
     * 空气净化器过滤时间为0时柜机报警
     */
    public static final int MESSAGE_TYPE_DEVICE_FILTER_AIR_CONDITION_0 = 1006;

    /**
     * 提醒类型
     */
    public enum DeviceStatusRemindType {
        /**
         * Each value selects a branch in the air-conditioner or wash-machine handler; neither has
         * a branch for HUMIDITY_CHANGE, so that type ends without a record or toast.
         */
        ON, OFF, MODE_CHANGE, TEMPERATURE_CHANGE, HUMIDITY_CHANGE, FINISH,
        //实际温度低
        ACTUAL_TEMP_LOW,
        //实际温度高
        ACTUAL_TEMP_HIGH,
        //空气净化器过滤时间为0时柜机的提醒
        FILTER_AIR_CONDITION_0,
        /**
         * These three are handled only on the wash-machine path, which shows one fixed text for
         * each.
         */
        TIP_XDJ, TIP_RSJ, TIP_XDJ_RSJ
        ;
    }

    /**
     * 提醒模式
     */
    public enum DeviceStatusRemindMode {
        /**
         * Derived from the operationMode attribute: 4 gives HOT, 1 COLD, 2 DEHUMI, 0 SMART, 6
         * AIR_SUPPLY, and any other non-empty value gives WORK.
         */
        DEHUMI, AIR_SUPPLY, COLD, HOT, SMART, WORK
    }

    /**
     * 是否是需要提醒的关怀消息
     */
    private static boolean isCareCaution(DeviceStatusRemindType type) {
        // Care types are recorded through insertCareMsg and gated by pushFlags[2] instead of
        // pushFlags[1].
        return type.equals(DeviceStatusRemindType.ACTUAL_TEMP_HIGH) || type.equals(DeviceStatusRemindType.ACTUAL_TEMP_LOW);
    }

    /**
     * 是否是需要提醒的过滤消息
     */
    private static boolean isFilterCaution(DeviceStatusRemindType type) {
        // Filter reminders are recorded as device messages and shown without consulting pushFlags.
        return type.equals(DeviceStatusRemindType.FILTER_AIR_CONDITION_0);
    }

    /**
     * 显示设备数据改变提醒
     *
     * @param obj  携带的数据
     * @param type 消息类型
     */
    public void showDeviceDataOnRemindDialog(DevCard obj, int type) {
        // Unlike the other show methods, the card is queued bare instead of wrapped. The handler
        // casts it to DevCard only for the ACTUAL_TEMPERATURE, FILTER and TIP codes, so a
        // MessageObject-based code passed here fails that cast, and a code matching no branch is
        // dropped.
        if (obj == null || obj.getDeviceInfo() == null) {
            return;
        }

        // obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
        // delivers it on the main looper.
        Message message = handler.obtainMessage();
        message.what = type;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * 显示设备开启提醒对话框
     *
     * @param devCard 设备卡片
     */
    public void showDeviceStatusOnRemindDialog(DevCard devCard) {
        if (devCard == null || devCard.getDeviceInfo() == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = MESSAGE_TYPE_DEVICE_STATUS_ON;
        // Wrapped so the handler's cast to MessageObject succeeds; the reminder itself is built
        // later on the main looper.
        message.obj = new MessageObject(devCard);
        handler.sendMessage(message);
    }

    /**
     * 显示设备关闭提醒对话框
     *
     * @param devCard 设备卡片
     */
    public void showDeviceStatusOffRemindDialog(DevCard devCard) {
        if (devCard == null || devCard.getDeviceInfo() == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = MESSAGE_TYPE_DEVICE_STATUS_OFF;
        // For air conditioners this leads to the short off toast, which has no temperature lines.
        message.obj = new MessageObject(devCard);
        handler.sendMessage(message);
    }

    /**
     * 显示设备模式变化的提醒对话框
     *
     * @param devCard 设备卡片
     */
    public void showDeviceStatusModeChangeRemindDialog(DevCard devCard) {
        if (devCard == null || devCard.getDeviceInfo() == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = MESSAGE_TYPE_DEVICE_STATUS_MODE_CHANGE;
        // For air conditioners this ends silently when operationMode is missing or is not 0, 1, 2,
        // 4 or 6.
        message.obj = new MessageObject(devCard);
        handler.sendMessage(message);
    }

    /**
     * 显示设备温度变化的提醒对话框
     *
     * @param devCard 设备卡片
     */
    public void showDeviceStatusTemperatureChangeRemindDialog(DevCard devCard) {
        if (devCard == null || devCard.getDeviceInfo() == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = MESSAGE_TYPE_DEVICE_STATUS_TEMPERATURE_CHANGE;
        // Produces the same toast layout as ON, with only the temperature-change heading swapped
        // in.
        message.obj = new MessageObject(devCard);
        handler.sendMessage(message);
    }

    /**
     * 显示设备湿度变化的提醒对话框
     *
     * @param devCard 设备卡片
     */
    public void showDeviceStatusHumidityChangeRemindDialog(DevCard devCard) {
        if (devCard == null || devCard.getDeviceInfo() == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = MESSAGE_TYPE_DEVICE_STATUS_HUMIDITY_CHANGE;
        // Neither device handler has a branch for HUMIDITY_CHANGE, so this request yields no toast
        // and no record.
        message.obj = new MessageObject(devCard);
        handler.sendMessage(message);
    }

    /**
     * 显示设备运行结束的提醒
     *
     * @param devCard 设备卡片
     */
    public void showDeviceStatusFinishRemindDialog(DevCard devCard) {
        if (devCard == null || devCard.getDeviceInfo() == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = MESSAGE_TYPE_DEVICE_STATUS_FINISH;
        // Only wash machines on the standard-device path react to FINISH; the air-conditioner
        // branch chain has no case for it.
        message.obj = new MessageObject(devCard);
        handler.sendMessage(message);
    }

    /**
     * 显示设备报警的提醒
     *
     * @param devCard 设备卡片
     */
    public void showDeviceAlarmRemindDialog(DevCard devCard, Object alarmText) {
        // alarmText is typed Object here, but the handler casts it to String, so a value of any
        // other type fails at that cast.
        if (devCard == null || devCard.getDeviceInfo() == null || alarmText == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = MESSAGE_TYPE_DEVICE_ALARM;
        // The alarm text travels in the wrapper's second slot.
        message.obj = new MessageObject(devCard, alarmText);
        handler.sendMessage(message);
    }

    /**
     * A non-static inner class, so each wrapper also holds its enclosing RemindUtil strongly while
     * the message waits in the queue.
     */
    public class MessageObject {
        private DevCard devCard;
        private Object object;

        public MessageObject(DevCard devCard) {
            super();
            this.devCard = devCard;
        }

        public MessageObject(DevCard devCard, Object object) {
            super();
            this.devCard = devCard;
            this.object = object;
        }

        public DevCard getDevCard() {
            return devCard;
        }

        public void setDevCard(DevCard devCard) {
            this.devCard = devCard;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }

    }

    /**
     * 显示设备状态的提醒
     */
    private void showDeviceStatusRemindMessage(DevCard devCard, DeviceStatusRemindType type) {
        // Runs on the main looper from a handler runnable; it is the single router for every type
        // except alarms.
        if (devCard == null || devCard.getDeviceInfo() == null) {
            return;
        }

        // Standard devices never reach the type-code switch below, and among them only wash
        // machines produce reminders.
        if (DeviceUtil.getUpcompatDeviceExtend(devCard.getDeviceInfo().getDevice()) != null) {//如果是标准设备，作单独处理
            showDeviceSingleStatusRemindMessage(devCard, type);
            return;
        }

        String typeId = devCard.getDeviceInfo().getTypeId();

        // The main type code parsed from the typeId picks the device family; only the three
        // air-conditioner families are handled.
        int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
        WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);
        uSDKDeviceTypeConst deviceType = DeviceUtil.getDeviceTypeConst(mainTypeCode);
        switch (deviceType) {
            case SPLIT_AIRCONDITION:
            case PACKAGE_AIRCONDITION:
            case COMMERCIAL_AIRCONDITION:
                showAirConditionDeviceStatusRemindMessage(devCard, type);
                break;
            // Any other device family produces nothing.
            default:
                break;
        }
    }

    /**
     * 专业机作单独提醒
     */
    private void showDeviceSingleStatusRemindMessage(DevCard devCard, DeviceStatusRemindType type) {
        // A standard device that is not a wash machine gets no reminder.
        if (DeviceUtils.isWashMachineByTypeId(devCard.getDeviceInfo().getTypeId())) {
            showWashMachineDeviceStatusRemindMessage(devCard, type);
            return;
        }
    }

    /**
     * Callers treat a null result as no reminder: it comes back when the display name is empty, or
     * when the type is not one of the two care types or the filter type.
     */
    private String getDataChangeText(DevCard devCard, DeviceStatusRemindType type) {
        // 设备显示名为空时不提醒
        if (TextUtils.isEmpty(devCard.getDeviceInfo().getBasic().getDisplayName())) {
            return null;
        }

        // 实际温度低于阀值提醒
        if (type == DeviceStatusRemindType.ACTUAL_TEMP_LOW) {
            return sContext.getString(R.string.air_quality_popup_low_temp);
        }
        // 实际温度高于阀值提醒
        else if (type == DeviceStatusRemindType.ACTUAL_TEMP_HIGH) {
            return sContext.getString(R.string.air_quality_popup_high_temp);
        }
        //空气净化器过滤时间为0时柜机的提醒
        else if (type == DeviceStatusRemindType.FILTER_AIR_CONDITION_0) {
            return sContext.getString(R.string.air_conditionor_0_percent_popup);
        }
        return null;
    }

    /**
     * 显示空调设备状态提醒消息
     */
    private void showAirConditionDeviceStatusRemindMessage(DevCard devCard, DeviceStatusRemindType type) {
        // The logic-engine view supplies all attribute values; without it nothing is recorded or
        // shown.
        LogicEngineDevice engineDevice = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());
        if (engineDevice == null) {
            return;
        }
        // Icon resource chosen from the typeId and passed to MToast with the text.
        int typeResId = DeviceUtil.getCardIconResIdByTypeId(devCard.getDeviceInfo().getTypeId());
        String deviceName = devCard.getDeviceInfo().getBasic().getDisplayName();
        String indoorTemperature = null, indoorTemperatureName = null;
        String targetTemperature = null, targetTemperatureName = null;
        DeviceStatusRemindMode remindMode = null;
        // Each temperature becomes the formatted value plus the unit string, or the placeholder
        // from formatText. It stays null when the attribute is missing or empty, and the toast
        // builders then omit that line.
        Attribute indoor_temperature = engineDevice.getEngineAttributeByName("indoorTemperature");
        if (indoor_temperature != null && !TextUtils.isEmpty(indoor_temperature.getValue())) {
            indoorTemperature = DeviceUtil.getFormatValue(indoor_temperature.getValue())
                    + sContext.getString(R.string.temperature_unit);
            indoorTemperature = formatText(indoorTemperature);
            indoorTemperatureName = sContext.getString(R.string.indoor_temperature);
        }

        Attribute target_temperature = engineDevice.getEngineAttributeByName("targetTemperature");
        if (target_temperature != null && !TextUtils.isEmpty(target_temperature.getValue())) {
            targetTemperature = DeviceUtil.getFormatValue(target_temperature.getValue())
                    + sContext.getString(R.string.temperature_unit);
            targetTemperature = formatText(targetTemperature);
            targetTemperatureName = sContext.getString(R.string.setting_temperature);
        }

        // remindMode is worked out for every type, even those that do not show temperatures.
        Attribute mode = engineDevice.getEngineAttributeByName("operationMode");
        if (mode != null && !TextUtils.isEmpty(mode.getValue())) {
            switch (mode.getValue()) {
                case "4":
                    remindMode = DeviceStatusRemindMode.HOT;
                    break;
                case "1":
                    remindMode = DeviceStatusRemindMode.COLD;
                    break;
                case "2":
                    remindMode = DeviceStatusRemindMode.DEHUMI;
                    break;
                case "0":
                    remindMode = DeviceStatusRemindMode.SMART;
                    break;
                case "6":
                    remindMode = DeviceStatusRemindMode.AIR_SUPPLY;
                    break;
                default:
                    remindMode = DeviceStatusRemindMode.WORK;
                    break;
            }
        }

        // ON, TEMPERATURE_CHANGE and MODE_CHANGE share the temperature-line toast and differ only
        // in the heading string.
        if (DeviceStatusRemindType.ON.equals(type)) {
            showDeviceOnRemindMessage(typeResId,
                    String.format(sContext.getString(R.string.remind_device_on), deviceName),
                    indoorTemperature, indoorTemperatureName, targetTemperature, targetTemperatureName, remindMode);

        } else if (DeviceStatusRemindType.TEMPERATURE_CHANGE.equals(type)) {
            showDeviceOnRemindMessage(typeResId,
                    String.format(sContext.getString(R.string.remind_device_temperature_change), deviceName),
                    indoorTemperature, indoorTemperatureName, targetTemperature, targetTemperatureName, remindMode);

        } else if (DeviceStatusRemindType.MODE_CHANGE.equals(type)) {
            // Unlike remindMode, which falls back to WORK, the mode-change text needs a known
            // mode; a missing or unknown value returns before anything is recorded.
            if (mode == null || TextUtils.isEmpty(mode.getValue())) {
                return;
            }
            String modeName;
            switch (mode.getValue()) {
                case "4":
                    modeName = sContext.getString(R.string.heating);
                    break;
                case "1":
                    modeName = sContext.getString(R.string.refrigeration);
                    break;
                case "2":
                    modeName = sContext.getString(R.string.dehumidification);
                    break;
                case "0":
                    modeName = sContext.getString(R.string.intelligence);
                    break;
                case "6":
                    modeName = sContext.getString(R.string.wind);
                    break;
                default:
                    return;
            }
            showDeviceOnRemindMessage(typeResId,
                    String.format(sContext.getString(R.string.remind_device_mode_change), deviceName, modeName),
                    indoorTemperature, indoorTemperatureName, targetTemperature, targetTemperatureName, remindMode);

        } else if (DeviceStatusRemindType.OFF.equals(type)) {
            // OFF shows the heading alone, without temperature lines.
            showDeviceOffRemindMessage(typeResId,
                    String.format(sContext.getString(R.string.remind_device_off), deviceName));

        } else if (isCareCaution(type)) {
            // Care reminders go through getDataChangeText, so an empty display name suppresses
            // both the record and the toast.
            String dataChangeText = getDataChangeText(devCard, type);
            if (!TextUtils.isEmpty(dataChangeText)) {
                showDeviceCareRemindMessage(typeResId, dataChangeText, indoorTemperature, indoorTemperatureName,
                        targetTemperature, targetTemperatureName, remindMode);
            }

        } else if (isFilterCaution(type)) {
            String dataChangeText = getDataChangeText(devCard, type);
            if (!TextUtils.isEmpty(dataChangeText)) {
                // Recorded here because the filter builder does not record; this call sits outside
                // that builder's try block.
                insertDeviceMsg(dataChangeText);
                showDeviceFilterRemindMessage(typeResId, dataChangeText);
            }

        }
    }

    /**
     * 显示洗衣机设备状态提醒消息
     */
    private void showWashMachineDeviceStatusRemindMessage(DevCard devCard, DeviceStatusRemindType type) {
        // Repeats the caller's standard-device check, so a direct call for a non-standard device
        // returns early.
        if (DeviceUtil.getUpcompatDeviceExtend(devCard.getDeviceInfo().getDevice()) == null) {
            return;
        }

        int typeResId = DeviceUtil.getCardIconResIdByTypeId(devCard.getDeviceInfo().getTypeId());

        String format = "";
        // Each wash type maps to one fixed text with no device name, shown through the off-style
        // builder, so it is recorded and gated by pushFlags[0] and pushFlags[1]; types such as ON
        // or OFF do nothing here.
        if (DeviceStatusRemindType.FINISH.equals(type)) {
            format = sContext.getString(R.string.remind_device_wash_finish);
            showDeviceOffRemindMessage(typeResId, format);
        } else if (DeviceStatusRemindType.TIP_XDJ.equals(type)) {
            format = sContext.getString(R.string.remind_device_wash_xdj_tip);
            showDeviceOffRemindMessage(typeResId, format);
        } else if (DeviceStatusRemindType.TIP_RSJ.equals(type)) {
            format = sContext.getString(R.string.remind_device_wash_rsj_tip);
            showDeviceOffRemindMessage(typeResId, format);
        } else if (DeviceStatusRemindType.TIP_XDJ_RSJ.equals(type)) {
            format = sContext.getString(R.string.remind_device_wash_xdj_rsj_tip);
            showDeviceOffRemindMessage(typeResId, format);
        }
    }

    // 含无效温度值（-1000）时显示占位符
    private String formatText(String text) {
        // Substring match. A formatted value of -1000 followed by the unit contains "-1000" and
        // becomes "- -"; any other text passes through unchanged.
        if (text.contains(String.valueOf(-1000))) {
            return "- -";
        }
        return text;
    }

    /**
     * 显示设备卡片报警的提醒
     */
    private void showDevCardAlarmRemindMessage(DevCard devCard, String alarmText) {
        // An empty display name or empty alarm text drops the alarm after the icon has been
        // resolved.
        int typeResId = DeviceUtil.getCardIconResIdByTypeId(devCard.getDeviceInfo().getTypeId());

        String deviceDisplayName = devCard.getDeviceInfo().getBasic().getDisplayName();
        if (TextUtils.isEmpty(deviceDisplayName) || TextUtils.isEmpty(alarmText)) {
            return;
        }

        // Alarms are neither recorded nor gated by pushFlags; the builder prefixes the remind_warm
        // string.
        showDeviceAlarmRemindMessage(typeResId, alarmText);
    }

    private void showDeviceOnRemindMessage(int typeresId, String text, String indoorTemperature,
                                           String indoorTemperatureName, String targetTemperature, String targetTemperatureName, DeviceStatusRemindMode remindMode) {
        try {
            // Recording comes first, so the message is stored even when the flags suppress the
            // toast. An exception anywhere in the try, including in the insert, is caught and
            // skips the toast.
            insertDeviceMsg(text);
            // 开启设备提醒总开关
            if (pushFlags[0]) {
                return;
            }
            // 开启设备状态变更开关
            if (!pushFlags[1]) {
                return;
            }

            String showString = text;
            // 设置当前温度
            if (!TextUtils.isEmpty(indoorTemperature) && !TextUtils.isEmpty(indoorTemperatureName)) {
                // Example: with heading T, indoor name N1 and value V1, and target name N2 and
                // value V2, the toast reads T, then "N1：V1", then "N2：V2" on separate lines; a
                // line is left out when its name or value is empty.
                showString += "\n" + indoorTemperatureName + "：" + indoorTemperature + "";
            }

            // 设置目标温度
            if (!TextUtils.isEmpty(targetTemperature) && !TextUtils.isEmpty(targetTemperatureName)) {
                showString += "\n" + targetTemperatureName + "：" + targetTemperature + "";
            }

            MToast.makeToast(showString, 3000, typeresId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as showDeviceOnRemindMessage, but it records through insertCareMsg and is gated
     * by pushFlags[2] instead of pushFlags[1].
     */
    private void showDeviceCareRemindMessage(int typeresId, String text, String indoorTemperature,
                                             String indoorTemperatureName, String targetTemperature, String targetTemperatureName, DeviceStatusRemindMode remindMode) {
        try {
            insertCareMsg(text);
            // 开启设备提醒总开关
            if (pushFlags[0]) {
                return;
            }
            // 开启关怀状态变更开关
            if (!pushFlags[2]) {
                return;
            }

            String showString = text;
            // 设置当前温度
            if (!TextUtils.isEmpty(indoorTemperature) && !TextUtils.isEmpty(indoorTemperatureName)) {
                showString += "\n" + indoorTemperatureName + "：" + indoorTemperature + "";
            }

            // 设置目标温度
            if (!TextUtils.isEmpty(targetTemperature) && !TextUtils.isEmpty(targetTemperatureName)) {
                showString += "\n" + targetTemperatureName + "：" + targetTemperature + "";
            }

            MToast.makeToast(showString, 3000, typeresId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain-text variant used for OFF and for every wash-machine reminder: it records the text,
     * applies pushFlags[0] and pushFlags[1], then shows the text alone.
     */
    private void showDeviceOffRemindMessage(int typeId, String text) {
        try {
            insertDeviceMsg(text);
            // 开启设备提醒总开关
            if (pushFlags[0]) {
                return;
            }
            // 开启设备状态变更开关
            if (!pushFlags[1]) {
                return;
            }
            MToast.makeToast(text, 3000, typeId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示设备卡片报警的提醒
     */
    private void showDeviceAlarmRemindMessage(DevCard devCard, String alarmText) {
        // Entry point for the alarm runnable; only cards that DeviceUtil.isSupportDevCard accepts
        // can get an alarm toast.
        if (devCard == null || devCard.getDeviceInfo() == null) {
            return;
        }

        if (DeviceUtil.isSupportDevCard(devCard)) {
            showDevCardAlarmRemindMessage(devCard, alarmText);
        }
    }

    /**
     * Overload keyed by icon id; it only builds and shows the toast and catches any failure.
     */
    private void showDeviceAlarmRemindMessage(int typeId, String alarmText) {
        try {
            MToast.makeToast(sContext.getString(R.string.remind_warm) + alarmText, 3000, typeId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the filter text with no flag checks; the caller records it before calling.
     */
    private void showDeviceFilterRemindMessage(int typeId, String alarmText) {
        try {
            MToast.makeToast(alarmText, 3000, typeId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //消息记录到数据库
    private void insertDeviceMsg(String text) {
        // Every record is stored under the current user's id and stamped with the local time in
        // the formatter's yyyy-MM-dd HH:mm:ss pattern.
        String userid = UserManager.getInstance(sContext).getCurrentUser().getId();
        String date = sdf.format(new Date());
        // The first argument is "000" here and "033" in insertCareMsg; that code is the only
        // difference between the two insert methods.
        TVMsgInfo msgInfo = new TVMsgInfo("000", date, text, "");
        Persistence.getInstance().insertPushMsg(userid, msgInfo);
    }

    private void insertCareMsg(String text) {
        String userid = UserManager.getInstance(sContext).getCurrentUser().getId();
        String date = sdf.format(new Date());
        TVMsgInfo msgInfo = new TVMsgInfo("033", date, text, "");
        Persistence.getInstance().insertPushMsg(userid, msgInfo);
    }

    /**
     * A static nested class that holds its owner weakly, so the handler alone does not keep a
     * RemindUtil alive; messages for a collected instance are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<RemindUtil> weakReference;

        public MyHandler(RemindUtil obj, Looper looper) {
            super(looper);

            weakReference = new WeakReference<>(obj);
        }

        /**
         * Each branch casts msg.obj to match its code and posts a runnable back onto this same
         * handler, so the reminder runs on a later pass of the main looper rather than inside this
         * dispatch.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The owner is resolved once here, and the runnables capture that strong reference
            // until they run.
            final RemindUtil remindUtil = weakReference.get();
            if (remindUtil == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            // Codes that match no branch fall through and are ignored.
            if (MESSAGE_TYPE_DEVICE_STATUS_ON == msg.what) {
                // The branches through the alarm code expect a MessageObject: ON, OFF,
                // MODE_CHANGE, TEMPERATURE_CHANGE, HUMIDITY_CHANGE, FINISH and ALARM.
                final MessageObject messageObject = (RemindUtil.MessageObject) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(messageObject.getDevCard(), DeviceStatusRemindType.ON);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_STATUS_OFF == msg.what) {
                final MessageObject messageObject = (RemindUtil.MessageObject) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(messageObject.getDevCard(), DeviceStatusRemindType.OFF);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_STATUS_MODE_CHANGE == msg.what) {
                final MessageObject messageObject = (RemindUtil.MessageObject) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(messageObject.getDevCard(), DeviceStatusRemindType.MODE_CHANGE);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_STATUS_TEMPERATURE_CHANGE == msg.what) {
                final MessageObject messageObject = (RemindUtil.MessageObject) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(messageObject.getDevCard(), DeviceStatusRemindType.TEMPERATURE_CHANGE);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_STATUS_HUMIDITY_CHANGE == msg.what) {
                final MessageObject messageObject = (RemindUtil.MessageObject) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(messageObject.getDevCard(), DeviceStatusRemindType.HUMIDITY_CHANGE);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_STATUS_FINISH == msg.what) {
                final MessageObject messageObject = (RemindUtil.MessageObject) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(messageObject.getDevCard(), DeviceStatusRemindType.FINISH);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_ALARM == msg.what) {
                final MessageObject messageObject = (RemindUtil.MessageObject) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The alarm goes to the DevCard overload, which checks card support before
                        // any toast is shown.
                        remindUtil.showDeviceAlarmRemindMessage(messageObject.getDevCard(), (String) messageObject.getObject());
                    }
                });
            }// 实际温度低于阀值提醒
            else if (MESSAGE_TYPE_DEVICE_ACTUAL_TEMPERATURE_LOW == msg.what) {
                // From here on msg.obj is a bare DevCard, which matches what
                // showDeviceDataOnRemindDialog queues.
                final DevCard devCard = (DevCard) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(devCard, DeviceStatusRemindType.ACTUAL_TEMP_LOW);
                    }
                });
            }
            // 实际温度高于阀值提醒
            else if (MESSAGE_TYPE_DEVICE_ACTUAL_TEMPERATURE_HIGH == msg.what) {
                final DevCard devCard = (DevCard) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(devCard, DeviceStatusRemindType.ACTUAL_TEMP_HIGH);
                    }
                });
            }
            //空气净化器过滤时间为0时柜机的提醒
            else if (MESSAGE_TYPE_DEVICE_FILTER_AIR_CONDITION_0 == msg.what) {
                final DevCard devCard = (DevCard) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(devCard, DeviceStatusRemindType.FILTER_AIR_CONDITION_0);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_STATUS_TIP_XDJ == msg.what) {
                // The three tip codes produce output only for wash machines on the standard-device
                // path.
                final DevCard devCard = (DevCard) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(devCard, DeviceStatusRemindType.TIP_XDJ);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_STATUS_TIP_RSJ == msg.what) {
                final DevCard devCard = (DevCard) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(devCard, DeviceStatusRemindType.TIP_RSJ);
                    }
                });
            } else if (MESSAGE_TYPE_DEVICE_STATUS_TIP_XDJ_RSJ == msg.what) {
                final DevCard devCard = (DevCard) msg.obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        remindUtil.showDeviceStatusRemindMessage(devCard, DeviceStatusRemindType.TIP_XDJ_RSJ);
                    }
                });
            }
        }
    }

}
