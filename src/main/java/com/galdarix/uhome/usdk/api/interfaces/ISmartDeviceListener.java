package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.SmartResponseHolder;
import com.galdarix.uhome.usdk.api.USmartOpResponse;
import com.galdarix.uhome.usdk.api.USmartPair;
import com.galdarix.uhome.usdk.api.USmartReadResponse;

import java.util.ArrayList;

/**
 * What a hosted device (SmartClient) is asked and told: reads, writes and operations it answers,
 * data sent down to it, requests and errors about it.
 */
public interface ISmartDeviceListener {
    USmartReadResponse onRead(String deviceId, int sn, String name);

    SmartResponseHolder onWrite(String deviceId, int sn, String name, String value);

    USmartOpResponse onOperate(String deviceId, int sn, String operation, ArrayList<USmartPair> pairs);

    void onEvent(String deviceId, String sn, byte[] payload);

    void onRequest(String deviceId, int state, int extra);

    void onError(String deviceId, int sn, int errorCode);
}
