package com.ralnoro.actionprovider.commands;

import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;

import java.util.HashMap;

/**
 * Base class of the map commands that change the map (zoom, pan, select,
 * ...). A subclass sets {@link #contentsChanged}, fills {@link #eventInfo}
 * and sets the event source when it has changed the map, so the action sends
 * a contents changed event.
 */
public abstract class MapBaseCommand extends BaseCommand implements ContentsChangedInterface {

    /** What the last execution did, sent with the contents changed event. */
    protected HashMap eventInfo = new HashMap(2);
    /** Whether the last execution changed the map. */
    protected boolean contentsChanged;
    /** The object the event is about (the map). */
    protected Object eventSource;

    public MapBaseCommand(String name) {
        super(name);
    }

    public boolean isContentsChanged() {
        return contentsChanged;
    }

    public HashMap getEventInfo() {
        return contentsChanged ? eventInfo : null;
    }

    public Object getEventSource() {
        return eventSource;
    }

    public void setEventSource(Object eventSource) {
        this.eventSource = eventSource;
    }
}
