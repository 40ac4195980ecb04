package com.ralnoro.servlet.tbeans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Fills in the HTML templates of composite components.
 * <p>Template syntax: <code>%KEY</code> is replaced by the value of KEY (an
 * empty string when it has none); <code>%KEY(text)</code> writes the text,
 * itself a template, only when KEY has a non-empty value, and the text may be
 * put in double quotes: <code>%KEY("&lt;td&gt;%KEY&lt;/td&gt;")</code>;
 * <code>%%</code> is a percent sign, and a percent sign that no name follows
 * stays as it is.</p>
 * <p>Template files are read from the web application's
 * <code>/WEB-INF/templates/</code> when present, else from the classpath:
 * beside the component's class (or one of its superclasses), else from
 * <code>com/ralnoro/servlet/tbeans/templates/</code>.</p>
 */
public final class TemplateSupport {

  public static final String TEMPLATE_RESOURCE_PATH = "/com/ralnoro/servlet/tbeans/templates/";
  public static final String WEB_TEMPLATE_PATH = "/WEB-INF/templates/";

  private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();
  private static final String NONE = "\u0000";

  private TemplateSupport() {
  }

  /** Writes the composite's template (or the given template) with its values filled in. */
  public static void writeTemplate(BaseCompositeTransformation composite, String template, PrintWriter out) throws IOException {
    out.print(applyTemplate(composite, template));
  }

  /** Returns the composite's template (or the given template) with its values filled in. */
  public static String applyTemplate(final BaseCompositeTransformation composite, String template) throws IOException {
    String t = template != null ? template : findTemplate(composite);
    final Map<String, String> rendered = new HashMap<String, String>();
    final IOException[] failure = new IOException[1];
    String result;
    if (t == null) {
      StringBuilder sb = new StringBuilder();
      for (Iterator i = composite.getComponents().keySet().iterator(); i.hasNext(); ) {
        String html = resolve(composite, (String) i.next(), rendered, failure);
        if (html != null) {
          sb.append(html).append('\n');
        }
      }
      result = sb.toString();
    }
    else {
      result = format(t, new Function<String, String>() {
        public String apply(String key) {
          return resolve(composite, key, rendered, failure);
        }
      });
    }
    if (failure[0] != null) {
      throw failure[0];
    }
    return result;
  }

  private static String resolve(BaseCompositeTransformation c, String key, Map<String, String> rendered, IOException[] failure) {
    HashMap dict = c.getTemplateDictionary();
    if (dict != null && dict.containsKey(key)) {
      Object v = dict.get(key);
      return v == null ? null : v.toString();
    }
    TransformationInterface comp = c.getComponent(key);
    if (comp != null) {
      if (rendered.containsKey(key)) {
        return rendered.get(key);
      }
      String html = null;
      if (comp.isVisible()) {
        if (comp.getRequest() == null) {
          comp.setRequest(c.getRequest());
        }
        if (comp.getResponse() == null) {
          comp.setResponse(c.getResponse());
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
          comp.write(pw);
        }
        catch (IOException e) {
          failure[0] = e;
        }
        pw.flush();
        html = sw.toString();
      }
      rendered.put(key, html);
      return html;
    }
    if (c instanceof ComplexStyleInterface) {
      Map styles = ((ComplexStyleInterface) c).getStyleMap();
      Object s = styles == null ? null : styles.get(key);
      if (s instanceof ImmutableStyleInfo) {
        return ((ImmutableStyleInfo) s).getClassid();
      }
    }
    if ("ID".equals(key) || "COMPONENT_ID".equals(key)) {
      return c.getId();
    }
    return null;
  }

  /** The template of the composite: its literal template, its template file, or its default template. */
  public static String findTemplate(BaseCompositeTransformation c) {
    if (c.getTemplate() != null) {
      return c.getTemplate();
    }
    String file = c.getTemplateFileName();
    if (file == null && c.getTemplateKey() != null) {
      file = c.getTemplateKey().replace("_", "") + ".html";
    }
    if (file != null) {
      String t = loadTemplate(c.getRequest(), c.getClass(), file);
      if (t != null) {
        return t;
      }
    }
    return c.getDefaultTemplate();
  }

  /** Returns the text of the named template file, or null when there is none. */
  public static String getTemplate(HttpServletRequest request, String name) {
    return loadTemplate(request, TemplateSupport.class, name);
  }

  private static String loadTemplate(HttpServletRequest request, Class owner, String name) {
    if (name == null) {
      return null;
    }
    if (request != null) {
      try {
        ServletContext sc = request.getServletContext();
        InputStream in = sc == null ? null : sc.getResourceAsStream(WEB_TEMPLATE_PATH + name);
        if (in != null) {
          return read(in);
        }
      }
      catch (RuntimeException | IOException e) {
        // no web application resource: fall back to the classpath
      }
    }
    String cacheKey = owner.getName() + "|" + name;
    String t = cache.get(cacheKey);
    if (t == null) {
      t = NONE;
      try {
        InputStream in = null;
        for (Class k = owner; k != null && in == null; k = k.getSuperclass()) {
          in = k.getResourceAsStream(name);
        }
        if (in == null) {
          in = TemplateSupport.class.getResourceAsStream(TEMPLATE_RESOURCE_PATH + name);
        }
        if (in != null) {
          t = read(in);
        }
      }
      catch (IOException e) {
        t = NONE;
      }
      cache.put(cacheKey, t);
    }
    return t == NONE || NONE.equals(t) ? null : t;
  }

  private static String read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0; ) {
        bos.write(buf, 0, n);
      }
      return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
    finally {
      in.close();
    }
  }

  /** Fills in a template with the values that the resolver gives for its keys. */
  public static String format(String template, Function<String, String> resolver) {
    StringBuilder out = new StringBuilder(template.length() + 256);
    int n = template.length();
    int i = 0;
    while (i < n) {
      char ch = template.charAt(i);
      if (ch != '%') {
        out.append(ch);
        i++;
        continue;
      }
      if (i + 1 < n && template.charAt(i + 1) == '%') {
        out.append('%');
        i += 2;
        continue;
      }
      int j = i + 1;
      while (j < n && (Character.isLetterOrDigit(template.charAt(j)) || template.charAt(j) == '_')) {
        j++;
      }
      if (j == i + 1 || !Character.isLetter(template.charAt(i + 1)) && template.charAt(i + 1) != '_') {
        out.append('%');
        i++;
        continue;
      }
      String key = template.substring(i + 1, j);
      String value = resolver.apply(key);
      if (j < n && template.charAt(j) == '(') {
        int end;
        String inner;
        if (j + 1 < n && template.charAt(j + 1) == '"') {
          end = template.indexOf("\")", j + 2);
          if (end < 0) {
            end = n;
            inner = template.substring(j + 2);
          }
          else {
            inner = template.substring(j + 2, end);
            end += 2;
          }
        }
        else {
          int depth = 1;
          int k = j + 1;
          while (k < n && depth > 0) {
            char c = template.charAt(k);
            if (c == '(') {
              depth++;
            }
            else if (c == ')') {
              depth--;
            }
            k++;
          }
          inner = template.substring(j + 1, depth == 0 ? k - 1 : k);
          end = k;
        }
        if (value != null && value.length() > 0) {
          out.append(format(inner, resolver));
        }
        i = end;
      }
      else {
        if (value != null) {
          out.append(value);
        }
        i = j;
      }
    }
    return out.toString();
  }
}
