/*
 * String names of the JSON messages exchanged with the cloud layer. NOTIFY_ names are pushed
 * messages, while REQ_ and RESP_ pairs share a stem and differ only in the _req or _resp suffix.
 * ControlCloudProtocol registers every NOTIFY_ and RESP_ name, while REQ_ names are not referenced
 * in that registration.
 */
package com.galdarix.uhome.control.cloud.json;

/**
 * 云侧协议定义
 *
 */
public class ProtocolConst {

    /*云业务处理通知*/
    public static final String NOTIFY_CLOUD_BUSINESS = "cloud_business_notify";
    /*云连接状态变化通知*/
    public static final String NOTIFY_CLOUD_STATE = "cloud_state_notify";
    /*设备绑定通知*/
    public static final String NOTIFY_DEVICE_BIND = "device_bind_notify";
    /*设备解除绑定通知*/
    public static final String NOTIFY_DEVICE_UNBIND = "device_unbind_notify";
    /*token失效通知*/
    public static final String NOTIFY_INVALID_TOKEN = "invalid_token_notify";
    /*添加设备的通知*/
    public static final String NOTIFY_DEVICE_ADD = "device_add_notify";
    /*删除设备的通知*/
    public static final String NOTIFY_DEVICE_DEL = "device_delete_notify";
    /*跟踪回调通知*/
    public static final String NOTIFY_TRACE_CB = "cloud_trace_cb_notify";
    /*FOTA状态通知*/
    public static final String NOTIFY_FOTA_STATUS = "device_board_fota_status_notify";
    /*业务消息通知*/
    public static final String NOTIFY_SLAVE_DEVICE_BIND = "business_msg_notify";

    /**
     * Resource notifications for connection state, data and events; ControlCloudProtocol binds
     * each one to its own notify class.
     */
    public static final String NOTIFY_RESOURCE_CONNECT_STATE = "resource_connect_state_notify";
    public static final String NOTIFY_RESOURCE_DATA = "resource_data_notify";
    public static final String NOTIFY_RESOURCE_EVENT = "resource_event_notify";

    /*启动FOTA升级*/
    public static final String REQ_BOARD_FOTA = "device_start_board_fota_req";
    /*启动FOTA升级的响应*/
    public static final String RESP_BOARD_FOTA = "device_start_board_fota_resp";

    /*查询FOTA升级进度*/
    public static final String REQ_FETCH_FOTA_STATUS = "device_get_fota_status_req";
    /*返回查询FOTA升级进度*/
    public static final String RESP_FETCH_FOTA_STATUS = "device_get_fota_status_resp";

    /**
     * Request and response for opening the user bind time window; only the response name is
     * registered, mapped to OpenBindTimeWindowResp.
     */
    public static final String REQ_CLOUD_OPEN_USER_BIND_TIME_WINDOW = "cloud_open_user_bind_time_window_req";

    public static final String RESP_CLOUD_OPEN_USER_BIND_TIME_WINDOW = "cloud_open_user_bind_time_window_resp";

    /**
     * Gateway pairing request and response; the response maps to GatewayStartPairingResp.
     */
    public static final String REQ_GATEWAY_START_PAIRING = "gateway_start_pairing_req";

    public static final String RESP_GATEWAY_START_PAIRING = "gateway_start_pairing_resp";

}
