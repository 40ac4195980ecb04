/*
 * Export selector for OLAP data that defaults to repeating row labels and caps exportable rows at
 * the tuple count of the data set's row axis. getMaxNrows falls back to MAX_NROWS when dataModel
 * is not an OLAPDataSetInterface, when the metadata or the axis is null, or when the lookup throws
 * OLAPException.
 */
package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;

@SASScope("ALL")
public class OLAPExportSelectorAdapter extends BaseExportSelectorAdapter
		implements OLAPExportSelectorInterface {
    protected boolean isRepeatRowLabels;

    public OLAPExportSelectorAdapter() {
        super();
        // Repeating row labels is on for every new instance until a caller turns it off.
        setIsRepeatRowLabels(true);
    }
  
    public boolean isRepeatRowLabels() {
        return isRepeatRowLabels ;
    }
    
    public void setIsRepeatRowLabels(boolean isRepeatRowLabels) {
        this.isRepeatRowLabels = isRepeatRowLabels;
    }
    
    @SASScope
    public int getMaxNrows() {
        int returnVal = ExportSelectorInterface.MAX_NROWS;
        if(dataModel instanceof OLAPDataSetInterface) {
            ResultSetMetadataInterface metaData = null;
            AxisInterface axis = null;
            try {
                metaData = ((OLAPDataSetInterface)dataModel).getResultSetMetadata();
                if(metaData != null) {
                    // axis 1 is the row axis
                    axis = metaData.getAxis(1);
                    if(axis != null) {
                        // The tuple count replaces MAX_NROWS outright: a row axis with 250 tuples
                        // yields 250, whether that is above or below MAX_NROWS.
                        returnVal = axis.getTupleCount();
                    }
                }
            } catch (OLAPException e) {
                // IGNORE
            }
        }
        return returnVal;
    }
}
