/*
 * Runs a module OTA upgrade for one device in two stages. First, startUpgrade checks the
 * preconditions and starts the transfer through the local device, while BLE progress for this
 * device id is reported as the send-package stage. When the transfer succeeds, a one-minute
 * timeout is armed and the session listens to the device searcher until the device reappears with
 * the target software version. All progress and results are posted to the main thread and
 * delivered to whatever callback is set at that time. The upgrading flag also serves as the lock
 * shared by the start, transfer-result and device-found steps.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.BeanUtil;
import com.galdarix.library.common.util.ScheduledTask;
import com.galdarix.library.common.util.TimeUtils;
import com.galdarix.uhome.control.local.api.BleProgressListener;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.control.local.api.uSDKOTAStatus;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.control.local.ble.BleDeviceDispatcher;
import com.galdarix.uhome.search.model.ControlDeviceListener;
import com.galdarix.uhome.search.model.DeviceSearcher;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class OtaUpgradeSession implements BleProgressListener, ControlDeviceListener {

    /**
     * Progress and search events whose device id differs from this device's id are ignored.
     */
    private uSDKDevice device;
    private LocalDevice localDevice;

    /**
     * Set only after a successful transfer. Whether it is running decides if discovery events are
     * still handled.
     */
    private ScheduledTask timeoutHandle;

    /**
     * Recorded at start, because the rediscovered device's version is compared against this value,
     * not the device's current one.
     */
    private String targetVersion;

    OtaUpgradeSession(uSDKDevice device, LocalDevice localDevice) {
        this.device = device;
        this.localDevice = localDevice;
    }

    /**
     * The callback can be replaced at any time. Each dispatch reads it on the main thread, and
     * when it is null the notification is silently dropped.
     */
    private AtomicReference<IuSDKOTACallback> callbackRef = new AtomicReference<>();

    void setCallback(IuSDKOTACallback callback) {
        callbackRef.set(callback);
    }

    void setLocalDevice(LocalDevice localDevice) {
        this.localDevice = localDevice;
    }

    /**
     * True from the start of a transfer until a failed transfer, the timeout, or a discovery
     * result.
     */
    private final AtomicBoolean upgrading = new AtomicBoolean();

    @Override
    public void onProgress(String deviceId, float progress) {
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        // BLE progress is always reported as the send-package stage, with the progress value
        // passed through unchanged.
        notifyProgress(uSDKOTAStatus.sendUpgradePackage, progress);
    }

    /**
     * Transfer，Restart
     * 传输，重启
     */
    void startUpgrade() {
        // The preconditions are checked in order and only the first failure is reported. None of
        // these early returns changes session state.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            notifyCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        if (localDevice == null) {
            notifyCallback(uSDKErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            return;
        }

        if (!device.isModuleNeedOTA()) {
            notifyCallback(uSDKErrorConst.ERR_USDK_DONT_NEED_OTA);
            return;
        }

        if (upgrading.get()) {
            notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_IS_OTAING);
            return;
        }

        // The same lock guards the state touched by onTransferResult and handleDeviceFound.
        synchronized (upgrading) {
            upgrading.set(true);

            this.targetVersion = device.getModuleOTATargetVersion();

            // Registered before the transfer starts, so progress events from the very first packet
            // are received.
            BleDeviceDispatcher.getInstance().addListener(this);

            localDevice.startOta(device.getModuleOTATargetFile(),
                    device.getIp(), device.getPort(), localDevice.getSecurityVersionName(),
                    this::onTransferResult);
        }
    }

    private void onTransferResult(ErrorConst errorConst) {
        uSDKLogger.d("ota transfer stage: result errorConst = %s", errorConst);
        // Success is decided by comparing error ids. On failure the flag is cleared, the BLE
        // listener is removed, and the error is mapped to its uSDKErrorConst form.
        if (errorConst.getErrorId() != ErrorConst.RET_USDK_OK.getErrorId()) {
            this.upgrading.set(false);
            BleDeviceDispatcher.getInstance().removeListener(OtaUpgradeSession.this);
            notifyCallback(uSDKErrorConst.getErrorConst(errorConst));
            return;
        }

        // 传输完成，通知进入模组重启阶段，并等待设备重新被发现
        synchronized (upgrading) {
            // 添加超时1分钟
            timeoutHandle = TimeUtils.schedule(1L, TimeUnit.MINUTES, this::onTimeout);
            // A progress of 0.01 tells the caller that the restart stage has begun.
            notifyProgress(uSDKOTAStatus.moduleRestart, 0.01f);
            // Registered after the timer is armed, so discovery events that arrive now pass the
            // timer check in onDeviceAdd and onDeviceUpdate.
            DeviceSearcher.getInstance().addListener(OtaUpgradeSession.this);
        }
    }

    /**
     * The timeout path clears the flag, reports ERR_USDK_MODULE_OTA_TIMEOUT, and removes both the
     * BLE and the search listeners.
     */
    private void onTimeout() {
        uSDKLogger.d("ota stage: timeout!");
        upgrading.set(false);
        notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_OTA_TIMEOUT);
        unregisterListeners();
    }

    @Override
    public void onDeviceRemove(DeviceEntity device, int errorCode) {

    }

    @Override
    public void onDeviceAdd(DeviceEntity deviceEntity) {
        // Events that arrive while the timer is not running are ignored, including any before the
        // transfer completes.
        if (!isTimeoutArmed()) {
            // 如果已经超时，就不处理
            uSDKLogger.d("ota found device stage: Has already timeout!");
            return;
        }
        uSDKLogger.d("ota found device stage: device add deviceId = " + deviceEntity.getDevId());
        if (device != null && device.getDeviceId().equals(deviceEntity.getDevId())) {
            handleDeviceFound(deviceEntity);
        }
    }

    @Override
    public void onDeviceUpdate(DeviceEntity deviceEntity) {
        if (!isTimeoutArmed()) {
            // 如果已经超时，就不处理
            uSDKLogger.d("ota found device stage: Has already timeout!");
            return;
        }
        uSDKLogger.d("ota found device stage: device update deviceId = " + deviceEntity.getDevId());
        // An update is treated exactly like an add. Either one, for this device id, produces the
        // final result.
        if (device != null && device.getDeviceId().equals(deviceEntity.getDevId())) {
            handleDeviceFound(deviceEntity);
        }
    }

    private void handleDeviceFound(DeviceEntity deviceEntity) {
        uSDKLogger.d("ota found device stage: device = %s", deviceEntity);
        synchronized (upgrading) {
            String crtVersion = deviceEntity.getSoftwareVersion();
            // A matching version reports full restart progress and RET_USDK_OK. Any other version
            // ends the session at once with a search failure instead of waiting for the timeout.
            if (crtVersion.equals(targetVersion)) {
                notifyProgress(uSDKOTAStatus.moduleRestart, 1f);
                notifyCallback(uSDKErrorConst.RET_USDK_OK);
            } else {
                uSDKLogger.d("ota found device stage: but the device soft version not equals target, crtVersion = %s, targetVersion = %s", crtVersion, targetVersion);
                notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_OTA_SEARCH_FAIL);
            }
            upgrading.set(false);
            cancelTimeout();
        }
    }

    private boolean isTimeoutArmed() {
        // Null until the transfer succeeds.
        return timeoutHandle != null && timeoutHandle.isRunning();
    }

    private void cancelTimeout() {
        // Listeners are removed only when the timer was still armed. A timer that has already
        // fired removed them in onTimeout.
        if (isTimeoutArmed()) {
            timeoutHandle.cancel();
            unregisterListeners();
        }
    }

    private void unregisterListeners() {
        BleDeviceDispatcher.getInstance().removeListener(this);
        DeviceSearcher.getInstance().removeListener(this);
    }

    private void notifyProgress(uSDKOTAStatus statusType, float progress) {
        // Progress is posted to the main thread, like results, so callbacks never run on the BLE
        // or search threads.
        MainThreadExecutor.getInstance().runOnMainThread(() -> dispatchProgress(statusType, progress));
    }

    private void dispatchProgress(uSDKOTAStatus status, float progress) {
        if (callbackRef.get() != null) {
            callbackRef.get().progressNotify(buildStatusInfo(status, progress));
        }
    }

    private void notifyCallback(uSDKErrorConst errorConst) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> dispatchCallback(errorConst));
    }

    private void dispatchCallback(uSDKErrorConst errorConst) {
        if (callbackRef.get() != null) {
            callbackRef.get().onCallback(errorConst);
        }
    }

    private uSDKOTAStatusInfo buildStatusInfo(uSDKOTAStatus status, float progress) {
        uSDKOTAStatusInfo info = new uSDKOTAStatusInfo();
        // The fields are set by name, so these strings must match the field names in
        // uSDKOTAStatusInfo.
        BeanUtil.setField(info, "upgradeStatus", status);
        BeanUtil.setField(info, "upgradeProgress", progress);
        return info;
    }
}
