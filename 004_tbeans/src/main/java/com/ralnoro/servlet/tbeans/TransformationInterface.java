package com.ralnoro.servlet.tbeans;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * A component that renders itself as HTML for one request: it is given the
 * request and response, set up, and written with {@link #write(PrintWriter)}.
 */
public interface TransformationInterface {

  String getId();

  void setId(String id);

  HttpServletRequest getRequest();

  void setRequest(HttpServletRequest request);

  HttpServletResponse getResponse();

  void setResponse(HttpServletResponse response);

  Locale getLocale();

  void setLocale(Locale locale);

  boolean isVisible();

  void setVisible(boolean visible);

  void write(PrintWriter out) throws IOException;
}
