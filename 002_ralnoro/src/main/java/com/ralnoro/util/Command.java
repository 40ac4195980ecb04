package com.ralnoro.util;

/**
 * An operation on a target object that can be offered in a menu, executed and undone.
 */
public interface Command extends Cloneable
{
    Object clone() throws CloneNotSupportedException;

    /** True when the command may run now. */
    boolean isExecutable();

    /** Runs the command on the target (the context it was offered in). */
    void execute(Object target);

    boolean isUndoable();

    /** Undoes the last execution. */
    void undo();

    /** The text that names the command in a menu. */
    String getText();

    void setText(String text);
}
