package com.zenratra.sdk.cconfig.abtest.entity;

import com.zenratra.sdk.cconfig.abtest.utils.ABLog;

import java.util.Map;

/** An experiment: path, switch (2 on), exist (1 hit), version, end time (epoch seconds) and its parameters. */
public class Experiment {
    public String path;
    public int experimentSwitch;
    public int experimentExist;
    public long experimentVersion;
    public long experimentTime;
    public Map<String, Variable> variables;

    public static class Variable {
        public String type;
        public String name;
        public String value;
    }

    public String getPath() {
        return path;
    }

    /** True when the experiment has ended. */
    public boolean checkExperimentTime() {
        return System.currentTimeMillis() / 1000 > experimentTime;
    }

    /** The parameter's value converted to the default's type (text when the default is null or text); the default when absent or not convertible. */
    public Object getVariableValue(String name, Object defaultValue) {
        Variable variable = variables == null ? null : variables.get(name);
        if (variable == null) {
            return defaultValue;
        }
        String value = variable.value;
        try {
            if (defaultValue == null || defaultValue instanceof String) return value;
            if (defaultValue instanceof Integer) return Integer.valueOf(value);
            if (defaultValue instanceof Long) return Long.valueOf(value);
            if (defaultValue instanceof Double) return Double.valueOf(value);
            if (defaultValue instanceof Float) return Float.valueOf(value);
            if (defaultValue instanceof Boolean && ("true".equals(value) || "false".equals(value))) return Boolean.valueOf(value);
        } catch (NumberFormatException e) {
            ABLog.e("Experiment " + path + " parameter " + name + " is not a " + defaultValue.getClass().getSimpleName() + ": " + value);
        }
        return defaultValue;
    }
}
