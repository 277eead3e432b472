/*
 * Implements the BLE variant of the control service as a singleton whose construction registers
 * the BLE protocol with ControlBaseProtocol. Device requests go to the native side through the
 * inherited nativeBridge. The history fetch and cancel methods share one guard sequence: module
 * started, non-empty id, and a device that is READY or CONNECTED. They then send a request through
 * MessageCommunicator with a timeout of 15 and map the BasicResp to success or failure on the
 * caller's ICallback. Connect and disconnect build DeviceConnectReq and DeviceDisconnectReq with
 * module name "ble" and pass them to the inherited connectDevice2 and disconnectDevice. Status
 * queries and bind-info requests are answered with a not-supported error and never reach a device.
 */
package com.galdarix.uhome.control.local.ble2;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.local.json.ControlBaseProtocol;
import com.galdarix.uhome.control.local.json.req.CancelGetBleHistoryReq;
import com.galdarix.uhome.control.local.json.req.GetBleHistoryReq;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DeviceTypeInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.base.util.RespErrorUtils;

import java.util.List;

/**
 * Describe：BLE服务实现
 */
public class BleControlService extends BaseControlService {

    /**
     * 单例访问
     */
    public static BleControlService getInstance() {
        // The holder class is loaded only on the first call, and the JVM's class-initialization
        // lock makes it create exactly one instance without explicit synchronization.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 构造方法
     */
    public BleControlService() {
        // This runs on every construction, the singleton's included, so BLE protocol registration
        // is done before any method of this instance can send a request.
        ControlBaseProtocol.registerBLE();
    }


    @Override
    protected boolean isStarted() {
        return true;
    }

    @Override
    public String getNetworkType() {
        // The adapter state is read on each call and not cached: "3" while Bluetooth is enabled,
        // "0" otherwise.
        return BluetoothUtils.isBluetoothEnabled() ?
                "3" : "0";
    }

    @Override
    public int getProtocolType() {
        return 5;
    }

    @Override
    protected String getModuleName() {
        return "ble";
    }

    @Override
    public void queryDeviceStatus(String deviceId, int timeOut, Trace trace, ICallback<DeviceStateCallback> callback) {
        // Device status queries are not supported here, so the caller gets ERR_USDK_NOT_SUPPORT at
        // once and no request is sent.
        CallbackUtils.deliverFailure(callback, ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
    }

    @Override
    public void sendDeviceRequest(String deviceId, String mac, int timeOut, String sn8, String uplusId,
                                  DeviceTypeInfo protocolType, boolean isSupportUpdate, TraceNode traceNode,
                                  BindInfoCallback callback) {
        // The not-supported answer is posted to the main thread, so the callback is delivered
        // there, and none of the other arguments are used.
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyBindInfoUnsupported(callback));
    }

    /**
     * Asks the native side to start fetching the device's BLE history, and the callback gets null
     * on success or the mapped error. The guards run in order and the first failure returns
     * without sending anything.
     */
    public void getBleHistory(String devId, final ICallback<Void> callback) {
        if (!isStarted()) {
            CallbackUtils.deliverFailure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        if (TextUtils.isEmpty(devId)) {
            CallbackUtils.deliverFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // A device id with no known device reaches checkDeviceAvailable as null and yields
        // ERR_INTERNAL, not a not-found error.
        uSDKError error = checkDeviceAvailable(getDevice(devId));
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.deliverFailure(callback, error);
            return;
        }

        GetBleHistoryReq req = new GetBleHistoryReq();
        req.setNativeSender(nativeBridge);
        req.setModule(getModuleName());
        req.setDevId(devId);
        // The trace id is left empty. The timeout of 15 is set both in the request body and as the
        // wait passed to sendRequest, so change both together.
        req.setTraceId("");
        req.setTimeout(15);
        MessageCommunicator.getInstance().sendRequest(req, 15, response -> {
            onProtocolTypeResp(callback, response);
        });

    }

    /**
     * Uses the same guards as getBleHistory but sends CancelGetBleHistoryReq, and
     * onCancelHistoryResponse maps the reply in the same way.
     */
    public void cancelBleHistory(String devId, final ICallback<Void> callback) {
        if (!isStarted()) {
            CallbackUtils.deliverFailure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        if (TextUtils.isEmpty(devId)) {
            CallbackUtils.deliverFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        uSDKError error = checkDeviceAvailable(getDevice(devId));
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.deliverFailure(callback, error);
            return;

        }

        CancelGetBleHistoryReq req = new CancelGetBleHistoryReq();
        req.setNativeSender(nativeBridge);
        req.setDevId(devId);
        req.setModule(getModuleName());
        req.setTraceId("");
        req.setTimeout(15);
        MessageCommunicator.getInstance().sendRequest(req, 15, response -> {
            onCancelHistoryResponse(callback, response);
        });

    }

    /**
     * Rejects an unstarted module, an unknown devId or a null protocolType through errorCallback,
     * then builds a DeviceConnectReq and hands it, with the device, to connectDevice2.
     */
    public void connectDevice3(String devId, String bleDevId, String uplusId,
                               DeviceTypeInfo protocolType, String credentials, boolean authorized,
                               ErrorCallback errorCallback){

        if (!isStarted()) {
            CallbackUtils.failureCallback(errorCallback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("connect a not find device<id=%s>!!", devId);
            CallbackUtils.failureCallback(errorCallback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (protocolType == null) {
            uSDKLogger.e("try to connect device<id=%s> with null protocolType !!", devId);
            CallbackUtils.failureCallback(errorCallback, ErrorConst.ERR_INTERNAL);
            return;
        }

        // The authorized flag is stored on the device before the request is built, and nothing
        // here resets it whatever connectDevice2 does.
        device.setAuthorized(authorized);
        String token = SdkConfig.getInstance().getToken();
        // A missing SDK token is sent as an empty string rather than null.
        if (token == null) {
            token = "";
        }

        uSDKLogger.d("LocalBLEControlService connectDevice(%s,%s,%s).", devId, uplusId, bleDevId);

        DeviceConnectReq req = new DeviceConnectReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        // No MAC, IP or port is sent (empty strings and zeros), so only devId and bleDevId
        // identify the device in this request.
        req.setMacAddress("");
        req.setBleDevId(bleDevId);
        req.setIp("");
        req.setPort(0);
        // A device type code of 1 is sent as 1, and any other code, for example 3, is sent as 2.
        req.setDeviceType((device.getTypeCode() == 1) ?
                1 : 2);
        req.setUplusId(uplusId);
        req.setProtocol(protocolType.name());
        req.setToken(token);
        // String concatenation turns a null credentials into the text "null", not an empty string.
        req.setSecurityVersion("" + credentials);
        req.setSharedPort(0);
        req.setNativeSender(nativeBridge);
        connectDevice2(device, req, errorCallback);
    }

    /**
     * The device lookup comes first, so an unknown id fails with ERR_USDK_DEVICE_NOT_FOUND even
     * when the module is not started.
     */
    public void disconnectDevice(String deviceId, ErrorCallback errorCallback) {

        AbsControlDevice device = getDevice(deviceId);
        if (device == null) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", deviceId);
            CallbackUtils.failureCallback(errorCallback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        // When not started, the device is unlocked and RET_USDK_OK is passed to the callback, with
        // no disconnect request sent.
        if (!isStarted()) {
            device.setLocked(false);
            CallbackUtils.failureCallback(errorCallback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalBLEControlService disConnectDevice(%s)", deviceId);

        DeviceDisconnectReq req = new DeviceDisconnectReq();
        req.setModule(getModuleName());
        req.setDevId(deviceId);
        req.setNativeSender(nativeBridge);
        disconnectDevice(device, req, errorCallback);
    }

    @Override
    public void readAttrAsync(String deviceId, String uplusId, List<Integer> attrs,
                              String seq, int timeout, Trace trace, ICallback<String> callback) {

        // Read, write and operation calls are forwarded unchanged to the inherited helpers
        // together with this service's nativeBridge.
        readDeviceAttribute(nativeBridge, deviceId, uplusId, attrs, seq, timeout, trace, callback);
    }

    @Override
    public void writeAttrAsync(String deviceId, String uplusId, List<Integer> attrs, String seq,
                               String attrJson, int timeout, Trace trace,
                               ICallback<Void> callback) {
        writeDeviceAttribute(nativeBridge, deviceId, uplusId, attrs, seq, attrJson, timeout, trace, callback);
    }

    @Override
    public void execOperationAsync(String devId, String uplusId, List<Integer> attrs, String seq,
                                   List<DeviceArgument> arguments, int timeout, Trace trace,
                                   String operation, ICallback<Void> callback) {

        execDeviceOperation(nativeBridge, devId, uplusId, attrs, seq, arguments, timeout, trace,
                operation, callback);
    }

    @Override
    protected uSDKError checkDeviceAvailable(AbsControlDevice device) {
        if (device == null) {
            return ErrorConst.ERR_INTERNAL.toError();
        }

        // Only READY and CONNECTED count as available, and any other DeviceStatus gives
        // ERR_USDK_DEVICE_NOT_CONNECTED.
        if (device.getStatus() != DeviceStatus.STATUS_READY && device.getStatus() != DeviceStatus.STATUS_CONNECTED) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
        }

        return ErrorConst.RET_USDK_OK.toError();
    }

    @Override
    protected void initModule(String moduleName, ErrorCallback callback) {
    }

    private static void notifyBindInfoUnsupported(BindInfoCallback callback) {
        // When the callback is null the result is dropped after a warning log instead of throwing.
        if (callback != null) {
            callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
        } else {
            uSDKLogger.w("getDeviceBindInfo callback is null,so give up callback");
        }
    }

    private static void onCancelHistoryResponse(ICallback callback, BasicResp response) {
        // An error matching RET_USDK_OK becomes deliverSuccess with a null value, and any other
        // error is delivered as is.
        uSDKError error = RespErrorUtils.toError(response);
        if (error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.deliverSuccess(callback, null);
        } else {
            CallbackUtils.deliverFailure(callback, error);
        }
    }

    private static void onProtocolTypeResp(ICallback callback, BasicResp response) {
        // Uses the same mapping as onCancelHistoryResponse, here for the history-fetch reply.
        uSDKError error = RespErrorUtils.toError(response);
        if (error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.deliverSuccess(callback, null);
        } else {
            CallbackUtils.deliverFailure(callback, error);
        }
    }

    /**
     * 内部类实现单例
     *
     */
    private static class InstanceHolder {
        private static final BleControlService INSTANCE = new BleControlService();
    }

}
