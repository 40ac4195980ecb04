package com.ralnoro.rpf;

import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.expr.EvaluateException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Evaluates the rules of a {@link Context}.
 */
public class RuleEngine {

    private RuleEngine() {
    }

    /**
     * Executes every rule of the context, in order, against the data (the rules that hold notify
     * their targets).
     * @return the rules that held
     */
    public static List evaluateRules(Context context, DataVector data) throws EvaluateException {
        List held = new ArrayList();
        if (context == null) {
            return held;
        }
        for (Iterator it = context.getRules().iterator(); it.hasNext();) {
            RuleInterface rule = (RuleInterface) it.next();
            if (rule.execute(data)) {
                held.add(rule);
            }
        }
        return held;
    }

    /** The variables read by the rules of the context, without repeats. */
    public static Set extractVariables(Context context) throws EvaluateException {
        Set variables = new LinkedHashSet();
        if (context != null) {
            for (Iterator it = context.getRules().iterator(); it.hasNext();) {
                Object rule = it.next();
                if (rule instanceof Rule) {
                    variables.addAll(((Rule) rule).extractVariables());
                }
            }
        }
        return variables;
    }
}
