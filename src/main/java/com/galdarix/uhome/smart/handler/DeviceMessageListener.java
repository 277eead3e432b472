/*
 * Callbacks for the smart-device notifies, one per kind of notify. The last argument of each,
 * type, comes from the notify's from field.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.uhome.smart.model.ParamItem;

import java.util.ArrayList;

/**
 * Hears the smart-device notifies through NotifyDispatcher. The last argument, type, tells where a
 * notify came from: 8 the native layer, 3 the noumenon loop-back.
 */
public interface DeviceMessageListener {
    void onServiceStarted(int type);

    /**
     * failCount tells the listener how many start attempts have failed so far.
     */
    void onServiceStarting(int failCount, int type);

    void onCloudState(int state, int type);

    void onAuthToken(int state, String token, int type);

    void onCloudMessage(String devId, int state, int extra, int type);

    void onDeviceRead(String devId, int sn, String name, int type);

    void onDeviceWrite(String devId, int sn, String name, String value, int type);

    /**
     * paramList is an ArrayList, not a List, so callers must pass that concrete type.
     */
    void onDeviceOp(String devId, int sn, String operation, ArrayList<ParamItem> paramList, int type);

    /**
     * sn is a String here and in onBindWindow but an int in the other callbacks, matching the
     * field types of BusinessNotify and BindWindNotify; value takes bytes, while BusinessNotify
     * keeps data as Base64 text.
     */
    void onBusinessDown(String devId, String sn, byte[] value, int type);

    void onBindResult(String devId, int sn, int result, int type);

    void onDeviceEvent(String devId, String key, int length, int errorCode, int sn, int type);

    void onBindWindow(String devId, String sn, int errorCode, int type);

    void onRequestFailed(String devId, int sn, int reqType, int type);
}
