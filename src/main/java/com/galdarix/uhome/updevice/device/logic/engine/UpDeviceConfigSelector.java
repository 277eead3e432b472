/*
 * Chooses the device-config resource with the highest version among those the latest-version
 * filter keeps from a device's resource list.
 */
package com.galdarix.uhome.updevice.device.logic.engine;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceSelector;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.List;

/**
 * Picks the latest device config among a device's resources; null when there is none.
 */
class UpDeviceConfigSelector implements UpResourceSelector {

    @Override
    public UpResourceInfo selectFrom(List<UpResourceInfo> list) {
        UpResourceInfo latest = null;
        List<UpResourceInfo> candidates = UpResourceHelper.filterByLatestVersion(list);
        // A null filtered list gives null rather than an exception.
        if (candidates == null) {
            return null;
        }
        for (UpResourceInfo info : candidates) {
            // Only a version comparing strictly greater replaces the pick. Of two configs whose
            // versions compare equal, the earlier one in the list is kept.
            if (UpResourceHelper.equals(UpResourceType.DEVICE_CONFIG.getText(), info.getType())
                    && (latest == null || UpResourceHelper.compareVersion(info.getVersion(), latest.getVersion()) > 0)) {
                latest = info;
            }
        }
        return latest;
    }
}
