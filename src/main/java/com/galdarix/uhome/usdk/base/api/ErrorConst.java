/*
 * Lists the SDK's result codes, each an int id paired with a Chinese description, and maps ids
 * back to constants through a SparseArray filled once in a static block. getErrorConstById looks
 * up an id, falls back to ERR_INTERNAL with a log line when the id is unknown, and stores a
 * secondary id in a per-thread slot on the returned constant. getCustomErrorConst also replaces
 * that constant's description text. toError copies the id and the current description into a new
 * uSDKError.
 */
package com.galdarix.uhome.usdk.base.api;

import android.util.SparseArray;

import com.galdarix.library.common.logger.uSDKLogger;

/**
 * uSDK错误码汇总
 */
public enum ErrorConst {

    RET_USDK_OK(0, "接口执行成功"),

    ERR_USDK_INVALID_PARAM(-10001, "无效参数错误"),
    ERR_USDK_UNSTARTED(-10002, "SDK未启动"),
    ERR_USDK_TIMEOUT(-10003, "接口执行超时"),
    ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD(-10004, "主线程执行耗时操作"),
    ERR_USDK_NOT_CALL_INIT(-10005, "未调用SDK初始化"),
    ERR_INTERNAL(-10006, "内部错误"),
    ERR_USDK_ALREADY_STOPPED(-10007, "SDK已经停止"),
    ERR_USDK_CLOUD_COMMON_ERROR(-10008, "云平台通用错误"),
    ERR_USDK_INVALID_COMMAND(-10009, "非法命令"),
    ERR_MODULE_UNSTARTED(-10010, "模块未启动"),
    ERR_MODULE_STOPPED(-10011, "模块已经停止"),
    ERR_USDK_APPID_APPKEY_NULL(-10012, "APPID或APPKEY为空"),
    ERR_USDK_SSID_NOT_MATCHING(-10013, "SSID不匹配"),

    ERR_USDK_START_FAILED(-12001, "SDK启动失败"),
    ERR_USDK_STARTING(-12002, "SDK正在启动"),
    ERR_USDK_ROUTER_VERSION_TOO_LOW(-12003, "路由器版本过低"),
    ERR_USDK_ROUTER_TYPE_UNSPPORTED(-12004, "路由器型号不支持"),
    ERR_USDK_CLOUD_OFFLINE(-12005, "云连接离线"),
    ERR_USDK_FEATURE_NOT_SUPPORT(-12006, "不支持该特性"),

    ERR_USDK_REMOTE_DEVICE_DUPLICATE(-13001, "远程设备重复"),
    ERR_USDK_REMOTE_DEVICE_NOT_EXIST(-13002, "远程设备不存在"),
    ERR_USDK_WIFI_NOT_ENABLE(-13003, "WIFI未打开"),
    ERR_USDK_DEVICE_SCANNING(-13004, "正在扫描设备"),
    ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST(-13005, "未注册设备扫描监听器"),
    ERR_USDK_DEVICE_CONFIG_IN_PROGRESS(-13006, "设备正在配置中"),
    ERR_USDK_CONFIG_BE_CANCELED(-13007, "配置被取消"),
    ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE(-13009, "配置完成,但未找到上线设备"),
    ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID(-13010, "配置完成,但当前网络未切换到配置SSID上"),
    ERR_USDK_DEVICE_UPLUSID_INVALID(-13011, "无效的uplusID"),
    ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK(-13012, "首次执行GetConfigInfo未收到结果已超时"),
    ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK(-13013, "首次执行SoftApConfig未收到结果已超时"),
    ERR_USDK_SOFTAP_CONFIG_IS_CANCELED_BY_USER(-13014, "softap配置被用户主动取消"),
    ERR_USDK_DEVICE_UPLUSID_NOT_MATCH(-13015, "uplusID不匹配"),
    ERR_USDK_CURRENT_SSID_IS_NOT_IOT(-13016, "softap配置未连接到设备热点"),
    ERR_USDK_SOFTAP_CONFIG_NOT_RECEIVE_ACK_BUT_SSID_CHANGED(-13017, "softap配置下发信息未收到ACK，但SSID已变化"),
    ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE(-13018, "softap配置未收到ACK, 且未找到上线设备"),
    ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_SWITCH_TO_CONFIGED_SSID(-13019, "softap配置未收到ACK, 且网络未切换到配置的SSID上"),
    ERR_USDK_PASSWORD_LENGTH_INVALID(-13020, "密码长度不符合要求"),
    ERR_USDK_BLE_NOT_OPEN(-13021, "蓝牙未打开"),
    ERR_USDK_NOT_RECV_ACK(-13022, "未收到ACK"),
    ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT(-13023, "设备进入组网模式超时"),
    ERR_USDK_GET_BIND_RESULT_TIMEOUT(-13024, "获取绑定结果超时"),
    ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT(-13025, "等待组网结果超时"),
    ERR_USDK_DEVICE_NEED_TRIGGER_CONFIG(-13027, "设备需要触发进配置"),

    ERR_USDK_DEVICE_ALREADY_CONNECTED(-14001, "设备已连接"),
    ERR_USDK_DEVICE_READ_ATTR(-14002, "读取设备属性异常"),
    ERR_USDK_DEVICE_NOT_CONNECT(-14003, "设备未连接"),
    ERR_USDK_DEVICE_NOT_CONNECTED(-14004, "设备未连接成功或未就绪"),
    ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT(-14006, "子机设备不需要连接"),
    ERR_USDK_DEVICE_IS_BUSY(-14007, "设备状态繁忙"),
    ERR_USDK_DEVICE_NOT_LOCAL(-14009, "设备不是本地设备"),
    ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST(-14010, "请先调用connectToGateway接口"),
    ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN(-14011, "安全设备无token"),
    ERR_USDK_DEVICE_IS_OFFLINE(-14017, "设备离线"),
    ERR_USDK_GATEWAY_IS_CONNECTED(-14018, "云平台已连接，切换用户需先断开云平台连接，再使用新token连接云平台"),
    ERR_USDK_NOT_SUPPORT(-14020, "不支持的操作"),
    ERR_USDK_DEVICE_NOT_NETQUALITY(-14021, "设备没有网络信号质量指标"),
    ERR_USDK_DEVICE_NOT_GET_NETQUALITY(-14022, "未获取到网络信号质量指标"),
    ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE(-14023, "设备不支持授权"),
    ERR_USDK_DEVICE_AUTHORIZE_ERROR(-14024, "授权失败"),
    ERR_USDK_DEVICE_AUTHORIZE_INVALID_ERROR(-14025, "取消授权失败"),
    ERR_USDK_DEVICE_QUERY_AUTHORIZE_STATUS_FAILURE(-14026, "查询设备授权状态失败"),
    ERR_USDK_DEVICE_NOT_FOUND(-14028, "找不到设备"),
    ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY(-14029, "远程未就绪"),
    ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND(-14030, "未找到指定的蓝牙属性"),
    ERR_USDK_BLE_OPERATION_NOT_SUPPORT(-14031, "该操作不支持"),
    ERR_USDK_NETWORK_IS_NONE(-14032, "网络开关被关闭"),
    ERR_USDK_NETWORK_IS_SWITCHED(-14033, "发生了切网"),
    ERR_USDK_PHONE_IS_OFFLINE(-14035, "手机离线"),
    ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE(-14036, "BLE设备进配置导致离线"),
    ERR_USDK_BLE_IS_POWER_OFF(-14037, "蓝牙开关被关闭"),
    ERR_USDK_FOTA_INFO_IS_NULL(-14038, "无升级信息，需要先调用checkBoardFOTAInfo接口获取升级信息"),
    ERR_USDK_DONT_NEED_FOTA(-14039, "设备无需升级"),
    ERR_USDK_DONT_NEED_OTA(-14040, "设备无需升级"),
    ERR_USDK_MODULE_IS_OTAING(-14041, "设备正在升级中"),
    ERR_USDK_MODULE_OTA_TIMEOUT(-14042, "设备OTA升级超时"),
    ERR_USDK_MODULE_OTA_SEARCH_FAIL(-14043, "设备OTA升级搜索失败"),
    ERR_USDK_DEVICE_IS_NOT_BOUND(-14044, "设备未被绑定"),

    ERR_USDK_TRACE_IS_NOT_STARTED(-15001, "链式跟踪未创建起点"),
    ERR_USDK_TRACE_NODE_DUPLICATED(-15002, "链式跟踪重复打点"),
    ERR_USDK_TRACE_NODE_STEP_DISORDER(-15003, "链式跟踪打点顺序错误"),

    ERR_USDK_DEVICE_IS_IN_BINDING(-16001, "设备正在绑定中"),
    ERR_USDK_DEVICE_IS_NOT_IN_BINDING(-16002, "设备不在绑定中"),
    ERR_USDK_BIND_DEVICE_IS_CANCELED(-16003, "设备绑定已取消"),
    ERR_USDK_GET_BINDINFO_TIMEOUT(-16004, "uSDK获取设备绑定信息超时"),
    ERR_USDK_BIND_DEVICE_TIMEOUT(-16005, "uSDK绑定设备超时"),
    ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL(-16007, "反射创建安防SDK绑定类失败"),
    ERR_USDK_CAMERA_SDK_COMMON_ERROR(-16009, ""),

    ERR_USDK_UGW_DEVICE_ADDING(-17001, "UWG设备正在添加"),
    ERR_USDK_UGW_DEVICE_ALREADY_ADD(-17002, "UGW设备已经添加"),
    ERR_USDK_UGW_HOST_DEVICE_NOT_ADD(-17003, "主机设备未添加"),


    ERR_USDK_PING_IS_IN_WORKING(-18001, "ping正在进行中"),
    ERR_USDK_PING_IS_STOPED(-18002, "ping被中断"),

    ERR_USDK_HTTP_DNS_ERROR(-19001, "域名解析错误");



    /**
     * Java builds all enum constants before this field and the static block run, so values() is
     * complete when the map is filled. If two constants ever shared an id, put would keep the
     * later one.
     */
    private static SparseArray<ErrorConst> mMap = new SparseArray<>();

    static {
        for (ErrorConst ec : ErrorConst.values()) {
            mMap.put(ec.errorId, ec);
        }
    }

    private ErrorConst(int errorId, String errorInfo) {
        this.errorId = errorId;
        this.errorInfo = errorInfo;
    }

    /**
     * The value goes into this constant's ThreadLocal, so only the calling thread sees it. Other
     * threads reading the same constant keep their own value.
     */
    private void setSecondErrorId(int secondErrorId) {
        this.mSecondErrorId.set(secondErrorId);
    }

    /**
     * Zero until a lookup on the calling thread sets it. toError does not carry this value into
     * uSDKError.
     */
    public int getSecondErrorId() {
        Integer value = mSecondErrorId.get();
        return value == null ? 0 : value;
    }

    /**
     * This is the key stored in mMap and the code that toError copies into uSDKError.
     */
    private int errorId;

    private void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return this.errorId;
    }

    private String errorInfo;

    private void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getErrorInfo() {
        return this.errorInfo;
    }

    /**
     * Each constant has one ThreadLocal. Because a constant is a single shared instance, this is
     * how a secondary id can travel with it without one thread overwriting another's value.
     */
    private final ThreadLocal<Integer> mSecondErrorId = new ThreadLocal<>();


    /**
     * Passes 0, so it also resets the calling thread's secondary id on the returned constant to 0.
     */
    @Deprecated
    public static ErrorConst getErrorConstById(int errorId) {
        return getErrorConstById(errorId, 0);
    }

    /**
     * ERR_INTERNAL's id, -10006, is always in the map, so this always returns ERR_INTERNAL. For
     * example, passing 42 makes getSecondErrorId() return 42 on this thread.
     */
    public static ErrorConst getCustomInternalErrorConst(int secondErrorId) {
        return getErrorConstById(ErrorConst.ERR_INTERNAL.getErrorId(), secondErrorId);
    }

    /**
     * Examples: getErrorConstById(-14007, 3) returns ERR_USDK_DEVICE_IS_BUSY with secondary id 3.
     * getErrorConstById(-1, 5) logs "internal uSDK error id :-1" and returns ERR_INTERNAL with
     * secondary id 5, so the unknown id survives only in the log.
     */
    public static ErrorConst getErrorConstById(int errorId, int secondErrorId) {
        ErrorConst ec = ERR_INTERNAL;

        if (mMap.get(errorId) == null) {
            uSDKLogger.e("internal uSDK error id :" + errorId);
        } else {
            ec = mMap.get(errorId);
        }
        // This runs for the fallback too, so ERR_INTERNAL takes on the secondary id even when the
        // lookup missed.
        ec.setSecondErrorId(secondErrorId);
        return ec;
    }

    /**
     * errorInfo is a plain field on the single shared constant, so after this call getErrorInfo
     * and toError return the new text on every thread until it is replaced again.
     */
    public static ErrorConst getCustomErrorConst(int errorId, int secondErrorId, String errorInfo) {
        ErrorConst errorConst = getErrorConstById(errorId, secondErrorId);
        errorConst.setErrorInfo(errorInfo);
        return errorConst;
    }

    /**
     * A new uSDKError is built on each call, and its code and description are read at that moment,
     * so a description set earlier through getCustomErrorConst shows up here.
     */
    public uSDKError toError() {
        uSDKError error = new uSDKError();
        error.setCode(getErrorId());
        error.setDescription(getErrorInfo());
        return error;
    }
}
