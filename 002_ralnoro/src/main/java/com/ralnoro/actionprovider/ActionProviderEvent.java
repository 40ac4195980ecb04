package com.ralnoro.actionprovider;

import com.ralnoro.collection.ContentsChangedEvent;

import java.util.Collections;
import java.util.Map;

/**
 * The contents changed event an action sends when its command changed the
 * contents of its target. It carries the information the command gave
 * (what it did, the request and response of a web action, ...).
 */
public class ActionProviderEvent extends ContentsChangedEvent {

    /** The source of events whose command named none. */
    private static final Object NO_SOURCE = new Object() {
        public String toString() {
            return "ActionProviderEvent.NO_SOURCE";
        }
    };

    private final Map eventInfo;

    /**
     * @param source the object whose contents changed; may be null
     * @param eventInfo the information of the command; may be null
     */
    public ActionProviderEvent(Object source, Map eventInfo) {
        super((source != null) ? source : NO_SOURCE);
        this.eventInfo = eventInfo;
    }

    /** @return the information of the command; an empty map when there is none */
    public Map getEventInfo() {
        return (eventInfo != null) ? eventInfo : Collections.EMPTY_MAP;
    }
}
