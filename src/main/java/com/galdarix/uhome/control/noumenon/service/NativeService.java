/*
 * Bridges noumenon control requests to a smart-device service found by reflection, and feeds
 * replies back into native control. send turns a request into JSON, Base64-encodes it and hands
 * the text to that service's callback. Replies come in through callback(u2m), which nativeControl
 * handles after the constructor points it at the MessageCommunicator singleton.
 */
package com.galdarix.uhome.control.noumenon.service;

import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.lang.reflect.Method;

public class NativeService implements RequestSender2 {

    private NoumenonControlNative nativeControl = new NoumenonControlNative();

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance, and with it the receiver setup, is created on the first
         * getInstance call.
         */
        private static NativeService instance = new NativeService();
    }

    public static NativeService getInstance() {
        return InstanceHolder.instance;
    }

    private NativeService() {
        nativeControl.setUserPackageReceive(MessageCommunicator.getInstance());
    }

    public void callback(String u2m) {
        nativeControl.callback(u2m);
    }

    @Override
    public int send(BasicReq req) {
        String json = req.buildJson();
        try {
            Class<?> clazz = Class.forName("com.galdarix.uhome.smart.service.SmartDeviceService");
            Object obj = clazz.getMethod("getInstance").invoke(null);
            Method callback = clazz.getMethod("callback", String.class);
            // NO_WRAP keeps the text on one line, and every 3 JSON bytes become 4 characters.
            // Empty JSON gives empty text, which returns -1 before anything is invoked.
            String encoded = new String(Base64.encode(json.getBytes(), Base64.NO_WRAP));
            if (TextUtils.isEmpty(encoded))
                return -1;
            callback.invoke(obj, encoded);
        } catch (Exception e) {
            uSDKLogger.e("NativeService send error <%s>", e.getMessage());
            return -1;
        }
        return 0;
    }

}
