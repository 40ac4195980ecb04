package com.ralnoro.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The AJAX controller finds the components' methods also when the web
 * application's class loader does not see the class path the server was
 * started from (embedded Tomcat run by <code>mvn exec:java</code>).
 */
public class MethodInvocationServletTest {

  @Test
  public void findsTheMethodThroughItsOwnLoaderWhenTheWebAppsLoaderMissesIt() throws Exception {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    thread.setContextClassLoader(ClassLoader.getPlatformClassLoader());
    try {
      MethodInvocationServlet servlet = new MethodInvocationServlet();
      assertEquals("servletInvocationMethod", servlet.findMethod("com.ralnoro.servlet.util.DateUtil", "servletInvocationMethod").getName());
      assertNull(servlet.findMethod("com.ralnoro.servlet.util.DateUtil", "isRelativeValue"));
      assertNull(servlet.findMethod("java.lang.Runtime", "getRuntime"));
    }
    finally {
      thread.setContextClassLoader(old);
    }
  }
}
