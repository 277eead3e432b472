/*
 * Holds full typeId strings for specific models. DeviceUtils.isSupportDevice compares the two
 * wash-machine ones case-insensitively and always accepts them.
 */
package com.galdarix.uhome.core;

public class DeviceType {

    public static final String FRIDGE_HRB = "200861051c40850401283b7a605d220000004ae85cb53beb1b9ce290d472ed40";

    public static final String AIRCONDITIONOR_HSU = "2008610800820324021200118009090000000000000000000000000000000040";

    public static final String WASH_MACHINE_B14876U1 = "201c51890c31c308050100218001654500000001000000000000000000000040";

    public static final String WASH_MACHINE_BD14876U1 = "201c51890c31c308050100218001654500000002000000000000000000000040";
}
