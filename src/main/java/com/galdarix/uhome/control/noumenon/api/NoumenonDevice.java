/*
 * Represents one device on the noumenon control path and forwards each device call to the shared
 * NoumenonControlService singleton, passing along its own id, alias id and sub-device numbers.
 * Construction registers the instance with that service, and the service's connect and disconnect
 * checks rely on that registration. Connects, disconnects, reads, writes, operations and status
 * queries go on to the service's native sender. getDeviceBindInfo and getLocalBindInfo are
 * answered with fixed error codes instead.
 */
package com.galdarix.uhome.control.noumenon.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.noumenon.service.NoumenonControlService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.delegate.DelegateCallback;

import java.util.List;

public class NoumenonDevice extends AbsControlDevice {
    private NoumenonControlService controlService;

    public NoumenonDevice(String deviceId, String deviceAliasId, String controlServer) {
        super(deviceId, deviceAliasId, controlServer);
        uSDKLogger.d("NoumenonDevice create %s-%s-%s", deviceId, deviceAliasId, controlServer);
        controlService = NoumenonControlService.getInstance();
        // Registration must come before any connect. checkConnectState looks the id up with
        // getDevice and answers ERR_USDK_DEVICE_NOT_FOUND when it finds nothing.
        controlService.registerDevice(deviceId, this);
        refreshSubDevices();
    }

    @Override
    public void refreshProperties() {
        // doConnect sends a type 1 (disconnect) request. onDestroyCallback then removes this
        // device from the service.
        doConnect(new DelegateCallback(this::onDestroyCallback));
    }

    private void onDestroyCallback(ErrorConst errorConst) {
        // The device is unregistered whatever the disconnect result. A failure is only logged with
        // its error id.
        if (errorConst != ErrorConst.RET_USDK_OK) {
            uSDKLogger.e("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), errorConst.getErrorId());
        }
        controlService.unregisterDevice(getDevId());
    }

    @Override
    public void sendPowerState(boolean isAuthorized, ErrorCallback callback) {
        uSDKLogger.d("NoumenonDevice<%s>　connect ...", getDevId());
        // Goes to connectDevice. isAuthorized is stored on the device only when the device is not
        // already locked.
        controlService.connectDevice(getDevId(), isAuthorized, callback);
    }

    @Override
    public void doConnect(ErrorCallback callback) {
        uSDKLogger.d("NoumenonDevice<%s>　disConnect ...", getDevId());
        // Goes to disconnectDevice. An unknown id gets ERR_USDK_DEVICE_NOT_FOUND on the main
        // thread.
        controlService.disconnectDevice(getDevId(), callback);
    }

    @Override
    public BaseControlService getDeviceManager() {
        return controlService;
    }

    @Override
    public void queryAuthDeviceState(String attrName, int attrType, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("NoumenonDevice<%s>　readAttribute <%s>...", getDevId(), attrName);
        controlService.readAttrAsync(getDevId(), getAliasId(), getSubDeviceNumbers(), attrName, attrType, trace, callback);
    }

    @Override
    public void authDeviceToken(String identification, String token, int eOT, Trace trace, ICallback<Void> callback) {
        uSDKLogger.d("NoumenonDevice<%s>　writeAttribute <%s> ", getDevId(), identification);
        // identification is the attribute name and token is the value written. eOT passes through
        // unchanged.
        controlService.writeAttrAsync(getDevId(), getAliasId(), getSubDeviceNumbers(), identification, token, eOT, trace, callback);
    }

    @Override
    public void sendProperties(String identification,
                               List<DeviceArgument> params,
                               int timeoutMilli,
                               Trace trace,
                               String bodyCloud,
                               ICallback<Void> callback) {
        uSDKLogger.d("NoumenonDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), identification, params);
        controlService.execOperationAsync(getDevId(), getAliasId(), getSubDeviceNumbers(),
                identification, params, timeoutMilli, trace, bodyCloud, callback);
    }

    @Override
    public void getDeviceBindInfo(String deviceSSID, boolean asyncCallback, TraceNode traceNode, final BindInfoCallback callback) {
        // The service ignores every argument, including the security version name, and posts
        // ERR_USDK_NOT_SUPPORT to the callback on the main thread.
        controlService.sendDeviceRequest(getDevId(), null,
                0,
                null, getSecurityVersionName(), null,
                asyncCallback, traceNode, callback);

    }

    @Override
    public void getLocalBindInfo(String password, int timeoutMilli, String bodyCloud, ErrorCallback callback) {
        // password, timeout and bodyCloud are unused. The callback receives
        // ERR_USDK_DEVICE_NOT_LOCAL on the main thread.
        controlService.reportNotLocal(callback);
    }

    @Override
    public void getBindInfo(int timeoutMilli, Trace trace, ICallback<DeviceStateCallback> callback) {
        // Status queries go through the service's nativeSender, as reads and writes do.
        controlService.queryDeviceStatus(getDevId(), timeoutMilli, trace, callback);
    }

    @Override
    public void queryAllProperties(ErrorCallback callback) {
        uSDKLogger.d("NoumenonDevice is not support");
    }

    @Override
    public String toString() {
        return "NoumenonDevice{" +
                super.toString() +
                "mControlService=" + controlService +
                '}';
    }
}
