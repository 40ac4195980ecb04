package com.ralnoro.iquery.metadata.serverprop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A function of a query server, with the signatures (forms) it accepts.
 */
public class Function
{
    private final String _id;

    private final FunctionNameID _nameID;

    private final String _label;

    private final boolean _aggregate;

    private final List _signatures;

    public Function(String id, FunctionNameID nameID, String label, boolean aggregate, List signatures)
    {
        _id = id;
        _nameID = nameID;
        _label = label;
        _aggregate = aggregate;
        _signatures = new ArrayList(signatures);
    }

    /** The ID of the function in the server properties (e.g. "SUM", "DescripStatMin"). */
    public String getID()
    {
        return _id;
    }

    public FunctionNameID getNameID()
    {
        return _nameID;
    }

    /** The name of the function for users. */
    public String getLabel()
    {
        return _label;
    }

    /** True for aggregate (summary) functions. */
    public boolean isAggregate()
    {
        return _aggregate;
    }

    /**
     * The first signature that suits the arguments in number and type; failing that, the
     * first that suits their number; null when none does.
     */
    public FunctionSignature getCompatibleSignature(List arguments)
    {
        FunctionSignature byCount = null;
        for (Iterator it = _signatures.iterator(); it.hasNext();)
        {
            FunctionSignature signature = (FunctionSignature) it.next();
            if (signature.isCompatible(arguments))
                return signature;
            if (byCount == null && signature.acceptsArgumentCount(arguments.size()))
                byCount = signature;
        }
        return byCount;
    }

    /** The syntax pattern of the first signature taking that many arguments, or null. */
    public String getSyntaxTemplateFor(int argumentCount)
    {
        for (Iterator it = _signatures.iterator(); it.hasNext();)
        {
            FunctionSignature signature = (FunctionSignature) it.next();
            if (signature.acceptsArgumentCount(argumentCount))
                return signature.getSyntaxTemplateFor(argumentCount);
        }
        return null;
    }

    /** The type returned for the arguments (the compatible signature's), or unknown. */
    public int getReturnType(List arguments)
    {
        FunctionSignature signature = getCompatibleSignature(arguments);
        return signature == null ? 0 : signature.getReturnType();
    }

    public String toString()
    {
        return _id;
    }
}
