/*
 * Holds the account API's shared constants. These are base addresses for several server
 * environments, a separate websocket address, request-type tags, numeric and string result codes,
 * app identification values, and endpoint paths. The class has no behaviour; every member is a
 * static final value for other classes to read. The endpoint paths begin with a slash and the base
 * addresses end without one, so a path can be appended to a base by plain concatenation. The first
 * group of paths sits under /uam, /uds or /stdudse, while the later group sits under /openapi/v2.
 */
package com.galdarix.uhome.account.api;

public class Const {
    //各个环境的接口
    public final static String TEST_JOINT_TUNING = "https://taccount.example";//联调环境
    public final static String VERIFICATION_DEVELOPMENT = "https://zaccount.example";//开发环境
    public final static String ACCEPTANCE_ADVANCE = "https://testaccount.example";//测试环境
    public final static String MAIN_FORMAL = "https://account-api.example";//生产环境

    /**
     * This address carries an explicit port and is kept apart from the four environment bases.
     */
    public final static String MAIN_URL = "https://ws.example:6503";//ws接口生产环境地址

    /**
     * These two values are short key names, not addresses, so they are meant to be used as lookup
     * keys rather than joined with a path.
     */
    public final static String DEVELOPER_URL = "DEVELOPER_URL";
    public final static String URL_ENVIRONMENTAL = "url_environmental";

    /**
     * POSTBODY is not an HTTP verb; it is a third tag alongside POST and GET, so any code
     * comparing against these strings has to treat it as its own case.
     */
    public static final String HTTP_REQUEST_TYPE_POST = "POST";
    public static final String HTTP_REQUEST_TYPE_GET = "GET";
    public static final String HTTP_REQUEST_TYPE_POSTBODY = "POSTBODY";

    /**
     * 403 is the standard HTTP forbidden status. The negative codes below cannot collide with HTTP
     * statuses, which are always positive.
     */
    public final static int ERR_NERWORK_FORBIDDEN = 403;
    public final static int ERR_USDK_OTHER = -10000;
    public final static int ERR_USDK_INVALID_PARAM = -10001;
    public final static int ERR_USDK_INVALID_RESP = -10002;
    public final static int ERR_USDK_NO_CONNECTION = -10004;

    public final static String CLIENT_ID = "YOUR_CLIENT_ID";
    public final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public final static String TEST_CLIENT_SECRET = "YOUR_TEST_CLIENT_SECRET";

    /**
     * The timezone is a signed hour offset held as text, and the language tag is lower case with a
     * hyphen.
     */
    public static final String APP_LANGUAGE = "zh-cn";
    public static final String APP_TIMEZONE = "+8";
    public static final String APP_ID = "APP_ID";
    public static final String APP_KEY = "APP_KEY";
    /**
     * This is a 20-digit value, which is larger than any long (at most 19 digits, up to
     * 9223372036854775807), so it must stay a String.
     */
    public static final String APP_SEQUENCEID = "20160718155925000009";

    /**
     * These two are complete http addresses in their own right, not paths to be appended to one of
     * the base addresses above.
     */
    public static final String MODIFY_PAS = "http://user.example/cnmobile/services_supports/myaccount/safesetup.shtml";
    public static final String RESET_PAS = "http://m.example/ids/mobile/find-pwd-loginName.jsp?fromApp=yes";

    /**
     * The success status is an int, while the success retCode below is a String, so a numeric
     * status and a textual retCode are two separate comparisons.
     */
    public static final int CODE_SUCCESS = 200; // 网络请求成功的返回码

    /**
     * Two different retCodes both mean invalid parameter, so a check for bad input has to accept
     * either one. The retCodes are compared as strings, with the leading zeros kept.
     */
    public final static String RETCODE_SUCCESS = "00000"; // 网络请求成功的retCode
    public final static String RETCODE_RETURN_NULL = "A00001-01003"; // ret的返回值为空
    public final static String RETCODE_TIMEOUT = "A00001-00011"; // 请求超时
    public final static String RETCODE_INVALID_PARAM = "B00002-00002"; // 传入无效参数
    public final static String RETCODE_INVALID_PARAM_HAIER = "B00002-22100"; // 传入无效参数

    /***************************************************************************************************
     * 接口名称：底层注册请求
     */
    public static final String REGISTER_URL = "/uam/v1/security/register";

    /***************************************************************************************************
     * 接口名称：获取token
     */
    public static final String LOGIN_OAUTH_URL = "/oauth/token";

    /***************************************************************************************************
     * 接口名称：获取验证码
     */
    public static final String CAPTCHA_URL = "/uam/v1/security/captcha";
    /***************************************************************************************************
     * 接口名称： 登录验证
     */
    public static final String LOGIN_URL_GEA = "/uam/v1/security/login";
    /***************************************************************************************************
     * 接口名称：退出登录
     */
    public static final String LOGOUT_GEA = "/uam/v1/security/logout";
    /***************************************************************************************************
     * 接口名称：根据用户ID和token值去查询设备列表
     */
    public static final String DEVICELIST_URL_GEA = "/uds/v1/protected/deviceinfos";
    /***************************************************************************************************
     * 接口名称：绑定设备
     */
    public static final String BIND_DEVICE = "/uds/v1/protected/bindDevice";

    /***************************************************************************************************
     * 接口名称：解除绑定设备
     */
    public static final String UNBIND_DEVICE = "/uds/v1/protected/{deviceId}/unbindDevice";
    /***************************************************************************************************
     * 接口名称： 根据uskid或者mac获取设备基本信息
     */
    public static final String GET_BASE_INFO = "/stdudse/v1/protected/getBaseInfo";


    /******************************************分割线(联调线接口)*****************************************************/

    /***************************************************************************************************
     * 接口：匿名激活.
     */
    public final static String ACTIVATION_CODE = "/openapi/v2/user/applyActivationCode";

    /***************************************************************************************************
     *  接口：登录界面.
     */
    public final static String LOGIN_URL = "/openapi/v2/user/login";

    /***************************************************************************************************
     *  接口：注册并登录.
     */
    public final static String REGISTE_RAND_LOGIN = "/openapi/v2/user/registerAndlogin";

    /***************************************************************************************************
     * 接口名称：android退出登录
     */
    public final static String LOGOUT = "/openapi/v2/user/logout";

    /***************************************************************************************************
     * 接口名称：获取用户信息
     */
    public final static String GET_BASE = "/openapi/v2/user/getBase";


    /***************************************************************************************************
     * 接口名称：绑定手机（用于未绑定手机的用户绑定）
     */
    public final static String BIND_MOBILE = "/openapi/v2/user/bindMobile";


    /***************************************************************************************************
     * 接口名称：绑定手机（用于在其他地方进行发送默认手机号的验证码）
     */
    public final static String SEND_BIND_MOBILE_CODE = "/openapi/v2/user/sendBindMobileCode";

    /***************************************************************************************************
     * 接口名称：根据用户Id去查询设备列表
     */
    public final static String DEVICELIST_URL = "/openapi/v2/device/queryList";


    /***************************************************************************************************
     * 接口名称：绑定设备
     */
    public final static String BIND_DEVICES = "/openapi/v2/device/bind";


    /***************************************************************************************************
     * 接口名称：修改昵称
     */
    public final static String UPDATE_NICKNAME = "/openapi/v2/device/updateNickname";


    /***************************************************************************************************
     * 接口名称：解除绑定设备
     */
    public final static String UNBIND_DEVICES = "/openapi/v2/device/unbind";

    /**
     * This is a boxed Boolean rather than a boolean; unboxing it in a condition works because it
     * is always initialised to true.
     */
    public static final Boolean IS_HTTPS = true;
}
