package com.ralnoro.servlet.tbeans.features;

import java.util.ArrayList;

/**
 * The features (optional behaviours, such as AJAX row selection or image
 * map handling) attached to a component.
 */
public class FeatureList extends ArrayList {

  /** The first feature that is an instance of the class (or interface), or null. */
  public Object find(Class type) {
    for (Object feature : this) {
      if (type.isInstance(feature)) {
        return feature;
      }
    }
    return null;
  }
}
