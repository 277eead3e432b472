/*
 * Answers Bluetooth questions using the context held by SdkConfig, and every query returns null or
 * false when that context is null. isBluetoothEnabled combines the other two: it requires the BLE
 * feature, then an adapter, and then asks the adapter whether it is on.
 */
package com.galdarix.uhome.usdk.base.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

/**
 * 蓝牙工具类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothUtils {

    /**
     * 获取BluetoothAdapter
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        Context context = SdkConfig.getInstance().getContext();
        if (context == null) {
            uSDKLogger.e("getBluetoothAdapter ret null, context is null");
            return null;
        }
        BluetoothAdapter adapter;
        // On API 17 and below the static default adapter is used; from API 18 the adapter comes
        // from the BluetoothManager system service, and a missing manager yields null.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                return null;
            }
            adapter = manager.getAdapter();
        }
        return adapter;
    }

    /**
     * 是否支持ble蓝牙
     */
    public static boolean isBleSupported() {
        Context context = SdkConfig.getInstance().getContext();
        if (context == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 蓝牙是否打开
     */
    public static boolean isBluetoothEnabled() {
        // A device that has Bluetooth but lacks the BLE feature is reported as disabled.
        if (!isBleSupported()) {
            return false;
        }

        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            return false;
        }

        return adapter.isEnabled();
    }

    public static boolean isAboveLollipop() {
        // The comparison is strictly greater, so API 21 itself returns false and only API 22
        // onward returns true.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    }

}
