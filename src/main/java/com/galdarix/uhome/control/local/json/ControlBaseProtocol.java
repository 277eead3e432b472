package com.galdarix.uhome.control.local.json;

import com.galdarix.uhome.control.local.json.notify.BleHistoryNotify;
import com.galdarix.uhome.control.local.json.notify.BleRealTimeNotify;
import com.galdarix.uhome.control.local.json.notify.ModuleOTAProgressNotify;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * Registers the messages of the LAN and BLE modules beyond the shared device messages: BLE
 * history and real-time data, and the module upgrade. Their responses carry an error number only.
 */
public class ControlBaseProtocol {

    public static void registerBLE() {
        ProtocolProcessor.registerProtocol("device_ble_history_notify", BleHistoryNotify.class);
        ProtocolProcessor.registerProtocol("device_ble_realtime_notify", BleRealTimeNotify.class);
        ProtocolProcessor.registerProtocol("device_module_ota_progress_notify", ModuleOTAProgressNotify.class);

        ProtocolProcessor.registerProtocol("device_get_ble_history_resp", BasicResp.class);
        ProtocolProcessor.registerProtocol("device_cancel_get_ble_history_resp", BasicResp.class);
        ProtocolProcessor.registerProtocol("device_start_module_ota_resp", BasicResp.class);
    }
}
