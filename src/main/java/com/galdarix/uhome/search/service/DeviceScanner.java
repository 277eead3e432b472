/*
 * Periodically asks HiWifiService to discover devices, keeps the entries whose SSID ends in "z"
 * and parses as a "U-" or "uplus-" name into ScanDevice records, and reports arrivals and
 * departures to a single DeviceListener2 on the main thread. enable() must be called first; until
 * then startScan and stopScan report ERR_USDK_UNSTARTED. Both run their checks in a BackgroundTask
 * and pass the resulting ErrorConst to the ErrorCallback. A successful start sets the scanning
 * flag and launches a loop that requests discovery and then sleeps five seconds, repeatedly. Each
 * result set is diffed against the devices map under the instance lock, and stopScan reports every
 * held device as lost and empties the map under that same lock.
 */
package com.galdarix.uhome.search.service;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.search.model.DeviceListener2;
import com.galdarix.uhome.search.model.ScanDevice;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiDevice;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 扫描设备<br>
 * 功能描述: 使用Wifi的ssid命名原则进行设备扫描
 */
@Deprecated
public class DeviceScanner {

    /**
     * True from a successful start check until checkStopConditions clears it; scanLoop and
     * onScanResult both stop acting once it is false.
     */
    private AtomicBoolean scanning;

    /**
     * Gate set by enable() and cleared by disable(); start and stop checks refuse while it is
     * false, but clearing it does not end a loop that is already running.
     */
    private AtomicBoolean running;

    /**
     * Read when dispatchDevice runs on the main thread, so replacing or clearing it also affects
     * notifications that are already queued.
     */
    private DeviceListener2 listener;

    /**
     * Current devices keyed by ScanDevice.getId(); syncDevices and checkStopConditions change it
     * only while holding the instance lock.
     */
    private HashMap<String, ScanDevice> devices;

    /**
     * Bumped by each scan loop as it begins; only the most recently begun loop keeps running.
     */
    private final AtomicInteger loopGeneration = new AtomicInteger();

    /**
     * Pause in milliseconds after each discovery request in scanLoop.
     */
    private static final int SCAN_INTERVAL_MS = 5000;

    /**
     * Lazy holder: INSTANCE is created when getInstance first touches Holder, and class
     * initialization guarantees this happens once.
     */
    private static class Holder {
        private static DeviceScanner INSTANCE = new DeviceScanner();
    }

    private DeviceScanner() {
        scanning = new AtomicBoolean(false);
        running = new AtomicBoolean(false);
        devices = new HashMap<>();
    }

    public static DeviceScanner getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 设置回调
     */
    public void setListener(DeviceListener2 listener) {
        this.listener = listener;
    }

    /**
     * 标记SDK为运行状态
     */
    public void enable() {
        running.set(true);
    }

    /**
     * 标记SDK为停止状态
     */
    public void disable() {
        running.set(false);
    }

    /**
     * 开启扫描线程
     */
    public void startScan(final ErrorCallback callback) {

        // doInBackground runs the checks and may launch the scan loop; onPostExecute passes the
        // resulting ErrorConst to callback, or only logs when callback is null.
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return checkStartConditions();
            }

            @Override
            protected void onPostExecute(ErrorConst errorConst) {
                if (callback != null) {
                    callback.onCallback(errorConst);
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "startScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    /**
     * startScan条件检查
     */
    private ErrorConst checkStartConditions() {

        // Refuses to run on the main thread and returns the main-thread error before any state
        // changes.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        if (!running.get()) {
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // The check and the set happen together under the lock, so of two concurrent starts only
        // one sees false and launches a loop; the other gets ERR_USDK_DEVICE_SCANNING.
        synchronized (this) {
            if (scanning.get()) {
                return ErrorConst.ERR_USDK_DEVICE_SCANNING;
            }
            scanning.set(true);
        }

        // The loop runs in its own background task, so the check returns RET_USDK_OK right away
        // while scanning continues.
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                uSDKLogger.d("SEARCH", "SCA", "start scan ScanDevice");
                scanLoop();
                uSDKLogger.d("SEARCH", "SCA", "end scan ScanDevice");
                return null;
            }
        }.execute();

        return ErrorConst.RET_USDK_OK;
    }

    /**
     * 执行扫描，根据指定时间两次扫描间隔
     */
    private void scanLoop() {

        // Each new loop takes a fresh generation number, and an older loop exits at its next
        // check, so a quick stop-then-start leaves one loop running. Example: loop A takes 1, a
        // stop and a start make loop B take 2, and A ends after its sleep because 1 != 2.
        int generation = loopGeneration.incrementAndGet();
        while (scanning.get() && generation == loopGeneration.get()) {
            // Results come back through onScanResult; the loop sleeps the full interval after each
            // request whatever the result.
            HiWifiService.getInstance().discoverDevices(hiwifiDevices -> onScanResult(hiwifiDevices));
            SystemClock.sleep(SCAN_INTERVAL_MS);
        }
    }

    private void onScanResult(List<HiWifiDevice> hiWifiDevices) {

        // Shares the lock with checkStopConditions and rechecks scanning, so results arriving
        // after a stop are dropped instead of refilling the cleared map.
        synchronized (this) {
            if (!scanning.get()) {
                return;
            }
            // Invalid entries are filtered out first; toScanDevice can still yield null for a name
            // createDevice cannot parse, and syncDevices skips those.
            syncDevices(CollectionUtil.filterAndConvert(hiWifiDevices, DeviceScanner::isValidDevice, this::toScanDevice));
        }
    }

    /**
     * Accepts only non-null entries with a non-empty MAC and a non-empty SSID that ends in "z".
     */
    private static boolean isValidDevice(HiWifiDevice hiWifiDevice) {
        return hiWifiDevice != null
                && !TextUtils.isEmpty(hiWifiDevice.getMac())
                && !TextUtils.isEmpty(hiWifiDevice.getSsid())
                && (hiWifiDevice.getSsid().endsWith("z"));
    }

    private ScanDevice toScanDevice(HiWifiDevice hiWifiDevice) {

        return createDevice(hiWifiDevice.getSsid(), hiWifiDevice.getMac());
    }

    /**
     * Hands the event to MainThreadExecutor so that dispatchDevice runs on the main thread.
     */
    private void notifyDevice(ScanDevice device, boolean online) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> dispatchDevice(device, online));
    }

    /**
     * online true calls onDeviceFound and false calls onDeviceLost; with no listener set the event
     * is only logged.
     */
    private void dispatchDevice(ScanDevice device, boolean online) {

        if (listener == null) {
            uSDKLogger.w("SEARCH", "SCA", "DeviceListener is null so give up this callback: <%s-%s>", device.getId(), online);
        } else if (online) {
            listener.onDeviceFound(device);
        } else {
            listener.onDeviceLost(device);
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan(final ErrorCallback callback) {

        // Same pattern as startScan: the checks and the state change run in doInBackground, and
        // the ErrorConst is reported in onPostExecute.
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... voids) {
                return checkStopConditions();
            }

            @Override
            protected void onPostExecute(ErrorConst errorConst) {
                if (callback != null) {
                    callback.onCallback(errorConst);
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "stopScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    /**
     * stopScan条件检查
     */
    private ErrorConst checkStopConditions() {

        uSDKLogger.d("SEARCH", "SCA", "stop scan ScanDevice");

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        if (!running.get()) {
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // The flag is cleared inside the same lock as the lost notifications and the clear, so no
        // onScanResult can add a device between them.
        synchronized (this) {
            scanning.set(false);

            // Every held device is reported lost before the map is emptied.
            for (ScanDevice device : devices.values()) {
                notifyDevice(device, false);
            }

            devices.clear();
        }

        return ErrorConst.RET_USDK_OK;
    }

    /**
     * 获取所有设备
     */
    public ArrayList<ScanDevice> getDevices() {
        // Returns a new list of the values; adding to or removing from it does not change the map,
        // but the ScanDevice objects are shared.
        return new ArrayList<>(devices.values());
    }

    /**
     * 对已添加的进行设备的增加删除
     */
    private void syncDevices(List<ScanDevice> hiWifiScanDevices) {

        // Copy of the current map; each id matched below is removed from it, so whatever remains
        // after the loop was missing from this scan.
        HashMap<String, ScanDevice> oldDevices = new HashMap<>(devices);

        uSDKLogger.d("SEARCH", "SCA", "syncDevices hiWifiScanDevices <%s>", hiWifiScanDevices.toString());

        for (ScanDevice newDevice : hiWifiScanDevices) {

            if (newDevice == null) {
                continue;
            }

            // An unknown id is stored and reported found; a duplicate id later in the same list
            // finds the entry just stored, so only the first copy is reported.
            ScanDevice target = devices.get(newDevice.getId());
            if (target == null) {
                devices.put(newDevice.getId(), newDevice);
                notifyDevice(newDevice, true);
            } else {

                // A known device stays in the map, and its fields are updated in place without any
                // found or lost notification.
                oldDevices.remove(target.getId());

                if (!target.getDevId().equals(newDevice.getDevId())) {
                    uSDKLogger.d("SEARCH", "SCA", "syncDevices %s devId change to %s", newDevice.getId(), newDevice.getDevId());
                    target.setDevId(newDevice.getDevId());
                }

                if (!target.getConfigType().equals(newDevice.getConfigType())) {
                    uSDKLogger.d("SEARCH", "SCA", "syncDevices  %s ConfigType change to %s", newDevice.getId(), newDevice.getConfigType());
                    target.setConfigType(newDevice.getConfigType());
                }

                if (target.isSupportNoPwdConfig() != newDevice.isSupportNoPwdConfig()) {
                    uSDKLogger.d("SEARCH", "SCA", "syncDevices %s SupportNoPwdConfig change to %s", newDevice.getId(), newDevice.isSupportNoPwdConfig());
                    target.setSupportNoPwdConfig(newDevice.isSupportNoPwdConfig());
                }
            }
        }

        // Devices missing from this scan are removed and reported lost. Example: the map holds A
        // and B and the scan returns B and C, so C is found, B is updated and A is lost.
        for (ScanDevice device : oldDevices.values()) {
            devices.remove(device.getId());
            notifyDevice(device, false);
        }
        oldDevices.clear();
    }

    /**
     * 构建ScanDevice
     * @param id ssid
     * @param mac mac
     */
    private ScanDevice createDevice(String id, String mac) {

        // In the "U-" form, the last four characters after the prefix become devId and the rest
        // becomes the model; fewer than four yields null. Example: "U-AB12z" gives model "A" and
        // devId "B12z".
        if (id.startsWith("U-")) {
            String tmp = id.substring(2);
            if (tmp.length() < 4) {
                return null;
            }
            String model = tmp.substring(0, tmp.length() - 4);
            String devId = tmp.substring(tmp.length() - 4);
            return new ScanDevice("haier", model, devId, "", "", id, id, false, mac);
        } else if (id.startsWith("uplus-")) {

            // uplus-000001-03-0-TB3042600000006c00919c0fbd157d
            // uplus-0000-0A-0-TB305190000000ad009177e96913b8
            String[] groups = id.split("-");
            // String.split drops trailing empty strings; fewer than five groups, or an empty fifth
            // group, yields null.
            if (groups.length < 5 || groups[4].isEmpty()) {
                return null;
            }

            String brand = groups[1];
            String modelId = groups[2];
            String categoryId = groups[3];
            // sn is the fifth group without its first character.
            String sn = groups[4].substring(1);

            // Only with exactly six groups is the sixth taken as configType and cut from devId;
            // otherwise configType is empty and devId is the whole id. Example:
            // "uplus-0000-0A-0-TB30-1z" gives sn "B30", configType "1z", devId
            // "uplus-0000-0A-0-TB30" and supportNoPwdConfig true.
            String configType = groups.length == 6 ? groups[5] : "";
            String devId = groups.length == 6 ? id.substring(0, id.lastIndexOf('-')) : id;
            boolean supportNoPwdConfig = configType.endsWith("z");
            return new ScanDevice(brand, modelId, categoryId, sn, configType, id, devId, supportNoPwdConfig, mac);
        }
        // Any other prefix yields null.
        return null;
    }

}// end class
