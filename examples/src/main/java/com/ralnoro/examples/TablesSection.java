package com.ralnoro.examples;

import com.ralnoro.servlet.tbeans.html.AppliedFilters;
import com.ralnoro.servlet.tbeans.olaptableview.html.OLAPTableView;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.embedded.OLAPDataSet;

import java.io.IOException;
import java.io.PrintWriter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The filters applied to the in-memory sales query (its slicer) and the
 * crosstab of its result.
 */
public class TablesSection implements WebLauncher.Section {

  public String getTitle() {
    return "Applied filters and OLAP table";
  }

  public void write(PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws IOException {
    OLAPDataSet data;
    try {
      data = SalesData.cube();
    }
    catch (OLAPException e) {
      throw new IOException(e);
    }
    AppliedFilters filters = new AppliedFilters("appliedFilters");
    filters.setRequest(request);
    filters.setResponse(response);
    filters.setModel(data);
    filters.write(out);

    OLAPTableView table = new OLAPTableView("olapTable", data, request, response);
    table.write(out);
  }
}
