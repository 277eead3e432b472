/*
 * Process-wide facade that forwards device setup, binding and lifecycle calls to the
 * SmartDeviceManager singleton and turns its asynchronous results into uSDK callbacks. Each call
 * passes a lambda that handles the result when the manager reports it; device calls first build a
 * SmartDevice from the given SmartClient. Successful bind and unbind results add and remove
 * clients in a concurrent cache keyed by the device id that the manager returns, which findDevice
 * and getDevices read. A single app listener receives cloud and device add/remove events through
 * an internal relay.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDeviceManager;
import com.galdarix.uhome.smart.api.interfaces.DeviceStateListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.CallbackResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class uSDKManager2 {

    public static final int INVALID_VALUE = -1;
    public static final int ZERO_VALUE = 0;

    private com.galdarix.uhome.usdk.api.interfaces.USmartDeviceListener listener;

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and
     * class initialization runs that creation once.
     */
    private static class SingletonHolder {
        private static uSDKManager2 INSTANCE = new uSDKManager2();
    }

    public static uSDKManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SmartDeviceManager smartManager;
    /**
     * Written by the result handlers and read by findDevice and getDevices; the concurrent map
     * keeps each read and write consistent across threads.
     */
    private ConcurrentHashMap<String, SmartClient> devices = new ConcurrentHashMap<>();

    private uSDKManager2() {
        this.smartManager = SmartDeviceManager.getInstance();
    }

    /**
     * 初始化
     * @param appKey
     * @param cacheSpan
     * @param callback
     */
    public void initialize(Context applicationContext, String appKey, int cacheSpan, IuSDKCallback callback) {
        // The logger version is set from the session token before startup begins, so logs from
        // startup already carry it.
        uSDKLogger.setVersion(ApiFacade.getInstance().getSessionToken());
        smartManager.startWifiConfig(applicationContext, appKey, cacheSpan, ec -> notifyInitResult(callback, ec));
    }

    private static void notifyInitResult(IuSDKCallback callback, ErrorConst ec) {
        uSDKLogger.d("SmartDevice start callback <%d>,Version is <%s>,ReleaseData is <%s>",
                ec.getErrorId(), ApiFacade.getInstance().getSessionToken(), ApiFacade.getInstance().getRefreshToken());
        if (callback != null) {
            // A null callback is allowed; the result is still logged above.
            callback.onCallback(uSDKErrorConst.getErrorConst(ec));
        }
    }

    /**
     * 打开日志
     * @param isDebug
     */
    @Deprecated
    public void setDebug(boolean isDebug) {
        uSDKLogger.w("setDebug is deprecated");
    }

    /**
     * 反初始化
     * @param callback
     */
    public void uninitialize(IuSDKCallback callback) {
        // Completion comes through the listener given to registerListener; the cache is emptied
        // only when the code is RET_USDK_OK.
        smartManager.registerListener(ec -> onUninitialized(callback, ec));
    }

    private void onUninitialized(IuSDKCallback callback, ErrorConst ec) {
        if (ec == ErrorConst.RET_USDK_OK) {
            devices.clear();
        }
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(ec));
        }
    }

    /**
     * @param device 设备客户端
     * @param isGuest 是否是访客
     * @param callback
     */
    private void connectDevice(SmartClient device, boolean isGuest, ICallback<String> callback) {
        smartManager.bindDevice(toSmartDevice(device), isGuest, result -> onConnectDeviceResult(device, callback, result));
    }

    private void onConnectDeviceResult(SmartClient device, ICallback<String> callback, CallbackResult<String> result) {
        // Success means an exact match with RET_USDK_OK; the returned data is the device id, which
        // is written into the client and used as the cache key, so a repeat with the same id
        // replaces the earlier client.
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            device.getClient().setDevId(result.getData());
            // 成功，将设备添加到内部缓存列表
            devices.put(result.getData(), device);
            if (callback != null) {
                callback.onSuccess(result.getData());
            }
        } else {
            if (callback != null) {
                callback.onFailure(result.getErrorConst().toError());
            }
        }
    }
    /**
     * @param device 设备客户端
     * @param callback
     */
    public void bindDevice(SmartClient device, ICallback<String> callback) {
        // Handled by onBindDeviceResult with the same rules as onConnectDeviceResult: store the
        // returned id on the client, cache the client under that id, then report the id.
        smartManager.connectDevice(toSmartDevice(device), result -> onBindDeviceResult(device, callback, result));
    }

    private void onBindDeviceResult(SmartClient device, ICallback<String> callback, CallbackResult<String> result) {
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            device.getClient().setDevId(result.getData());
            // 成功，将设备添加到内部缓存列表
            devices.put(result.getData(), device);
            if (callback != null) {
                callback.onSuccess(result.getData());
            }
        } else {
            if (callback != null) {
                callback.onFailure(result.getErrorConst().toError());
            }
        }
    }
    /**
     * @param device 设备客户端
     * @param callback
     */
    public void unbindDevice(SmartClient device, ICallback<String> callback) {
        smartManager.disconnectDevice(toSmartDevice(device), result -> onUnbindDeviceResult(device, callback, result));
    }

    private void onUnbindDeviceResult(SmartClient device, ICallback<String> callback, CallbackResult<String> result) {
        // On success the client's id is overwritten with the returned one before that id is
        // removed from the cache; on failure the cache is untouched.
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            device.getClient().setDevId(result.getData());
            devices.remove(result.getData());
            if (callback != null) {
                callback.onSuccess(result.getData());
            }
        } else {
            if (callback != null) {
                callback.onFailure(result.getErrorConst().toError());
            }
        }
    }

    /**
     * @param device 设备客户端
     * @param callback
     */
    private void removeDevice(SmartClient device, ICallback<String> callback) {
        smartManager.removeDevice(toSmartDevice(device), result -> onRemoveDeviceResult(device, callback, result));
    }

    private void onRemoveDeviceResult(SmartClient device, ICallback<String> callback, CallbackResult<String> result) {
        // Same handling as unbinding: the returned id is written to the client and then removed
        // from the cache.
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            device.getClient().setDevId(result.getData());
            devices.remove(result.getData());
            if (callback != null) {
                callback.onSuccess(result.getData());
            }
        } else {
            if (callback != null) {
                callback.onFailure(result.getErrorConst().toError());
            }
        }
    }

    /**
     * 根据Id删除设备
     * @param deviceId
     * @param callback
     */
    public void removeDeviceById(String deviceId, IuSDKCallback callback) {
        // Goes through queryDevice with only the id; no SmartClient is involved, so the cache
        // loses just the entry keyed by the returned data.
        smartManager.queryDevice(deviceId, result -> onRemoveDeviceByIdResult(callback, result));
    }

    private void onRemoveDeviceByIdResult(IuSDKCallback callback, CallbackResult<String> result) {
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            devices.remove(result.getData());
        }
        // Unlike the bind paths, the callback gets the mapped code for success and failure alike.
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(result.getErrorConst()));
        }
    }

    /**
     * 停止
     * @param callback
     */
    public void stop(IuSDKCallback callback) {
        // Completion arrives through the listener given to unregisterListener; the cache is left
        // as it is.
        smartManager.unregisterListener(ec -> onStopResult(callback, ec));
    }

    private static void onStopResult(IuSDKCallback callback, ErrorConst ec) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(ec));
        }
    }

    /**
     * 注销
     * @param callback
     */
    public void logout(IuSDKCallback callback) {
        // Reports the code that registerStateListener's listener receives, mapped to
        // uSDKErrorConst; no cached state changes.
        smartManager.registerStateListener(ec -> onLogoutResult(callback, ec));
    }

    private static void onLogoutResult(IuSDKCallback callback, ErrorConst ec) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(ec));
        }
    }

    /**
     * 获取版本
     * @return
     */
    public String getVersion() {
        return smartManager.getCurrentDeviceId();
    }

    /**
     * 获取网络状态
     * @return
     */
    public int getNetworkType() {
        return smartManager.getCloudState();
    }

    /**
     * 设置监听
     * @param client
     */
    public synchronized void setListener(com.galdarix.uhome.usdk.api.interfaces.USmartDeviceListener client) {
        // Passing null detaches the relay from the manager and clears the app listener.
        if (client == null) {
            smartManager.removeDeviceListener(smartListener);
            listener = null;
            return ;
        }
        // Setting the current listener again does nothing, so the relay is not added a second time
        // for it.
        if (client == listener) {
            return ;
        }
        // A different listener replaces the old one; the relay is added again, and its events go
        // to whichever listener is current.
        listener = client;
        smartManager.addDeviceListener(smartListener);
    }

    /**
     * 获取监听
     * @return
     */
    public synchronized com.galdarix.uhome.usdk.api.interfaces.USmartDeviceListener getListener() {
        return listener;
    }

    /**
     * Relays manager events to the app listener; it reads the listener field at event time and
     * keeps no state of its own.
     */
    private DeviceStateListener smartListener = new DeviceStateListener() {
        @Override
        public void onCloudState(int state) {
            // Copied once so the null check and the call use the same listener even if setListener
            // changes the field in between.
            com.galdarix.uhome.usdk.api.interfaces.USmartDeviceListener current = listener;
            uSDKLogger.d("USmartDeviceManager : onCloudState %d : Listener %s", state, current);
            if (current != null) {
                current.onCloudState(state);
            }
        }

        @Override
        public void onDeviceAdd(String deviceId) {
            com.galdarix.uhome.usdk.api.interfaces.USmartDeviceListener current = listener;
            uSDKLogger.d("USmartDeviceManager : onDeviceAdd %s : Listener %s", deviceId, current);
            if (current != null) {
                current.onDeviceAdd(deviceId);
            }
        }

        @Override
        public void onDeviceRemove(String deviceId) {
            com.galdarix.uhome.usdk.api.interfaces.USmartDeviceListener current = listener;
            uSDKLogger.d("USmartDeviceManager : onDeviceRemove %s : Listener %s", deviceId, current);
            if (current != null) {
                current.onDeviceRemove(deviceId);
            }
        }

        @Override
        public void onAuthToken(int result, String accesToken) {
            // Token results are only logged; the app listener is not told of them.
            uSDKLogger.d("USmartDeviceManager : onAuthToken %s : Listener %s", accesToken, listener);
        }
    };

    /**
     * 添加获取设备
     * @param deviceId
     * @return
     */
    public SmartClient findDevice(String deviceId) {
        // Without this check, an empty id would match every key, because every string ends with
        // the empty string.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        // Scans a HashMap copy, so cache updates made after the copy do not affect the scan; the
        // copy's order is unspecified, so when several ids share the suffix, any one of them may
        // be returned.
        for (Map.Entry<String, SmartClient> entry : new HashMap<>(devices).entrySet()) {
            String key = entry.getKey();
            // Case-insensitive suffix match: with a cached key ABC123, both c123 and ABC123 find
            // the client.
            if ((key != null) && (key.toUpperCase().endsWith(deviceId.toUpperCase()))) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * 获取设备列表
     * @return
     */
    public ArrayList<SmartClient> getDevices() {
        // A new list taken at call time, so callers can change it without touching the cache.
        return new ArrayList<>(devices.values());
    }

    /**
     * 获取状态
     * @return
     */
    public uSDKState getState() {
        // Resolved by the constant name of the manager's bind state.
        return uSDKState.getInstance(smartManager.getBindState().name());
    }

    private SmartDevice toSmartDevice(SmartClient device) {
        // A new SmartDevice is built on every call from the client's app credentials, user, token,
        // home and region; only the listener is passed on by reference.
        SmartDevice smartDevice = new SmartDevice(device.getAppId(), device.getAppKey(), device.getAppSecret(),
                device.getUserId(), device.getAccessToken(), device.getHomeId(), device.getRegion());
        smartDevice.setListener(device.getListener());
        return smartDevice;
    }

    public void bindDeviceWithCode(String code, SmartClient device, double timeout, ICallback<SmartClient> callback) {
        // Only the app id is taken from the client; on success the callback receives that same
        // client object.
        smartManager.sendDeviceValue(code, device.getAppId(), timeout, ec-> onBindDeviceWithCodeResult(callback, device, ec));
    }

    private static void onBindDeviceWithCodeResult(ICallback<SmartClient> callback, SmartClient device, ErrorConst ec) {
        // With no callback the outcome is logged and dropped, so nothing else sees this result.
        if (callback == null) {
            uSDKLogger.i("bindDevice callback is null,so give up this callback. ");
            return ;
        }
        if (ec == ErrorConst.RET_USDK_OK) {
            callback.onSuccess(device);
        } else {
            // Failures are mapped through uSDKErrorConst before becoming an error, while the QR
            // path converts the ErrorConst directly.
            callback.onFailure(uSDKErrorConst.getErrorConst(ec).toError());
        }
    }

    public void getBindQrCode(SmartClient device, double timeout, ICallback<String> callback) {
        // Passes the client's inner client object and the timeout; the QR code comes back as the
        // result data.
        smartManager.setDeviceParam(device.getClient(), timeout, result -> onQrCodeResult(callback, result));
    }

    private static void onQrCodeResult(ICallback<String> callback, CallbackResult<String> result) {
        if (callback == null) {
            uSDKLogger.i("getBindQRCode callback is null,so give up this callback. ");
            return ;
        }
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            callback.onSuccess(result.getData());
        } else {
            callback.onFailure(result.getErrorConst().toError());
        }
    }

}
