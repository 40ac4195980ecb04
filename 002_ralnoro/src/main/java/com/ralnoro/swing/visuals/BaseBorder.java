package com.ralnoro.swing.visuals;

import com.ralnoro.awt.RefreshCommand;
import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.beans.PropertyChangeCommandAdaptor;
import com.ralnoro.lang.StringDataInterface;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This class provides a basic border that is extended by most of the borders in this package.
 */
public class BaseBorder extends AbstractBorder implements StringDataInterface {
	/**
	 * Each entry is a list of name/value pairs for one bean property. "component" is hidden, and
	 * the descriptions are resource strings looked up with RB_KEY.
	 */
	public static ExtendedBeanInfo getExtendedBeanInfo() {
		String[][][] filesPropertyMetadata = {
			{
				{"Name", "backgroundColor"},
				{"Description", RB.getStringResource(RB_KEY, "backgroundColor.pd.txt")}
			},
			{
				{"Name", "baseColor"},
				{"Description", RB.getStringResource(RB_KEY, "baseColor.pd.txt")}
			},
			{
				{"Name", "borderWidth"},
				{"Description", RB.getStringResource(RB_KEY, "borderWidth.pd.txt")}
			},
			{
				{"Name", "component"},
				{"Hidden", "true"}
			},
			{
				{"Name", "font"},
				{"Description", RB.getStringResource(RB_KEY, "font.pd.txt")}
			},
			{
				{"Name", "foregroundColor"},
				{"Description", RB.getStringResource(RB_KEY, "foregroundColor.pd.txt")}
			},
			{
				{"Name", "highlightColor"},
				{"Description", RB.getStringResource(RB_KEY, "highlightColor.pd.txt")}
			},
			{
				{"Name", "shadowColor"},
				{"Description", RB.getStringResource(RB_KEY, "shadowColor.pd.txt")}
			},
			{
				{"Name", "text"},
				{"Description", RB.getStringResource(RB_KEY, "text.pd.txt")}
			},
			{
				{"Name", "textAlignment"},
				{"Description", RB.getStringResource(RB_KEY, "textAlignment.pd.txt")}
			},
			{
				{"Name", "textMargin"},
				{"Description", RB.getStringResource(RB_KEY, "textMargin.pd.txt")}
			}
		};

		ExtendedBeanInfo ebi = new ExtendedBeanInfo();
		ebi.propertyMetadata = filesPropertyMetadata;
		return ebi;
	}
	
	static final long serialVersionUID = -5931736587553705325L;
	public static final String		RB_KEY = "BaseBorder.";
	
    /**
	 * The color used to draw the background of the text.
	 */
	Color backgroundColor;

	/**
	 * The color used for the text.
	 */
	Color foregroundColor;

	/**
	 * The color of the hightlight on the border.
	 */
	Color highlightColor;

	/**
	 * The color of the shadow on the border.
	 */
	Color shadowColor;

	/**
	 * The font to paint the text with.
	 */
	Font font;

	/**
	 * The component this border is painted in.
	 */
	Component component;

	/**
	 * The border label.
	 */
	String text;

	/**
	 * The gap arround the border text.
	 */
	int textGap;

	/**
	 * The height of the text.
	 */
	int textHeight;

	/**
	 * The alignment of the text: LEFT, RIGHT or CENTER.
	 */
	int alignment;

	/**
	 * The gap on the edges of the container.
	 */
	int margin;

	/**
	 * The sides of the border to be painted.
	 */
	int sidesPainted;

	/**
	 * The version of the border (for backward compatability).
	 */
	int version;

	/**
	 * The width of the border.
	 */
	int borderWidth;

	/**
	 * The base color to calculate the highlight and shadow color.
	 */
	protected Color baseColorJ;

	/**
	 * The light source, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, or BOTTOM_RIGHT.
	 */
	protected int lightSource = TOP_LEFT;

	/**
	 * The border style (none, bezel, simple, emboss or button).
	 */
	protected int style = NONE;

    /**
	 * Specifies that text is to be positioned in the center of the border.
	 */

	public static final int CENTER = 256;

	/**
	 * Specifies that text is to be positioned on the right edge of the border.
	 */
	public static final int RIGHT = 2;

	/**
	 * Specifies that text is to be positioned on the left edge of the border.
	 */
	public static final int LEFT = 1;

	/**
	 * Specifies that all 4 sides are to be painted.
	 */
	public static final int ALL_SIDES = 15;

	/**
	 * Specifies that a bezel border is to be painted.
	 */
	public static final int BEZEL = 1;

	/**
	 * Specifies that a simple line border is to be painted.
	 */
	public static final int SIMPLE = 2;

	/**
	 * Specifies that a emboss border is to be painted.
	 */
	public static final int EMBOSS = 3;

	/**
	 * Specifies that a button border is to be painted.
	 */
	public static final int BUTTON = 4;

	/**
	 * Specifies that no border is to be painted.
	 */
	public static final int NONE = 0;

    /**
	 * Specifies that a default border is to be painted.
	 */
	public static final int DEFAULT = 1;

	/**
	 * Specifies that the bezel border is to be raised.
	 */
	public static final int RAISED = 5;

	/**
	 * Specifies that the bezel border is to be lowered.
	 */
	public static final int LOWERED = 10;

	/**
	 * Specifies that the light source is located on the top left.
	 */

	public static final int TOP_LEFT = 5;

	/**
	 * Specifies that the light source is located on the top right.
	 */
	public static final int TOP_RIGHT = 6;


    /**
	 * Specifies that the light source is located on the bottom right.
	 */
	public static final int BOTTOM_RIGHT = 10;

	/**
	 * Specifies that the light source is located on the bottom left.
	 */
	public static final int BOTTOM_LEFT = 9;


	/**
	 * The changeSupport supports all changes in this border.
	 */
	private SwingPropertyChangeSupport changeSupport;

	/**
	 * The listener that refreshes the current component on changes.
	 */
	private transient PropertyChangeCommandAdaptor refreshListener;

	/**
	 * Constructs a default bezel border.
	 */
	public BaseBorder() {
		// DEFAULT has the same value as BEZEL, so the no-argument border is a 2-pixel bezel lit
		// from the top left.
		this(DEFAULT, TOP_LEFT, 2);
	}

	/**
	 * Constructs a default bezel border of the specified style.
	 *
	 * @param style the style of the border
	 */
	public BaseBorder(int style) {
		this(style, TOP_LEFT, 2);
	}

	/**
	 * Constructs a default bezel border of the specified style and direction.
	 *
	 * @param style the style of the border
	 * @param ltSrc the source of the light
	 */
	public BaseBorder(int style, int ltSrc) {
		this(style, ltSrc, 2);
	}

	/**
	 * Constructs a default bezel border of the specified style and direction.
	 *
	 * @param style the style of the border
	 * @param ltSrc the source of the light
	 * @param width the width of the border in pixels
	 */
	public BaseBorder(int style, int ltSrc, int width) {
		this(style, ltSrc, width, SystemColor.windowBorder,
				SystemColor.controlHighlight, SystemColor.controlShadow);
	}

	/**
	 * Constructs a default bezel border of the specified style, direction and
	 * base color.
	 *
	 * @param style the style of the border
	 * @param ltSrc the source of the light
	 * @param width the width of the border in pixels
	 * @param base the color used as the base for the border coloring
	 */
	public BaseBorder(int style, int ltSrc, int width, Color base) {
		// The base must not be null here, since it is dereferenced for the derived colors.
		this(style, ltSrc, width, base, base.brighter(), base.darker());
	}

	/**
	 * Constructs a standard bezel border of the specified style, direction,
	 * base color, highlight and shadow color.
	 *
	 * @param style the style of the border
	 * @param ltSrc the source of the light
	 * @param width the width of the border in pixels
	 * @param base the color used as the base for the border coloring
	 * @param highlight the color used as the highlight color
	 * @param shadow the color used as the shadow color
	 */
	public BaseBorder(int style, int ltSrc, int width, Color base,
			Color highlight, Color shadow) {
		this(style, ltSrc, width, base, highlight, shadow, null, LEFT, 10,
				Util.getDialogFont());
	}

	/**
	 * Constructs a base border.
	 *  
	 * @param style the style of the border
	 * @param ltSrc the source of the light
	 * @param width the width of the border in pixels
	 * @param base the color used as the base for the border coloring
	 * @param highlight the color used as the highlight color
	 * @param shadow the color used as the shadow color
	 * @param txt  the border label
	 * @param align the position of the border label
	 * @param margin the gap on the edges of the container
	 * @param f the border label font
	 */

	public BaseBorder(int style, int ltSrc, int width, Color base,
			Color highlight, Color shadow, String txt, int align, int margin,
			Font f) {
		// This must come before the next two assignments: setBaseColor derives the highlight and
		// shadow from the base, and the explicit highlight and shadow then replace them. A null
		// base is ignored and leaves baseColorJ null.
		setBaseColor(base);
		this.highlightColor = highlight;
		this.shadowColor = shadow;
		this.backgroundColor = null;
		this.foregroundColor = null;
		this.font = f;
		this.borderWidth = width;
		this.text = txt;
		this.textHeight = 0;
		this.textGap = 3;
		this.alignment = align;
		this.margin = margin;
		setStyle(style);
		setLightSource(ltSrc);
		this.version = 2;
		this.sidesPainted = ALL_SIDES;

		// The change support is created last, so the setters called above fire no events during
		// construction.
		changeSupport = new SwingPropertyChangeSupport(this);
	}

	/**
	 * Method for supporting subclass property change notification.
	 * @param propertyName the property name
	 * @param oldValue the old value of the property
	 * @param newValue the new value of the property
	 */
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		// changeSupport is null while the constructor runs. The setters it calls reach this method
		// before changeSupport is assigned.
		if (changeSupport != null) {
			changeSupport
					.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

    public void firePropertyChange(String propertyName, int oldValue,
			int newValue) {
		if (changeSupport != null) {
			// Equal int values are not reported, so the refresh listener does no work for them.
			if (oldValue != newValue) {
				changeSupport.firePropertyChange(propertyName, new Integer(
						oldValue), new Integer(newValue));
			}
		}
	}

    /**
	 * Return an integer representing the sides of the border
	 * to be painted.
	 * @return the sides that will draw a border,
	 */
	public int getSidesPainted() {
		return sidesPainted;
	}

	/**
	 * Set the sides of the border to be painted.
	 * @param sides
	 */
	public void setSidesPainted(int sides) {
		if (sides != sidesPainted) {
			int oldSides = sidesPainted;
			sidesPainted = sides;
			firePropertyChange("sidesPainted", oldSides, sidesPainted);
		}
	}

	/**
	 * Draw a bezel border in a rectangle defined by the x, y, w and h
	 * arguments.
	 * @param g the graphics object to use for drawing
	 * @param x the left x coordinate
	 * @param y the top y coordinate
	 * @param w the width of the rectangle
	 * @param h the height of the rectangle
	 * @param topLeft the color used for the top and left edge of the border
	 * @param bottomRight the color used for the bottom and right edge of the border
	 * @param borderWidth the width of the border
	 */
	public static void drawBezel(Graphics g, int x, int y, int w, int h,
			Color topLeft, Color bottomRight, int borderWidth) {
		final int allSides = BaseBorder.ALL_SIDES;
		// The top and left edges share one color, and the bottom and right edges share the other.
		drawBezel(g, x, y, w, h, topLeft, topLeft, bottomRight, bottomRight,
				borderWidth, allSides);
	}

	/**
	 * Draw a bezel border in the specified rectangle, painting each
	 * edge with its own color. Only the sides given in <code>sides</code>
	 * are painted; the corners of neighbouring painted sides are mitered.
	 * For example:
	 *
	 * <pre>
     *                 BaseBorder.drawBezel(g, 0, 0, w, h,
     *                     Color.red, Color.red,
     *                     Color.green, Color.green,
	 *                     3, BaseBorder.ALL_SIDES);
	 *</pre>
	 *
	 * @param g the graphics object to use for drawing
	 * @param x the left x coordinate
	 * @param y the top y coordinate
	 * @param w the width of the rectangle
	 * @param h the height of the rectangle
	 * @param top the color used for the top edge of the border
	 * @param left the color used for the left edge of the border
	 * @param bottom the color used for the bottom edge of the border
	 * @param right the color used for the right edge of the border
	 * @param borderWidth the width of the border
	 * @param sides the sides of the border to be drawn
	 *        (bit mask: 1 left, 2 right, 4 top, 8 bottom).
	 */
	public static void drawBezel(Graphics g, int x, int y, int w, int h,
			Color top, Color left, Color bottom, Color right, int borderWidth,
			int sides) {
		// The sides mask reuses LEFT (1) and RIGHT (2) as bits, with 4 for top and 8 for bottom,
		// so ALL_SIDES (15) is all four bits. The light-source constants follow the same bits:
		// TOP_LEFT 5 = 4|1, TOP_RIGHT 6 = 4|2, BOTTOM_LEFT 9 = 8|1, BOTTOM_RIGHT 10 = 8|2.
		if (g == null) {
			return;
		}
		boolean paintRight = true;
		boolean paintLeft = true;
		boolean paintTop = true;
		boolean paintBottom = true;

		int hack = 0;

		if ((sides & 4) != 4) {
			paintTop = false;
		}
		if ((sides & 8) != 8) {
			paintBottom = false;
		}

		if ((sides & LEFT) != LEFT) {
			paintLeft = false;
		}

		if ((sides & RIGHT) != RIGHT) {
			paintRight = false;
		}

		Polygon poly = null;

		int indent = borderWidth;

		// Each side is a trapezoid whose inner corner is pulled in only when the neighbouring side
		// is also painted, which gives a mitered join. With borderWidth 3 and top and bottom
		// painted, the left side is (x,y), (x+3,y+3), (x+3,y+h-3), (x,y+h). With top unpainted,
		// the second point becomes (x+3,y) and that corner is square.
		if (paintLeft) {
			poly = new Polygon();
			poly.addPoint(x, y);

			indent = (paintTop ? borderWidth : 0);
			poly.addPoint(x + borderWidth, y + indent);

			indent = (paintBottom ? borderWidth : 0);
			poly.addPoint(x + borderWidth, y + h - indent);
			poly.addPoint(x, y + h);
			g.setColor(left);
			g.fillPolygon(poly);
		}

		indent = borderWidth;
		if (paintTop) {
			poly = new Polygon();
			poly.addPoint(x, y);

			indent = (paintLeft ? borderWidth : 0);
			poly.addPoint(x + indent, y + borderWidth);

			indent = (paintRight ? borderWidth : 0);
			poly.addPoint(x + w - indent, y + borderWidth);
			poly.addPoint(x + w, y);
			g.setColor(top);
			g.fillPolygon(poly);
		}

		indent = borderWidth;
		if (paintRight) {
			poly = new Polygon();
			poly.addPoint(x + w, y);

			indent = (paintTop ? borderWidth : 0);
			poly.addPoint(x + w - borderWidth, y + indent);

			indent = (paintBottom ? borderWidth : 0);
			poly.addPoint(x + w - borderWidth, y + h - indent);
			poly.addPoint(x + w, y + h);
			g.setColor(right);
			g.fillPolygon(poly);
		}

		indent = borderWidth;
		if (paintBottom) {
			poly = new Polygon();
			poly.addPoint(x, y + h);

			indent = (paintLeft ? borderWidth : 0);
			poly.addPoint(x + indent, y + h - borderWidth);

			indent = (paintRight ? borderWidth : 0);
			poly.addPoint(x + w - indent, y + h - borderWidth);
			poly.addPoint(x + w, y + h);
			g.setColor(bottom);
			g.fillPolygon(poly);
		}
	}
	
	/**
	 * Draw a 3D border of the specified type in the specified rectangle.
	 *
	 * Creating an emboss results in the appearance of the outermost side appearing to have
	 * the same relief as the border itself.
	 *<p><pre>
	 *                 BaseBorder.drawEmboss(g, 0, 0, w, h,
	 *                     Color.red,
	 *                     Color.green,
	 *                     3);
	 *</pre>
	 *
	 * @param g the graphics object to use for drawing
	 * @param x the left x coordinate
	 * @param y the top y coordinate
	 * @param w the width of the rectangle
	 * @param h the height of the rectangle
	 * @param top the color used for the upper left edge of the border
	 * @param bottom the color used for the lower right edge of the border
	 * @param borderWidth the width of the border
	 */
	public static void drawEmboss(Graphics g, int x, int y, int w, int h,
			Color top, Color bottom, int borderWidth) {
		final int allSides = BaseBorder.ALL_SIDES;
		drawEmboss(g, x, y, w, h, top, bottom, borderWidth, allSides);
	}

	/**
	 * Draw a 3D border of the specified type in the specified rectangle.
	 *
	 * Creating an emboss results in the appearance of the outermost side appearing to have
	 * the same relief as the border itself.
	 *<p><pre>
	 *                 BaseBorder.drawEmboss(g, 0, 0, w, h,
	 *                     Color.red, Color.green,
	 *                     3, BaseBorder.ALL_SIDES);
	 *</pre>
	 *
	 * @param g the graphics object to use for drawing
	 * @param x the left x coordinate
	 * @param y the top y coordinate
	 * @param w the width of the rectangle
	 * @param h the height of the rectangle
	 * @param top the color used for the upper left edge of the border
	 * @param bottom the color used for the lower right edge of the border
	 * @param borderWidth the width of the border
	 * @param sides the sides of the border to be drawn
	 *        (bit mask: 1 left, 2 right, 4 top, 8 bottom)
	 */
	public static void drawEmboss(Graphics g, int x, int y, int w, int h,
			Color top, Color bottom, int borderWidth, int sides) {
		if (g == null) {
			return;
		}

		// Two passes. First the full band of every painted side is filled with the bottom color.
		// Then a strip half as wide is overlaid in the top color, on the outer half of the top and
		// left sides and the inner half of the bottom and right sides, which gives the groove or
		// ridge. With borderWidth 4 the overlay is 2 px wide. With borderWidth 1, half is 0 and
		// only the bottom color shows.
		final int half = borderWidth / 2;
		// The top-colored strips stop half a width short of the right and bottom edges so they
		// don't cover those sides' overlay. When the right or bottom side is not painted, they run
		// the full length instead.
		int tmpWidth = w - half;
		int tmpHeight = h - half;

		g.setColor(bottom);
		if ((sides & 4) == 4) {
			g.fillRect(x, y, w, borderWidth);
		}
		if ((sides & 8) == 8) {
			g.fillRect(x, y + h - borderWidth, w, borderWidth);
		} else {
			tmpHeight = h;
		}
		if ((sides & LEFT) == LEFT) {
			g.fillRect(x, y, borderWidth, h);
		}
		if ((sides & RIGHT) == RIGHT) {
			g.fillRect(x + w - borderWidth, y, borderWidth, h);
		} else {
			tmpWidth = w;
		}

		g.setColor(top);

		if ((sides & 4) == 4) {
			g.fillRect(x, y, tmpWidth, half);
		}
		if ((sides & 8) == 8) {
			g.fillRect(x, y + h - borderWidth, tmpWidth, half);
		}
		if ((sides & LEFT) == LEFT) {
			g.fillRect(x, y, half, tmpHeight);
		}
		if ((sides & RIGHT) == RIGHT) {
			g.fillRect(x + w - borderWidth, y, half, tmpHeight);
		}

	}

	/**
	 * Draw the border in the rectangle defined by <code>rect</code>
	 * argument.
	 */
	public void drawInRect(Graphics g, Rectangle rect) {
		drawInRect((Component)null, g, rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Draw the border in the rectangle defined by rect argument
	 * using the specified light source <code>lSource</code>.
	 */

	public void drawInRect(Graphics g, Rectangle rect, int lSource) {
		// The field is swapped directly, not through setLightSource, so no property change fires
		// for the temporary value.
		int oldLightSource = lightSource;
		lightSource = lSource;
		drawInRect(g, rect);
		lightSource = oldLightSource;
	}

	/**
	 * Draw the border in a rectangle.
	 * @param g the graphics object to use for drawing
	 * @param x the left x coordinate
	 * @param y the top y coordinate
	 * @param w the width of the rectangle
	 * @param h the height of the rectangle
	 */
	public void drawInRect(Graphics g, int x, int y, int w, int h) {
		drawInRect((Component)null, g, x, y, w, h);
	}

	/**
	 * Draw the border in the specified rectangle using the <code>Component</code> information.
	 * The label is painted with the font of this border; if none is set, the font of
	 * <code>comp</code> is used, or else the font of the graphics object.
	 */

	public void drawInRect(Component comp, Graphics g, int x, int y, int w,
			int h) {
		// This runs before the early return, so the stored component and its refresh listener
		// follow every call. A null comp, as passed by the overloads without a component, resets
		// the stored component to null.
		setComponent(comp);
		if ((g == null) || (borderWidth == 0)) {
			return;
		}

		Color currentColor = g.getColor();
		Font currentFont = null;
		Point textStart = null;

		if (comp != null) {
			currentFont = comp.getFont();
		}

		if (currentFont == null) {
			currentFont = g.getFont();
		}

		int initialY = y;

		textHeight = 0;
		int textWidth = 0;
		textStart = new Point(0, 0);
		boolean borderText = false;

		// A label is drawn only when there is non-empty text and the top side is painted. It
		// always sits on the top edge.
		if ((text != null) && (text.length() != 0 && ((sidesPainted & 4) == 4))) {
			Font textFont = font;

			if ((font == null) && (currentFont != null)) {
				textFont = new Font(currentFont.getFamily(),
						currentFont.getStyle(), currentFont.getSize());
			}

			g.setFont(textFont);

			FontMetrics fontMetrics = g.getFontMetrics();

			textHeight = fontMetrics.getHeight();
			// The width includes textGap on both sides. The string is drawn at textStart.x +
			// textGap.
			textWidth = fontMetrics.stringWidth(text) + 2 * textGap;

			textStart.x = x;
			// This is the baseline that places the glyphs inside a band textHeight tall starting
			// at the original y.
			textStart.y = y + textHeight - fontMetrics.getDescent();

			// The border is moved down by half the text height so the top line runs through the
			// middle of the label. With textHeight 16, the border starts 8 px lower and is 8 px
			// shorter.
			y += textHeight / 2;
			h -= textHeight / 2;

			borderText = true;

			// Any alignment other than CENTER or RIGHT is treated as left. With w 200, textWidth
			// 60 and margin 10, the label starts at x+70 (center), x+130 (right) or x+10 (left).
			if (alignment == CENTER) {
				textStart.x += (w - textWidth) / 2;
			} else if (alignment == RIGHT) {
				textStart.x += w - textWidth - margin;
			} else {
				textStart.x += margin;
			}

		}

		Rectangle oldClip = g.getClipBounds();

		// Cut the label area out of the clip so the border line does not run through the text.
		if ((oldClip != null) && borderText) {
			Rectangle textRect = new Rectangle(textStart.x - 1, 0, textWidth,
					textHeight);
			Rectangle textI = null;

			if (oldClip.intersects(textRect)) {
				textI = oldClip.intersection(textRect);
			}

			if (textI != null) {
				Point pt1 = new Point(textI.x, textI.y);
				Point pt2 = new Point(textI.x + textI.width, textI.y);
				Point pt3 = new Point(textI.x + textI.width, textI.y
						+ textI.height);
				Point pt4 = new Point(textI.x, textI.y + textI.height);
				Point cpt1 = new Point(oldClip.x, oldClip.y);
				Point cpt2 = new Point(oldClip.x + oldClip.width, oldClip.y);
				Point cpt3 = new Point(oldClip.x + oldClip.width, oldClip.y
						+ oldClip.height);
				Point cpt4 = new Point(oldClip.x, oldClip.y + oldClip.height);
				Point[] pts = null;

				// The new clip is the old clip with the label rectangle cut out. The point order
				// traces the outline for each case: the label shares a clip corner, which gives a
				// six-point L shape, or it touches one clip edge, which gives an eight-point
				// notch. A label strictly inside the clip matches no case, so the clip is left
				// unchanged.
				if (pt1.equals(cpt1)) {
					pts = new Point[] { pt4, pt3, pt2, cpt2, cpt3, cpt4 };
				} else if (pt2.equals(cpt2)) {
					pts = new Point[] { cpt1, pt1, pt4, pt3, cpt3, cpt4 };
				} else if (pt3.equals(cpt3)) {
					pts = new Point[] { cpt1, cpt2, pt2, pt1, pt4, cpt4 };
				} else if (pt4.equals(cpt4)) {
					pts = new Point[] { cpt1, cpt2, cpt3, pt3, pt2, pt1 };
				} else if (pt1.y == cpt1.y) {
					pts = new Point[] { cpt1, pt1, pt4, pt3, pt2, cpt2, cpt3,
							cpt4 };
				} else if (pt1.x == cpt1.x) {
					pts = new Point[] { cpt1, cpt2, cpt3, cpt4, pt4, pt3, pt2,
							pt1 };
				} else if (pt3.y == cpt3.y) {
					pts = new Point[] { cpt1, cpt2, cpt3, pt3, pt2, pt1, pt4,
							cpt4 };
				} else if (pt3.x == cpt3.x) {
					pts = new Point[] { cpt1, cpt2, pt2, pt1, pt4, pt3, cpt3,
							cpt4 };
				}

				if (pts != null) {
					Polygon clipPoly = new Polygon();

					for (int i = 0; i < pts.length; i++) {
						clipPoly.addPoint(pts[i].x, pts[i].y);
					}

					g.setClip(clipPoly);
				}
			}

		}

		if (getStyle() == BEZEL) {
			// Only TOP_LEFT puts the highlight on the top and left. Every other light source,
			// including TOP_RIGHT, swaps the two colors.
			if (getLightSource() == TOP_LEFT) {
				drawBezel(g, x, y, w, h, highlightColor, highlightColor,
						shadowColor, shadowColor, borderWidth, sidesPainted);
			} else {
				drawBezel(g, x, y, w, h, shadowColor, shadowColor,
						highlightColor, highlightColor, borderWidth,
						sidesPainted);

			}
		} else if (getStyle() == SIMPLE) {
			// SIMPLE paints all four sides in the base color, so highlight and shadow don't affect
			// it.
			Color bColor = getBaseColor();
			drawBezel(g, x, y, w, h, bColor, bColor, bColor, bColor,
					borderWidth, sidesPainted);

		} else if (getStyle() == EMBOSS) {
			if (getLightSource() == TOP_LEFT) {
				drawEmboss(g, x, y, w, h, highlightColor, shadowColor,
						borderWidth, sidesPainted);
			} else {
				drawEmboss(g, x, y, w, h, shadowColor, highlightColor,
						borderWidth, sidesPainted);
			}
		} else if (getStyle() == BUTTON) {
			// BUTTON ignores the configured colors and borderWidth. It uses the system control
			// colors, drawn as two 1-pixel bezels.
			if (getLightSource() == TOP_LEFT) {
				drawBezel(g, x, y, w, h, 
						SystemColor.controlLtHighlight,
						SystemColor.controlLtHighlight,
						SystemColor.controlDkShadow, 
						SystemColor.controlDkShadow,
						1, sidesPainted);
				drawBezel(g, x + 1, y + 1, w - 2, h - 2,
						SystemColor.controlHighlight, 
						SystemColor.controlHighlight,
						SystemColor.controlShadow,
						SystemColor.controlShadow,
						1, sidesPainted);
			} else {
				drawBezel(g, x, y, w, h,
						SystemColor.controlDkShadow,
						SystemColor.controlDkShadow,
						SystemColor.controlLtHighlight,
						SystemColor.controlLtHighlight, 1,
						sidesPainted);

				drawBezel(g, x + 1, y + 1, w - 2, h - 2,
						SystemColor.controlShadow,
						SystemColor.controlShadow,
						SystemColor.controlHighlight, 
						SystemColor.controlHighlight, 1, sidesPainted);
			}
		}

		// The clip was replaced only under this same condition, so it is restored only then,
		// before the label is painted over the gap.
		if (borderText && (oldClip != null)) {
			g.setClip(oldClip);
		}

		if ((text != null)
				&& (text.length() != 0 && ((sidesPainted & 4) == 4))) {
			// Background falls back from the set color, to comp, to the stored component, and
			// finally to white. Foreground follows the same chain below, ending at black.
			Color backColor = backgroundColor;

			if ((backColor == null) && (comp != null)) {
				backColor = comp.getBackground();
			}

			if ((backColor == null) && (component != null)) {
				backColor = component.getBackground();
			}

			if (backColor == null) {
				backColor = Color.white;
			}

			if (component instanceof JComponent) {
				JComponent jcomp = (JComponent) component;

				if (jcomp.isOpaque()) {
					g.setColor(backColor);
					// The fill starts one pixel left of the label and spans textWidth + 2,
					// matching the rectangle cut from the clip. It begins at the original y, above
					// the shifted border. A non-opaque JComponent gets no fill, so its own
					// background shows through.
					g.fillRect(textStart.x - 1, initialY, textWidth + 2,
							textHeight);
				}
			} else {
				g.setColor(backColor);
				g.fillRect(textStart.x - 1, initialY, textWidth + 2,
						textHeight);
			}

			Color foreColor = foregroundColor;

			if ((foreColor == null) && (comp != null)) {
				foreColor = comp.getForeground();
			}

			if ((foreColor == null) && (component != null)) {
				foreColor = component.getForeground();
			}

			if (foreColor == null) {
				foreColor = Color.black;
			}

			g.setColor(foreColor);
			g.drawString(text, textStart.x + textGap, textStart.y);
		}

		// The graphics font is set back to currentFont, which is comp's font when comp has one and
		// otherwise the font g started with. The color is restored unconditionally.
		if (currentFont != null) {
			g.setFont(currentFont);
		}

		g.setColor(currentColor);
	}

	/**
	 * Returns the width of the border.
	 */

	public int getBorderWidth() {
		// BUTTON always reports 2, matching the two 1-pixel bezels it paints, the second inset by
		// one pixel. The stored borderWidth is ignored for that style.
		if (getStyle() == BUTTON) {
			return 2;
		} else {
			return borderWidth;
		}
	}

	/**
	 * Returns the internal base color used by this border.
	 */

	public Color getBaseColor() {
		return baseColorJ;
	}

	/**
	 * Returns the light source, either TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, or
	 * BOTTOM_RIGHT.
	 */

	public int getLightSource() {
		return lightSource;
	}

	/**
	 * Returns the style of the border, either NONE, BEZEL, SIMPLE, EMBOSS or BUTTON.
	 */

	public int getStyle() {
		return style;
	}

	/**
	 * Returns the insets of this border computed without a component,
	 * including room for the border title.
	 * @return Insets
	 */
	public Insets getInsets() {
		// No component is passed, so getBorderInsets uses the stored component, if any, to measure
		// the label.
		return getBorderInsets(null);
	}

	/**
	 * Returns the component this border is used in.
	 * @return Component
	 */

	public Component getComponent() {
		return component;
	}

	/**
	 * Returns the text font this border is using.
	 * @return Font
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * This method returns the default insets and modifies them to add room
	 * for the label.
	 */
	public Insets getBorderInsets(Component comp) {
		Insets insets;
		int bWidth;
		Component compUsed = comp;
		if ( (text != null) && (text.length() != 0)) {

			if ( (comp == null) && (component != null)) {
				compUsed = component;
			}

			// This also updates the textHeight field. With no font available from either this
			// border or a component, it stays 0 and the top inset is just the border width.
			textHeight = 0;

			if (font == null) {
				if ( (compUsed != null) && (compUsed.getFont() != null)) {
					Font currentFont = compUsed.getFont();
					FontMetrics fontMetrics = compUsed
						.getFontMetrics(currentFont);
					textHeight = fontMetrics.getHeight();
				}
			} else {
				if (compUsed != null) {
					FontMetrics fontMetrics = compUsed.getFontMetrics(font);
					textHeight = fontMetrics.getHeight();
				}
			}

			bWidth = getBorderWidth();

			if (getStyle() == BUTTON) {
				bWidth = 2;
			} else if (getStyle() == BaseBorder.NONE) {
				bWidth = 0;
			}

			// The top inset leaves room for the lower half of the label below the border line, and
			// it is never less than the full text height. With bWidth 2 and textHeight 16, top is
			// 10, raised to 16. With bWidth 10 and textHeight 16, top is 18.
			int top = bWidth + (textHeight / 2);

			if (textHeight > top) {
				top = textHeight;
			}

			insets = new Insets(top, bWidth, bWidth, bWidth);
		} else {
            bWidth = getBorderWidth();
			if (getStyle() == BaseBorder.NONE) {
				bWidth = 0;
			} else if (getStyle() == BUTTON) {
				bWidth = 2;
			}

			insets = new Insets(bWidth, bWidth, bWidth, bWidth);
		}

        // An unpainted side gets a zero inset, even when a label exists. The label is never drawn
        // without the top side.
        if ((sidesPainted & 4) != 4) {
			insets.top = 0;
		}
		if ((sidesPainted & 8) != 8) {
			insets.bottom = 0;
		}
		if ((sidesPainted & LEFT) != LEFT) {
			insets.left = 0;
		}
		if ((sidesPainted & RIGHT) != RIGHT) {
			insets.right = 0;
		}

        return insets;
	}

	/**
	 * Gets the text label of the border.
	 */

	public String getText() {
		return this.text;
	}

	/**
	 * Gets the text label justification of the border.
	 *
	 */

	public int getTextAlignment() {
		return this.alignment;
	}

	/**
	 * Gets the text gap between the text and the border edge.
	 *
	 */

	public int getTextGap() {
		return this.textGap;
	}

	/**
	 * Gets the text margin between the label and the edge of the container.
	 *
	 */

	public int getTextMargin() {
		return this.margin;
	}

	/**
	 * Returns the background color of the text that labels the border.
	 * @return Color
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Returns the color used for the text foreground that labels the border.
	 */
	public Color getForegroundColor() {
		return foregroundColor;
	}

	/**
	 * Returns the current color used for the highlight.
	 */

	public Color getHighlightColor() {
		return highlightColor;
	}

	/**
	 * Returns the current color used for the shadow.
	 */

	public Color getShadowColor() {
		return shadowColor;
	}

	/**
	 * Draw the border in the specified rectangle.
	 * @param c the component the border is painted for
	 * @param g the graphics object to use for drawing
	 * @param x the left x coordinate
	 * @param y the top y coordinate
	 * @param w the width of the rectangle
	 * @param h the height of the rectangle
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		drawInRect(c, g, x, y, w, h);
	}

	/**
	 * Draw the specified border of the specified style in a rectangle.
	 *<p><pre>
	 *                 BaseBorder.paintBorder(g, 0, 0, w, h, Color.red, Color.green,
	 *                                 BaseBorder.EMBOSS, 3, BaseBorder.TOP_LEFT, BaseBorder.ALL_SIDES);
	 *</pre><p>
	 *
	 * @param g the graphics object to use for drawing
	 * @param x the left x coordinate
	 * @param y the top y coordinate
	 * @param w the width of the rectangle
	 * @param h the height of the rectangle
	 * @param highlight the color used as a highlight
	 * @param shadow the color used as a shadow
	 * @param style the style of the border: bezel, simple, emboss or button
	 * @param bWidth the width of the border
	 * @param lSource the light source of the border
	 * @param sides the sides of the border to be drawn
	 */

	public static void paintBorder(Graphics g, int x, int y, int w, int h,
			Color highlight, Color shadow, int style, int bWidth, int lSource,
			int sides) {
		if (style == BEZEL) {
			if (lSource == TOP_LEFT) {
				drawBezel(g, x, y, w, h, highlight, highlight, shadow, shadow,
						bWidth, sides);
			} else {
				drawBezel(g, x, y, w, h, shadow, shadow, highlight, highlight,
						bWidth, sides);
			}
		} else if (style == SIMPLE) {
			// Unlike the instance method, SIMPLE here paints all sides in the highlight color.
			drawBezel(g, x, y, w, h, highlight, highlight, highlight,
					highlight, bWidth, sides);
		} else if (style == EMBOSS) {
			if (lSource == TOP_LEFT) {
				drawEmboss(g, x, y, w, h, highlight, shadow, bWidth, sides);
			} else {
				drawEmboss(g, x, y, w, h, shadow, highlight, bWidth, sides);

			}
		} else if (style == BUTTON) {
			// BUTTON ignores the given colors and bWidth and paints two 1-pixel bezels in the
			// system control colors.
			if (lSource == TOP_LEFT) {
				drawBezel(g, x, y, w, h, SystemColor.controlLtHighlight,
						SystemColor.controlLtHighlight,
						SystemColor.controlDkShadow,
						SystemColor.controlDkShadow, 1, sides);
				drawBezel(g, x + 1, y + 1, w - 2, h - 2,
						SystemColor.controlHighlight,
						SystemColor.controlHighlight,
						SystemColor.controlShadow, SystemColor.controlShadow,
						1, sides);
			} else {
				drawBezel(g, x, y, w, h, SystemColor.controlDkShadow,
						SystemColor.controlDkShadow,
						SystemColor.controlLtHighlight,
						SystemColor.controlLtHighlight, 1, sides);

				drawBezel(g, x + 1, y + 1, w - 2, h - 2,
						SystemColor.controlShadow,
						SystemColor.controlShadow,
						SystemColor.controlHighlight,
						SystemColor.controlHighlight, 1, sides);
			}
		}

	}

	/**
	 * Upgrades run in sequence. An alignment of 0 becomes CENTER before the version 0 swap, so the
	 * swap leaves it as CENTER. Version 0 is swapped and raised to 1, and version 1 then gets all
	 * sides painted and is raised to 2. refreshListener is transient and is null after reading.
	 */
	private void readObject(ObjectInputStream stream)
			throws ClassNotFoundException, IOException {
		stream.defaultReadObject();

		if (alignment == 0) {
			alignment = CENTER;
		}
		if (version == 0) {
			// Version 0 stored LEFT and RIGHT swapped.
			if (alignment == LEFT) {
				alignment = RIGHT;
			} else if (alignment == RIGHT) {
				alignment = LEFT;
			}
			version = 1;
		}
		if (version == 1) {
			sidesPainted = ALL_SIDES;
			version = 2;
		}
	}

	/**
	 * Set the width of the simple border.
	 * @param width the width of the simple border in pixels.
	 */

	public void setBorderWidth(int width) {
		if (borderWidth != width) {
			// The old value is taken from getBorderWidth, so for BUTTON the event reports 2 rather
			// than the previous stored width.
			int oldWidth = getBorderWidth();
			this.borderWidth = width;
			firePropertyChange("borderWidth", new Integer(oldWidth),
					new Integer(borderWidth));
		}
	}

	/**
	 * Sets the border style.
	 */

	public void setStyle(int newStyle) {
		if (style != newStyle) {
			int oldStyle = getStyle();
			this.style = newStyle;
			firePropertyChange("style", new Integer(oldStyle), new Integer(
					newStyle));
		}
	}

	/**
	 * Sets the light source of the border.
	 */

	public void setLightSource(int ltSrc) {
		if (lightSource != ltSrc) {
			int oldType = getLightSource();
			this.lightSource = ltSrc;
			firePropertyChange("lightSource", new Integer(oldType),
					new Integer(ltSrc));
		}
	}

	/**
	 * Sets the component this border is used in.
	 * @param comp the component this border is used in.
	 */
	public void setComponent(Component comp) {
		if (component != comp) {
			component = comp;
			if (refreshListener != null) {
				changeSupport.removePropertyChangeListener(refreshListener);
			}
			// The refresh listener is rebuilt for each new component so that property changes
			// repaint the current one. The old listener is removed first so changes don't reach
			// the previous component.
			refreshListener = new PropertyChangeCommandAdaptor(
					new RefreshCommand(component));
			changeSupport.addPropertyChangeListener(refreshListener);

			// The component's font is copied only when no font is set, and no "font" event fires.
			// Once copied, it stays even if the component changes later.
			if ((font == null) && (component != null) && (component.getFont() != null)) {
				font = component.getFont();

				FontMetrics fontInfo = component.getFontMetrics(font);
				textHeight = fontInfo.getHeight();
			}
		}
	}

	/**
	 * This method sets the font for the label text.
	 *
	 */

	public void setFont(Font newFont) {
		if (!com.ralnoro.util.Util.equal(this.font, newFont)) {
			Font oldFont = font;

			this.font = newFont;
			firePropertyChange("font", oldFont, this.font);
		}
	}

	/**
	 * This method sets the text label that lables the border.
	 *
	 */

	public void setText(String newText) {
		// Setting null while the text is already null returns without firing.
		if (this.text == null && newText == null)
			return;    	
		if (!com.ralnoro.util.Util.equal(this.text, newText)) {
			String oldText = text;
			this.text = newText;
			firePropertyChange("text", oldText, text);
		}
	}

	/**
	 * This method sets the justification of the label in the border.
	 *
	 */

	public void setTextAlignment(int newAlignment) {
		if (alignment != newAlignment) {
			int oldAlign = alignment;
			this.alignment = newAlignment;
			firePropertyChange("alignment", new Integer(oldAlign), new Integer(
					alignment));
		}
	}

	/**
	 * This method sets the text gap to the border label.
	 *
	 */

	public void setTextGap(int newGap) {
		if (textGap != newGap) {
			int oldTextGap = textGap;

			textGap = newGap;
			firePropertyChange("textGap", new Integer(oldTextGap), new Integer(
					textGap));
		}
	}

	/**
	 * This method sets the text margin between the label and the edge of the container.
	 *
	 */

	public void setTextMargin(int newMargin) {
		if (margin != newMargin) {

			int oldMargin = margin;

			margin = newMargin;
			firePropertyChange("margin", new Integer(oldMargin), new Integer(
					margin));

		}

	}

	/**
	 * Sets the color used to draw the background of the text
	 * area.
	 * @param color the new background color
	 */

	public void setBackgroundColor(Color color) {
		Color oldColor = backgroundColor;
		if (com.ralnoro.util.Util.equal(color, backgroundColor))
			return;
		this.backgroundColor = color;
		firePropertyChange("backgroundColor", oldColor, backgroundColor);
	}

	/**
	 * Sets the color used to draw the text.
	 * @param color the new foreground color
	 */
	public void setForegroundColor(Color color) {
		Color oldColor = foregroundColor;
		if (com.ralnoro.util.Util.equal(color, foregroundColor))
			return;
		this.foregroundColor = color;
		firePropertyChange("foregroundColor", oldColor, foregroundColor);
	}

	/**
	 * Sets the base color to use for the highlight and shadow. This call will
	 * override any values previously set for the highlight and shadow color.
	 *
	 */
	public void setBaseColor(Color color) {
		// Null is ignored. A new base always replaces any highlight and shadow set earlier with
		// its brighter and darker variants. No event fires for the base itself, only for the two
		// derived colors.
		if (color == null)
			return;
		if (com.ralnoro.util.Util.equal(color, getBaseColor()))
			return;
		this.baseColorJ = color;
		setHighlightColor(getBaseColor().brighter());
		setShadowColor(getBaseColor().darker());
	}

	/**
	 * Sets the color used to show the highlight.
	 * @param color the new highlight color
	 */

	public void setHighlightColor(Color color) {
		if (com.ralnoro.util.Util.equal(color, highlightColor))
			return;
		Color oldColor = highlightColor;
		this.highlightColor = color;
		firePropertyChange("highlightColor", oldColor, highlightColor);
	}

	/**
	 * Sets the color used to show the shadow.
	 * @param color the new shadow color
	 */

	public void setShadowColor(Color color) {
		if (com.ralnoro.util.Util.equal(color, shadowColor))
			return;
		Color oldColor = shadowColor;
		this.shadowColor = color;
		firePropertyChange("shadowColor", oldColor, shadowColor);
	}

	protected String paramString() {

		String styleString = "NONE";

		switch (getStyle()) {
		case BEZEL:
			styleString = "BEZEL";
			break;
		case SIMPLE:
			styleString = "SIMPLE";
			break;
		case EMBOSS:
			styleString = "EMBOSS";
			break;
		case BUTTON:
			styleString = "BUTTON";
			break;
		}

		String borderStruct = 
		"Insets=" + getInsets() +
		",Style=" + styleString +
		",Shadow=" + shadowColor +
		",Highlight=" + highlightColor +
		",Base=" + getBaseColor() +
		",Foreground=" + foregroundColor +
		",Background=" + backgroundColor +
		",Font=" + font + 
		",Text=" + text +
		",TextMargin=" + margin;

		// An alignment other than LEFT, RIGHT or CENTER adds nothing to the string.
		switch (getTextAlignment()) {
		case BaseBorder.LEFT:
			borderStruct += ",TextAlignment=LEFT";
			break;
		case BaseBorder.RIGHT:
			borderStruct += ",TextAlignment=RIGHT";
			break;
		case BaseBorder.CENTER:
			borderStruct += ",TextAlignment=CENTER";
			break;
		}

		return borderStruct;
	}

	/**
	 * This method prints the border state and Insets.
	 * @return String
	 */

	public String toString() {
		return getClass().getName() + "[" + paramString() + "]";
	}

	/**
	 * Every value summed here is also compared in equals, so equal borders produce equal hash
	 * codes. equals additionally compares light source, style, width and base color.
	 */
	public int hashCode() {
		int code = 0;

		if (this.getShadowColor() != null) {
			code += this.getShadowColor().hashCode();
		}

		if (this.getHighlightColor() != null) {
			code += this.getHighlightColor().hashCode();
		}

		if (this.getBackgroundColor() != null) {
			code += this.getBackgroundColor().hashCode();
		}
        if (this.getForegroundColor() != null) {
                    code += this.getForegroundColor().hashCode();
                }

        if (this.getFont() != null) {
                    code += this.getFont().hashCode();
                }

        if (this.getText() != null) {
                    code += this.getText().hashCode();
                }
		code += this.getTextGap();
		code += this.getTextAlignment();
        code += this.getTextMargin();
        code += this.getSidesPainted();
		return code;
	}
    /**
	 * Checks for equality.  Two BaseBorders are equals if they have the same
	 * foreground, background, font, gap, style, etc.
	 *
	 *
	 */

	public boolean equals(Object item) {

		// Borders that differ only in their component compare equal, since the component is not
		// compared.
		if (item instanceof BaseBorder) {
			BaseBorder baseBorder = (BaseBorder) item;
			if ((baseBorder != null)
				&& com.ralnoro.util.Util.equal(baseBorder.getShadowColor(), this.getShadowColor())
				&& com.ralnoro.util.Util.equal(baseBorder.getHighlightColor(),
					this.getHighlightColor())
				&& com.ralnoro.util.Util.equal(baseBorder.getBackgroundColor(),
					this.getBackgroundColor())
				&& com.ralnoro.util.Util.equal(baseBorder.getForegroundColor(),
					this.getForegroundColor())
				&& com.ralnoro.util.Util.equal(baseBorder.getFont(), this.getFont())
				&& com.ralnoro.util.Util.equal(baseBorder.getText(), this.getText())
				&& baseBorder.getTextGap() == this.getTextGap()
				&& baseBorder.getTextAlignment() == this.getTextAlignment()
				&& baseBorder.getTextMargin() == this.getTextMargin()
				&& baseBorder.getSidesPainted() == this.getSidesPainted()
				&& this.getLightSource() == baseBorder.getLightSource()
				&& this.getStyle() == baseBorder.getStyle()
				&& this.getBorderWidth() == baseBorder.getBorderWidth()
				&& com.ralnoro.util.Util.equal(this.getBaseColor(), baseBorder.getBaseColor())) {
				return true;
			}
	    }


		return false;
	}
}
