package com.galdarix.uhome.config.json;

import com.galdarix.uhome.config.json.notify.BleConfigProcessNotify;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.config.json.req.ConfigGetSmartlinkErrNoReq;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.config.json.req.SoftapConfigReq;
import com.galdarix.uhome.config.json.req.SoftapGetConfigInfoReq;
import com.galdarix.uhome.config.json.resp.BleConfigResp;
import com.galdarix.uhome.config.json.resp.ConfigGetSmartlinkErrNoResp;
import com.galdarix.uhome.config.json.resp.NoPasswordRxAckResp;
import com.galdarix.uhome.config.json.resp.SoftapConfigResp;
import com.galdarix.uhome.config.json.resp.SoftapGetConfigInfoResp;
import com.galdarix.uhome.search.json.SearchProtocol;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * The replies and notifies of each way of configuring a device, and the reply each request
 * expects. A reply comes under its request's name with "_resp" for "_req".
 */
public class ConfigProtocol {

    /** SmartLink has no reply of its own: the devices' acks come as search notifies. */
    public static void registerSmartlink() {
        SearchProtocol.register();
    }

    public static void registerSoftAP() {
        ProtocolProcessor.registerProtocol("softap_config_resp", SoftapConfigResp.class);
        ProtocolProcessor.registerProtocol("softap_get_config_info_resp", SoftapGetConfigInfoResp.class);
        ProtocolProcessor.registerProtocol("config_get_smartlink_errno_resp", ConfigGetSmartlinkErrNoResp.class);
        ProtocolProcessor.registerProtocolChecker(SoftapConfigReq.class, SoftapConfigResp.class);
        ProtocolProcessor.registerProtocolChecker(SoftapGetConfigInfoReq.class, SoftapGetConfigInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(ConfigGetSmartlinkErrNoReq.class, ConfigGetSmartlinkErrNoResp.class);
    }

    public static void registerNoPassword() {
        ProtocolProcessor.registerProtocol("no_password_rx_ack_resp", NoPasswordRxAckResp.class);
        ProtocolProcessor.registerProtocolChecker(NoPasswordRxAckReq.class, NoPasswordRxAckResp.class);
    }

    /** Both BLE runs, full and simple, end in a BleConfigResp; their steps come as notifies. */
    public static void registerBle() {
        ProtocolProcessor.registerProtocol("ble_config_resp", BleConfigResp.class);
        ProtocolProcessor.registerProtocol("ble_config_set_simple_param_resp", BleConfigResp.class);
        ProtocolProcessor.registerProtocol("ble_config_process_notify", BleConfigProcessNotify.class);
        ProtocolProcessor.registerProtocolChecker(BleConfigReq.class, BleConfigResp.class);
        ProtocolProcessor.registerProtocolChecker(BleCfgSetSimpleParamReq.class, BleConfigResp.class);
    }
}
