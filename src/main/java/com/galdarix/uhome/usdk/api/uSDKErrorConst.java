/*
 * Mirrors ErrorConst entries under the same names so SDK callers get a primary code, a secondary
 * code and a description through one enum. Each constant holds an ErrorConst whose getters supply
 * those three values. getErrorConst converts an incoming ErrorConst by name and then replaces the
 * held ErrorConst with a custom copy of the incoming values, while getInstance resolves plain
 * names with ERR_INTERNAL as the fallback. toError packs the code and description into a uSDKError
 * for callbacks.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public enum uSDKErrorConst {

    /**
     * Constant names must equal the names of their ErrorConst counterparts, because getErrorConst
     * finds the matching constant through ErrorConst.name(); a name missing here makes that lookup
     * land on ERR_INTERNAL instead.
     */
    RET_USDK_OK(ErrorConst.RET_USDK_OK),
    ERR_USDK_INVALID_PARAM(ErrorConst.ERR_USDK_INVALID_PARAM),
    ERR_USDK_UNSTARTED(ErrorConst.ERR_USDK_UNSTARTED),
    ERR_USDK_TIMEOUT(ErrorConst.ERR_USDK_TIMEOUT),
    ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD(ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD),
    ERR_USDK_NOT_CALL_INIT(ErrorConst.ERR_USDK_NOT_CALL_INIT),
    ERR_INTERNAL(ErrorConst.ERR_INTERNAL),
    ERR_USDK_ALREADY_STOPPED(ErrorConst.ERR_USDK_ALREADY_STOPPED),
    ERR_USDK_CLOUD_COMMON_ERROR(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR),
    ERR_USDK_INVALID_COMMAND(ErrorConst.ERR_USDK_INVALID_COMMAND),
    ERR_MODULE_UNSTARTED(ErrorConst.ERR_MODULE_UNSTARTED),
    ERR_MODULE_STOPPED(ErrorConst.ERR_MODULE_STOPPED),
    ERR_USDK_APPID_APPKEY_NULL(ErrorConst.ERR_USDK_APPID_APPKEY_NULL),
    ERR_USDK_SSID_NOT_MATCHING(ErrorConst.ERR_USDK_SSID_NOT_MATCHING),
    ERR_USDK_START_FAILED(ErrorConst.ERR_USDK_START_FAILED),
    ERR_USDK_STARTING(ErrorConst.ERR_USDK_STARTING),
    ERR_USDK_ROUTER_VERSION_TOO_LOW(ErrorConst.ERR_USDK_ROUTER_VERSION_TOO_LOW),
    ERR_USDK_ROUTER_TYPE_UNSPPORTED(ErrorConst.ERR_USDK_ROUTER_TYPE_UNSPPORTED),
    ERR_USDK_CLOUD_OFFLINE(ErrorConst.ERR_USDK_CLOUD_OFFLINE),
    /**
     * Constants with or without a Javadoc take their meaning only from the ErrorConst they wrap;
     * the comment text is never returned by getValue.
     */
    ERR_USDK_FEATURE_NOT_SUPPORT(ErrorConst.ERR_USDK_FEATURE_NOT_SUPPORT),

    /**
     * 重复的远程设备
     */
    ERR_USDK_REMOTE_DEVICE_DUPLICATE(ErrorConst.ERR_USDK_REMOTE_DEVICE_DUPLICATE),
    /**
     * 不存在的远程设备
     */
    ERR_USDK_REMOTE_DEVICE_NOT_EXIST(ErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST),
    /**
     * wifi未打开
     */
    ERR_USDK_WIFI_NOT_ENABLE(ErrorConst.ERR_USDK_WIFI_NOT_ENABLE),
    /**
     * 正在扫描
     */
    ERR_USDK_DEVICE_SCANNING(ErrorConst.ERR_USDK_DEVICE_SCANNING),
    /**
     * 设备扫描监听没有注册
     */
    ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST(ErrorConst.ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST),

    /**
     * 设备配置中，需要取消或者等待配置完成
     */
    ERR_USDK_DEVICE_CONFIG_IN_PROGRESS(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS),

    /**
     * 配置被用户取消
     */
    ERR_USDK_CONFIG_BE_CANCELED(ErrorConst.ERR_USDK_CONFIG_BE_CANCELED),

    /**
     * 配置成功了，但是找不到设备
     */
    ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE(ErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE),

    /**
     * 配置成功了，但是网络没有切换到配置的ssid
     */
    ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID(ErrorConst.ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID),

    /**
     * 设备配置过程中，uplusid无效
     */
    ERR_USDK_DEVICE_UPLUSID_INVALID(ErrorConst.ERR_USDK_DEVICE_UPLUSID_INVALID),

    /**
     * Soft LAN 配置没有回调GET_CONFIG_INFO消息，超时未收到
     */
    ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK(ErrorConst.ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK),

    /**
     * Soft LAN 配置没有回调SOFT_AP_CONFIG消息，超时未收到
     */
    ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK(ErrorConst.ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK),

    /**
     * 没有收到SOFT AP模式配置ACK，主动取消了配置
     */
    ERR_USDK_SOFTAP_CONFIG_IS_CANCELED_BY_USER(ErrorConst.ERR_USDK_SOFTAP_CONFIG_IS_CANCELED_BY_USER),

    /**
     * 配置接口返回的uplusid和调用接口的uplusId不一致
     */
    ERR_USDK_DEVICE_UPLUSID_NOT_MATCH(ErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH),

    /**
     * 当前SSID不符合配置要求，无法进行配置
     */
    ERR_USDK_CURRENT_SSID_IS_NOT_IOT(ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT),

    /**
     * SoftLAN配置没收到SOFT_AP_CONFIG的ACK,但切换到了配置的热点
     */
    ERR_USDK_SOFTAP_CONFIG_NOT_RECEIVE_ACK_BUT_SSID_CHANGED(ErrorConst.ERR_USDK_SOFTAP_CONFIG_NOT_RECEIVE_ACK_BUT_SSID_CHANGED),

    /**
     * 没收到SoftLAN模式的GET_CONFIG ACK同时，也找不到扫描到该设备
     */
    ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE(ErrorConst.ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE),

    /**
     * 没收到SoftLAN模式的GET_CONFIG ACK,也没有切换到配置的热点
     */
    ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_SWITCH_TO_CONFIGED_SSID(ErrorConst.ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_SWITCH_TO_CONFIGED_SSID),

    /**
     * 密码长度不足
     */
    ERR_USDK_PASSWORD_LENGTH_INVALID(ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID),

    /**
     * 蓝牙未打开
     */
    ERR_USDK_BLE_NOT_OPEN(ErrorConst.ERR_USDK_BLE_NOT_OPEN),
    /**
     * 启用盲配后未收到ack
     */
    ERR_USDK_NOT_RECV_ACK(ErrorConst.ERR_USDK_NOT_RECV_ACK),

    /**
     * 进入盲配或者Scan Uplusid,超时未回调
     */
    ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT(ErrorConst.ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT),

    /**
     * 启动盲配后.给界面返回 绑定结果超时。
     */
    ERR_USDK_GET_BIND_RESULT_TIMEOUT(ErrorConst.ERR_USDK_GET_BIND_RESULT_TIMEOUT),

    /**
     * 启用盲配,获取到绑定结果后,android SDK等待服务进入网配模式超时.
     */
    ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT(ErrorConst.ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT),

    /**
     * 设备触发配置返回码
     */
    ERR_USDK_DEVICE_NEED_TRIGGER_CONFIG(ErrorConst.ERR_USDK_DEVICE_NEED_TRIGGER_CONFIG),

    /**
     * 网络发生了切换
     */
    ERR_USDK_NETWORK_IS_SWITCHED(ErrorConst.ERR_USDK_NETWORK_IS_SWITCHED),

    /**
     * 手机没有连接网络
     */
    ERR_USDK_NETWORK_IS_NONE(ErrorConst.ERR_USDK_NETWORK_IS_NONE),
    /**
     * 手机连上网络，但是连接云前失败
     */
    ERR_USDK_PHONE_IS_OFFLINE(ErrorConst.ERR_USDK_PHONE_IS_OFFLINE),
    /**
     * 蓝牙进入配网模式后手机离线
     */
    ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE(ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE),

    /**
     * As with every constant, its numeric code is whatever ErrorConst.ERR_USDK_BLE_IS_POWER_OFF
     * reports, not its position in this list, so reordering constants changes ordinals but no
     * error codes.
     */
    ERR_USDK_BLE_IS_POWER_OFF(ErrorConst.ERR_USDK_BLE_IS_POWER_OFF),



    /**
     * BLE(蓝牙操作类接口错误码、错误字段)
     * <p>
     * 设备已经连接不需要重复连接
     */
    ERR_USDK_DEVICE_ALREADY_CONNECTED(ErrorConst.ERR_USDK_DEVICE_ALREADY_CONNECTED),

    /**
     * 设备读取属性
     */
    ERR_USDK_DEVICE_READ_ATTR(ErrorConst.ERR_USDK_DEVICE_READ_ATTR),

    /**
     * 设备未连接
     */
    ERR_USDK_DEVICE_NOT_CONNECT(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT),

    /**
     * 设备未连接
     */
    ERR_USDK_DEVICE_NOT_CONNECTED(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED),

    /**
     * 设备为子设备不需要连接
     */
    ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT(ErrorConst.ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT),

    /**
     * 设备正在执行BLE操作被占用
     */
    ERR_USDK_DEVICE_IS_BUSY(ErrorConst.ERR_USDK_DEVICE_IS_BUSY),

    /**
     * 设备不在本地
     */
    ERR_USDK_DEVICE_NOT_LOCAL(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL),

    /**
     * 调用该接口前先调用connect
     */
    ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST),

    /**
     * 带安全认证的设备没有返回token
     */
    ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN(ErrorConst.ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN),

    /**
     * 设备已经离线
     */
    ERR_USDK_DEVICE_IS_OFFLINE(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE),

    /**
     * 网关已连接
     */
    ERR_USDK_GATEWAY_IS_CONNECTED(ErrorConst.ERR_USDK_GATEWAY_IS_CONNECTED),

    /**
     * 操作不支持
     */
    ERR_USDK_NOT_SUPPORT(ErrorConst.ERR_USDK_NOT_SUPPORT),

    /**
     * 设备未上报网络强度(主要判断是否入网状态)
     */
    ERR_USDK_DEVICE_NOT_NETQUALITY(ErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY),

    /**
     * 未读取到网络强度(首次配网时连接设备)
     */
    ERR_USDK_DEVICE_NOT_GET_NETQUALITY(ErrorConst.ERR_USDK_DEVICE_NOT_GET_NETQUALITY),
    /**
     * 设备不支持鉴权
     */
    ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE(ErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE),
    /**
     * 设备鉴权异常
     */
    ERR_USDK_DEVICE_AUTHORIZE_ERROR(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_ERROR),
    /**
     * 设备鉴权非法的操作异常
     */
    ERR_USDK_DEVICE_AUTHORIZE_INVALID_ERROR(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_INVALID_ERROR),
    /**
     * 设备鉴权状态查询失败
     */
    ERR_USDK_DEVICE_QUERY_AUTHORIZE_STATUS_FAILURE(ErrorConst.ERR_USDK_DEVICE_QUERY_AUTHORIZE_STATUS_FAILURE),
    /**
     * 设备不存在
     */
    ERR_USDK_DEVICE_NOT_FOUND(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND),

    /**
     * 远程设备状态不可用
     */
    ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY(ErrorConst.ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY),

    /**
     * 蓝牙向设备发送命令的特征未找到
     */
    ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND(ErrorConst.ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND),

    /**
     * 蓝牙不支持
     */
    ERR_USDK_BLE_OPERATION_NOT_SUPPORT(ErrorConst.ERR_USDK_BLE_OPERATION_NOT_SUPPORT),

    /**
     * 节点追踪没有启动或者还未初始化
     */
    ERR_USDK_TRACE_IS_NOT_STARTED(ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED),

    /**
     * 节点排重
     */
    ERR_USDK_TRACE_NODE_DUPLICATED(ErrorConst.ERR_USDK_TRACE_NODE_DUPLICATED),

    /**
     * 节点顺序错误
     */
    ERR_USDK_TRACE_NODE_STEP_DISORDER(ErrorConst.ERR_USDK_TRACE_NODE_STEP_DISORDER),

    /**
     * 正在绑定设备
     */
    ERR_USDK_DEVICE_IS_IN_BINDING(ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING),

    /**
     * 设备未处于绑定状态
     **/
    ERR_USDK_DEVICE_IS_NOT_IN_BINDING(ErrorConst.ERR_USDK_DEVICE_IS_NOT_IN_BINDING),

    /**
     * 绑定设备被取消
     */
    ERR_USDK_BIND_DEVICE_IS_CANCELED(ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED),

    /**
     * 获取绑定信息超时
     **/
    ERR_USDK_GET_BINDINFO_TIMEOUT(ErrorConst.ERR_USDK_GET_BINDINFO_TIMEOUT),

    /**
     * 绑定设备超时
     **/
    ERR_USDK_BIND_DEVICE_TIMEOUT(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT),

    /**
     * Lookups by name are unaffected by where a constant sits, so new constants can be added
     * anywhere before the closing semicolon.
     */
    ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL(ErrorConst.ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL),



    /**
     * 摄像头相关
     */
    ERR_USDK_CAMERA_SDK_COMMON_ERROR(ErrorConst.ERR_USDK_CAMERA_SDK_COMMON_ERROR),

    /**
     * 正在添加设备
     **/
    ERR_USDK_UGW_DEVICE_ADDING(ErrorConst.ERR_USDK_UGW_DEVICE_ADDING),
    /**
     * 设备已经添加
     **/
    ERR_USDK_UGW_DEVICE_ALREADY_ADD(ErrorConst.ERR_USDK_UGW_DEVICE_ALREADY_ADD),
    /**
     * 宿主设备未添加，子设备添加进不去
     **/
    ERR_USDK_UGW_HOST_DEVICE_NOT_ADD(ErrorConst.ERR_USDK_UGW_HOST_DEVICE_NOT_ADD),

    /**
     * 服务器PING正在工作中
     */
    ERR_USDK_PING_IS_IN_WORKING(ErrorConst.ERR_USDK_PING_IS_IN_WORKING),

    /**
     * 服务器PING已经停止
     */
    ERR_USDK_PING_IS_STOPED(ErrorConst.ERR_USDK_PING_IS_STOPED),

    /**
     * http dns解析失败
     */
    ERR_USDK_HTTP_DNS_ERROR(ErrorConst.ERR_USDK_HTTP_DNS_ERROR),

    /**
     * fota检测无升级包信息
     */
    ERR_USDK_FOTA_INFO_IS_NULL(ErrorConst.ERR_USDK_FOTA_INFO_IS_NULL),

    /**
     * 无升级包，不需要fota操作
     */
    ERR_USDK_DONT_NEED_FOTA(ErrorConst.ERR_USDK_DONT_NEED_FOTA),

    /**
     * 无升级包，不需要ota操作
     */
    ERR_USDK_DONT_NEED_OTA(ErrorConst.ERR_USDK_DONT_NEED_OTA),


    /**
     * 正在升级中
     */
    ERR_USDK_MODULE_IS_OTAING(ErrorConst.ERR_USDK_MODULE_IS_OTAING),


    /**
     * 设备升级中超时未返回
     */
    ERR_USDK_MODULE_OTA_TIMEOUT(ErrorConst.ERR_USDK_MODULE_OTA_TIMEOUT),

    /**
     * Wi-Fi模块升级查询未搜索到设备
     */
    ERR_USDK_MODULE_OTA_SEARCH_FAIL(ErrorConst.ERR_USDK_MODULE_OTA_SEARCH_FAIL),

    /**
     * Device is not bound.
     */
    ERR_USDK_DEVICE_IS_NOT_BOUND(ErrorConst.ERR_USDK_DEVICE_IS_NOT_BOUND),



    /**
     * The lone semicolon ends the constant list and lets the trailing comma after the last
     * constant stand; new constants go above it.
     */
    ;


    /**
     * Not final because getErrorConst reassigns it; each enum constant exists only once, so a
     * replacement is what every later getErrorId, getValue, getSecondErrorId and toError call on
     * that constant sees until the next reassignment.
     */
    private ErrorConst errorConst;

    /**
     * Read live from the current errorConst, so the value can change after getErrorConst has run
     * for this constant.
     */
    public int getErrorId() {
        return this.errorConst.getErrorId();
    }

    /**
     * Returns the description text, not a code; toString prints it under the key errorInf.
     */
    public String getValue() {
        return this.errorConst.getErrorInfo();
    }

    /**
     * The secondary code is shown by toString but is not copied into the uSDKError built by
     * toError.
     */
    public int getSecondErrorId() {
        return this.errorConst.getSecondErrorId();
    }

    uSDKErrorConst(ErrorConst errorConst) {
        this.errorConst = errorConst;
    }

    /**
     * A null argument returns ERR_INTERNAL untouched. Otherwise the same-named constant is
     * returned after its held ErrorConst is replaced; for example an ErrorConst named
     * ERR_USDK_TIMEOUT carrying custom info makes ERR_USDK_TIMEOUT.getValue() return that info
     * from then on.
     */
    public static uSDKErrorConst getErrorConst(ErrorConst errorConst) {
        if (errorConst == null) {
            return ERR_INTERNAL;
        }
        uSDKErrorConst errorC = getInstance(errorConst.name());
        // The custom ErrorConst is built from the incoming id, secondary id and info, so the
        // returned constant reports the incoming values even when the name fell back to
        // ERR_INTERNAL, and the change persists on the shared constant after this method returns.
        errorC.errorConst = ErrorConst.getCustomErrorConst(errorConst.getErrorId(), errorConst.getSecondErrorId(), errorConst.getErrorInfo());
        return errorC;
    }

    public static uSDKErrorConst getInstance(String name) {
        try {
            // valueOf needs the exact constant name; a null name throws NullPointerException and
            // an unknown one IllegalArgumentException, and both are caught as ERR_INTERNAL, so a
            // misspelled name looks like an internal error.
            return uSDKErrorConst.valueOf(name);
        } catch (Exception ex) {
            return ERR_INTERNAL;
        }
    }

    /**
     * Builds a new uSDKError on each call with the code from getErrorId and the description from
     * getValue.
     */
    public uSDKError toError() {
        uSDKError error = new uSDKError();
        error.setCode(getErrorId());
        error.setDescription(getValue());
        return error;
    }

    /**
     * Replaces the default enum text, which is just the constant name, with the three current
     * values, so code that relies on toString for the name gets this format instead.
     */
    @Override
    public String toString() {
        return "uSDKErrorConst{" +
                "errorId=" + getErrorId() +
                ", secondErrorId=" + getSecondErrorId() +
                ", errorInf=" + getValue() +
                '}';
    }
}
