/*
 * Describes a polygon map annotation as a list of paths, each path itself a list of points, plus
 * outline settings. By default the width is 1, the style code is 6, the outline is hidden and the
 * color is black.
 */
package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Color;
import java.util.ArrayList;

@SASScope
public class AnnotationPolygon extends MapAnnotation {

    /**
     * The getter returns this same list instance, so a caller's changes to it change the
     * annotation.
     */
    private ArrayList pathList = new ArrayList();
    private double outlineWidth = 1;
    private int outlineStyle = 6;
    private boolean showOutline = false;
    private Color outlineColor = Color.black;

    public ArrayList getPathList() {
        return pathList;
    }

    /**
     * Replaces the list reference. Later addPath calls append to the supplied list, and with a
     * null list addPath throws NullPointerException.
     */
    public void setPathList(ArrayList list) {
        pathList = list;
    }
    
    /**
     * @param points the points of the path to add
     */
    public void addPath(ArrayList points) {
        // Adds the points list as a single element rather than its individual points, so pathList
        // stays a list of paths.
        pathList.add(points);
    }

    public double getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(double width) {
        outlineWidth = width;
    }

    public boolean isShowOutline() {
        return showOutline;
    }

    public void setShowOutline(boolean showOutline) {
        this.showOutline = showOutline;
    }

    public int getOutlineStyle() {
        return outlineStyle;
    }

    public void setOutlineStyle(int style) {
        outlineStyle = style;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
    }

}
