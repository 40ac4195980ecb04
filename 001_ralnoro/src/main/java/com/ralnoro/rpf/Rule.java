package com.ralnoro.rpf;

import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.expr.EvaluateException;
import com.ralnoro.rpf.expr.Expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A rule: a condition (see {@link Expression} for its language), an action that the targets
 * apply when it holds (for exception highlighting, the highlighting style), and optionally the
 * levels it is limited to: when levels of a dimension are given, the rule holds only for data
 * whose drill level in that dimension is one of them.
 * <pre>
 *   Rule rule = new Rule("high sales", "[Measures].[Sales] &gt; 1000", "red");
 *   rule.addTarget(renderer);
 *   rule.execute(dataVector);   // true, and renderer.applyRule(rule, dataVector), when sales exceed 1000
 * </pre>
 */
public class Rule implements RuleInterface {
    private String m_name;
    private Expression m_condition;
    private Object m_action;
    private final List m_targets = new ArrayList();
    private final List m_levels = new ArrayList();

    public Rule(String condition) throws EvaluateException {
        this(null, condition, null);
    }

    public Rule(String name, String condition, Object action) throws EvaluateException {
        m_name = name;
        m_condition = new Expression(condition);
        m_action = action;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getCondition() {
        return m_condition.getText();
    }

    public void setCondition(String condition) throws EvaluateException {
        m_condition = new Expression(condition);
    }

    /** What the targets do when the rule holds, e.g. a style. */
    public Object getAction() {
        return m_action;
    }

    public void setAction(Object action) {
        m_action = action;
    }

    public void addTarget(TargetInterface target) {
        if (target != null && !m_targets.contains(target)) {
            m_targets.add(target);
        }
    }

    public void removeTarget(TargetInterface target) {
        m_targets.remove(target);
    }

    public TargetInterface[] getTargets() {
        return (TargetInterface[]) m_targets.toArray(new TargetInterface[m_targets.size()]);
    }

    /** Limits the rule to the given level of a dimension's hierarchy ("*": any hierarchy). */
    public void addLevel(String dimension, String hierarchy, String level) {
        m_levels.add(new String[] { dimension, hierarchy == null ? "*" : hierarchy, level });
    }

    public List getLevels() {
        return new ArrayList(m_levels);
    }

    /** The variables ({@link com.ralnoro.rpf.data.Variable}) the condition reads. */
    public Set extractVariables() throws EvaluateException {
        return m_condition.getVariables();
    }

    /** True when the data's drill levels are among the levels the rule is limited to. */
    public boolean appliesTo(DataVector data) {
        List dimensions = new ArrayList();
        for (int i = 0; i < m_levels.size(); i++) {
            String[] level = (String[]) m_levels.get(i);
            String key = level[0] + "\u0000" + level[1];
            if (!dimensions.contains(key)) {
                dimensions.add(key);
            }
        }
        for (int d = 0; d < dimensions.size(); d++) {
            String key = (String) dimensions.get(d);
            String dimension = key.substring(0, key.indexOf('\u0000'));
            String hierarchy = key.substring(key.indexOf('\u0000') + 1);
            String current = data.getDrillLevel(dimension, hierarchy);
            if (current == null) {
                continue;
            }
            boolean allowed = false;
            for (int i = 0; i < m_levels.size() && !allowed; i++) {
                String[] level = (String[]) m_levels.get(i);
                allowed = level[0].equals(dimension) && level[1].equals(hierarchy) && level[2].equals(current);
            }
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    /** Whether the condition holds for the data, without notifying the targets. */
    public boolean evaluate(DataVector data) throws EvaluateException {
        return appliesTo(data) && m_condition.isTrue(data);
    }

    public boolean execute(DataVector data) throws EvaluateException {
        if (!evaluate(data)) {
            return false;
        }
        for (int i = 0; i < m_targets.size(); i++) {
            ((TargetInterface) m_targets.get(i)).applyRule(this, data);
        }
        return true;
    }

    public String toString() {
        return (m_name == null ? "" : m_name + ": ") + m_condition.getText();
    }
}
