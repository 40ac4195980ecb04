package com.ralnoro.iquery.metadata.serverprop;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

/**
 * One form of a function: the types of its parameters, the type it returns, and its syntax
 * as a MessageFormat pattern whose {0}, {1}, ... are the arguments. A signature with
 * variable arguments repeats its last parameter, and its syntax lists them all with ", ".
 */
public class FunctionSignature
{
    private final int m_returnType;

    private final int[] m_parameterTypes;

    private final String m_template;

    private final boolean m_canParenWrap;

    private final boolean m_variableArguments;

    public FunctionSignature(int returnType, int[] parameterTypes, String template, boolean canParenWrap)
    {
        this(returnType, parameterTypes, template, canParenWrap, false);
    }

    /**
     * For variable arguments, template holds the text before and after the argument list,
     * separated by "{*}", e.g. "COALESCE({*})".
     */
    public FunctionSignature(int returnType, int[] parameterTypes, String template, boolean canParenWrap, boolean variableArguments)
    {
        m_returnType = returnType;
        m_parameterTypes = parameterTypes == null ? new int[0] : (int[]) parameterTypes.clone();
        m_template = template;
        m_canParenWrap = canParenWrap;
        m_variableArguments = variableArguments;
    }

    public int getReturnType()
    {
        return m_returnType;
    }

    /** True when the generated call may be put between parentheses. */
    public boolean canParenWrap()
    {
        return m_canParenWrap;
    }

    public boolean acceptsArgumentCount(int count)
    {
        if (m_variableArguments)
            return count >= Math.max(1, m_parameterTypes.length);
        return count == m_parameterTypes.length;
    }

    /** True when the arguments (expressions) suit the parameters in number and type. */
    public boolean isCompatible(List arguments)
    {
        if (!acceptsArgumentCount(arguments.size()))
            return false;
        for (int i = 0; i < arguments.size(); i++)
        {
            Object arg = arguments.get(i);
            if (!(arg instanceof ExpressionInterface))
                continue;
            int wanted = m_parameterTypes.length == 0 ? ExpressionInterface.TYPE_UNKNOWN
                : m_parameterTypes[Math.min(i, m_parameterTypes.length - 1)];
            if (!typeSuits(wanted, ((ExpressionInterface) arg).getExpressionType()))
                return false;
        }
        return true;
    }

    static boolean typeSuits(int wanted, int given)
    {
        if (wanted == ExpressionInterface.TYPE_UNKNOWN || given == ExpressionInterface.TYPE_UNKNOWN || wanted == given)
            return true;
        // SAS dates, times and datetimes are numbers
        boolean wantedNumeric = wanted == ExpressionInterface.TYPE_NUMERIC || wanted == ExpressionInterface.TYPE_DATE
            || wanted == ExpressionInterface.TYPE_TIME || wanted == ExpressionInterface.TYPE_TIMESTAMP;
        boolean givenNumeric = given == ExpressionInterface.TYPE_NUMERIC || given == ExpressionInterface.TYPE_DATE
            || given == ExpressionInterface.TYPE_TIME || given == ExpressionInterface.TYPE_TIMESTAMP
            || given == ExpressionInterface.TYPE_BOOLEAN;
        return wantedNumeric && givenNumeric;
    }

    /** The syntax pattern for the given arguments. */
    public String getSyntaxTemplateFor(List arguments)
    {
        return getSyntaxTemplateFor(arguments == null ? m_parameterTypes.length : arguments.size());
    }

    /** The syntax pattern for the given number of arguments. */
    public String getSyntaxTemplateFor(int argumentCount)
    {
        if (!m_variableArguments)
            return m_template;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < argumentCount; i++)
        {
            if (i > 0)
                list.append(", ");
            list.append('{').append(i).append('}');
        }
        return m_template.replace("{*}", list.toString());
    }

    public String toString()
    {
        return m_template;
    }
}
