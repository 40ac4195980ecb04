package com.ralnoro.iquery.metadata.expr;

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
    private Function m_function;

    private List m_arguments = new ArrayList();

    public FunctionCall()
    {
    }

    public FunctionCall(Function function, List arguments)
    {
        m_function = function;
        setArgumentsQuietly(arguments);
    }

    private void setArgumentsQuietly(List arguments)
    {
        m_arguments = listeningCopy(m_arguments, arguments, VALID_TYPES_ANY_EXPRESSION);
    }

    public Function getFunction()
    {
        return m_function;
    }

    /** A copy of the argument list. */
    public List getArguments()
    {
        return new ArrayList(m_arguments);
    }

    public void setArguments(List arguments)
    {
        setArgumentsQuietly(arguments);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The type the function returns for these arguments; the first argument's when the function returns any type. */
    public int getExpressionType()
    {
        int type = m_function == null ? TYPE_UNKNOWN : m_function.getReturnType(m_arguments);
        if (type == TYPE_UNKNOWN && !m_arguments.isEmpty())
            type = ((ExpressionInterface) m_arguments.get(0)).getExpressionType();
        return type;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(m_arguments);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_function == null)
            reasons.add(new Reason(this, 2, 40, "FunctionCall.NoFunction.txt", new String[0]));
        else if (m_function.getCompatibleSignature(m_arguments) == null)
            reasons.add(new Reason(this, 2, 41, "FunctionCall.NoSignature.fmt.txt", new Object[] { m_function, Integer.valueOf(m_arguments.size()) }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(m_arguments, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        FunctionCall clone = (FunctionCall) super.clone();
        clone.m_arguments = cloneReferencedExpressionList(m_arguments);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "FunctionCallExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        if (m_function != null)
            setAttr(thisElement, "function", m_function.getID());
        writeRelatedObjects(m_arguments, thisElement, writingContext, "Arguments");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String id = attrsProvider.consumeAttr("function");
        m_function = id == null ? null : ServerProperties.getDefault().getFunctionByID(id);
        if (id != null && m_function == null)
            throw new SAXException("Unknown function " + id);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_arguments = riHolder.consumeObjects("Arguments");
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
