/*
 * Extends the base response with one string value, null until setValue is called; its toString
 * shows only that value.
 */
package com.galdarix.uhome.smart.api;

public class SmartReadRsp extends BaseSmartRsp {
    private String value;

    public SmartReadRsp(int sn) {
        super(sn);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "SmartReadRsp{" +
                "mValue='" + value +
                "}";
    }
}
