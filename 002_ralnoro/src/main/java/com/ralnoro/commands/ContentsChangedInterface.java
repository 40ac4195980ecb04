package com.ralnoro.commands;

import java.util.Map;

/**
 * A command that reports whether its last execution changed the contents of
 * its target, so that a contents changed event can be sent to the listeners.
 */
public interface ContentsChangedInterface {

    /** @return whether the last execution changed the contents */
    public boolean isContentsChanged();

    /** @return the information sent with the event, or null when nothing changed */
    public Map getEventInfo();

    /** @return the object that the event is about */
    public Object getEventSource();
}
