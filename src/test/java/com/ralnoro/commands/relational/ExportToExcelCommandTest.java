package com.ralnoro.commands.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.swing.visuals.tableview.TableView;

import java.io.StringWriter;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * Export to Excel of a table view: the columns in the view's order, tab-separated, a value
 * holding a tab or quotes put in quotes, and only the rows asked for.
 */
public class ExportToExcelCommandTest {

    @Test
    public void writesTheViewColumnsAndTheChosenRows() {
        TableView table = new TableView(new DefaultTableModel(new Object[][] {
                { "East", Double.valueOf(1234.5), Integer.valueOf(3) },
                { "West\tCoast", Double.valueOf(10), null },
                { "Say \"hi\"", Double.valueOf(0.25), Integer.valueOf(7) } },
                new Object[] { "Region", "Sales", "Count" }));
        // Moving model column 2 to view position 0 puts Count first, so the expected header proves
        // the export follows the view's column order rather than the model's.
        table.moveColumn(2, 0);
        ExportToExcelCommand export = new ExportToExcelCommand("export", "com.ralnoro.actionprovider.SwingAction");
        // Start row 1 with a count of 2 skips East, and the null Count in the West row comes out
        // as an empty field before the first tab.
        export.setExportStartRow(1);
        export.setExportRowCount(2);
        StringWriter out = new StringWriter();
        export.writeToStream(table, out);
        assertEquals("Count\tRegion\tSales\r\n"
                + "\t\"West\tCoast\"\t10\r\n"
                + "7\t\"Say \"\"hi\"\"\"\t0.25\r\n", out.toString());
    }
}
