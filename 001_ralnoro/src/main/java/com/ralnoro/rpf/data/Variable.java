package com.ralnoro.rpf.data;

/**
 * A variable named in a rule expression; its value comes from a {@link DataVector}.
 */
public class Variable {
    private final String m_name;

    public Variable(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public boolean equals(Object o) {
        return o instanceof Variable && ((Variable) o).m_name.equals(m_name);
    }

    public int hashCode() {
        return m_name.hashCode();
    }

    public String toString() {
        return m_name;
    }
}
