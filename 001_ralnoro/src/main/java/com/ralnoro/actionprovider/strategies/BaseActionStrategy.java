package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionStatusKeysInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.actionprovider.util.DynamicValueInfo;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.entities.AttributeDescriptorInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class of the action strategies. A strategy registers its dynamic
 * values in {@link #initialize()} (called once, before the first action is
 * set up): each is a filter attribute or the result of a method of the
 * strategy's util object. Each time an action is asked for, the values are
 * put into the action under their names, so that the action passes them on to
 * its command, and "%name" tokens in the action's dynamic text values
 * (labels, URLs) are replaced by them.
 */
public abstract class BaseActionStrategy implements ActionStrategyInterface {

    /**
     * A value method must be public and take exactly one ActionSupportFilter, since only getMethod
     * with this signature looks it up.
     */
    private static final Class[] VALUE_METHOD_ARGS = new Class[] {ActionSupportFilter.class};

    private boolean swing;
    private Object utilObject;
    private boolean initialized;
    /**
     * Registration order is kept, so values are computed and put into the action in that order. A
     * second registration under the same name replaces the info but keeps its first position.
     */
    private final Map dynamicValueInfos = new LinkedHashMap();

    public BaseActionStrategy() {
    }

    /**
     * @param swing whether the actions are Swing actions
     * @param utilObject the object whose methods compute dynamic values
     */
    public BaseActionStrategy(boolean swing, Object utilObject) {
        this.swing = swing;
        this.utilObject = utilObject;
    }

    public boolean isSwing() {
        return swing;
    }

    public void setSwing(boolean swing) {
        this.swing = swing;
    }

    /** @return the object whose methods compute the dynamic values */
    public Object getUtilObject() {
        return utilObject;
    }

    public void setUtilObject(Object utilObject) {
        this.utilObject = utilObject;
    }

    /**
     * Registers the dynamic values. Subclasses add theirs after calling super.
     */
    protected void initialize() {
    }

    /**
     * Synchronized so that concurrent first requests run initialize() once. The flag is set before
     * initialize() runs, so a call back into this method from initialize() does not recurse, and
     * an initialize() that throws is not run again.
     */
    private synchronized void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            initialize();
        }
    }

    public void initializeAction(BaseAction action, String areaType, Locale locale) {
        // Dynamic values are registered before any action is set up, so subclasses may rely on
        // them in their attribute setup.
        ensureInitialized();
        initializeActionAttributes(action, areaType, locale);
        setLocaleDependentDefaultAttributes(action, areaType, locale);
    }

    /**
     * Sets the command and the fixed values of a new action. The base
     * strategy sets nothing.
     */
    protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
    }

    /**
     * Sets the labels and descriptions of a new action. The base strategy
     * sets nothing.
     */
    public void setLocaleDependentDefaultAttributes(BaseAction action, String areaType, Locale locale) {
    }

    /**
     * The status from the action's command: UNSUPPORTED when the command is
     * not supported in the filter's context, combined with the command's own
     * status.
     */
    public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
        // Status values are flags combined with OR, starting from ENABLED (0). An unsupported
        // command that also reports its own status yields both flags.
        int status = ActionStatusKeysInterface.ENABLED;
        DynamicAttributeCommandInterface command = action.getCommand();
        if (command instanceof CommandSupportedInterface
            && !((CommandSupportedInterface)command).isSupported(filter)) {
            status |= ActionStatusKeysInterface.UNSUPPORTED;
        }
        if (command instanceof CommandStatusInterface) {
            status |= ((CommandStatusInterface)command).getCommandStatus(filter);
        }
        return status;
    }

    public void setActionAttributes(BaseAction action, ActionSupportFilter filter) {
        ensureInitialized();
        // Values are collected under the lock and put into the action after it is released, so the
        // lock is not held while the action is changed.
        Map values = new LinkedHashMap();
        synchronized (dynamicValueInfos) {
            for (Iterator i = dynamicValueInfos.values().iterator(); i.hasNext();) {
                DynamicValueInfo info = (DynamicValueInfo)i.next();
                Object value = info.getValue(filter);
                // A null value is left out unless its info allows null. The action then keeps its
                // default value, and a "%name" token falls back to the filter attribute of that
                // name.
                if (value != null || info.isNullValid()) {
                    values.put(info.getValueName(), value);
                }
            }
        }
        for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            action.putValue((String)e.getKey(), e.getValue());
        }
        resolveTokens(action, values, filter);
    }

    /**
     * Replaces the "%name" tokens of the action's dynamic text values.
     */
    private void resolveTokens(BaseAction action, Map values, ActionSupportFilter filter) {
        // The descriptors are copied first, so putValue calls in the loop cannot change the list
        // being walked.
        List descriptors = new ArrayList(action.getCurrentAttributeDescriptors());
        for (int i = 0; i < descriptors.size(); i++) {
            AttributeDescriptorInterface adi = (AttributeDescriptorInterface)descriptors.get(i);
            String name = adi.getName();
            // Only a DYNAMIC property of exactly Boolean.FALSE excludes a value; a missing
            // property counts as dynamic.
            if (name == null || Boolean.FALSE.equals(adi.getSupplementalProperty("DYNAMIC"))) {
                continue;
            }
            Object current = action.getValue(name);
            if (current instanceof String && ((String)current).indexOf('%') >= 0) {
                String resolved = replaceTokens((String)current, values, filter);
                // The value is written back only when a token was replaced.
                if (!resolved.equals(current)) {
                    action.putValue(name, resolved);
                }
            }
        }
    }

    /**
     * Replaces each "%name" token whose name is a known value (a dynamic value,
     * else a filter attribute) by the value's text; other text is kept.
     * @param text the text with tokens
     * @param values the dynamic values by name
     * @param filter the filter, for the other names; may be null
     * @return the text with the known tokens replaced
     */
    public static String replaceTokens(String text, Map values, ActionSupportFilter filter) {
        // Example: "Open %item_1 at %x%" with values {item_1="A"} and no filter attribute "x"
        // gives "Open A at %x%". Unknown tokens and a lone '%' are kept as they are.
        StringBuffer sb = new StringBuffer(text.length() + 16);
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c == '%') {
                int j = i + 1;
                // The name is the longest run of letters, digits and '_', so "%ab" never matches a
                // value named "a".
                while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) {
                    j++;
                }
                if (j > i + 1) {
                    String name = text.substring(i + 1, j);
                    boolean known = false;
                    Object value = null;
                    // Dynamic values come before filter attributes. A name mapped to null removes
                    // its token.
                    if (values != null && values.containsKey(name)) {
                        known = true;
                        value = values.get(name);
                    } else if (filter != null && filter.getAttribute(name) != null) {
                        known = true;
                        value = filter.getAttribute(name);
                    }
                    if (known) {
                        if (value != null) {
                            sb.append(value.toString());
                        }
                        i = j;
                        continue;
                    }
                }
            }
            // Reached for ordinary characters, for a '%' with no name and for unknown names; the
            // '%' is copied and the name follows character by character.
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Registers a dynamic value computed by a method of the util object, or
     * read from the filter.
     * @param valueName the name the value is put into the action under
     * @param methodName a public method of the util object taking an
     * ActionSupportFilter, or null to read the filter attribute
     * @param filterAlias the filter attribute holding the value when methodName
     * is null; null means valueName
     */
    protected void addDynamicValueInfo(String valueName, String methodName, String filterAlias) {
        addDynamicValueInfo(valueName, methodName, getUtilObject(), filterAlias);
    }

    /**
     * Registers a dynamic value computed by a method of the given object (or
     * a static method of the given class), or read from the filter.
     */
    protected void addDynamicValueInfo(String valueName, String methodName, Object methodObject, String filterAlias) {
        // A registration without a name is ignored without error.
        if (valueName == null) {
            return;
        }
        DynamicValueInfo info = new DynamicValueInfo();
        info.setValueName(valueName);
        if (methodName != null && methodObject != null) {
            // A Class registers a static method of that class; any other object registers a method
            // of its own class.
            Class c = (methodObject instanceof Class) ? (Class)methodObject : methodObject.getClass();
            try {
                info.setValueMethod(c.getMethod(methodName, VALUE_METHOD_ARGS));
                info.setValueObject(methodObject);
            } catch (NoSuchMethodException nsme) {
                info.setFilterValue(true);
                info.setFilterAlias(filterAlias);
            }
        } else {
            info.setFilterValue(true);
            info.setFilterAlias(filterAlias);
        }
        // A later registration under the same name replaces the earlier one.
        synchronized (dynamicValueInfos) {
            dynamicValueInfos.put(valueName, info);
        }
    }
}
