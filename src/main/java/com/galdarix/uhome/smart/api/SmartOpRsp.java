/*
 * Extends the base response with a list of name/value pairs that is null until setPairList is
 * called; the setter keeps the caller's list object, so later changes to it show through.
 */
package com.galdarix.uhome.smart.api;

import java.util.ArrayList;

public class SmartOpRsp extends BaseSmartRsp {
    private ArrayList<SmartDevicePair> pairList;

    public SmartOpRsp(int sn) {
        super(sn);
    }

    public ArrayList<SmartDevicePair> getPairList() {
        return pairList;
    }

    public void setPairList(ArrayList<SmartDevicePair> pairList) {
        this.pairList = pairList;
    }

    @Override
    public String toString() {
        return "SmartOpRsp{" +
                "mPairList=" + pairList +
                "}";
    }
}
