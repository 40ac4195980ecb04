/*
 * Gives a selector a single close operation that takes and returns nothing.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

@SASScope
public interface SelectorCloseInterface
{

   public void close();
}
