/*
 * Wires the cloud message names from ProtocolConst into ProtocolProcessor in one static call.
 * register maps thirteen notification names and four response names to the classes that represent
 * them. It then pairs four request classes with the response class each one expects. Request names
 * themselves are not registered here; the request classes appear only as checker keys. These
 * mappings exist in ProtocolProcessor only after register has run.
 */
package com.galdarix.uhome.control.cloud.json;

import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_CLOUD_BUSINESS;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_CLOUD_STATE;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_DEVICE_ADD;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_DEVICE_BIND;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_DEVICE_DEL;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_DEVICE_UNBIND;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_FOTA_STATUS;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_INVALID_TOKEN;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_RESOURCE_CONNECT_STATE;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_RESOURCE_DATA;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_RESOURCE_EVENT;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_SLAVE_DEVICE_BIND;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.NOTIFY_TRACE_CB;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.RESP_BOARD_FOTA;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.RESP_CLOUD_OPEN_USER_BIND_TIME_WINDOW;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.RESP_FETCH_FOTA_STATUS;
import static com.galdarix.uhome.control.cloud.json.ProtocolConst.RESP_GATEWAY_START_PAIRING;

import com.galdarix.uhome.control.cloud.json.notify.BoardFOTAStatusNotify;
import com.galdarix.uhome.control.cloud.json.notify.BusinessMsgNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudBusinessNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudTraceCbNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceAddNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceDelNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnbindNotify;
import com.galdarix.uhome.control.cloud.json.notify.InvalidTokenNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceConnectStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceDataNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceEventNotify;
import com.galdarix.uhome.control.cloud.json.req.BoardFOTAReq;
import com.galdarix.uhome.control.cloud.json.req.FetchFotaStatusReq;
import com.galdarix.uhome.control.cloud.json.req.GatewayStartPairingReq;
import com.galdarix.uhome.control.cloud.json.req.OpenBindTimeWindowReq;
import com.galdarix.uhome.control.cloud.json.resp.BoardFOTAResp;
import com.galdarix.uhome.control.cloud.json.resp.FetchFotaStatusResp;
import com.galdarix.uhome.control.cloud.json.resp.GatewayStartPairingResp;
import com.galdarix.uhome.control.cloud.json.resp.OpenBindTimeWindowResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * Json定义主类
 *
 */
public class ControlCloudProtocol {

    public static void register() {

        // Notifications: each name string is bound to the class ProtocolProcessor uses for
        // messages carrying that name.
        ProtocolProcessor.registerProtocol(NOTIFY_CLOUD_BUSINESS, CloudBusinessNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_CLOUD_STATE, CloudStateNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_BIND, DeviceBindNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_UNBIND, DeviceUnbindNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_INVALID_TOKEN, InvalidTokenNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_ADD, DeviceAddNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_DEL, DeviceDelNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_TRACE_CB, CloudTraceCbNotify.class);
        // FOTA progress pushed by the cloud is keyed by device_board_fota_status_notify. This is
        // separate from the RESP_FETCH_FOTA_STATUS reply to an explicit status query.
        ProtocolProcessor.registerProtocol(NOTIFY_FOTA_STATUS, BoardFOTAStatusNotify.class);
        // The constant name differs from its value: NOTIFY_SLAVE_DEVICE_BIND holds
        // business_msg_notify, so this entry binds that name to BusinessMsgNotify.
        ProtocolProcessor.registerProtocol(NOTIFY_SLAVE_DEVICE_BIND, BusinessMsgNotify.class);
        // The three resource notifications, for connection state, data and events, each get their
        // own class.
        ProtocolProcessor.registerProtocol(NOTIFY_RESOURCE_CONNECT_STATE, ResourceConnectStateNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_RESOURCE_DATA, ResourceDataNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_RESOURCE_EVENT, ResourceEventNotify.class);

        // Responses: only these four reply names are bound here, each the _resp counterpart of a
        // REQ_ constant in ProtocolConst.
        ProtocolProcessor.registerProtocol(RESP_BOARD_FOTA, BoardFOTAResp.class);
        ProtocolProcessor.registerProtocol(RESP_FETCH_FOTA_STATUS, FetchFotaStatusResp.class);
        ProtocolProcessor.registerProtocol(RESP_CLOUD_OPEN_USER_BIND_TIME_WINDOW, OpenBindTimeWindowResp.class);
        ProtocolProcessor.registerProtocol(RESP_GATEWAY_START_PAIRING, GatewayStartPairingResp.class);

        // Checkers link a request class to the response class expected for it. Each pair matches
        // one RESP_ entry registered above, for example BoardFOTAReq with BoardFOTAResp for
        // device_start_board_fota_resp.
        ProtocolProcessor.registerProtocolChecker(BoardFOTAReq.class, BoardFOTAResp.class);
        ProtocolProcessor.registerProtocolChecker(FetchFotaStatusReq.class, FetchFotaStatusResp.class);
        ProtocolProcessor.registerProtocolChecker(OpenBindTimeWindowReq.class, OpenBindTimeWindowResp.class);
        ProtocolProcessor.registerProtocolChecker(GatewayStartPairingReq.class, GatewayStartPairingResp.class);
    }

}
