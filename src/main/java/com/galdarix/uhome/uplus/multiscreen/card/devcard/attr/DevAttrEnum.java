/*
 * Models a device attribute whose value is chosen from a set. The set is read from the engine
 * attribute's value range: either its listed items, or every step from min to max. Values are sent
 * through the command key, which falls back to the attribute name. The range type comes from the
 * engine attribute when one exists, otherwise from the configured type string. Membership checks
 * compare exact strings against the normalised range, so they depend on that normalisation.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.attr;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.logic.engine.ValueRangeUtils;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.ValueRange;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DevAttrEnum extends DevAttrText {
    protected String cmdKey;
    /**
     * Rebuilt on every getValueRange() call rather than served from cache.
     */
    protected List<String> valueRange;
    protected ValueRange.Type rangeType;
    protected String type;
    protected String timePattern;
    protected String iconResName;

    public DevAttrEnum(DeviceInfo deviceInfo, String attrName, String label, String value) {
        super(deviceInfo, attrName, label, value);
    }

    public DevAttrEnum(String cardtype, String attrName, String label) {
        super(cardtype, attrName, label);
    }

    /**
     * Sends the given raw value unchanged under the command key.
     */
    public Observable<UpDeviceResult<String>> selectValueBaseObservable(String realValue) {
        return exceCmd(getCmdKey(), realValue);
    }

    /**
     * Returns null when the engine has no attribute for the key. For range types other than LIST
     * or STEP, it returns the previous list after clearing it (empty), or null if none was built
     * yet, and leaves rangeType untouched.
     */
    public List<String> getValueRange() {
        if (valueRange != null) {
            valueRange.clear();
        }
        Attribute attribute = getUpEngineAttribute(getCmdKey());
        if (attribute == null) return null;
        ValueRange vr = attribute.getValueRange();
        if (vr.getType() == ValueRange.Type.LIST) {
            rangeType = ValueRange.Type.LIST;
            ValueRange.DataItem[] list = vr.getDataList();
            valueRange = new ArrayList<String>();
            for (int i = 0; i < list.length; i++) {
                ValueRange.DataItem dataItem = list[i];
                valueRange.add(dataItem.getData());
            }
        } else if (vr.getType() == ValueRange.Type.STEP) {
            rangeType = ValueRange.Type.STEP;
            valueRange = new ArrayList<String>();
            ValueRange.DataStep dataStep = vr.getDataStep();
            // Only the exact string "Integer" takes the int path; every other data type is stepped
            // with BigDecimal.
            if (dataStep.getDataType().equals("Integer")) {
                int min = Integer.parseInt(dataStep.getMinValue());
                int max = Integer.parseInt(dataStep.getMaxValue());
                int step = Integer.parseInt(dataStep.getStep());
                // Example: min 0, max 10, step 5 gives "0", "5", "10"; max is included when a step
                // lands on it.
                while (min <= max) {
                    valueRange.add(transformForActual(vr, String.valueOf(min)));
                    min += step;
                }
            } else {
                BigDecimal min = new BigDecimal(dataStep.getMinValue());
                BigDecimal max = new BigDecimal(dataStep.getMaxValue());
                BigDecimal step = new BigDecimal(dataStep.getStep());
                // Stepped in decimal, then normalised. Example: min 16, max 17, step 0.1
                // gives "16", "16.1", …, "17".
                while (min.compareTo(max) <= 0) {
                    valueRange.add(transformForActual(vr, min.toPlainString()));
                    min = min.add(step);
                }
            }
        }
        return valueRange;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Matching is case-insensitive; null, empty or unrecognised text gives NONE.
     */
    public void setRangeType(String rangeType) {
        if (TextUtils.isEmpty(rangeType)) {
            this.rangeType = ValueRange.Type.NONE;
            return;
        }
        if ("step".equalsIgnoreCase(rangeType)) {
            this.rangeType = ValueRange.Type.STEP;
        } else if ("list".equalsIgnoreCase(rangeType)) {
            this.rangeType = ValueRange.Type.LIST;
        } else if ("date".equalsIgnoreCase(rangeType)) {
            this.rangeType = ValueRange.Type.DATE;
        } else if ("time".equalsIgnoreCase(rangeType)) {
            this.rangeType = ValueRange.Type.TIME;
        } else {
            this.rangeType = ValueRange.Type.NONE;
        }
    }

    /**
     * The engine attribute's type wins and overwrites the cached value; the configured type string
     * is used only as a fallback.
     */
    public ValueRange.Type getRangeType() {
        Attribute attribute = getUpEngineAttribute(getCmdKey());
        if (attribute == null) {
            setRangeType(type);
            return rangeType;
        }
        ValueRange vr = attribute.getValueRange();
        rangeType = vr.getType();
        return rangeType;
    }

    /**
     * Empty input returns false without building the range. A value like "16.0" does not match,
     * because range entries are normalised to "16".
     */
    public boolean isRealValue(String realValue) {
        List<String> range = TextUtils.isEmpty(realValue) ? null : getValueRange();
        return range != null && range.contains(realValue);
    }

    /**
     * Returns null if the value lies outside min..max, otherwise clamps it and strips trailing
     * zeros, so "16.10" becomes "16.1" and "20.0" becomes "20".
     */
    private String transformForActual(ValueRange vr, String actualValue) {
        ValueRange.DataStep dataStep = vr.getDataStep();
        BigDecimal min = new BigDecimal(dataStep.getMinValue());
        BigDecimal max = new BigDecimal(dataStep.getMaxValue());
        BigDecimal actual = new BigDecimal(actualValue);
        if (!ValueRangeUtils.contains(min, max, actual)) return null;
        return actual.min(max).max(min).stripTrailingZeros().toPlainString();
    }

    protected void setCmdKey(String cmdKey) {
        this.cmdKey = cmdKey;
    }

    /**
     * Lazily falls back to the attribute name and stores it, so later calls reuse it.
     */
    private String getCmdKey() {
        if (TextUtils.isEmpty(cmdKey)) {
            cmdKey = getAttrName();
        }
        return cmdKey;
    }

    /**
     * A configured enable rule overrides the default, which requires the device to be ready and
     * the attribute to exist and be writable.
     */
    public boolean isEnable() {
        if (enableInterface != null && deviceInfo != null) {
            return enableInterface.isEnable(deviceInfo);
        }
        boolean onlineAndPrepared = getDeviceInfo().getDevice().isReady();
        Attribute attribute = getUpEngineAttribute();
        return onlineAndPrepared && attribute != null && attribute.isWritable();
    }

    @Override
    public String toString() {
        return "DevAttrEnum{" +
                "cmdKey='" + cmdKey + '\'' +
                ", valueRange=" + valueRange +
                ", rangeType=" + rangeType +
                ", deviceInfo=" + deviceInfo +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", attrName='" + attrName + '\'' +
                '}';
    }

    public void setIconResName(String iconResName) {
        this.iconResName = iconResName;
    }

    public int getIconResId(Context context) {
        return getDrawResourceID(context, iconResName);
    }

    public String getTimePattern() {
        return timePattern;
    }

    public void setTimePattern(String timePattern) {
        this.timePattern = timePattern;
    }
}
