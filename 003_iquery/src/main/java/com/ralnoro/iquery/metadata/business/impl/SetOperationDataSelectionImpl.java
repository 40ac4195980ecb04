/*
 * Combines the results of several data selections with one set operation, exposing the first
 * selection's result items as its own. Every change to the selections or the operation fires
 * EVENT_QUERY_DEFINITION_CHANGED. getReasonsNotValid checks that at least two selections are given
 * and that their result-item counts agree, and gathers the selections' own reasons. In XML the
 * operation is stored as its SQL keyword and the selections as space-separated reference
 * information, which consumeAttributes maps back through the metadata service.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.SetOperationDataSelection;
import com.ralnoro.iquery.metadata.business.SetOperationType;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A data selection combining the results of other data selections (UNION, INTERSECT,
 * EXCEPT). Its result items are those of its first selection.
 */
public class SetOperationDataSelectionImpl extends DataSelectionImpl implements SetOperationDataSelection
{
    /**
     * Held in order; the first entry supplies the result items.
     */
    private List _selections = new ArrayList();

    /**
     * Also the value consumeAttributes chooses for any keyword it does not recognise, including a
     * missing attribute.
     */
    private SetOperationType _operation = SetOperationType.UNION;

    public SetOperationDataSelectionImpl()
    {
    }

    public SetOperationDataSelectionImpl(SessionContextInterface session, IntelligentQueryMetadataServiceInterface service,
        SetOperationType operation)
    {
        super(session, service);
        _operation = operation;
    }

    public List getDataSelections()
    {
        // Returns a copy, so callers cannot change the held list.
        return new ArrayList(_selections);
    }

    public void setDataSelections(List selections) throws MetadataException
    {
        List copy = selections == null ? new ArrayList() : new ArrayList(selections);
        // Every element is checked before any state changes, so a rejected list leaves the current
        // selections, listeners and events untouched.
        for (Iterator it = copy.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (!(o instanceof DataSelection))
                throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataSelection.NotADataSelection.fmt.txt", new Object[] { o }));
        }
        moveListeningTo(_selections, copy);
        _selections = copy;
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public SetOperationType getSetOperation()
    {
        return _operation;
    }

    public void setSetOperation(SetOperationType operation)
    {
        _operation = operation;
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    /** The result items of the first selection. */
    public List getResultItems()
    {
        // With no selections the inherited result items are used instead.
        return _selections.isEmpty() ? super.getResultItems() : ((DataSelection) _selections.get(0)).getResultItems();
    }

    /** Filtering applies to the combined selections, not to the set operation itself. */
    public boolean isActionSupported(BusinessQueryActionType action)
    {
        return action != BusinessQueryActionType.FILTER_ITEM && super.isActionSupported(action);
    }

    public List getReasonsNotValid()
    {
        List reasons = new ArrayList();
        // Fewer than two selections is reported, but the remaining checks still run.
        if (_selections.size() < 2)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 101, "SetOperationDataSelection.TooFewSelections.txt", new String[0]));
        int columns = -1;
        for (Iterator it = _selections.iterator(); it.hasNext();)
        {
            DataSelection s = (DataSelection) it.next();
            reasons.addAll(s.getReasonsNotValid());
            int n = s.getResultItems().size();
            // Each count is compared with the previous selection only: counts 3, 3, 4 give one
            // reason 102, while 3, 4, 3 give two.
            if (columns >= 0 && n != columns)
                reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 102, "SetOperationDataSelection.ColumnCountsDiffer.txt", new String[0]));
            columns = n;
        }
        // Goes through getResultItems, so these are the first selection's items, or the inherited
        // ones when there are none.
        for (Iterator it = getResultItems().iterator(); it.hasNext();)
            reasons.addAll(((DataItem) it.next()).getReasonsUnusable());
        return reasons;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        intoList.addAll(_selections);
    }

    protected String getDefinitionElementName()
    {
        return "SetOperationDataSelection";
    }

    public void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // The SQL keyword is the persisted form; consumeAttributes compares against the same
        // keywords.
        setAttr(thisElement, "setOperation", _operation.getSQLKeyword());
        StringBuilder refs = new StringBuilder();
        for (Iterator it = _selections.iterator(); it.hasNext();)
            refs.append(refs.length() > 0 ? " " : "").append(((DataSelection) it.next()).getReferenceInfo());
        setAttr(thisElement, "selectionRefs", refs.toString());
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String op = attrsProvider.consumeAttr("setOperation");
        // INTERSECT, EXCEPT and OUTER_UNION are matched by keyword; everything else becomes UNION.
        _operation = SetOperationType.INTERSECT.getSQLKeyword().equals(op) ? SetOperationType.INTERSECT
            : SetOperationType.EXCEPT.getSQLKeyword().equals(op) ? SetOperationType.EXCEPT
            : SetOperationType.OUTER_UNION.getSQLKeyword().equals(op) ? SetOperationType.OUTER_UNION : SetOperationType.UNION;
        String refs = attrsProvider.consumeAttr("selectionRefs");
        // Replaced even when the attribute is absent, so reading always starts from an empty list.
        _selections = new ArrayList();
        if (refs != null && refs.trim().length() > 0)
        {
            String[] ids = refs.trim().split("\\s+");
            for (int i = 0; i < ids.length; i++)
            {
                // Each reference is looked up through the metadata service, which must be set by
                // this point.
                Object s = getMetadataService().findBusinessModel(ids[i]);
                if (s instanceof DataSelection)
                    _selections.add(s);
                else
                    throw new SAXException(IQMetadataResourceBundle.getMessageString("AbstractModel.ParentNotFound.fmt.txt", new Object[] { ids[i] }));
            }
        }
    }
}
