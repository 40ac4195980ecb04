package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;

/**
 * The filter of the actions of a table area that also says which row and
 * column of the table the actions are for.
 */
public class TableViewActionSupportFilter extends ActionSupportFilter {

  private int row = -1;
  private int column = -1;

  public TableViewActionSupportFilter(String actionSupportType, String areaType, ActionProviderViewInterface viewer) {
    super(actionSupportType, areaType, viewer);
  }

  public void setRow(int row) {
    this.row = row;
  }

  public void setColumn(int column) {
    this.column = column;
  }
}
