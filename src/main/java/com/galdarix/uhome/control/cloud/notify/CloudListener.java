/*
 * Defines the callbacks that CloudNotifyDispatcher invokes, one for each cloud notification kind.
 * Each has a matching notify and dispatch pair in the dispatcher, and AbstractCloudListener and
 * NoopCloudListener provide empty bodies.
 */
package com.galdarix.uhome.control.cloud.notify;

public interface CloudListener {

    /**
     * The handle is the long taken from the resource notification and is passed through unchanged.
     */
    void onResourceEvent(long handle, int event);

    void onResourceConnectState(long handle, String transId, int status);

    void onResourceData(long handle, String resName, String data);

    void onCloudBusiness(String msg);

    void onCloudState(String state, int errNo);

    /**
     * Called only for deletions whose module is exactly "cloud"; DeviceDelHandler drops the rest.
     */
    void onDeviceDeleted(String deviceId, int errNo, int reason);

    /**
     * Called only when the module matches "cloud" in any letter case.
     */
    void onDeviceAdded(String deviceId, int online, String uplusId);

    void onDeviceUnbind(String token, String deviceId);

    void onDeviceBind(String token, String deviceId, String typeId);

    void onBusinessMsg(String dev, String upid, String upCodeT, int status, int errNo, String bindSn);

    void onCloudTrace(String traceId, String bid, String bname, String sys, int code);

    void onInvalidToken(String token);

    void onFotaStatus(String deviceId, int errNum, int status);
}
