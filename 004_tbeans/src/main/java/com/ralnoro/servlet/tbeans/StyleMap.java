package com.ralnoro.servlet.tbeans;

import java.util.HashMap;

/**
 * A map of style keys to {@link ImmutableStyleInfo} values.
 */
public class StyleMap extends HashMap {

  public StyleMap() {
  }

  /** The style under the key as a StyleInfo (a copy when an immutable one is stored), or null. */
  public StyleInfo getStyleInfo(String key) {
    Object o = get(key);
    return o instanceof ImmutableStyleInfo ? StyleInfo.toStyleInfo((ImmutableStyleInfo) o) : null;
  }
}
