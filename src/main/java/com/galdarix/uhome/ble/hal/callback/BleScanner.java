/*
 * Runs BLE scanning behind one registered callback, with subclasses supplying the platform start
 * and stop calls. startScan and stopScan report STARTED or STOPPED to the callback at once on the
 * caller's thread, then post the platform call to a private handler thread, so the platform calls
 * made from these entry points and from setConfiguring run one at a time there. Two flags are
 * shared: scanning tracks whether the platform scan is believed active, and configuring blocks
 * starts while it is set. Found devices and start failures reach the callback as Bundles whose
 * "extra.code" holds a ScanEvent code.
 */
package com.galdarix.uhome.ble.hal.callback;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BleScanner {
    private static BleScanner instance;

    private Handler handler;

    private ICallback<Bundle> callback;

    private AtomicBoolean scanning = new AtomicBoolean(false);
    private AtomicBoolean configuring = new AtomicBoolean(false);

    /**
     * getCode is the ordinal plus one, so STARTED is 1, STOPPED 2, CANCELED 3, FOUNDED 4 and
     * START_FAIL 5; reordering the constants changes the codes that receivers see.
     */
    enum ScanEvent {

        STARTED,
        STOPPED,
        CANCELED,
        FOUNDED,
        START_FAIL;

        public int getCode() {
            return ordinal() + 1;
        }
    }

    BleScanner() {
        HandlerThread ht = new HandlerThread("scanThread");
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    /**
     * The instance is created lazily under the class lock; API 21 and later gets LollipopScanner,
     * older releases get LegacyLeScanner, and the same instance is returned on every later call.
     */
    public synchronized static BleScanner getInstance() {
        if (null != instance) {
            return instance;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            instance = new LollipopScanner();
        } else {
            instance = new LegacyLeScanner();
        }
        return instance;
    }

    protected void startScan(ICallback<Bundle> callback) {
        if (null != this.callback) {
            uSDKLogger.w("BLE", "HAL", "startScan callback duplicate");
        }
        // A second start replaces the earlier callback, which then gets no further events.
        this.callback = callback;
        // STARTED is reported before the platform scan is attempted; the attempt's result is only
        // logged, so a refused or failed start does not reach the callback through this path.
        notifyStarted();
        handler.post(this::logStartResult);
    }

    private void logStartResult() {
        uSDKLogger.d("startScan ret %s", tryStartScan());
    }

    public void stopScan(ICallback<Bundle> callback) {
        if (null == this.callback) {
            uSDKLogger.w("BLE", "HAL", "startScan callback duplicate");
        }
        // STOPPED goes to the registered callback before it is cleared; the callback passed to
        // stopScan instead receives success or an internal error once the platform stop has run on
        // the handler thread.
        notifyStopped();
        clearCallback();
        handler.post(() -> deliverStopResult(callback));
    }

    private void deliverStopResult(ICallback callback) {
        if (tryStopScan()) {
            CallbackUtils.successCallback(callback, (Object) null);
        } else {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_INTERNAL.toError());
        }
    }

    public void setConfiguring(boolean configuring) {
        this.configuring.set(configuring);
        // While configuring is set, tryStartScan refuses to start, so the posted stop keeps the
        // scan off until configuring ends.
        if (configuring) {
            uSDKLogger.d("BLE", "HAL", "stop ble scanning when configuring");
            handler.post(this::tryStopScan);
        } else {
            if (scanning.get()) {
                uSDKLogger.e("BLE", "HAL", "end ble configuring,but inScanning is doing !!");
            } else {
                // A non-null callback means startScan was called without a matching stopScan, so
                // the scan is resumed.
                if (null != callback) {
                    uSDKLogger.d("BLE", "HAL", "end ble configuring,start ble scanning !!");
                    handler.post(this::tryStartScan);
                } else {
                    uSDKLogger.d("BLE", "HAL", "end ble configuring,and cae already call stop");
                }
            }
        }
    }

    private void notifyStarted() {
        uSDKLogger.d("BLE", "HAL", "postStarted");
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putInt("extra.code", ScanEvent.STARTED.getCode());
        if (null != callback) {
            callback.onSuccess(bundle);
        }
    }

    private void notifyStopped() {
        uSDKLogger.d("BLE", "HAL", "postStopped");
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putInt("extra.code", ScanEvent.STOPPED.getCode());
        if (null != callback) {
            callback.onSuccess(bundle);
        }
    }

    void notifyDeviceFound(String address, String name, int rssi, byte[] scanRecord) {
        if (null == address) {
            return;
        }
        // Upper-casing gives each address one form whichever platform path reported it; an empty
        // name becomes a placeholder and a null record an empty array, so receivers never get null
        // for these keys.
        address = address.toUpperCase();
        name = TextUtils.isEmpty(name) ? "Unknow" : name;
        byte[] record = null == scanRecord ? new byte[0] : scanRecord;
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putInt("extra.code", ScanEvent.FOUNDED.getCode());
        bundle.putString("extra.address", address);
        bundle.putString("extra.name", name);
        bundle.putInt("extra.rssi", rssi);
        bundle.putByteArray("extra.scan.record", record);
        if (null != callback) {
            callback.onSuccess(bundle);
        }
    }

    /**
     * The platform error code is only logged; the bundle carries just the START_FAIL code and goes
     * through onSuccess like every other event.
     */
    void notifyStartFailed(int errorCode) {
        uSDKLogger.d("BLE", "HAL", "postStartFail %d", errorCode);
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putInt("extra.code", ScanEvent.START_FAIL.getCode());
        if (null != callback) {
            callback.onSuccess(bundle);
        }
    }

    private void clearCallback() {
        this.callback = null;
    }

    private boolean tryStartScan() {
        uSDKLogger.d("BLE", "HAL", "tryStartScan");
        boolean ret;
        if (configuring.get()) {
            uSDKLogger.i("BLE", "HAL", "tryStartScan configuring, so return");
            ret = false;
        } else {
            if (scanning.get()) {
                uSDKLogger.i("BLE", "HAL", "tryStartScan in scanning,so return");
                // The running scan is neither started again nor stopped.
                return true;
            } else {
                ret = startScanInternal();
            }
        }
        // Only a successful start sets the flag; a refused or failed start leaves it false.
        scanning.compareAndSet(false, ret);
        // A start refused while configuring, or a failed one, is followed by a stop request to the
        // platform.
        if (!ret) {
            tryStopScan();
        }
        return ret;
    }


    private boolean tryStopScan() {
        uSDKLogger.d("BLE", "HAL", "tryStopScan");
        boolean ret = stopScanInternal();
        // A successful stop clears the flag; a failed stop leaves it set, so the next tryStartScan
        // treats the scan as running and returns true without starting.
        scanning.compareAndSet(true, !ret);
        return ret;
    }

    abstract boolean startScanInternal();

    abstract boolean stopScanInternal();
}
