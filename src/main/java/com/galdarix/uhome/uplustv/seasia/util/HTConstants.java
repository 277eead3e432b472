/*
 * Preference key names for login state, stored credentials and tokens, login timing and device
 * identifiers. HttpUtils reads the login flag, mobile, password and refresh token keys to log in
 * again automatically, and deletes the login time and expiry keys when that fails.
 */
package com.galdarix.uhome.uplustv.seasia.util;

/**
 * The values are the stored key strings themselves, so renaming one means data saved under the old
 * name is no longer found.
 */
public class HTConstants {
    /**
     * 国家code
     */
    public static final String KEY_COUNTRY_CODE = "country_code";
    /**
     * 是否登录
     */
    public static final String KEY_IS_LOGIN = "is_login";
    /**
     * 手机
     */
    public static final String KEY_MOBILE = "mobile";
    /**
     * 密码
     */
    public static final String KEY_PASSWORD = "password";
    /**
     * uc登录后获取的 accessToken
     */
    public static final String KEY_UC_ACCESS_TOKEN = "uc_access_token";
    /**
     * A different stored entry from KEY_UC_ACCESS_TOKEN, despite the similar meaning.
     */
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    /**
     * uc登录后获取的 refreshToken
     */
    public static final String KEY_UC_REFRESH_TOKEN = "uc_refresh_token";
    /**
     * uc登录后获取的 userId
     */
    public static final String KEY_USER_ID = "userId";
    /**
     * 登录成功后截获的secret_gray
     */
    public static final String KEY_SECRET_GRAY = "secret_gray";
    /**
     * 第一次登录标志
     */
    public static final String KEY_IS_FIRST_LOGIN = "is_first_login";

    public static final String KEY_SECRET_LOG = "secret_log";

    /**
     * 登录的时间
     */
    public static final String KEY_LOGIN_TIME = "login_time";
    /**
     * 保存uc有效时间
     */
    public static final String KEY_UC_EXPIRES_IN = "uc_expires_in";

    public static final String KEY_IS_PASSWORD_UPDATED = "is_password_updated";

    /**
     * 版本号
     */
    public static final String KEY_VERSION = "version";

    /**
     * 设备get到的MAC值
     */
    public static final String KEY_OS_MAC = "os_mac";
}
