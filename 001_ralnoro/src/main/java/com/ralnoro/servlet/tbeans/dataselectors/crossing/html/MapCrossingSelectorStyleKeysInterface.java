/*
 * An empty interface: it declares no constants and no methods.
 */
package com.ralnoro.servlet.tbeans.dataselectors.crossing.html;

public interface MapCrossingSelectorStyleKeysInterface {
}
