/*
 * Describes what fires a rule: either a list of alarm names or a map of attribute conditions,
 * combined by an operator. Gson reads the alarm list from the JSON key "alarms". Triggers sort so
 * that those depending on more entries come first.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Trigger implements Serializable, Comparable<Trigger> {

    public static final String KEY_ANY_ALARM = "kAnyDeviceAlarm";

    private Operator operator;

    private Map<String, String[]> conditions;

    @SerializedName("alarms")
    private List<String> alarmNames;

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Map<String, String[]> getConditions() {
        return conditions;
    }

    public void setConditions(Map<String, String[]> conditions) {
        this.conditions = conditions;
    }

    public List<String> getAlarmNames() {
        return alarmNames;
    }

    public void setAlarmNames(List<String> alarmNames) {
        this.alarmNames = alarmNames;
    }

    /**
     * True only for a non-null, non-empty alarm list. This result also decides which collection
     * getConditionComplexity counts.
     */
    public boolean isAlarmTrigger() {
        return this.alarmNames != null && this.alarmNames.size() > 0;
    }

    @Override
    public String toString() {
        return "Trigger{" +
                "operator=" + operator +
                ", conditions=" + conditions +
                ", alarmNames=" + alarmNames +
                '}';
    }

    /**
     * Sorts descending, so a trigger scoring 3 is placed before one scoring 1.
     */
    @Override
    public int compareTo(Trigger o) {
        // The higher complex condition should be earlier.
        return o.getConditionComplexity() - this.getConditionComplexity();
    }

    /**
     * Alarms take precedence over conditions: an AND trigger with 2 alarms and 5 conditions scores
     * 2. Without alarms, null conditions score 0, and any non-AND operator, including null, scores
     * 1.
     */
    private int getConditionComplexity() {
        if (isAlarmTrigger()) {
            // OR: 初始值根据属性列表第一项作设置, 所以初始值是1.
            // AND: 由所有属性的条件共同决定, 因此初始值取决于属性数量.
            return (operator == Operator.AND) ? alarmNames.size() : 1;
        }
        if (conditions == null) {
            return 0;
        }
        // OR: 初始值根据属性列表第一项作设置, 所以初始值是1.
        // AND: 由所有属性的条件共同决定, 因此初始值取决于属性数量.
        return (operator == Operator.AND) ? conditions.size() : 1;
    }
}
