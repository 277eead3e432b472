/*
 * Holds the gateway base address and the endpoint paths that AsiaApi uses. Each path starts with
 * "/" and is appended to the base URL directly. The third "/"-separated part of a path, such as
 * "accounts", becomes the bid header when the request is signed.
 */
package com.galdarix.uhome.tvupcloud.asiaapi;

public class AsiaUrl {

    public static final String BASE_URL = "https://cloud-gateway.example";


    public static String getNewVersionUrl() {
        return "/uplussea/commons/v1/version/detail";
    }

    public static String getLoginByPasswordUrl() {
        return "/uplussea/accounts/v1/login";
    }

    public static String getLoginByRefreshUrl() {
        return "/uplussea/accounts/v1/user/refreshToken";
    }

    public static String getUserInfoUrl() {
        return "/uplussea/users/v1/user/detail";
    }

    public static String getLogoutUrl() {
        return "/uplussea/accounts/v1/user/logout";
    }

    public static String getSwitchStatusUrl() {
        return "/uplussea/users/v1/switch/status";
    }

    public static String getSetSwitchStatusUrl() {
        return "/uplussea/users/v1/switch/set";
    }
}
