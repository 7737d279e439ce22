/*
 * Holds one user condition of the form field, operator, value. isValid compares the number
 * UserData gives for the field with the parsed value, using one of four operators.
 */
package com.alvelix.plugin.item;

import com.alvelix.plugin.userData.UserData;

//用户条件 {field op value}
public class CompareItem {
    private final String field;
    private final String op;
    private final String value;

    public CompareItem(String field, String op, String value) {
        this.field = field;
        this.op = op;
        this.value = value;
    }

    //数值不合法时条件不成立
    public boolean isValid() {
        double target;
        try {
            // For example, " 3 " parses to 3.0, while "abc" or a null value makes the condition
            // false.
            target = Double.parseDouble(value.trim());
        } catch (Exception e) {
            return false;
        }
        double current = UserData.getInstance().getUserConditionValue(field);
        switch (op) {
            // Exact double comparison, so 3 equals "3.0" but not "3.0001".
            case "=": return current == target;
            case "!=": return current != target;
            case "<": return current < target;
            case ">": return current > target;
            // Operators such as ">=" are not recognised and make the condition false.
            default: return false;
        }
    }
}
