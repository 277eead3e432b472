/*
 * Maps the two app-protocol constants onto base-layer AppProtocolType values and resolves them
 * from a name or an index, falling back to APP_PROT_SIXID whenever the lookup throws.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.AppProtocolType;

public enum AppProtocol {
    APP_PROT_STD(AppProtocolType.APP_PROT_STD),
    APP_PROT_SIXID(AppProtocolType.APP_PROT_SIXID),
    ;
    private AppProtocolType protocol;

    private AppProtocol(AppProtocolType protocol) {
        this.protocol = protocol;
    }

    public static AppProtocol fromName(String name) {
        try {
            return AppProtocol.valueOf(name);
        } catch (Exception ignored) {
        }
        // Reached when valueOf throws, which covers both a null name and a name that matches no
        // constant.
        return AppProtocol.APP_PROT_SIXID;
    }

    public static AppProtocol fromIndex(int index) {
        try {
            return AppProtocol.values()[index];
        } catch (Exception ignored) {
        }
        // Any index outside 0..1 lands here, so fromIndex(5) and fromIndex(-1) give APP_PROT_SIXID
        // while fromIndex(0) gives APP_PROT_STD.
        return AppProtocol.APP_PROT_SIXID;
    }
}
