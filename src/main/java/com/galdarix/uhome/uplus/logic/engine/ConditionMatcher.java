/*
 * Decides whether a trigger or a pending condition is satisfied. Alarm triggers are checked
 * against the current caution names, attribute triggers against an attribute map. Pending
 * conditions are checked against the attributes of an outgoing command, using the broker for
 * current device values. Any operator other than OR is treated as AND.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Operator;
import com.galdarix.uhome.uplus.logic.model.PendingCondition;
import com.galdarix.uhome.uplus.logic.model.Trigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ConditionMatcher {

    /**
     * Alarm triggers compare alarm names with cautions; all other triggers compare value
     * conditions with attribute values.
     */
    static boolean match(Trigger trigger, Map<String, Attribute> attrMap, List<Caution> cautionList) {
        if (trigger.isAlarmTrigger()) {
            return match(trigger.getOperator(), trigger.getAlarmNames(), cautionList);
        } else {
            return match(trigger.getOperator(), trigger.getConditions(), attrMap);
        }
    }

    /**
     * The command's own attribute name to value map is what gets tested against the condition's
     * allowed values.
     */
    static boolean match(PendingCondition condition, UpDeviceCommand command, LogicEngineBroker broker) {
        return match(broker, condition.getOperator(), condition.getCommands(), command.attributes());
    }

    private static boolean match(Operator op, List<String> alarmNames, List<Caution> cautionList) {
        if (op == Operator.OR) {
            return matchOr(alarmNames, cautionList);
        } else {
            return matchAnd(alarmNames, cautionList);
        }
    }

    private static boolean match(Operator op, Map<String, String[]> conditions, Map<String, Attribute> attrMap) {
        if (op == Operator.OR) {
            return matchOr(conditions, attrMap);
        } else {
            return matchAnd(conditions, attrMap);
        }
    }

    private static boolean match(LogicEngineBroker broker, Operator op, Map<String, String[]> conditions, Map<String, String> attrMap) {
        if (op == Operator.OR) {
            return matchOr(broker, conditions, attrMap);
        } else {
            return matchAnd(broker, conditions, attrMap);
        }
    }

    /**
     * Every named alarm must be among the caution names, and with no cautions the result is false.
     * When the "kAnyDeviceAlarm" marker is also listed, there must be more cautions than named
     * alarms. Example: alarms [kAnyDeviceAlarm, A] with cautions [A] fail (1 > 1 is false), while
     * cautions [A, B] pass. A marker alone matches any non-empty caution list.
     */
    private static boolean matchAnd(List<String> alarmNames, List<Caution> cautionList) {
        boolean isAnyAlarm = alarmNames.contains("kAnyDeviceAlarm");

        String[] names = new String[cautionList.size()];
        int i = 0;
        for (Caution caution : cautionList) {
            names[i++] = caution.getName();
        }

        boolean isContains = contains(names, getStrictCautionNames(alarmNames));
        if (isAnyAlarm && isContains) {
            isContains = (names.length > getStrictCautionNames(alarmNames).length);
        }

        return isContains;
    }

    /**
     * Each condition must have an attribute of that name whose value is one of the allowed values.
     * A missing attribute fails, and an empty condition map passes.
     */
    private static boolean matchAnd(Map<String, String[]> conditions, Map<String, Attribute> attrMap) {
        for (Map.Entry<String, String[]> entry : conditions.entrySet()) {
            String name = entry.getKey();
            String[] values = entry.getValue();

            Attribute attr = attrMap.get(name);

            if (attr == null) {
                return false;
            }

            if (!contains(values, attr.getValue())) {
                return false;
            }
        }

        return true;
    }

    /**
     * The "kDifferentValue" marker means the command must change the attribute. The condition
     * fails if the command's value equals the device's current value fetched through the broker.
     * Other entries require the command's value to be in the allowed list.
     */
    private static boolean matchAnd(LogicEngineBroker broker, Map<String, String[]> conditions, Map<String, String> attrMap) {

        for (Map.Entry<String, String[]> entry : conditions.entrySet()) {

            String name = entry.getKey();
            String[] values = entry.getValue();

            String value = attrMap.get(name);

            if (contains(values, "kDifferentValue")) {

                if (CommonHelper.equals(value, broker.getDeviceAttributeByName(name).value())) {
                    return false;
                }
            } else {
                if (!contains(values, value)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The marker alone makes any caution enough. Otherwise blank caution names are dropped and one
     * named alarm present among the rest suffices.
     */
    private static boolean matchOr(List<String> alarmNames, List<Caution> cautionList) {
        boolean isAnyAlarm = alarmNames.contains("kAnyDeviceAlarm");

        if (isAnyAlarm) {
            return cautionList.size() > 0;
        }

        final List<String> alarms = new ArrayList<>();
        for (Caution caution : cautionList) {
            String name = caution.getName();
            if (CommonHelper.isBlank(name)) {
                continue;
            }

            alarms.add(name);
        }

        String[] names = getStrictCautionNames(alarmNames);
        for (String name : names) {
            if (alarms.contains(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first attribute whose value is allowed makes the whole condition true; an empty map or
     * no match gives false.
     */
    private static boolean matchOr(Map<String, String[]> conditions, Map<String, Attribute> attrMap) {
        for (Map.Entry<String, String[]> entry : conditions.entrySet()) {
            String name = entry.getKey();
            String[] values = entry.getValue();

            Attribute attr = attrMap.get(name);

            if (attr != null && contains(values, attr.getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirrors the AND form, but the first satisfied entry returns true. With "kDifferentValue", an
     * entry is satisfied when the command's value differs from the device's current value.
     */
    private static boolean matchOr(LogicEngineBroker broker, Map<String, String[]> conditions, Map<String, String> attrMap) {

        for (Map.Entry<String, String[]> entry : conditions.entrySet()) {

            String name = entry.getKey();
            String[] values = entry.getValue();

            String value = attrMap.get(name);

            if (contains(values, "kDifferentValue")) {

                if (!CommonHelper.equals(value, broker.getDeviceAttributeByName(name).value())) {
                    return true;
                }
            } else {

                if (contains(values, value)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null value never matches, even against a null element.
     */
    private static boolean contains(String[] items, String value) {
        if (value == null || items == null) {
            return false;
        }

        for (String item : items) {
            if (value.equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when every target name is in items. Empty or null items give false even for an
     * empty target, which is what makes a marker-only AND list fail when there are no cautions.
     */
    private static boolean contains(String[] items, String[] target) {
        if (items == null || items.length == 0) {
            return false;
        }

        if (target == null) {
            return false;
        }

        for (String name : target) {
            if (!contains(items, name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the alarm names with the "kAnyDeviceAlarm" marker removed, sized one smaller when
     * the marker is present.
     */
    private static String[] getStrictCautionNames(List<String> alarmNames) {
        boolean isAnyAlarm = alarmNames.contains("kAnyDeviceAlarm");
        String[] names = new String[isAnyAlarm
                ? alarmNames.size() - 1
                : alarmNames.size()];
        int i = 0;
        for (String name : alarmNames) {
            if ("kAnyDeviceAlarm".equals(name)) {
                continue;
            }
            names[i++] = name;
        }
        return names;
    }
}
