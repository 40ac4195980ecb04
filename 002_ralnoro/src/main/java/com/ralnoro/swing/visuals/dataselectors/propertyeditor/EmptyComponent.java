package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A blank component that keeps the editor area of an EntityAttributeValuePanel at its
 * size while no property is being edited.
 */
public class EmptyComponent extends JComponent
{
    private static final long serialVersionUID = 1L;

    public EmptyComponent()
    {
        setPreferredSize(new Dimension(200, 24));
        setOpaque(false);
    }
}
