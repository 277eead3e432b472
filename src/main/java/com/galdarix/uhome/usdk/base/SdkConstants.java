/*
 * Holds the SDK's shared compile-time values: setting keys and package names, an HTTPS endpoint,
 * retry counts and timeouts, connect modes, channel names, role, state, mode, result, flag and
 * step values, and a nested group of negative error codes. There is no behaviour or state. Every
 * field is a public static final int or String with a constant value, so the compiler inlines it
 * into calling classes, and changing a value means recompiling those callers.
 */
package com.galdarix.uhome.usdk.base;

public class SdkConstants {

    public static final String PACKAGE_PREFIX          = "com.galdarix.uhome.usdk";                             //包名前缀
    public static final String OTA_PACKAGE_NAME        = "ota_pkg";
    public static final String SMART_PACKAGE_NAME      = "com.galdarix.uhome.smart";
    public static final String SERVER_TYPE_KEY         = "SERVER_TYPE";                                      //服务器类型
    public static final String APP_ID_KEY              = "APP_ID";
    public static final String APP_KEY_NAME            = "APP_KEY";
    public static final String DOWN_URL_BY_FORMAT      = "https://config.example:443/hardwareconfig/config/getDownUrlByFormat";
    /**
     * MAX_RETRY_COUNT and the *_SECONDS values are plain ints, and only the name gives the unit,
     * so callers convert them themselves; for example, CONNECT_TIMEOUT_SECONDS of 15 becomes 15000
     * for an API that takes milliseconds.
     */
    public static final int    MAX_RETRY_COUNT         = 5;
    public static final int    CONNECT_TIMEOUT_SECONDS = 15;
    public static final int    RETRY_INTERVAL_SECONDS  = 2;
    public static final int    SCAN_TIMEOUT_SECONDS    = 5;
    /**
     * 2 * 60 is a constant expression, so it folds to 120 at compile time and is inlined just like
     * a literal.
     */
    public static final int    CONFIG_TIMEOUT_SECONDS  = 2 * 60;
    public static final int    ACK_TIMEOUT_SECONDS     = 15;
    public static final String ALL_ALARM_METHOD        = "getAllAlarm";
    public static final String ALL_PROPERTY_METHOD     = "getAllProperty";

    // 控制模式
    public static final int CONNECT_MODE_LOCAL = 3;
    public static final int CONNECT_MODE_CLOUD = 7;
    public static final int CONNECT_MODE_BLE   = 8;

    //UGWRole的角色定义
    public static final int ROLE_PRIMARY = 0x01;
    public static final int ROLE_NONE    = 0x00;

    //UGW鉴权
    public static final String MQTT_UGW_AUTH_METHOD = "mqttUGWAuth";

    //通道
    public static final String CHANNEL_LOCAL     = "local";
    /**
     * Channel names are matched as strings, so compare them with equals, because a name built at
     * runtime is a different object from these literals.
     */
    public static final String CHANNEL_CLOUD     = "cloud";
    public static final String CHANNEL_UGW       = "ugw";
    public static final String CHANNEL_BLE       = "ble";
    public static final String CHANNEL_NOUMENON = "noumenon";

    public static final int STATE_IDLE   = 0;
    public static final int STATE_ACTIVE = 1;

    public static final int MODE_NONE  = 0x00;
    public static final int MODE_ONE   = 0x01;
    public static final int MODE_TWO   = 0x02;
    public static final int MODE_THREE = 0x03;
    public static final int MODE_FOUR  = 0x04;

    public static final int RESULT_NONE = 0x00;
    public static final int RESULT_TWO  = 0x02;

    public static final int FLAG_ONE = 65537;
    public static final int FLAG_TWO = 65538;

    public static final int STEP_SIX   = 6;
    public static final int STEP_SEVEN = 7;
    public static final int STEP_EIGHT = 8;
    public static final int STEP_NINE  = 9;
    public static final int STEP_TEN   = 10;

    // 错误
    public static final class ErrorCodes {

        /**
         * None of these values appears among the ErrorConst ids, which are 0 and -10001 to -19001.
         * Passing one of them to ErrorConst.getErrorConstById therefore logs it and returns
         * ERR_INTERNAL.
         */
        public static final int ERR_GENERIC    = -1;
        public static final int ERR_NO_RESULT  = -2;
        public static final int ERR_NET_TIMEOUT    = -1001;
        public static final int ERR_NET_UNREACHABLE= -1002;
        public static final int ERR_AUTH_REJECTED = -21103;
        public static final int ERR_TOKEN_INVALID = -21011;
        public static final int ERR_DEVICE_BUSY = -21017;
        public static final int ERR_SERVER_REFUSED = -21954;

    }
}
