/*
 * Extends the commit contract with a process step that also returns an untyped Map.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

import java.util.Map;

@SASScope("ALL")
public interface SelectorProcessInterface extends SelectorCommitInterface {

    public Map  process();
}
