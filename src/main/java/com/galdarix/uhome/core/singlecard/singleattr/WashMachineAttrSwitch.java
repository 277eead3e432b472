/*
 * Switch attribute for a washing machine whose enabled and on states come from the machine's own
 * status flags instead of a raw attribute value. isEnable picks its rule by attribute name: the
 * power switch, the upper or large drum pause and the lower or small drum pause each have their
 * own conditions, and any other name falls back to a general check. isOn mirrors isEnable for
 * these three names, so both depend on the device being an AllDeviceWashMachine.
 */
package com.galdarix.uhome.core.singlecard.singleattr;

import android.text.TextUtils;

import com.galdarix.uhome.core.devices.AllDeviceWashMachine;
import com.galdarix.uhome.uplus.base.Log;

public class WashMachineAttrSwitch extends SingleDevAttrSwitch {

    /**
     * Attribute names compared against getAttrName to choose the rule in isEnable and isOn.
     */
    public static final String LABEL_PAUSE_DOWN = "pauseDown";
    public static final String LABEL_PAUSE_UP = "pauseUp";
    public static final String LABEL_POWER = "onOffStatus";

    public WashMachineAttrSwitch(String label, String value, String attrName) {
        super(label, value, attrName);
    }


    @Override
    public boolean isEnable() {
        // A missing DeviceInfo, or a device that is not an AllDeviceWashMachine, leaves the switch
        // disabled.
        AllDeviceWashMachine allDeviceWashMachine = getWashMachine();
        if (null != allDeviceWashMachine) {
            boolean isPowerEnable = false;
            boolean isPauseUpEnable = false;
            boolean isPauseDownEnable = false;
            //首先确定每一个属性的可用性
            if (null != allDeviceWashMachine.getCmdBean() && allDeviceWashMachine.isReady() && allDeviceWashMachine.isPower()) {
                isPowerEnable = true;
            }
            // The power switch is usable only when the machine has a command bean, is ready and is
            // powered on; both pause switches also require this.
            if (TextUtils.equals(getAttrName(), LABEL_POWER)) {
                Log.logger().debug("洗衣机开关 是否可用：deviceId = {}, isPowerEnable = {}", allDeviceWashMachine.deviceId(), isPowerEnable);
                return isPowerEnable;
            }
            // A drum pause switch is usable only if power is usable, the child lock is off, and
            // that drum is neither on standby nor at end of wash. For example, a powered, ready
            // machine with the upper drum on standby gives false for pauseUp, while pauseDown can
            // still be true.
            if (TextUtils.equals(getAttrName(), LABEL_PAUSE_UP)) {
                if (!allDeviceWashMachine.isChildLock() && !allDeviceWashMachine.isStandByUp() && !allDeviceWashMachine.isEndWashUp()) {
                    isPauseUpEnable = true;
                }
                Log.logger().debug("洗衣机上/大筒 是否可用：deviceId = {}, isChildLock() = {}, isStandByUp() = {}, isEndWashUp() = {}", allDeviceWashMachine.deviceId(), allDeviceWashMachine.isChildLock(), allDeviceWashMachine.isStandByUp(), allDeviceWashMachine.isEndWashUp());
                Log.logger().debug("洗衣机上/大筒 是否可用：isPauseUpEnable = {}", isPauseUpEnable);
                return (isPowerEnable && isPauseUpEnable);
            }
            if (TextUtils.equals(getAttrName(), LABEL_PAUSE_DOWN)) {
                if (!allDeviceWashMachine.isChildLock() && !allDeviceWashMachine.isStandByDown() && !allDeviceWashMachine.isEndWashDown()) {
                    isPauseDownEnable = true;
                }
                Log.logger().debug("洗衣机下/小筒 是否可用：deviceId = {}, isChildLock() = {}, isStandByDown() = {}, isEndWashDown() = {}", allDeviceWashMachine.deviceId(), allDeviceWashMachine.isChildLock(), allDeviceWashMachine.isStandByDown(), allDeviceWashMachine.isEndWashDown());
                Log.logger().debug("洗衣机下/小筒 是否可用：isPauseDownEnable = {}", isPauseDownEnable);
                return (isPowerEnable && isPauseDownEnable);
            }

            // Any other attribute name uses a combined check that also rejects an active child
            // lock.
            boolean isEnabla = (getWashMachine() != null && getWashMachine().getCmdBean() != null && !getWashMachine().isChildLock() && getWashMachine().isReady() && getWashMachine().isPower());
            return isEnabla;
        }
        return false;
    }


    /**
     * For the three known names the on state equals isEnable, so a pause switch reads as on
     * exactly while it can be pressed; any other attribute name reports on.
     */
    @Override
    public boolean isOn() {
        if (TextUtils.equals(getAttrName(), LABEL_POWER)) {
            Log.logger().debug("洗衣机 开关机状态 isOn = isEnable() = {}", isEnable());
            return isEnable();
        }
        if (TextUtils.equals(getAttrName(), LABEL_PAUSE_UP)) {
            Log.logger().debug("洗衣机 上/大筒 暂停状态 isOn = isEnable() = {}", isEnable());
            return isEnable();
        }
        if (TextUtils.equals(getAttrName(), LABEL_PAUSE_DOWN)) {
            Log.logger().debug("洗衣机 下/小筒 暂停状态 isOn = isEnable() = {}", isEnable());
            return isEnable();
        }
        return true;
    }

    /**
     * Returns the card's device cast to AllDeviceWashMachine, or null when DeviceInfo is missing
     * or holds another device type.
     */
    private AllDeviceWashMachine getWashMachine() {
        if (null != deviceInfo && deviceInfo.getDevice() instanceof AllDeviceWashMachine) {
            AllDeviceWashMachine allDeviceWashMachine = (AllDeviceWashMachine) deviceInfo.getDevice();
            return allDeviceWashMachine;
        }
        return null;
    }
}
