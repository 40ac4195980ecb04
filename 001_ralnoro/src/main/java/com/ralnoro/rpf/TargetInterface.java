package com.ralnoro.rpf;

import com.ralnoro.rpf.data.DataVector;

/**
 * Something a rule acts on when its condition holds, e.g. a cell renderer that highlights
 * the cell with the rule's action.
 */
public interface TargetInterface {

    /** Called when <code>rule</code>, which names this target, holds for <code>data</code>. */
    void applyRule(RuleInterface rule, DataVector data);
}
