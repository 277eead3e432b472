/*
 * Describes a condition as an operator over a map from attribute name to arrays of values.
 * Conditions are ranked by how many attributes decide them.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;
import java.util.Map;

public class PendingCondition implements Serializable, Comparable<PendingCondition> {

    public static final String KEY_DIFF_VALUE = "kDifferentValue";

    private Operator operator;

    // key: 属性名
    private Map<String, String[]> commands;

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Map<String, String[]> getCommands() {
        return commands;
    }

    public void setCommands(Map<String, String[]> commands) {
        this.commands = commands;
    }

    @Override
    public String toString() {
        return "PendingCondition{" +
                "operator=" + operator + ", " +
                "commands=" + commands +
                '}';
    }

    /**
     * Sorts ascending by complexity. The subtraction can't overflow, because both values lie
     * between zero and a map size.
     */
    @Override
    public int compareTo(PendingCondition o) {
        return getConditionComplexity() - o.getConditionComplexity();
    }

    /**
     * Null commands give 0, and an AND over 3 attributes gives 3. OR or a null operator gives 1
     * even for an empty map, while AND over an empty map gives 0.
     */
    private int getConditionComplexity() {
        if (commands == null) {
            return 0;
        }
        // OR: 初始值根据属性列表第一项作设置, 所以初始值是1.
        // AND: 由所有属性的条件共同决定, 因此初始值取决于属性数量.
        return (operator == Operator.AND) ? commands.size() : 1;
    }
}
