/*
 * Wraps a physical table as a data source of a business model. It hands out the access path, the
 * server and qualified columns, and it reports itself as unresolved or unusable when the table is
 * missing. The access path comes from the field when one was given and otherwise from the table.
 * Callers always get a clone of it, or an empty path, so they never see null. Qualified columns
 * are created lazily and kept in a list, so repeated calls return the same wrapper for each
 * physical column.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.SoftwareServer;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A table used by a business model, reached through an access path.
 */
public class DataSourceTableImpl extends AbstractModelItem implements DataSourceTable
{
    /**
     * Null when the item was created without a table; most methods check for this.
     */
    private Table _table;

    /**
     * Null means the table's own access path is used.
     */
    private AccessPathToRelationalData _accessPath;

    /** The qualified columns made so far, in the table's order. */
    private final List _columns = new ArrayList();

    public DataSourceTableImpl()
    {
    }

    public DataSourceTableImpl(BusinessModel model, AccessPathToRelationalData accessPath, Table table)
    {
        setBusinessModel(model);
        _accessPath = accessPath;
        setTable(table);
    }

    protected void setTable(Table table)
    {
        _table = table;
        // An existing label is kept, so subclasses that set their label first keep it.
        if (table != null && getLabel() == null)
            setLabel(table.getLabel());
    }

    public Table getTable()
    {
        return _table;
    }

    public AccessPathToRelationalData getAccessPath()
    {
        AccessPathToRelationalData path = _accessPath;
        if (path == null && _table != null)
        {
            try
            {
                // Asking the table for its access path may fail; that failure is logged and
                // treated as no path.
                path = _table.getAccessPath();
            }
            catch (MetadataException e)
            {
                Logger.error(e.getLocalizedMessage(), this, e);
                path = null;
            }
        }
        // Never returns null: it returns either a new empty path or a clone, so changes the caller
        // makes do not reach the stored path.
        return path == null ? new AccessPathToRelationalData() : (AccessPathToRelationalData) path.clone();
    }

    public SoftwareServer getServer()
    {
        // The non-null return of getAccessPath makes this call safe to chain, although the server
        // itself may still be null.
        return getAccessPath().getServer();
    }

    /** The table's columns qualified by this data source (the same objects each time). */
    public List getColumns() throws MetadataException
    {
        // A data source with no table has no columns, and the empty list is a new list on each
        // call.
        if (_table == null)
            return new ArrayList();
        List tableColumns = _table.getColumns();
        List out = new ArrayList(tableColumns.size());
        for (Iterator it = tableColumns.iterator(); it.hasNext();)
        {
            Column column = (Column) it.next();
            QualifiedColumn qc = null;
            // Searches by identity for a wrapper already made for this physical column. The search
            // is linear, so each call takes time proportional to the table's columns times the
            // wrappers already made.
            for (Iterator q = _columns.iterator(); q.hasNext() && qc == null;)
            {
                QualifiedColumn existing = (QualifiedColumn) q.next();
                if (existing.getColumn() == column)
                    qc = existing;
            }
            if (qc == null)
            {
                // A new wrapper is cached for this column and gets the same business model as this
                // data source. Wrappers for columns that later leave the table stay in the cache.
                qc = new QualifiedColumnImpl(this, column);
                ((QualifiedColumnImpl) qc).setBusinessModel(getBusinessModel());
                _columns.add(qc);
            }
            out.add(qc);
        }
        return out;
    }

    public QualifiedColumn getColumnWithSasName(String sasName) throws MetadataException
    {
        // Goes through getColumns, so this call may create and cache wrappers as a side effect.
        for (Iterator it = getColumns().iterator(); it.hasNext();)
        {
            QualifiedColumn c = (QualifiedColumn) it.next();
            // Returns the first match in the table's column order, or null below if no column
            // matches.
            if (sameIgnoreCase(c.getSasName(), sasName))
                return c;
        }
        return null;
    }

    public boolean isUnresolved()
    {
        // Also true when the table exists but reports itself as unresolved.
        return _table == null || _table.isUnresolved();
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_table != null)
            intoList.add(_table);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Reason 82 is formatted with this data source's label, which may be null.
        if (_table == null)
            reasons.add(new Reason(this, Reason.CATEGORY_RESOURCE, 82, "DataSourceTable.NoTable.fmt.txt", new Object[] { getLabel() }));
    }

    protected String getDefinitionElementName()
    {
        return "DataSourceTable";
    }
}
