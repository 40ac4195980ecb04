package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.codepolicy.SASScope;

/**
 * The ESRIElement Class holds the unique ID, the layer and the
 * value of a single map element in public fields.
 */
@SASScope
public class ESRIElement {
  public String uniqueID;
  public String layer;
  public Object value;

//************************************************
// PUBLIC METHODS
//************************************************

  /**
   * @sas Prints a String representation of the ESRIElement Class.
   */
  public String toString() {
    return
      "uniqueID: " + uniqueID + "\n" +
      "layer: " + layer + "\n" +
      "value: " + value;
  }
}
