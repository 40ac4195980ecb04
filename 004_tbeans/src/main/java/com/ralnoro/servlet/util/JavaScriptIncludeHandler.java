package com.ralnoro.servlet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Writes the <code>script</code> tags that a component's JavaScript needs,
 * once per request. Each alias (such as "DATEPICKER") names a list of script
 * files, read from <code>JavaScriptIncludes.properties</code> beside this
 * class (<code>ALIAS=file1.js,file2.js</code>); an alias missing there uses
 * the common script and <code>sas_&lt;alias in lower case&gt;.js</code>.
 * Components register the alias they use with {@link #addAlias(Class, String)}.
 */
public final class JavaScriptIncludeHandler {

  /** The request attribute that records the scripts already written. */
  public static final String INCLUDED_ATTRIBUTE = "com.ralnoro.servlet.util.JavaScriptIncludeHandler.included";
  public static final String COMMON_SCRIPT = "sas_Common.js";

  private static final Map<String, List<String>> aliasFiles = new ConcurrentHashMap<String, List<String>>();
  private static final Map<String, Set<String>> aliasClasses = new ConcurrentHashMap<String, Set<String>>();

  static {
    Properties p = new Properties();
    try {
      InputStream in = JavaScriptIncludeHandler.class.getResourceAsStream("JavaScriptIncludes.properties");
      if (in != null) {
        try {
          p.load(in);
        }
        finally {
          in.close();
        }
      }
    }
    catch (IOException e) {
      // no table: every alias uses the default files
    }
    for (String alias : p.stringPropertyNames()) {
      List<String> files = new ArrayList<String>();
      for (String f : p.getProperty(alias).split(",")) {
        if (f.trim().length() > 0) {
          files.add(f.trim());
        }
      }
      aliasFiles.put(alias.toUpperCase(), files);
    }
  }

  private JavaScriptIncludeHandler() {
  }

  /** Records that the class uses the scripts of the alias. */
  public static void addAlias(Class componentClass, String alias) {
    Set<String> classes = aliasClasses.get(alias);
    if (classes == null) {
      classes = Collections.synchronizedSet(new LinkedHashSet<String>());
      aliasClasses.put(alias, classes);
    }
    classes.add(componentClass.getName());
  }

  /** The script files of the alias, in the order they are to be included. */
  public static List<String> getScriptFiles(String alias) {
    List<String> files = aliasFiles.get(alias.toUpperCase());
    if (files == null) {
      files = new ArrayList<String>();
      files.add(COMMON_SCRIPT);
      files.add("sas_" + alias.toLowerCase() + ".js");
    }
    return files;
  }

  /**
   * Writes a <code>script</code> tag for each file of the alias that was not
   * yet written for this request.
   */
  public static void writeIncludes(PrintWriter out, String alias, HttpServletRequest request) throws IOException {
    Set<String> done = null;
    if (request != null) {
      Object o = request.getAttribute(INCLUDED_ATTRIBUTE);
      if (o instanceof Set) {
        done = (Set<String>) o;
      }
      else {
        done = new HashSet<String>();
        request.setAttribute(INCLUDED_ATTRIBUTE, done);
      }
    }
    String location = ComponentPropertyManager.getInstance(request).getScriptLocation();
    for (String file : getScriptFiles(alias)) {
      if (done != null && !done.add(file)) {
        continue;
      }
      out.println("<script type=\"text/javascript\" src=\"" + location + file + "\"></script>");
    }
  }

  /** The tag that opens an inline script. */
  public static String getStartScript() {
    return "<script type=\"text/javascript\">";
  }

  /** The tag that closes an inline script; the argument is not used. */
  public static String getEndScript(String unused) {
    return "</script>";
  }
}
