/*
 * Holds constants shared by the device configuration flows: short codes for each configuration
 * method, timeout and interval values, length limits, and error-code and log tags. It extends
 * SdkConstants, so code referring to this class also reaches the inherited SDK constants.
 */
package com.galdarix.uhome.config;

import com.galdarix.uhome.usdk.base.SdkConstants;

public class ConfigConstants extends SdkConstants {
    /* artifact code */
    public static final String SMART_LINK_CODE = "SMLK";
    public static final String SOFT_AP_CODE = "SFAP";
    public static final String NO_PASSWORD_CODE = "NOPWD";
    public static final String BD_INFO_CODE = "BD-INF";
    public static final String BD_TO_CLOUD_CODE = "BD2CLD";
    public static final String BLE_CODE = "BLE";

    /**
     * Marked deprecated; its unit is not stated, unlike the fields below that carry _SEC in their
     * names.
     */
    @Deprecated
    public static final int LEGACY_TIMEOUT = 62;

    public static final int SHORT_TIMEOUT_SEC = 15;

    public static final int CONFIG_TIMEOUT_SEC = 60;

    public static final int PING_INTERVAL_SEC = 30;

    public static final int BIND_TIMEOUT_SEC = 120;

    public static final int QUERY_TIMEOUT_SEC = 60;

    public static final int RETRY_DELAY_SEC = 20;

    public static final int SCAN_TIMEOUT_SEC = 120;

    public static final int CONNECT_TIMEOUT_SEC = 90;

    public static final int HEARTBEAT_SEC = 30;

    public static final int LONG_TIMEOUT_SEC = 180;

    public static final int AUTH_TIMEOUT_SEC = 60;

    public static final int WRITE_TIMEOUT_SEC = 30;

    public static final int READ_TIMEOUT_SEC = 120;

    public static final int MAX_RETRY_COUNT2 = 5;

    public static final int MAX_WAIT_SEC = 300;

    public static final int MAX_PAYLOAD_LEN = 200;

    public static final int MIN_PAYLOAD_LEN = 20;

    public static final int NOTIFY_TIMEOUT_SEC = 120;

    /* for smart link begin */
    public static final int SSID_MAX_LEN = 32;
    /**
     * Password length bounds for smart link, 8 and 64; whether the limits are inclusive depends on
     * the code that checks them.
     */
    public static final int PASSWORD_MIN_LEN = 8;
    public static final int PASSWORD_MAX_LEN = 64;
    /* for smart link end */

    /* for no password config begin */
    public static final int TOKEN_LEN = 32;

    /* for no password config end */

    public static final int MAX_DATA_LEN = 64;

    /**
     * Eight codes joined by '|' in a single string rather than a collection, so any lookup has to
     * split it or search within it.
     */
    public static final String IGNORED_ERROR_CODES = "A00001|A00002|A00003|A00004|A00005|-10003|G20908|G20910";

    public static final String CFG_BD_TAG = "CFG&BD";
}
