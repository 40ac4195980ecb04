package com.ralnoro.commands;

import com.ralnoro.entities.AttributeSetException;

/**
 * A command whose inputs are set as named attributes (usually its bean
 * properties) before it is executed. Actions copy their values into the
 * command through {@link #setAttribute(String, Object)}.
 */
public interface DynamicAttributeCommandInterface {

    /**
     * Runs the command.
     * @param arg an optional argument, usually null
     */
    public void execute(Object arg);

    /**
     * Reverses the last execution, when the command can do so.
     */
    public void undo();

    /**
     * @return whether the command may be executed now
     */
    public boolean isExecutable();

    /**
     * Sets a named input of the command.
     * @param name the attribute (property) name
     * @param value the value
     * @throws AttributeSetException when the value can't be set
     */
    public void setAttribute(String name, Object value) throws AttributeSetException;

    /**
     * @param name the attribute name
     * @return the value of the attribute, or null
     */
    public Object getAttribute(String name);

    /** @return the display name of the command */
    public String getName();

    /** @param name the display name of the command */
    public void setName(String name);
}
