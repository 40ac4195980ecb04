package com.ralnoro.swing.dataselectors.editors;

/**
 * Marks an editor of an expression value of a filter test (a value the user types as an expression); a filter model hands the
 * editor the test to edit and reads the changes back.
 */
public interface ExpressionValueEditorInterface
{
}
