package com.ralnoro.servlet.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * The registry of the components of one HTTP session, by id. A component
 * puts itself there when it is written so that the AJAX calls made by its
 * page (which name it by id) find it again.
 */
public class ComponentSessionManager implements Serializable {

  /** The session attribute holding the registry. */
  public static final String SESSION_ATTRIBUTE = "com.ralnoro.servlet.util.ComponentSessionManager";
  /** How many components a session keeps; the least recently used go first. */
  public static final int MAX_COMPONENTS = 500;

  private final Map<String, Object> components = new LinkedHashMap<String, Object>(16, 0.75f, true) {
    protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
      return size() > MAX_COMPONENTS;
    }
  };

  protected ComponentSessionManager() {
  }

  /** The registry of the request's session, made on first use. */
  public static ComponentSessionManager getSessionManager(HttpServletRequest request) {
    if (request == null) {
      throw new IllegalArgumentException("A request is needed to reach the session's components");
    }
    HttpSession session = request.getSession(true);
    synchronized (session) {
      Object o = session.getAttribute(SESSION_ATTRIBUTE);
      if (o instanceof ComponentSessionManager) {
        return (ComponentSessionManager) o;
      }
      ComponentSessionManager m = new ComponentSessionManager();
      session.setAttribute(SESSION_ATTRIBUTE, m);
      return m;
    }
  }

  public synchronized Object get(String id) {
    return id == null ? null : components.get(id);
  }

  public synchronized Object put(String id, Object component) {
    if (id == null) {
      throw new IllegalArgumentException("A component needs an id to be registered");
    }
    return components.put(id, component);
  }

  public synchronized Object remove(String id) {
    return components.remove(id);
  }

  public synchronized boolean contains(String id) {
    return components.containsKey(id);
  }

  public synchronized int size() {
    return components.size();
  }
}
