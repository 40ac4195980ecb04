package com.ralnoro.rpf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An ordered set of rules evaluated together by the {@link RuleEngine}.
 */
public class Context {
    private final List m_rules = new ArrayList();

    public Context() {
    }

    public void addRule(RuleInterface rule) {
        if (rule != null && !m_rules.contains(rule)) {
            m_rules.add(rule);
        }
    }

    public void removeRule(RuleInterface rule) {
        m_rules.remove(rule);
    }

    /** The rules, in the order they were added. */
    public Collection getRules() {
        return Collections.unmodifiableList(m_rules);
    }
}
