/*
 * Concrete selector that gives NoumenonDevice channels a fixed score and writes each filtered or
 * sorted channel list to the debug log with its scores and statuses.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.control.noumenon.api.NoumenonDevice;

import java.util.ArrayList;

public class LoggingControlDeviceSelector extends ControlDeviceSelector {

    @Override
    protected int getTypeScore(uSDKDevice device, AbsControlDevice controlDevice) {
        if (null == device || null == controlDevice) {
            return 0;
        }

        int total = super.getTypeScore(device, controlDevice);
        // An exact NoumenonDevice scores 9, above local at 4, so with equal status it sorts first:
        // when ready it scores 9+50=59 against 54.
        return controlDevice.getClass().equals(NoumenonDevice.class) ? 9 : total;
    }

    @Override
    protected void logSortResult(uSDKDevice device, String action, ArrayList<AbsControlDevice> deviceList) {
        if (null == device) {
            return;
        }

        String deviceId = device.getDeviceId();
        if (null == deviceId) {
            // A missing id is logged as noId so the format string still gets an argument.
            deviceId = "noId";
        }

        if (CollectionUtil.isNullOrEmpty(deviceList)) {
            uSDKLogger.d("logBestList<%s> " + action + " null", deviceId);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("logBestList<%s> " + action, deviceId));
        // Each entry adds " Type—score—status". The first entry that is not Cloud, Local or
        // Noumenon by instanceof logs an error and ends the loop, so the line holds only the
        // entries before it.
        for (AbsControlDevice ctlDev : deviceList) {
            if (ctlDev instanceof CloudDevice) {
                sb.append(" CloudDevice");
            } else if (ctlDev instanceof LocalDevice) {
                sb.append(" LocalDevice");
            } else if (ctlDev instanceof NoumenonDevice) {
                sb.append(" NoumenonDevice");
            } else {
                uSDKLogger.e("logBestList<%s> a can not understand device type", deviceId);
                break;
            }
            sb.append("—");
            sb.append(getPriority(device, ctlDev));
            sb.append("—");
            sb.append(ctlDev.getStatus());
        }
        uSDKLogger.d(sb.toString());
    }

}
