/*
 * An empty interface that declares no constants or methods.
 */
package com.ralnoro.servlet.tbeans.olapgraphics.html;

public interface OLAPGraphCompositeStyleKeysInterface {
}
