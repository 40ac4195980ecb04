package com.ralnoro.servlet.commands.jdbc.export;

/**
 * Settings of the export of the web views to Excel.
 */
public final class Util {

  /** The character set of the HTML a view writes for Excel. */
  public static final String CHARSET_FOR_HTML_EXPORT_TO_EXCEL = "UTF-8";

  private Util() {
  }
}
