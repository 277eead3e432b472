/*
 * Holds the client details that go with analytics reports. Every field is set once in the
 * constructor and then only read through getters.
 */
package com.galdarix.uhome.analytics.model;

import android.content.Context;

/**
 * 客户端信息
 */
public class ClientInfo {
    private int versionCode;// 程序的版本
    private String channel;// 发布渠道
    private String model;// 手机品牌
    private String appKey;// appKey
    private String deviceId;
    private String userId;// 用户id

    public ClientInfo(String appKey, int versionCode, String channel, String model,
                      String userId, Context context) {
        this.versionCode = versionCode;
        this.appKey = appKey;
        // deviceId does not come from a parameter: it is filled from AppUtils.getNetworkType2 for
        // the given context, so the context must be usable at construction.
        this.deviceId = com.galdarix.uhome.analytics.util.AppUtils.getNetworkType2(context);
        this.channel = channel;
        this.model = model;
        this.userId = userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getModel() {
        return model;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Uses the usual multiply-by-31 scheme over deviceId, versionCode, appKey, channel and userId.
     * model does not take part. Every string used must be non-null, or this throws
     * NullPointerException.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + deviceId.hashCode();
        result = prime * result + versionCode;
        result = prime * result + appKey.hashCode();
        result = prime * result + channel.hashCode();
        result = prime * result + channel.hashCode();
        result = prime * result + userId.hashCode();
        return result;
    }
}
