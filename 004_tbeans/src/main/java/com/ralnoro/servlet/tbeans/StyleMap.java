package com.ralnoro.servlet.tbeans;

import com.ralnoro.util.MapWithDefaults;

import java.util.HashMap;
import java.util.Map;

/**
 * The style map of a component: style keys to styles, falling back to a map
 * of default styles. Defaults are shared {@link ImmutableStyleInfo}s; the
 * first time one is read, the map keeps and returns a mutable
 * {@link StyleInfo} copy of it, so what callers read can be cast to
 * StyleInfo and changed without touching the defaults.
 */
public class StyleMap extends MapWithDefaults {

  public StyleMap() {
    super(new HashMap());
  }

  public StyleMap(Map defaults) {
    super(defaults);
  }

  public Object get(Object key) {
    Object value = super.get(key);
    if (value instanceof ImmutableStyleInfo && !(value instanceof StyleInfo)) {
      value = new StyleInfo((ImmutableStyleInfo) value);
      getInternalMap().put(key, value);
    }
    return value;
  }
}
