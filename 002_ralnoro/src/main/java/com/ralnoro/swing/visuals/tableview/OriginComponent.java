package com.ralnoro.swing.visuals.tableview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * The corner of a {@link TableView} where the row header meets the column header.
 * It paints a header cell and runs its action (by default, select the whole table)
 * when clicked; dragging its edges resizes the headers.
 */
public class OriginComponent extends JComponent
{
    private static final String uiClassID = "OriginComponentUI"; //$NON-NLS-1$

    protected TableView table;
    protected Object headerValue;
    protected TableCellRenderer renderer;
    protected Action action;

    public OriginComponent(TableView table)
    {
        this.table = table;
        this.headerValue = "";
        this.renderer = new DefaultTableHeaderRenderer();
        this.action = new SelectAllAction();
        setOpaque(true);
        UIManager.put(uiClassID, "com.ralnoro.swing.visuals.tableview.BasicOriginComponentUI"); //$NON-NLS-1$
        updateUI();
    }

    public TableView getTable()
    {
        return table;
    }

    public Object getHeaderValue()
    {
        return headerValue;
    }

    public TableCellRenderer getRenderer()
    {
        return renderer;
    }

    /** The action run when the corner is clicked, or <code>null</code>. */
    public Action getAction()
    {
        return action;
    }

    public void updateUI()
    {
        if (renderer instanceof JComponent) {
            ((JComponent) renderer).updateUI();
        }
        setUI((OriginComponentUI) UIManager.getUI(this));
    }

    public void setUI(OriginComponentUI ui)
    {
        super.setUI(ui);
    }

    public OriginComponentUI getUI()
    {
        return (OriginComponentUI) ui;
    }

    public String getUIClassID()
    {
        return uiClassID;
    }

    /**
     * Selects every cell of the table.
     */
    protected class SelectAllAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            if (table != null && table.getRowCount() > 0 && table.getColumnCount() > 0) {
                table.selectAll();
                table.setCurrentRow(-1);
                table.setCurrentColumn(-1);
            }
        }
    }
}
