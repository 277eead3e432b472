/*
 * Start options for uSDK, made only through the nested Builder. The outer class has getters but no
 * setters. build copies the builder's current area, features, appID and appKey into a new
 * instance. If a setter is never called, area and features default to 0 and the strings to null.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.annotation.ExportedApi;

/**
 * uSDK启动选项
 */
@ExportedApi
public class uSDKStartOptions {
    private int area;
    private int features;

    /** appID */
    private String appID;
    /** 应用密钥 */
    private String appKey;

    public int getArea() {
        return area;
    }

    public int getFeatures() {
        return features;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public String toString() {
        return "uSDKStartOptions{" +
                "area=" + area +
                ", features=" + features +
                ", appID='" + appID + '\'' +
                ", appKey='" + appKey + '\'' +
                '}';
    }

    @ExportedApi
    public static class Builder {
        private int features = 0;
        private int area = 0;

        private String appID;
        private String appKey;

        /**
         * Each setter returns the same Builder so calls can be chained. A later call to the same
         * setter overwrites the earlier value.
         */
        @ExportedApi
        public Builder setArea(int area) {
            this.area = area;
            return this;
        }

        @ExportedApi
        public Builder setAppID(String appID) {
            this.appID = appID;
            return this;
        }

        @ExportedApi
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        @ExportedApi
        public Builder setFeatures(int features) {
            this.features = features;
            return this;
        }

        /**
         * Each call returns a fresh object, so one Builder can be changed and built again without
         * altering options built earlier.
         */
        @ExportedApi
        public uSDKStartOptions build() {
            uSDKStartOptions info = new uSDKStartOptions();
            info.area = area;
            info.features = features;
            info.appID = appID;
            info.appKey = appKey;
            return info;
        }
    }
}
