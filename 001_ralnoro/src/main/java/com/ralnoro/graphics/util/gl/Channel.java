package com.ralnoro.graphics.util.gl;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing resources of a graphics network, here its custom markers. A
 * custom marker is known by the marker type number it gets when added.
 */
public class Channel {

    /** The first marker type number given to a custom marker. */
    public static final int FIRST_CUSTOM_MARKER = 1000;

    private final List markers = new ArrayList();

    /**
     * @param marker the marker
     * @return its marker type number
     */
    public int addCustomMarker(CustomMarkerInterface marker) {
        markers.add(marker);
        return FIRST_CUSTOM_MARKER + markers.size() - 1;
    }

    /**
     * @param markerType a marker type number
     * @return the custom marker of that number, or null when it is not one
     */
    public CustomMarkerInterface getCustomMarker(int markerType) {
        int i = markerType - FIRST_CUSTOM_MARKER;
        return (i >= 0 && i < markers.size()) ? (CustomMarkerInterface) markers.get(i) : null;
    }
}
