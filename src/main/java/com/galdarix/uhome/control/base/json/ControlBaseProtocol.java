/*
 * Fills ProtocolProcessor's tables for the control modules in one static call. Three notify names
 * map to their notify classes, fourteen response names map to their reply classes, and eight
 * request classes are paired with the reply class each expects. The names come from ProtocolConst
 * through the static import, so changing a constant's text changes the key registered here.
 */
package com.galdarix.uhome.control.base.json;

import static com.galdarix.uhome.control.base.json.ProtocolConst.*;

import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;
import com.galdarix.uhome.control.base.json.req.CloudBindDeviceReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.GetCloudCacheAlarmReq;
import com.galdarix.uhome.control.base.json.req.GetCloudCachePropertyReq;
import com.galdarix.uhome.control.base.json.req.NetworkQualityReq;
import com.galdarix.uhome.control.base.json.resp.CloudBindDeviceResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.GetCloudCacheAlarmResp;
import com.galdarix.uhome.control.base.json.resp.GetCloudCachePropertyResp;
import com.galdarix.uhome.control.base.json.resp.NetworkQualityResp;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * Registers the device messages of the control modules: the notifies, each response by its name,
 * and the response each request expects. Requests answered by a bare error number expect a
 * BasicResp.
 */
public class ControlBaseProtocol {

    /**
     * Registers in three groups: notifies first, then response names, then request-to-response
     * checkers. This method keeps no state of its own.
     */
    public static void register() {
        // Which handler a notify of a given name reaches follows from the class chosen here,
        // because each notify class names its own handler in getNotifyHandler.
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_STATE, DeviceStateNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_ATTR, DeviceAttrNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_ALARM, DeviceAlarmNotify.class);

        // These six replies map to the plain BasicResp, and none of their requests gets a checker
        // in the last group.
        ProtocolProcessor.registerProtocol(RESP_DEVICE_CONNECT, BasicResp.class);
        ProtocolProcessor.registerProtocol(RESP_DEVICE_DISCONNECT, BasicResp.class);
        ProtocolProcessor.registerProtocol(RESP_DEVICE_GET_STATE, BasicResp.class);
        ProtocolProcessor.registerProtocol(RESP_DEVICE_SET_GATEWAY, BasicResp.class);
        ProtocolProcessor.registerProtocol(RESP_CLOUD_GET_DEVICE_LIST, BasicResp.class);
        ProtocolProcessor.registerProtocol(RESP_CLOUD_GET_DEVICE_INFO, BasicResp.class);
        // For example, a reply named device_attr_read_resp is read into a DeviceAttrReadResp. That
        // is the same class the checker group pairs with DeviceAttrReadReq.
        ProtocolProcessor.registerProtocol(RESP_DEVICE_ATTR_READ, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocol(RESP_DEVICE_ATTR_WRITE, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocol(RESP_DEVICE_OPER, DeviceOperResp.class);
        ProtocolProcessor.registerProtocol(RESP_DEVICE_GET_BIND_INFO, DeviceBindInfoResp.class);
        ProtocolProcessor.registerProtocol(RESP_DEVICE_GET_NET_QUALITY, NetworkQualityResp.class);
        ProtocolProcessor.registerProtocol(RESP_CLOUD_BIND_DEVICE, CloudBindDeviceResp.class);
        ProtocolProcessor.registerProtocol(RESP_CLOUD_GET_CACHE_ALARM, GetCloudCacheAlarmResp.class);
        ProtocolProcessor.registerProtocol(RESP_CLOUD_GET_CACHE_PROPERTY, GetCloudCachePropertyResp.class);

        // Each of the eight reply classes paired here is also registered by name above, so a
        // request's expected class and the class its reply name is parsed into are the same.
        ProtocolProcessor.registerProtocolChecker(DeviceAttrReadReq.class, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceAttrWriteReq.class, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceOperReq.class, DeviceOperResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceBindInfoReq.class, DeviceBindInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(NetworkQualityReq.class, NetworkQualityResp.class);
        ProtocolProcessor.registerProtocolChecker(CloudBindDeviceReq.class, CloudBindDeviceResp.class);
        ProtocolProcessor.registerProtocolChecker(GetCloudCacheAlarmReq.class, GetCloudCacheAlarmResp.class);
        ProtocolProcessor.registerProtocolChecker(GetCloudCachePropertyReq.class, GetCloudCachePropertyResp.class);
    }
}
