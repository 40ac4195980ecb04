package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.table.EditControllerInterface;

/**
 * This Class provides for a single place of control over when a cell
 * is editable.
 */
public class EditController implements EditControllerInterface
{
    //If editEnabled is false then no cells will be editable.
    protected boolean editEnabled = true;

    //Insert mode; defaults to 3.
    protected int insertMode = 3;

    //If editableColumns is null, then all columns are editable. If it has an array
    //of column names, then any column not in that list is not editable.
    protected String[] editableColumns = null;

    /**
     * Set whether editing is enabled. If set to false no cells will be editable.
     *
     * @param edit Whether editing of cells is enabled.
     */
    public void setEditEnabled(boolean edit)
    {
        this.editEnabled = edit;
    }

    /**
     * Return whether editing cells is enabled. If set to false, no cells will be editable.
     *
     * @return Whether editing cells is enabled
     */
    public boolean isEditEnabled() 
    {
        return this.editEnabled;
    }

    /**
     * Return the array of names of the editable columns. Only isEditableColumn() should
     * be consulted on whether cells can be edited.
     *
     * @return the array of names of the editable columns
     */
    public String[] getEditableColumns()
    {
        return this.editableColumns;
    }

    /**
     * Set the array of names of the editable columns
     *
     * @param columnNames array of names of the editable columns
     */
    public void setEditableColumns(String[] columnNames)
    {
        this.editableColumns = columnNames;
    }

    /**
     * Checks all the relevent criteria for editing and returns whether the given column
     * is available for editing.
     *
     * @param columnName name to check for editing
     * @return true, if column name given can be edited
     */
    public boolean isEditableColumn(String columnName)
    {
        if(!editEnabled)
            return false;
        if(editableColumns != null)
        {
            for(int i = 0; i < editableColumns.length; i++)
                if(editableColumns[i].equalsIgnoreCase(columnName))
                    return true;
            return false;
        }
        return true;
    }

    /**
     * Return the integer value of the insertMode. May be 1, 2 or 3.
     *
     * @return integer value of insertMode
     */
    public int getInsertMode()
    {
        return this.insertMode;
    }

    /**
     * Set the integer value of insertMode. May be 1, 2 or 3.
     *
     * @param mode integer value of insertMode
     */
    public void setInsertMode(int mode)
    {
        if (mode != 1 && mode != 2 && mode != 3)
        {
            throw new IllegalArgumentException(RB.getStringResource("TableView.", "insertMode.ex.txt"));
        }
        
        this.insertMode = mode;
    }
}
