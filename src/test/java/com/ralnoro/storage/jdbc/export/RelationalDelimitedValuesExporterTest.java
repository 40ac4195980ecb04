package com.ralnoro.storage.jdbc.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.util.Locale;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * Delimited (tab-separated) export of a table model.
 */
public class RelationalDelimitedValuesExporterTest {

    static DefaultTableModel model() {
        return new DefaultTableModel(new Object[][] {
                { "East", Double.valueOf(1234.5), Integer.valueOf(3) },
                { "West\tCoast", Double.valueOf(10), null },
                { "Say \"hi\"", Double.valueOf(0.25), Integer.valueOf(7) } },
                new Object[] { "Region", "Sales", "Count" });
    }

    @Test
    public void writesHeaderAndRowsSeparatedByTabs() {
        StringWriter out = new StringWriter();
        RelationalTableModelExporter.writeToStream(model(), out, new RelationalDelimitedValuesExporter("\t"),
                new int[] { 0, 1, 2 }, 0, -1, true);
        assertEquals("Region\tSales\tCount\r\n"
                + "East\t1234.5\t3\r\n"
                + "\"West\tCoast\"\t10\t\r\n"
                + "\"Say \"\"hi\"\"\"\t0.25\t7\r\n", out.toString());
    }

    @Test
    public void writesChosenColumnsAndRowsFormatted() {
        StringWriter out = new StringWriter();
        RelationalDelimitedValuesExporter exporter = new RelationalDelimitedValuesExporter(",");
        exporter.setLocale(Locale.US);
        exporter.setLineSeparator("\n");
        RelationalTableModelExporter.writeToStream(model(), out, exporter, new int[] { 1, 0 }, 0, 1, false);
        assertEquals("Sales,Region\n\"1,234.5\",East\n", out.toString());
    }
}
