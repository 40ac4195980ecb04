package com.ralnoro.actionprovider.util.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.swing.visuals.tableview.HoldInterface;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.table.InsertRowInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The value and status methods of the table view strategies. The value
 * methods take the request's filter and are invoked by name (see the
 * strategies' addDynamicValueInfo); for the actions made once per held or
 * hidden column, the filter's action index (1, 2, ...) tells which column the
 * action is for. The filter attributes read are "table", "model",
 * "modelColumn", "modelRow", "heldColumns" and "heldRows".
 */
public class RelationalActionUtil {

    /** The status flag added when the viewer keeps an action from being used. */
    public static final int VIEWER_DISABLED = 32;

    public RelationalActionUtil() {
    }

    // ---- held columns

    /**
     * @return the model index of the held column the action is for: the
     * action index counts the held columns other than the clicked one
     */
    public Object getHeldColumnIndex(ActionSupportFilter filter) {
        return nthHeld(filter, "heldColumns", "modelColumn");
    }

    /** @return the name of the held column the action is for */
    public Object getHeldColumn(ActionSupportFilter filter) {
        return getColumnName(filter, (Integer)getHeldColumnIndex(filter));
    }

    /** @return the model index of the clicked column when it is held, else null */
    public Object getSelectedHeldColumnIndex(ActionSupportFilter filter) {
        return selectedHeld(filter, "heldColumns", "modelColumn");
    }

    /** @return the name of the clicked column when it is held, else null */
    public Object getSelectedHeldColumn(ActionSupportFilter filter) {
        return getColumnName(filter, (Integer)getSelectedHeldColumnIndex(filter));
    }

    // ---- held rows

    /**
     * @return the model index of the held row the action is for: the action
     * index counts the held rows other than the clicked one
     */
    public Object getHeldRowIndex(ActionSupportFilter filter) {
        return nthHeld(filter, "heldRows", "modelRow");
    }

    /** @return the label of the held row the action is for */
    public Object getHeldRow(ActionSupportFilter filter) {
        return getRowLabel((Integer)getHeldRowIndex(filter));
    }

    /** @return the model index of the clicked row when it is held, else null */
    public Object getSelectedHeldRowIndex(ActionSupportFilter filter) {
        return selectedHeld(filter, "heldRows", "modelRow");
    }

    /** @return the label of the clicked row when it is held, else null */
    public Object getSelectedHeldRow(ActionSupportFilter filter) {
        return getRowLabel((Integer)getSelectedHeldRowIndex(filter));
    }

    // ---- hidden columns

    /**
     * @return the model index of the hidden column the action is for (the
     * action index counts the table's hidden columns), or null
     */
    public Object getHiddenColumnIndex(ActionSupportFilter filter) {
        Object hidden = nthHidden(filter);
        if (hidden instanceof TableColumn) {
            return Integer.valueOf(((TableColumn)hidden).getModelIndex());
        }
        if (hidden instanceof Number) {
            return Integer.valueOf(((Number)hidden).intValue());
        }
        return null;
    }

    /** @return the name of the hidden column the action is for, or null */
    public Object getHiddenColumn(ActionSupportFilter filter) {
        Object hidden = nthHidden(filter);
        if (hidden instanceof TableColumn) {
            Object header = ((TableColumn)hidden).getHeaderValue();
            if (header != null) {
                return header.toString();
            }
        }
        return getColumnName(filter, (Integer)getHiddenColumnIndex(filter));
    }

    // ---- selectors

    /**
     * @return the model a selector edits: the filter attribute
     * "selectorModel", else the viewer's model ("model", else the table's)
     */
    public Object getSelectorModel(ActionSupportFilter filter) {
        Object selectorModel = filter.getAttribute("selectorModel");
        if (selectorModel != null) {
            return selectorModel;
        }
        Object model = filter.getAttribute("model");
        return (model != null) ? model : getModel(filter);
    }

    // ---- status

    /**
     * @return the status with VIEWER_DISABLED added when the table's model
     * holds an uncommitted (inserted, not yet committed) row
     */
    public int getViewerDisabledIfUncommittedRow(ActionSupportFilter filter, int status) {
        TableModel model = getModel(filter);
        if (model instanceof InsertRowInterface && ((InsertRowInterface)model).isUncommittedRowPresent()) {
            return status | VIEWER_DISABLED;
        }
        return status;
    }

    /**
     * @return the status with VIEWER_DISABLED added when the clicked column is
     * held (held columns can't be moved)
     */
    public int getViewerDisabledIfHeldColumn(ActionSupportFilter filter, int status) {
        Object hold = filter.getAttribute("heldColumns");
        Integer column = (Integer)filter.getAttribute("modelColumn");
        if (hold instanceof HoldInterface && column != null && column.intValue() >= 0
            && column.intValue() != Integer.MAX_VALUE && ((HoldInterface)hold).isHeld(column.intValue())) {
            return status | VIEWER_DISABLED;
        }
        return status;
    }

    /**
     * @return the status with VIEWER_DISABLED added when no cell was clicked
     * (the row or the column is missing or Integer.MAX_VALUE, as for a click
     * past the last row or column)
     */
    public int getViewerDisabledIfRowOrColumnMax(ActionSupportFilter filter, int status) {
        if (isMissing(filter.getAttribute("row")) || isMissing(filter.getAttribute("column"))) {
            return status | VIEWER_DISABLED;
        }
        return status;
    }

    private static boolean isMissing(Object index) {
        return !(index instanceof Number) || ((Number)index).intValue() == Integer.MAX_VALUE;
    }

    // ---- helpers

    private static Integer nthHeld(ActionSupportFilter filter, String holdName, String selectedName) {
        Object hold = filter.getAttribute(holdName);
        if (!(hold instanceof HoldInterface)) {
            return null;
        }
        List held = new ArrayList(((HoldInterface)hold).getHeldIndices());
        Integer selected = (Integer)filter.getAttribute(selectedName);
        if (selected != null) {
            held.remove(selected);
        }
        int index = filter.getActionIndex() - 1;
        if (index < 0 || index >= held.size()) {
            return null;
        }
        Object value = held.get(index);
        return (value instanceof Number) ? Integer.valueOf(((Number)value).intValue()) : null;
    }

    private static Integer selectedHeld(ActionSupportFilter filter, String holdName, String selectedName) {
        Object hold = filter.getAttribute(holdName);
        Integer selected = (Integer)filter.getAttribute(selectedName);
        if (hold instanceof HoldInterface && selected != null && selected.intValue() >= 0
            && selected.intValue() != Integer.MAX_VALUE && ((HoldInterface)hold).isHeld(selected.intValue())) {
            return selected;
        }
        return null;
    }

    private static Object nthHidden(ActionSupportFilter filter) {
        Object table = filter.getAttribute("table");
        if (!(table instanceof TableView)) {
            return null;
        }
        Collection hidden = ((TableView)table).getHiddenColumns();
        if (hidden == null) {
            return null;
        }
        int index = filter.getActionIndex() - 1;
        int i = 0;
        for (Iterator it = hidden.iterator(); it.hasNext(); i++) {
            Object column = it.next();
            if (i == index) {
                return column;
            }
        }
        return null;
    }

    private static TableModel getModel(ActionSupportFilter filter) {
        Object model = filter.getAttribute("model");
        if (model instanceof TableModel) {
            return (TableModel)model;
        }
        Object table = filter.getAttribute("table");
        if (table instanceof TableView) {
            return ((TableView)table).getModel();
        }
        return null;
    }

    private static String getColumnName(ActionSupportFilter filter, Integer modelColumn) {
        if (modelColumn == null) {
            return null;
        }
        TableModel model = getModel(filter);
        if (model != null && modelColumn.intValue() >= 0 && modelColumn.intValue() < model.getColumnCount()) {
            return model.getColumnName(modelColumn.intValue());
        }
        return String.valueOf(modelColumn.intValue() + 1);
    }

    private static String getRowLabel(Integer modelRow) {
        return (modelRow == null) ? null : String.valueOf(modelRow.intValue() + 1);
    }
}
