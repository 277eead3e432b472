package com.galdarix.uhome.smart.api.interfaces;

import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;

import java.util.List;

/**
 * What a hosted device is asked and told: reads, writes and operations it answers (the answer
 * carries the request's sn), data sent down to it, requests and errors about it.
 */
public interface DeviceListener2 {
    SmartReadRsp onRead(String deviceId, int sn, String name);

    BaseSmartRsp onWrite(String deviceId, int sn, String name, String value);

    SmartOpRsp onOperate(String deviceId, int sn, String operation, List<SmartDevicePair> pairs);

    void onEvent(String deviceId, String sn, byte[] payload);

    void onRequest(String deviceId, int state, int extra);

    void onError(String deviceId, int sn, int errorCode);
}
