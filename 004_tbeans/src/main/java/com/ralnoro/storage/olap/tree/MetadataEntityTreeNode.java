package com.ralnoro.storage.olap.tree;

import com.ralnoro.storage.olap.MetadataEntityInterface;
import com.ralnoro.storage.olap.OLAPException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node showing an OLAP metadata entity (e.g. a member): its label as text, its unique name as value.
 */
public class MetadataEntityTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;
    private final String m_uniqueName;
    private final String m_label;

    public MetadataEntityTreeNode(MetadataEntityInterface entity) throws OLAPException {
        super(entity);
        m_uniqueName = entity.getUniqueName();
        String label = entity.getLabel();
        m_label = label != null ? label : entity.getName();
    }

    public String getUniqueName() {
        return m_uniqueName;
    }

    public String toString() {
        return m_label;
    }
}
