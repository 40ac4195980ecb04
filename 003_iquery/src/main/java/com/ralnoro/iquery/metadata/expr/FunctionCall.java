/*
 * Represents a call of a server function: a Function plus an ordered argument list, with the
 * result type derived from the function and the arguments. Arguments come in through
 * listeningCopy, both in the constructor and in setArguments, and only setArguments also fires a
 * change event. Usability reasons flag a missing function, or an argument list that matches no
 * signature of it. On write the function is stored by its ID; on read that ID is looked up in the
 * default ServerProperties, so a document naming a function unknown there fails to load.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;
import com.ralnoro.iquery.metadata.serverprop.Function;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A call of a server function on argument expressions.
 */
public class FunctionCall extends AbstractExpression
{
    /**
     * Null until set; a null function gives TYPE_UNKNOWN before the first-argument fallback, and
     * reason 40.
     */
    private Function _function;

    /**
     * Holds ExpressionInterface arguments in call order; getExpressionType casts the first one.
     */
    private List _arguments = new ArrayList();

    public FunctionCall()
    {
    }

    public FunctionCall(Function function, List arguments)
    {
        _function = function;
        // The quiet variant is used so that constructing fires no change event.
        setArgumentsQuietly(arguments);
    }

    private void setArgumentsQuietly(List arguments)
    {
        _arguments = listeningCopy(_arguments, arguments, VALID_TYPES_ANY_EXPRESSION);
    }

    public Function getFunction()
    {
        return _function;
    }

    /** A copy of the argument list. */
    public List getArguments()
    {
        // A copy, so callers cannot change the arguments without going through listeningCopy and
        // the change event in setArguments.
        return new ArrayList(_arguments);
    }

    public void setArguments(List arguments)
    {
        setArgumentsQuietly(arguments);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The type the function returns for these arguments; the first argument's when the function returns any type. */
    public int getExpressionType()
    {
        // Example: a function whose return type for these arguments is TYPE_UNKNOWN, called with a
        // numeric and a character argument, yields TYPE_NUMERIC (2) taken from the first argument;
        // with no function and no arguments the result stays TYPE_UNKNOWN (0).
        int type = _function == null ? TYPE_UNKNOWN : _function.getReturnType(_arguments);
        if (type == TYPE_UNKNOWN && !_arguments.isEmpty())
            type = ((ExpressionInterface) _arguments.get(0)).getExpressionType();
        return type;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_arguments);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // At most one reason is added: a missing function (40) skips the signature check (41),
        // which needs a function to ask. Reason 41 carries the function and the argument count,
        // e.g. 3 for three arguments.
        if (_function == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 40, "FunctionCall.NoFunction.txt", new String[0]));
        else if (_function.getCompatibleSignature(_arguments) == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 41, "FunctionCall.NoSignature.fmt.txt", new Object[] { _function, Integer.valueOf(_arguments.size()) }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(_arguments, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        FunctionCall clone = (FunctionCall) super.clone();
        // Arguments are cloned one by one, so edits to the clone's arguments leave this call
        // untouched; _function is not reassigned, so both refer to the same Function.
        clone._arguments = cloneReferencedExpressionList(_arguments);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "FunctionCallExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Without a function no attribute is written, and reading back then yields a null function
        // rather than an error.
        if (_function != null)
            setAttr(thisElement, "function", _function.getID());
        writeRelatedObjects(_arguments, thisElement, writingContext, "Arguments");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String id = attrsProvider.consumeAttr("function");
        // An absent attribute gives a null function, while an ID that the default ServerProperties
        // does not know aborts reading with a SAXException.
        _function = id == null ? null : ServerProperties.getDefault().getFunctionByID(id);
        if (id != null && _function == null)
            throw new SAXException(IQMetadataResourceBundle.getMessageString("FunctionCall.UnknownFunction.fmt.txt", new Object[] { id }));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // The list is taken as the holder returns it, without listeningCopy.
        _arguments = riHolder.consumeObjects("Arguments");
    }

    public String toString()
    {
        // The readable text comes from the shared StringExpressionUtil instance.
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
