package com.ralnoro.rpf;

import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.expr.EvaluateException;
import com.ralnoro.rpf.expr.Expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A rule: a condition (see {@link Expression} for its language) and an action that the targets
 * apply when it holds (for exception highlighting, the highlighting style).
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

    public TargetInterface[] getTargets() {
        return (TargetInterface[]) m_targets.toArray(new TargetInterface[m_targets.size()]);
    }

    /** The variables ({@link com.ralnoro.rpf.data.Variable}) the condition reads. */
    public Set extractVariables() throws EvaluateException {
        return m_condition.getVariables();
    }

    /** Whether the condition holds for the data, without notifying the targets. */
    public boolean evaluate(DataVector data) throws EvaluateException {
        return m_condition.isTrue(data);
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
