/*
 * Mutable record of a device found by scanning. Most of its setters report whether the stored
 * value changed, so a caller can tell whether anything was updated. Change detection goes through
 * valuesEqual, a null-safe equals. setName returns the opposite sense (true when the old and new
 * names match) and always stores. setDevId, setSelfBound, setRssi and setUpdateTime return
 * nothing.
 */
package com.galdarix.uhome.search.model;

import android.os.Build;

import com.galdarix.uhome.usdk.base.api.DeviceCategory;

import java.util.Objects;

/**
 * 扫描到的设备信息
 */
public class ConfigurableDeviceInfo {

    /**
     * Bit flags that are combined into configTypeCode; for example, FLAG_FIRST | FLAG_THIRD = 1 +
     * 4 = 5, which marks the first and third methods as supported.
     */
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 1 << 1;
    public static final int FLAG_THIRD = 1 << 2;
    public static final int FLAG_FOURTH = 1 << 3;


    /**
     * 设备ID
     */
    private String devId;
    /**
     * 设备蓝牙ID
     */
    private String bleDevId;
    /**
     * 设备名称
     */
    private String name;
    /**
     * 设备主要类型
     */
    private DeviceCategory mainType;
    /**
     * 设备次要类型
     */
    private int minorType;
    /**
     * 设备产品码
     */
    private String productCode;
    /**
     * 是否自身绑定
     */
    private boolean selfBound;
    /**
     * 当前设备支持的配置方式
     *
     * @see #FLAG_FIRST
     * @see #FLAG_SECOND
     * @see #FLAG_THIRD
     * @see #FLAG_FOURTH
     */
    private int configTypeCode;
    /**
     * 设备信号强度
     */
    private int rssi;
    /**
     * 最新更新时间
     */
    private long updateTime;
    /**
     * 触发配置
     */
    private boolean triggerConfigurable;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    /**
     * Stores the id and returns true only when it differs from the current one; setting null over
     * null returns false.
     */
    public boolean setBleDevId(String bleDevId) {
        boolean changed = !valuesEqual(this.bleDevId, bleDevId);
        if (changed) {
            this.bleDevId = bleDevId;
        }
        return changed;
    }

    public String getName() {
        return name;
    }

    // 返回的是新旧名称是否相同
    public boolean setName(String name) {
        boolean equals = valuesEqual(this.name, name);
        this.name = name;
        return equals;
    }

    public DeviceCategory getMainType() {
        return mainType;
    }

    public boolean setMainType(DeviceCategory mainType) {
        boolean changed = !valuesEqual(this.mainType, mainType);
        if (changed) {
            this.mainType = mainType;
        }
        return changed;
    }

    public int getMinorType() {
        return minorType;
    }

    /**
     * The int is boxed to Integer for valuesEqual, so values are compared, not references; setting
     * 3 over 3 returns false.
     */
    public boolean setMinorType(int minorType) {
        boolean changed = !valuesEqual(this.minorType, minorType);
        if (changed) {
            this.minorType = minorType;
        }
        return changed;
    }

    public String getProductCode() {
        return productCode;
    }

    public boolean setProductCode(String productCode) {
        boolean equals = valuesEqual(this.productCode, productCode);
        if (!equals) {
            this.productCode = productCode;
        }
        return !equals;
    }

    public boolean isSelfBound() {
        return selfBound;
    }

    public void setSelfBound(boolean selfBound) {
        this.selfBound = selfBound;
    }

    public int getConfigTypeCode() {
        return configTypeCode;
    }

    /**
     * The whole bit set is compared, so a difference in any single flag counts as a change; for
     * example, going from 5 to 1 returns true.
     */
    public boolean setConfigTypeCode(int configTypeCode) {
        boolean equals = valuesEqual(this.configTypeCode, configTypeCode);
        if (!equals) {
            this.configTypeCode = configTypeCode;
        }
        return !equals;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Signal strength and update time are overwritten without reporting a change, so refreshing
     * only these values never shows up as a change.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isTriggerConfigurable() {
        return triggerConfigurable;
    }

    /**
     * 更新触发配置标志
     *
     * @param triggerConfigurable 新的标志值
     * @return 值发生变化时返回true
     */
    public boolean setTriggerConfigurable(boolean triggerConfigurable) {
        boolean result = false;
        if (!valuesEqual(this.triggerConfigurable, triggerConfigurable)) {
            result = true;
            this.triggerConfigurable = triggerConfigurable;
        }
        return result;
    }

    /**
     * Objects.equals exists from API 19 (KITKAT). On older levels the inline form gives the same
     * result: equal when both are the same reference or both are null, otherwise
     * current.equals(target).
     */
    private <T> boolean valuesEqual(T current, T target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.equals(current, target);
        } else {
            return current == target || (current != null && current.equals(target));
        }
    }

    @Override
    public String toString() {
        // The labels differ from the field names; for example, mainType is printed as mTypeMain.
        return "ConfigurableDeviceInfo{" +
                "mDevId=" + devId +
                ", mBleDevId=" + bleDevId +
                ", mName=" + name +
                ", mTypeMain=" + mainType +
                ", mTypeMinor=" + minorType +
                ", mProductCode=" + productCode +
                ", isSelfBound=" + selfBound +
                ", mConfigTypeCode=" + configTypeCode +
                ", mRssi=" + rssi +
                ", mUpdateTime=" + updateTime +
                ", isTriggerConfigurable=" + triggerConfigurable +
                '}';
    }

}
