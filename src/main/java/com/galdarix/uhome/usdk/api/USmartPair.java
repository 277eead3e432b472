/*
 * A name/value pair that is itself a SmartDevicePair, so it can go wherever the smart layer
 * expects one.
 */
package com.galdarix.uhome.usdk.api;

public class USmartPair extends com.galdarix.uhome.smart.api.SmartDevicePair {

    public USmartPair(String name, String value) {
        super(name, value);
    }

}
