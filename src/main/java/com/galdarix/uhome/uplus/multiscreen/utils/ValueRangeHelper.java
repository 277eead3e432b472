/*
 * Reads attribute values by name from a LogicEngine and tests strings against an attribute's
 * ValueRange. The opt methods turn a null engine, unknown attribute or parse failure into a
 * caller-supplied default, while the get methods let those failures escape as exceptions;
 * optDoubleValue and optIntegerValue are the get readers wrapped in a catch. contains dispatches
 * on the range type to a list membership test, an inclusive numeric min/max test, or a date-format
 * parse check.
 */
package com.galdarix.uhome.uplus.multiscreen.utils;

import android.text.TextUtils;

import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.ValueRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class ValueRangeHelper {

    public static String notValue(LogicEngine engine, String attr) {
        return notValue(engine, attr, null);
    }

    /**
     * Returns the first LIST entry that differs from the attribute's current value, e.g. entries
     * ["0","1"] with value "0" give "1". It gives defaultVal for a null engine, an unknown
     * attribute, a missing or non-LIST range, an empty list, or a list whose every entry equals
     * the current value.
     */
    public static String notValue(LogicEngine engine, String attr, String defaultVal) {
        if (engine == null) {
            return defaultVal;
        }
        final Attribute attribute = engine.getAttributeByName(attr);
        if (attribute == null) {
            return defaultVal;
        }
        final ValueRange range = attribute.getValueRange();
        if (range == null || range.getType() != ValueRange.Type.LIST) {
            return defaultVal;
        }
        final String attrValue = attribute.getValue();
        String notValue = null;
        for (ValueRange.DataItem dataItem : attribute.getValueRange().getDataList()) {
            if (!TextUtils.equals(attrValue, dataItem.getData())) {
                notValue = dataItem.getData();
                break;
            }
        }
        if (notValue == null) {
            return defaultVal;
        }
        return notValue;
    }

    public static String optValue(LogicEngine engine, String attr) {
        return optValue(engine, attr, null);
    }

    /**
     * A present attribute whose value is null also leaves defaultVal, so the result is null only
     * when defaultVal is null or the attribute's value is returned.
     */
    public static String optValue(LogicEngine engine, String attr, String defaultVal) {
        if (engine != null) {
            final Attribute attribute = engine.getAttributeByName(attr);
            if (attribute != null && attribute.getValue() != null) {
                defaultVal = attribute.getValue();
            }
        }
        return defaultVal;
    }

    public static double optDoubleValue(LogicEngine engine, String name) {
        return optDoubleValue(engine, name, 0.0D);
    }

    /**
     * Any exception from getDoubleValue, such as from a null engine, an unknown attribute or a
     * non-numeric value, is printed and replaced by defval.
     */
    public static double optDoubleValue(LogicEngine engine, String name, double defval) {
        try {
            return getDoubleValue(engine, name);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (engine != null) {
                engine.getDeviceId();
            }
        }
        return defval;
    }

    /**
     * Has no guards: a null engine or unknown attribute throws NullPointerException, and a null or
     * non-numeric value throws from parseDouble; callers that want a fallback use optDoubleValue.
     */
    public static double getDoubleValue(LogicEngine engine, String name) {
        final Attribute attribute = engine.getAttributeByName(name);
        return Double.parseDouble(attribute.getValue());
    }

    public static int optIntegerValue(LogicEngine engine, String name) {
        return optIntegerValue(engine, name, 0);
    }

    public static int optIntegerValue(LogicEngine engine, String name, int defval) {
        try {
            return getIntegerValue(engine, name);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (engine != null) {
                engine.getDeviceId();
            }
        }
        return defval;
    }

    /**
     * parseInt rejects decimals, so a value such as "1.5" throws here, and optIntegerValue turns
     * it into the default.
     */
    public static int getIntegerValue(LogicEngine engine, String name) {
        final Attribute attribute = engine.getAttributeByName(name);
        return Integer.parseInt(attribute.getValue());
    }

    /**
     * range must be non-null; any type other than LIST, STEP or TIME gives false.
     */
    public static boolean contains(ValueRange range, String value) {
        switch (range.getType()) {
            case LIST:
                return contains(range.getDataList(), value);
            case STEP:
                return contains(range.getDataStep(), value);
            case TIME:
                return contains(range.getDataTime(), value);
            default:
                return false;
        }
    }

    /**
     * Null items are skipped. TextUtils.equals treats two nulls as equal, so a null value matches
     * an item whose data is null.
     */
    private static boolean contains(ValueRange.DataItem[] range, String value) {
        if (range == null || range.length == 0) {
            return false;
        }
        for (ValueRange.DataItem item : range) {
            if (item == null) {
                continue;
            }
            if (TextUtils.equals(item.getData(), value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the "Integer" and "Double" data types are tested, and both bounds are inclusive; any
     * other type, or an unparsable bound or value, gives false. Example with Integer bounds "16"
     * and "30": "30" gives true, "31" gives false, and "20.5" fails parseInt, which is caught, so
     * it gives false.
     */
    private static boolean contains(ValueRange.DataStep range, String value) {
        final String type = range.getDataType();
        try {
            if ("Integer".equals(type)) {
                int v_min = Integer.parseInt(range.getMinValue());
                int v_max = Integer.parseInt(range.getMaxValue());
                int v_val = Integer.parseInt(value);
                return contains(v_min, v_max, v_val);
            }
            if ("Double".equals(type)) {
                double v_min = Double.parseDouble(range.getMinValue());
                double v_max = Double.parseDouble(range.getMaxValue());
                double v_val = Double.parseDouble(value);
                return contains(v_min, v_max, v_val);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Tests only that value parses under the range's format and applies no bounds. A blank format
     * gives false. DateFormat.parse may stop before the end of the text, so a valid date followed
     * by extra characters still counts as contained.
     */
    private static boolean contains(ValueRange.DataTime range, String value) {
        final String format = range.getFormat();
        if (CommonHelper.isBlank(format)) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(value) != null;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean contains(double v_min, double v_max, double v_val) {
        return v_min <= v_val && v_val <= v_max;
    }

    private static boolean contains(int v_min, int v_max, int v_val) {
        return v_min <= v_val && v_val <= v_max;
    }

}
