package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

@SASScope
/**
 * CompoundIcon is intended to implement {@link Icon}s that are a
 * composition of other Icons.
 * <p>
 * By default CompoundIcon displays its Icons horizontally. Use setOrientation
 * to change orientation to vertical.
 * <p>
 * TO DO: most of CompoundIcon's stuff should be abstract and it's name should
 * be changed to HorizontalCompoundIcon, and a new VerticalCompoundIcon class
 * should handle the rest.
 */
public class CompoundIcon
    implements Icon
{
    protected List m_alIcons = new ArrayList();
    /**
     * Cached disabled forms of m_alIcons, built on first disabled paint; null means rebuild. They
     * must match m_alIcons one for one, which is why every add and remove sets both to null.
     */
    private List m_disabledIcons;
    private List m_disabledSelIcons;
    protected int m_cpIconGap = 3;
    protected int m_eOrientation = SwingConstants.HORIZONTAL;
    protected boolean m_bReverseOrder = false;

    /**
     * Creates an empty CompoundIcon.
     */
    public CompoundIcon()
    {
    }

    /**
     * Creates a CompoundIcon that contains the given Icon.
     */
    public CompoundIcon(Icon icon)
    {
        this();
        // A null icon is stored as given; size and paint calls on it would then throw.
        m_alIcons.add(icon);
    }

    /**
     * Creates a CompoundIcon with the given array of icons.
     * 
     * @param aIcons
     *            Icons for CompoundIcon
     */
    public CompoundIcon(Icon[] aIcons)
    {
        this();
        int nIcons = aIcons.length;
        for (int iIcon = 0; iIcon < nIcons; ++iIcon)
        {
            m_alIcons.add(aIcons[iIcon]);
        }
    }

    /**
     * Creates a CompoundIcon with the given list of Icons.
     * 
     * @param alIcons
     *            Icons for CompoundIcon
     */
    public CompoundIcon(List alIcons)
    {
        this();
        int nIcons = alIcons.size();
        for (int iIcon = 0; iIcon < nIcons; ++iIcon)
        {
            // Copies the elements, so later changes to the caller's list do not affect this icon;
            // a null list or array throws here.
            m_alIcons.add(alIcons.get(iIcon));
        }
    }

    /**
     * Returns number of icons.
     */
    public int getIconCount()
    {
        return m_alIcons.size();
    }

    /**
     * Adds icon to end of compound.
     */
    public void addIcon(Icon icon)
    {
        m_alIcons.add(icon);
        m_disabledIcons = null;
        m_disabledSelIcons = null;
    }

    /**
     * Adds icon at the given index.
     */
    public void addIcon(Icon icon, int iIcon)
    {
        m_alIcons.add(iIcon, icon);
        m_disabledIcons = null;
        m_disabledSelIcons = null;
    }

    /**
     * Remove the icon at the given index.
     * 
     * @return the icon removed.
     */
    public Icon removeIcon(int iIcon)
    {
        m_disabledIcons = null;
        m_disabledSelIcons = null;
        return (Icon) m_alIcons.remove(iIcon);
    }

    /**
     * Set orientation: HORIZONTAL or VERTICAL.
     */
    public void setOrientation(int eOrientation)
    {
        // No check is made. Height treats anything not HORIZONTAL as a stack, while width treats
        // anything not VERTICAL as a row, so only the two constants give a consistent size.
        m_eOrientation = eOrientation;
    }

    /**
     * Return orientation.
     */
    public int getOrientation()
    {
        return m_eOrientation;
    }

    /**
     * Set gap between icons.
     */
    public void setIconGap(int cpIconGap)
    {
        m_cpIconGap = cpIconGap;
    }

    /**
     * Return gap between icons.
     */
    public int getIconGap()
    {
        return m_cpIconGap;
    }

    /**
     * Set whether icon order is reversed: right-to-left for horizontal, bottom-to-top for vertical.
     */
    public void setReverseOrder(boolean bReverseOrder)
    {
        m_bReverseOrder = bReverseOrder;
    }

    /**
     * Return whether icon order is reversed.
     */
    public boolean isReverseOrder()
    {
        return m_bReverseOrder;
    }

    public int getIconHeight()
    {
        int cyIcon = 0;
        int nIcons = m_alIcons.size();
        if (m_eOrientation == SwingConstants.HORIZONTAL)
        {
            for (int iIcon = 0; iIcon < nIcons; ++iIcon)
            {
                cyIcon = Math.max(cyIcon, ((Icon) m_alIcons.get(iIcon)).getIconHeight());
            }
        }
        else
        {
            for (int iIcon = 0; iIcon < nIcons; ++iIcon)
            {
                // Heights and gaps add up: heights 16 and 10 with gap 3 give 16+3+10+3 = 32, then
                // 29 after removing the trailing gap.
                cyIcon += ((Icon) m_alIcons.get(iIcon)).getIconHeight() + m_cpIconGap;
            }
            // With no icons this returns minus the gap, for example -3.
            cyIcon -= m_cpIconGap; // Remove extra icon gap!
        }
        return cyIcon;
    }

    public int getIconWidth()
    { 
        int cxIcon = 0;
        int nIcons = m_alIcons.size();

        if (m_eOrientation == SwingConstants.VERTICAL)
        {
            for (int iIcon = 0; iIcon < nIcons; ++iIcon)
            {
                cxIcon = Math.max(cxIcon, ((Icon) m_alIcons.get(iIcon)).getIconWidth());
            }
        }
        else
        {
            for (int iIcon = 0; iIcon < nIcons; ++iIcon)
            { 
                cxIcon += ((Icon) m_alIcons.get(iIcon)).getIconWidth() + m_cpIconGap;
            }
            // As with height, an empty icon returns minus the gap.
            cxIcon -= m_cpIconGap; // Remove extra icon gap!
        }
        return cxIcon;
    }

    public synchronized void paintIcon(Component cmp, Graphics g, int x, int y)
    {
        List icons = m_alIcons; // when painting we use the icons, these are either the enabled icons or the disabled icons. 
        
        
        // Only JComponents qualify, because the look-and-feel disabled-icon calls take a
        // JComponent.
        if (cmp instanceof JComponent && !cmp.isEnabled()) { 
            
            // if it is disabled we should we should show the appropriate disabled icons.
            Icon compareIcon = null;
            if (cmp instanceof AbstractButton)
            { 
                if (((AbstractButton) cmp).isSelected())
                { 
                    compareIcon = ((AbstractButton) cmp).getDisabledSelectedIcon();
                }else{
                    compareIcon = ((AbstractButton) cmp).getDisabledIcon();
                }
            }else if (cmp instanceof JLabel){
                 compareIcon = ((JLabel)cmp).getDisabledIcon();
            }
            
            // if we don't have the appropriate disabled or disabled selected icon
            // we grab it from the LAF and store the result for any next time this happens. 
            if (compareIcon == null){ 
            // if we have a button we check if it is selected or not                
                if (cmp instanceof AbstractButton && ((AbstractButton) cmp).isSelected())
                { 
                    // The cache is built once from whichever component paints first and is cleared
                    // only by adding or removing icons; a later look-and-feel change or another
                    // component reuses it.
                    if (m_disabledSelIcons == null)
                    {
                        m_disabledSelIcons = new ArrayList();
                        for (Iterator iterator = m_alIcons.iterator(); iterator.hasNext();)
                        {
                            Icon ic = (Icon) iterator.next();
                            Icon dis = UIManager.getLookAndFeel().getDisabledSelectedIcon((JComponent) cmp, ic);
                            // Falling back to the original keeps the cache the same length as
                            // m_alIcons.
                            m_disabledSelIcons.add(dis != null ? dis : ic);
                        }
                    }
                    icons = m_disabledSelIcons;
                }else{ 
                    if (m_disabledIcons == null)
                    {
                        m_disabledIcons = new ArrayList();
                        for (Iterator iterator = m_alIcons.iterator(); iterator.hasNext();)
                        {
                            Icon ic = (Icon) iterator.next();
                            Icon dis = UIManager.getLookAndFeel().getDisabledIcon((JComponent) cmp, ic);
                            m_disabledIcons.add(dis != null ? dis : ic);
                        }
                    }
                    icons = m_disabledIcons;
                }
            }
        }
        
        // Draw icons, reversing order if needed.
        if (m_bReverseOrder)
        {
            if (m_eOrientation == SwingConstants.HORIZONTAL)
            {
                // Starts at the far edge and steps back. Widths 16 and 10, gap 3, x 0: total 29,
                // so the 10 icon paints at 19 and the 16 icon at 0.
                x += getIconWidth();
            }
            else
            {
                y += getIconHeight();
            }

            // Walks from the last icon, so the first icon ends up rightmost or lowest.
            for (int iIcon = icons.size() - 1; iIcon >= 0; --iIcon)
            {
                Icon icon = (Icon) icons.get(iIcon);
                if (m_eOrientation == SwingConstants.HORIZONTAL)
                {
                    // Subtracting before painting puts the icon's left or top edge at the new
                    // position.
                    x -= icon.getIconWidth();
                }
                else
                {
                    y -= icon.getIconHeight();
                }

                icon.paintIcon(cmp, g, x, y);

                if (m_eOrientation == SwingConstants.HORIZONTAL)
                {
                    x -= m_cpIconGap;
                }
                else
                {
                    y -= m_cpIconGap;
                }
            }
        }
        else
        {
            int nIcons = icons.size();
            for (int iIcon = 0; iIcon < nIcons; ++iIcon)
            {
                Icon icon = (Icon) icons.get(iIcon);
                icon.paintIcon(cmp, g, x, y);

                if (m_eOrientation == SwingConstants.HORIZONTAL)
                {
                    x += icon.getIconWidth() + m_cpIconGap;
                }
                else
                {
                    y += icon.getIconHeight() + m_cpIconGap;
                }
            }
        }
    }

}
