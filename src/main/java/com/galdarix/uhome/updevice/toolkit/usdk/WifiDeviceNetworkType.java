package com.galdarix.uhome.updevice.toolkit.usdk;

/**
 * 网络类型
 */
public enum WifiDeviceNetworkType {
    /**
     * 局域网
     */
    LOCAL,

    /**
     * 广域网
     */
    REMOTE,

    /**
     * 非远程地址类型
     */
    ONESELF
}
