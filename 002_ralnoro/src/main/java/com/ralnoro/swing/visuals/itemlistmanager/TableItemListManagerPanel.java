package com.ralnoro.swing.visuals.itemlistmanager;

import javax.swing.table.TableModel;

/**
 * An item list manager panel over a table model: the items are the rows, which the
 * buttons add, delete and move up and down.
 */
public class TableItemListManagerPanel extends AbstractItemListManagerPanel
{
    /** The table model whose rows are the items. */
    protected TableModel model;

    public TableItemListManagerPanel(TableModel model, ItemListManagerTableView table)
    {
        super(table);
        setModel(model);
    }

    public TableModel getModel()
    {
        return model;
    }

    /** Shows the rows of the model as the items. */
    public void setModel(TableModel newModel)
    {
        TableModel old = this.model;
        this.model = newModel;
        super.model = newModel;
        if (newModel != null && tableView != null && tableView.getModel() != newModel) {
            tableView.setModel(newModel);
        }
        if (addButton != null) {
            setSensitivities();
        }
        firePropertyChange("model", old, newModel); //$NON-NLS-1$
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (tableView != null) {
            tableView.setEnabled(enabled);
        }
        if (enabled) {
            setSensitivities();
        }
        else {
            if (addButton != null) {
                addButton.setEnabled(false);
                deleteButton.setEnabled(false);
                moveUpButton.setEnabled(false);
                moveDownButton.setEnabled(false);
            }
        }
    }
}
