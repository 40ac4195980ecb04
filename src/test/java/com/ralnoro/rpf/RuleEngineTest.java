package com.ralnoro.rpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.data.IncompatibleTypeException;
import com.ralnoro.rpf.data.MissingValue;
import com.ralnoro.rpf.data.NumericValue;
import com.ralnoro.rpf.data.StringValue;
import com.ralnoro.rpf.data.Variable;
import com.ralnoro.rpf.data.VariableNotFoundException;
import com.ralnoro.rpf.expr.EvaluateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Rule conditions, the targets they notify, levels they are limited to, and the engine over a context.
 */
public class RuleEngineTest {

    static DataVector sales(double value) {
        DataVector data = new DataVector();
        data.setValue("[Measures].[Sales]", new NumericValue(value));
        return data;
    }

    @Test
    public void conditionsCompareAndCombine() throws EvaluateException {
        assertTrue(new Rule("[Measures].[Sales] > 100").execute(sales(150)));
        assertFalse(new Rule("[Measures].[Sales] > 100").execute(sales(50)));
        assertTrue(new Rule("[Measures].[Sales] between 100 and 200 and not [Measures].[Sales] = 120").execute(sales(150)));
        assertTrue(new Rule("[Measures].[Sales] * 2 >= 300 or 1 = 0").execute(sales(150)));
        assertTrue(new Rule("[Measures].[Sales] in (1, 2, 150)").execute(sales(150)));

        DataVector text = new DataVector();
        text.setValue("Region", new StringValue("East"));
        assertTrue(new Rule("Region = 'East'").execute(text));
        assertThrows(IncompatibleTypeException.class, () -> new Rule("Region > 3").execute(text));
        assertThrows(VariableNotFoundException.class, () -> new Rule("Profit > 3").execute(text));
        assertThrows(EvaluateException.class, () -> new Rule("Sales >"));
    }

    @Test
    public void missingIsBelowEveryNumber() throws EvaluateException {
        DataVector data = new DataVector();
        data.setValue("Sales", new MissingValue());
        assertFalse(new Rule("Sales > 0").execute(data));
        assertTrue(new Rule("Sales < -1000").execute(data));
        assertTrue(new Rule("Sales is missing").execute(data));
        assertTrue(new Rule("Sales = .").execute(data));
        assertFalse(new Rule("Sales + 1 > 0").execute(data));
    }

    @Test
    public void targetsAreToldWhenTheRuleHolds() throws EvaluateException {
        final List fired = new ArrayList();
        TargetInterface target = new TargetInterface() {
            public void applyRule(RuleInterface rule, DataVector data) {
                fired.add(((Rule) rule).getAction());
            }
        };
        Rule high = new Rule("high", "[Measures].[Sales] > 100", "red");
        Rule low = new Rule("low", "[Measures].[Sales] < 10", "blue");
        high.addTarget(target);
        low.addTarget(target);
        Context context = new Context();
        context.addRule(high);
        context.addRule(low);
        assertEquals(1, RuleEngine.evaluateRules(context, sales(150)).size());
        RuleEngine.evaluateRules(context, sales(5));
        RuleEngine.evaluateRules(context, sales(50));
        assertEquals(2, fired.size());
        assertEquals("red", fired.get(0));
        assertEquals("blue", fired.get(1));

        Set variables = RuleEngine.extractVariables(context);
        assertEquals(1, variables.size());
        assertEquals("[Measures].[Sales]", ((Variable) variables.iterator().next()).getName());
    }

    @Test
    public void levelsLimitWhereARuleApplies() throws EvaluateException {
        Rule rule = new Rule("[Measures].[Sales] > 100");
        rule.addLevel("Geography", "Geography", "State");
        DataVector state = sales(150);
        state.setDrillLevel("Geography", "Geography", "State");
        DataVector country = sales(150);
        country.setDrillLevel("Geography", "Geography", "Country");
        DataVector other = sales(150);
        other.setDrillLevel("Time", "Time", "Year");
        assertTrue(rule.execute(state));
        assertFalse(rule.execute(country));
        assertTrue(rule.execute(other));
    }
}
