/*
 * Base for per-transport control services that keeps a reference-counted registry of devices and
 * turns module notifications into cached state and listener callbacks. An inner DeviceNotifier,
 * added to ControlBaseNotifier in the constructor, receives alarm, attribute and status pushes,
 * filters them by getModuleName(), updates the device in deviceMap and posts listener calls to the
 * main thread. Read, write and operation requests check the module and the device, build a
 * request, take a channel from the device and send it through RequestSender. Their response
 * handlers merge the channel and response errors and record trace data. Connect and disconnect run
 * on a background task and wait up to five seconds for the reply while holding the device's own
 * monitor, which the notifier also takes before it treats a device as connected. OnlineChecker
 * tracks devices that produced events and marks a device OFFLINE once it has been silent for ten
 * minutes.
 */
package com.galdarix.uhome.control.base.device;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.network.NetworkMonitorManager;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.DeviceIdUtils;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.AlarmListener;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.CommandCallback;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceAttribute2;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.DeviceTokenCallback;
import com.galdarix.uhome.control.base.api.DeviceTokenInfoCallback;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.handler.DeviceNotifier;
import com.galdarix.uhome.control.base.json.ControlBaseProtocol;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.DeviceStateReq;
import com.galdarix.uhome.control.base.json.req.NetworkQualityReq;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.NetworkQualityResp;
import com.galdarix.uhome.control.base.trace.OpTraceRecorder;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.trace.manager.TraceSource;
import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import com.galdarix.uhome.usdk.base.api.DeviceEntityFactory;
import com.galdarix.uhome.usdk.base.api.DeviceTypeInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SessionState;
import com.galdarix.uhome.usdk.base.api.ValueCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.message.RequestSender;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.service.SdkBaseService;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.base.util.RespErrorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * local、mqtt、ble模块基类。
 * 主要实现通用逻辑，
 */
public abstract class BaseControlService extends SdkBaseService {

    static {
        // 注册协议相关的方法
        ControlBaseProtocol.register();
    }

    /**
     * Every push handler here follows the same path: it ignores other modules and looks the device
     * up in deviceMap. Under the device monitor it drops the event unless the device is locked,
     * which only a successful connect sets. Listener calls are posted to the main thread with
     * copied collections.
     */
    private DeviceNotifier notifier = new DeviceNotifier() {
        @Override
        public void notifyAlarmChange(final String module, final String deviceId, List<Integer> subDevList, List<DeviceAlarm> deviceAlarmList) {
            if (!isModuleMatch(module)) {
                return;
            }

            uSDKLogger.d("BaseControlService:%s <%s> notifyDevAlarmChange:%s subDeviceList:%s",
                    module, deviceId, deviceAlarmList, (subDevList == null) ? "" : subDevList);
            AbsControlDevice dev = deviceMap.get(deviceId);
            if (dev == null) {
                uSDKLogger.d("No this device!!!");
                return;
            }

            // Checked under the same monitor that doConnect and doDisconnect hold, so an alarm
            // arriving during a connect waits until the lock flag is final.
            synchronized (dev.getSelf()) {
                if (!dev.isLocked()) {
                    uSDKLogger
                            .i("BaseControlService <%s> notifyDevAlarmChange:%s device is no onConnected so give up",
                                    deviceId, deviceAlarmList);
                    return;
                }
            }

            // The listener is read here on the push thread; a listener replaced after this point
            // does not receive this batch.
            final AlarmListener listener = dev.getStatusListener();
            dev.setDeviceInfos(deviceAlarmList);
            // A new list is handed to the main thread so later setDeviceInfos calls cannot change
            // what the listener receives.
            final ArrayList<DeviceAlarm> infos = new ArrayList<>(
                    dev.getDeviceInfos());
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyAlarmListener(listener, infos));

            if (!CollectionUtil.isNullOrEmpty(subDevList)) {
                // Reports sub numbers without a deviceMap entry through onSubdeviceAdd; sub
                // devices still absent from deviceMap afterwards are skipped by the loop below.
                addSubDevices(deviceId, subDevList);

                for (final Integer subDevice : subDevList) {
                    String subDeviceId = DeviceIdUtils.formatSubId(deviceId, subDevice);
                    final AbsControlDevice subDev = deviceMap.get(subDeviceId);
                    if (subDev == null) {
                        uSDKLogger.d("get sub dev fail deviceId<%s> subDevice<%s>", deviceId, subDevice);
                        continue;
                    }

					// An alarm naming a sub device counts as activity for it: trackDevice
					// refreshes its last online time, may move it to READY and keeps it under
					// offline checking.
					onlineChecker.trackDevice(subDev);
					// The sub device is given the parent's whole alarm list, not a subset for that
					// sub device.
					subDev.setDeviceInfos(deviceAlarmList);

                    final ArrayList<DeviceAlarm> subInfos = new ArrayList<>(
                            subDev.getDeviceInfos());
                    MainThreadExecutor.getInstance().runOnMainThread(() -> notifyAlarmListenerOf(subDev, subInfos));

                }

            }
        }

        // Runs on the main thread; a null listener means nobody is registered and the batch is
        // dropped.
        private void notifyAlarmListener(AlarmListener listener, ArrayList<DeviceAlarm> infos) {
            if(listener != null){
                listener.onAlarmsChanged(infos);
            }
        }

        // Unlike the parent path, the sub device listener is read on the main thread, when the
        // posted task runs.
        private void notifyAlarmListenerOf(AbsControlDevice subDev, ArrayList<DeviceAlarm> infos) {
            final AlarmListener subListener = subDev.getStatusListener();
            if(subListener != null){
                subListener.onAlarmsChanged(infos);
            }
        }

        // Splits long log text into 1800-character chunks, each with the logAttrChange- prefix.
        // For example, a 4000-character message logs as 1800, 1800 and 400 characters. A message
        // of 1800 characters or fewer is logged once without the prefix.
        void logAttrChange(String module, String deviceId, List<Integer> subDevList, List<DeviceAttribute2> deviceAttrs) {
            String msg = String.format("BaseControlService:%s <%s> notifyDevAttrChange:%s, subDevice:%s", module, deviceId, deviceAttrs, (subDevList == null) ? "" : subDevList);
            if (msg.length() <= 1800) {
                uSDKLogger.d(msg);
            } else {
                while (msg.length() > 1800) {
                    uSDKLogger.d("logAttrChange-" + msg.substring(0, 1800));
                    msg = msg.substring(1800);
                }
                uSDKLogger.d("logAttrChange-" + msg);
            }
        }

        // Logging happens before the device lookup, so attribute pushes for unknown devices still
        // appear in the log.
        @Override
        public void notifyAttrChange(String module, String deviceId, List<Integer> subDevList, List<DeviceAttribute2> deviceAttrList) {
            if (!isModuleMatch(module)) {
                return;
            }
            logAttrChange(module, deviceId, subDevList, deviceAttrList);

            AbsControlDevice dev = deviceMap.get(deviceId);
            if (dev == null) {
                uSDKLogger.e("No this device!!!");
                return;
            }

            // Same rule as for alarms: attribute pushes are dropped until a connect has set the
            // lock flag.
            synchronized (dev.getSelf()) {
                if (!dev.isLocked()) {
                    uSDKLogger
                            .i("BaseControlService <%s> notifyDevAttrChange:%s device is no onConnected so give up",
                                    deviceId, deviceAttrList);
                    return;
                }
            }

            // changedAttr collects only names that are new or whose value differs.
            // compareAttributes updates the map returned by getProperties() in place, so the
            // device cache is current before any listener runs.
            HashMap<String, DeviceAttribute2> changedAttr = new HashMap<>();
            Map<String, DeviceAttribute2> attributeMap = dev.getProperties();
            boolean isChanged = BaseControlService.this.compareAttributes(attributeMap, deviceAttrList, changedAttr, false);
            uSDKLogger.d("BaseControlService dev<%s> module<%s> notifyDevAttrChange: device attr is changed:%s", deviceId, module, isChanged);


            // 如果有任何属性改动
            if (isChanged) {
                // 回调属性变化
                final HashMap<String, DeviceAttribute2> attrMap = new HashMap<>(changedAttr);
                // The device is captured instead of its listener, so notifyAttrListener reads the
                // listener on the main thread.
                MainThreadExecutor.getInstance().runOnMainThread(() -> notifyAttrListener(dev, attrMap));
            }

            //检查属性列表是否已到，若到则device转为onReady
            if (BaseControlService.this.markReadyIfCached(dev)) {
                // Only a true result pauses the device timer. Once the device is READY its status
                // is no longer CONNECTED, so a later push passes markReadyIfCached again only
                // through the offline-code branch.
                BaseControlService.this.onDeviceReady(dev);
            }

            // Sub devices receive the parent's attribute list. Each one compares it against its
            // own cache with isSubDevList true, so the subDeviceList attribute is not stored on
            // them.
            if (!CollectionUtil.isNullOrEmpty(subDevList)) {
                addSubDevices(deviceId, subDevList);

                for (Integer subDevice : subDevList) {
                    String subDeviceId = DeviceIdUtils.formatSubId(deviceId, subDevice);
                    AbsControlDevice subDev = deviceMap.get(subDeviceId);
                    if (subDev == null) {
                        uSDKLogger.d("get sub dev fail deviceId<%s> subDevice<%s>", deviceId, subDevice);
                        continue;
                    }
                    HashMap<String, DeviceAttribute2> subChangedAttr  = new HashMap<>();
                    Map<String, DeviceAttribute2> subAttributeMap  = subDev.getProperties();
                    boolean subIsChanged = BaseControlService.this.compareAttributes(subAttributeMap, deviceAttrList, subChangedAttr, true);

                    final AlarmListener listener = subDev.getStatusListener();
                    final HashMap<String, DeviceAttribute2> subAttrMap = new HashMap<>(subChangedAttr);
                    // The task is posted even when nothing changed, and
                    // notifyAttrListenerIfChanged drops it then; the listener here was read on the
                    // push thread.
                    MainThreadExecutor.getInstance().runOnMainThread(() -> notifyAttrListenerIfChanged(subIsChanged, listener, subAttrMap));

                    // Tracking runs after the comparison, so an authorized sub device whose cache
                    // has just become non-empty turns READY here.
                    onlineChecker.trackDevice(subDev);
                }
            }
        }

        private void notifyAttrListener(AbsControlDevice device, HashMap<String, DeviceAttribute2> attrMap) {
            if(device == null) {
                return;
            }
            AlarmListener listener = device.getStatusListener();
            if(listener != null){
                listener.onAttributesChanged(attrMap);
            }
        }

        private void notifyAttrListenerIfChanged(boolean subIsChanged, AlarmListener listener, HashMap<String, DeviceAttribute2> subAttrMap) {
            if (subIsChanged) {
                if (listener != null){
                    listener.onAttributesChanged(subAttrMap);
                }
            }
        }

        // Status pushes differ from the others: STATUS_UNCONNECT is accepted even for an unlocked
        // device, and a repeated status is dropped before any side effect.
        @Override
        public void notifyStateChange(String module, String deviceId,
                                      DeviceStatus status, int errorCode) {

            // Working copies, because the ble branch below replaces both values.
            DeviceStatus myStatus = status;
            int myErrorCode = errorCode;

            // A ble push with error -10 becomes OFFLINE with the BLE config-mode error. Every
            // service processes it whatever its own module name, because this branch skips the
            // module check.
            if (errorCode == -10 && "ble".equals(module)) {
                myStatus = DeviceStatus.STATUS_OFFLINE;
                myErrorCode = ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId();
            } else if (!isModuleMatch(module)) {
                return;
            }

            uSDKLogger.d("BaseControlService:%s <%s> notifyDevStateChange:%s, %d", module, deviceId, myStatus, myErrorCode);
            AbsControlDevice dev = deviceMap.get(deviceId);
            if (dev == null) {
                uSDKLogger.i("No this device!!! lost device id = " + deviceId);
                return;
            }

            synchronized (dev.getSelf()) {
                // Any other status is ignored until a connect has set the lock flag.
                if (!dev.isLocked() && (myStatus != DeviceStatus.STATUS_UNCONNECT)) {
                    uSDKLogger
                            .i("BaseControlService <%s> notifyDevStateChange:%s device is no onConnected so give up",
                                    deviceId, myStatus);
                    return;
                }
            }

            // For example, CONNECTED arriving twice triggers refreshDevice only once.
            if (dev.getStatus() == myStatus) {
                uSDKLogger.e("device:%s does not change online status <%s>", deviceId, myStatus);
                return;
            }

            dev.setStatus(myStatus, myErrorCode);
            // CONNECTED restarts the property timer through refreshDevice, which only does so for
            // authorized devices. Any other new status goes to onDeviceOffline, which resumes the
            // device timer.
            if (myStatus == DeviceStatus.STATUS_CONNECTED) {
                BaseControlService.this.refreshDevice(deviceId);
            } else {
                BaseControlService.this.onDeviceOffline(dev);
            }


        }

        // The module from the push is compared against getModuleName(), which a subclass supplies;
        // a null module fails the check and the event is ignored.
        private boolean isModuleMatch(String module) {
            if (!BaseControlService.this.getModuleName().equals(module)){
                uSDKLogger.d("ignore this module %s", module);
                return false;
            }
            return true;
        }

    };
    /**
     * Keyed by device id, with sub devices stored under ids built by DeviceIdUtils.formatSubId.
     * The wrapper synchronizes single calls, but iteration must hold the map's monitor, as
     * getDeviceIds does.
     */
    protected Map<String, AbsControlDevice> deviceMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Counts registerDevice calls per id. It is only touched inside the synchronized register and
     * unregister methods, so it needs no lock of its own.
     */
    private Map<String, Integer> referenceCounts = new HashMap<>();
    private OnlineChecker onlineChecker;

    public BaseControlService() {
        // Each instance adds its own notifier to the shared ControlBaseNotifier, so a push reaches
        // every service and isModuleMatch selects the one that owns it.
        ControlBaseNotifier.getInstance().addNotifier(notifier);
        onlineChecker = new OnlineChecker();
    }

    /**
     * Reference-counted: registering the same id twice stores a count of 2, and two
     * unregisterDevice calls are needed to remove the device.
     */
    public synchronized void registerDevice(String devId, AbsControlDevice device) {
        Integer count = referenceCounts.get(devId);
        Integer newCount = (count != null ? count : 0) + 1;
        referenceCounts.put(devId, newCount);
        // The newest device object replaces any earlier one under the id. Only the first
        // registration asks DeviceEntityFactory for an entity, keyed by the main id for a sub
        // device or by the id itself.
        if (deviceMap.put(devId, device) == null) {
            String parentId = DeviceIdUtils.getMainId(devId);
            DeviceEntityFactory.getInstance().getDeviceEntity(TextUtils.isEmpty(parentId) ? devId : parentId);
        } else {
            uSDKLogger.i("multiple registration devId : " + devId);
        }
    }

    public synchronized void unregisterDevice(String devId) {
        Integer count = referenceCounts.get(devId);
        // An id that was never registered starts at zero and goes straight to removal, which finds
        // nothing and logs it.
        Integer newCount = count == null ? 0 : count - 1;
        referenceCounts.put(devId, newCount);
        if (newCount > 0) {
            uSDKLogger.i("unRegistration devId:%s, but referenceCount:%d is not 0", devId, newCount);
            return;
        }
        // The count entry is removed instead of being left at zero, so a later registerDevice
        // starts again from one.
        referenceCounts.remove(devId);
        if (deviceMap.remove(devId) != null) {
            String parentId = DeviceIdUtils.getMainId(devId);
            DeviceEntityFactory.getInstance().removeDevice(TextUtils.isEmpty(parentId) ? devId : parentId);
        } else {
            uSDKLogger.i("multiple unRegistration devId : " + devId);
        }

        // A removed sub device is also taken out of its main device's sub id list, provided the
        // main device is still registered.
        if (DeviceIdUtils.isSubId(devId)) {
            AbsControlDevice mainDev = getDevice(DeviceIdUtils.getMainId(devId));
            if (mainDev != null) {
                List<String> subList = mainDev.getSubDeviceIds();
                if (!CollectionUtil.isNullOrEmpty(subList)) {
                    subList.remove(devId);
                }
            }
        }
    }

    /**
     * Turns sub device numbers into full ids and reports only those without a deviceMap entry. For
     * example, with sub 1 registered and sub 2 not, onSubdeviceAdd receives [2], while the log
     * line prints the full incoming list.
     */
    private void addSubDevices(final String deviceId, List<Integer> subDeviceList) {
        List<Integer> addSubDeviceList = new ArrayList<>();
        for (Integer subDevice : subDeviceList) {
            String subDeviceId = DeviceIdUtils.formatSubId(deviceId, subDevice);
            if (deviceMap.get(subDeviceId) == null) {
                addSubDeviceList.add(subDevice);
            }
        }

        if (addSubDeviceList.isEmpty()) {
            return;
        }

        // 新增子设备
        uSDKLogger.d("add sub dev deviceId<%s> subDevice<%s>", deviceId, subDeviceList);
        // The base hook only logs; an overriding subclass decides what happens to these sub
        // devices.
        onSubdeviceAdd(deviceId, addSubDeviceList);

    }

    /**
     * 设备已连接（或处于AP模式）且已授权、属性列表不为空时，将设备转为ready
     */
    public boolean markReadyIfCached(AbsControlDevice device) {
        if (device == null) {
            return false;
        }
        // Sets READY as a side effect, so callers act on a true result. A device that is
        // unauthorized, or that is neither CONNECTED nor carrying offline code 65538, is left
        // unchanged.
        if ((device.getStatus() == DeviceStatus.STATUS_CONNECTED || device.getOfflineCode() == 65538) && device.isAuthorized()) {
            //已经得到全属性列表
            if (!device.getProperties().isEmpty()) {
                uSDKLogger.d("DeviceOperResp getAllProperty exit, AttributeMap is not empty ");
                device.setStatus(DeviceStatus.STATUS_READY, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * A device reached through another one (its alias) counts as connected: it is tracked online
     * as a device whose events arrive.
     */
    public void notifyDeviceConnected(AbsControlDevice device) {
        onlineChecker.trackDevice(device);
    }

    /**
     * READY pauses the device timer and onDeviceOffline resumes it; both are reached from the
     * notifier, and onDeviceReady also from trackDevice.
     */
    private void onDeviceReady(AbsControlDevice device) {
        device.pauseTimer();
    }

    private void onDeviceOffline(AbsControlDevice device) {
        device.resumeTimer();
    }

    /**
     * Delegates to DeviceCloudClient.requestDeviceNetQuality with the app context; the result
     * reaches tempCallback from there.
     */
    public void getProtocolType(final String deviceId, String subDeviceId, final CommandCallback tempCallback) {
        DeviceCloudClient.getInstance().requestDeviceNetQuality(
                SdkConfig.getInstance().getContext(), deviceId,
                subDeviceId, tempCallback);
    }

    /**
     * openapi:getDeviceToken-获取设备token
     */
    public void getDeviceToken(String deviceId, String subDeviceId, final DeviceTokenCallback callback) {
        // Checks run in a fixed order and only the first failure is reported: module started, app
        // id and user id set, subDeviceId present, device registered, device CONNECTED or READY,
        // then deviceId present.
        if (!isStarted()) {
            deliverTokenError(ErrorConst.ERR_MODULE_UNSTARTED, callback);
            return;
        }
        if (!isAppCredentialsSet()) {
            deliverTokenError(ErrorConst.ERR_USDK_APPID_APPKEY_NULL, callback);
            return;
        }
        if (TextUtils.isEmpty(subDeviceId)) {
            deliverTokenError(ErrorConst.ERR_USDK_INVALID_PARAM, callback);
            return;
        }
        // The device is looked up by subDeviceId, not deviceId. When subDeviceId is empty or not
        // registered, callback receives an error.
        AbsControlDevice device = deviceMap.get(subDeviceId);
        if (device == null) {
            deliverTokenError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, callback);
            return;
        }
        // The status is taken from the device found by subDeviceId.
        if (device.getStatus() != DeviceStatus.STATUS_CONNECTED
                && device.getStatus() != DeviceStatus.STATUS_READY) {
            deliverTokenError(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED, callback);
            return;
        }
        if (deviceId == null || "".equals(deviceId)) {
            deliverTokenError(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST, callback);
            return;
        }

        // Only reached when every check has passed; from here the cloud client delivers the token
        // to callback.
        DeviceCloudClient.getInstance().requestDeviceToken(
                SdkConfig.getInstance().getContext(), deviceId,
                subDeviceId, callback);

    }

    /**
     * Errors are posted to the main thread with an empty token string; a null callback skips the
     * post entirely.
     */
    private void deliverTokenError(final ErrorConst ec, final DeviceTokenCallback callback) {
        if (callback == null) {
            return;
        }
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyTokenError(callback, ec));
    }

    private static void notifyTokenError(DeviceTokenCallback callback, ErrorConst ec) {
        if (callback == null) {
            return;
        }
        callback.onDeviceTokenGet(ec, "");
    }

    /**
     * Same module and app checks as getDeviceToken, but there is no device lookup, and subdeviceId
     * is passed on unchecked.
     */
    public void queryDevice(final String deviceId, final String subdeviceId, final ErrorCallback callback) {
        if (!isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }
        if (!isAppCredentialsSet()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_APPID_APPKEY_NULL);
            return;
        }

        if (deviceId == null || "".equals(deviceId)) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        // DeviceCloudClient.requestInvalidDeviceToken reports the outcome to callback.
        DeviceCloudClient.getInstance().requestInvalidDeviceToken(
                SdkConfig.getInstance().getContext(), deviceId, subdeviceId, callback);

    }

    /**
     * openapi:getDeviceToken-获取设备token列表
     */
    public void getDeviceTokenInfos(String deviceId, DeviceTokenInfoCallback callback) {
        // Only the module state, the app id and user id, and deviceId are checked before the token
        // list request.
        if (!isStarted()) {
            callbackTokenInfoError(ErrorConst.ERR_MODULE_UNSTARTED, callback);
            return;
        }
        if (!isAppCredentialsSet()) {
            callbackTokenInfoError(ErrorConst.ERR_USDK_APPID_APPKEY_NULL, callback);
            return;
        }
        if (deviceId == null || "".equals(deviceId)) {
            callbackTokenInfoError(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST, callback);
            return;
        }

        DeviceCloudClient.getInstance().requestDeviceTokenList(
                SdkConfig.getInstance().getContext(), deviceId, callback);
    }

    /**
     * Posts the error with a null list to the main thread; a null callback is ignored.
     */
    private void callbackTokenInfoError(final ErrorConst ec, final DeviceTokenInfoCallback callback) {
        if (callback == null) {
            return;
        }
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyTokenInfoError(callback, ec));
    }

    private static void notifyTokenInfoError(DeviceTokenInfoCallback callback, ErrorConst ec) {
        if (callback == null) {
            return;
        }
        callback.onDeviceTokenInfoList(ec, null);
    }

    /**
     * The base value 0 makes getTransport report "local"; a subclass overrides it, and 1 or 2
     * select the other transport labels.
     */
    public int getProtocolType() {
        return 0;
    }

    /**
     * Called by addSubDevices with only the numbers of sub devices not yet in deviceMap.
     */
    protected void onSubdeviceAdd(String deviceId, List<Integer> subDeviceList) {
        uSDKLogger.d("Module <%s> handSubdeviceAdd %s-%s", getModuleName(), deviceId, subDeviceList);
    }

    protected void onSubdeviceDel(String deviceId, List<Integer> subDeviceList) {
        uSDKLogger.d("Module <%s> handSubdeviceDel %s-%s", getModuleName(), deviceId, subDeviceList);
    }

    /**
     * A null id returns null here without reaching the synchronized map.
     */
    public AbsControlDevice getDevice(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        return deviceMap.get(deviceId);
    }

    /**
     * Holds the map monitor while copying keys, because iterating a synchronizedMap view without
     * it is unsynchronized. Callers get a snapshot list they may modify.
     */
    public List<String> getDeviceIds() {
        synchronized (deviceMap) {
            return new ArrayList<>(deviceMap.keySet());
        }
    }

    /**
     * Requests the whole property set with an empty name list, a timeout of 15 and a fresh trace;
     * success is only logged.
     */
    public void getAllProperty(final AbsControlDevice dev) {
        uSDKLogger.d("getAllProperty exec device = %s, module = %s", dev.getDevId(), getModuleName());
        dev.sendProperties("getAllProperty", new ArrayList<>(), 15, Trace.createDITrace(), "getAllProperty", new ICallback() {
            @Override
            public void onSuccess(Object o) {
                onVoidSuccess((Void) o);
            }

            public void onVoidSuccess(Void v) {
                uSDKLogger.d("DeviceOperResp getAllProperty: onSuccess ");
            }

            @Override
            public void onFailure(uSDKError e) {
                uSDKLogger.d("DeviceOperResp getAllProperty: onFailure %s ", e);
                // On failure the status is kept and only the error code stored with it changes,
                // for example CONNECTED with the failure code.
                dev.setStatus(dev.getStatus(), e.getCode());
            }
        });
    }


    /**
     * 设备刷新：刷新属性
     *
     * @param deviceId 设备id
     */
    protected void refreshDevice(String deviceId) {
        // Unknown or unauthorized devices are left alone, so an unauthorized device that reaches
        // CONNECTED does not start its property timer.
        AbsControlDevice dev = getDevice(deviceId);
        if (dev == null) {
            return;
        }
        if (!dev.isAuthorized()) {
            return;
        }
        syncDevice(dev);
    }

    /**
     * Starting the property timer is left to the device; a null device is ignored.
     */
    public void syncDevice(AbsControlDevice dev) {
        if (dev != null) {
            dev.startPropertyTimer();
        }
    }

    /**
     * Same request shape as getAllProperty, but with no callback, so a failure is not seen here.
     */
    public void getAllAlarm(AbsControlDevice dev) {
        if (dev == null) {
            return;
        }
        dev.sendProperties("getAllAlarm", new ArrayList<>(),
                15, Trace.createDITrace(), "getAllAlarm", null);
    }

    /**
     * Merges newAttrList into currAttrMap in place and records each new or changed entry in
     * changedAttrMap. For example, cache {temp:"20"} with input [temp:"21", mode:"cool"] updates
     * temp to "21", adds mode and returns true. Input [temp:"20"] returns false.
     */
    private boolean compareAttributes(Map<String, DeviceAttribute2> currAttrMap, List<DeviceAttribute2> newAttrList,
                                      Map<String, DeviceAttribute2> changedAttrMap, boolean isSubDevList) {
        if (newAttrList == null) {
            return false;
        }
        boolean result = false;

        for (DeviceAttribute2 nAttr : newAttrList) {
            // Null entries and unnamed attributes are skipped with a warning instead of aborting
            // the whole merge.
            if (nAttr == null || nAttr.getName() == null) {
                uSDKLogger.w("compareAttrMap error nAttr = %s", nAttr);
                continue;
            }

            //子列表属性不去缓存
            if (isSubDevList && nAttr.getName().equalsIgnoreCase("subDeviceList")) {
                continue;
            }

            // The cache receives a new object, so later changes to the pushed list do not reach
            // it.
            DeviceAttribute2 attrCopy = new DeviceAttribute2(nAttr.getName(), nAttr.getValue());
            final DeviceAttribute2 oldAttr = currAttrMap.get(nAttr.getName());
            if (oldAttr == null) {
                currAttrMap.put(nAttr.getName(), attrCopy);
                // For a new name the changed map gets its own separate copy, not the cached
                // object.
                changedAttrMap.put(nAttr.getName(), new DeviceAttribute2(nAttr.getName(), nAttr.getValue()));
                result = true;
            } else if (!oldAttr.getValue().equals(attrCopy.getValue())) {
                changedAttrMap.put(nAttr.getName(), attrCopy);
                // The existing cached object is updated in place, so anything already holding that
                // object sees the new value.
                oldAttr.setValue(attrCopy.getValue());
                result = true;
            }
        }
        return result;
    }

    /**
     * Posts onError to the main thread; without a callback only a warning is logged.
     */
    protected void callbackWithError(final ErrorConst ec, final ValueCallback callback) {
        if (callback == null) {
            uSDKLogger.w("callbackWithError callback is null,so give up callback");
            return;
        }
        MainThreadExecutor.getInstance().runOnMainThread(() -> deliverError(callback, ec));
    }

    private static void deliverError(ValueCallback callback, ErrorConst ec) {
        callback.onError(ec);
    }

    /**
     * Turns the asynchronous RequestSender send into a blocking call; the calling thread waits at
     * most timeout seconds.
     */
    @SuppressWarnings({"AlibabaAvoidManuallyCreateThread", "AlibabaAvoidStartThreadInConstructor"})
    private uSDKError syncSendReq(BasicReq req, int timeout) {

        final CountDownLatch latch = new CountDownLatch(1);
        // Preset to the timeout error, so an await that expires without a reply returns
        // ERR_USDK_TIMEOUT.
        final uSDKError[] result = { ErrorConst.ERR_USDK_TIMEOUT.toError() };
        // The reply handler stores the converted error and releases the latch. A reply that
        // arrives after the await has given up still writes the array, but nothing reads it.
        RequestSender.getInstance().send(req, timeout, resp -> storeSyncResult(result, latch, resp));

        try {
            uSDKLogger.d("syncSendReq await count reached zero ? %s", latch.await(timeout, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            uSDKLogger.e("get excp %s !", e);
            // Restores the interrupt flag so the caller's thread still sees it. Whatever result is
            // stored, usually the preset timeout error, is returned.
            Thread.currentThread().interrupt();
        }

        return result[0];
    }

    private static void storeSyncResult(uSDKError[] result, CountDownLatch latch, BasicResp resp) {
        result[0] = RespErrorUtils.toError(resp);
        latch.countDown();
    }

    /**
     * 断开与设备的连接
     */
    protected void disconnectDevice(final AbsControlDevice device, final BasicReq req, final ErrorCallback retOK) {
        // A null device fails at once, without starting a background task.
        if (device == null) {
            CallbackUtils.failureCallback(retOK, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        // The blocking exchange runs on a background task, so the caller does not wait for the
        // reply.
        BackgroundTask.executeRunnable(() -> doDisconnect(device, retOK, req));
    }

    private void doDisconnect(AbsControlDevice device, ErrorCallback retOK, BasicReq req) {
        // The whole exchange runs under the device monitor, so pushes and a concurrent connect for
        // this device wait until the lock flag and status are final.
        synchronized (device.getSelf()) {
            // An already disconnected device reports RET_USDK_OK through the same callback path.
            if (!device.isLocked()) {
                uSDKLogger.d("disconnect disconnected device id : %s, return ok", device.getDevId());
                CallbackUtils.failureCallback(retOK, ErrorConst.RET_USDK_OK);
                return;
            }
            uSDKLogger.d("do disconnect begin device id:%s-request:%s", device.getDevId(), "" + req);
            // device.disconnect receives the callback before the request is sent; syncSendReq then
            // waits up to 5 seconds.
            device.disconnect(retOK);
            uSDKError oError = syncSendReq(req, 5);
            uSDKLogger.d("do disconnect end device id:%s-result:%s", device.getDevId(), oError.getCode());
            // The callback receives the error constant mapped from the reply code, RET_USDK_OK
            // included, and is called before the lock flag changes.
            CallbackUtils.failureCallback(retOK, ErrorConst.getErrorConstById(oError.getCode()));

            // Only a zero code clears the lock and sets UNCONNECT; on any other code the device
            // stays locked.
            if (oError.getCode() == 0) {
                device.setLocked(false);
                device.setStatus(DeviceStatus.STATUS_UNCONNECT, 0);
            }
        }
    }

    /**
     * 连接与设备的connection
     *
     * @param dev 设备
     * @param req 连接请求
     * @param callback 结果回调
     */
    protected void connectDevice2(final AbsControlDevice dev, final BasicReq req, final ErrorCallback callback) {
        // A null device fails at once, without starting a background task.
        if (dev == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        BackgroundTask.executeRunnable(() -> doConnect(dev, callback, req));
    }

    private void doConnect(AbsControlDevice dev, ErrorCallback callback, BasicReq req) {
        // Mirrors doDisconnect under the same monitor: a connect on a device that is already
        // locked reports RET_USDK_OK without sending anything.
        synchronized (dev.getSelf()) {
            if (dev.isLocked()) {
                uSDKLogger.d("connect connected device id : %s, return ok", dev.getDevId());
                CallbackUtils.failureCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }
            dev.connect(callback);
            uSDKLogger.d("do connect begin device id:%s-request:%s", dev.getDevId(), "" + req);
            // The reply is awaited for up to 5 seconds while the monitor is held.
            uSDKError oError = syncSendReq(req, 5);
            uSDKLogger.d("do connect end device id:%s-result:%s", dev.getDevId(), oError.getCode());
            CallbackUtils.failureCallback(callback, ErrorConst.getErrorConstById(oError.getCode()));

            // The lock flag the notifier requires is set only after a zero reply code. Pushes
            // arriving during the connect wait on the monitor, then pass.
            if (oError.getCode() == 0) {
                dev.setLocked(true);
            }
        }
    }

    /**
     * Factory hook so a subclass can supply its own read request type; newAttrWriteReq and
     * newOperReq play the same role.
     */
    protected DeviceAttrReadReq newAttrReadReq() {
        return new DeviceAttrReadReq();
    }

    /**
     *  Base层收到请求，检查入参合法、设备是否可用等，
     * 通用逻辑交由本方法完成，然后转交由具体协议通路进行处理
     * @param req 协议通路的发送者
     * @param deviceId 设备id
     * @param name   属性名
     * @param callback 读取结果回调
     */
    protected void readDeviceAttribute(final RequestSender2 req, final String deviceId,  final String subDeviceId,  final List<Integer> subDeviceList,
                                       final String name, final int timeout,
                                       final Trace ditrace,  final ICallback<String> callback){

        // These checks run before any request exists: module started, device registered, and, when
        // DI tracing is enabled, a trace with a trace id.
        if (!isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        final AbsControlDevice device = deviceMap.get(deviceId);
        if (device == null) {
            uSDKLogger.e("readDeviceAttribute device not found in deviceMap ");
            CallbackUtils.failureCallback(callback,  ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (TraceManager.getInstance().getDiEnabled() &&  (ditrace == null || TextUtils.isEmpty(ditrace.getTraceId()))) {
            uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return ;
        }

        // From here on the recorder reports every outcome, including the availability failure
        // below.
        OpTraceRecorder traceRecorder = new OpTraceRecorder(ditrace, "read", device, System.currentTimeMillis());
        traceRecorder.addExtra("name", name);

        final DeviceAttrReadReq request = newAttrReadReq();

        // The availability check and the request filling share one try block, so any exception
        // while setting fields becomes ERR_USDK_INVALID_PARAM.
        try {
            uSDKError pCheckError = checkDeviceAvailable(device);
            if (!pCheckError.matches(ErrorConst.RET_USDK_OK)) {
                traceRecorder.report(pCheckError);
                CallbackUtils.failureCallback(callback,  pCheckError);
                return;
            }
            request.setModule(getModuleName());
            request.setDevId(deviceId);
            request.setParentDevId(subDeviceId);
            request.setSubdeviceList(subDeviceList);
            request.setName(name);
            request.setTimeout(timeout);
            request.setTraceId(ditrace == null ? null : ditrace.getTraceId());
            request.setNativeSender(req);
        } catch (Exception e) {
            uSDKLogger.e("tryReadDeviceAttr Error = %s", e.getMessage());
            traceRecorder.report(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            CallbackUtils.failureCallback(callback,
                    ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // The channel is acquired just before sending and closed in onReadAttrResp, where its
        // close result is the channel-side error.
        AbsControlDevice.ChannelHealth channel = device.acquireChannel(timeout);
        RequestSender.getInstance().send(request, timeout, resp -> onReadAttrResp(channel, ditrace, device, traceRecorder, callback, resp));
    }

    /**
     * Merges two errors, the channel result from close() and the response error. For example, a
     * TIMEOUT reply with a failed channel keeps the channel error, while a TIMEOUT reply with a
     * healthy channel reports TIMEOUT.
     */
    private void onReadAttrResp(AbsControlDevice.ChannelHealth channel, Trace ditrace, AbsControlDevice device, OpTraceRecorder traceRecorder, ICallback callback, BasicResp resp) {
        uSDKError pError = channel.close();
        DeviceAttrReadResp response =  (DeviceAttrReadResp)resp;
        uSDKError sError = RespErrorUtils.toError(resp);
		// && binds tighter than ||. The response error therefore wins whenever the channel is
		// healthy, and otherwise unless it is a timeout or getIgnoredErrorCode().
		if (!sError.matches(ErrorConst.ERR_USDK_TIMEOUT) && sError.getCode() != getIgnoredErrorCode() || pError.matches(ErrorConst.RET_USDK_OK)) {
			pError = sError;
        }
        // The trace node is added before the recorder report, and only when the response carries
        // both a code and a span.
        this.addTraceNode(ditrace, "read", device, response.getCode(), response.getSpan(), response.getBoardSpan());
        traceRecorder.report(pError);
        if (pError.matches(ErrorConst.RET_USDK_OK)) {
            // On success the callback receives the response's value string.
            CallbackUtils.successCallback(callback, ((DeviceAttrReadResp)resp).getValue());
        } else {
            CallbackUtils.failureCallback(callback, pError);
        }
    }

    protected DeviceAttrWriteReq newAttrWriteReq() {
        return new DeviceAttrWriteReq();
    }

    /**
     * Adds an "opack" node to the caller's trace; a missing trace or an empty code or span adds
     * nothing.
     */
    private void addTraceNode(Trace ditrace, String oprType, AbsControlDevice device, String bc, String span, int boardSpan) {
        if (ditrace == null) {
            return;
        }
        if (TextUtils.isEmpty(bc) || TextUtils.isEmpty(span)) {
            return;
        }

        // The node also carries the session access token from SessionState.
        final DITraceNode dtn = new DITraceNode("opack", oprType, device.getDevId(), bc, SessionState.getInstance().getAccessToken());
        dtn.add("span", span);
        dtn.add("sys", TraceSource.MODULE.name());
        // The transport and network labels come from getTransport and getNetworkType, so they
        // depend on the subclass protocol type and the current network.
        dtn.add("prot", this.getTransport(device));
        dtn.add("bspan", String.valueOf(boardSpan));
        dtn.add("ntype", getNetworkType());
        ditrace.addDITraceNode(dtn);
    }


    /**
     * 写设备属性
     *
     * @param req         req,仅仅传递协议类型
     * @param deviceId      设备id
     * @param subDeviceId 子设备id
     * @param subDevList  子设备id列表
     * @param name        设备属性名
     * @param values      属性值
     * @param timeOut     超时
     * @param ditrace       追踪
     * @param callback    回调
     */
    protected void writeDeviceAttribute(final RequestSender2 req, final String deviceId, final String subDeviceId, final List<Integer> subDevList, final String name,
                                        final String values, final int timeOut, final Trace ditrace,
                                        final ICallback<Void> callback) {

        // Same check order as readDeviceAttribute.
        if (!isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        final AbsControlDevice device = deviceMap.get(deviceId);
        if (device == null) {
            uSDKLogger.e("writeDeviceAttribute device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return ;
        }

        if (TraceManager.getInstance().getDiEnabled() &&  (ditrace == null || TextUtils.isEmpty(ditrace.getTraceId()))) {
            uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return ;
        }

        // The write trace records the attribute value as well as its name.
        OpTraceRecorder traceRecorder = new OpTraceRecorder(ditrace, "write", device);
        traceRecorder.addExtra("name", name);
        traceRecorder.addExtra("value", values);
        final DeviceAttrWriteReq requst = newAttrWriteReq();


        // As in the read path, any exception while filling the request becomes
        // ERR_USDK_INVALID_PARAM after being reported to the trace.
        try {
            uSDKError pCheckError = checkDeviceAvailable(device);
            if (!pCheckError.matches(ErrorConst.RET_USDK_OK)) {
                traceRecorder.report(pCheckError);
                CallbackUtils.failureCallback(callback,  pCheckError);
                return;
            }

            requst.setModule(getModuleName());
            requst.setDevId(deviceId);
            requst.setParentDevId(subDeviceId);
            requst.setSubdeviceList(subDevList);
            requst.setName(name);
            requst.setValue(values);
            requst.setTimeout(timeOut);
            requst.setTraceId(ditrace == null ? null : ditrace.getTraceId());
            requst.setNativeSender(req);
        } catch (Exception e) {
            uSDKLogger.e("writeDeviceAttribute Error = %s", e.getMessage());
            traceRecorder.report(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Channel handling matches the read path: acquire before the send, close in
        // onWriteAttrResp.
        AbsControlDevice.ChannelHealth channel = device.acquireChannel(timeOut);
        RequestSender.getInstance().send(requst, timeOut, resp -> onWriteAttrResp(channel, ditrace, device, traceRecorder, callback, resp));
    }

    private void onWriteAttrResp(AbsControlDevice.ChannelHealth channel, Trace ditrace, AbsControlDevice device, OpTraceRecorder traceRecorder, ICallback callback, BasicResp resp) {
        uSDKError pError = channel.close();
        DeviceAttrWriteResp response =  (DeviceAttrWriteResp)resp;
        uSDKError sError = RespErrorUtils.toError(resp);
        // An invalid-command reply carries the device's reason, which is copied into the error as
        // its failure reason.
        if (sError.matches(ErrorConst.ERR_USDK_INVALID_COMMAND)) {
            sError.setFailureReason(String.valueOf(response.getReason()));
        }

		// Same merge rule as onReadAttrResp: the response error wins unless it is a timeout or the
		// ignored code while the channel failed.
		if (!sError.matches(ErrorConst.ERR_USDK_TIMEOUT) && sError.getCode() != getIgnoredErrorCode() || pError.matches(ErrorConst.RET_USDK_OK)) {
			pError = sError;
        }
        this.addTraceNode(ditrace, "write", device, response.getCode(), response.getSpan(), response.getBoardSpan());
        traceRecorder.report(pError);
        if (pError.matches(ErrorConst.RET_USDK_OK)) {
            // A write returns no value, so success passes null.
            CallbackUtils.successCallback(callback, (Void) null);
        } else {
            CallbackUtils.failureCallback(callback, pError);
        }
    }

    protected DeviceOperReq newOperReq() {
        return new DeviceOperReq();
    }

    /**
     * 读取设备网络质量。
     *
     * @param req        req仅用来传递协议数据
     * @param deviceId      设备id
     * @param timeOut    超时
     * @param ditrace      追踪信息
     * @param qualityCallback 结果回调
     */
    public void getNetworkQuality(final RequestSender2 req, final String deviceId, final int timeOut,
                                  final Trace ditrace, final ICallback<DeviceStateCallback> qualityCallback) {

        // The checks differ from read and write: the device must be locked as well as READY or
        // CONNECTED, a missing trace is only logged, and a null sender fails with an
        // invalid-parameter error.
        if (!isStarted()) {
            CallbackUtils.failureCallback(qualityCallback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        final AbsControlDevice device = this.deviceMap.get(deviceId);
        if (device == null) {
            uSDKLogger.e("getNetworkQuality device not found in deviceMap ");
            CallbackUtils.failureCallback(qualityCallback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        if (!device.isLocked()) {
            uSDKLogger.d("getNetworkQuality device not connected");
            CallbackUtils.failureCallback(qualityCallback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.toError());
            return;
        }

        if ((device.getStatus() != DeviceStatus.STATUS_READY) && (device.getStatus() != DeviceStatus.STATUS_CONNECTED)) {
            CallbackUtils.failureCallback(qualityCallback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if (TraceManager.getInstance().getDiEnabled() &&  (ditrace == null || TextUtils.isEmpty(ditrace.getTraceId()))) {
            uSDKLogger.d("enable ditrace,but ditrace is null or traceId is null");
        }

        if (req == null) {
            uSDKLogger.e("getNetworkQuality with null sender");
            CallbackUtils.failureCallback(qualityCallback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        final NetworkQualityReq request = new NetworkQualityReq();
        request.setTimeout(timeOut);
        // An absent trace gives an empty trace id here, where the other request paths pass null.
        request.setTraceId(ditrace == null ? "" : ditrace.getTraceId());
        request.setNativeSender(req);
        request.setDevId(deviceId);
        // The module is fixed to "local" instead of getModuleName().
        request.setModule("local");

        // No channel is acquired for this request; onProtocolTypeResp handles the reply.
        RequestSender.getInstance().send(request, timeOut, resp -> onProtocolTypeResp(qualityCallback, resp));
    }

    /**
     * A nonzero error number becomes the failure. Otherwise the five quality fields of the
     * response are copied into a DeviceStateCallback and delivered as success.
     */
    private static void onProtocolTypeResp(ICallback qualityCallback, BasicResp resp) {
        final NetworkQualityResp response = (NetworkQualityResp) resp;

        if (response.getErrNo() != 0) {
            CallbackUtils.failureCallback(qualityCallback, RespErrorUtils.toError(response));
            return;
        }

        final DeviceStateCallback deviceStatus = new DeviceStateCallback();
        deviceStatus.setStrength(response.getStrength());
        deviceStatus.setLplr(response.getLplr());
        deviceStatus.setLrtt(response.getLrtt());
        deviceStatus.setRplr(response.getRplr());
        deviceStatus.setRrtt(response.getRrtt());

        CallbackUtils.successCallback(qualityCallback, deviceStatus);
    }

    /**
     * 查询设备状态。
     *
     * @param req        req仅用来传递协议数据
     * @param deviceId      设备id
     * @param callback      结果回调
     */
    public void getDeviceState(final RequestSender2 req, final String deviceId, final ErrorCallback callback) {

        // Only the module state and the registration are checked. Filling the request inside try
        // turns any exception into ERR_USDK_INVALID_PARAM.
        if (!isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }
        final AbsControlDevice device = this.deviceMap.get(deviceId);
        if (device == null) {
            uSDKLogger.e("getDeviceState device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        DeviceStateReq Request = new DeviceStateReq();
        try {

            Request.setNativeSender(req);
            Request.setDevId(deviceId);
            Request.setModule(getModuleName());
        } catch (Exception e) {
            uSDKLogger.e("getDeviceState Error = %s", e.getMessage());
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        // Sent with the default timeout; onDeviceStateResp logs the reply's error number.
        RequestSender.getInstance().sendWithDefaultTimeout(Request, resp -> onDeviceStateResp(resp));
    }

    private static void onDeviceStateResp(BasicResp resp) {
        uSDKLogger.d("getDeviceState ret %d", resp.getErrNo());
    }

    /**
     * Returns the first failing condition as an error, checked in order: null device, no network,
     * status neither READY nor CONNECTED. RET_USDK_OK is returned when all pass.
     */
    protected uSDKError checkDeviceAvailable(final AbsControlDevice device) {
        if (device == null) {
            return ErrorConst.ERR_INTERNAL.toError();
        }
        NetworkMonitorManager networkMonitorManager = NetworkMonitorManager.getInstance();
        if (!networkMonitorManager.isNetworkAvailable(SdkConfig.getInstance().getContext())) {
            return ErrorConst.ERR_USDK_NETWORK_IS_NONE.toError();
        }
        if ((device.getStatus() != DeviceStatus.STATUS_READY) && (device.getStatus() != DeviceStatus.STATUS_CONNECTED)) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
        }

        return ErrorConst.RET_USDK_OK.toError();
    }

    /**
     * Same check order as the attribute paths plus a null operArgs check; a blank oprType is
     * recorded as "op" in the trace.
     */
    public void execDeviceOperation(final RequestSender2 req, final String deviceId, final String subDeviceId, final List<Integer> subDevList, final String operName,
                                    final List<DeviceArgument> operArgs,
                                    final int timeOut, final Trace ditrace, final String oprType, final ICallback<Void> callback) {

        if (!isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        final AbsControlDevice device = deviceMap.get(deviceId);
        if (device == null) {
            uSDKLogger.e("execDeviceOperation device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return ;
        }

        if (operArgs == null) {
            uSDKLogger.e("execDeviceOperation args is null ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return ;
        }
        if (TraceManager.getInstance().getDiEnabled() &&  (ditrace == null || TextUtils.isEmpty(ditrace.getTraceId()))) {
            uSDKLogger.e("enable ditrace,but ditrace is null or traceId is null");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return ;
        }
        OpTraceRecorder traceRecorder = new OpTraceRecorder(ditrace, StringUtil.isNullOrBlank(oprType) ? "op" : oprType, device);
        traceRecorder.addExtra("name", operName);

        final DeviceOperReq request = newOperReq();
        try {
            uSDKError pCheckError = checkDeviceAvailable(device);
            if (!pCheckError.matches(ErrorConst.RET_USDK_OK)) {
                traceRecorder.report(pCheckError);
                CallbackUtils.failureCallback(callback, pCheckError);
                return;
            }
            request.setModule(getModuleName());
            request.setDevId(deviceId);
            request.setParentDevId(subDeviceId);
            request.setSubdeviceList(subDevList);
            request.setOp(operName);

            // Arguments are copied one to one into OperArgs in their original order. An exception
            // here, such as from a null element, is reported as ERR_USDK_INVALID_PARAM.
            List<OperArgs> pListArgs = new ArrayList<>(operArgs.size());
            for (DeviceArgument nArg : operArgs) {
                pListArgs.add(new OperArgs(nArg.getName(), nArg.getValue()));
            }
            request.setArgs(pListArgs);
            request.setTimeout(timeOut);
            request.setTraceId(ditrace == null ? null : ditrace.getTraceId());
            request.setNativeSender(req);
        } catch (Exception e) {
            uSDKLogger.e("execDeviceOperation Error = %s", e.getMessage());
            traceRecorder.report(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            CallbackUtils.failureCallback(callback,
                    ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // The channel is acquired just before sending and closed in onDeviceOperResp.
        AbsControlDevice.ChannelHealth channel = device.acquireChannel(timeOut);
        RequestSender.getInstance().send(request, timeOut, resp -> onDeviceOperResp(channel, ditrace, oprType, device, traceRecorder, callback, resp));
    }

    /**
     * Same merge as the read and write handlers, plus the invalid-command reason; the trace node
     * uses the same "op" fallback as the recorder.
     */
    private void onDeviceOperResp(AbsControlDevice.ChannelHealth channel, Trace ditrace, String oprType, AbsControlDevice device, OpTraceRecorder traceRecorder, ICallback callback, BasicResp resp) {
        uSDKError pError = channel.close();
        DeviceOperResp response =  (DeviceOperResp)resp;
        uSDKError sError = RespErrorUtils.toError(resp);
        if (sError.matches(ErrorConst.ERR_USDK_INVALID_COMMAND)) {
            sError.setFailureReason(String.valueOf(response.getReason()));
        }
		if (!sError.matches(ErrorConst.ERR_USDK_TIMEOUT) && sError.getCode() != getIgnoredErrorCode() || pError.matches(ErrorConst.RET_USDK_OK)) {
			pError = sError;
        }
        this.addTraceNode(ditrace, StringUtil.isNullOrBlank(oprType) ? "op" : oprType, device, response.getCode(), response.getSpan(), response.getBoardSpan());
        traceRecorder.report(pError);
        if (pError.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(callback, (Void) null);
        } else {
            CallbackUtils.failureCallback(callback, pError);
        }
    }

    public String getOperListKey() {
        return "OPLST";
    }

    public String getAckListKey() {
        return "ACKLST";
    }

    /**
     * Requires both the app id and the user id from SdkConfig; either being empty blocks the token
     * and query calls.
     */
    private boolean isAppCredentialsSet() {
		return !(TextUtils.isEmpty(SdkConfig.getInstance().getAppId()) || TextUtils.isEmpty(SdkConfig.getInstance().getUserId()));
    }

    /**
     * Maps getProtocolType() to a transport label for trace nodes. 1 gives "mqtt"; 2 gives "coap"
     * for APP_PROT_STD devices and "uwt" for other devices; any other value gives "local".
     */
    public String getTransport(AbsControlDevice device) {
        if (1 == this.getProtocolType()) {
            return "mqtt";
        }
        if (2 == this.getProtocolType()){
            if (device.getProtocolType() == AppProtocolType.APP_PROT_STD){
                return "coap";
            } else {
                return "uwt";
            }
        }
        return "local";
    }

    /**
     * Maps the code from NetworkUtils.getNetworkType to a one-character label for trace nodes.
     * Codes 0 and 4 give "2", 1 and 9 give "1", 7 gives "3", and any other code gives "0".
     */
    public String getNetworkType() {
        switch (NetworkUtils.getNetworkType(SdkConfig.getInstance().getContext())) {
            case 0:
                return "2";
            case 1:
                return "1";
            case 4:
                return "2";
            case 7:
                return "3";
            case 9:
                return "1";
            default:
                return "0";
        }
    }

    /**
     * get device status
     */
    public abstract void queryDeviceStatus(String deviceId, int timeout, Trace trace,
                                           final ICallback<DeviceStateCallback> callback);

    /**
     * Every push is matched against this name, and every request built here is tagged with it.
     */
    protected abstract String getModuleName();

    protected abstract void initModule(String userId, ErrorCallback callback);

    /**
     * Gates the request paths; when it returns false, they fail with ERR_MODULE_UNSTARTED.
     */
    protected abstract boolean isStarted();

    /**
     * 根据设备ID，异步下发requestData给设备
     */
    public abstract void sendDeviceRequest(String deviceId, String subDeviceId, int timeOut,
                                           String commandName, String requestId,
                                           DeviceTypeInfo requestData, boolean requestHex,
                                           TraceNode tn, final BindInfoCallback callback);

    protected abstract void readAttrAsync(String deviceId, String subDeviceId, List<Integer> subDevList, String name, int millis,
                                          Trace tn,  ICallback<String> callback);

    protected abstract void writeAttrAsync(String deviceId, String subDeviceId, List<Integer> subDevList, String name, String values, int millis,
                                           Trace tn, ICallback<Void> callback);

    protected abstract void execOperationAsync(final String deviceId, final String subDeviceId, List<Integer> subDevList, String operName,
                                               List<DeviceArgument> operArgs, int millis,
                                               Trace tn,  String oprType,  ICallback<Void> callback);

    /**
     * Error code that response merging treats like a timeout; the base value -1 can be overridden
     * by a transport.
     */
    protected int getIgnoredErrorCode() {
        return -1;
    }

    /**
     * Liveness check for devices that produced events. trackDevice stamps activity and registers
     * the device, scheduleCheck runs at most one scanning task at a time, and a device silent for
     * OFFLINE_TIMEOUT_MS is marked OFFLINE and dropped from tracking.
     */
    protected class OnlineChecker {
        /**
         * 离线判定时长
         */
        private static final long OFFLINE_TIMEOUT_MS = 600000L;//缺省设备离线判定为10分钟
        /**
         * 每次检测间隔
         */
        private static final long CHECK_INTERVAL_MS = 30000L;//缺省检测频率为30s
        /**
         * 状态操作暂停
         */
        private static final long CHECK_PAUSE_MS = 50L;


        /**
         * Tracked devices by id; concurrent because push threads add entries while the scanning
         * task removes them.
         */
        private ConcurrentHashMap<String, AbsControlDevice> devices;
        /**
         * True while a scanning task runs, so scheduleCheck does not start a second one.
         */
        private AtomicBoolean checking;

        OnlineChecker() {
            this.devices = new ConcurrentHashMap<>();
            this.checking = new AtomicBoolean(false);
        }

        /**
         * Called for each push concerning a device and from notifyDeviceConnected. A device with a
         * non-empty property cache and authorization becomes READY; any other becomes CONNECTED,
         * even if it was OFFLINE.
         */
        public void trackDevice(AbsControlDevice dev) {
            if (dev == null) {
                return;
            }
            //每次有设备操作时，刷新在线时间
            dev.updateLastOnlineTime();

            //设备刚到齐属性，转为在线探测
            DeviceStatus preStatus = dev.getStatus();
            if (dev.getProperties() != null && !dev.getProperties().isEmpty() && dev.isAuthorized()) {
                dev.setStatus(DeviceStatus.STATUS_READY, 0);
            } else {
                dev.setStatus(DeviceStatus.STATUS_CONNECTED, 0);
            }
            // Only the step into READY pauses the timer, so repeated pushes to a READY device do
            // not call onDeviceReady again.
            if (dev.getStatus() == DeviceStatus.STATUS_READY && preStatus != DeviceStatus.STATUS_READY) {
                onDeviceReady(dev);
            }

            // A device without an id is stamped and given a status, but never scanned.
            String deviceId = dev.getDevId();
            if (!TextUtils.isEmpty(deviceId)) {
                devices.put(deviceId, dev);
                //每次有设备操作时，触发在线探测是否可执行
                scheduleCheck();
            }
        }

        /**
         * Only the scanning loop removes entries, after it has judged a device offline.
         */
        private void untrackDevice(AbsControlDevice dev) {
            String devId = dev.getDevId();
            if (!TextUtils.isEmpty(devId)) {
                devices.remove(devId);
            }
        }

        /**
         * The synchronized method and the flag together keep a single task; the task clears the
         * flag on its background thread before it finishes.
         */
        private synchronized void scheduleCheck() {
            if(checking.get()) {
                return;
            }
			checking.set(true);
            new BackgroundTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    uSDKLogger.d("checkOnLine start");
                    // 开始校正设备
                    checkAllDevices();
                    uSDKLogger.d("checkOnLine end");
					checking.set(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The loop ends only when the map is empty, so a device added afterwards would
                    // stay unscanned; onPostExecute starts a new task when entries exist.
                    if (devices.size() > 0) {
                        scheduleCheck();
                    }
                }
            }.execute();
        }

        private void checkAllDevices() {
            // Keeps running while any device is tracked: each round scans a snapshot, then sleeps
            // CHECK_INTERVAL_MS, and the loop exits only on an empty map.
            while (true) {
                uSDKLogger.d("checkOnLine loop...");

                // A snapshot, so trackDevice and untrackDevice can change the map during the
                // round.
                ArrayList<AbsControlDevice> deviceList = new ArrayList<>(devices.values());

                if (deviceList.isEmpty()) {
                    break;
                }

                for (AbsControlDevice nDevice : deviceList) {
                    if (nDevice == null) {
                        continue;
                    }
                    // 正在使用的设备暂时跳过。
					if (nDevice.isLocalControl()) {
						// A device already marked as local control is skipped this round and
						// checked in a later one.
						continue;
					}
                    // 同步设备时，禁止手动控制
                    nDevice.setLocalControl(true);
                    // The local-control flag is set around the check and cleared on both outcomes.
                    if (!myCheckOnline(nDevice)) {
                        // 设备不在线，跳过，且从列表删除
                        nDevice.setLocalControl(false);
                        // A dropped device is tracked again when a new push calls trackDevice.
                        untrackDevice(nDevice);
                        continue;
                    }
                    nDevice.setLocalControl(false);
                    try {
                        // Pauses 50 ms between devices; an interrupt restores the flag and the
                        // loop continues.
                        Thread.sleep(CHECK_PAUSE_MS);
                    } catch (InterruptedException e) {
                        uSDKLogger.d("checkOnLine InterruptedException");
						Thread.currentThread().interrupt();
                    }
                }
                SystemClock.sleep(CHECK_INTERVAL_MS);
            }
        }

        /**
         * A device already OFFLINE fails at once without a status change. Otherwise it goes
         * OFFLINE once 600000 ms have passed since its last activity: activity at 0 s and a scan
         * at 590 s keep it, while a scan at 620 s marks it OFFLINE.
         */
        private boolean myCheckOnline(AbsControlDevice nDevice) {
            if (nDevice.getStatus() == DeviceStatus.STATUS_OFFLINE) {
                return false;
            }

            long lastOnLineTime = nDevice.getLastOnlineTime();
            long now = System.currentTimeMillis();
            uSDKLogger.i("checkOnline <%s> <%s>,now is %d, lastOnLineTime: %d.",
                    this.getClass().getName(), nDevice.getDevId(), now, lastOnLineTime);
            if ((now - lastOnLineTime) >= OFFLINE_TIMEOUT_MS) {
                uSDKLogger.i("checkOnline OFFLINE <%s>", nDevice.getDevId());
                // Sets OFFLINE with error code 0 through setStatus directly, not through
                // notifyStateChange.
                nDevice.setStatus(DeviceStatus.STATUS_OFFLINE, 0);
                return false;
            }

            return true;
        }
    }
}
