/*
 * Singleton front for scanning that passes start and stop requests straight to the shared
 * BleScanner instance.
 */
package com.galdarix.uhome.ble.hal.callback;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleScanManager {

    /**
     * The holder class defers creating the manager, and with it the call to
     * BleScanner.getInstance, until getInstance is first called.
     */
    private static class SingletonHolder {
        private static BleScanManager instance = new BleScanManager();
    }

    public static BleScanManager getInstance() {
        return SingletonHolder.instance;
    }

    private BleScanner scanner = BleScanner.getInstance();

    public void startScan(ICallback<Bundle> callback){
        scanner.startScan(callback);
    }

    public void stopScan(ICallback<Bundle> callback){
        scanner.stopScan(callback);
    }
}
