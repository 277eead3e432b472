/*
 * Holds the string keys of the control modules' device messages: three notify names ending in
 * _notify and fourteen response names ending in _resp. ControlBaseProtocol registers every one of
 * these notify and response names, each with its class.
 */
package com.galdarix.uhome.control.base.json;

/**
 * Names of the device messages every control module shares.
 */
public class ProtocolConst {

    /** The device states device_state_notify carries. */
    public static final String ONLINE_STATE_PATTERN = "UNCONNECT|OFFLINE|CONNECTING|CONNECTED|READY|CONNECT_FAILED";

    /**
     * Each notify name is registered with its own notify class, whose getNotifyHandler picks the
     * handler.
     */
    public static final String NOTIFY_DEVICE_STATE = "device_state_notify";
    public static final String NOTIFY_DEVICE_ATTR = "device_attr_notify";
    public static final String NOTIFY_DEVICE_ALARM = "device_alarm_notify";

    /**
     * Nine response names start with device_ and five start with cloud_. Six of the fourteen map
     * to the plain BasicResp in ControlBaseProtocol, and the rest map to their own reply classes.
     */
    public static final String RESP_DEVICE_CONNECT = "device_connect_resp";
    public static final String RESP_DEVICE_DISCONNECT = "device_disconnect_resp";
    public static final String RESP_DEVICE_ATTR_READ = "device_attr_read_resp";
    public static final String RESP_DEVICE_ATTR_WRITE = "device_attr_write_resp";
    public static final String RESP_DEVICE_OPER = "device_oper_resp";
    public static final String RESP_DEVICE_GET_STATE = "device_get_state_resp";
    public static final String RESP_DEVICE_SET_GATEWAY = "device_set_gateway_resp";
    public static final String RESP_DEVICE_GET_BIND_INFO = "device_get_bind_info_resp";
    public static final String RESP_DEVICE_GET_NET_QUALITY = "device_get_net_quality_resp";
    public static final String RESP_CLOUD_BIND_DEVICE = "cloud_bind_device_resp";
    public static final String RESP_CLOUD_GET_DEVICE_LIST = "cloud_get_device_list_resp";
    public static final String RESP_CLOUD_GET_DEVICE_INFO = "cloud_get_device_info_resp";
    public static final String RESP_CLOUD_GET_CACHE_ALARM = "cloud_get_cache_alarm_resp";
    public static final String RESP_CLOUD_GET_CACHE_PROPERTY = "cloud_get_cache_property_resp";
}
