/*
 * Keeps the values given to a prompt group's prompts. Internally they are keyed by prompt ID, or
 * by name when the ID is null. A read checks the local map first, then the delegates from last
 * added to first, then the definition's default. A write goes to the last-added delegate whose
 * group has the prompt, and otherwise to the local map after the definition checks the value.
 * Adding a delegate also adds its group under this group when that group is a PromptGroup, so the
 * bulk name-keyed getPromptValues and setPromptValues also reach delegate prompts.
 */
package com.ralnoro.prompts;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The values of the prompts of a group, keyed by prompt ID. A delegate's group is included in
 * this group; its prompts' values are read from and written to the delegate (the delegate added
 * last wins when several have the prompt).
 */
public class PromptValues implements PromptValuesInterface {
    /**
     * Never null, since the constructor substitutes an empty PromptGroup.
     */
    private PromptGroupInterface _group;
    /**
     * Holds only values for prompts that no delegate has, because setPromptValue routes to a
     * delegate first. Values are kept in insertion order.
     */
    private final Map _values = new LinkedHashMap();
    /**
     * Kept in the order they were added; lookups walk it from the end, so the newest delegate
     * takes precedence.
     */
    private final List _delegates = new ArrayList();

    public PromptValues(PromptGroupInterface group) {
        _group = group == null ? new PromptGroup() : group;
    }

    public PromptGroupInterface getPromptGroup() {
        return _group;
    }

    /**
     * The ID is preferred, so a definition with ID "p1" and name "Region" is stored under "p1".
     */
    private static String key(PromptDefinitionInterface definition) {
        return definition.getPromptID() != null ? definition.getPromptID() : definition.getPromptName();
    }

    /**
     * Matches by identity or by equal key, so a separate definition object with the same ID counts
     * as present; subgroups are searched too.
     */
    private static boolean contains(PromptGroupInterface group, PromptDefinitionInterface definition) {
        if (group == null) {
            return false;
        }
        String key = key(definition);
        for (Iterator it = group.getPromptDefinitions(true).iterator(); it.hasNext();) {
            PromptDefinitionInterface d = (PromptDefinitionInterface) it.next();
            if (d == definition || key.equals(key(d))) {
                return true;
            }
        }
        return false;
    }

    /** The delegate (last added first) whose group has the prompt, or null. */
    private PromptValuesInterface findDelegate(PromptDefinitionInterface definition) {
        for (int i = _delegates.size() - 1; i >= 0; i--) {
            PromptValuesInterface delegate = (PromptValuesInterface) _delegates.get(i);
            if (contains(delegate.getPromptGroup(), definition)) {
                return delegate;
            }
        }
        return null;
    }

    /**
     * A local entry wins over every delegate, and the default is used only when neither the local
     * map nor any delegate yields a value.
     */
    public Object getPromptValue(PromptDefinitionInterface definition) throws PromptValueNotFoundException {
        if (definition == null) {
            throw new PromptValueNotFoundException(IQDataServicesResourceBundle.getStringResource("PromptValues.NoPrompt.txt"));
        }
        String key = key(definition);
        if (_values.containsKey(key)) {
            return _values.get(key);
        }
        // A delegate that has the prompt but throws for lack of a value is skipped, and older
        // delegates are tried. Writes, by contrast, use only the first matching delegate.
        for (int i = _delegates.size() - 1; i >= 0; i--) {
            PromptValuesInterface delegate = (PromptValuesInterface) _delegates.get(i);
            if (contains(delegate.getPromptGroup(), definition)) {
                try {
                    return delegate.getPromptValue(definition);
                } catch (PromptValueNotFoundException e) {
                    // look in the other delegates
                }
            }
        }
        // Only PromptDefinition instances supply a default; other implementations of the interface
        // end in the exception.
        if (definition instanceof PromptDefinition && ((PromptDefinition) definition).getDefaultValue() != null) {
            return ((PromptDefinition) definition).getDefaultValue();
        }
        throw new PromptValueNotFoundException(IQDataServicesResourceBundle.getMessageString("PromptValues.NoValue.fmt.txt", new Object[] { definition.getPromptName() }));
    }

    /**
     * Always builds a new list, so changes to it never reach the stored value. For example, a
     * String[] of {"a","b"} gives a 2-element list, and "x" gives [x].
     */
    public List getPromptValueAsList(PromptDefinitionInterface definition) throws PromptValueNotFoundException {
        Object value = getPromptValue(definition);
        if (value instanceof Collection) {
            return new ArrayList((Collection) value);
        }
        if (value instanceof Object[]) {
            return new ArrayList(Arrays.asList((Object[]) value));
        }
        List list = new ArrayList(1);
        list.add(value);
        return list;
    }

    /**
     * Texts are checked in the JVM's default locale.
     */
    public void setPromptValue(PromptDefinitionInterface definition, Object value) throws InvalidPromptValueException {
        setPromptValue(definition, value, Locale.getDefault());
    }

    private void setPromptValue(PromptDefinitionInterface definition, Object value, Locale locale)
            throws InvalidPromptValueException {
        if (definition == null) {
            throw new InvalidPromptValueException(IQDataServicesResourceBundle.getStringResource("PromptValues.NoPrompt.txt"));
        }
        // A PromptValues delegate gets the caller's locale through the private overload. Any other
        // implementation gets the two-argument call and its own locale handling.
        PromptValuesInterface delegate = findDelegate(definition);
        if (delegate instanceof PromptValues) {
            ((PromptValues) delegate).setPromptValue(definition, value, locale);
            return;
        } else if (delegate != null) {
            delegate.setPromptValue(definition, value);
            return;
        }
        String key = key(definition);
        // Clearing skips checkValue, and a missing key is harmless.
        if (value == null) {
            _values.remove(key);
            return;
        }
        // checkValue may convert the value or throw InvalidPromptValueException; its result, not
        // the input, is stored.
        if (definition instanceof PromptDefinition) {
            value = ((PromptDefinition) definition).checkValue(value, locale);
        }
        _values.put(key, value);
    }

    /**
     * Keyed by prompt name, not ID, and prompts with neither a value nor a default are omitted.
     */
    public Map getPromptValues() {
        Map result = new LinkedHashMap();
        for (Iterator it = _group.getPromptDefinitions(true).iterator(); it.hasNext();) {
            PromptDefinitionInterface definition = (PromptDefinitionInterface) it.next();
            try {
                // If two definitions share a name, the later one in group order overwrites the
                // earlier one here.
                result.put(definition.getPromptName(), getPromptValue(definition));
            } catch (PromptValueNotFoundException e) {
                // prompts without a value are left out
            }
        }
        return result;
    }

    /**
     * Keys naming no prompt of the group are ignored, and a key mapped to null clears that prompt.
     * If a check fails, prompts set earlier in the loop stay set.
     */
    public void setPromptValues(Map values, Locale locale) throws InvalidPromptValueException {
        if (values == null) {
            return;
        }
        for (Iterator it = _group.getPromptDefinitions(true).iterator(); it.hasNext();) {
            PromptDefinitionInterface definition = (PromptDefinitionInterface) it.next();
            if (values.containsKey(definition.getPromptName())) {
                setPromptValue(definition, values.get(definition.getPromptName()), locale);
            }
        }
    }

    /**
     * Duplicates are detected with equals. When the group is not a PromptGroup, the delegate's
     * prompts stay out of getPromptValues, though getPromptValue still finds them.
     */
    public void addPromptValuesDelegate(PromptValuesInterface delegate) {
        if (delegate == null || delegate == this || _delegates.contains(delegate)) {
            return;
        }
        _delegates.add(delegate);
        // addPromptGroup itself ignores null, itself and groups it already holds.
        if (_group instanceof PromptGroup) {
            ((PromptGroup) _group).addPromptGroup(delegate.getPromptGroup());
        }
    }

    /**
     * A read-only view that reflects later additions.
     */
    public List getPromptValuesDelegates() {
        return Collections.unmodifiableList(_delegates);
    }

    /**
     * Resolves delegates and defaults, because it goes through getPromptValues.
     */
    public String toString() {
        return "PromptValues" + getPromptValues();
    }
}
