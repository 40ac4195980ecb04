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
    private final int _returnType;

    private final int[] _parameterTypes;

    private final String _template;

    private final boolean _canParenWrap;

    private final boolean _variableArguments;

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
        _returnType = returnType;
        // Cloned so later changes to the caller's array do not alter this signature; null means no
        // parameters.
        _parameterTypes = parameterTypes == null ? new int[0] : parameterTypes.clone();
        _template = template;
        _canParenWrap = canParenWrap;
        _variableArguments = variableArguments;
    }

    public int getReturnType()
    {
        return _returnType;
    }

    /** True when the generated call may be put between parentheses. */
    public boolean canParenWrap()
    {
        return _canParenWrap;
    }

    public boolean acceptsArgumentCount(int count)
    {
        // Variable arguments need at least one argument even with no parameter types: { ANY }
        // accepts 1, 2, ...; { CHAR, NUM } accepts 2 or more.
        if (_variableArguments)
            return count >= Math.max(1, _parameterTypes.length);
        return count == _parameterTypes.length;
    }

    /** True when the arguments (expressions) suit the parameters in number and type. */
    public boolean isCompatible(List arguments)
    {
        if (!acceptsArgumentCount(arguments.size()))
            return false;
        for (int i = 0; i < arguments.size(); i++)
        {
            Object arg = arguments.get(i);
            // Arguments that are not expressions are counted but not type-checked.
            if (!(arg instanceof ExpressionInterface))
                continue;
            // Past the last parameter its type repeats: for { CHAR, NUM }, argument 4 is checked
            // against NUM. With no parameter types any argument type suits.
            int wanted = _parameterTypes.length == 0 ? ExpressionInterface.TYPE_UNKNOWN
                : _parameterTypes[Math.min(i, _parameterTypes.length - 1)];
            if (!typeSuits(wanted, ((ExpressionInterface) arg).getExpressionType()))
                return false;
        }
        return true;
    }

    static boolean typeSuits(int wanted, int given)
    {
        // An unknown type on either side always suits.
        if (wanted == ExpressionInterface.TYPE_UNKNOWN || given == ExpressionInterface.TYPE_UNKNOWN || wanted == given)
            return true;
        // SAS dates, times and datetimes are numbers
        boolean wantedNumeric = wanted == ExpressionInterface.TYPE_NUMERIC || wanted == ExpressionInterface.TYPE_DATE
            || wanted == ExpressionInterface.TYPE_TIME || wanted == ExpressionInterface.TYPE_TIMESTAMP;
        // Boolean suits a numeric parameter, but a numeric does not suit a boolean parameter
        // unless the types are equal.
        boolean givenNumeric = given == ExpressionInterface.TYPE_NUMERIC || given == ExpressionInterface.TYPE_DATE
            || given == ExpressionInterface.TYPE_TIME || given == ExpressionInterface.TYPE_TIMESTAMP
            || given == ExpressionInterface.TYPE_BOOLEAN;
        return wantedNumeric && givenNumeric;
    }

    /** The syntax pattern for the given arguments. */
    public String getSyntaxTemplateFor(List arguments)
    {
        // Null arguments give the pattern for as many arguments as there are parameter types.
        return getSyntaxTemplateFor(arguments == null ? _parameterTypes.length : arguments.size());
    }

    /** The syntax pattern for the given number of arguments. */
    public String getSyntaxTemplateFor(int argumentCount)
    {
        // Fixed signatures ignore the count.
        if (!_variableArguments)
            return _template;
        // For 3 arguments and "CATS({*})" this builds "{0}, {1}, {2}", giving "CATS({0}, {1},
        // {2})".
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < argumentCount; i++)
        {
            if (i > 0)
                list.append(", ");
            list.append('{').append(i).append('}');
        }
        return _template.replace("{*}", list.toString());
    }

    public String toString()
    {
        return _template;
    }
}
