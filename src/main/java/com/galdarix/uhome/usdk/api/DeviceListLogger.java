/*
 * Writes one debug line for the sorted control-device list of a device, overriding the logging
 * hook of ControlDeviceSelector.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.control.local.api.LocalBleDevice;

import java.util.ArrayList;

/**
 * 输出设备排序结果日志
 */
public class DeviceListLogger extends ControlDeviceSelector {

    @Override
    protected void logSortResult(uSDKDevice dev, String prefix, ArrayList<AbsControlDevice> bestList) {
        // A null device logs nothing. A device without an id is logged as noId.
        if (dev == null) {
            return;
        }

        String deviceId = dev.getDeviceId() == null ? "noId" : dev.getDeviceId();

        if (!CollectionUtil.isNullOrEmpty(bestList)) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("logBestList<%s> " + prefix, deviceId));
            for (AbsControlDevice relDev : bestList) {
                // The first matching type wins. For example, a list holding a cloud and a local
                // device logs "logBestList<id> prefix CloudDevice—priority—status
                // LocalDevice—priority—status".
                if (relDev instanceof CloudDevice) {
                    sb.append(" CloudDevice");
                } else if (relDev instanceof LocalDevice) {
                    sb.append(" LocalDevice");
                } else if (relDev instanceof LocalBleDevice) {
                    sb.append(" LocalBLEDevice");
                } else {
                    uSDKLogger.e("logBestList<%s> a can not understand device type", deviceId);
                    // An unrecognised type logs an error and stops the loop. Entries already
                    // appended are still written out below.
                    break;
                }

                sb.append("—").append(getPriority(dev, relDev));
                sb.append("—").append(relDev.getStatus());
            }
            uSDKLogger.d(sb.toString());
        } else {
            uSDKLogger.d("logBestList<%s> " + prefix + " null", deviceId);
        }
    }
}
