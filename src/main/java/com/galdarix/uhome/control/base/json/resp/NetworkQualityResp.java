/*
 * Maps five integer measures (strength, lplr, lrtt, rplr, rrtt) from the response JSON into fields
 * with plain getters. toString lists all five after the parent's text.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * The device's signal strength, and the loss rates and round trips of its links.
 */
public class NetworkQualityResp extends BasicResp {
    /**
     * All five fields are ints, so fractional measurements cannot be held here.
     */
    @JsonField(name = "strength")
    private int strength;

    @JsonField(name = "lplr")
    private int lplr;

    @JsonField(name = "lrtt")
    private int lrtt;

    @JsonField(name = "rplr")
    private int rplr;

    @JsonField(name = "rrtt")
    private int rrtt;

    public int getStrength() {
        return strength;
    }

    public int getLplr() {
        return lplr;
    }

    public int getLrtt() {
        return lrtt;
    }

    public int getRplr() {
        return rplr;
    }

    public int getRrtt() {
        return rrtt;
    }

    @Override
    public String toString() {
        return "NetworkQualityResp{" + super.toString() + ", strength=" + strength + ", lplr=" + lplr + ", lrtt=" + lrtt + ", rplr=" + rplr + ", rrtt=" + rrtt + '}';
    }
}
