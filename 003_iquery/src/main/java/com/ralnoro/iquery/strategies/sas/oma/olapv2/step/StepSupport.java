package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import java.lang.reflect.Method;

/**
 * Reads a property of a step by its getter name, for the step properties the steps' interfaces leave to
 * their implementations (rank count, comparison operator, the steps of a compound step).
 */
final class StepSupport
{
    private StepSupport()
    {
    }

    static Object get(Object step, String getter)
    {
        if (step == null)
            return null;
        try
        {
            Method m = step.getClass().getMethod(getter, new Class[0]);
            return m.invoke(step, new Object[0]);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    static String join(java.util.List values)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; values != null && i < values.size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(values.get(i));
        }
        return sb.toString();
    }
}
