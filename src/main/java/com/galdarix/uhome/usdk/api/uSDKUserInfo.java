/*
 * Login user data (user ID and token), built with the nested Builder. It is read-only afterwards,
 * since the outer class has only getters.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.annotation.ExportedApi;

/**
 * uSDK 登录使用到的用户信息
 */
@ExportedApi
public class uSDKUserInfo {
    /** 用户ID */
    private String userID;
    /** 用户令牌 */
    private String userToken;

    public String getUserID() {
        return userID;
    }

    public String getUserToken() {
        return userToken;
    }

    @ExportedApi
    public static class Builder {
        private String userID;
        private String userToken;

        @ExportedApi
        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        @ExportedApi
        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance. Fields whose setters were never
         * called stay null.
         */
        @ExportedApi
        public uSDKUserInfo build() {
            uSDKUserInfo info = new uSDKUserInfo();
            info.userID = userID;
            info.userToken = userToken;
            return info;
        }
    }
}
