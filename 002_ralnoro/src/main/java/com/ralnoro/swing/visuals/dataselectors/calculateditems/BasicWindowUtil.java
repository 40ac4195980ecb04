/*
 * Static helpers shared by windows: they place popup menus and windows on screen, switch the wait
 * cursor, draw a dotted focus box, give buttons one common size, and turn an exception chain into
 * message lines or wrapped labels. No state is kept between calls. The positioning code reads the
 * screen size from the toolkit, and several helpers walk a component's parent chain to reach its
 * window or frame.
 */
package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.util.ChainedException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;

/**
 * 
 * This class contains utility methods that can be shared among windows.
 *
 */
@SASScope
public class BasicWindowUtil
{
  
  /**
   * Shows the menu at the given point, moving it to the left of or above that point when it would
   * run past the screen edge. A null menu or a menu with no items shows nothing.
   */
  public static void smartPopMenuShow(JPopupMenu popmenu, JComponent source, int xLoc, int yLoc)
	{
    if ((popmenu == null) || (popmenu.getSubElements().length==0))
      return;
    
    popmenu.pack();
    
    source.add(popmenu);

    //Show the menu once to measure its bounds, then hide it again
    popmenu.show(source, xLoc, yLoc);
    // The menu's size is only known once it has been shown, which is why it is shown once,
    // measured and then hidden.
    Rectangle popmenuBox = popmenu.getBounds();
    popmenu.setVisible(false);
    
    Toolkit toolkit = Toolkit.getDefaultToolkit ();
    Dimension screenSize = toolkit.getScreenSize();
    
    Point parentLoc = source.getLocationOnScreen();
    // Example: source at screen x 900, xLoc 50, menu width 200, screen width 1024 gives 1150 >
    // 1024, so xLoc becomes -150 and the menu opens leftward from the click point.
    if (parentLoc.x+popmenuBox.width+xLoc > screenSize.width)
      xLoc -= popmenuBox.width;
    
    if (parentLoc.y+popmenuBox.height+yLoc > screenSize.height)
      yLoc -= popmenuBox.height;

    //call again at new location
    popmenu.show(source, xLoc, yLoc);
    popmenu.requestFocus();
	}

  /**
   * Same as the six-argument form with XOR mode on.
   */
  public static final void drawFocusRect(Graphics g, int x, int y,
      int width, int height)
  {
    drawFocusRect(g, x, y, width, height, true);
  }

  /**
   * The component must have a Frame ancestor, because getParentFrame returns null otherwise.
   */
  public static final void busyOn(Component awtComponent)
  {
    getParentFrame(awtComponent).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static final void busyOff(Component awtComponent)
  {
    getParentFrame(awtComponent).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Java picks the overload from the argument's static type, so a JComponent variable resolves
   * here and uses its top-level ancestor rather than searching for a Frame.
   */
  public static final void busyOn(JComponent c)
  {
    c.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static final void busyOff(JComponent c)
  {
    c.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  public static final void busyOn(JDialog c)
  {
  	c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  
  public static final void busyOff(JDialog c)
  {
  	c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  public static final void busyOn(Frame c)
  {
  	c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  
  public static final void busyOff(Frame c)
  {
  	c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public static final void sleep(int ms)
  {
    try
    {
      Thread.currentThread().sleep(ms);
    }
    catch (InterruptedException e) { }
  }

  /**
   * Draws a dotted outline by setting every second pixel along each edge. In XOR mode, drawing the
   * same box a second time restores the pixels underneath.
   */
  public static final void drawFocusRect(Graphics g, int x, int y,
      int width, int height, boolean useXOR)
  {
    g.setColor(Color.black);

    if(useXOR)
      g.setXORMode(Color.white);

    // Example: width 5 sets pixels at x, x+2 and x+4 on both the top and the bottom edge.
    for(int i = 0; i < width; i += 2)
    {
       g.drawLine(x + i, y, x + i, y);
       g.drawLine(x + i, y + height - 1, x + i, y + height - 1);
    }
    for(int i = 0; i < height; i += 2)
    {
       g.drawLine(x, y + i, x, y + i);
       g.drawLine(x + width - 1, y + i, x + width - 1, y + i);
    }

    if(useXOR)
      g.setPaintMode();
  }

  /**
   * Uses the window's current size, so the window must be sized or packed before this call.
   */
  public static void center(Window window)
  {
    Dimension size = window.getSize();
    Dimension screenSize = window.getToolkit().getScreenSize();
    window.setLocation(screenSize.width / 2 - size.width / 2, screenSize.height / 2 - size.height / 2);
  }

  /**
   * Centres the window on the component's midpoint, then pulls it back onto the screen where it
   * can.
   */
  public static void centerOver(Window window, Component component){
    Point    location = component.getLocationOnScreen();
    Dimension          componentSize = component.getSize();
    location.x += componentSize.width / 2;
    location.y += componentSize.height / 2;
    Dimension          size = window.getSize();
    int        x = location.x - size.width / 2;
    int        y = location.y - size.height / 2;
    
    Dimension screenSize = window.getToolkit().getScreenSize();
    
    if (x + size.width > screenSize.width)
    {
      int amountOver = (x + size.width) - screenSize.width;
      // The shift is applied only if the window keeps a positive edge. Example: screen 1024, width
      // 400, x 800 overruns by 176, so x becomes 624.
      if ((amountOver > 0) && (x-amountOver > 0))
        x -= amountOver;
    }
    if (y + size.height > screenSize.height)
    {
      int amountOver = (y + size.height) - screenSize.height;
      if ((amountOver > 0) && (y-amountOver > 0))
        y -= amountOver;
    }
    // Any negative result is clamped to the screen origin, so the top-left corner stays visible.
    if (x < 0)
      x = 0;
    if (y < 0)
      y = 0;
    
    window.setLocation(x, y);
  }

  public static void centerOverWindow(Window window, Component component)
  {
    // Climbs to the nearest Window ancestor. If there is none, the window is not moved.
    while ((component != null) && ((component instanceof Window) == false))
      component = component.getParent();
    if (component != null)
      centerOver(window, component);
  }

  /**
   * Returns the first Frame in the parent chain, the component itself included, or null if there
   * is none.
   */
  public static Frame getParentFrame(Component comp)
  {
    Frame parentFrame = null;
    Component c = comp;
    while (c != null)
    {
      if (c instanceof Frame)
      {
        parentFrame = (Frame) c;
        c = null;
      }
      else
        c = c.getParent();
    }
    return parentFrame;
  }
  
  public static Window getParentWindow(Component comp)
  {
    Window parentWindow = null;
    Component c = comp;
    while (c != null)
    {
      if (c instanceof Window)
      {
        parentWindow = (Window) c;
        c = null;
      }
      else
        c = c.getParent();
    }
    return parentWindow;
  }

  /**
   * If either dimension is too large, both are replaced by the screen size. Example: 800x2000 on a
   * 1920x1080 screen gives 1920x1080.
   */
  public static Dimension getBestWindowSize(Dimension x)
  {
    Toolkit          tkt = Toolkit.getDefaultToolkit();
    Dimension        realSize = tkt.getScreenSize();
    Dimension        retDim = new Dimension(x);

    if (x.height > realSize.height || x.width > realSize.width)
    {
      retDim.height = realSize.height;
      retDim.width  = realSize.width;
    }
    return retDim;
  }

  /**
   * Every button gets the widest preferred width and the tallest preferred height. Example: 80x25
   * and 120x22 both become 120x25.
   */
  public static void makeButtonsUniform(JButton[] buttonArray)
  {
    Dimension buttonSize = new Dimension(0,0);
    Dimension preferredSize;
    int i;

    //Find buttons max Size
    for (i=0; i<buttonArray.length; i++)
    {
      preferredSize = buttonArray[i].getPreferredSize();
      buttonSize.width = Math.max(buttonSize.width, preferredSize.width);
      buttonSize.height = Math.max(buttonSize.height, preferredSize.height);
    }
    //Set button sizes same
    for (i=0; i<buttonArray.length; i++)
      buttonArray[i].setPreferredSize(buttonSize);
  }

  /**
   * Builds up to three lines: the given message, the exception's message, and its cause's message.
   * Each message falls back from the localized message to the plain message to toString. If both
   * arguments are null, the list is empty.
   */
  public static List exceptionToStringArray(String messageStart, Throwable thrownStart) {
    List list = new ArrayList();
    String thrownMessage = null;
    Throwable thrownCause = null;
    String causeMessage = null;
    if(messageStart != null) {
      list.add(messageStart);
    }
    if(thrownStart != null) {
      thrownMessage = thrownStart.getLocalizedMessage();
      if(thrownMessage == null)
        thrownMessage = thrownStart.getMessage();
      if(thrownMessage == null)
        thrownMessage = thrownStart.toString();
      // A thrown message equal to messageStart is skipped to avoid a repeated line.
      if((thrownMessage != null) && ((messageStart == null) || (thrownMessage.compareTo(messageStart) != 0)))
        list.add(thrownMessage);
      // For a ChainedException, the root exception is preferred over the direct cause.
      if(thrownStart instanceof ChainedException) {
        ChainedException ce = (ChainedException) thrownStart;
        thrownCause = ce.getRootException();
      }
      if(thrownCause == null)
        thrownCause = thrownStart.getCause();
      if(thrownCause != null) {
        causeMessage = thrownCause.getLocalizedMessage();
        if(causeMessage == null)
          causeMessage = thrownCause.getMessage();
        if(causeMessage == null)
          causeMessage = thrownCause.toString();
      }
      //Skip the cause message if it repeats one already listed
      if((causeMessage != null) && ((messageStart == null) || (causeMessage.compareTo(messageStart) != 0)) && ((thrownMessage == null) || (causeMessage.compareTo(thrownMessage) != 0)))
        list.add(causeMessage);
    }
    return list;
  }

  	/**
  	 * Replaces each String with a wrapping label of the given width. Other elements are kept as
  	 * they are, in order.
  	 */
  	public static List listToWrappingTextComponents(List list, int width) {
		List newList = new ArrayList();
		Object obj;
		for(int i=0; i<list.size(); i++) {
			obj = list.get(i);
			if(obj instanceof String) {
				obj = stringToWrappingTextComponent((String) obj, width);
			}
			newList.add(obj);
		}
		return newList;
	}

	public static Component stringToWrappingTextComponent(String string, int width) {
		LabelView errorMessageLabel = new LabelView();
		errorMessageLabel.setPreferredSpanSize(new Dimension(width, -1));
		errorMessageLabel.setText(string);
		return errorMessageLabel;
	}
}
