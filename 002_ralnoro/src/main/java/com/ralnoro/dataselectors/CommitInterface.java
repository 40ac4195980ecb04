/*
 * Declares one commit operation that takes no arguments and returns nothing.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface CommitInterface {
    public void commit();
}
