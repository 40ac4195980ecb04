/*
 * A table header cell renderer that splits each header value on newlines and stacks one label per
 * line between two invisible fillers, so headers with different line counts share one height. When
 * column 0 is rendered after a stale mark, it scans every column's header value for the largest
 * line count and caches a line height measured from a sample label in the header font; rendering
 * any other column marks that cache stale. A custom layout stacks the children top to bottom,
 * divides the spare height between the fillers by the vertical alignment, and reports a preferred
 * height of line count times line height plus the border insets.
 */
package com.ralnoro.swing.visuals.treetable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class MultiLineHeaderCellRenderer extends JPanel 
    implements TableCellRenderer
{
    private static final String NEWLINE = "\n";
    
    /**
     * Both fillers are reused across renders and added again as the first and last child each
     * time.
     */
    private Filler ftop;
    private Filler fbottom;
    private int lineHeight;   // Individual line heights (pixels).
    private int lineCount;    // Line count for rendering headers.
    private JTableHeader header;
    /**
     * True means lineCount must be recomputed at the next render of column 0.
     */
    private boolean needRefresh;
    /**
     * Font that lineHeight was last measured with, compared by reference.
     */
    private Font font;

    public
        MultiLineHeaderCellRenderer()
    {
        super();
        
        setLayout(new CellLayout());
        
        Border b = UIManager.getBorder("TableHeader.cellBorder");
        setBorder(b);

        fixInsets(b.getBorderInsets(this));
        
        setDoubleBuffered(false);
        // Opaque only for a fully opaque background, so a translucent colour does not paint as a
        // solid block.
        setOpaque(getBackground().getAlpha() == 255);
        
        // Starts stale so the first render of column 0 computes lineCount.
        needRefresh = true;
        
        ftop = new Filler(0, 0);
        ftop.setOpaque(false);
        ftop.setDoubleBuffered(false);
        fbottom = new Filler(0, 0);
        fbottom.setOpaque(false);
        fbottom.setDoubleBuffered(false);
    }

    public Component 
        getTableCellRendererComponent(final JTable table, 
                                      final Object value,
                                      final boolean isSelected, 
                                      final boolean hasFocus,
                                      final int row, 
                                      final int column) 
    {
        // Runs first so header, lineHeight and lineCount are current before the labels and filler
        // heights are derived from them.
        cacheRenderingInfo(table, row, column);

        // The same panel serves every column, so the previous column's children are dropped before
        // rebuilding.
        removeAll();
        invalidate();

        // Each newline-separated piece becomes one label; StringTokenizer skips consecutive
        // delimiters, so "A\n\nB" yields two lines, not three.
        ArrayList tokens = tokenize((String) value);
        
        // Stays 0 unless the header has an explicitly set preferred height.
        int hph = 0;
        JTableHeader th = table.getTableHeader();
        if (th instanceof TreeTableHeader)
        {
            TreeTableHeader tth = (TreeTableHeader) th;
            if (tth.isPreferredHeightSet())
            {
                hph = tth.getPreferredHeight();
            }
        }
        else
        {
            if (th.isPreferredSizeSet())
            {
                hph = (int) th.getPreferredSize().getHeight();
            }
        }
        // Example: lineCount 3, lineHeight 16 and no preferred height give 48; a two-line header
        // uses 32, leaving padding 16, and with alignmentY 0.5 each filler gets 8.
        int verticalSpace = max(hph, (lineCount*lineHeight));
        int verticalSize = tokens.size()*lineHeight;
        int verticalPadding = verticalSpace - verticalSize;
        if (verticalPadding < 0)
        {
            verticalPadding = 0;
        }
        
        ftop.setPreferredHeight(verticalPadding * getAlignmentY());
        add(ftop);

        // Every label takes the panel's horizontal alignment, which CellLayout uses to offset it.
        float alignment = getAlignmentX();
        for (int i = 0; i < tokens.size(); i++)
        {
            JLabel l = new JLabel();

            l.setText((String) tokens.get(i));
            l.setHorizontalAlignment(JLabel.LEFT);
            l.setAlignmentX(alignment);
            l.setForeground(getForeground());
            l.setBackground(getBackground());
            l.setOpaque(false);
            l.setDoubleBuffered(false);
            l.setFont(getFont());

            add(l);
        }
        
        // Both casts truncate, so padding 15 at alignment 0.5 gives 7 and 7, one pixel short;
        // layoutContainer later recomputes both heights anyway.
        fbottom.setPreferredHeight(verticalPadding * (1f-getAlignmentY()));
        add(fbottom);
        
        return this;
    }

    private ArrayList 
        tokenize(final String s)
    {
        ArrayList tokens = new ArrayList();

        StringTokenizer t = new StringTokenizer(s, NEWLINE);
        while (t.hasMoreTokens())
        {
            tokens.add(t.nextToken());
        }
        
        return tokens;
    }

    public Font getFont()
    {
        // Labels copy this font, so they follow the header's font once a table has been seen and
        // use the look-and-feel default before that.
        return (header != null) ? header.getFont() : UIManager.getFont("TableHeader.font");
    }

    public Color getForeground()
    {
        return ((header != null) && header.isForegroundSet()) ? header.getForeground() : 
            UIManager.getColor("TableHeader.foreground");
    }

    public Color getBackground()
    {
        return ((header != null) && header.isBackgroundSet()) ? header.getBackground() : 
            UIManager.getColor("TableHeader.background");
    }

    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        // Keeps opacity in step with the alpha, as the constructor does.
        setOpaque(bg.getAlpha() == 255);
    }

    private void cacheRenderingInfo(final JTable table, final int row, final int col)
    {
        // The maximum header line count is recomputed when the first column is rendered
        // after any other column has been rendered.
        header = (table != null) ? table.getTableHeader() : null;
        if (col > 0)
        {
            needRefresh = true;
            return;
        }
        
        if (!needRefresh)
        {
            return;
        }
        needRefresh = false;
        
        cacheFontHeight();

        // Uses the same tokenizer as rendering but toString() on the header value; headers "Name",
        // "Start\nDate" and "A\nB\nC" give lineCount 3.
        TableColumnModel cm = table.getTableHeader().getColumnModel();
        this.lineCount = 0;
        for (int i = 0; i < cm.getColumnCount(); i++) 
        {
            Object v = cm.getColumn(i).getHeaderValue();
            String value = v.toString();
            int n = tokenize(value).size();
            if (n > this.lineCount)
            {
                this.lineCount = n;
            }
        }
    }
    
    private void cacheFontHeight()
    {
        // Update line height.
        final Font f = getFont();
        // Re-measures only when getFont returns a different Font object, such as after the header
        // font is replaced.
        if (f != font)
        {
            font = f;
            // Only the font's height matters here; the sample text just gives the label something
            // to measure.
            JLabel sizeSample = new JLabel("abcdefg"); //NON-NLS
            sizeSample.setFont(f);
            lineHeight = (int) sizeSample.getPreferredSize().getHeight();
        }
    }

    //
    // Inner classes.
    //
    private class Filler extends JComponent
    {
        /**
         * One Dimension is returned by all three size getters, so minimum, maximum and preferred
         * always match and setPreferredHeight changes all of them.
         */
        private Dimension size;
        
        public
            Filler(int w, double h)
        {
            // Truncates the height toward zero.
            this(w, (int) h);
        }
        
        public
            Filler(int w, int h)
        {
            this.size = new Dimension(w, h);
        }
        
        public Dimension getMinimumSize()
        {
            return size;
        }
        public Dimension getMaximumSize()
        {
            return size;
        }
        public Dimension getPreferredSize()
        {
            return size;
        }
        public void setPreferredWidth(double w)
        {
            size.width = (int) w;
        }
        public void setPreferredHeight(double h)
        {
            size.height = (int) h;
        }
        public boolean isOpaque()
        {
            return false;
        }
        /**
         * Paints nothing; a filler only occupies space.
         */
        public void paint(Graphics g)
        {
        }
    }
    
    private class CellLayout implements LayoutManager
    {
        public
            CellLayout()
        {
            super();
        }
        
        public void
            layoutContainer(Container p)
        {
            Dimension as = p.getSize();

            // Uses the border's insets rather than getInsets, matching minimumLayoutSize and
            // preferredLayoutSize.
            Insets pi = ((JComponent) p).getBorder().getBorderInsets(p);
            int aw = as.width - pi.left - pi.right;
            int ah = as.height - pi.top - pi.bottom;
            if (aw <= 0 || ah <= 0)
            {
                return;
            }
            
            // Example: 60 pixels available and two 16-pixel labels give eh 28, so at alignment 0.5
            // each filler gets 14.
            Dimension ps = _layoutSize(p, false);
            int eh = ah - ps.height;
            if (eh < 0)
            {
                eh = 0;
            }
            // Filler heights are reset before the loop reads their preferred sizes, so the fillers
            // take the spare height in this same pass.
            ftop.setPreferredHeight(eh * getAlignmentY());
            fbottom.setPreferredHeight(eh * (1f-getAlignmentY()));
            
            int n = p.getComponentCount();
            int cy = pi.top;
            for (int i = 0; i < n; i++)
            {
                Component c = p.getComponent(i);
                Dimension cs = c.getPreferredSize();
                int cw = cs.width;
                int ch = cs.height;
                
                int x0 = pi.left;
                int x1 = aw - cw;
                if (x1 < 0)
                {
                    x1 = 0;
                }
                // Example: aw 100, label width 40, alignment 0.5 give x1 60 and xf 30, so the
                // label starts 30 pixels in and is stretched to width 70, reaching the right edge.
                int xf = (int) (c.getAlignmentX() * x1);
                int cx = x0 + xf;
                cw = aw - xf;

                c.setBounds(cx, cy, cw, ch);
                
                // Children are stacked in the order added: top filler, labels, bottom filler.
                cy += ch;
            }
        }
        
        public Dimension
            minimumLayoutSize(Container p)
        {
            Dimension size = _layoutSize(p, true);
            Insets pi = ((JComponent) p).getBorder().getBorderInsets(p);
            size.width += pi.left + pi.right;
            size.height += pi.top + pi.bottom;
            return size;
        }
        
        public Dimension
            preferredLayoutSize(Container p)
        {
            Dimension pSize = _layoutSize(p, false);
            
            // Compute the preferred height from the current line count.
            MultiLineHeaderCellRenderer.this.cacheFontHeight();
            // The child heights are replaced with lineCount times lineHeight, so every column
            // reports the same height whatever its own line count; only the width comes from the
            // widest label.
            pSize.height = lineCount*lineHeight;
            
            Insets pi = ((JComponent) p).getBorder().getBorderInsets(p);
            pSize.width += pi.left + pi.right;
            pSize.height += pi.top + pi.bottom;
            return pSize;
        }
        
        private Dimension
            _layoutSize(Container p, boolean min)
        {
            Dimension ps = new Dimension(0, 0);
            int n = p.getComponentCount();
            
            // Exclude the first and last components (the fillers)
            // from the calculation.
            for (int i = 1; i < n-1; i++)
            {
                Component c = p.getComponent(i);
                Dimension cs = (min) ? c.getMinimumSize() : c.getPreferredSize();
                if (cs.width > ps.width)
                {
                    ps.width = cs.width;
                }
                if (cs.height > 0)
                {
                    ps.height += cs.height;
                }
            }
            return ps;
        }
        
        public
            void addLayoutComponent(String name, Component comp)
        {
        }
        public
            void removeLayoutComponent(Component comp)
        {
        }
    }

    private final static int max(int a, int b)
    {
        return (a >= b) ? a : b;
    }

    // Makes the insets symmetric and at least 2 pixels on each side.
    private void
        fixInsets(Insets i)
    {
        i.left = max(i.left, 2);
        // Example: left 1 and right 4 give left 2, then 4, and right becomes 4.
        i.left = max(i.left, i.right);
        i.right = i.left;
        
        i.top = max(i.top, 2);
        i.top = max(i.top, i.bottom);
        i.bottom = i.top;
    }

}
