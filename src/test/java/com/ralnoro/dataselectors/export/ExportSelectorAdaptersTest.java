package com.ralnoro.dataselectors.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.storage.olap.embedded.SalesDataSet;

import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The export options: the relational adapter offers the columns of its table
 * model and turns the row range into a start row and a row count; the OLAP adapter counts
 * the tuples of the row axis.
 */
public class ExportSelectorAdaptersTest {

    @Test
    public void relationalOptionsOfferTheColumnsAndARowRange() {
        RelationalExportSelectorAdapter options = new RelationalExportSelectorAdapter();
        options.setDataModel(new DefaultTableModel(new Object[][] {{"a", 1}, {"b", 2}, {"c", 3}, {"d", 4}},
            new Object[] {"Name", "Count"}));
        List columns = options.getAvailableColumns();
        assertEquals(2, columns.size());
        // Each column comes as a String array whose first element is the column name; the other
        // elements are pinned as they stand.
        assertArrayEquals(new String[] {"Count", "1", "CategoryItemType.gif", "CategoryItemType_disabled.gif"},
            (String[])columns.get(1));
        assertEquals(ExportSelectorInterface.EXCEL_TSV_OUTPUT_TYPE, options.getOutputType());
        assertTrue(options.isFormattedData());

        // all rows by default
        assertEquals(0, options.getStartRow());
        assertEquals(4, options.getNRows());

        // rows 2 to 3, counted from 1, in either order
        options.setIncludeRows(ExportSelectorInterface.PARTIAL_ROWS);
        // From 3 and to 2 are counted from 1 and taken in either order, giving zero-based start
        // row 1 and a count of 2.
        options.setFromRowCount(3);
        options.setToRowCount(2);
        assertEquals(1, options.getStartRow());
        assertEquals(2, options.getNRows());

        // a range past the last row stops at it
        options.setFromRowCount(3);
        // On 4 rows, from 3 to 99 gives start row 2, and the count is capped at 4 - 2 = 2.
        options.setToRowCount(99);
        assertEquals(2, options.getStartRow());
        assertEquals(2, options.getNRows());
    }

    @Test
    public void olapOptionsCountTheRowAxisTuples() throws Exception {
        OLAPExportSelectorAdapter options = new OLAPExportSelectorAdapter();
        // With no data set yet, the maximum falls back to MAX_NROWS.
        assertEquals(ExportSelectorInterface.MAX_NROWS, options.getMaxNrows(), "no data set yet");
        options.setDataModel(SalesDataSet.salesByState()); // NC, SC and the total on the rows
        assertEquals(3, options.getMaxNrows());
        assertEquals(3, options.getNRows());
        assertTrue(options.isRepeatRowLabels());
    }
}
