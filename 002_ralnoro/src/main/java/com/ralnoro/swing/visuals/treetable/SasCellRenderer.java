/*
 * Renders table and tree-table cells as text, optionally passing each value through a SAS format
 * and then through an inner table or tree renderer. getTableCellRendererComponent substitutes
 * markers for missing values, picks an alignment, formats and trims the text, and wraps link cells
 * in HTML before delegating to any inner renderer. Colors are then layered from the table, the
 * tree table's striping arrays, the row, the link color and the selection. The first rendering
 * call binds the renderer to its table and caches the tree table and its model for later calls.
 */
package com.ralnoro.swing.visuals.treetable;

import com.ralnoro.MissingValues;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class SasCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer 
{
  /**
   * Counts spaces up to the first non-space and deletes them in one call; a buffer of only spaces
   * ends up empty.
   */
  private void _trimLeft(StringBuffer sb)
  {
    int numSpaces = 0;
    int len = sb.length();
    for (int i = 0; i < len; i++)
    {
      if (sb.charAt(i) != ' ') break;
      numSpaces++;
    }
    sb.delete(0, numSpaces);
  }

  private void _trimRight(StringBuffer sb)
  {
    int numSpaces = 0;
    int len = sb.length();
    int last = sb.length()-1;

    // Walks back from the end: for "ab  " numSpaces becomes 2 and the range 2..4 is deleted.
    for (int i = last; i >= 0; i--)
    {
      if (sb.charAt(i) != ' ') break;
      numSpaces++;
    }
    sb.delete(len - numSpaces, len);
  }

  private void _trimBoth(StringBuffer sb)
  {
    _trimRight(sb);
    _trimLeft(sb);
  }

  /**
   * Marks that no alignment was fixed by a format, inner renderer or caller, so each cell falls
   * back to one based on its column type.
   */
  public static final int UNDEFINED = -1;
  protected JTable                          table;
  protected TreeTable                       tt;
  protected TreeTableModel                  ttm;
  protected SASFormat formatter;
  /**
   * Held as Object so rendering can dispatch to either a TableCellRenderer or a TreeCellRenderer.
   */
  protected Object innerRenderer;
  protected int alignment             = UNDEFINED;
  protected Color bg;
  protected Color fg;
  private Border focusBorder;
  private Border nonfocusBorder;
  /**
   * A single space stands in for missing string values, so they still get text and are not turned
   * into the missing-value dot.
   */
  private static final String blank = " "; 

  public SasCellRenderer()
  {
    formatter = null;
    innerRenderer = null;
    this.tt = null;
    this.ttm = null;
  }

  public SasCellRenderer(SASFormat f)
  {
    this();
    setFormat(f);
  }

  public SasCellRenderer(TableCellRenderer r)
  {
    this();
    setInnerRenderer(r);
  }

  public void setInnerRenderer(TableCellRenderer r)
  {
    innerRenderer = r;
    // Only a JLabel renderer whose alignment is one of the five horizontal constants keeps that
    // alignment; anything else leaves it UNDEFINED.
    alignment = UNDEFINED;

    if (innerRenderer != null)
      if (innerRenderer instanceof JLabel)
      {
        alignment = ((JLabel)innerRenderer).getHorizontalAlignment();
        if (alignment != LEFT && alignment != RIGHT && 
            alignment != TRAILING && alignment != CENTER && 
            alignment != LEADING)
          alignment = UNDEFINED;
      }
  }


  public Object getInnerRenderer()
  {
    return innerRenderer;
  }

  public void setFormat(SASFormat f)
  {
    formatter = f;

    if (formatter != null)
    {
      StringBuffer sb = new StringBuffer();
      // Formats the missing-value dot and reads its padding to infer the format's justification:
      // leading and trailing spaces mean CENTER, only leading means RIGHT, only trailing means
      // LEFT. With no padding, character formats are LEFT and others RIGHT.
      formatter.format(MissingValues.Dot, sb, null);
      char ch0 = sb.charAt(0);
      char ch1 = sb.charAt(sb.length()-1);

      alignment = ch0 == ' ' && ch1 == ' ' ? CENTER :
                  ch0 == ' '               ? RIGHT  :
                                      ch1 == ' '               ? LEFT   :
                                                         formatter.isCharacterFormat() ? LEFT : RIGHT;
    }
  }


  public SASFormat getFormat()
  {
    return formatter;
  }
 

  public Component getTableCellRendererComponent(JTable t, 
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean isFocused,
                                                 int rx, int cx)
  {                     

    Class dataType = String.class;
    Component comp;
    int mcx = -1;


    // setTable runs only while no table is bound, so the first table seen is kept for the
    // renderer's lifetime.
    if (table == null)
      setTable(t);

    TreeTableRow ttr = null;
    if (tt != null)
    {
      Object x = tt.getRow(rx);

      if (x instanceof TreeTableRow)
        ttr = (TreeTableRow)x;
    }

    mcx = t.convertColumnIndexToModel(cx);
    dataType = t.getModel().getColumnClass(mcx);

    // A fixed alignment wins; otherwise String columns are LEFT and all other types RIGHT.
    int align = alignment != UNDEFINED ?      alignment :
                  dataType.equals(String.class) ? LEFT       :
                                                  RIGHT;

    comp = this;

    // String columns map null and missing markers to blank; any other null or NaN value becomes
    // the missing-value dot, so value is non-null from here on.
    if (dataType.equals(String.class) && 
        (value == null || value instanceof MissingValues))
      value = (Object)blank;

    if (value == null ||
        (value instanceof Double && ((Double)value).isNaN()) ||
        (value instanceof Float  && ((Float)value).isNaN()))
      value = (Object)MissingValues.Dot;
boolean renderingLink = (tt != null && tt.isCellLink(rx, cx));
boolean linkIsActive  = (renderingLink && tt.isMouseOver(rx, cx));

    // Missing markers and blank bypass the formatter and inner renderer and are converted by the
    // default object-to-string transform.
    if (value instanceof MissingValues || value.equals(blank))
      setText(_htmlLink(_objectToString(value), 
                        renderingLink, linkIsActive));
    else
    {
      if (formatter == null && innerRenderer == null)
        setText(_htmlLink(value.toString(), renderingLink, linkIsActive));
      else
      {
        if (formatter == null)
        {
          // there's an inner renderer
          if (value instanceof String)
              value = _htmlLink((String)value, renderingLink, linkIsActive);
        }
        else
        {
          StringBuffer sb = new StringBuffer();
          try
          {
            formatter.format(value, sb, null);
          }
          catch (IllegalArgumentException x)
          {
            String vs = "null";
            if (value != null)
              vs = value.getClass().getName() + ":" + value.toString();

            IllegalArgumentException x2 = 
                        new IllegalArgumentException("[" + rx + "][" + cx +
                                                     "]=" + vs + "  ><  " +
                                                     formatter.getName());
            x2.initCause(x);
            throw x2;
          }
          // Trimming follows the alignment: right-aligned text loses trailing spaces so it sits
          // flush at the right edge, left-aligned loses leading ones, centered loses both.
          if (align == RIGHT) _trimRight(sb);
          if (align == LEFT)  _trimLeft(sb);
          if (align == CENTER) _trimBoth(sb);
          value = _htmlLink(sb.toString(), renderingLink, linkIsActive);
        }

        if (innerRenderer != null)
        {
          if (innerRenderer instanceof TableCellRenderer)
          {
            TableCellRenderer r = (TableCellRenderer)innerRenderer;
            try
            {
              comp = r.getTableCellRendererComponent(t, value, 
                                                     isSelected,
                                                     isFocused, rx, cx);
            }
            catch (Exception x)
            {
              x.printStackTrace();
            }
          }
          else if (innerRenderer instanceof TreeCellRenderer)
          {
            TreeCellRenderer r = (TreeCellRenderer)innerRenderer;
            boolean exp = false;
            boolean leaf = false;
            // Expansion and leaf state come from the tree-table row; without one the tree renderer
            // sees a collapsed non-leaf node.
            if (ttr != null)
            {
              exp = ttr.isExpanded();
              leaf = ttr.isLeaf();
            }
            // A TreeTableRowRE renderer is itself used as the JTree; other tree renderers get the
            // model's tree, or null when no model was cached.
            JTree tree = r instanceof TreeTableRowRE ? (JTree)r :
                                                       (ttm != null ? ttm.getTree() : null);
                  
            comp = r.getTreeCellRendererComponent(tree, value,
                                                  isSelected, exp, leaf, rx, isFocused);
          }
        }
        else
          setText(value.toString());
      }
    }


    comp.setFont(t.getFont());

    // Alignment is applied only to this renderer or to a JLabel returned by the inner renderer.
    if (comp == this)
      super.setHorizontalAlignment(align);
    else if (comp instanceof JLabel)
      ((JLabel)comp).setHorizontalAlignment(align);

    // Later sources override earlier ones: table colors, then striping arrays indexed by rx %
    // length, then the row, then the link color, then the selection colors.
    Color bgcolor = t.getBackground();
    Color fgcolor = t.getForeground();

    if (tt != null)
    {
      Color[] cc = tt.getBackgroundArray();
      if (cc != null)
      {
        Color c = cc[rx % cc.length];
        if (c != null) bgcolor = c;
      }
      cc = tt.getForegroundArray();
      if (cc != null)
      {
        Color c = cc[rx % cc.length];
        if (c != null) fgcolor = c;
      }
    }

    if (ttr != null)
    {
      Color c = ttr.getBackground();
      if (c != null)
        bgcolor = c;
      c = ttr.getForeground();
      if (c != null)
        fgcolor = c;
    }

    if (renderingLink && tt != null)
    {
      Color c = tt.getLinkForeground();
      if (c != null)
        fgcolor = c;
    }

    if (isSelected)
    {
      Color c = t.getSelectionBackground();
      if (c != null)
        bgcolor = c;
      c = t.getSelectionForeground();
      if (c != null)
        fgcolor = c;
    }

    if (comp == this)
    {
      // unfocused cells get an empty border with the focus border's insets
      Border b = UIManager.getBorder("Table.focusCellHighlightBorder");
      if (b != null && !isFocused)
      {
        if (b != focusBorder)
        {
          focusBorder = b;
          nonfocusBorder = null;
        }
        if (nonfocusBorder == null)
          nonfocusBorder = new EmptyBorder(b.getBorderInsets(this));
        b = nonfocusBorder;
      }
      setBorder(b);
    }

    comp.setBackground(bgcolor);
    comp.setForeground(fgcolor);

    return comp;
  }


  public void setTreeTable(TreeTable t)
  {
    this.tt = t;
  }


  private void setTable(JTable t)
  {
    this.table = t;
    this.tt = null;
    this.ttm = null;

    if (this.table instanceof TreeTable)
    {
      this.tt = (TreeTable)this.table;
      if (this.tt.getModel() instanceof TreeTableModel)
        this.ttm = (TreeTableModel)this.tt.getModel();
    }
  }


  /**
   * Returns the stored alignment, which may be UNDEFINED, rather than the label's own value.
   */
  public int getHorizontalAlignment()
  {
    return alignment;
  }


  public void setHorizontalAlignment(int alignment)
  {
    // The stored value becomes the fixed alignment for every later cell and overrides the format-
    // or type-based choice.
    this.alignment = alignment;
    super.setHorizontalAlignment(this.alignment);
  }


  private String _objectToString(Object x)
  {
    return (String)ObjectToStringTransform.defaultInstance.transform(x);
  }


  /**
   * With a link color the text is wrapped in a font tag and its spaces become non-breaking; an
   * active link is also underlined. The reference check wraps the result in html tags only when
   * one of these steps ran, so a link with no color that is not hovered is returned unchanged.
   */
  private String _htmlLink(String value, boolean link, boolean active)
  {
    if (link && value != null)
    {
      String s = value;
      Color c = tt.getLinkForeground();

      if (c != null)
        s = "<font color=" + getHtmlColor(c) + ">" + s.replaceAll(" ", "&nbsp;") + "</font>";

      if (active)
        s = "<u>" + s + "</u>";

      if (s != value)
      {
        if (c == null)
          s = s.replaceAll(" ", "&nbsp;");
        s = "<html>" + s + "</html>";
      }
      return s;
    }

    return value;
  }

  static String getHtmlColor(Color c)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("#");
    sb.append(get2HexDigits(c.getRed()));
    sb.append(get2HexDigits(c.getGreen()));
    sb.append(get2HexDigits(c.getBlue()));

    return sb.toString();
  }

  private static String get2HexDigits(int n)
  { 
    // Adding 256 forces a three-digit hex string whose first digit is dropped, giving zero-padded
    // digits: for n = 10, 266 is "10a" and the result is "0a".
    int b = 256 + (n & 0x00ff);
    return Integer.toHexString(b).substring(1);
  }

}
