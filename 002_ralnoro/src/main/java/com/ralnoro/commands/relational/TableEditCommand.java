/*
 * Carries out one table edit action chosen by the action type string given at construction, on the
 * table set through setTable. isSupported decides from the filter's "model" attribute whether the
 * action applies, and execute then casts the table's model to the matching interface. Cut, copy
 * and any action type not listed in isSupported are instead supported whenever the filter's
 * "table" attribute is a TableView.
 */
package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.table.DeleteRowInterface;
import com.ralnoro.table.InsertRowInterface;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;

import java.util.Arrays;

import javax.swing.table.TableModel;

/**
 * The table view's edit commands, by action type: cut and copy through the table's
 * clipboard adapter, clear sort through {@link SortableInterface#sort} with no columns,
 * and add, commit, cancel and delete rows through the model's {@link InsertRowInterface}
 * and {@link DeleteRowInterface} (delete takes the selected rows).
 */
public class TableEditCommand extends BaseCommand implements CommandSupportedInterface {

    /**
     * Must be set through setTable before execute does anything; while it is null, execute returns
     * at once.
     */
    protected TableView table;
    private String actionType;

    public TableEditCommand(String name, String actionType) {
        super(name);
        this.actionType = actionType;
    }

    /**
     * The model is read once from the table, and each branch casts it to the interface its action
     * needs. A model lacking that interface throws ClassCastException, so callers depend on
     * isSupported having said yes first.
     */
    public void execute(Object event) {
        if (table == null) {
            return;
        }
        TableModel model = table.getModel();
        if ("CUT_ACTION".equals(actionType)) {
            table.getClipboardAdapter().cutSelectedCells();
        } else if ("COPY_ACTION".equals(actionType)) {
            table.getClipboardAdapter().copySelectedCells();
        } else if ("CLEAR_SORT_ACTION".equals(actionType)) {
            // Sorting by two empty arrays leaves no sort columns; a SortException is only printed,
            // so the command still returns normally.
            try {
                ((SortableInterface)model).sort(new String[0], new int[0]);
            } catch (SortException ex) {
                ex.printStackTrace();
            }
        } else if ("ADD_ROW_ACTION".equals(actionType)) {
            ((InsertRowInterface)model).insertUncommittedRow(-1);
        } else if ("COMMIT_INSERTED_ROW_ACTION".equals(actionType)) {
            ((InsertRowInterface)model).commitUncommittedRow();
        } else if ("CANCEL_ROW_INSERT_ACTION".equals(actionType)) {
            // cancelCellEditing drops the editor's value instead of storing it in the row that is
            // about to be removed.
            if (table.isEditing()) { // the edit InsertRowCommand started in the row
                table.getCellEditor().cancelCellEditing();
            }
            ((InsertRowInterface)model).cancelUncommittedRow();
        } else if ("DELETE_ROW_ACTION".equals(actionType)) {
            // Selected rows come in view order and are mapped to model indexes, since sorting can
            // make them differ.
            int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                rows[i] = table.convertRowIndexToModel(rows[i]);
            }
            Arrays.sort(rows);
            // Rows are deleted from the highest index down, so each deletion leaves the lower
            // indexes still to delete in place. With model rows 2 and 5, deleting 2 first would
            // shift the old row 5 to index 4 and delete the wrong row.
            for (int i = rows.length - 1; i >= 0; i--) {
                ((DeleteRowInterface)model).deleteRow(rows[i]);
            }
        }
    }

    /** Supported when the table's model offers what the action type needs. */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        Object model = actionFilter.getAttribute("model");
        if ("CLEAR_SORT_ACTION".equals(actionType)) {
            return (model instanceof SortableInterface) && ((SortableInterface)model).isSortAllowed();
        } else if ("ADD_ROW_ACTION".equals(actionType)) {
            // Adding needs insertion to be allowed and no uncommitted row present, so this command
            // starts at most one pending row at a time; commit and cancel are offered only while
            // that row exists.
            return (model instanceof InsertRowInterface) && ((InsertRowInterface)model).isRowInsertionAllowed()
                && !((InsertRowInterface)model).isUncommittedRowPresent();
        } else if ("COMMIT_INSERTED_ROW_ACTION".equals(actionType) || "CANCEL_ROW_INSERT_ACTION".equals(actionType)) {
            return (model instanceof InsertRowInterface) && ((InsertRowInterface)model).isUncommittedRowPresent();
        } else if ("DELETE_ROW_ACTION".equals(actionType)) {
            return (model instanceof DeleteRowInterface) && ((DeleteRowInterface)model).isRowDeletionAllowed();
        }
        return actionFilter.getAttribute("table") instanceof TableView;
    }

    public void setTable(TableView table) {
        this.table = table;
    }

    public TableView getTable() {
        return this.table;
    }
}
