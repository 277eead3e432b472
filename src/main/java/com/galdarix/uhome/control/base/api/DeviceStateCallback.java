package com.galdarix.uhome.control.base.api;

/**
 * A device's network quality: signal strength, and the packet loss rate and round trip of its
 * local and remote links.
 */
public class DeviceStateCallback {
    private int strength;
    private int lplr;
    private int lrtt;
    private int rplr;
    private int rrtt;

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getLplr() {
        return lplr;
    }

    public void setLplr(int lplr) {
        this.lplr = lplr;
    }

    public int getLrtt() {
        return lrtt;
    }

    public void setLrtt(int lrtt) {
        this.lrtt = lrtt;
    }

    public int getRplr() {
        return rplr;
    }

    public void setRplr(int rplr) {
        this.rplr = rplr;
    }

    public int getRrtt() {
        return rrtt;
    }

    public void setRrtt(int rrtt) {
        this.rrtt = rrtt;
    }
}
