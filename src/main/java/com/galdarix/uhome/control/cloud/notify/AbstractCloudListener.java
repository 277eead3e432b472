/*
 * Gives CloudListener implementors empty defaults for eight of its thirteen callbacks, so a
 * subclass overrides only the events it cares about. onDeviceDeleted, onDeviceBind, onBusinessMsg,
 * onCloudTrace and onFotaStatus have no body here, so every concrete subclass must still implement
 * those five.
 */
package com.galdarix.uhome.control.cloud.notify;

/**
 * <CloudListener接口的抽象类实现>
 */
public abstract class AbstractCloudListener implements CloudListener{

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

    @Override
    public void onDeviceAdded(String deviceId, int online, String uplusId) {

    }

    @Override
    public void onDeviceUnbind(String token, String deviceId) {

    }

    @Override
    public void onInvalidToken(String token) {

    }
}
