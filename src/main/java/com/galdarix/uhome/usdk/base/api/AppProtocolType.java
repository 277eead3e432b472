package com.galdarix.uhome.usdk.base.api;

/**
 * Application protocol a device speaks, as the native layer reports it.
 */
public enum AppProtocolType {
    APP_PROT_STD,
    APP_PROT_SIXID
}
