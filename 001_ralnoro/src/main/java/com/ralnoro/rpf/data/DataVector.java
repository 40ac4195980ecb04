package com.ralnoro.rpf.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data a rule is evaluated against: values by variable name, and the level shown for each
 * dimension hierarchy (the drill level of the cell being tested).
 */
public class DataVector {
    private final Map m_values = new LinkedHashMap();
    private final Map m_drillLevels = new LinkedHashMap();

    public DataVector() {
    }

    public void setValue(String name, ValueInterface value) {
        m_values.put(name, value == null ? new MissingValue() : value);
    }

    public ValueInterface getValue(String name) throws VariableNotFoundException {
        ValueInterface value = (ValueInterface) m_values.get(name);
        if (value == null) {
            throw new VariableNotFoundException(name);
        }
        return value;
    }

    public boolean hasValue(String name) {
        return m_values.containsKey(name);
    }

    /** Records that the cell is at <code>level</code> of the given dimension's hierarchy. */
    public void setDrillLevel(String dimension, String hierarchy, String level) {
        m_drillLevels.put(levelKey(dimension, hierarchy), level);
    }

    /** The level recorded for the hierarchy ("*": any hierarchy of the dimension), or null. */
    public String getDrillLevel(String dimension, String hierarchy) {
        if (hierarchy == null || "*".equals(hierarchy)) {
            String prefix = dimension + "\u0000";
            String level = null;
            for (java.util.Iterator it = m_drillLevels.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (((String) entry.getKey()).startsWith(prefix)) {
                    level = (String) entry.getValue();
                }
            }
            return level;
        }
        String level = (String) m_drillLevels.get(levelKey(dimension, hierarchy));
        return level != null ? level : (String) m_drillLevels.get(levelKey(dimension, "*"));
    }

    private static String levelKey(String dimension, String hierarchy) {
        return dimension + "\u0000" + (hierarchy == null ? "*" : hierarchy);
    }

    public String toString() {
        return "DataVector" + m_values + m_drillLevels.values();
    }
}
