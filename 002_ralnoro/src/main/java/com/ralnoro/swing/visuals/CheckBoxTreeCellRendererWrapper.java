/*
 * Draws each row of a check box tree as a horizontal strip of up to three parts: a check box, an
 * icon for the checked state, and the component that a wrapped tree renderer returns for the node.
 * Each call to getTreeCellRendererComponent clears the panel and rebuilds it for that row. It asks
 * the owning tree, by the row's path, whether to show the check box and icon and what state they
 * have. The armed row, pressed row and check-box-focus flag are set from outside and only read
 * while rendering, so they must be updated before the affected rows repaint.
 */
package com.ralnoro.swing.visuals;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The cell renderer of a {@link CheckBoxTree}: a check box, the icon telling how
 * much of the node's sub-tree is checked, and then the node as the wrapped renderer
 * draws it. The check box is drawn armed and pressed on the rows the tree's mouse
 * handling names.
 */
public class CheckBoxTreeCellRendererWrapper extends JPanel implements TreeCellRenderer
{
    protected CheckBoxTree tree;
    protected TreeCellRenderer renderer;
    protected JCheckBox checkBox;
    protected JLabel stateIcon;
    protected Component checkGap;
    protected Component iconGap;
    /**
     * A value of -1 matches no row, because it is compared with the row index the tree passes in.
     */
    protected int armedRow = -1;
    protected int pressedRow = -1;
    /**
     * When true, the focus belongs to the check box rather than the node: the wrapped renderer is
     * told it has no focus and the check box paints the focus instead.
     */
    protected boolean checkBoxHasFocus;
    private Component current;

    public CheckBoxTreeCellRendererWrapper(CheckBoxTree tree)
    {
        this.tree = tree;
        TreeCellRenderer r = tree.getCellRenderer();
        // Uses a DefaultTreeCellRenderer when the tree has no renderer or already has a wrapper,
        // so this panel never delegates to a wrapper, itself included, which would recurse.
        this.renderer = (r == null || r instanceof CheckBoxTreeCellRendererWrapper) ? new DefaultTreeCellRenderer() : r;
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        checkBox = new JCheckBox();
        checkBox.setOpaque(false);
        checkBox.setAlignmentY(0.5f);
        // The look and feel may define no margin for check boxes; zero insets are used then.
        Insets insets = UIManager.getInsets("CheckBox.margin"); //$NON-NLS-1$
        if (insets == null) {
            insets = new Insets(0, 0, 0, 0);
        }
        checkBox.setBorder(new EmptyBorder(insets));
        checkBox.setBorderPainted(false);
        checkBox.setFocusPainted(true);
        stateIcon = new JLabel();
        stateIcon.setAlignmentY(0.5f);
        checkGap = Box.createHorizontalStrut(5);
        iconGap = Box.createHorizontalStrut(4);
    }

    public void setCellRenderer(TreeCellRenderer newRenderer)
    {
        // Applies the constructor's guard again: passing this wrapper would make rendering call
        // itself.
        renderer = (newRenderer == null || newRenderer == this) ? new DefaultTreeCellRenderer() : newRenderer;
    }

    /** Whether the wrapped renderer is the look and feel's default one. */
    public boolean isDefaultRenderer()
    {
        // Compares the exact class, so a subclass of DefaultTreeCellRenderer does not count as the
        // default.
        return renderer == null || renderer.getClass() == DefaultTreeCellRenderer.class;
    }

    public int getArmedRow()
    {
        return armedRow;
    }

    public void setArmedRow(int row)
    {
        armedRow = row;
    }

    public int getPressedRow()
    {
        return pressedRow;
    }

    public void setPressedRow(int row)
    {
        pressedRow = row;
    }

    public boolean getCheckBoxHasFocus()
    {
        return checkBoxHasFocus;
    }

    public void setCheckBoxHasFocus(boolean hasFocus)
    {
        checkBoxHasFocus = hasFocus;
    }

    public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus)
    {
        // The node is drawn as focused only when the tree row has the focus and the check box does
        // not hold it.
        Component comp = renderer.getTreeCellRendererComponent(jtree, value, selected, expanded, leaf, row,
                                                                hasFocus && !checkBoxHasFocus);
        // The same panel serves every row, so the parts of the previous row are removed first;
        // otherwise they would pile up.
        removeAll();
        // A negative row yields no path, so only the node component is shown.
        TreePath path = (row >= 0) ? jtree.getPathForRow(row) : null;
        if (path != null && tree.isCheckBoxVisibleForPath(path)) {
            // Without a checked model, every check box is drawn unchecked.
            checkBox.setSelected(tree.getCheckedModel() != null && tree.getCheckedModel().isPathSelected(path));
            checkBox.setEnabled(jtree.isEnabled() && tree.isCheckBoxEnabledForPath(path));
            // Only the row equal to armedRow or pressedRow shows the armed or pressed look; the
            // defaults of -1 show neither.
            checkBox.getModel().setArmed(row == armedRow);
            checkBox.getModel().setPressed(row == pressedRow);
            checkBox.setFocusPainted(hasFocus && checkBoxHasFocus);
            add(checkBox);
            add(checkGap);
        }
        if (path != null && tree.isIconVisibleForPath(path)) {
            Icon icon = tree.getIconForCheckedState(tree.getCheckedState(path));
            // When the tree gives no icon for the state, neither the label nor its gap is added.
            if (icon != null) {
                stateIcon.setIcon(icon);
                add(stateIcon);
                add(iconGap);
            }
        }
        // Centres the node vertically so that it lines up with the check box and icon in the
        // BoxLayout row.
        if (comp instanceof JComponent) {
            ((JComponent) comp).setAlignmentY(0.5f);
        }
        add(comp);
        // Kept so the tooltip can come from the node component of the last row rendered.
        current = comp;
        setComponentOrientation(jtree.getComponentOrientation());
        return this;
    }

    public String getToolTipText()
    {
        return (current instanceof JComponent) ? ((JComponent) current).getToolTipText() : null;
    }
}
