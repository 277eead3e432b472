package com.galdarix.uhome.usdk.base.protocol;

/**
 * Receives each decoded packet the native layer sends up.
 */
public interface PackageReceiver {
    void onReceive(String packet);
}
