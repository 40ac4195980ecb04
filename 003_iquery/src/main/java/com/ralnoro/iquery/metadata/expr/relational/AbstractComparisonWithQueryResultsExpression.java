/*
 * Links a condition to a subquery, either by object or, after reading from XML, by a stored
 * reference. getQuery resolves that reference on first use through the metadata service. The
 * reference stays as text until then, so writing an unresolved condition still saves it. The
 * condition is unusable when no query is found or when the query does not have exactly one result
 * column.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A condition comparing a value with the results of another query (a subquery).
 */
public abstract class AbstractComparisonWithQueryResultsExpression extends AbstractSimpleConditionalExpression
{
    private BusinessQuery _query;

    /** The reference of the query read back from XML, until the query is looked up. */
    private String _queryRef;

    protected AbstractComparisonWithQueryResultsExpression()
    {
    }

    /** The query whose (single) result column is compared with. */
    public BusinessQuery getQuery()
    {
        if (_query == null && _queryRef != null)
        {
            // Only a found model that is a BusinessQuery is kept. Any other model, or none, leaves
            // _query null, and the lookup is tried again on the next call.
            BusinessModel model = IntelligentQueryMetadataServiceFactory.newService().findBusinessModel(_queryRef);
            if (model instanceof BusinessQuery)
                _query = (BusinessQuery) model;
        }
        return _query;
    }

    public void setQuery(BusinessQuery query)
    {
        _query = query;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // getQuery runs first so the stored reference is resolved, and the else branch then reads
        // the field it filled. A query with, say, 2 result items gets reason 38 carrying the count
        // 2.
        if (getQuery() == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 37, "ComparisonWithQueryResults.NoQuery.txt", new String[0]));
        else if (_query.getResultItems().size() != 1)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 38, "ComparisonWithQueryResults.NotOneColumn.fmt.txt",
                new Object[] { Integer.valueOf(_query.getResultItems().size()) }));
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // A resolved query writes its current reference info. An unresolved one writes back the
        // reference as it was read, so saving before any lookup keeps the link.
        if (_query != null)
            setAttr(thisElement, "queryRef", String.valueOf(_query.getReferenceInfo()));
        else if (_queryRef != null)
            setAttr(thisElement, "queryRef", _queryRef);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _queryRef = attrsProvider.consumeAttr("queryRef");
        // Clears any earlier query so that the next getQuery resolves the newly read reference.
        _query = null;
    }
}
