/*
 * Renders header cells: the column header of a table, or the row header of a TableView when column
 * is -1 or the table has no column header. Colors and font come from that header component instead
 * of the table. The border is a compound of the look-and-feel header cell border around either the
 * focus highlight or the empty border. Where a Metal header border reports a zero right inset,
 * both createOutsideBorder and the getInsets overrides raise it to 2.
 */
package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

public class DefaultTableHeaderRenderer extends DefaultTableCellRenderer
{
    /**
     * Built once in the constructor from the UIManager borders of that moment; updateUI does not
     * rebuild them.
     */
    protected Border focusBorder;
    protected Border nonFocusBorder;
    protected Border headerOutsideBorder;

    public DefaultTableHeaderRenderer()
    {
        super();
        setHorizontalAlignment(7);
        setVerticalAlignment(0);
        // Save the outside border of the cell border. This is done so that
        // when we override getInsets() and add 2 to the right side of the inset
        // then later when getBorder is re-called (during updateUI) we add the
        // original getInsets from the original border.
        headerOutsideBorder = createOutsideBorder();
        nonFocusBorder = new BorderUIResource.CompoundBorderUIResource(headerOutsideBorder, noFocusBorder);
        focusBorder = new BorderUIResource.CompoundBorderUIResource(headerOutsideBorder, UIManager.getBorder("Table.focusCellHighlightBorder"));
        this.setLineWrap(false);
    }

    protected Border createOutsideBorder()
    {
        Border outsideBorder = UIManager.getBorder("TableHeader.cellBorder");
        //Fixup any old instances created by the L&F whereby the right inset
        //was zero.
        if(outsideBorder instanceof javax.swing.plaf.metal.MetalBorders.TableHeaderBorder)
        {
            // A Metal header border whose right inset is 0 is replaced by a subclass that reports
            // 2; other borders are returned unchanged, null included.
            outsideBorder = new javax.swing.plaf.metal.MetalBorders.TableHeaderBorder()
            {
                public Insets getBorderInsets(Component comp)
                {
                    Insets insets = super.getBorderInsets(comp);
                    if(insets.right == 0)
                        insets.right = 2;
                    return insets;
                }
            };
        }
        return outsideBorder;
    }

    public DefaultTableHeaderRenderer(Character splitCharacter)
    {
        this();
        this.splitCharacter = splitCharacter;
    }

    public void updateUI()
    {
        super.updateUI();
        // Each later render replaces this border with focusBorder or nonFocusBorder.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        try
        {
            this.gettingRenderer = true;
            if (table != null)
            {
                JComponent header = null;
                // A column index of -1 means a row-header cell; the TableView row header is also
                // used when the table has no column header.
                if(column != -1 && table.getTableHeader() != null)
                    header = table.getTableHeader();
                else if(table instanceof TableView)
                    header = ((TableView) table).getRowHeader();

                // With no header component, the colors and font from the previous render stay in
                // place.
                if(header != null)
                {
                    if (isSelected)
                    {
                        super.setForeground(table.getSelectionForeground());
                        super.setBackground(table.getSelectionBackground());
                    }
                    else
                    {
                        super.setForeground((this.unselectedForeground != null) ? this.unselectedForeground : header.getForeground());
                        super.setBackground((this.unselectedBackground != null) ? this.unselectedBackground : header.getBackground());
                    }
                    super.setFont((font != null) ? font : header.getFont());
                }
            }

            // Turn each split character into a line break.
            if (value != null && splitCharacter != null)
            {
                value = value.toString().replace(splitCharacter.charValue(), '\n');
            }
            
            // The value is passed as a String, so a custom transform receives text rather than the
            // original object, and null becomes "".
            setValue((value == null) ? "" : value.toString());

            if (hasFocus)
            {
                super.setBorder(focusBorder);
            }
            else
            {
                super.setBorder(nonFocusBorder);
            }
        }
        finally
        {
            this.gettingRenderer = false;
        }

        return this;
    }

    public Insets getInsets()
    {
        // The right inset of the returned Insets is raised from 0 to 2 when the current border is
        // a Metal header border.
        Insets ins = super.getInsets();
        // Metal header borders may report a zero right inset.
        if(ins.right == 0 && getBorder() instanceof javax.swing.plaf.metal.MetalBorders.TableHeaderBorder)
            ins.right = 2;

        return ins;
    }

    public Insets getInsets(Insets insets)
    {
        // Fills the caller's Insets object and applies the same zero-right-inset rule to it.
        super.getInsets(insets);
        // Metal header borders may report a zero right inset.
        if(insets.right == 0 && getBorder() instanceof javax.swing.plaf.metal.MetalBorders.TableHeaderBorder)
            insets.right = 2;

        return insets;
    }
}
