package com.ralnoro.storage.jdbc.export;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.table.TableModel;

/**
 * Writes the rows of a table model as text, one line per row after a line of column names;
 * subclasses decide how the values of a line are joined.
 */
public abstract class RelationalTableModelExporter {
    private Locale m_locale = Locale.getDefault();
    private String m_lineSeparator = "\r\n";

    public String getLineSeparator() {
        return m_lineSeparator;
    }

    /** Writes one line of values (the column names or a row). */
    protected abstract void writeLine(Writer writer, String[] values) throws IOException;

    /**
     * The text of a value: raw values as they are (numbers without grouping, dates as
     * <code>yyyy-MM-dd HH:mm:ss</code>), else numbers and dates formatted for the locale; null is empty.
     */
    public String toText(Object value, boolean rawData) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            if (rawData) {
                if (value instanceof Double || value instanceof Float) {
                    double d = ((Number) value).doubleValue();
                    if (Double.isNaN(d) || Double.isInfinite(d)) {
                        return String.valueOf(d);
                    }
                    return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
                }
                return value.toString();
            }
            return NumberFormat.getNumberInstance(m_locale).format(value);
        }
        if (value instanceof Date) {
            return rawData ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format((Date) value)
                    : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, m_locale).format((Date) value);
        }
        return value.toString();
    }

    /**
     * Writes the columns (model indexes; null: all) of the rows from <code>startRow</code>,
     * <code>rowCount</code> of them (-1: to the end), of the model.
     */
    public static void writeToStream(TableModel model, Writer writer, RelationalTableModelExporter exporter,
            int[] columns, int startRow, int rowCount, boolean rawData) {
        if (columns == null) {
            columns = new int[model.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = i;
            }
        }
        int first = Math.max(0, startRow);
        int end = rowCount < 0 ? model.getRowCount() : Math.min(model.getRowCount(), first + rowCount);
        try {
            String[] line = new String[columns.length];
            for (int c = 0; c < columns.length; c++) {
                line[c] = model.getColumnName(columns[c]);
            }
            exporter.writeLine(writer, line);
            for (int r = first; r < end; r++) {
                for (int c = 0; c < columns.length; c++) {
                    line[c] = exporter.toText(model.getValueAt(r, columns[c]), rawData);
                }
                exporter.writeLine(writer, line);
            }
            writer.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
