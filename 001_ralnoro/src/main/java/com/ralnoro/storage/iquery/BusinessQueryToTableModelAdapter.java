/*
 * Exposes the table result of a business query as a Swing table model that loads lazily. The first
 * call that needs the data runs the query through QueryConnector, then keeps both the result and
 * its table model. Every TableModel method goes through getTableModel, so any read can trigger the
 * query. Events from the inner model are fired again with this adapter as their source.
 * refreshBusinessQuery closes and drops the old result, so the next read runs the new query.
 */
package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the result of a relational business query as a table model. The query is run (through a
 * QueryConnector) when the rows are first read, and again after {@link #refreshBusinessQuery(BusinessQuery)}.
 */
public class BusinessQueryToTableModelAdapter extends AbstractTableModel implements BusinessQueryProviderInterface,
        TableModelListener {
    private static final long serialVersionUID = 1L;
    private BusinessQuery m_query;
    /**
     * These fields are transient, so after deserialization they are null and the next read runs
     * the query again.
     */
    private transient TableModel m_model;
    private transient com.ralnoro.iquery.execution2.ResultSetInterface m_result;

    public BusinessQuery getBusinessQuery() {
        return m_query;
    }

    public void refreshBusinessQuery(BusinessQuery query) {
        m_query = query;
        // The listener is detached from the old model first, so its events stop reaching this
        // adapter's listeners.
        setTableModel(null);
        if (m_result != null) {
            try {
                m_result.close();
            } catch (Exception e) {
                // the old result is dropped anyway
            }
            m_result = null;
        }
        // Listeners are told the structure changed, because the new query may have different
        // columns.
        fireTableStructureChanged();
    }

    private void setTableModel(TableModel model) {
        if (m_model != null) {
            m_model.removeTableModelListener(this);
        }
        m_model = model;
        if (m_model != null) {
            m_model.addTableModelListener(this);
        }
    }

    /** The rows of the query, read now if not yet read. */
    public TableModel getTableModel() {
        // With no query the model stays null, and getRowCount and getColumnCount then report 0.
        if (m_model == null && m_query != null) {
            try {
                List queries = new ArrayList(1);
                queries.add(m_query);
                Map results = new QueryConnector().retrieveQueryResultMap(queries);
                // The results map is keyed by query ID, so only the entry for this query is read.
                m_result = (com.ralnoro.iquery.execution2.ResultSetInterface) results.get(m_query.getID());
                Object resultSet = m_result == null ? null : m_result.getResultSet();
                // A missing result or a result that is not a TableModel becomes an
                // IllegalStateException. Checked exceptions are wrapped the same way, while
                // runtime exceptions pass through unchanged.
                if (!(resultSet instanceof TableModel)) {
                    throw new IllegalStateException("The query " + m_query.getID() + " gave no table result");
                }
                setTableModel((TableModel) resultSet);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return m_model;
    }

    public int getRowCount() {
        TableModel model = getTableModel();
        return model == null ? 0 : model.getRowCount();
    }

    public int getColumnCount() {
        TableModel model = getTableModel();
        return model == null ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column) {
        return getTableModel().getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return getTableModel().getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return getTableModel().getValueAt(row, column);
    }

    public void tableChanged(TableModelEvent e) {
        // The inner event's rows, column and type are copied unchanged; only the source becomes
        // this adapter.
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }
}
