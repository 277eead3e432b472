/*
 * Keeps one merged list of configurable devices fed by two sources: events from BleSearchService's
 * config scan, registered in the constructor, and a background loop that polls HiWifiService every
 * five seconds and diffs the result in syncDevices. Both paths go through updateDeviceCache, which
 * merges entries by devId and combines their config type bits. It then posts ADD, UPDATE or DELETE
 * to the listener on the main thread. start() must be called first; startScan and stopScan then
 * run off the main thread, block on the BLE scan call, and toggle the scanning flag that gates
 * polling and syncing. Stopping sends a DELETE for every recorded device.
 */
package com.galdarix.uhome.search.service;

import android.os.Looper;
import android.os.SystemClock;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.LinearActuator;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.model.BleListener;
import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceCategory;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiDevice;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙扫描设备服务
 */
public class BleSearchService2 {
    /**
     * A DELETE that takes away only some of an entry's config bits is turned into UPDATE inside
     * updateDeviceCache.
     */
    private enum ChangeType {
        ADD,
        UPDATE,
        DELETE
    }

    /**
     * Set while a scan is active; the poll loop and syncDevices both check it, so polling ends and
     * late discovery results are dropped once stopScan clears it.
     */
    private AtomicBoolean scanning;

    /**
     * Toggled only by start() and stop(); doStartScan and doStopScan return ERR_USDK_UNSTARTED
     * while it is false.
     */
    private AtomicBoolean running;

    /**
     * Read on the main thread when a change is dispatched; while it is null, changes are logged
     * and dropped.
     */
    private BleListener listener;

    /**
     * Pause between HiWifi discovery rounds in pollDevices.
     */
    private static final int SCAN_INTERVAL_MS = 5000;

    /**
     * HiWifi devices from the last poll, keyed by devId; syncDevices diffs each new discovery list
     * against this map and keeps it in step.
     */
    private HashMap<String, HiWifiDevice> cachedDevices;

    /**
     * 记录当前扫描到的状态
     */
    private HashMap<String, ConfigurableDeviceInfo> devices;

    /**
     * Bumped by each poll loop as it begins; only the most recently begun loop keeps running.
     */
    private final AtomicInteger loopGeneration = new AtomicInteger();

    private BleSearchService2() {
        scanning = new AtomicBoolean(false);
        running = new AtomicBoolean(false);
        devices = new HashMap<>();
        cachedDevices = new HashMap<>();

        // BLE config-scan events enter the same merge path as polled devices; the remove reason
        // passed in is not used.
        BleSearchService.getInstance().setConfigListener(new BleListener() {
            @Override
            public void onDeviceAdd(ConfigurableDeviceInfo deviceInfo) {
                uSDKLogger.d("SEARCH", "SCA", "onDeviceAdd device = %s", deviceInfo.toString());
                updateDeviceCache(deviceInfo, ChangeType.ADD);
            }

            @Override
            public void onDeviceUpdate(ConfigurableDeviceInfo deviceInfo) {
                uSDKLogger.d("SEARCH", "SCA", "onDeviceUpdate device = %s", deviceInfo.toString());
                updateDeviceCache(deviceInfo, ChangeType.UPDATE);
            }

            @Override
            public void onDeviceRemove(ConfigurableDeviceInfo deviceInfo, int deviceRemoveReason) {
                uSDKLogger.d("SEARCH", "SCA", "notifyDeviceRemove device = %s", deviceInfo.toString());
                updateDeviceCache(deviceInfo, ChangeType.DELETE);
            }
        });
    }

    /**
     * The holder class delays construction, and with it the listener registration on
     * BleSearchService, until the first getInstance call.
     */
    public static BleSearchService2 getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static BleSearchService2 INSTANCE = new BleSearchService2();
    }

    private void pollDevices() {
        // Example: a loop holding generation 1 that is still sleeping when a new scan starts loop
        // 2 sees 1 != 2 on waking and returns without another discovery round.
        int generation = loopGeneration.incrementAndGet();
        while (scanning.get() && generation == loopGeneration.get()) {
            // Results come back through this callback and may overlap the next round, which is why
            // syncDevices is synchronized and rechecks scanning itself.
            HiWifiService.getInstance().discoverDevices(discovered -> {
                syncDevices(discovered);
            });
            SystemClock.sleep(SCAN_INTERVAL_MS);
        }
    }

    private synchronized void syncDevices(List<HiWifiDevice> discovered) {
        // Results that land after stopScan are ignored, so devices are not re-added after the
        // stop-time deletes.
        if (!scanning.get()) {
            return;
        }
        // The copy starts with every known device and each one seen again is removed from it, so
        // whatever is left was not found this round. Example: cached {A, B} and discovered [A with
        // a new ssid, C] give ADD C, UPDATE A, DELETE B.
        HashMap<String, HiWifiDevice> cloned = new HashMap<>(cachedDevices);
        for (HiWifiDevice newDevice : discovered) {
            HiWifiDevice old = cloned.get(newDevice.getDevId());
            if (null == old) {
                cachedDevices.put(newDevice.getDevId(), newDevice);
                updateDeviceCache(toDeviceInfo(newDevice), ChangeType.ADD);
                continue;
            }
            cloned.remove(old.getDevId());
            // Only an SSID change counts as an update; the cached object is changed in place and
            // stays in cachedDevices.
            if (!old.getSsid().equals(newDevice.getSsid())) {
                uSDKLogger.d("SEARCH", "SCA", "syncDevices %s ssid change to %s", newDevice.getDevId(), newDevice.getSsid());
                old.setSsid(newDevice.getSsid());
                updateDeviceCache(toDeviceInfo(old), ChangeType.UPDATE);
            }
        }
        Collection<HiWifiDevice> deleted = cloned.values();
        // 同步缓存列表
        for (HiWifiDevice device : deleted) {
            cachedDevices.remove(device.getDevId());
            updateDeviceCache(toDeviceInfo(device), ChangeType.DELETE);
        }
    }

    /**
     * Entries from this source carry config type code 4, the bit that updateDeviceCache ORs in on
     * add and clears on delete.
     */
    private ConfigurableDeviceInfo toDeviceInfo(HiWifiDevice hiwifiDevice) {
        String ssid = hiwifiDevice.getSsid();
        ConfigurableDeviceInfo deviceInfo = new ConfigurableDeviceInfo();
        deviceInfo.setConfigTypeCode(4);
        deviceInfo.setDevId(hiwifiDevice.getDevId());

        DeviceCategory deviceCategory = null;
        int deviceType = 0;
        // The SSID needs at least five dash-separated segments, with the fifth numeric after its
        // first character, or the indexing or parseInt throws. Example: a fifth segment of "V6"
        // gives version 6 and takes the first branch.
        String[] mac = ssid.split("-");
        // 第五段去掉首字符后为版本号
        String versionnum = mac[4].substring(1);
        if (Integer.parseInt(versionnum) >= 5) {
            String[] uihex = ssid.split("-");
            // From version 5 on, segment 2 gives the category via hex2Int over range 0 to 2 and
            // the minor type over range 2 to 4; older versions look the category up with segment 2
            // as a type id and keep minor type 0.
            deviceCategory = DeviceCategory.fromTypeCode(StringUtil.hex2Int(uihex[2], 0, 2));
            deviceType = StringUtil.hex2Int(uihex[2], 2, 4);
        } else {
            deviceCategory = DeviceCategory.fromTypeId(ssid.split("-")[2]);
        }

        deviceInfo.setMainType(deviceCategory);
        deviceInfo.setMinorType(deviceType);

        deviceInfo.setSelfBound(false);

        return deviceInfo;
    }

    /**
     * Only sets the flag that startScan and stopScan require; no scanning starts here.
     */
    public void start() {
        running.set(true);
    }

    public void stop() {
        running.set(false);
    }

    /**
     * Called from syncDevices, doStopScan and the BLE listener; the lock serializes all changes to
     * devices. ADD or UPDATE of a known devId copies fields onto the stored entry and ORs the
     * config bits, so one device reported by both sources stays a single entry.
     */
    private synchronized void updateDeviceCache(final ConfigurableDeviceInfo newDevice, ChangeType changeType) {
        if (changeType == ChangeType.ADD || changeType == ChangeType.UPDATE) {
            ConfigurableDeviceInfo mergedDevice = devices.get(newDevice.getDevId());
            if (null == mergedDevice) {
                devices.put(newDevice.getDevId(), newDevice);
            } else {
                mergedDevice.setBleDevId(newDevice.getBleDevId());
                mergedDevice.setName(newDevice.getName());
                mergedDevice.setMainType(newDevice.getMainType());
                mergedDevice.setMinorType(newDevice.getMinorType());
                mergedDevice.setProductCode(newDevice.getProductCode());
                // Example: stored code 1 with incoming code 4 gives 5.
                mergedDevice.setConfigTypeCode(newDevice.getConfigTypeCode() | mergedDevice.getConfigTypeCode());
                mergedDevice.setRssi(newDevice.getRssi());
                mergedDevice.setTriggerConfigurable(newDevice.isTriggerConfigurable());
            }

        } else {
            ConfigurableDeviceInfo existDevice = devices.get(newDevice.getDevId());
            if (null == existDevice) {
                uSDKLogger.d("SEARCH", "SCA", "not found %s", newDevice.getDevId());
                return;
            }

            // A delete clears only the sender's bits. Example: stored 5 and delete code 4 leave 1,
            // the entry stays and the listener gets UPDATE; stored 4 and delete code 4 remove the
            // entry and send DELETE.
            if (newDevice.getConfigTypeCode() == existDevice.getConfigTypeCode()) {
                devices.remove(newDevice.getDevId());
            } else {
                existDevice.setConfigTypeCode((existDevice.getConfigTypeCode() & (~newDevice.getConfigTypeCode())));
                // The listener receives newDevice rather than the stored entry, so the remaining
                // bits are copied onto it for the callback to see.
                newDevice.setConfigTypeCode(existDevice.getConfigTypeCode());
                uSDKLogger.d("SEARCH", "SCA", "notifyChange update %s ConfigTypeCode to ", newDevice.getDevId(), existDevice.getConfigTypeCode());
                changeType = ChangeType.UPDATE;
            }
        }

        // 在主线程回调监听器
        final ChangeType finalChangedType = changeType;
        // The change kind is fixed before posting, and the listener gets the incoming object, not
        // the merged entry.
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            dispatchDeviceChange(finalChangedType, newDevice);
        });
    }

    private void dispatchDeviceChange(ChangeType changeType, ConfigurableDeviceInfo device) {
        if (null == listener) {
            uSDKLogger.w("SEARCH", "SCA",
                    "DeviceListener is null so give up this callback: <%s-%s>", changeType, device.getDevId());

        } else {
            uSDKLogger.d("SEARCH", "SCA", "sendDeviceChange %s device = %s", changeType, device);
            switch (changeType) {
                case ADD:
                    listener.onDeviceAdd(device);
                    break;
                case UPDATE:
                    listener.onDeviceUpdate(device);
                    break;
                case DELETE:
                    // Every removal sent from this class reports reason 0.
                    listener.onDeviceRemove(device, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs doStartScan in a BackgroundTask and hands its ErrorConst to callback; with a null
     * callback the result is only logged.
     */
    public void startScan(final ErrorCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return doStartScan();
            }

            @Override
            protected void onPostExecute(final ErrorConst errorConstant) {
                if (null != callback) {
                    callback.onCallback(errorConstant);

                } else {
                    uSDKLogger.w("SEARCH", "SCA", "startScan callback is null,so give up callback");
                }
            }
        }.execute();

    }

    private ErrorConst doStartScan() {
        // 先检测conditions
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        if (!running.get()) {
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // 同步动作
        synchronized (this) {
            // Check and set happen under one lock so two concurrent starts cannot both pass; the
            // second gets ERR_USDK_DEVICE_SCANNING.
            if (scanning.get()) {
                return ErrorConst.ERR_USDK_DEVICE_SCANNING;
            }
            scanning.set(true);
        }
        // 开始扫描
        uSDKError ret = startConfigScanAndWait();
        // Both caches are cleared and a fresh poll thread started only on code 0; on failure the
        // flag is reset so a later start can try again.
        if (ret.getCode() == 0) {
            synchronized (this) {
                devices.clear();
                cachedDevices.clear();
            }
            new Thread(this::pollDevices).start();
        } else {
            scanning.set(false);
        }

        return ErrorConst.getErrorConstById(ret.getCode());
    }

    public void stopScan(final ErrorCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return doStopScan();
            }

            @Override
            protected void onPostExecute(final ErrorConst errorConstant) {
                if (null != callback) {
                    callback.onCallback(errorConstant);

                } else {
                    uSDKLogger.w("SEARCH", "SCA", "stopScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    private ErrorConst doStopScan() {

        uSDKLogger.d("SEARCH", "SCA", "stop scan ScanDevice");

        // 先检测conditions
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        if (!running.get()) {
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // 更新标志位
        scanning.set(false);

        uSDKError ret = stopConfigScanAndWait();

        // 移除所有已记录的设备
        synchronized (this) {
        // Keys are copied because updateDeviceCache removes entries during the loop; each stored
        // entry is passed as its own delete, so the codes match and every entry is removed with a
        // DELETE sent.
        ArrayList<String> keys = new ArrayList<>(devices.keySet());
        for (String key : keys) {
            updateDeviceCache(devices.get(key), ChangeType.DELETE);
        }
        }

        return ErrorConst.getErrorConstById(ret.getCode());
    }

    /**
     * 模拟同步调用异步
     */
    private uSDKError startConfigScanAndWait() {
        // Blocks the caller until the BLE callback sets a result on the actuator; ERR_USDK_TIMEOUT
        // and 5200 ms are passed to runWithTimeout together with the start call.
        final LinearActuator<uSDKError> actuator = new LinearActuator<>();
        actuator.runWithTimeout(() -> {
            startConfigScanAsync(actuator);
        }, ErrorConst.ERR_USDK_TIMEOUT.toError(), 5200);
        return (uSDKError) actuator.getResult();
    }

    /**
     * 异步动作
     */
    private void startConfigScanAsync(final LinearActuator<uSDKError> actuator) {
        BleSearchService.getInstance().startConfigScan(new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("SEARCH", "SCA", "startConfigScan success");
                actuator.setResult(ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("SEARCH", "SCA", "startConfigScan ret = %s", error);
                actuator.setResult(error);
            }
        });
    }

    private uSDKError stopConfigScanAndWait() {
        // Same blocking pattern as startConfigScanAndWait, around the BLE stop call.
        final LinearActuator<uSDKError> actuator = new LinearActuator<>();
        actuator.runWithTimeout(() -> {
            stopConfigScanAsync(actuator);
        }, ErrorConst.ERR_USDK_TIMEOUT.toError(), 5200);
        return (uSDKError) actuator.getResult();
    }

    private void stopConfigScanAsync(final LinearActuator<uSDKError> actuator) {
        BleSearchService.getInstance().stopConfigScan(new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("SEARCH", "SCA", "stopConfigScan success");
                actuator.setResult(ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("SEARCH", "SCA", "stopConfigScan ret = %s", error);
                actuator.setResult(error);
            }
        });
    }

    public void setDeviceListener(BleListener deviceListener) {
        // dispatchDeviceChange reads the field when it runs, so a replacement also applies to
        // changes already posted but not yet run.
        this.listener = deviceListener;
    }

    public List<ConfigurableDeviceInfo> getDevices() {
        // A new list keeps callers from changing the map, but the ConfigurableDeviceInfo objects
        // in it are the same ones stored here.
        return new ArrayList<ConfigurableDeviceInfo>(devices.values());
    }

    public void stopSearch() {
        BleSearchService.getInstance().refreshSearchSpan();
    }
}
