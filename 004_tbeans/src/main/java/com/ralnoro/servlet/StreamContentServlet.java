package com.ralnoro.servlet;

import com.ralnoro.servlet.util.BaseUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * Streams content that a component left in the session (mapped to
 * <code>/StreamContentServlet</code>): the request parameter
 * <code>CONTENT_KEY</code> names it, and the session holds its bytes, content
 * type, disposition and whether to dispose of it under the attributes
 * <code>sas_StreamContentServlet_ContentBytes</code>,
 * <code>..._ContentType</code>, <code>..._ContentDisposition</code> and
 * <code>..._DisposeContents</code> followed by the key. Content marked
 * "true" for disposal is removed from the session once sent. A request with
 * <code>NOOP=true</code> is answered with no content.
 */
public class StreamContentServlet extends HttpServlet {

  public static final String NOOP_PARAMETER = "NOOP";

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if ("true".equalsIgnoreCase(request.getParameter(NOOP_PARAMETER))) {
      response.setStatus(HttpServletResponse.SC_NO_CONTENT);
      return;
    }
    String key = request.getParameter(BaseUtil.CONTENT_KEY_PARAMETER);
    HttpSession session = request.getSession(false);
    Object content = (key == null || session == null) ? null : session.getAttribute(BaseUtil.CONTENT_BYTES_ATTRIBUTE + key);
    if (content == null) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No content " + (key == null ? "" : key) + " in the session");
      return;
    }
    byte[] bytes = content instanceof byte[] ? (byte[]) content : content.toString().getBytes(StandardCharsets.UTF_8);
    Object type = session.getAttribute(BaseUtil.CONTENT_TYPE_ATTRIBUTE + key);
    Object disposition = session.getAttribute(BaseUtil.CONTENT_DISPOSITION_ATTRIBUTE + key);
    Object dispose = session.getAttribute(BaseUtil.DISPOSE_CONTENTS_ATTRIBUTE + key);
    if ("true".equalsIgnoreCase(String.valueOf(dispose))) {
      session.removeAttribute(BaseUtil.CONTENT_BYTES_ATTRIBUTE + key);
      session.removeAttribute(BaseUtil.CONTENT_TYPE_ATTRIBUTE + key);
      session.removeAttribute(BaseUtil.CONTENT_DISPOSITION_ATTRIBUTE + key);
      session.removeAttribute(BaseUtil.DISPOSE_CONTENTS_ATTRIBUTE + key);
    }
    String contentType = type == null ? null : type.toString();
    if (contentType == null || contentType.length() == 0) {
      contentType = getServletContext().getMimeType(key);
    }
    response.setContentType(contentType == null ? "application/octet-stream" : contentType);
    if (disposition != null && disposition.toString().length() > 0) {
      response.setHeader("Content-Disposition", disposition.toString());
    }
    // the same key is given new content (a redrawn chart), so it is not cached
    response.setHeader("Cache-Control", "no-cache, no-store");
    response.setContentLength(bytes.length);
    OutputStream out = response.getOutputStream();
    out.write(bytes);
    out.flush();
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet(request, response);
  }
}
