/*
 * No-op INetWorkStateListener, so a subclass overrides only the network callbacks it needs and
 * inherits empty bodies for the others.
 */
package com.galdarix.library.common.util;

/**
 * 网络状态监听 空实现
 */

public class NetWorkStateListenerAdapter implements INetWorkStateListener {

    @Override
    public void onNetWorkDisConnect() {
    }

    @Override
    public void onConnectToWifi() {
    }

    @Override
    public void onConnectToMONET() {
    }


    @Override
    public void onConnectToETHERNET() {
    }

    @Override
    public void onNetWorkApEnable() {
    }

    @Override
    public void onSwitchWifi() {
    }

}
