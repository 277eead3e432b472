/*
 * One callback per connection event, each named for what it reports. Implementers must supply all
 * six.
 */
package com.galdarix.library.common.util;

/**
 * 网络状态监听
 */
public interface INetWorkStateListener {
    void onNetWorkDisConnect();

    void onConnectToWifi();

    void onConnectToMONET();

    void onConnectToETHERNET();

    void onNetWorkApEnable();

    void onSwitchWifi();
}
