/*
 * Renders a JTable cell as a label. getTableCellRendererComponent sets the alignment, colors, font
 * and border from the table and from the cell's selection and focus state, then turns the value
 * into text through a transform. The overridden setters remember values a caller sets outside
 * rendering as the unselected defaults. While a cell is being rendered, a flag stops them from
 * recording the renderer's own per-cell settings. Layout and repaint requests are dropped, and
 * only "text" property events reach listeners. setLocale swaps in a locale-aware default transform
 * until setTransform installs a custom one.
 */
package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.table.ColumnAlignmentInterface;
import com.ralnoro.util.transforms.ObjectToStringTransform;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

@SASScope("ALL")
public class DefaultTableCellRenderer extends LabelView implements TableCellRenderer, Serializable
{
    /**
     * Shared empty one-pixel border used for cells without focus; setBorder never records it as
     * the custom border, so it cannot shadow the focus highlight.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    /**
     * Caller-chosen color; it stays null until set with a non-UIResource value outside rendering,
     * and null makes rendering fall back to the table's value.
     */
    protected Color unselectedForeground;
    protected Color unselectedBackground;
    /**
     * Caller-chosen border and font, recorded under the same rule as the colors; null falls back
     * to the UIManager focus border or noFocusBorder, and to the table font.
     */
    protected Border border;
    protected Font font;
    protected boolean isSelected;
    protected TransformInterface transform;
    protected Character splitCharacter;
    /**
     * True only inside getTableCellRendererComponent, so setter overrides reached during rendering
     * do not overwrite the remembered defaults.
     */
    protected boolean gettingRenderer = false;
    protected Locale locale;
    /**
     * Stays true until setTransform is called; only while it is true may setLocale replace the
     * transform.
     */
    private boolean defaultTransform;
    /**
     * When false, a focused editable cell is painted with the UIManager focus colors instead of
     * the selection or unselected colors.
     */
    private boolean paintSelectionIfEditable;

    public DefaultTableCellRenderer()
    {
        super();
        setOpaque(true);
        setBorder(noFocusBorder);
        this.setLineWrap(false);
        // The empty null string makes a null value render as empty text instead of the transform's
        // default null text.
        this.transform = new ObjectToStringTransform();
        this.locale = null;
        this.defaultTransform = true;
        this.paintSelectionIfEditable = false;
        ((ObjectToStringTransform) transform).setNullString("");
        setReplaceTab(false);
    }

    public DefaultTableCellRenderer(Character splitCharacter)
    {
        this();
        this.splitCharacter = splitCharacter;
    }

    public void setLocale(Locale newLocale)
    {
        this.locale = newLocale;

        // A null locale leaves the current transform in place, so setting the locale back to null
        // keeps the last locale-specific transform.
        if(defaultTransform && locale != null)
        {
            this.transform = new ObjectToStringTransform(locale);
            ((ObjectToStringTransform) transform).setNullString("");
        }
    }

    public Locale getLocale()
    {
        // Falls back to the JVM default locale while none has been set.
        return (locale == null) ? Locale.getDefault() : locale;
    }

    @SASScope
    public void setShowSelectionWhenFocusAndEditable(boolean showSelection)
    {
        this.paintSelectionIfEditable = showSelection;
    }
    @SASScope
    public boolean isShowSelectionWhenFocusAndEditable()
    {
        return paintSelectionIfEditable;
    }

    public void setSplitCharacter(Character newValue)
    {
        // Compares references, so a different Character object with the same char still counts as
        // a change.
        if (this.splitCharacter != newValue)
        {
            Character oldChar = this.splitCharacter;

            this.splitCharacter = newValue;
            // The firePropertyChange override below forwards only "text", so listeners do not
            // receive this event.
            this.firePropertyChange("splitCharacter", oldChar, newValue);
        }
    }

    public Character getSplitCharacter()
    {
        return this.splitCharacter;
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);

        // Look-and-feel colors are UIResource and are not recorded, so an updateUI pass cannot
        // turn them into fixed unselected colors.
        if (!this.gettingRenderer && !(c instanceof javax.swing.plaf.UIResource))
        {
            this.unselectedForeground = c;
        }
    }

    public void setBackground(Color c)
    {
        super.setBackground(c);

        if (!this.gettingRenderer && !(c instanceof javax.swing.plaf.UIResource))
        {
            this.unselectedBackground = c;
        }
    }

    public void setBorder(Border newBorder)
    {
        super.setBorder(newBorder);
        // Excluding noFocusBorder keeps border null after the constructor's
        // setBorder(noFocusBorder), which lets focus use the UIManager highlight.
        if (!this.gettingRenderer && !(newBorder instanceof javax.swing.plaf.UIResource || newBorder == noFocusBorder))
        {
            this.border = newBorder;
        }
    }

    public void setFont(Font newFont)
    {
        super.setFont(newFont);

        if (!this.gettingRenderer && !(newFont instanceof javax.swing.plaf.UIResource))
        {
            this.font = newFont;
        }
    }

    public void setTransform(TransformInterface newTransform)
    {
        if (this.transform != newTransform)
        {
            TransformInterface old = this.transform;

            this.transform = newTransform;
            this.defaultTransform = false;
            firePropertyChange("transform", old, newTransform);
        }
    }

    public TransformInterface getTransform()
    {
        return this.transform;
    }

    public void updateUI()
    {
        super.updateUI();
        // Calls super directly, so the visible colors are cleared while the remembered unselected
        // colors stay as they were.
        super.setForeground(null);
        super.setBackground(null);
    }

    protected void setSelected(boolean b)
    {
        this.isSelected = b;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        try
        {
            this.gettingRenderer = true;

            // Set the alignment of contents within the cell.
            TableModel model = table.getModel();

            // The model column index is used because the view column can differ after the user
            // reorders columns.
            if (model instanceof ColumnAlignmentInterface)
                setHorizontalAlignment(((ColumnAlignmentInterface) model).getColumnAlignment(table.convertColumnIndexToModel(column)));

            setSelected(isSelected);

            if (isSelected)
            {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else
            {
                super.setForeground((this.unselectedForeground != null) ? this.unselectedForeground : table.getForeground());
                super.setBackground((this.unselectedBackground != null) ? this.unselectedBackground : table.getBackground());
            }

            super.setFont((font != null) ? font : table.getFont());

            if (hasFocus)
            {
                super.setBorder((border != null) ? border : UIManager.getBorder("Table.focusCellHighlightBorder"));

                // Only an editable focused cell takes the focus colors, and only when
                // paintSelectionIfEditable is off; they override the selection colors set above.
                if (!this.paintSelectionIfEditable && table.isCellEditable(row, column))
                {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            }
            else
            {
                super.setBorder((border != null) ? border : noFocusBorder);
            }
            // Turn each split character into a line break.
            if (value != null && splitCharacter != null)
            {
                    // For example, with '|' as split character, "a|b" becomes "a\nb", so the label
                    // shows two lines.
                    value = value.toString().replace(splitCharacter.charValue(), '\n');
            }

            setValue(value);
        }
        finally
        {
            // Reset in finally so that a failure during rendering does not leave the setters
            // ignoring caller values.
            this.gettingRenderer = false;
        }
        return this;
    }

    public boolean isOpaque()
    {
        // When the background equals that of an opaque grandparent, which is the table when the
        // cell is drawn inside it, the cell reports non-opaque and its background fill is skipped.
        Color back = getBackground();
        Component p = getParent();

        if (p != null)
            p = p.getParent();

        // p should now be the JTable.
        boolean colorMatch =
            (back != null) && (p != null) && back.equals(p.getBackground()) &&
                p.isOpaque();

        return !colorMatch && super.isOpaque();
    }

    /**
     * Empty, along with revalidate and both repaint overloads, so per-cell property changes during
     * rendering queue no layout or repaint work.
     */
    public void validate()
    {
    }

    public void revalidate()
    {
    }
    public void repaint(long tm, int x, int y, int width, int height)
    {
    }

    public void repaint(Rectangle r)
    {
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        // Every property name other than "text" is dropped here, including "splitCharacter" and
        // "transform".
        if (propertyName != null && propertyName.equals("text"))
        {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    protected void setValue(Object value)
    {
        if(transform != null)
        {
            try
            {
                // If the transform throws TransformException, the untransformed value is shown
                // through toString.
                value = transform.transform(value);
            }
            catch (TransformException ignored) {}
        }
        setText((value == null) ? "" : value.toString());
    }

    public boolean equals(Object o)
    {
        if(o instanceof DefaultTableCellRenderer)
        {
            DefaultTableCellRenderer rend = (DefaultTableCellRenderer) o;
            if(this == rend)
                return true;

            // Renderers match when font, foreground, background and border are equal or are both
            // UIResource, and the split characters are the same reference.
            if((com.ralnoro.util.Util.equal(getFont(), rend.getFont()) ||
                    (getFont() instanceof javax.swing.plaf.UIResource && rend.getFont() instanceof javax.swing.plaf.UIResource)) &&
                    getSplitCharacter() == rend.getSplitCharacter() &&
                    (com.ralnoro.util.Util.equal(getForeground(), rend.getForeground()) ||
                            (getForeground() instanceof javax.swing.plaf.UIResource && rend.getForeground() instanceof javax.swing.plaf.UIResource)) &&
                    (com.ralnoro.util.Util.equal(getBackground(), rend.getBackground()) ||
                            (getBackground() instanceof javax.swing.plaf.UIResource && rend.getBackground() instanceof javax.swing.plaf.UIResource)) &&
                    (com.ralnoro.util.Util.equal(getBorder(),rend.getBorder()) ||
                            (getBorder() instanceof javax.swing.plaf.UIResource && rend.getBorder() instanceof javax.swing.plaf.UIResource)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A variant marked as UIResource, so that Swing code which tests for UIResource treats it as
     * supplied by the look and feel.
     */
    @SASScope
    public static class UIResource extends DefaultTableCellRenderer implements javax.swing.plaf.UIResource {}
}
