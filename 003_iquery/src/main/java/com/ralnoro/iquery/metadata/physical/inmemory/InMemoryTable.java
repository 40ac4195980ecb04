/*
 * Holds the columns, access path and data set options of a table built by a program and reports
 * them through the Table interface. Each setter stores its value and then fires a
 * definition-changed event. setColumns also makes this table the owner of any in-memory column
 * that has none. A table without a label is reported unusable, and its columns are both the items
 * it lists as directly referenced and the list that reference replacement edits.
 */
package com.ralnoro.iquery.metadata.physical.inmemory;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A table known in memory: its label (the SAS table name), columns, access path and SAS
 * data set options.
 */
public class InMemoryTable extends InMemoryResourceImpl implements Table
{
    /**
     * Private copy; getColumns returns a new list, so callers cannot reorder or add columns.
     */
    private List _columns = new ArrayList();

    private AccessPathToRelationalData _accessPath;

    /**
     * Never null: the setter turns null into an empty string.
     */
    private String _dataSetOptions = "";

    /**
     * Package-private, so code outside the package gets tables from InMemoryFactory.newTable.
     */
    InMemoryTable()
    {
    }

    public List getColumns() throws MetadataException
    {
        return new ArrayList(_columns);
    }

    /** Sets the columns; each InMemoryColumn gets this table as its owner. */
    public void setColumns(List columns)
    {
        // Copying means later changes to the caller's list do not affect this table; null becomes
        // an empty list.
        _columns = columns == null ? new ArrayList() : new ArrayList(columns);
        for (Iterator it = _columns.iterator(); it.hasNext();)
        {
            Object c = it.next();
            // A column already owned by a table keeps that owner.
            if (c instanceof InMemoryColumn && ((InMemoryColumn) c).getOwningTable() == null)
                ((InMemoryColumn) c).setOwningTable(this);
        }
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public Column getColumnWithSasName(String sasName) throws MetadataException
    {
        for (Iterator it = _columns.iterator(); it.hasNext();)
        {
            Column c = (Column) it.next();
            // Compares the SAS names with case ignored; with duplicates the first column in order
            // wins, and null is returned when none match.
            if (sameIgnoreCase(c.getSasName(), sasName))
                return c;
        }
        return null;
    }

    public AccessPathToRelationalData getAccessPath() throws MetadataException
    {
        return _accessPath;
    }

    public void setAccessPath(AccessPathToRelationalData accessPath)
    {
        _accessPath = accessPath;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setDataSetOptionsAsString(String options)
    {
        _dataSetOptions = options == null ? "" : options;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_columns);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Both a null label and an empty label count as no name.
        if (getLabel() == null || getLabel().length() == 0)
            reasons.add(new Reason(this, Reason.CATEGORY_RESOURCE, 81, "InMemoryTable.NoName.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(_columns, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "InMemoryTable";
    }
}
