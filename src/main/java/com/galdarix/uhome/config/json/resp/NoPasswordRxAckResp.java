package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * The rx ack of a device configured without password, with its SoftAP config mode.
 */
public class NoPasswordRxAckResp extends BasicResp {
    @JsonField(name = "scm")
    private int scm;

    public int getScm() {
        return scm;
    }

    @Override
    public String toString() {
        return "NoPasswordRxAckResp{" + super.toString() + ", scm=" + scm + '}';
    }
}
