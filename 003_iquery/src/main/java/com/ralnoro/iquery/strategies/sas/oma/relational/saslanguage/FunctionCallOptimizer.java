/*
 * Rewrites a call to a SAS function whose name contains MISSING or COALESCE into shorter SQL.
 * isReplaceable decides from the function's name alone. extractString writes each argument through
 * the expression generator given to the constructor, then wraps the list. The generator and the
 * call are fixed at construction, so one instance serves one call.
 */
package com.ralnoro.iquery.strategies.sas.oma.relational.saslanguage;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.serverprop.Function;
import com.ralnoro.iquery.strategies.sas.oma.relational.composite.SQLComponentAbstract;
import com.ralnoro.iquery.strategies.sas.oma.relational.composite.SQLExpressionAbstract;

import java.util.Map;

/**
 * Writes calls of the SAS functions that have a shorter SQL form: COALESCE of one argument is the
 * argument, and the SAS missing tests are written as IS NULL tests.
 */
public class FunctionCallOptimizer
{
    private final SQLExpressionAbstract _generator;
    private final FunctionCall _call;

    public FunctionCallOptimizer(SQLExpressionAbstract generator, FunctionCall call)
    {
        _generator = generator;
        _call = call;
    }

    public static boolean isReplaceable(Function function)
    {
        // String.valueOf turns a null function into the text "null", which contains neither name,
        // so a null function is never replaceable. The match is on substrings and ignores case.
        String name = String.valueOf(function).toUpperCase();
        return name.indexOf("MISSING") >= 0 || name.indexOf("COALESCE") >= 0;
    }

    public String extractString(Map exprValues) throws GenerationException
    {
        String name = String.valueOf(_call.getFunction()).toUpperCase();
        java.util.List args = _call.getArguments();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; args != null && i < args.size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            // Arguments are written without aliases (EXP_GEN_DECLARATION_SHORT) because they sit
            // inside a function call. Each argument is cast to ExpressionInterface.
            sb.append(_generator.generateExpressionSQL((ExpressionInterface) args.get(i),
                                                        SQLComponentAbstract.EXP_GEN_DECLARATION_SHORT, exprValues));
        }
        // Any name containing MISSING becomes a null test of the written arguments; for example,
        // MISSING(x) gives "(x) IS NULL".
        if (name.indexOf("MISSING") >= 0)
            return "(" + sb + ") IS NULL";
        // A single argument is returned bare, since COALESCE of one value is that value. Zero or
        // several arguments keep the wrapper; for example, a and b give "COALESCE(a, b)".
        if (args != null && args.size() == 1)
            return sb.toString();
        return "COALESCE(" + sb + ")";
    }
}
