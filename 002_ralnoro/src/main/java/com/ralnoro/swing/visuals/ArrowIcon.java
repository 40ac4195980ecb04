/*
 * Draws a filled triangular arrow pointing north, south, east or west, sized and centered from the
 * component being painted rather than from the x and y given to paintIcon. paintIcon asks
 * calculateArrowLayout for a bounding rectangle based on the component's size less its insets.
 * paintArrow then fills that rectangle one row or column at a time, black when the component is
 * enabled and gray otherwise. Direction and pressed state are plain fields read on each paint, and
 * a pressed arrow is drawn one pixel down and right.
 */
package com.ralnoro.swing.visuals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class ArrowIcon implements Icon  {

    /**
     * Compared against SwingConstants NORTH, SOUTH, EAST and WEST; any other value still gets an
     * east/west-shaped layout, but paintArrow's switch draws nothing for it.
     */
    protected int arrowDirection;//we use SwingConstants.EAST, etc, but initialize to SOUTH
    protected boolean pressed;

    public ArrowIcon(){
       this(SwingConstants.SOUTH);
    }

    public ArrowIcon(int direction){
      this(direction, false);
    }

    public ArrowIcon(boolean pressed){
      this(SwingConstants.SOUTH,pressed);
    }
    public ArrowIcon(int direction, boolean pressed){
      this.arrowDirection = direction;
      this.pressed = pressed;
    }

    public void setDirection(int newValue)  {
        arrowDirection = newValue;
    }
    public int getDirection(){
        return arrowDirection;
    }
    public void setPressed(boolean newValue){
        pressed = newValue;
    }
    public boolean isPressed(){
        return pressed;
    }
    /**
     * The x and y arguments are not used: the arrow's position comes from calculateArrowLayout,
     * and its color follows the component's enabled state.
     */
    public void paintIcon(Component c, Graphics g, int x, int y)    {
        paintArrow(g, calculateArrowLayout(c), c.isEnabled());//painting for icon
    }
    /**
     * Only the reported size; the painted arrow is sized from the component, so it can be larger
     * or smaller than 12 pixels.
     */
    public int getIconWidth() {
        return 12;//nice size for other components
    }
    public int getIconHeight()    {
        return 12;//nice size for other components
    }

    // ======helpers
    private void paintArrow(Graphics g, Rectangle arrowBounds, boolean enabled)      {
        Polygon polygon = new Polygon();
        // The shift moves the rectangle itself and is reversed after drawing, so the rectangle
        // leaves this method as it came in.
        if (pressed)        {
            arrowBounds.translate(1, 1); //Shift positions when pressed.
        }
        //Draw arrow
        if (enabled)    {
            g.setColor(Color.black);
        } else{
            g.setColor(Color.gray);
        }
        switch(this.arrowDirection)        {
            // Apex at the top: row i runs from center-i to center+i, so each row is 2i+1 pixels
            // wide.
            case SwingConstants.NORTH:{
                for (int i = 0; i < arrowBounds.height; i++)          {
                    g.drawLine(arrowBounds.x + arrowBounds.width/2-i,
                            arrowBounds.y+i,
                            arrowBounds.x + arrowBounds.width/2+i,
                            arrowBounds.y+i);
                }
                break;
            }
            // Apex at the bottom: row 0 spans the full width and each row loses one pixel at each
            // end. With a width of 2h-1 the last row, i=h-1, is the single pixel x+h-1.
            case SwingConstants.SOUTH:{
                for (int i = 0; i < arrowBounds.height; i++)          {
                    g.drawLine(arrowBounds.x + i,
                            arrowBounds.y + i,
                            arrowBounds.x + arrowBounds.width - i - 1,
                            arrowBounds.y + i);
                }
                break;
            }
            // Points right: column i is a vertical line from y+i to y+height-i-1, so the
            // full-height column is on the left.
            case SwingConstants.EAST:{
                for (int i = 0; i < arrowBounds.width; i++)          {
                    g.drawLine(
                        arrowBounds.x + i,
                        arrowBounds.y + i,
                        arrowBounds.x + i,
                        arrowBounds.y + arrowBounds.height - i - 1);
                }
                break;
            }
            // Points left: column i sits at x+width-i, so the full-height column is at the right
            // edge and columns shrink toward the left.
            case SwingConstants.WEST:{
                for (int i = 0; i < arrowBounds.width; i++)          {
                  g.drawLine(
                      arrowBounds.x+arrowBounds.width - i,
                      arrowBounds.y+i,
                      arrowBounds.x+arrowBounds.width - i,
                      arrowBounds.y+arrowBounds.height - i - 1);
                }
                break;
            }
        }
        //Undo the shift applied when pressed.
        if (pressed)        {
            arrowBounds.translate(-1, -1);
        }
  }

    /**
     * Returns a new rectangle on each call; for north/south it is base wide and height tall, and
     * east/west swap the two. Example, south arrow on a 20x16 component with no insets: height
     * (int)(2/3*16) = 10, base 19, which exceeds (int)(0.5*20) = 10, so base becomes 10, then 11
     * to be odd, and height 11/2+1 = 6; x = 10-6 = 4, y = 8-4 = 4, giving (4,4,11,6).
     */
    private Rectangle calculateArrowLayout(Component c){
        Rectangle arrowRectangle = new Rectangle();
        //Get the center of the component
        Dimension buttonSize = c.getSize();
        // Only the area inside the insets sets the arrow's size; the centering below still uses
        // the full component size.
        if (c instanceof JComponent){
            Insets ins = ((JComponent)c).getInsets();
            buttonSize.width -= (ins.left + ins.right);
            buttonSize.height -= (ins.top + ins.bottom);
        }else if (c instanceof Container){
            Insets ins = ((Container)c).getInsets();
            buttonSize.width -= (ins.left + ins.right);
            buttonSize.height -= (ins.top + ins.bottom);
        }
        double widthMult = 0.5;//these are a nice "default width" for the arrow
        double heightMult = (double)2/(double)3;
        //top line to bottom line "height"
        int arrowHeight;
        //the base line width
        int arrowBase;

        //determine size based on direction
        if ((arrowDirection == SwingConstants.NORTH) || (arrowDirection == SwingConstants.SOUTH)){
            // For small inner areas larger fractions are used so a tiny component still gets a
            // visible arrow.
            if ((buttonSize.width < 10) || (buttonSize.height < 6)) {//we are getting small so for ease of looking good
                widthMult = (double)2/(double)3;
                heightMult = .75;
            }
            arrowHeight = (int)(heightMult * buttonSize.height);
            arrowBase = arrowHeight * 2 - 1;
            // When the base would be too wide for the space, the base is capped instead and the
            // height derived back from it.
            if (arrowBase > (int)(widthMult* buttonSize.width) )    {
                //then set base to be the with multiplier
                arrowBase = (int)(widthMult * buttonSize.width);
                if (arrowBase % 2 == 0){
                    arrowBase++;//the algorithm demands an odd number
                }
                arrowHeight = (int)(arrowBase/2) + 1;//we are rounding up
            }
            arrowRectangle.x = (c.getSize().width / 2) - ((arrowBase / 2) + 1);
            arrowRectangle.y = (c.getSize().height / 2) - ((arrowHeight / 2) + 1);
            arrowRectangle.width = arrowBase;
            arrowRectangle.height = arrowHeight;
        }else{
            // Same sizing as north/south with the axes exchanged: the arrow's length follows the
            // component's width and its base follows the height.
            if ((buttonSize.height < 10) || (buttonSize.width < 6)) {//we are getting small so for ease of looking good
                widthMult = (double)2/(double)3;
                heightMult = .75;
            }
            arrowHeight = (int)(heightMult * buttonSize.width);
            arrowBase = arrowHeight * 2 - 1;
            if (arrowBase > (int)(widthMult* buttonSize.height) )    {
                //then set base to be the with multiplier
                arrowBase = (int)(widthMult * buttonSize.height);
                if (arrowBase % 2 == 0){
                    arrowBase++;//the algorithm demands an odd number
                }
                arrowHeight = (int)(arrowBase/2) + 1;//round up
            }
            arrowRectangle.x = (c.getSize().width / 2) - ((arrowHeight / 2) + 1);
            arrowRectangle.y = (c.getSize().height / 2) - ((arrowBase / 2) + 1);
            arrowRectangle.width = arrowHeight;
            arrowRectangle.height = arrowBase;
        }
        return arrowRectangle;
    }
}
