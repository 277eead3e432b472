/*
 * Wraps a SmartDevice client behind the SDK's own types. The Builder collects seven strings and
 * creates the SmartDevice from them. Each operation converts USmartPair lists to SmartDevicePair
 * form and passes a lambda to the client. That lambda later turns the client's ErrorConst into the
 * SDK error constant for the caller's callback. Inbound calls go the other way through a
 * DeviceListener2 adapter built by setCallback, which forwards them to an ISmartDeviceListener and
 * unwraps its response objects.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;
import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;
import com.galdarix.uhome.usdk.api.interfaces.ISmartDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.List;

public class SmartClient {

    /**
     * Created once in the constructor and never replaced; every operation and getter goes through
     * it.
     */
    private SmartDevice client;
    /**
     * The listener last registered on client. After setCallback this is the adapter, not the
     * caller's ISmartDeviceListener.
     */
    private DeviceListener2 listener;

    /**
     * Private, so instances come only from Builder.build, and builder fields that were never set
     * arrive as null.
     */
    private SmartClient(String appId, String appKey, String appSecret, String userId, String accessToken, String homeId, String region) {
        client = new SmartDevice(appId, appKey, appSecret, userId, accessToken, homeId, region);
    }

    public void addDevices(List<USmartPair> devicePairs, IuSDKCallback callback) {
        // The result arrives later through the lambda; a null callback just drops it.
        client.sendPairs(DeviceListUtils.toSmartPairs(devicePairs), errorConst -> notifyAddResult(callback, errorConst));
    }

    /**
     * The four notify helpers share this shape: a null callback is ignored, and the client's
     * ErrorConst is mapped with uSDKErrorConst.getErrorConst.
     */
    private static void notifyAddResult(IuSDKCallback callback, ErrorConst errorConst) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
        }
    }

    public void removeDevices(List<USmartPair> devicePairs, IuSDKCallback callback) {
        // Goes through the client's readPairs with the converted pairs, and the outcome is
        // reported the same way as in addDevices.
        client.readPairs(DeviceListUtils.toSmartPairs(devicePairs), errorConst -> notifyRemoveResult(callback, errorConst));
    }

    private static void notifyRemoveResult(IuSDKCallback callback, ErrorConst errorConst) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
        }
    }

    public void loginAccount(String userId, String accessToken, IuSDKCallback callback) {
        // Passes the user id and token to the client's sendCommand and reports the result to
        // callback.
        client.sendCommand(userId, accessToken, errorConst -> notifyLoginResult(callback, errorConst));
    }

    private static void notifyLoginResult(IuSDKCallback callback, ErrorConst errorConst) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
        }
    }

    public void startWithDefaultTimeout(IuSDKCallback callback) {
        // The default start timeout is 15 seconds.
        startWithTimeout(15, callback);
    }

    public void startWithTimeout(int timeoutInSecond, IuSDKCallback callback) {
        // timeoutInSecond is passed to sendCode without checks, so zero or negative values reach
        // the client as they are.
        client.sendCode(timeoutInSecond, errorConst -> notifyStartResult(callback, errorConst));
    }

    private static void notifyStartResult(IuSDKCallback callback, ErrorConst errorConst) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
        }
    }

    /**
     * These getters hold no copies of the builder values; each one reads a value back from the
     * wrapped client.
     */
    public String getAppId() {
        return client.getDevId();
    }

    public String getAppKey() {
        return client.getUplusId();
    }

    public String getAppSecret() {
        return client.getSwVersion();
    }

    public String getUserId() {
        return client.getHwVersion();
    }

    public String getAccessToken() {
        return client.getSwType();
    }

    public String getHomeId() {
        return client.getHwType();
    }

    public String getRegion() {
        return client.getKey();
    }

    public SmartDevice getClient() {
        return client;
    }

    public DeviceListener2 getListener() {
        return listener;
    }

    /**
     * Stores and registers the listener directly, with no adapter, and null clears both the field
     * and the client's listener. A later setCallback replaces it.
     */
    protected void setSmartListener(DeviceListener2 listener) {
        this.listener = listener;
        if (listener == null) {
            this.client.setListener((DeviceListener2) null);
            return;
        }
        this.client.setListener(listener);
    }

    public void setCallback(ISmartDeviceListener callback) {
        // Null unregisters any listener from the client.
        if (callback == null) {
            this.listener = null;
            this.client.setListener((DeviceListener2) null);
            return;
        }
        // A new adapter that captures callback is built on every call, stored in listener and then
        // registered.
        this.listener = new DeviceListener2() {

            @Override
            public SmartReadRsp onRead(String deviceId, int type, String command) {
                com.galdarix.uhome.usdk.api.USmartReadResponse response = callback.onRead(deviceId, type, command);
                // A null answer from the callback is passed to the client as null instead of
                // failing on getResponse; onWrite and onOperate do the same.
                if (null == response) {
                    return null;
                }
                return response.getResponse();
            }

            @Override
            public BaseSmartRsp onWrite(String deviceId, int type, String command, String payload) {
                com.galdarix.uhome.usdk.api.SmartResponseHolder holder = callback.onWrite(deviceId, type, command, payload);
                if (null == holder) {
                    return null;
                }
                return holder.getResponse();
            }

            @Override
            public SmartOpRsp onOperate(String deviceId, int type, String command, List<SmartDevicePair> devicePairList) {
                // Incoming pairs are converted to the SDK pair type before the callback sees them,
                // the reverse of the conversion in addDevices.
                com.galdarix.uhome.usdk.api.USmartOpResponse response = callback.onOperate(deviceId, type, command, DeviceListUtils.toUsdkPairs(devicePairList));
                if (null == response) {
                    return null;
                }
                return response.getResponse();
            }

            @Override
            public void onEvent(String deviceId, String event, byte[] payload) {
                // Events, requests and errors need no reply and are forwarded unchanged.
                callback.onEvent(deviceId, event, payload);
            }

            @Override
            public void onRequest(String cmd, int type, int reqType) {
                callback.onRequest(cmd, type, reqType);
            }

            @Override
            public void onError(String deviceId, int type, int errcode) {
                callback.onError(deviceId, type, errcode);
            }
        };
        this.client.setListener(this.listener);
    }

    /**
     * Every setter returns the builder for chaining; fields never set stay null, and build does
     * not check them.
     */
    public static class Builder {

        private String appId;
        private String appKey;
        private String appSecret;
        private String userId;
        private String accessToken;
        private String homeId;
        private String region;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setHomeId(String homeId) {
            this.homeId = homeId;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public SmartClient build() {
            // Each build call creates a new SmartClient and with it a new SmartDevice.
            return new SmartClient(appId, appKey, appSecret, userId, accessToken, homeId, region);
        }

    }
}
