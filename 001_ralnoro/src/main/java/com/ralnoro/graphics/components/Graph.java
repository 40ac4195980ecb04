package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Base of the graph components. A graph draws the data of its data model;
 * subclasses say how a new data model or selection is taken in and how the
 * graph gets ready to paint. A graph is at least 50 by 50 and at most 2000 by
 * 2000 pixels unless other sizes are set.
 */
@SASScope
public abstract class Graph extends JComponent {

    public Graph() {
        setMinimumSize(new Dimension(50, 50));
        setMaximumSize(new Dimension(2000, 2000));
    }

    /** Takes in the current data model. */
    protected abstract void applyDataModel();

    /** Readies the graph for painting (layout of its parts). */
    public abstract void prepareToPaint();

    /** Takes in a change of the selection of the data model. */
    protected abstract void selectionChanged();

    /** Hooks the graph to the listeners of its data model. */
    protected abstract void updateDataModelListeners();

    public abstract void setAutoRepaintEnabled(boolean b);

    public abstract boolean isAutoRepaintEnabled();
}
