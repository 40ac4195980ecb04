package com.ralnoro.swing.visuals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * BevelArrowIcon is an Icon which implements a classic 3D arrow
 * of a variety of sizes. Very useful for button. <br>
 * <OBR>
 * BevelArrowIcon has these properties: <it>direction</it> can be either
 * <tt>SOUTH</tt> (default) for pointing down, <tt>NORTH</tt> for pointing
 * up. Note that no other values are valid!<br>
 * <it>size</it> is an int for the width and height of the <tt>BevelArrowIcon</tt>.
 * Default value is set to <tt>DEFAULT_SIZE</tt><br>
 * <it>raised</it> is a boolean which when <tt>true</tt> indicates that
 * the arrow has a raised appearance (ie UP state). When <tt>false</tt>,
 * a sunken 3D effect results. <br>
 * <it>fillColor</it> is a Color used to fill the interior of the arrow. Filling
 * is ignored if this property is null.
 * <OBR>
 */
public class BevelArrowIcon implements Icon, SwingConstants {

    public static final String RB_KEY = "BevelArrowIcon.";
    private static final int DEFAULT_SIZE = 8;

    private Color edge1;
    private Color edge2;
    private int size;
    private int orginalSize;
    private int direction;
    private boolean isRaised;
    private Color fillColor;

    /**
     * Creates a default <tt>BevelArrowIcon</tt>.<br>
     * The default values are:<br>
     * <OL>
     * <LI>direction (<tt>SOUTH</tt>)
     * <LI>size (<tt>DEFAULT_SIZE</tt>,8)
     * <LI>raised boolean (<tt>false</tt>)
     * <LI>fillColor (<tt>null</tt>)
     * <OL>
     */
    public BevelArrowIcon() {
    	this(null);
    }
    
    public BevelArrowIcon(Color fillColor) {
        this(SOUTH,fillColor);
    }
    
    /**
     * A default <tt>BevelArrowIcon</tt> with the given direction.<br>
     * The default values are:<br>
     * <OL>
     * <LI>size (DEFAULT_SIZE,8)
     * <LI>raised boolean (<tt>false</tt>)
     * <LI>fillColor (<tt>null</tt>)
     * <OL>
     * @param direction A <tt>int</tt> specifying <tt>BevelArrowIcon</tt>
     * direction. Valid values are NORTH or SOUTH.
     */
    public BevelArrowIcon(int direction) {
    	this(direction,DEFAULT_SIZE);
    }
    
    public BevelArrowIcon(int direction, Color fillColor) {
    	this(direction,DEFAULT_SIZE,fillColor);
    }    

    /**
     * A default <tt>BevelArrowIcon</tt> with the given direction and raise.<br>
     * The default values are:<br>
     * <OL>
     * <LI>size (<tt>DEFAULT_SIZE</tt>,8)
     * <LI>fillColor (<tt>null</tt>)
     * <OL>
     * @param direction An <tt>int</tt> specifying <tt>BevelArrowIcon</tt>
     * direction. Valid values are NORTH or SOUTH.
     * @param isRaised A <tt>boolean</tt> specifying the <tt>BevelArrowIcon</tt>'s
     * raise state. A value of <tt>true</tt> indicates a <tt>BevelArrowIcon</tt>
     * that appears to be poking out of the screen
     */
    public BevelArrowIcon(int direction, boolean isRaised) {
    	this(direction,DEFAULT_SIZE,isRaised);
    }
    
    public BevelArrowIcon(int direction, boolean isRaised, Color fillColor) {
    	this(direction,DEFAULT_SIZE,isRaised,fillColor);
    }

    /**
     * A BevelArrowIcon of a given direction and size.<br>
     * The default values are:<br>
     * <OL>
     * <LI>raised boolean (<tt>false</tt>)
     * <LI>fillColor (<tt>null</tt>)
     * <OL>
     * @param direction An <tt>int</tt> specifying <tt>BevelArrowIcon</tt>
     * direction. Valid values are NORTH or SOUTH.
     * @param size An <tt>int</tt> denoting the width and height of the <tt>BevelArrowIcon</tt>.
     */
    public BevelArrowIcon(int direction, int size) {
        this(direction,size,false);
    }
    
    public BevelArrowIcon(int direction, int size, Color fillColor) {
        this(direction,size,false,fillColor);
    }

    /**
     * A non-filled <tt>BevelArrowIcon</tt> with direction, size and raise specified<br>
     * The default values are:<br>
     * <OL>
     * <LI>fillColor (<tt>null</tt>)
     * <OL>
     * @param size An <tt>int</tt> denoting the width and height of the <tt>BevelArrowIcon</tt>.
     * @param isRaised A <tt>boolean</tt> specifying the <tt>BevelArrowIcon</tt>'s
     * raise state. A value of <tt>true</tt> indicates a <tt>BevelArrowIcon</tt>
     * that appears to be poking out of the screen
     * @param direction An <tt>int</tt> specifying <tt>BevelArrowIcon</tt>
     * direction. Valid values are NORTH or SOUTH.
     */    
    public BevelArrowIcon(int direction, int size, boolean isRaised ) {
    	this(direction,size,isRaised,null);
    }
    
    /**
     * A BevelArrowIcon with all properties specified
     * @param size An <tt>int</tt> denoting the width and height of the <tt>BevelArrowIcon</tt>.
     * @param isRaised A <tt>boolean</tt> specifying the <tt>BevelArrowIcon</tt>'s
     * raise state. A value of <tt>true</tt> indicates a <tt>BevelArrowIcon</tt>
     * that appears to be poking out of the screen
     * @param direction An <tt>int</tt> specifying <tt>BevelArrowIcon</tt>
     * direction. Valid values are NORTH or SOUTH.
     * @param fillColor A <tt>Color</tt> to fill the <tt>BevelArrowIcon</tt> with
     */    
    public BevelArrowIcon(int direction, int size, boolean isRaised, Color fillColor) {
    	if (direction != NORTH && direction != SOUTH)
    		throw new IllegalArgumentException(RB.getStringResource(RB_KEY ,"illegalDirection.ex.txt"));
		this.direction = direction;
        this.size = size;
        orginalSize = size;
        this.isRaised = isRaised;
        this.fillColor = fillColor;
    }

    /**
     * Change the size of the <tt>BevelArrowIcon</tt>
     * @param size An <tt>int</tt> denoting the size of the <tt>BevelArrowIcon</tt>.
     */
    public void setSize(int size) {
        this.size = size;
    }
    /**
     * Get the size of the <tt>BevelArrowIcon</tt>
     */
    public int getSize() {
        return size;
    }

    /**
     * Change the direction of the <tt>BevelArrowIcon</tt>
     * @param direction An <tt>int</tt> specifying <tt>BevelArrowIcon</tt>
     * direction. Valid values are NORTH or SOUTH.
     */
    public void setDirection(int direction) {
    	if (direction != NORTH && direction != SOUTH)
    		throw new IllegalArgumentException(RB.getStringResource(RB_KEY ,"illegalDirection.ex.txt"));
        this.direction = direction;
    }
    
    /**
     * Get the direction of the <tt>BevelArrowIcon</tt>
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Change the raised state of the <tt>BevelArrowIcon</tt>.
     * @param raised A <tt>boolean</tt> specifying the <tt>BevelArrowIcon</tt>'s
     * raise state. A value of <tt>true</tt> indicates a <tt>BevelArrowIcon</tt>
     * that appears to be poking out of the screen
     */
    public void setRaised(boolean raised) {
        isRaised = raised;
    }
    
    /**
     * Get the raised state of the <tt>BevelArrowIcon</tt>
     */
    public boolean isRaised() {
        return isRaised;
    }
    
    /**
     * Change the fill Color of the <tt>BevelArrowIcon</tt>
     * @param fillColor a <tt>Color</tt> used to fill the arrow
     */
    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }
    
    /**
     * Get the fill Color of the <tt>BevelArrowIcon</tt>
     */
    public Color getFillColor() {
        return fillColor;
    }

    /**
     * Gets the original size of the <tt>BevelArrowIcon</tt>, IE its 
     * initialized size.
     */
    public int getOriginalSize() {
        return orginalSize;
    }

    /**
     * Draw the icon at the specified location.  Icon implementations
     * may use the Component argument to get properties useful for
     * painting, e.g. the foreground or background color.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        boolean isPressed = false;
        // only AbstractButtons can be pressed, default to not pressed 
        // if not a button.
        if (c instanceof AbstractButton) {
            isPressed = ((AbstractButton)c).getModel().isPressed();
        }
        if (isRaised) {
        	if (isPressed) {
	            init(UIManager.getColor("controlLtHighlight"), //lightest
	            	 UIManager.getColor("controlShadow"));    //darkest
        	} else {
	        	init(UIManager.getColor("controlLtHighlight"), //lightest
	            	 UIManager.getColor("controlShadow"));    //darkest
        	}
    	}
        else {
        	if (isPressed) {
	            init(UIManager.getColor("controlShadow"),     //darkest
	            	 UIManager.getColor("controlLtHighlight"));//lightest
        	} else {
	        	init(UIManager.getColor("controlShadow"),     //darkest
	            	 UIManager.getColor("controlLtHighlight"));//lightest
        	}
		}
        switch ( direction ) {
            case NORTH: drawUpArrow(g, x, y);   break;
            case SOUTH: drawDownArrow(g, x, y); break; 
            default: break;
        }
    }

    /**
     * Return the width of the <tt>BevelArrowIcon</tt>.
     */
    public int getIconWidth() {
        return size;
    }

    /**
     * Return the height of the <tt>BevelArrowIcon</tt>.
     */
    public int getIconHeight() {
        return size;
    }

    private void init(Color edge1, Color edge2) {
        this.edge1 = edge1;
        this.edge2 = edge2;
    }

    private void drawDownArrow(Graphics g, int xo, int yo){
        g.setColor(edge1);
        g.drawLine(xo, yo, xo+size-1, yo);
        g.drawLine(xo, yo + 1, xo, yo + 1);
        
        g.setColor(edge2);
        g.drawLine(xo+size-1, yo + 1, xo+size-1, yo + 1);
        
		if (fillColor != null) {
	        g.setColor(fillColor);
			g.drawLine(xo + 1, yo + 1, xo + size - 2, yo + 1);
		}
        int x = xo+1;
        int y = yo+2;
        int dx = size-6;
        while ( y+1 < yo+size) {
            g.setColor(edge1);
            g.drawLine(x,y-1, x,y-1);
            g.drawLine(x,y, x,y);
            g.drawLine(x,y+1, x,y+1);
            
			if (fillColor != null && dx > -2) {
				g.setColor(fillColor);
				g.drawLine(x + 1, y - 1, x + dx + 2, y - 1);
				g.drawLine(x + 1, y, x + dx + 2, y);
			}
            
            g.setColor(edge2);
            g.drawLine(x+dx+3, y-1, x+dx+3, y-1);
            g.drawLine(x+dx+3, y, x+dx+3, y);
            g.drawLine(x+dx+3, y+1, x+dx+3, y+1);

            x++;
            y+=2;
            dx-=2;
        }
        if(size % 2 ==1) {
            g.setColor(edge1);
            g.drawLine(xo+size/2, yo+size-2,xo+size/2, yo+size-1);
        }
    }

    private void drawUpArrow(Graphics g, int xo, int yo){
        g.setColor(edge2);
        g.drawLine(xo + size - 1, yo + size - 2, xo + size - 1, yo + size - 2);
        g.drawLine(xo, yo + size - 1, xo + size - 1, yo + size - 1);
        g.setColor(edge1);
        g.drawLine(xo, yo + size - 2, xo, yo + size - 2);
        g.drawLine(xo, yo + size - 1, xo, yo + size - 1);

        int x = xo + 1;
        int y = yo + size - 3;
        int dx = size - 6;
        while (y >= yo) {
            g.setColor(edge2);
            if (y - 1 >= yo) {
            	g.drawLine(x + dx + 3, y - 1, x + dx + 3, y - 1);
            }
            g.drawLine(x + dx + 3, y, x + dx + 3, y);
            g.drawLine(x + dx + 3, y + 1, x + dx + 3, y + 1);
            g.setColor(edge1);
            if (y - 1 >= yo) {
            	g.drawLine(x, y - 1, x, y - 1);
            }
            g.drawLine(x, y, x, y);
            g.drawLine(x, y + 1, x, y + 1);

			if (fillColor != null && dx > -2) {
				g.setColor(fillColor);
				g.drawLine(x + 1, y    , x + dx + 2, y    );
				g.drawLine(x + 1, y + 1, x + dx + 2, y + 1);
			}

			x++;
            y -= 2;
            dx -= 2;
        }
    }

}
