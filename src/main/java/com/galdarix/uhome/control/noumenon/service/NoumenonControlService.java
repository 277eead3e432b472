/*
 * Acts as the singleton control service for the noumenon module. It supplies the module name and
 * the request objects the inherited helpers send, and routes reads, writes, operations, status
 * queries, connects and disconnects through a NativeService sender. connectDevice and
 * disconnectDevice check the registered device's lock state, build a NoumenonConnectReq and pass
 * it to inherited helpers. Every early failure in this file is posted to its callback on the main
 * thread.
 */
package com.galdarix.uhome.control.noumenon.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.noumenon.protocol.NoumenonInitializer;
import com.galdarix.uhome.control.noumenon.protocol.request.NoumenonAttrReadReq;
import com.galdarix.uhome.control.noumenon.protocol.request.NoumenonAttrWriteReq;
import com.galdarix.uhome.control.noumenon.protocol.request.NoumenonConnectReq;
import com.galdarix.uhome.control.noumenon.protocol.request.NoumenonOperReq;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DeviceTypeInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.List;

public class NoumenonControlService extends BaseControlService {

    private static class InstanceHolder {
        private static final NoumenonControlService instance = new NoumenonControlService();
    }

    public static NoumenonControlService getInstance() {
        return NoumenonControlService.InstanceHolder.instance;
    }
    /**
     * Instance fields initialise before the constructor body, so nativeSender is set before
     * NoumenonInitializer.init runs.
     */
    private NativeService nativeSender = NativeService.getInstance();

    private NoumenonControlService() {
        // Runs once, when the holder creates the singleton; initModule below is empty.
        NoumenonInitializer.init();
    }

    @Override
    protected String getModuleName() {
        return "noumenon";
    }

    @Override
    protected DeviceAttrReadReq newAttrReadReq() {
        NoumenonAttrReadReq request = new NoumenonAttrReadReq();
        // The three request factories and both connect requests all set the same from value, 3.
        request.setFrom(3);
        return request;
    }

    @Override
    public void readAttrAsync(String devId, String devAliasId, List<Integer> devMac, String attrName, int eOT, Trace trace, ICallback<String> callback) {
        // Reads, writes and operations, like status queries and connects, go through the
        // loop-back's nativeSender.
        readDeviceAttribute(nativeSender, devId, devAliasId, devMac, attrName, eOT, trace, callback);
    }

    @Override
    public void writeAttrAsync(String devId, String devAliasId, List<Integer> devMac, String attrName, String attrValue,
                               int eOT, Trace trace, ICallback<Void> callback) {
        writeDeviceAttribute(nativeSender, devId, devAliasId, devMac, attrName, attrValue, eOT, trace, callback);
    }

    @Override
    public void execOperationAsync(String devId, String devAliasId, List<Integer> devMac, String operAlias, List<DeviceArgument> params,
                                   int eOT, Trace trace, String bodyCloud, ICallback<Void> callback) {
        execDeviceOperation(nativeSender, devId, devAliasId, devMac, operAlias, params, eOT, trace, bodyCloud, callback);
    }

    @Override
    protected DeviceAttrWriteReq newAttrWriteReq() {
        NoumenonAttrWriteReq request = new NoumenonAttrWriteReq();
        request.setFrom(3);
        return request;
    }

    @Override
    protected DeviceOperReq newOperReq() {
        NoumenonOperReq request = new NoumenonOperReq();
        request.setFrom(3);
        return request;
    }

    @Override
    public void sendDeviceRequest(String mDeviceId, String ssid, int eOT, String pin_code, String vsername, DeviceTypeInfo typeInfo, boolean async, TraceNode traceNode, final BindInfoCallback callback) {
        // Every argument is ignored. The result is always ERR_USDK_NOT_SUPPORT, delivered later on
        // the main thread rather than inside the caller's stack.
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyBindInfoNotSupported(callback));
    }

    private static void notifyBindInfoNotSupported(final BindInfoCallback callback) {
        if (callback != null) {
            callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
        } else {
            uSDKLogger.w("getDeviceBindInfo callback is null,so give up callback");
        }
    }

    @Override
    public void queryDeviceStatus(String devId, int eOT, Trace trace, final ICallback<DeviceStateCallback> callback) {
        // Status queries reuse the inherited getNetworkQuality helper with nativeSender.
        getNetworkQuality(nativeSender, devId, eOT, trace, callback);
    }


    private static void notifyNotLocal(ErrorCallback callback) {
        CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
    }

    public void reportNotLocal(ErrorCallback callback) {
        // CallbackUtils.failureCallback receives the callback and ERR_USDK_DEVICE_NOT_LOCAL,
        // deferred to the main thread.
        MainThreadExecutor.getInstance().runOnMainThread(() ->
                NoumenonControlService.notifyNotLocal(callback));
    }

    public void connectDevice(String devId, boolean AuthorizeTemporary, ErrorCallback callback) {
        // checkConnectState returns only RET_USDK_OK or ERR_USDK_DEVICE_NOT_FOUND, so this branch
        // runs only for an unregistered id.
        ErrorConst errorConst = checkConnectState(devId, AuthorizeTemporary, true);
        if (errorConst != ErrorConst.RET_USDK_OK) {
            if (callback != null) {
                MainThreadExecutor.getInstance().runOnMainThread(() ->
                        notifyConnectResult(callback, errorConst));
            } else {
                uSDKLogger.w("connectDevice callback is null,so give up callback");
            }
            return;
        }

        // Type 0 marks a connect. disconnectDevice builds the same request with type 1.
        NoumenonConnectReq request = new NoumenonConnectReq();
        try {
            request.setNativeSender(nativeSender);
            request.setDevId(devId);
            request.setType(0);
            request.setFrom(3);
        } catch (Exception e) {
            uSDKLogger.e("connectDevice Error" + e.getMessage());
            if (callback != null) {
                MainThreadExecutor.getInstance().runOnMainThread(() ->
                        notifyConnectInvalid(callback));
            } else {
                uSDKLogger.w("connectDevice callback is null,so give up callback");
            }
            return;
        }

        // The device is looked up by id again and handed, with the request and callback, to the
        // inherited connectDevice2.
        connectDevice2(getDevice(devId), request, callback);
    }

    private static void notifyConnectResult(ErrorCallback callback, ErrorConst result) {
        // No null check here; callers post this only after confirming the callback is non-null.
        callback.onCallback(result);
    }

    private static void notifyConnectInvalid(ErrorCallback callback) {
        callback.onCallback(ErrorConst.ERR_USDK_INVALID_PARAM);
    }

    /**
     * Uses the device's locked flag as its connected state. Example: a connect on a locked device
     * logs and returns RET_USDK_OK. A connect on an unlocked device stores AuthorizeTemporary,
     * then also returns RET_USDK_OK. An unregistered id returns ERR_USDK_DEVICE_NOT_FOUND. Callers
     * go ahead in both OK cases.
     */
    protected ErrorConst checkConnectState(String deviceId, boolean AuthorizeTemporary, boolean connect) {

        AbsControlDevice mDevice = getDevice(deviceId);
        if (mDevice != null) {
            if (connect) {
                if (mDevice.isLocked()) {
                    uSDKLogger.d("try connect connected device id : %s, return ok", deviceId);
                    return ErrorConst.RET_USDK_OK;//already connected
                } else {
                    // The only place the connect flag reaches the device, and it is skipped for a
                    // locked device.
                    mDevice.setAuthorized(AuthorizeTemporary);
                }
            } else {
                if (!mDevice.isLocked()) {
                    uSDKLogger.d("try disconnect device id : %s, return ok", deviceId);
                    return ErrorConst.RET_USDK_OK;//already disconnected
                }
            }
        } else {
            uSDKLogger.e("try to connect a not find device<id=%s>!!", deviceId);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }

        //need connect or disconnect
        return ErrorConst.RET_USDK_OK;
    }

    public void disconnectDevice(String deviceId, ErrorCallback callback) {
        // The authorization argument is false and unused, because the connect flag is false.
        ErrorConst errorConst = checkConnectState(deviceId, false, false);
        if (errorConst != ErrorConst.RET_USDK_OK) {
            if (callback != null) {
                MainThreadExecutor.getInstance().runOnMainThread(() ->
                        notifyDisconnectResult(callback, errorConst));
            } else {
                uSDKLogger.w("disConnectDevice callback is null,so give up callback");
            }
            return;
        }

        NoumenonConnectReq request = new NoumenonConnectReq();
        try {
            request.setNativeSender(nativeSender);
            request.setDevId(deviceId);
            request.setType(1);
            request.setFrom(3);
        } catch (Exception e) {
            uSDKLogger.e("disConnectDevice Error" + e.getMessage());
            if (callback != null) {
                MainThreadExecutor.getInstance().runOnMainThread(() ->
                        notifyDisconnectInvalid(callback));
            } else {
                uSDKLogger.w("disConnectDevice callback is null,so give up callback");
            }
            return;
        }

        // Calls the inherited overload that takes the device object, not this String overload, so
        // it does not recurse.
        disconnectDevice(getDevice(deviceId), request, callback);
    }

    private static void notifyDisconnectResult(ErrorCallback callback, ErrorConst result) {
        callback.onCallback(result);
    }

    private static void notifyDisconnectInvalid(ErrorCallback callback) {
        callback.onCallback(ErrorConst.ERR_USDK_INVALID_PARAM);
    }


    @Override
    protected void initModule(String path, ErrorCallback errorCallback) {

    }

    @Override
    protected boolean isStarted() {
        // Reports started unconditionally, independent of initModule.
        return true;
    }
}
