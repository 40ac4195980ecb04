package com.ralnoro.examples;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.impl.BriefInformationMapImpl;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.servlet.tbeans.html.AppliedFilters;
import com.ralnoro.servlet.tbeans.olaptableview.html.OLAPTableView;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.embedded.OLAPDataSet;

import java.io.IOException;
import java.io.PrintWriter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The filters applied to the in-memory sales query (its slicer) and the
 * crosstab of its result. The applied filters read the query behind the
 * result (a query of an OLAP information map over the SALES cube) and the
 * result's slicer.
 */
public class TablesSection implements WebLauncher.Section {

  public String getTitle() {
    return "Applied filters and OLAP table";
  }

  public void write(PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws IOException {
    OLAPDataSet data;
    DataSelection query;
    try {
      data = SalesData.cube();
      query = query();
    }
    catch (OLAPException | MetadataException e) {
      throw new IOException(e);
    }
    AppliedFilters filters = new AppliedFilters("appliedFilters");
    filters.setRequest(request);
    filters.setResponse(response);
    filters.setModel(new BusinessQueryToOLAPDataSetAdapter(query, data));
    filters.write(out);

    OLAPTableView table = new OLAPTableView("olapTable", data, request, response);
    table.write(out);
  }

  /** The query whose result the cube is: one of an OLAP information map over the SALES cube. */
  static DataSelection query() throws MetadataException {
    InformationMapImpl map = new InformationMapImpl(new SessionContext("web"), IntelligentQueryMetadataServiceFactory.newService());
    map.setBriefMap(new BriefInformationMapImpl("Sales", "Sales and cost by state", "A0000001.M0000002",
        new PathUrl("SBIP://Foundation/Shared Data/Sales(InformationMap)"), StructureOfData.OLAP));
    map.addDataSource(map.newDataSourceCube("SALES"));
    return DataSelectionFactory.newDataSelection(map);
  }
}
