package com.ralnoro.actionprovider;

/**
 * Names of the supplemental properties of action attribute descriptors, and
 * of the action values that the renderers read.
 */
public interface SupplementalPropertyKeysInterface {
    /** Boolean: the value is resolved again each time the action is made (default true). */
    public static final String DYNAMIC = "DYNAMIC";
    /** Boolean: the value is used by the renderer and is not sent back with a request. */
    public static final String EXTERNAL = "EXTERNAL";
    /** Boolean: the value comes from the provider's custom attribute values. */
    public static final String CUSTOM = "CUSTOM";
    /** Boolean: the value is URL encoded when it is sent with a request (default true). */
    public static final String ENCODE = "ENCODE";
    /** Boolean: the value is an input of the command (default true). */
    public static final String COMMAND = "COMMAND";

    /** Action value: the URL that performs a web action. */
    public static final String URL_KEY = "URL";
    /** Action value: the target window or frame of a web action. */
    public static final String TARGET_KEY = "Target";
    /** Action value: the image of an action. */
    public static final String SMALL_ICON_NAME_KEY = "SmallIconName";
    /** Action value: the image of a disabled action. */
    public static final String SMALL_DISABLED_ICON_NAME_KEY = "SmallDisabledIconName";
    /** Action value: the image shown when the pointer is over the action. */
    public static final String ROLLOVER_ICON_NAME_KEY = "RolloverIconName";
    /** Action value: the map of styles of a rendered list. */
    public static final String STYLE_MAP_KEY = "StyleMap";
}
