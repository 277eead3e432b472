/*
 * Tracks Bluetooth devices reported by the native scanner in two expiring caches: one for devices
 * awaiting configuration, one for controllable devices. Changes are reported to a single config
 * listener and to a list of control listeners. Events arrive through the dispatcher listener
 * installed by SearchBaseService. The found and update overrides ignore events while their scan
 * flag is off. Starting either scan sets its flag and drives a cycle on a main-looper Handler:
 * native search runs for 15 s, stops, and restarts 500 ms later while either flag remains set.
 */
package com.galdarix.uhome.search.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AutoExpirationMap;
import com.galdarix.uhome.ble.hal.jni.BleHalDispatcher;
import com.galdarix.uhome.search.model.BleListener;
import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;
import com.galdarix.uhome.search.model.ControlDeviceListener;
import com.galdarix.uhome.search.notify.SearchEventDispatcher;
import com.galdarix.uhome.usdk.base.api.DeviceCategory;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.DeviceEntityFactory;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.dispatch.BluetoothStateNotifier;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleSearchService extends SearchBaseService {

    /********************************* 常量定义 *************************/
    private static final int DEL_REASON_NONEXISTENT = 6; // 控制设备不存在，或已经删除

    /********************************* 成员变量定义 *************************/

    private AutoExpirationMap<String, ConfigurableDeviceInfo> configDevices;
    /**
     * Keyed by the devId the entity carried when it was first cached.
     */
    private AutoExpirationMap<String, DeviceEntity> controlDevices;
    /********************************* 搜索将使用 *************************/
    // 存储inSearch
    private AtomicBoolean nativeRunning;
    // 配网回调
    private BleListener configListener;
    /**
     * Guarded by synchronizing on the list itself. Add, remove and every callback loop hold that
     * lock.
     */
    private final List<ControlDeviceListener> controlListeners;

    /******************************** 启动代码 *************************/
    public static BleSearchService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static BleSearchService INSTANCE = new BleSearchService();
    }

    /**
     * The implicit SearchBaseService constructor runs first and registers the dispatcher listener
     * that feeds the on* overrides. The flags and caches are created before the Bluetooth state
     * listener is added at the end.
     */
    private BleSearchService() {
        this.handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        BleHalDispatcher.getInstance().ensureInit();

        this.nativeRunning = new AtomicBoolean(false);
        this.controlListeners = new ArrayList<>();
        this.controlScanning = new AtomicBoolean(false);
        this.configScanning = new AtomicBoolean(false);

        // onWarn posts a config delete with reason 10 through the dispatcher. It comes back to
        // onConfigDeviceDelete, which removes the entry and informs the listener.
        this.configDevices = new AutoExpirationMap<String, ConfigurableDeviceInfo>() {
            @Override
            public void onWarn(String key, ConfigurableDeviceInfo value) {
                if (value != null) {
                    SearchEventDispatcher.getInstance().postConfigDeviceDelete(value.getDevId(), 10);
                }
            }

            @Override
            public void onExpired(String key, ConfigurableDeviceInfo value) {

            }
        };

        // Same pattern for control devices: onWarn posts a ble control delete with reason 0, which
        // onControlDeviceDelete then handles.
        this.controlDevices = new AutoExpirationMap<String, DeviceEntity>() {
            @Override
            public void onWarn(String key, DeviceEntity value) {
                if (value != null) {
                    SearchEventDispatcher.getInstance().postDeviceDelete("ble", value.getDevId(), 0);
                }
            }

            @Override
            public void onExpired(String key, DeviceEntity value) {

            }
        };

        BluetoothStateNotifier.getInstance().addListener(this::onNativeSearchState);
    }

    // 状态 1 或 3 时停止搜索并删除全部设备，其他状态延迟 1 秒后重新开始搜索
    private void onNativeSearchState(int btState) {
        // The deletes are only posted here. Entries leave the caches when the dispatcher delivers
        // the events back to the delete overrides.
        if (btState == 1 || btState == 3) {
            this.stopSearch();
            this.dispatchAllDeletes();
        } else {
            // The delayed start runs on the MessageCommunicator handler, so
            // removeCallbacksAndMessages on this class's handler does not cancel it.
            MessageCommunicator.getInstance().getHandler().postDelayed(this::startSearch, 1000);
        }
    }

    private void dispatchAllDeletes() {
        for (String devId : this.configDevices.keySet()) {
            SearchEventDispatcher.getInstance().postConfigDeviceDelete(devId, 8);
        }
        for (String devId : this.controlDevices.keySet()) {
            SearchEventDispatcher.getInstance().postDeviceDelete("ble", devId, 0);
        }
    }

    /**
     * Tries the cache key first, then scans all values for an entity whose current devId matches.
     * The scan finds entries whose devId changed after caching. A null or empty id returns null.
     */
    public DeviceEntity findControlDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        DeviceEntity found = this.controlDevices.get(deviceId);
        if (found != null) {
            return found;
        }
        Collection<DeviceEntity> values = this.controlDevices.values();
        for (Object value : values) {
            if (value == null || !(value instanceof DeviceEntity)) {
                continue;
            }
            DeviceEntity device = (DeviceEntity) value;
            if (deviceId.equals(device.getDevId())) {
                return device;
            }
        }
        return null;
    }

    /**
     * A null list, or one containing ALL_TYPE, returns every cached device. Otherwise only devices
     * whose non-null category is in types are returned, so an empty list returns nothing. The list
     * is new, but the entities in it are the cached instances.
     */
    public ArrayList<DeviceEntity> listControlDevicesByType(ArrayList<DeviceCategory> types) {
        ArrayList<DeviceEntity> deviceArrayList = new ArrayList<>();
        if (types == null || types.contains(DeviceCategory.ALL_TYPE)) {
            deviceArrayList.addAll(this.controlDevices.values());
        } else {
            Collection<DeviceEntity> values = this.controlDevices.values();
            for (Object value : values) {
                if (value == null || !(value instanceof DeviceEntity)) {
                    continue;
                }
                DeviceEntity device = (DeviceEntity) value;
                if (device.getDeviceCategory() == null || !types.contains(device.getDeviceCategory())) {
                    continue;
                }
                deviceArrayList.add(device);
            }
        }
        return deviceArrayList;
    }

    /**
     * Accepts only the exact module "ble" and a non-empty devId. A new id is timestamped,
     * registered with DeviceEntityFactory, cached and reported as added. A known id keeps its
     * cached instance, which is re-put, timestamped and reported as updated; no fields are copied
     * onto it from the incoming object.
     */
    @Override
    protected void onControlDeviceUpdate(String type, DeviceEntity deviceInfo) {
        if (!controlScanning.get()) {
            uSDKLogger.d("control scan is not start!");
            return;
        }
        if (!"ble".equals(type)) {
            return;
        }
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDevId())) {
            uSDKLogger.e("deviceInfo is error,%s", deviceInfo);
            return;
        }
        DeviceEntity ble = this.controlDevices.get(deviceInfo.getDevId());
        if (ble == null) {
            // 新增设备
            deviceInfo.setUpdateTime(System.currentTimeMillis());
            DeviceEntityFactory.getInstance().register(deviceInfo.getRegisterInfo());
            this.controlDevices.putWithTimeoutAndWarn(deviceInfo.getDevId(), deviceInfo, 15500L, 500L);
            this.sendControlDeviceAdd(deviceInfo);
        } else {
            // 更新设备
            this.controlDevices.putWithTimeoutAndWarn(ble.getDevId(), ble, 15500L, 500L);
            ble.setUpdateTime(System.currentTimeMillis());
            this.sendControlDeviceUpdate(ble);
        }
    }

    /**
     * Deletes are handled whether or not control scanning is on. A cached id is removed and
     * reported with its cached entity.
     */
    @Override
    protected void onControlDeviceDelete(String type, String devId, int reason) {
        if (!"ble".equals(type)) {
            return;
        }
        if (devId == null) {
            uSDKLogger.e("handleControlDeviceDel with null deviceId");
            return;
        }
        DeviceEntity deviceInfo = this.controlDevices.get(devId);
        if (deviceInfo != null) {
            this.controlDevices.remove(devId);
            this.sendControlDeviceDelete(deviceInfo, reason);
        } else if (reason == DEL_REASON_NONEXISTENT) {
            String fakeId = devId + "-del_nonexistent";
            DeviceEntity fake = DeviceEntityFactory.getInstance().getDeviceEntity(fakeId);
            fake.setDevId(devId);
            fake.setModule("ble");
            this.sendControlDeviceDelete(fake, reason);
            DeviceEntityFactory.getInstance().removeDevice(fakeId);
        }
    }

    /**
     * A new devId creates, caches and announces a ConfigurableDeviceInfo. A known one is updated
     * in place and announced only if a tracked field changed.
     */
    @Override
    protected void onConfigDeviceFound(String devId, String bleDevId, String devName,
                                       int devMainType, int devMinorType, String productCode,
                                       int isWifiDirect, int signal, int triggerConfigurable) {
        if (!configScanning.get()) {
            uSDKLogger.d("config scan is not start! ");
            return;
        }
        if (devId == null) {
            uSDKLogger.e("handleConfigDeviceUpdate with null deviceId");
            return;
        }
        ConfigurableDeviceInfo configDevice = this.configDevices.get(devId);
        if (configDevice == null) {
            // 新增设备
            configDevice = new ConfigurableDeviceInfo();
            configDevice.setDevId(devId);
            configDevice.setBleDevId(bleDevId);
            configDevice.setName(devName);
            configDevice.setMainType(DeviceCategory.fromTypeCode(devMainType));
            configDevice.setMinorType(devMinorType);
            configDevice.setProductCode(productCode);
            // For example, isWifiDirect 1 gives config type 1, and 0 or any other value gives 2.
            configDevice.setConfigTypeCode(isWifiDirect == 1 ? 1 : 2);
            configDevice.setTriggerConfigurable(triggerConfigurable == 1);
            configDevice.setRssi(signal);
            configDevice.setSelfBound(true);
            configDevice.setUpdateTime(System.currentTimeMillis());
            this.configDevices.putWithTimeoutAndWarn(devId, configDevice, 15500L, 500L);

            if (this.configListener != null) {
                uSDKLogger.d("SEARCH", "BLE", "mConfigListener not null, callback %s add", new Object[]{devId});
                this.configListener.onDeviceAdd(configDevice);
            } else {
                uSDKLogger.w("SEARCH", "BLE", "mConfigListener is null, so give up %s add", new Object[]{devId});
            }
        } else {
            // 修改设备，每个字段都要更新
            boolean changed = false;
            // Each setter is evaluated before "|| changed", so every setter still runs after an
            // earlier one reports a change.
            changed = configDevice.setBleDevId(bleDevId) || changed;
            changed = configDevice.setName(devName) || changed;
            changed = configDevice.setMainType(DeviceCategory.fromTypeCode(devMainType)) || changed;
            changed = configDevice.setMinorType(devMinorType) || changed;
            changed = configDevice.setProductCode(productCode) || changed;
            changed = configDevice.setConfigTypeCode(isWifiDirect == 1 ? 1 : 2) || changed;
            changed = configDevice.setTriggerConfigurable(triggerConfigurable == 1) || changed;
            // selfBound, update time and rssi do not affect changed, so a difference in signal
            // strength alone triggers no update callback.
            configDevice.setSelfBound(true);
            configDevice.setUpdateTime(System.currentTimeMillis());
            configDevice.setRssi(signal);
            this.configDevices.putWithTimeoutAndWarn(devId, configDevice, 15500L, 500L);

            if (this.configListener != null && changed) {
                uSDKLogger.d("SEARCH", "BLE", "mConfigListener not null, callback %s update", new Object[]{devId});
                this.configListener.onDeviceUpdate(configDevice);
            } else {
                uSDKLogger.w("SEARCH", "BLE", "mConfigListener is null, so give up %s update", new Object[]{devId});
            }
        }
    }

    /**
     * Null or unknown ids are ignored, and config scan state is not checked. A known entry is
     * removed before the listener is called.
     */
    @Override
    protected void onConfigDeviceDelete(String devId, int reason) {
        if (devId == null) {
            uSDKLogger.e("handleConfigDeviceDel with null deviceId");
            return;
        }
        ConfigurableDeviceInfo configDevice = this.configDevices.get(devId);
        if (configDevice == null) {
            return;
        }
        this.configDevices.remove(devId);
        if (this.configListener != null) {
            this.configListener.onDeviceRemove(configDevice, reason);
        }
    }

    /*********************************** 设备配网 *********************************/
    private AtomicBoolean configScanning;

    public void setConfigListener(BleListener listener) {
        this.configListener = listener;
    }

    /**
     * The flag is set before startSearch, so the cycle keeps rescheduling and onConfigDeviceFound
     * accepts events. Success is reported at once, before the native start has run, and cached
     * config devices are then replayed to the listener as adds.
     */
    public void startConfigScan(ICallback<Void> callback) {
        this.configScanning.set(true);
        if (!nativeRunning.get()) {
            this.startSearch();
        }
        CallbackUtils.successCallback(callback, (Void)null);
        this.notifyExistingConfigDevices();
    }


    private void notifyExistingConfigDevices() {
        if (this.configListener != null) {
            for (Map.Entry<String, ConfigurableDeviceInfo> entry : this.configDevices.entrySet()) {
                this.configListener.onDeviceAdd(entry.getValue());
            }
        }
    }

    /**
     * This stops the shared cycle even while control scanning is on. In that case stopSearch sees
     * controlScanning set and restarts the cycle after 500 ms.
     */
    public void stopConfigScan(ICallback<Void> callback) {
        this.configScanning.set(false);
        if (nativeRunning.get()) {
            this.stopSearch();
        }
        CallbackUtils.successCallback(callback, (Void)null);
    }

    /*************************** 设备控制 ******************/
    private AtomicBoolean controlScanning;

    /**
     * Mirrors startConfigScan. Cached control devices are replayed as adds only when at least one
     * control listener is registered.
     */
    public void startControlScan(ICallback<Void> callback) {
        this.controlScanning.set(true);
        if (!nativeRunning.get()) {
            this.startSearch();
        }
        CallbackUtils.successCallback(callback, (Void)null);
        this.notifyExistingControlDevices();
    }

    private void notifyExistingControlDevices() {
        if (!this.controlListeners.isEmpty()) {
            for (Map.Entry<String, DeviceEntity> entry : this.controlDevices.entrySet()) {
                this.sendControlDeviceAdd(entry.getValue());
            }
        }
    }

    public void stopControlScan(ICallback<Void> callback) {
        this.controlScanning.set(false);
        if (nativeRunning.get()) {
            this.stopSearch();
        }
        CallbackUtils.successCallback(callback, (Void)null);
    }

    /*********************************** 消息处理 ************************/
    private Handler handler;

    /**
     * Returning false lets Handler fall through to its own handleMessage.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_SEARCH: {
                this.startSearch();
            }
            break;
            case MSG_STOP_SEARCH: {
                this.stopSearch();
            }
            break;
        }
        return false;
    }

    public void refreshSearchSpan() {
        this.searchSpan = DEFAULT_SEARCH_SPAN;
        if (!nativeRunning.get()) {
            this.startSearch();
        } else {
            this.searchCounter = 0;
        }
    }

    /*********************************** 开关搜索 ************************/
    private static final int MSG_START_SEARCH = 1;
    private static final int MSG_STOP_SEARCH = 2;

    private static final int DEFAULT_SEARCH_SPAN = 30;
    private static final int SEARCH_TIMEOUT_MS = 15 * 1000;

    private int searchSpan;
    private int searchCounter;

    /**
     * Clearing all pending messages first leaves at most the one newly scheduled message queued.
     * With Bluetooth off nothing is scheduled, so the cycle resumes only through
     * onNativeSearchState or a later start call.
     */
    private void startSearch() {
        this.handler.removeCallbacksAndMessages(null);
        if (!BluetoothUtils.isBluetoothEnabled()) {
            uSDKLogger.w("SEARCH", "BLE", "===> ble adapter is off!", new Object[0]);
        } else {
            this.postStartNativeSearch();
            this.handler.sendEmptyMessageDelayed(MSG_STOP_SEARCH, this.getSearchTime());
        }
    }

    private long getSearchTime() {
        uSDKLogger.d("SEARCH", "BLE", "getSearchTime = " + SEARCH_TIMEOUT_MS / 1000, new Object[0]);
        return SEARCH_TIMEOUT_MS;
    }

    /**
     * The native stop is posted regardless of Bluetooth state. A restart is scheduled only while
     * Bluetooth is enabled and at least one scan flag is set.
     */
    private void stopSearch() {
        this.handler.removeCallbacksAndMessages(null);
        this.postStopNativeSearch();

        if (BluetoothUtils.isBluetoothEnabled() && (this.controlScanning.get() || this.configScanning.get())) {
            this.handler.sendEmptyMessageDelayed(MSG_START_SEARCH, this.getSearchSpan());
        }
    }

    private long getSearchSpan() {
        double factor = 0.5;
        uSDKLogger.d("SEARCH", "BLE", "getSearchSpan = " + factor, new Object[0]);
        // 0.5 × 1000 gives a fixed pause of 500 ms.
        return (long) (factor * 1000);
    }

    private boolean isSearchUnsupported() {
        return false;
    }

    private void postStartNativeSearch() {
        MessageCommunicator.getInstance().getHandler().post(this::startNativeSearch);
    }

    /**
     * Runs on the MessageCommunicator handler. nativeRunning becomes true only when startSearch2
     * returns 0, and the call is skipped while the flag is already set.
     */
    private void startNativeSearch() {
        uSDKLogger.d("SEARCH", "BLE", "startNativeSearch Config=%s,Control=%s,running=%s",
                new Object[]{configScanning.get(), controlScanning.get(), nativeRunning.get()});
        if (!this.nativeRunning.get()) {
            int ret = nativeSearch.startSearch2(2);
            this.nativeRunning.set(ret == 0);
            uSDKLogger.d("SEARCH", "BLE", "startNativeSearch ret = %d", new Object[]{ret});
        }
    }

    private void postStopNativeSearch() {
        MessageCommunicator.getInstance().getHandler().post(this::stopNativeSearch);
    }

    private void stopNativeSearch() {
        uSDKLogger.d("SEARCH", "BLE", "stopNativeSearch Config=%s,Control=%s,running=%s",
                new Object[]{configScanning.get(), controlScanning.get(), nativeRunning.get()});
        if (this.nativeRunning.get()) {
            int ret = nativeSearch.stopSearch2(2);
            // A non-zero stopSearch2 result leaves nativeRunning true. Later starts are then
            // skipped, and the next stop tries again.
            this.nativeRunning.set(ret != 0);
            uSDKLogger.d("SEARCH", "BLE", "stopNativeSearch ret = %d", new Object[]{ret});
        }
    }

    /*********************************** 回调通知 ************************/

    private void sendControlDeviceDelete(DeviceEntity deviceInfo, int reason) {
        synchronized (this.controlListeners) {
            uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceDel deviceInfo =  " + deviceInfo, new Object[0]);
            for (ControlDeviceListener listener : this.controlListeners) {
                listener.onDeviceRemove(deviceInfo, reason);
            }
        }
    }

    /**
     * Callbacks run while the lock is held, so a callback that adds or removes a control listener
     * makes the ArrayList iterator throw ConcurrentModificationException.
     */
    private void sendControlDeviceAdd(DeviceEntity deviceInfo) {
        synchronized (this.controlListeners) {
            uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceAdd deviceInfo =  " + deviceInfo, new Object[0]);
            for (ControlDeviceListener listener : this.controlListeners) {
                listener.onDeviceAdd(deviceInfo);
            }
        }
    }

    private void sendControlDeviceUpdate(DeviceEntity deviceInfo) {
        synchronized (this.controlListeners) {
            uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceUpdate deviceInfo =  " + deviceInfo, new Object[0]);
            for (ControlDeviceListener listener : this.controlListeners) {
                listener.onDeviceUpdate(deviceInfo);
            }
        }
    }

    /**
     * There is no null or duplicate check; a listener added twice is called twice.
     */
    public void addControlListener(ControlDeviceListener listener) {
        synchronized (this.controlListeners) {
            this.controlListeners.add(listener);
        }
    }

    public void removeControlListener(ControlDeviceListener listener) {
        synchronized (this.controlListeners) {
            this.controlListeners.remove(listener);
        }
    }

}
