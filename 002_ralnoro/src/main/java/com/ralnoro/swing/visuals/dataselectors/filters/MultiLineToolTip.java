/*
 * Tool tip that splits its text into lines at line feeds and wraps each paragraph at spaces, so
 * that no line is wider than maxWidth unless a single word is. The nested UI calls getLines in
 * both getPreferredSize and paint with the component's font metrics, so the measured size and the
 * drawn lines agree.
 */
package com.ralnoro.swing.visuals.dataselectors.filters;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * A tool tip that shows its text on several lines: it breaks at line feeds and wraps
 * long lines at word boundaries so no line is wider than 400 pixels.
 */
public class MultiLineToolTip extends JToolTip
{
    private static final long serialVersionUID = 1L;

    private int maxWidth = 400;

    public MultiLineToolTip()
    {
        setUI(new MultiLineToolTipUI());
    }

    /**
     * The UI is replaced on every look-and-feel update, so the multi-line UI is not swapped for
     * the default one.
     */
    public void updateUI()
    {
        setUI(new MultiLineToolTipUI());
    }

    /** @return the tip text broken into the lines that are shown */
    public List getLines(FontMetrics fm)
    {
        // A null tip gives no lines; an empty paragraph gives one empty line.
        List lines = new ArrayList();
        String text = getTipText();
        if (text == null)
            return lines;
        String[] paragraphs = text.split("\r?\n");
        for (int p = 0; p < paragraphs.length; p++)
        {
            String[] words = paragraphs[p].split(" ");
            StringBuffer line = new StringBuffer();
            for (int w = 0; w < words.length; w++)
            {
                String candidate = line.length() == 0 ? words[w] : line + " " + words[w];
                // A word starts a new line only when the line already holds text, so a word wider
                // than 400 pixels gets its own line and is not cut.
                if (line.length() > 0 && fm.stringWidth(candidate) > maxWidth)
                {
                    lines.add(line.toString());
                    line = new StringBuffer(words[w]);
                }
                else
                {
                    line = new StringBuffer(candidate);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    private static class MultiLineToolTipUI extends BasicToolTipUI
    {
        /**
         * Width is the widest line plus the insets and 6 pixels; height is the line count (at
         * least 1) times the line height, plus the insets and 2 pixels, which leaves room for the
         * 3-pixel left and 1-pixel top offsets used in paint.
         */
        public Dimension getPreferredSize(JComponent c)
        {
            MultiLineToolTip tip = (MultiLineToolTip) c;
            Font font = c.getFont();
            FontMetrics fm = c.getFontMetrics(font);
            List lines = tip.getLines(fm);
            int w = 0;
            for (int i = 0; i < lines.size(); i++)
                w = Math.max(w, fm.stringWidth((String) lines.get(i)));
            Insets in = c.getInsets();
            return new Dimension(w + in.left + in.right + 6,
                                 Math.max(1, lines.size()) * fm.getHeight() + in.top + in.bottom + 2);
        }

        public void paint(Graphics g, JComponent c)
        {
            MultiLineToolTip tip = (MultiLineToolTip) c;
            FontMetrics fm = g.getFontMetrics(c.getFont());
            g.setFont(c.getFont());
            g.setColor(c.getForeground());
            Insets in = c.getInsets();
            List lines = tip.getLines(fm);
            // The first baseline lies one pixel below the top inset plus the ascent; each later
            // line moves down one line height.
            int y = in.top + 1 + fm.getAscent();
            for (int i = 0; i < lines.size(); i++)
            {
                g.drawString((String) lines.get(i), in.left + 3, y);
                y += fm.getHeight();
            }
        }
    }
}
