package com.ralnoro.swing.visuals.tableview;

import javax.swing.SwingConstants;

/**
 * The default renderer of the row header cells: the row label centered in a header cell.
 */
public class DefaultRowHeaderRenderer extends DefaultTableHeaderRenderer
{
    public DefaultRowHeaderRenderer()
    {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
    }
}
