/*
 * Represents one device reached through the cloud: each control, query, FOTA and pairing call is
 * forwarded to the CloudControlService held by the owning CloudManager and keyed by this device's
 * id. Attribute and operation calls also pass the alias id and the sub-device numbers.
 * CloudManager.createDevice builds the instance and registers it with that service, and
 * refreshProperties later disconnects it and unregisters it. The only local state is a poll
 * interval, a FOTA handler and a FOTA status listener that notifyFotaStatus forwards to. The port
 * is always 0, the IP is always empty and isBusy is always false.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ValueCallback;
import com.galdarix.uhome.usdk.base.delegate.DelegateCallback;

import java.util.List;

/**
 * 云设备
 *
 */
public class CloudDevice extends AbsControlDevice {

    /**
     * 30000 ms, that is 30 seconds, is the value getPropertyInterval reports.
     */
    private static final long TIMEOUT_MS = 30000;

    /**
     * 设备管理类
     */
    private CloudManager manager;

    /**
     * Only stored and returned through its setter and getter; nothing in this class acts on it,
     * and no unit is fixed here.
     */
    private int pollInterval;

    private FotaHandler fotaHandler;

    /**
     * Target of notifyFotaStatus. It stays null until setStatusListener is called, and while it is
     * null, status updates are logged and dropped.
     */
    private FOTAStatusListener statusListener2;

    /**
     * 构造方法
     *
     * @param manager
     * @param id
     * @param devicePk
     * @param virtualDevId
     */
    protected CloudDevice(CloudManager manager, String id,
                          String devicePk, String virtualDevId) {
        super(id, devicePk, virtualDevId);
        uSDKLogger.d("CloudDevice create %s-%s-%s", id, devicePk, virtualDevId);
        // manager must be set before any forwarding call: every method that reaches the service
        // dereferences it without a null check, except getDeviceManager.
        this.manager = manager;
        refreshSubDevices();
    }

    /**
     * 先断开连接，再注销设备实例
     */
    @Override
    public void refreshProperties() {
        // The callback hands the disconnect result to onDisconnectResult, so unregistering happens
        // only when that callback fires, not when doConnect returns.
        DelegateCallback callback = new DelegateCallback((retCode) -> {
                onDisconnectResult(retCode);
        });
        // doConnect issues service.disconnectDevice for this id.
        doConnect(callback);
    }

    private void onDisconnectResult(ErrorConst retCode) {
        // A failed disconnect is only logged; the device is unregistered from the service either
        // way.
        if (retCode != ErrorConst.RET_USDK_OK) {
            uSDKLogger.e("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!",
                    getDevId(),
                    retCode.getErrorId());
        }

        //注销设备实例
        manager.getService().unregisterDevice(getDevId());
    }

    /**
     * The boolean is passed unchanged to connectDevice, together with both the device id and the
     * uplus id.
     */
    @Override
    public void sendPowerState(boolean connect, ErrorCallback errorCallback) {
        uSDKLogger.d("CloudDevice<%s>　connect ...", getDevId());
        CloudControlService service = (CloudControlService) manager.getService();
        service.connectDevice(getDevId(), getUplusId(), connect, errorCallback);
    }

    /**
     * Sends a disconnect request for this device id; refreshProperties relies on it to tear the
     * device down before unregistering it.
     */
    @Override
    public void doConnect(ErrorCallback errorCallback) {
        uSDKLogger.d("CloudDevice<%s>　disConnect ...", getDevId());
        CloudControlService service = (CloudControlService) manager.getService();
        service.disconnectDevice(getDevId(), errorCallback);
    }


    @Override
    public int getPort() {
        return 0;
    }


    /**
     * Returns null only when no manager was given.
     */
    @Override
    public BaseControlService getDeviceManager() {
        return manager == null ? null : manager.getService();
    }

    @Override
    public String getIp() {
        uSDKLogger.d("get ip form cloud device so return nothing");
        return "";
    }

    public int getPollInterval() {
        return pollInterval;
    }

    @Override
    protected long getPropertyInterval() {
        return TIMEOUT_MS;
    }

    /**
     * Reads the requested attributes asynchronously; the result or error comes back only through
     * callback, and flags and trace are passed on as given.
     */
    @Override
    public void queryAuthDeviceState(String targetAttrs, int flags, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("CloudDevice<%s>　readAttribute <%s>...", getDevId(), targetAttrs);
        ((CloudControlService)manager.getService())
                .readAttrAsync(getDevId(), getAliasId(), getSubDeviceNumbers(), targetAttrs, flags, trace, callback);
    }

    /**
     * Writes attributes with the given token through writeAttrAsync, addressed by device id, alias
     * id and the sub-device numbers from the base class.
     */
    @Override
    public void authDeviceToken(String targetAttrs, String token, int flags, Trace trace, ICallback<Void> callback) {
        uSDKLogger.d("CloudDevice<%s>　writeAttribute <%s> ", getDevId(), targetAttrs);
        ((CloudControlService)manager.getService())
                .writeAttrAsync(getDevId(), getAliasId(), getSubDeviceNumbers(), targetAttrs, token, flags, trace, callback);
    }

    /**
     * Runs a named operation with its argument list; extra is handed to execOperationAsync as is.
     */
    @Override
    public void sendProperties(String operation, List<DeviceArgument> args, int flags, Trace trace, String extra, ICallback<Void> callback) {
        uSDKLogger.d("CloudDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), operation, args);
        CloudControlService service = (CloudControlService) manager.getService();
        service.execOperationAsync(getDevId(), getAliasId(), getSubDeviceNumbers(), operation, args, flags, trace, extra, callback);
    }

    /**
     * Queries this device's status from the service; the result arrives as a DeviceStateCallback
     * through callback.
     */
    @Override
    public void getBindInfo(int flags, Trace trace, ICallback<DeviceStateCallback> callback) {
        CloudControlService service = (CloudControlService) manager.getService();
        service.queryDeviceStatus(getDevId(), flags, trace, callback);
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    /**
     * Triggers service.initModule for this device id and reports only success or failure through
     * errorCallback.
     */
    @Override
    public void queryAllProperties(ErrorCallback errorCallback) {
        CloudControlService service = (CloudControlService) manager.getService();
        service.initModule(getDevId(), errorCallback);
    }

    public FotaHandler getFotaHandler() {
        return fotaHandler;
    }

    public void setFotaHandler(FotaHandler fotaHandler) {
        this.fotaHandler = fotaHandler;
    }

    /**
     * Subscribes to this device's cloud resource; the device information comes back through
     * listener as CloudDeviceInfo.
     */
    public void fetchDeviceInfo(String traceId, ValueCallback<CloudDeviceInfo> listener) {
        ((CloudControlService)manager.getService()).subscribeResource(getDevId(), traceId, listener);
    }

    /**
     * Reverses fetchDeviceInfo by calling unsubscribeResource for this device id with trcId.
     */
    public void sendTraceRequest(String trcId, ErrorCallback errorCallback) {
        CloudControlService service = manager.getService();
        service.unsubscribeResource(getDevId(), trcId, errorCallback);
    }

    /**
     * Asks the service for a board firmware check; the answer is a FOTAInfo, whose isNeedFOTA
     * tells whether an update exists.
     */
    public void callbackBindError(ICallback<FOTAInfo> iCallback) {
        CloudControlService service = manager.getService();
        service.checkBoardFOTA(getDevId(), iCallback);
    }

    /**
     * Starts the board upgrade described by fotaReqInfo; only the start result comes back through
     * iCallback.
     */
    public void startFota(FOTAInfo fotaReqInfo, ICallback<Void> iCallback) {
        CloudControlService service = manager.getService();
        service.startBoardFota(getDevId(), fotaReqInfo, iCallback);
    }

    public void setStatusListener(FOTAStatusListener listener) {
        statusListener2 = listener;
    }

    /**
     * The listener is read once into a local, so the null check and the call use the same
     * reference even if setStatusListener runs in between.
     */
    public void notifyFotaStatus(FOTAStatusInfo statusInfo) {
        FOTAStatusListener listener = statusListener2;
        if (listener == null) {
            uSDKLogger.w("notifyFotaStatus but listener is null");
            return;
        }
        listener.onFOTAStatus(statusInfo);
    }

    /**
     * traceId is the callback that receives the FOTAStatusInfo.
     */
    public void subscribeFotaStatus(ICallback<FOTAStatusInfo> traceId) {
        CloudControlService service = manager.getService();
        service.fetchFotaStatus(getDevId(), traceId);
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    /**
     * devId here is a separate target id: the service call receives this device's own id first,
     * then devId, did and data.
     */
    public void transmitData(String devId, String did, String data, ICallback<Void> callback) {
        CloudControlService service = manager.getService();
        service.startPairing(getDevId(), devId, did, data, callback);
    }
}
