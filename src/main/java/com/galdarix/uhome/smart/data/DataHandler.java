/*
 * Maps each smart-device notify name to the class that reads it, using
 * ProtocolProcessor.registerProtocol, all inside the private constructor. The holder idiom runs
 * that constructor once, on the first getInstance call, and class loading makes that single run
 * thread-safe. Until getInstance is called, none of these names are registered here, so it must be
 * called before the first smart notify or loop-back request arrives. Each name is the top-level
 * JSON key, as the noumenon requests' buildJson shows.
 */
package com.galdarix.uhome.smart.data;

import com.galdarix.uhome.smart.json.notify.AuthTokenNotify;
import com.galdarix.uhome.smart.json.notify.BindResultNotify;
import com.galdarix.uhome.smart.json.notify.BindWindNotify;
import com.galdarix.uhome.smart.json.notify.BusinessNotify;
import com.galdarix.uhome.smart.json.notify.CloudStateNotify2;
import com.galdarix.uhome.smart.json.notify.DeviceCloudNotify;
import com.galdarix.uhome.smart.json.notify.LocalKeyNotify;
import com.galdarix.uhome.smart.json.notify.OperationNotify;
import com.galdarix.uhome.smart.json.notify.ProgressNotify;
import com.galdarix.uhome.smart.json.notify.ReadNotify;
import com.galdarix.uhome.smart.json.notify.ResultNotify;
import com.galdarix.uhome.smart.json.notify.ServerConnectNotify;
import com.galdarix.uhome.smart.json.notify.ServerFailNotify;
import com.galdarix.uhome.smart.json.notify.UsdkRequestNotify;
import com.galdarix.uhome.smart.json.notify.WriteNotify;
import com.galdarix.uhome.smart.model.notify.WifiAddDeviceNotify;
import com.galdarix.uhome.smart.model.notify.WifiDelDeviceNotify;
import com.galdarix.uhome.smart.model.notify.WifiScanStatusNotify;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * Registers the smart-device notifies once, when first asked for. The native layer sends them
 * under smart_* names; the noumenon loop-back sends the requests for a hosted device under the
 * names of the noumenon requests, which the same notifies read.
 */
public class DataHandler {

    /**
     * Holder is loaded only when getInstance first reads INSTANCE, which delays all the
     * registrations until that moment.
     */
    private static class Holder {
        private static final DataHandler INSTANCE = new DataHandler();
    }

    /**
     * Call this once early; the object it returns has no members of its own, and calling it is
     * what causes the registration.
     */
    public static DataHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Private, so the registrations run only through getInstance and never twice.
     */
    private DataHandler() {
        // Each string must equal the key the sender puts at the top of its JSON; if one character
        // differs, that notify is never parsed into its class.
        ProtocolProcessor.registerProtocol("smart_auth_token_notify", AuthTokenNotify.class);
        ProtocolProcessor.registerProtocol("smart_bind_result_notify", BindResultNotify.class);
        ProtocolProcessor.registerProtocol("smart_bind_window_notify", BindWindNotify.class);
        ProtocolProcessor.registerProtocol("smart_business_notify", BusinessNotify.class);
        ProtocolProcessor.registerProtocol("smart_cloud_state_notify", CloudStateNotify2.class);
        ProtocolProcessor.registerProtocol("smart_device_cloud_notify", DeviceCloudNotify.class);
        ProtocolProcessor.registerProtocol("smart_local_key_notify", LocalKeyNotify.class);
        ProtocolProcessor.registerProtocol("smart_operation_notify", OperationNotify.class);
        ProtocolProcessor.registerProtocol("smart_config_progress_notify", ProgressNotify.class);
        ProtocolProcessor.registerProtocol("smart_read_notify", ReadNotify.class);
        ProtocolProcessor.registerProtocol("smart_config_result_notify", ResultNotify.class);
        ProtocolProcessor.registerProtocol("smart_server_connect_notify", ServerConnectNotify.class);
        ProtocolProcessor.registerProtocol("smart_server_fail_notify", ServerFailNotify.class);
        ProtocolProcessor.registerProtocol("smart_usdk_request_notify", UsdkRequestNotify.class);
        ProtocolProcessor.registerProtocol("smart_write_notify", WriteNotify.class);
        // The three Wi-Fi scan notifies come from the model.notify package rather than
        // json.notify, but they register the same way.
        ProtocolProcessor.registerProtocol("smart_wifi_add_device_notify", WifiAddDeviceNotify.class);
        ProtocolProcessor.registerProtocol("smart_wifi_del_device_notify", WifiDelDeviceNotify.class);
        ProtocolProcessor.registerProtocol("smart_wifi_scan_status_notify", WifiScanStatusNotify.class);

        // The four noumenon names reuse classes registered above. For example, JSON built by
        // NoumenonConnectReq under noumenon_device_req is read as a UsdkRequestNotify, and its
        // from field tells it apart.
        ProtocolProcessor.registerProtocol("noumenon_device_req", UsdkRequestNotify.class);
        ProtocolProcessor.registerProtocol("noumenon_device_attr_read_req", ReadNotify.class);
        ProtocolProcessor.registerProtocol("noumenon_device_attr_write_req", WriteNotify.class);
        ProtocolProcessor.registerProtocol("noumenon_device_oper_req", OperationNotify.class);
    }
}
