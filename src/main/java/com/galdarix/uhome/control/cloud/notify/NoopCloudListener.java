/*
 * Implements all thirteen CloudListener callbacks with empty bodies. Unlike AbstractCloudListener
 * it is concrete, so it can be created directly wherever a listener is needed but no events should
 * be acted on. A subclass can override any subset of callbacks and is never forced to implement
 * one.
 */
package com.galdarix.uhome.control.cloud.notify;

public class NoopCloudListener implements CloudListener {

    @Override
    public void onResourceEvent(long handle, int event) {
    }

    @Override
    public void onResourceConnectState(long handle, String transId, int status) {
    }

    @Override
    public void onResourceData(long handle, String resName, String data) {
    }

    @Override
    public void onCloudBusiness(String msg) {
    }

    @Override
    public void onCloudState(String state, int errNo) {
    }

    /**
     * Also empty here, although AbstractCloudListener leaves this one for subclasses.
     */
    @Override
    public void onDeviceDeleted(String deviceId, int errNo, int reason) {
    }

    @Override
    public void onDeviceAdded(String deviceId, int online, String uplusId) {
    }

    @Override
    public void onDeviceUnbind(String token, String deviceId) {
    }

    @Override
    public void onDeviceBind(String token, String deviceId, String typeId) {
    }

    @Override
    public void onBusinessMsg(String dev, String upid, String upCodeT, int status, int errNo, String bindSn) {
    }

    @Override
    public void onCloudTrace(String traceId, String bid, String bname, String sys, int code) {
    }

    @Override
    public void onInvalidToken(String token) {
    }

    /**
     * Empty like the rest, so a registered instance receives every dispatched event and ignores
     * it.
     */
    @Override
    public void onFotaStatus(String deviceId, int errNum, int status) {
    }
}
