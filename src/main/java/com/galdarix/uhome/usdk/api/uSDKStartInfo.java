/*
 * Mutable holder for the app and user credentials given to uSDK at start. Every field starts null,
 * and the setters store values without checks. toString prints all eight fields but hides the
 * three secret-like ones behind a fixed mask, so a logged instance does not show their values.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.annotation.ExportedApi;

/**
 * uSDK 初始化时需要填入的用户信息
 */
@ExportedApi
public class uSDKStartInfo {
    /** 应用ID */
    private String appID;
    /** 应用密钥 */
    private String appKey;
    /** 加密密钥 */
    private String secretKey;
    /** 用户ID */
    private String userID;
    /** 用户令牌 */
    private String userToken;
    /** 用户客户端ID */
    private String userClientID;
    /** 网关key */
    private String gatewayKey;
    /** 网关secret */
    private String gatewaySecret;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserClientID() {
        return userClientID;
    }

    public void setUserClientID(String userClientID) {
        this.userClientID = userClientID;
    }

    public String getGatewayKey() {
        return gatewayKey;
    }

    public void setGatewayKey(String gatewayKey) {
        this.gatewayKey = gatewayKey;
    }

    public String getGatewaySecret() {
        return gatewaySecret;
    }

    public void setGatewaySecret(String gatewaySecret) {
        this.gatewaySecret = gatewaySecret;
    }

    @Override
    public String toString() {
        // secretKey, userToken and gatewaySecret pass through mask. appID, appKey, userID,
        // userClientID and gatewayKey are printed as they are.
        return "uSDKStartInfo{" +
                "appID='" + appID + '\'' +
                ", appKey='" + appKey + '\'' +
                ", secretKey='" + mask(secretKey) + '\'' +
                ", userID='" + userID + '\'' +
                ", userToken='" + mask(userToken) + '\'' +
                ", userClientID='" + userClientID + '\'' +
                ", gatewayKey='" + gatewayKey + '\'' +
                ", gatewaySecret='" + mask(gatewaySecret) + '\'' +
                '}';
    }

    /**
     * Null stays null, so an unset field still prints as null in toString. Any non-null value
     * becomes "***".
     */
    private static String mask(String value) {
        return value == null ? null : "***";
    }
}
