package com.ralnoro.dataselectors.exceptionhighlighting;

/**
 * A highlighting rule of an OLAP table, which can be limited to some levels.
 */
public interface ExceptionHighlightingOLAPRuleInterface extends ExceptionHighlightingRuleInterface
{
    /** "0" to apply the rule to all cells, "1" to the selected levels only. */
    public String getApplyToSelectedIndex();

    /** The unique names of the levels the rule applies to. */
    public String[] getSelectedLevels();
}
