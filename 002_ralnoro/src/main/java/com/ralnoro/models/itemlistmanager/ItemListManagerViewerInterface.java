package com.ralnoro.models.itemlistmanager;

/**
 * Constants of an item list manager viewer: the predefined buttons (compared by identity) and
 * the places where buttons go.
 */
public interface ItemListManagerViewerInterface {
    String BUTTON_ADD = "BUTTON_ADD";
    String BUTTON_DELETE = "BUTTON_DELETE";
    String BUTTON_MOVE_UP = "BUTTON_MOVE_UP";
    String BUTTON_MOVE_DOWN = "BUTTON_MOVE_DOWN";
    /** A separator line. */
    String BUTTON_DIVIDER = "BUTTON_DIVIDER";
    /** A fixed space. */
    String BUTTON_SPACER = "BUTTON_SPACER";
    /** A space that takes the room left over (one per location). */
    String BUTTON_EXPANDING_SPACER = "BUTTON_EXPANDING_SPACER";

    /** Buttons in a column beside the list. */
    int BUTTON_LOCATION_VERTICAL = 0;
    /** Buttons in a row below the list. */
    int BUTTON_LOCATION_HORIZONTAL = 1;
}
