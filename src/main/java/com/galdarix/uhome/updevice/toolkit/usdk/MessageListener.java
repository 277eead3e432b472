package com.galdarix.uhome.updevice.toolkit.usdk;

/**
 * Hears the uSDK's session and business messages.
 */
public interface MessageListener {
    void onSessionException(String code);

    void onBusinessMessage(String type);
}
