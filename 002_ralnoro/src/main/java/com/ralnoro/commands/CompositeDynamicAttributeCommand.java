package com.ralnoro.commands;

import com.ralnoro.entities.AttributeSetException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A command made of other commands, run in order by {@link #apply(Object)}.
 * An attribute set on the composite is passed to each part that takes it.
 * When a part fails, apply returns {@link #FAILED} and the caller may
 * {@link #undo()} the parts that had run.
 */
public class CompositeDynamicAttributeCommand implements DynamicAttributeCommandInterface {

    /** Return code of apply when every part ran. */
    public static final int SUCCEEDED = 0;
    /** Return code of apply when a part failed. */
    public static final int FAILED = 1;

    private String name;
    private final List commands = new ArrayList(3);
    /**
     * Holds only the parts that finished in the last apply, in run order, so undo can walk it
     * backwards.
     */
    private final List executed = new ArrayList(3);
    /**
     * Set when a part throws during apply, null after a clean run; execute rethrows it.
     */
    private RuntimeException failure;

    public CompositeDynamicAttributeCommand(String name) {
        this.name = name;
    }

    /** Adds a part; parts run in the order they were added. */
    public void addCommand(DynamicAttributeCommandInterface command) {
        // Null parts are dropped, so the loops below never meet a null part.
        if (command != null) {
            commands.add(command);
        }
    }

    /**
     * @return the names of the attributes that the parts take: their writable
     * bean properties
     */
    public Collection getCommandAttributeNames() {
        Set names = new LinkedHashSet();
        for (int i = 0; i < commands.size(); i++) {
            try {
                // A name taken by several parts appears once, in the order first met, because the
                // set is linked.
                BeanInfo bi = Introspector.getBeanInfo(commands.get(i).getClass());
                PropertyDescriptor[] pds = bi.getPropertyDescriptors();
                for (int j = 0; j < pds.length; j++) {
                    if (pds[j].getWriteMethod() != null) {
                        names.add(pds[j].getName());
                    }
                }
            } catch (IntrospectionException ie) {
                // the part takes no properties
            }
        }
        // The caller gets a copy; changing it changes no part.
        return Collections.synchronizedList(new ArrayList(names));
    }

    /**
     * Sets the attribute on every part that has a property of that name.
     */
    public void setAttribute(String attributeName, Object value) throws AttributeSetException {
        for (int i = 0; i < commands.size(); i++) {
            DynamicAttributeCommandInterface command = (DynamicAttributeCommandInterface)commands.get(i);
            // Parts without a writable property of this name are skipped. An AttributeSetException
            // stops the loop, leaving earlier parts already set.
            if (hasWritableProperty(command, attributeName)) {
                command.setAttribute(attributeName, value);
            }
        }
    }

    public Object getAttribute(String attributeName) {
        for (int i = 0; i < commands.size(); i++) {
            Object value = ((DynamicAttributeCommandInterface)commands.get(i)).getAttribute(attributeName);
            // The first part, in add order, with a non-null value wins.
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Runs the executable parts in order.
     * @return SUCCEEDED, or FAILED when a part threw an exception
     */
    public int apply(Object arg) {
        // Cleared first so that undo after a later apply reverses only that apply's parts.
        executed.clear();
        failure = null;
        for (int i = 0; i < commands.size(); i++) {
            DynamicAttributeCommandInterface command = (DynamicAttributeCommandInterface)commands.get(i);
            if (command.isExecutable()) {
                try {
                    command.execute(arg);
                    // Recorded only after execute returns, so the part that threw is never undone.
                    executed.add(command);
                } catch (RuntimeException e) {
                    failure = e;
                    // Later parts do not run after a failure. Only RuntimeException is caught.
                    return FAILED;
                }
            }
        }
        return SUCCEEDED;
    }

    public void execute(Object arg) {
        if (apply(arg) == FAILED) {
            // Never null here: FAILED is returned only after failure is set.
            throw failure;
        }
    }

    /** Undoes the parts that ran in the last apply, last first. */
    public void undo() {
        for (int i = executed.size() - 1; i >= 0; i--) {
            ((DynamicAttributeCommandInterface)executed.get(i)).undo();
        }
        // Cleared so that a second undo does nothing.
        executed.clear();
    }

    /** @return whether there is a part that can run */
    public boolean isExecutable() {
        // An empty composite, or one whose parts all refuse, is not executable.
        for (int i = 0; i < commands.size(); i++) {
            if (((DynamicAttributeCommandInterface)commands.get(i)).isExecutable()) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private static boolean hasWritableProperty(Object command, String attributeName) {
        try {
            PropertyDescriptor[] pds = Introspector.getBeanInfo(command.getClass()).getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++) {
                if (pds[i].getName().equals(attributeName) && pds[i].getWriteMethod() != null) {
                    return true;
                }
            }
        } catch (IntrospectionException ie) {
            // A class that cannot be introspected counts as having no such property.
            return false;
        }
        return false;
    }
}
