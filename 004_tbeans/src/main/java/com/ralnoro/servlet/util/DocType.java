/*
 * Maps a type name to its document type declaration and prints it. The names are matched
 * case-insensitively, and null or any unrecognised name gives the HTML5 declaration.
 */
package com.ralnoro.servlet.util;

import java.io.PrintWriter;

/**
 * Writes the document type declaration of a page: "html5" (the default),
 * "html.strict", "html.transitional", "xhtml.strict" or "xhtml.transitional".
 */
public final class DocType {

  public static final String HTML5 = "<!DOCTYPE html>";
  public static final String HTML_STRICT = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">";
  public static final String HTML_TRANSITIONAL = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
  public static final String XHTML_STRICT = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">";
  public static final String XHTML_TRANSITIONAL = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";

  private DocType() {
  }

  /**
   * The name is lower-cased before it is compared, so `XHTML.Strict` gives XHTML_STRICT; a name
   * such as `html4` matches nothing and falls back to HTML5.
   */
  public static String get(String type) {
    if (type == null) {
      return HTML5;
    }
    String t = type.toLowerCase();
    if (t.equals("html.strict")) {
      return HTML_STRICT;
    }
    if (t.equals("html.transitional")) {
      return HTML_TRANSITIONAL;
    }
    if (t.equals("xhtml.strict")) {
      return XHTML_STRICT;
    }
    if (t.equals("xhtml.transitional")) {
      return XHTML_TRANSITIONAL;
    }
    return HTML5;
  }

  /**
   * Prints the chosen declaration as one line.
   */
  public static void write(PrintWriter out, String type) {
    out.println(get(type));
  }
}
