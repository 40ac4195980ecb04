package com.ralnoro.beans;

/**
 * What a component tells a bean builder about itself beyond java.beans:
 * its default input and output properties, a short description, and, per
 * property, pairs of metadata ({"Name", property}, {"Description", text},
 * {"Hidden", "true"}, {"Expert", "true"}, {"Property editor class", class}).
 */
public class ExtendedBeanInfo
{
    public String defaultInputPropertyName;
    public String defaultOutputPropertyName;
    public String shortDescription;
    /** One entry per property: an array of {key, value} pairs, the first being {"Name", property name}. */
    public String[][][] propertyMetadata;

}
