package com.ralnoro.servlet.tbeans.olaptableview.html;

import com.ralnoro.servlet.tbeans.tableview.html.BaseTableCell;

import javax.swing.SwingConstants;

/**
 * The renderer of the data cells of an OLAP table: the formatted value,
 * right aligned unless an alignment is set.
 */
public class DefaultOLAPTableDataCellRenderer extends BaseTableCell {

  protected String getStartTag(String tag, String extraStyle) {
    if (getHorizontalAlignment() == UNSET) {
      setHorizontalAlignment(SwingConstants.RIGHT);
      String start = super.getStartTag(tag, extraStyle);
      setHorizontalAlignment(UNSET);
      return start;
    }
    return super.getStartTag(tag, extraStyle);
  }
}
