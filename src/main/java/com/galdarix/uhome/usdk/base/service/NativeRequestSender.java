/*
 * Singleton that sends requests through one SDKBaseNative bridge. send serializes the request and
 * passes the JSON to the native sendRequest, returning its int result. Incoming native text
 * reaches MessageCommunicator through the bridge's callback, which is wired up at construction.
 * initNative, uninitNative and getProfileHandle forward straight to the bridge.
 */
package com.galdarix.uhome.usdk.base.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class NativeRequestSender implements RequestSender2 {

  public static NativeRequestSender getInstance() {
    return NativeRequestSenderHolder.INSTANCE;
  }

  private static class NativeRequestSenderHolder {
    /**
     * Built on first getInstance; creating the bridge also loads the native library through
     * BaseNative's static block.
     */
    private static NativeRequestSender INSTANCE = new NativeRequestSender();
  }

  private SDKBaseNative nativeBridge;

  private NativeRequestSender() {
    nativeBridge = new SDKBaseNative();
    // Routes the bridge's decoded callbacks to MessageCommunicator.
    nativeBridge.setUserPackageReceive(MessageCommunicator.getInstance());
  }

  public int initNative() {
    return nativeBridge.init();
  }

  public int uninitNative() {
    return nativeBridge.unInit();
  }

  public long getProfileHandle() {
    return nativeBridge.getProfileHandle();
  }

  @Override
  public int send(BasicReq request) {
    // Calls buildJson again instead of using getContent, so the text reflects the fields at send
    // time.
    String json = request.buildJson();
    uSDKLogger.d("SDKBaseNativeService send json<%d> : %s", request.getSn(), json);
    return nativeBridge.sendRequest(json);
  }

}
