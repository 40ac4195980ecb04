/*
 * Holds the attribute key for autosizing column headers in XLSX export.
 */
package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface XLSXExportCommandsAttributeNames {
    public static final String AUTOSIZE_COLUMN_HEADERS = "autosizeColumnHeaders";
}
