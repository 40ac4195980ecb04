package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.servlet.tbeans.TransformationInterface;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the tags that open and close a table row.
 */
public interface TableRowRenderer {

  /** Writes the opening tag of the row (rows are counted from 1). */
  void writeRowStart(PrintWriter out, TransformationInterface view, int row) throws IOException;

  void writeRowEnd(PrintWriter out, TransformationInterface view, int row) throws IOException;
}
