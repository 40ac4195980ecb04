/*
 * Lays out and paints LabelView components whose text can wrap, run vertically as columns, or
 * align each line separately, and does nothing for any other component. createUI hands every
 * component the same static instance, so the rectangles it lays out into are shared and are zeroed
 * before each use. getPreferredSize and paint both gather the label's settings, pass them to
 * Util.layoutCompoundLabel through layoutCL, and read back the icon and text rectangles. paint
 * then draws the icon and the text line by line through paintEnabledText or paintDisabledText.
 */
package com.ralnoro.swing.visuals;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.text.View;

public class BasicLabelViewUI extends BasicLabelUI {
   // These rectangles/insets are allocated once for all LabelViewUI.paint()
   protected static BasicLabelViewUI labelViewUI = new BasicLabelViewUI();
   /**
    * Instance rectangles written only by getPreferredSize; paint uses the static paint rectangles,
    * so sizing and painting don't overwrite each other's layout.
    */
   protected Rectangle iconR = new Rectangle();
   protected Rectangle textR = new Rectangle();
   protected Rectangle viewR = new Rectangle();
   /**
    * Replaced with the label's insets on each getPreferredSize call.
    */
   protected static Insets viewInsets;

   protected static Rectangle paintIconR;
   protected static Rectangle paintTextR;
   protected static Rectangle paintViewR;
   protected static Insets paintViewInsets;
   /**
    * Scratch rectangles for laying out one line at a time when each line is aligned on its own.
    */
   protected static Rectangle oPaintIconR;
   protected static Rectangle oPaintTextR;
/**
 * Constructor for the BasicLabelViewUI object; it (re)allocates the shared rectangles and insets
 */

   public BasicLabelViewUI() {
      // Each new instance replaces these static objects, including the ones the shared instance
      // paints with.
      viewInsets = new Insets( 0, 0, 0, 0 );
      paintIconR = new Rectangle();
      paintTextR = new Rectangle();
      paintViewR = new Rectangle();
      paintViewInsets = new Insets( 0, 0, 0, 0 );
      oPaintIconR = new Rectangle();
      oPaintTextR = new Rectangle();
   }

   public static ComponentUI createUI( JComponent c ) {
      // The component is ignored; every caller gets the same delegate.
      return labelViewUI;
   }

/**
 * Lays out the icon and text using Util.layoutCompoundLabel
 */

   protected String layoutCL( JLabel label,
                              FontMetrics fontMetrics, String text,
                              Icon icon, Rectangle viewR, Rectangle iconR,
                              Rectangle textR, int orientation, boolean lineWrap,
                              boolean wrapStyleWord, int gapBetweenLines, boolean clippedMode, int tabSize,
                              int leadingContentOffset, int topContentOffset ) {
      // Alignments, text positions and the icon-text gap are read from the label; everything else
      // is passed through. Callers treat the returned string as the text to draw and read the
      // rectangles passed in as the layout result.
      return Util.layoutCompoundLabel(
         label,
         fontMetrics,
         text,
         icon,
         label.getVerticalAlignment(),
         label.getHorizontalAlignment(),
         label.getVerticalTextPosition(),
         label.getHorizontalTextPosition(),
         viewR,
         iconR,
         textR,
         label.getIconTextGap(),
         orientation,
         lineWrap,
         wrapStyleWord,
         gapBetweenLines,
         clippedMode,
         tabSize,
         leadingContentOffset,
         topContentOffset );
   }

/**
 * Lays out the icon and text using Util.layoutCompoundLabel
 */

   protected String layoutCL( JLabel label,
                              FontMetrics fontMetrics, String text,
                              Icon icon, Rectangle viewR, Rectangle iconR,
                              Rectangle textR, int orientation, boolean lineWrap,
                              boolean wrapStyleWord, int gapBetweenLines, boolean clippedMode, int tabSize,
                              int leadingContentOffset, int topContentOffset, boolean replaceTab ) {
      // Same as the overload above, but also forwards whether tabs are replaced.
      return Util.layoutCompoundLabel(
         label,
         fontMetrics,
         text,
         icon,
         label.getVerticalAlignment(),
         label.getHorizontalAlignment(),
         label.getVerticalTextPosition(),
         label.getHorizontalTextPosition(),
         viewR,
         iconR,
         textR,
         label.getIconTextGap(),
         orientation,
         lineWrap,
         wrapStyleWord,
         gapBetweenLines,
         clippedMode,
         tabSize,
         leadingContentOffset,
         topContentOffset,
         replaceTab );
   }

/**
 * Lays out the icon and text using Util.layoutCompoundLabel
 */

   protected String layoutCL( JLabel label,
                              FontMetrics fontMetrics, String text,
                              Icon icon, Rectangle viewR, Rectangle iconR,
                              Rectangle textR, int orientation, boolean lineWrap,
                              boolean wrapStyleWord, int gapBetweenLines, boolean clippedMode, int tabSize,
                              int leadingContentOffset, int topContentOffset, boolean replaceTab, boolean replaceNewline ) {
      // Also forwards whether newlines are replaced; both getPreferredSize and paint use this
      // overload.
      return Util.layoutCompoundLabel(
         label,
         fontMetrics,
         text,
         icon,
         label.getVerticalAlignment(),
         label.getHorizontalAlignment(),
         label.getVerticalTextPosition(),
         label.getHorizontalTextPosition(),
         viewR,
         iconR,
         textR,
         label.getIconTextGap(),
         orientation,
         lineWrap,
         wrapStyleWord,
         gapBetweenLines,
         clippedMode,
         tabSize,
         leadingContentOffset,
         topContentOffset,
         replaceTab, replaceNewline );
   }

/**
 * This is like super.paintEnabledText
 */

   protected boolean paintEnabledText( JLabel l, Graphics g, String s, int textX, int textY,  int accChar ) {
      g.setColor( l.getForeground() );
      // Returns Util.drawString's result; callers pass 0 as the mnemonic for every later string
      // once this is true.
      return Util.drawString( g, s, accChar, textX, textY );
   }

/**
 * This is like super.paintDisabledText
 */

   protected boolean paintDisabledText( JLabel l, Graphics g, String s, int textX, int textY,  int accChar ) {
      // Draws the string twice from the background color, a lighter copy at the given point and a
      // darker copy one pixel down and right. Only the second draw's result is returned.
      Color background = l.getBackground();
      g.setColor( background.brighter() );
      Util.drawString( g, s, accChar, textX, textY );
      g.setColor( background.darker() );
      return Util.drawString( g, s, accChar, textX + 1, textY + 1 );
   }

/**
 * Computes the preferred size, taking the preferred span size into account;
 * a span of -101 is resolved from the linked component or the label's own size
 */

   public Dimension getPreferredSize( JComponent c ) {
      // Any other component gets null.
      if (c instanceof LabelView) {
         LabelView label = (LabelView) c;
         String text = label.getText();
         Icon icon = label.getIcon();
         viewInsets = label.getInsets();
         Font font = label.getFont();
         // A span of -1 means no limit in that direction; -101 means resolve it below from another
         // component's current or preferred size.
         int spanW = label.getPreferredSpanSize().width;
         int spanH = label.getPreferredSpanSize().height;



         // Insets are added back at the end, after the content size has been clamped to the spans.
         int dx = viewInsets.left + viewInsets.right;
         int dy = viewInsets.top + viewInsets.bottom;

         Dimension rv = null;

         // No icon and either no text or no font to measure it with: size 0x0.
         if ((icon == null) && ((text == null) || ((text != null)
                                                   && (font == null)))) {
            rv = new Dimension(0, 0);
         }
         else if ((text == null) || ((icon != null) && (font == null))) {
            // Reached when text is null or there is no font; the icon is non-null here because the
            // first branch already took the case with neither.
            rv = new Dimension(icon.getIconWidth(), icon.getIconHeight());
         }
         else {
            FontMetrics fm = label.getFontMetrics(font);
            boolean clippedMode = label.isClipped();
            boolean vertical = false;
            if (label.getOrientation()==JLabel.VERTICAL)vertical=true;

            // Example: a linked component not yet laid out (width 0) with preferred width 80, and
            // a minimum wrap width of 120: actualWidth stays -101, spanW becomes 80, then max(80,
            // 120) = 120. If the linked component already has width 50, actualWidth is 50 and
            // spanW stays max(50, 50) = 50, so the minimum only applies when no real width is
            // known. If no width is found spanW stays -101 and is treated as no limit.
            if (spanW==-101){
               int actualWidth=-101;
               if (label.getLinkedComponent()!=null){
                  Dimension d=label.getLinkedComponent().getSize();
                  if (d.width<=0){
                     d=label.getLinkedComponent().getPreferredSize();
                  }else{
                     actualWidth=d.width;
                  }
                  if (d.width>0) spanW=d.width;
               }else{
                  Dimension d=label.getSize();
                  if (d.width>0){
                     spanW=d.width;
                     actualWidth=d.width;
                  }
               }
               if (spanW>0 && label.getMinimumWrapWidth()>0){
                  //limit how small the width can be
                  spanW=Math.max(spanW, actualWidth>0?actualWidth:label.getMinimumWrapWidth());
               }
            }
            // Same resolution for the height, with no minimum applied.
            if (spanH==-101){
               if (label.getLinkedComponent()!=null){
                  Dimension d=label.getLinkedComponent().getSize();
                  if (d.height<=0){
                     d=label.getLinkedComponent().getPreferredSize();
                  }
                  if (d.height>0) spanH=d.height;
               }else{
                  Dimension d=label.getSize();
                  if (d.height>0){
                     spanH=d.height;
                  }
               }
            }
            // layout the label
            iconR.y = iconR.x = iconR.width = iconR.height = 0;
            // These rectangles are shared, so they are zeroed before layout to keep values from
            // the previous call out of this one.
            textR.y = textR.x = textR.width = textR.height = 0;

            viewR.x = dx;
            viewR.y = dy;
            // A very large area, so layout is not held back in a direction that has no resolved
            // span.
            viewR.height = 32767;
            viewR.width = 32767;

            // Both -1 and an unresolved -101 leave the large default in place.
            if ((spanW!=-1) && (spanW!=-101) ) {
               viewR.width = spanW;
            }
            if ((spanH!=-1) && (spanH!=-101) ) {
               viewR.height = spanH;
            }

            // vertical text is never clipped
            if (vertical) clippedMode=false;

            layoutCL( label,
                      fm,
                      text,
                      icon,
                      viewR,
                      iconR,
                      textR,
                      label.getOrientation(),
                      label.getLineWrap(),
                      label.getWrapStyleWord(),
                      label.getGapBetweenLines(),
                      clippedMode,
                      label.getTabSize(),
                      label.getLeadingContentOffset(),
                      label.getTopContentOffset(),
                      label.getReplaceTab(),
                      label.getReplaceNewline() );

            // find the union of the icon and text rects
            int x1 = Math.min(iconR.x, textR.x);
            // Example: icon 16x16 at (0,0) and text 50x14 at (20,1) give x from 0 to 70 and y from
            // 0 to 16, so 70x16.
            int x2 = Math.max(iconR.x + iconR.width, textR.x + textR.width);
            int y1 = Math.min(iconR.y, textR.y);
            int y2 = Math.max(iconR.y + iconR.height,
                              textR.y + textR.height);

            rv = new Dimension(x2 - x1, y2 - y1);
         }

         // Applies to all three branches. In the example above, a span width of 60 gives 60x16,
         // and insets of 2 on every side then make it 64x20.
         if ((spanW!=-1) && (spanW!=-101) ) {
            rv.width = Math.min(rv.width, spanW);
         }
         if ((spanH!=-1) && (spanH!=-101) ) {
            rv.height = Math.min(rv.height, spanH);
         }

         rv.width += dx;
         rv.height += dy;

         return rv;
      }
      return null;
   }

/**
 * This is like super
 */

   public Dimension getMinimumSize( JComponent c ) {
      return super.getMinimumSize( c );
   }

/**
 * This is like super
 */

   public Dimension getMaximumSize( JComponent c ) {
      return super.getMaximumSize( c );
   }

/**
 * Paints the icon and the text line by line, either horizontally or vertically
 */
   public void paint( Graphics g, JComponent c ) {
      // Other components paint nothing.
      if (c instanceof LabelView) {
         LabelView label = (LabelView) c;
         String text = label.getText();
         // A disabled label paints its disabled icon instead.
         Icon icon = (label.isEnabled()) ? label.getIcon() :
                     label.getDisabledIcon();


         if ((icon == null) && (text == null)) {
            return;
         }

         // Metrics come from the Graphics object's current font, not from the label's font.
         FontMetrics fm = g.getFontMetrics();
         int fontHeight = fm.getHeight();
         int fontAscent = fm.getAscent();

         int numLines = 1;
         int maxline = 0;
         int gapBetweenLines = label.getGapBetweenLines();
         String strArray[] = null;

         // The area inside the insets is the space layout may use.
         paintViewInsets = c.getInsets();
         paintViewR.x = paintViewInsets.left;
         paintViewR.y = paintViewInsets.top;
         paintViewR.width = c.getWidth() - (paintViewInsets.left + paintViewInsets.right);
         paintViewR.height = c.getHeight() - (paintViewInsets.top + paintViewInsets.bottom);

         // Zeroed so the shared rectangles don't carry the last paint's layout into this one.
         paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
         paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

         boolean clippedMode=label.isClipped();
         boolean vertical = false;
         if (label.getOrientation()==JLabel.VERTICAL)vertical=true;
         boolean individualAlign = false;
         // Alignment mode 1 lays each line out on its own, so a line gets its own x (horizontal)
         // or starting y (vertical) instead of the block's.
         if (label.getAlignmentMode()==1)individualAlign=true;

         // vertical text is never clipped
         if (vertical) clippedMode=false;

         // From here on the string returned by layout, not the label's text, is what gets split
         // and drawn.
         text = layoutCL( label,
                          fm,
                          text,
                          icon,
                          paintViewR,
                          paintIconR,
                          paintTextR,
                          label.getOrientation(),
                          label.getLineWrap(),
                          label.getWrapStyleWord(),
                          label.getGapBetweenLines(),
                          clippedMode,
                          label.getTabSize(),
                          label.getLeadingContentOffset(),
                          label.getTopContentOffset(),
                          label.getReplaceTab(),
                          label.getReplaceNewline() );

         // draw the icon and text
         if (icon != null) {
            // The icon is drawn before the text, at its laid-out position.
            icon.paintIcon( c, g, paintIconR.x, paintIconR.y );
         }

         if (text != null) {
            // Lines come from the laid-out text and follow the label's tab and newline replacement
            // settings.
            strArray = Util.breakupLines(text, label.getReplaceTab(), label.getReplaceNewline());
            numLines = strArray.length;
            // Passed to each draw until one reports it used, after which 0 is passed.
            int accChar = label.getDisplayedMnemonic();
            int textX = paintTextR.x ;
            // Strings are drawn at their baseline, so the ascent is added to the top of the text
            // rectangle.
            int textY = paintTextR.y + fontAscent;
            int textWidth = paintTextR.width;

            // When an html View is stored under this client property, it paints the whole text
            // rectangle and no line loop runs.
            View v = (View) c.getClientProperty( "html" );

            if (v != null) {
               v.paint( g, paintTextR );
            }
            else {
               if ( vertical ) {
                  // Each column is as wide as a "W" plus the line gap, and each character is
                  // centered in that width. Example: "W" 11 pixels wide, "i" 3 pixels: offset
                  // (11-3)/2 = 4.
                  int pixelWidth = fm.stringWidth( "W" );
                  int pixelColumnWidth=gapBetweenLines+pixelWidth;
                  char oneChar[] = new char[1];

                  // each line is drawn as a column, one character below the other
                  for ( int s = 0 ; s < numLines ; s++ ) {
                     String clipped = strArray[s];
                     int strlen = clipped.length();
                     if (individualAlign) {
                        oPaintIconR.x = oPaintIconR.y = oPaintIconR.width = oPaintIconR.height = 0;
                        oPaintTextR.x = oPaintTextR.y = oPaintTextR.width = oPaintTextR.height = 0;
                        clipped = layoutCL( label,
                                            fm,
                                            clipped,
                                            icon,
                                            paintViewR,
                                            oPaintIconR,
                                            oPaintTextR,
                                            JLabel.VERTICAL,
                                            label.getLineWrap(),
                                            label.getWrapStyleWord(),
                                            gapBetweenLines,
                                            clippedMode,
                                            label.getTabSize(),
                                            label.getLeadingContentOffset(),
                                            label.getTopContentOffset(),
                                            label.getReplaceTab(),
                                            label.getReplaceNewline() );
                        // The per-line layout decides where this column starts vertically.
                        textY = oPaintTextR.y + fontAscent;
                     }
                     // A per-column copy, so without per-line alignment every column starts at the
                     // same textY.
                     int charY = textY;
                     for ( int c2 = 0 ; c2 < strlen ; c2++ ) {
                        int offset = 0;
                        oneChar[0] =strArray[s].charAt( c2 );
                        String oneCharStr = new String( oneChar );
                        offset = (pixelWidth - fm.stringWidth( oneCharStr )) / 2;
                        if (label.isEnabled()) {
                           if ( paintEnabledText( label, g, oneCharStr, textX + offset, charY, accChar ) ) {
                              accChar = 0;
                           }
                        }
                        else {
                           if ( paintDisabledText( label, g, oneCharStr, textX + offset, charY, accChar ) ) {
                              accChar = 0;
                           }
                        }
                        charY += fontHeight;
                     }
                     // The next column goes to the right of this one.
                     textX += pixelColumnWidth;
                  }
               }
               else {
                  for ( int s = 0 ; s < numLines ; s++ ) {
                     String clipped = strArray[s];
                     if (individualAlign) {
                        oPaintIconR.x = oPaintIconR.y = oPaintIconR.width = oPaintIconR.height = 0;
                        oPaintTextR.x = oPaintTextR.y = oPaintTextR.width = oPaintTextR.height = 0;
                        clipped = layoutCL( label,
                                            fm,
                                            clipped,
                                            icon,
                                            paintViewR,
                                            oPaintIconR,
                                            oPaintTextR,
                                            JLabel.HORIZONTAL,
                                            label.getLineWrap(),
                                            label.getWrapStyleWord(),
                                            label.getGapBetweenLines(),
                                            clippedMode,
                                            label.getTabSize(),
                                            label.getLeadingContentOffset(),
                                            label.getTopContentOffset(),
                                            label.getReplaceTab(),
                                            label.getReplaceNewline() );
                        // The per-line layout gives this line its own horizontal start.
                        textX = oPaintTextR.x;
                     }
                     else if ( clippedMode ) {
                        // Clipping happens only when lines share the block's layout, measured
                        // against the laid-out text rectangle's width.
                        int w = SwingUtilities.computeStringWidth( fm, clipped );
                        if ( w > textWidth ) {
                           clipped = Util.getClippedText( clipped, fm, textWidth );
                        }
                     }
                     if (label.isEnabled()) {
                        if ( paintEnabledText( label, g, clipped, textX, textY, accChar ) ) {
                           accChar = 0;
                        }
                     }
                     else {
                        if ( paintDisabledText( label, g, clipped, textX, textY, accChar ) ) {
                           accChar = 0;
                        }
                     }
                     // The next line goes one font height plus the configured gap lower.
                     textY += fontHeight + gapBetweenLines;
                  }
               }
            }
         }
      }
   }

}
