package com.galdarix.uhome.control.cloud.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

/**
 * The native resource (P2P) channel: connections to a device's resource server and the resources
 * subscribed on them; their data comes back through callback.
 */
public class ResourceNative extends BaseNative {

    public native long connect(String clientId, String addr, int port, String channelId, String password);

    public native void disconnect(long handle);

    public native int subscribeResource(long handle, String resName);

    public native void unsubscribeResource(long handle, String resName);

}
