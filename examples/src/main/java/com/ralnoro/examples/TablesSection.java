package com.ralnoro.examples;

import com.ralnoro.actionprovider.HttpActionProvider;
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
import jakarta.servlet.http.HttpSession;

/**
 * The filters applied to the in-memory sales query (its slicer) and the
 * crosstab of its result. The applied filters read the query behind the
 * result (a query of an OLAP information map over the SALES cube) and the
 * result's slicer. Below, the crosstab of the query of the sales cube on the
 * OLAP server stand-in (regions, then states), which stays in the session
 * with its action provider: its headers drill down, drill up, expand and
 * collapse through the page, the provider's controller.
 */
public class TablesSection implements WebLauncher.Section {

  static final String NAVIGABLE_TABLE_ATTRIBUTE = TablesSection.class.getName() + ".navigableTable";

  public String getTitle() {
    return "Applied filters and OLAP tables";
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

    HttpSession session = request.getSession();
    OLAPTableView navigable = (OLAPTableView) session.getAttribute(NAVIGABLE_TABLE_ATTRIBUTE);
    if (navigable == null) {
      try {
        navigable = new OLAPTableView("salesByRegion", SalesData.query());
      }
      catch (Exception e) {
        throw new IOException(e);
      }
      navigable.setActionProvider(new HttpActionProvider());
      session.setAttribute(NAVIGABLE_TABLE_ATTRIBUTE, navigable);
    }
    HttpActionProvider ap = navigable.getActionProvider();
    ap.setControllerURL(request.getRequestURI());
    ap.storeInSession(session);
    navigable.setRequest(request);
    navigable.setResponse(response);
    navigable.write(out);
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
