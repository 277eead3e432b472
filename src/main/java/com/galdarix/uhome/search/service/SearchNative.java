package com.galdarix.uhome.search.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

/**
 * The native layer's device search: type 1 searches the LAN, type 2 scans BLE (through the
 * BleHalJNI up-calls). Found and lost devices come back as notifies through callback().
 */
public class SearchNative extends BaseNative {

    public native int startSearch(int type);

    public native int stopSearch(int type);

    public native int smlkOpenAck();

    public native int smlkCloseAck();
}
