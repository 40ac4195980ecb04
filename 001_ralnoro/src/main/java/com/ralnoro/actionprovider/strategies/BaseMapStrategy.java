package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.entities.AttributeDescriptorInterface;

import java.util.Locale;

/**
 * Base class of the strategies of the map actions. A map action has a label,
 * a description and the images of its toolbar button (normal, disabled,
 * rollover and the one shown while its mode is selected); the subclasses set
 * the image names and the resource key of their texts in their constructors.
 */
public abstract class BaseMapStrategy extends BaseActionStrategy {

    /** The action value holding the image shown while the action's mode is selected. */
    public static final String SELECTED_IMAGE = "SelectedIconName";

    /** The image of the button. */
    protected String image;
    /** The image of the disabled button. */
    protected String disabledImage;
    /** The image shown when the pointer is over the button. */
    protected String rolloverImage;
    /** The image shown while the action's mode is selected. */
    protected String activeImage;
    /** The prefix of the resource keys of the action's texts ("name.txt", "description.txt"). */
    protected String RB_KEY;

    public BaseMapStrategy() {
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("model", null, null, null);
    }

    /**
     * Sets the texts and images of the action; the map viewer and the model
     * are hidden values, set for each request.
     */
    protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
        super.initializeActionAttributes(action, areaType, locale);
        action.putValue("mapViewer", null);
        action.getAttributeDescriptor("mapViewer").setVisible(false);
        action.putValue("model", null);
        action.getAttributeDescriptor("model").setVisible(false);

        putFixedValue(action, "Name", getName(locale));
        putFixedValue(action, "ShortDescription", getDescription(locale));
        putFixedValue(action, "SmallIconName", getImageName());
        putFixedValue(action, "SmallDisabledIconName", getDisabledImageName());
        putFixedValue(action, "RolloverIconName", getRolloverImageName());
        putFixedValue(action, SELECTED_IMAGE, getActiveImageName());
        String title = getTitle(locale);
        if (title != null) {
            putFixedValue(action, "title", title);
            action.getAttributeDescriptor("title").setSupplementalProperty("EXTERNAL", Boolean.TRUE);
        }
    }

    private static void putFixedValue(BaseAction action, String name, Object value) {
        if (value == null) {
            return;
        }
        action.putValue(name, value);
        AttributeDescriptorInterface adi = action.getAttributeDescriptor(name);
        adi.setSupplementalProperty("DYNAMIC", Boolean.FALSE);
    }

    /** @return the label of the action, from the resource key RB_KEY + "name.txt" */
    public String getName(Locale locale) {
        return getText("name.txt", locale);
    }

    /** @return the description of the action, from RB_KEY + "description.txt" */
    public String getDescription(Locale locale) {
        return getText("description.txt", locale);
    }

    /** @return the title of the window the action opens; the label by default */
    public String getTitle(Locale locale) {
        return getName(locale);
    }

    private String getText(String subKey, Locale locale) {
        if (RB_KEY == null) {
            return null;
        }
        return RB.getStringResource(RB_KEY, subKey, (locale == null) ? Locale.getDefault() : locale);
    }

    public String getImageName() {
        return image;
    }

    public String getDisabledImageName() {
        return (disabledImage != null) ? disabledImage : image;
    }

    public String getRolloverImageName() {
        return (rolloverImage != null) ? rolloverImage : image;
    }

    public String getActiveImageName() {
        return (activeImage != null) ? activeImage : getRolloverImageName();
    }
}
