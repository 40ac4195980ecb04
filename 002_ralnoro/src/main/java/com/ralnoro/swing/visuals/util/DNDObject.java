package com.ralnoro.swing.visuals.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * The items dragged from one side of a dual selector to the other, within the
 * application.
 */
public class DNDObject implements Transferable
{
    /** The flavor of the dragged items: a <code>java.util.List</code>. */
    public static final DataFlavor dndObjectDataFlavor =
        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Dual selector items"); //$NON-NLS-1$ //$NON-NLS-2$

    protected List items = new ArrayList();

    public DNDObject()
    {
    }

    public void add(Object item)
    {
        items.add(item);
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { dndObjectDataFlavor, DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return dndObjectDataFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    /** The list of items, or their text one a line. */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (dndObjectDataFlavor.equals(flavor)) {
            return new ArrayList(items);
        }
        if (DataFlavor.stringFlavor.equals(flavor)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(String.valueOf(items.get(i)));
            }
            return sb.toString();
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
