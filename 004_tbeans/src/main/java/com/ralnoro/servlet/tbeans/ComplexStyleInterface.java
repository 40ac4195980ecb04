package com.ralnoro.servlet.tbeans;

import java.util.Map;

/**
 * A component whose parts are styled through a map of style keys to
 * {@link ImmutableStyleInfo} values.
 */
public interface ComplexStyleInterface {

  Map getStyleMap();
}
