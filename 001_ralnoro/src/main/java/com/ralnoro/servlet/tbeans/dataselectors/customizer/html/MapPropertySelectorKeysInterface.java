/*
 * An empty interface with no constants or methods of its own.
 */
package com.ralnoro.servlet.tbeans.dataselectors.customizer.html;

public interface MapPropertySelectorKeysInterface {
}
