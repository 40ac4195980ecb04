package com.ralnoro.actionprovider;

import com.ralnoro.actionprovider.support.BaseActionProviderSupport;
import com.ralnoro.collection.ContentsChangedEvent;
import com.ralnoro.collection.ContentsChangedListener;
import com.ralnoro.swing.util.ActionUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gives viewers their actions. The actions of a viewer are made by a provider
 * support, chosen by the filter's action support type: the support classes
 * are registered by name (see {@link #registerSupportClass(String, String)})
 * and made, with the provider's action class, the first time they are
 * needed. The provider hands out copies of the supports' default actions,
 * optionally taken from pools to which they go back with
 * {@link #returnActionList(ActionList)}.
 */
public abstract class BaseActionProvider {

    /** The support classes by action support type, shared by all providers. */
    private static final Map registeredSupportClasses = Collections.synchronizedMap(new LinkedHashMap());

    static {
        registerSupportClass("TABLEVIEW_SUPPORT", "com.ralnoro.actionprovider.support.tableview.SwingTableViewSupport");
        registerSupportClass("SWING_TABLEVIEW_SUPPORT", "com.ralnoro.actionprovider.support.tableview.SwingTableViewSupport");
        registerSupportClass("ESRIMAP_SUPPORT", "com.ralnoro.actionprovider.support.ESRIMapSupport");
        registerSupportClass("ESRIMAP_TOOLBAR_SUPPORT", "com.ralnoro.actionprovider.support.ESRIToolbarSupport");
        registerSupportClass("RELATIONALESRIMAP_SUPPORT", "com.ralnoro.actionprovider.support.RelationalESRIMapSupport");
        registerSupportClass("RELATIONALESRIMAP_TOOLBAR_SUPPORT", "com.ralnoro.actionprovider.support.RelationalESRIToolbarSupport");
        registerSupportClass("OLAPTABLEVIEW_SUPPORT", "com.ralnoro.actionprovider.support.OLAPTableViewSupport");
    }

    private final Class actionClass;
    private final Map supportClassNames = Collections.synchronizedMap(new HashMap(7));
    private final Map supports = Collections.synchronizedMap(new HashMap(7));
    private final Map actionPools = Collections.synchronizedMap(new HashMap(7));
    private final ActionListPool actionListPool = new ActionListPool();
    private final List contentsChangedListeners = new ArrayList(2);
    private Locale locale;

    /**
     * @param actionClass the class of the actions the supports make
     * (SwingAction or HttpAction)
     */
    protected BaseActionProvider(Class actionClass) {
        this.actionClass = actionClass;
    }

    /**
     * Registers the provider support class of an action support type for all
     * providers. The class must have a public constructor taking the action
     * class.
     */
    public static void registerSupportClass(String actionSupportType, String supportClassName) {
        registeredSupportClasses.put(actionSupportType, supportClassName);
    }

    /** @return the support class registered for the type, or null */
    public static String getRegisteredSupportClass(String actionSupportType) {
        return (String)registeredSupportClasses.get(actionSupportType);
    }

    /**
     * Uses the given (initialized) support for an action support type.
     */
    public void setSupport(String actionSupportType, BaseActionProviderSupport support) {
        if (support == null) {
            supports.remove(actionSupportType);
            return;
        }
        support.setActionProvider(this);
        if (locale != null) {
            support.setLocale(locale);
        }
        supports.put(actionSupportType, support);
    }

    /**
     * @return the support of the action support type, made and initialized
     * on first use; null when no support class is known for the type or it
     * can't be made
     */
    public BaseActionProviderSupport getSupport(String actionSupportType) {
        if (actionSupportType == null) {
            return null;
        }
        synchronized (supports) {
            BaseActionProviderSupport support = (BaseActionProviderSupport)supports.get(actionSupportType);
            if (support != null) {
                return support;
            }
            String className = (String)supportClassNames.get(actionSupportType);
            if (className == null) {
                className = getRegisteredSupportClass(actionSupportType);
            }
            if (className == null) {
                return null;
            }
            support = createSupport(className);
            if (support != null) {
                setSupport(actionSupportType, support);
                support.initialize();
            }
            return support;
        }
    }

    private BaseActionProviderSupport createSupport(String className) {
        try {
            Class c = Class.forName(className);
            Constructor ctor = c.getConstructor(new Class[] {Class.class});
            return (BaseActionProviderSupport)ctor.newInstance(new Object[] {actionClass});
        } catch (ReflectiveOperationException e) {
            return null;
        } catch (ClassCastException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }

    /**
     * @param filter the context: support type, area, viewer and attributes
     * @return the actions for the filter's area, or null when there are none
     * or no support is known for the filter's action support type
     */
    public ActionList getActions(ActionSupportFilter filter) {
        BaseActionProviderSupport support = getSupport(filter.getActionSupportType());
        if (support == null) {
            return null;
        }
        return support.getActions(filter);
    }

    /**
     * Makes the copy of a default action that is handed out for a request.
     * @param action the default action
     * @param fromPool whether the copy is taken from the pool
     * @return the copy, belonging to this provider
     */
    public BaseAction getAction(BaseAction action, boolean fromPool) {
        if (action == null) {
            return null;
        }
        BaseAction copy = null;
        if (fromPool) {
            copy = (BaseAction)getActionPool(action.getClass()).getObj();
        } else {
            copy = newActionInstance(action.getClass());
        }
        if (copy == null) {
            try {
                copy = (BaseAction)action.clone();
            } catch (CloneNotSupportedException e) {
                return action;
            }
        } else {
            BaseAction.moveAttributes(action, copy);
            if (action instanceof HttpAction && copy instanceof HttpAction) {
                ((HttpAction)action).copyHttpState((HttpAction)copy);
            }
        }
        copy.setActionProvider(this);
        return copy;
    }

    private static BaseAction newActionInstance(Class c) {
        try {
            return (BaseAction)c.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (ReflectiveOperationException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Gives an action back to the pool of its class; it is reset.
     */
    public void returnAction(BaseAction action) {
        if (action != null) {
            getActionPool(action.getClass()).returnObj(action);
        }
    }

    /**
     * @param fromPool whether the list is taken from the pool
     * @return an empty action list belonging to this provider
     */
    public ActionList getActionList(boolean fromPool) {
        ActionList list = fromPool ? (ActionList)actionListPool.getObj() : new ActionList();
        list.setActionProvider(this);
        return list;
    }

    /**
     * Gives a list back to the pools, with the actions and lists it holds.
     */
    public void returnActionList(ActionList actionList) {
        if (actionList == null) {
            return;
        }
        List entries = new ArrayList();
        for (Iterator i = ActionUtils.iterator(actionList); i.hasNext();) {
            entries.add(i.next());
        }
        for (int i = 0; i < entries.size(); i++) {
            Object entry = entries.get(i);
            if (entry instanceof ActionList) {
                ((ActionList)entry).getActions().clear();
                actionListPool.returnObj(entry);
            } else if (entry instanceof BaseAction) {
                returnAction((BaseAction)entry);
            }
        }
        actionList.getActions().clear();
        actionListPool.returnObj(actionList);
    }

    /**
     * Finishes an action made for a request: it belongs to this provider and
     * to the filter's viewer. Subclasses add what their kind of action needs.
     * @param action the action
     * @param filter the request's filter
     * @param attributeDescriptors the action's attribute descriptors
     * @param listType whether the action stands for a (sub) list
     */
    public void setUpAction(BaseAction action, ActionSupportFilter filter, List attributeDescriptors, boolean listType) {
        action.setActionProvider(this);
        action.setViewer(filter.getViewer());
    }

    public Locale getLocale() {
        return (locale == null) ? Locale.getDefault() : locale;
    }

    public void addContentsChangedListener(ContentsChangedListener listener) {
        synchronized (contentsChangedListeners) {
            if (listener != null && !contentsChangedListeners.contains(listener)) {
                contentsChangedListeners.add(listener);
            }
        }
    }

    public void removeContentsChangedListener(ContentsChangedListener listener) {
        synchronized (contentsChangedListeners) {
            contentsChangedListeners.remove(listener);
        }
    }

    /**
     * Tells the listeners that a command changed the contents of its target.
     */
    public void fireContentsChanged(ContentsChangedEvent event) {
        Object[] listeners;
        synchronized (contentsChangedListeners) {
            listeners = contentsChangedListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            ((ContentsChangedListener)listeners[i]).contentsChanged(event);
        }
    }

    private AbstractPool getActionPool(Class c) {
        synchronized (actionPools) {
            AbstractPool pool = (AbstractPool)actionPools.get(c);
            if (pool == null) {
                pool = new ActionPool(c);
                actionPools.put(c, pool);
            }
            return pool;
        }
    }

    /** A pool of the actions of one class. */
    private static final class ActionPool extends AbstractPool {
        private final Class actionClass;

        ActionPool(Class actionClass) {
            super("ActionPool(" + actionClass.getName() + ")");
            this.actionClass = actionClass;
        }

        protected void sanitize(Object obj) {
            ((BaseAction)obj).reset();
        }

        protected Object createNewObj() {
            return newActionInstance(actionClass);
        }

        protected boolean isClassAcceptable(Object obj) {
            return obj != null && obj.getClass() == actionClass;
        }
    }

    /** A pool of action lists. */
    private static final class ActionListPool extends AbstractPool {
        ActionListPool() {
            super("ActionListPool");
        }

        protected void sanitize(Object obj) {
            ((ActionList)obj).reset(false);
        }

        protected Object createNewObj() {
            return new ActionList();
        }

        protected boolean isClassAcceptable(Object obj) {
            return obj != null && obj.getClass() == ActionList.class;
        }
    }
}
