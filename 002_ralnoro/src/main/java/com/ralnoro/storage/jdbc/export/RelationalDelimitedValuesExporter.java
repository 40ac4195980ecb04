package com.ralnoro.storage.jdbc.export;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes values separated by a delimiter (e.g. a tab, or a comma). A value that holds the
 * delimiter, a double quote or a line break is put in double quotes, its quotes doubled.
 */
public class RelationalDelimitedValuesExporter extends RelationalTableModelExporter {
    private final String m_delimiter;

    public RelationalDelimitedValuesExporter(String delimiter) {
        if (delimiter == null || delimiter.length() == 0) {
            throw new IllegalArgumentException("The delimiter must not be empty");
        }
        m_delimiter = delimiter;
    }

    protected void writeLine(Writer writer, String[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                writer.write(m_delimiter);
            }
            writer.write(quote(values[i]));
        }
        writer.write(getLineSeparator());
    }

    /** The value as written: quoted when it holds the delimiter, a quote or a line break. */
    public String quote(String value) {
        if (value == null) {
            return "";
        }
        if (value.indexOf(m_delimiter) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
                || value.indexOf('\r') >= 0) {
            return '"' + value.replace("\"", "\"\"") + '"';
        }
        return value;
    }
}
