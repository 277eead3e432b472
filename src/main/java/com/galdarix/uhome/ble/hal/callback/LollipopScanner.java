/*
 * Scans through the BluetoothLeScanner API, using one ScanCallback, one settings object and one
 * filter list built in the constructor for every start. Single and batched results pass through
 * handleScanResult to the base class; a scan failure with code 1 triggers a stop and start
 * directly on the platform, while any other code is reported as a start failure. Start and stop
 * look up the adapter and scanner each time and return false when either is missing or the call
 * throws.
 */
package com.galdarix.uhome.ble.hal.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;

import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopScanner extends BleScanner {

    /**
     * The same callback object is passed to startScan and stopScan, so the platform can match the
     * stop to the running scan.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (1 == errorCode) {
                // restart the scan on error code 1
                stopScanInternal();
                startScanInternal();
            } else {
                notifyStartFailed(errorCode);
            }
        }

        void handleScanResult(ScanResult result) {
            // Results without a scan record are dropped; the name comes from the advertised record
            // rather than the device object, and the base class replaces a missing name with a
            // placeholder.
            if (null != result && null != result.getScanRecord()) {
                notifyDeviceFound(result.getDevice().getAddress(), result.getScanRecord().getDeviceName(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };

    private ScanSettings scanSettings;
    private List<ScanFilter> scanFilters;

    LollipopScanner() {
        // Low-latency mode is used for every scan; the all-matches callback type is set only from
        // API 23, the level where the builder method was added.
        ScanSettings.Builder scanSettingBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        scanSettings = scanSettingBuilder.build();
        // A single filter built with no criteria is passed, which matches every advertisement.
        scanFilters = Collections.singletonList(new ScanFilter.Builder().build());
    }

    @Override
    protected boolean startScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP startScanInternal");
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
        if(null == adapter){
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal,adapter is null");
            return false;
        }
        try {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if(null == scanner){
                uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal,scanner is null");
                return false;
            }
            // startScan returns nothing, so reaching the success log without an exception is what
            // counts as a successful start.
            scanner.startScan(scanFilters, scanSettings, scanCallback);
        } catch (Exception e) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal failed , %s", e.getMessage());
            return false;
        }

        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP startScanInternal success !");

        return true;
    }

    @Override
    protected boolean stopScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP stopScanInternal");
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
        if(null == adapter){
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal,adapter is null");
            return false;
        }
        try {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if(null == scanner){
                uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal,scanner is null");
                return false;
            }
            scanner.stopScan(scanCallback);
        } catch (Exception e) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal failed , %s", e.getMessage());
            return false;
        }
        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP stopScanInternal success !");
        return true;
    }
}
