package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.servlet.tbeans.TransformationInterface;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the contents of a table cell (what goes inside the cell tag).
 */
public interface TableCellContentsRenderer {

  String getId();

  void setId(String id);

  /** Writes the value of the cell of the view; the actions are those offered on the cell, or null. */
  void writeContents(PrintWriter out, TransformationInterface view, Object value, ActionList actions) throws IOException;
}
