package com.ralnoro.swing.visuals.treetable;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class TreeTableHeader extends JTableHeader
{

  int     preferredHeight;
  int     preferredWidth;
  boolean preferredHeightIsValid = false;
  boolean preferredWidthIsValid = false;


  public TreeTableHeader()
  {
  }


  public TreeTableHeader(TableColumnModel cm)
  {
    super(cm);
  }


  public void setPreferredHeight(int h)
  {
    preferredHeight = h;
    preferredHeightIsValid = true;
  }


  public void unsetPreferredHeight()
  {
    // Throw away the current preferredHeight
    preferredHeightIsValid = false;
  }


  public boolean isPreferredHeightSet()
  {
    return preferredHeightIsValid;
  }


  public int getPreferredHeight()
  {
    if (preferredHeightIsValid)
      return preferredHeight;
    else
      return (int)super.getPreferredSize().getHeight();
  }


  public void setPreferredWidth(int w)
  {
    preferredWidth = w;
    preferredWidthIsValid = true;
  }


  public void unsetPreferredWidth()
  {
    // Throw away the current preferredWidth
    preferredWidthIsValid = false;
  }


  public boolean isPreferredWidthSet()
  {
    return preferredWidthIsValid;
  }


  public int getPreferredWidth()
  {
    if (preferredWidthIsValid)
      return preferredWidth;
    else
      return (int)super.getPreferredSize().getWidth();
  }


  /** Get the preferred size.  This is the super's preferred size, but where 
      height and width are replaced by the assigned or default value
      (unassigned values are ignored).
  */
  public Dimension getPreferredSize() 
  {
    int      w  = preferredWidth;
    int      h  = preferredHeight;
    boolean wv  = preferredWidthIsValid;
    boolean hv  = preferredHeightIsValid;

    if (wv && hv) // both explicitly set
      return new Dimension(w, h);

    Dimension sd = super.getPreferredSize();

    if (!wv && !hv) // both unset
      return sd;
    else
      return new Dimension(wv ? w : sd.width,
                           hv ? h : sd.height);
  }


  public void setBackground(Color bg)
  {
    super.setBackground(bg);
    setOpaque(bg.getAlpha() == 255);
  }

}
