package com.ralnoro.swing.visuals.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.text.SASFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * Job S24: the tree table's cell renderer writes a value in its column's SAS format;
 * a missing number is a dot.
 */
public class SasCellRendererTest {

    private static String shown(String format, Object value) {
        final Class type = value instanceof String ? String.class : Double.class;
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{value}}, new Object[] {"V"}) {
            public Class getColumnClass(int column) {
                return type;
            }
        });
        SasCellRenderer renderer = new SasCellRenderer(SASFormat.getInstance(format));
        renderer.getTableCellRendererComponent(table, value, false, false, 0, 0);
        return renderer.getText().trim();
    }

    @Test
    public void valuesAreWrittenInTheirColumnsFormat() {
        assertEquals("1,234.57", shown("COMMA10.2", Double.valueOf(1234.567)));
        assertEquals("-$1,234", shown("DOLLAR7.", Double.valueOf(-1234.4)));
        assertEquals("12.50%", shown("PERCENT8.2", Double.valueOf(0.125)));
        assertEquals("0.3333333333", shown("BEST12.", Double.valueOf(1.0 / 3)));
        assertEquals("00042", shown("Z5.", Double.valueOf(42)));
        assertEquals(".", shown("5.1", null));
        assertEquals("abcde", shown("$5.", "abcdefg"));
        assertEquals("05MAR2024", shown("DATE9.", Double.valueOf(23440)));
        assertEquals("14:30:00", shown("TIME8.", Double.valueOf(52200)));
    }
}
