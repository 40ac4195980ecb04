package com.ralnoro.servlet.util;

import com.ralnoro.servlet.tbeans.BaseTransformation;

import java.io.IOException;
import java.io.PrintWriter;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Writes what every page with components needs once: the common script
 * (with the helper functions of the components' scripts), the base URLs
 * the scripts use and the request's locale.
 */
public final class Components {

  private Components() {
  }

  public static void init(PrintWriter out, HttpServletRequest request) throws IOException {
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", request);
    ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(request);
    String context = (request == null || request.getContextPath() == null) ? "" : request.getContextPath();
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("var sas_contextPath = '" + BaseTransformation.escapeJavaScript(context) + "';");
    out.println("var sas_imageLocation = '" + BaseTransformation.escapeJavaScript(cpm.getImageLocation()) + "';");
    out.println("var sas_ajaxControllerURL = '" + BaseTransformation.escapeJavaScript(context + BaseUtil.DEFAULT_AJAX_CONTROLLER_URL) + "';");
    if (request != null && request.getLocale() != null) {
      // the locale the components write their values in (month names of the pickers' dates)
      out.println("var sas_locale = '" + BaseTransformation.escapeJavaScript(request.getLocale().toLanguageTag()) + "';");
    }
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
