package com.ralnoro.graphics.util.gtk.datatree;

import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a data tree. The root's value is the {@link DataTreeInfo} of the
 * tree; the value of the other nodes is the member (an OLAP tuple element)
 * they stand for. The user object starts as the formatted value.
 */
public class DataTreeGroupNode extends DefaultMutableTreeNode {

    private final Object value;

    public DataTreeGroupNode(Object value) {
        this.value = value;
        setUserObject(getFormattedValue());
    }

    public Object getValue() {
        return value;
    }

    /** @return the label of the member, or the text of the value */
    public String getFormattedValue() {
        if (value instanceof TupleElementInterface) {
            TupleElementInterface te = (TupleElementInterface) value;
            try {
                String label = te.getLabel();
                return label != null ? label.trim() : te.getName();
            }
            catch (OLAPException e) {
                return String.valueOf(value);
            }
        }
        return value == null ? null : String.valueOf(value);
    }
}
