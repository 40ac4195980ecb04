package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the models that describe how a graph looks; listeners hear of
 * property changes.
 */
@SASScope
public class GraphModel implements java.io.Serializable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
