/*
 * Keeps one shared bridge to the native SoftAP layer. It forwards init, uninit and JSON
 * configuration requests to ConfigNative, and turns any ConfigException into its integer code
 * after logging it. At construction the native layer is pointed at MessageCommunicator, which
 * receives its incoming packages.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.uhome.config.exception.ConfigException;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SoftApNativeSender implements RequestSender2 {

    /**
     * Because the sender is only reachable through the holder singleton, every SoftAP request that
     * carries this sender uses this single native bridge.
     */
    private ConfigNative configNative = new ConfigNative();

    public static SoftApNativeSender getInstance() {
        return SoftApNativeSenderHolder.INSTANCE;
    }

    private SoftApNativeSender() {
        configNative.setUserPackageReceive(MessageCommunicator.getInstance());
    }

    /**
     * Returns the OK id when softAPInit finishes without throwing; a ConfigException is logged and
     * its code returned instead, so callers only ever see integer codes.
     */
    public int initSoftAp() {
        int ret = ErrorConst.RET_USDK_OK.getErrorId();
        try {
            configNative.softAPInit();
        } catch (ConfigException configEx) {
            configEx.log();
            ret = configEx.getCode();
        }
        return ret;
    }

    public int uninitSoftAp() {
        return configNative.softAPUninit();
    }

    @Override
    public int send(BasicReq requestParams) {
        try {
            return configNative.softAPConfig(requestParams.buildJson());
        } catch (ConfigException configEx) {
            configEx.log();
            return configEx.getCode();
        }
    }

    /**
     * JVM class initialization creates INSTANCE once, on the first getInstance call.
     */
    private static class SoftApNativeSenderHolder {
        private static SoftApNativeSender INSTANCE = new SoftApNativeSender();
    }
}
