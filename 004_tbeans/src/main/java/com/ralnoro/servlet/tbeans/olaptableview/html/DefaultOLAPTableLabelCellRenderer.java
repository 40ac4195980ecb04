package com.ralnoro.servlet.tbeans.olaptableview.html;

import com.ralnoro.servlet.tbeans.tableview.html.BaseTableCell;
import com.ralnoro.storage.olap.TupleElementInterface;

/**
 * The renderer of the header and title cells of an OLAP table: a member
 * (tuple element) is written as its label, any other value as its text.
 */
public class DefaultOLAPTableLabelCellRenderer extends BaseTableCell {

  public DefaultOLAPTableLabelCellRenderer() {
    setNoWrap(true);
  }

  protected Object getContentsValue(Object value) {
    if (value instanceof TupleElementInterface) {
      try {
        return ((TupleElementInterface) value).getLabel();
      }
      catch (Exception e) {
        return null;
      }
    }
    return value;
  }
}
