/*
 * Singleton wrapper around ResourceNative for resource connections. connect2 returns the native
 * long result, while disconnect, subscribeResource2 and unsubscribeResource2 take a long handle,
 * plus a URL where needed. Every wrapper except disconnect logs its arguments before and after the
 * native call. The constructor routes incoming packages from the native layer to
 * MessageCommunicator.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class ResourceControl implements RequestSender2 {

    private static class InstanceHolder {
        static private ResourceControl instance = new ResourceControl();
    }

    public static ResourceControl getInstance() {
        return InstanceHolder.instance;
    }

    private ResourceNative nativeBridge = new ResourceNative();

    private ResourceControl() {
        this.nativeBridge.setUserPackageReceive(MessageCommunicator.getInstance());
    }

    /**
     * 建立资源连接
     */
    protected long connect2(String userId, String qxId, int domain, String svrAddr, String localUID){
        uSDKLogger.d("CTL", "P2P", "connect(%s,%s,%d,%s,%s).", userId, qxId, domain, svrAddr, localUID);
        // The returned value is passed back unchanged with no check here, so callers decide what
        // counts as a failed connection.
        long ret = this.nativeBridge.connect(userId, qxId, domain, svrAddr, localUID);
        uSDKLogger.d("CTL", "P2P", "connect(%s,%s,%d,%s,%s) ret %d.", userId, qxId, domain, svrAddr, localUID,ret);
        return ret;
    }

    /**
     * 断开资源连接
     */
    protected void disconnect(long handle){
        this.nativeBridge.disconnect(handle);
    }

    /**
     * 订阅资源
     */
    protected int subscribeResource2(long handle, String url){
        uSDKLogger.d("CTL", "P2P", "subscribeResource(%d,%s).", handle, url);
        // The native int result is logged and returned as is.
        int ret = this.nativeBridge.subscribeResource(handle, url);
        uSDKLogger.d("CTL", "P2P", "subscribeResource(%d,%s) ret %d.", handle, url, ret);
        return ret;
    }

    /**
     * 退订资源
     */
    protected void unsubscribeResource2(long handle, String url){
        uSDKLogger.d("CTL", "P2P", "unsubscribeResource(%d,%s).", handle, url);
        // The native call returns nothing, so the second log only marks that it came back.
        this.nativeBridge.unsubscribeResource(handle, url);
        uSDKLogger.d("CTL", "P2P", "unsubscribeResource(%d,%s) ret void.", handle, url);
    }

    @Override
    public int send(BasicReq req) {
        return 0;
    }


}
