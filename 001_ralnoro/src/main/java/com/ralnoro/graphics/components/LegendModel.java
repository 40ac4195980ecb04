package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;

/**
 * The model of the legend of a graph.
 */
@SASScope
public class LegendModel extends GraphModel {

    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        firePropertyChange("visible", Boolean.valueOf(old), Boolean.valueOf(visible));
    }
}
