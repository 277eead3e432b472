package com.galdarix.uhome.search.json;

import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;
import com.galdarix.uhome.search.json.notify.SmartConfigAckNotify;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * The search notifies. A device found or lost comes under the same names as the cloud's device
 * add/delete notifies; the "module" field tells cloud, local and ble apart.
 */
public class SearchProtocol {

    public static void register() {
        ProtocolProcessor.registerProtocol("device_add_notify", DeviceUpdateNotify.class);
        ProtocolProcessor.registerProtocol("device_delete_notify", DeviceDeleteNotify.class);
        ProtocolProcessor.registerProtocol("smart_config_ack_notify", SmartConfigAckNotify.class);
    }
}
