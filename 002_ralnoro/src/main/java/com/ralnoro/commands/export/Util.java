package com.ralnoro.commands.export;

/**
 * Constants of the export commands.
 */
public final class Util {

    /**
     * The character set of tab separated exports to Excel (written with a byte
     * order mark, which Excel needs to read the text as Unicode).
     */
    public static final String CHARSET_FOR_NON_HTML_EXPORT_TO_EXCEL = "UTF-16LE";

    private Util() {
    }
}
