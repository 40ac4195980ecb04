/*
 * Extends the export selector contract with a read/write flag for repeating row labels in OLAP
 * output.
 */
package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface OLAPExportSelectorInterface extends ExportSelectorInterface {
    
    public boolean isRepeatRowLabels();

    public void setIsRepeatRowLabels(boolean isRepeatRowLabels);
}
