package com.galdarix.uhome.usdk.api.interfaces;

/**
 * Hears the SDK's session: an invalid session token and the cloud's business messages.
 */
public interface IuSDKManagerListener {
    void onSessionException(String token);

    void onBusinessMessage(String message);
}
