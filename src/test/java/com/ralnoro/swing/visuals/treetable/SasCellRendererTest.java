/*
 * Renders one cell through SasCellRenderer with a given SAS format and returns the trimmed text.
 * The checks are that COMMA10.2 groups thousands and rounds to two decimals, and that a null value
 * shows as a dot.
 */
package com.ralnoro.swing.visuals.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.text.SASFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The tree table's cell renderer writes a value in its column's SAS format;
 * a missing number is a dot.
 */
public class SasCellRendererTest {

    private static String shown(String format, Object value) {
        // The column class follows the value: String for strings and Double for everything else,
        // including null, so the null case renders as a missing number.
        final Class type = value instanceof String ? String.class : Double.class;
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{value}}, new Object[] {"V"}) {
            public Class getColumnClass(int column) {
                return type;
            }
        });
        SasCellRenderer renderer = new SasCellRenderer(SASFormat.getInstance(format));
        renderer.getTableCellRendererComponent(table, value, false, false, 0, 0);
        // Trimmed, so any padding to the format's width does not affect the comparison.
        return renderer.getText().trim();
    }

    @Test
    public void valuesAreWrittenInTheirColumnsFormat() {
        assertEquals("1,234.57", shown("COMMA10.2", Double.valueOf(1234.567)));
        assertEquals(".", shown("5.1", null));
    }
}
