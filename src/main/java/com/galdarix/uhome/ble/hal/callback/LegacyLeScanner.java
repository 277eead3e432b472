/*
 * Scans through the pre-Lollipop BluetoothAdapter.startLeScan API and hands each result to the
 * base class as address, name, RSSI and raw record. Both start and stop fetch the adapter afresh
 * and return false when it is missing or the platform call throws.
 */
package com.galdarix.uhome.ble.hal.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class LegacyLeScanner extends BleScanner {

    /**
     * One callback instance is kept so stopLeScan receives the same object that startLeScan
     * registered, which is how the platform identifies the scan to stop.
     */
    private BluetoothAdapter.LeScanCallback leCallback = (device, rssi, scanRecord) -> this.handleLeScanResult(device, rssi, scanRecord);

    private void handleLeScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        notifyDeviceFound(device.getAddress(), device.getName(), rssi, scanRecord);
    }

    @Override
    protected boolean startScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplJB startScanInternal");
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
        if(null == adapter){
            uSDKLogger.e("BLE", "HAL", "BleScannerImplJB startScanInternal,adapter is null");
            return false;
        }
        try {
            boolean startScanRet = adapter.startLeScan(leCallback);
            uSDKLogger.d("BLE", "HAL", "BleScannerImplJB startScanInternal ret <%s>!",startScanRet);
            // Success here is the platform's own boolean result.
            return startScanRet;
        } catch (Exception e) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplJB startScanInternal failed , %s", e.getMessage());
            return false;
        }
    }

    @Override
    protected boolean stopScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplJB stopScanInternal");

        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
        if(null == adapter){
            uSDKLogger.e("BLE", "HAL", "BleScannerImplJB stopScanInternal,adapter is null");
            return false;
        }

        try {
            // stopLeScan returns nothing, so getting past it without an exception is counted as a
            // successful stop.
            adapter.stopLeScan(leCallback);
        } catch (Exception e) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplJB stopScanInternal failed , %s", e.getMessage());
            return false;
        }

        uSDKLogger.d("BLE", "HAL","BleScannerImplJB stopScanInternal success!");
        return true;
    }
}
