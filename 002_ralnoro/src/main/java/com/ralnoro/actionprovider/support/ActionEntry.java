package com.ralnoro.actionprovider.support;

import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The registration of the actions of one action type in one area of a
 * provider support. A default entry holds the default action and the
 * overrides (entries whose action replaces it for some viewers); a custom
 * entry holds one action (and optionally an area) per viewer.
 */
public class ActionEntry {

    private BaseAction action;
    private Area area;
    private Collection viewers = new Vector(2);
    private Collection overrides;
    /** viewer unique id to Registration */
    private final Map registrations = Collections.synchronizedMap(new HashMap(3));

    private static class Registration {
        final BaseAction action;
        final Area area;

        Registration(BaseAction action, Area area) {
            this.action = action;
            this.area = area;
        }
    }

    public ActionEntry() {
    }

    /** @return the action of the entry (the default or override action) */
    public BaseAction getAction() {
        return action;
    }

    public void setAction(BaseAction action) {
        this.action = action;
    }

    /**
     * @param uniqueViewerId a viewer's unique id
     * @return the action registered for the viewer, or else the action of the
     * entry (null for a custom entry without a registration for the viewer
     * when no action was set)
     */
    public BaseAction getAction(Object uniqueViewerId) {
        Registration r = (Registration)registrations.get(uniqueViewerId);
        if (r != null) {
            return r.action;
        }
        return action;
    }

    /**
     * @param uniqueViewerId a viewer's unique id
     * @return the area registered for the viewer, or else the area of the entry
     */
    public Area getArea(Object uniqueViewerId) {
        Registration r = (Registration)registrations.get(uniqueViewerId);
        if (r != null) {
            return r.area;
        }
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    /**
     * Registers an action for viewers.
     * @param action the action
     * @param uniqueViewerIds the unique ids of the viewers
     * @param area the area values the action is for, or null for the whole area
     */
    public void addRegistration(BaseAction action, Vector uniqueViewerIds, Area area) {
        if (uniqueViewerIds == null) {
            return;
        }
        synchronized (uniqueViewerIds) {
            for (Iterator i = uniqueViewerIds.iterator(); i.hasNext();) {
                Object id = i.next();
                registrations.put(id, new Registration(action, area));
                if (!viewers.contains(id)) {
                    viewers.add(id);
                }
            }
        }
    }

    /**
     * Drops the registration of a viewer.
     * @return the number of viewers still registered
     */
    public int removeViewer(Object uniqueViewerId) {
        registrations.remove(uniqueViewerId);
        viewers.remove(uniqueViewerId);
        return viewers.size();
    }

    /** @return the unique ids of the viewers the entry applies to */
    public Collection getViewers() {
        return viewers;
    }

    public void setViewers(Collection viewers) {
        this.viewers = (viewers == null) ? new Vector(2) : viewers;
    }

    /** @return the override entries of a default entry, or null */
    public Collection getOverrides() {
        return overrides;
    }

    public void setOverrides(Collection overrides) {
        this.overrides = overrides;
    }
}
