/*
 * Java facade over CloudControlNative, with one lazily created instance. It forwards user
 * lifecycle, login, device control and cloud state queries to the native methods and returns their
 * int codes unchanged. The constructor hooks the native layer to MessageCommunicator so incoming
 * packages reach the message layer. send turns each BasicReq into JSON, logs it and hands it to
 * devControl.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SdkBaseService;

/**
 * The cloud control service as java bridge.
 *
 */
public class CloudControl implements RequestSender2 {

    /**
     * The holder class defers creating the instance until getInstance is first called, and JVM
     * class initialization makes that creation happen once even under concurrent calls.
     */
    private static class InstanceHolder {static private CloudControl instance = new CloudControl();}

    public static CloudControl getInstance() {return InstanceHolder.instance;}

    private CloudControlNative nativeBridge = new CloudControlNative();

    private CloudControl() {
        this.nativeBridge.setUserPackageReceive(MessageCommunicator.getInstance());
    }

    public int createUser(String appid, int domain, String qxid, String token, int connect) {
        // The SDK profile handle is fetched at call time and passed first, ahead of the caller's
        // arguments, in the native parameter order.
        return this.nativeBridge.userCreate(
                SdkBaseService.getInstance().getProfileHandle(), domain, appid, qxid, token, connect);
    }

    public void deleteUser() {
        this.nativeBridge.userDelete();
    }

    public int login(String qxid, String token) {
        return this.nativeBridge.devLogin(qxid, token);
    }

    public int logout(String qxid) {
        return this.nativeBridge.devLogout(qxid);
    }

    public int startUser() {
        return this.nativeBridge.userStart();
    }

    public int stopUser() {
        return this.nativeBridge.userStop();
    }

    public long getHandle() {
        return this.nativeBridge.getHandle();
    }

    @Override
    public int send(BasicReq req) {
        String jsonReq = req.buildJson();
        uSDKLogger.d("CTL", "CLOUD", "CloudControl send req <%s>", jsonReq);
        return this.nativeBridge.devControl(jsonReq);
    }

    /**
     * get cae cloud state
     */
    public int getCloudState() {
        return this.nativeBridge.caeCloudState();
    }

}
