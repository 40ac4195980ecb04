package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.servlet.tbeans.TransformationInterface;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a table cell: the cell tag, whose contents its contents renderer writes.
 */
public interface TableCellRenderer {

  TableCellContentsRenderer getTableCellContentsRenderer();

  /**
   * Writes the cell for the value of the view.
   * @param name the name of the item the value belongs to (a measure or column), or null
   * @param actions the actions offered on the cell, or null
   */
  void write(PrintWriter out, TransformationInterface view, Object value, String name, ActionList actions) throws IOException;
}
