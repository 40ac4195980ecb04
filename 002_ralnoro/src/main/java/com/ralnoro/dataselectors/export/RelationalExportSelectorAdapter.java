/*
 * Export selector for table-shaped data. It keeps the caller's chosen column indexes and displayed
 * column indexes, holds the viewer only weakly, lists the model's columns as four-string entries
 * for a picker, and caps exportable rows at the model's row count. The column list and the row cap
 * depend on dataModel being a TableModel; otherwise the list is empty and the cap stays MAX_NROWS.
 */
package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.ListFactory;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.table.TableModel;

@SASScope("ALL")
public class RelationalExportSelectorAdapter extends BaseExportSelectorAdapter
		implements ExportSelectorInterface, ExportColumnsInterface {
    /**
     * Stored as given, not copied, so later changes to the caller's array show through getColumns.
     */
    private int[] columns;

    /**
     * A weak reference, so this selector does not keep the viewer alive; getViewer returns null
     * once the viewer is collected or if it was never set.
     */
    private WeakReference viewer;
    
    private int[] currentlyDisplayedColumnIndexes;

    public RelationalExportSelectorAdapter() {
        super();
    }

    public void setColumns(int[] columns) {
        this.columns = columns;
    }

    public int[] getColumns() {
        return columns;
    }

    public List getAvailableColumns() {
        List ret = ListFactory.newList();

        if (dataModel instanceof TableModel) {
            int nColumns = ((TableModel)dataModel).getColumnCount();
            for (int ii = 0; ii < nColumns; ii++) {
                // Each entry holds the column name, the index as a string and two image names; for
                // example, column 2 named "Sales" gives {"Sales", "2", "CategoryItemType.gif",
                // "CategoryItemType_disabled.gif"}.
                String[] quad = this.getQuadruplet(((TableModel)dataModel).getColumnName(ii), Integer.toString(ii), "CategoryItemType.gif", "CategoryItemType_disabled.gif");
                ret.add(quad);
            }
        } 
        return ret;
    }
    
    private String[] getQuadruplet(String text, String value, String image, String disabledImage) {
        String[] ret = null;
        ret = new String[4];
        ret[0] = text;
        ret[1] = value;
        ret[2] = image;
        ret[3] = disabledImage;
        return ret;
    }
    
    @SuppressWarnings("unused")
    private String[] getPair(String text, String value) {
        String[] ret = null;
        ret = new String[2];
        ret[0] = text;
        ret[1] = value;
        return ret;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.dataselectors.export.ExportColumnsInterface#setViewer(java.lang.Object)
     */
    public void setViewer(Object viewer) {
    	// Passing null still creates a wrapper, so getViewer then returns null rather than
    	// failing.
    	this.viewer = new WeakReference(viewer);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.dataselectors.export.ExportColumnsInterface#getViewer()
     */
    public Object getViewer() {
    	return viewer != null ? viewer.get() : null;
    }
	
	/* (non-Javadoc)
	 * @see com.ralnoro.dataselectors.export.ExportColumnsInterface#getCurrentlyDisplayedColumnIndexes()
	 */
	public int[] getCurrentlyDisplayedColumnIndexes() {
		return currentlyDisplayedColumnIndexes;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.dataselectors.export.ExportColumnsInterface#setCurrentlyDisplayedColumnIndexes(int[])
	 */
	public void setCurrentlyDisplayedColumnIndexes(int[] currentlyDisplayedColumnIndexes) {
		this.currentlyDisplayedColumnIndexes = currentlyDisplayedColumnIndexes;
    }
	
    @SASScope
    public int getMaxNrows() {
        int returnVal = ExportSelectorInterface.MAX_NROWS;
        if(dataModel instanceof TableModel) {
        	// The row count replaces MAX_NROWS even when it is larger: a model with 40 rows gives
        	// 40.
        	returnVal = ((TableModel)dataModel).getRowCount();
        }
        return returnVal;
    }

}
