package com.ralnoro.actionprovider.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapComposite;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapQueryTest;
import com.ralnoro.storage.olap.TupleInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * Navigating the OLAP map of OLAPESRIMapQueryTest (regions Four Corners
 * and High Plains of the layer Areas, Four Corners at x &lt; 450 of the 600
 * pixel map) from the map, as
 * the page does: the map's script goes to the action's URL (the page, the
 * controller of the action provider) with the clicked point, the page runs
 * the provider's command and writes the map again. Selecting goes through
 * the map's entry for the method invocation servlet.
 */
public class MapOLAPNavigationTest {

  /** The parameters of the action's URL in the map's script: {drillDown:"/app/page.jsp?...", ...}. */
  static List<String> url(String html, String action) throws Exception {
    // This matches either the controller page URL or a performAJAXAction call to
    // MethodInvocationServlet. Group 1 is the query string up to the closing quote.
    Matcher m = Pattern.compile(action + ":\"(?:/app/page.jsp\\?|javascript:void\\(\\w+\\.performAJAXAction\\('MethodInvocationServlet\\?)([^\"']*)").matcher(html);
    assertTrue(m.find(), action + " url in " + html);
    List<String> params = new ArrayList<String>();
    for (String kv : m.group(1).split("&")) {
      // The limit of 2 keeps any '=' inside a value. Values are URL-decoded, as for
      // sas_measure=[Measures].[Cost].
      String[] p = kv.split("=", 2);
      params.add(p[0]);
      params.add(URLDecoder.decode(p[1], "UTF-8"));
    }
    return params;
  }

  static HttpServletRequest request(HttpSession session, List<String> params, String... more) {
    List<String> all = new ArrayList<String>(params);
    // The extra arguments are name and value pairs, added after the URL's own parameters.
    all.addAll(Arrays.asList(more));
    return FakeHttp.request(session, all.toArray(new String[0]));
  }

  /** The labels of the members on the rows of the map's data. */
  static List<String> rows(OLAPESRIMapChart chart) throws Exception {
    List<String> labels = new ArrayList<String>();
    // Axis 1 holds the rows. The label is taken from the deepest element of each tuple.
    for (TupleInterface t : chart.getOLAPUtil().getDataModel().getResultSetMetadata().getAxis(1).getTuples(0, -1)) {
      labels.add(t.getElement(t.getTupleDepth() - 1).getLabel());
    }
    return labels;
  }

  /** The page: runs the command the request names (if any), then writes the map. */
  static String page(HttpSession session, OLAPESRIMapComposite map, HttpServletRequest request) throws Exception {
    HttpActionProvider ap = map.getActionProvider();
    // The command runs only when the request names a provider, so the first page only writes the
    // map.
    if (request.getParameter(HttpActionProvider.PROVIDER_NAME_PARAMETER) != null) {
      ap.executeCommand(request, new FakeHttp.Response().response, null);
    }
    // The controller URL is set before writing, so the map's action URLs start with /app/page.jsp,
    // the form url() expects.
    ap.setControllerURL("/app/page.jsp");
    // The provider is stored in the session that the following requests carry.
    ap.storeInSession(session);
    map.setRequest(request);
    map.setResponse(new FakeHttp.Response().response);
    StringWriter sw = new StringWriter();
    map.write(new PrintWriter(sw));
    return sw.toString();
  }

  @Test
  public void drillsExpandsCollapsesChangesTheMeasureAndLinksFromTheMap() throws Exception {
    OLAPESRIMapComposite map = OLAPESRIMapQueryTest.olapMap();
    OLAPESRIMapChart chart = (OLAPESRIMapChart) map.getComponent("OLAPGRAPH_CHART");
    HttpSession session = FakeHttp.session();
    String html = page(session, map, FakeHttp.request(session));
    assertEquals("[Areas:Four Corners=860.0, Areas:High Plains=90.0]", OLAPESRIMapQueryTest.elements(chart).toString());

    // The point x 100, y 150 lies in Four Corners, which covers x < 450.
    html = page(session, map, request(session, url(html, "drillDown"), "sas_clickX", "100", "sas_clickY", "150"));
    assertEquals("[States:Colorado=420.0, States:New Mexico=180.0, States:Utah=260.0]", OLAPESRIMapQueryTest.elements(chart).toString(),
        "the states of Four Corners");
    html = page(session, map, request(session, url(html, "drillUp")));
    assertEquals("[Areas:Four Corners=860.0, Areas:High Plains=90.0]", OLAPESRIMapQueryTest.elements(chart).toString());

    // Four Corners stays and its states follow it; a click on one of them (Colorado: x < 150) collapses it
    html = page(session, map, request(session, url(html, "expand"), "sas_clickX", "100", "sas_clickY", "150"));
    assertEquals("[Four Corners, Colorado, New Mexico, Utah, High Plains]", rows(chart).toString());
    assertEquals("[Areas:Four Corners=860.0, States:Colorado=420.0, States:New Mexico=180.0, States:Utah=260.0, Areas:High Plains=90.0]",
        OLAPESRIMapQueryTest.elements(chart).toString());
    // x 60 lies in Colorado, a state of Four Corners, so collapsing leaves the two regions.
    html = page(session, map, request(session, url(html, "collapse"), "sas_clickX", "60", "sas_clickY", "150"));
    assertEquals("[Four Corners, High Plains]", rows(chart).toString());
    // a click beside the regions expands nothing
    html = page(session, map, request(session, url(html, "expand"), "sas_clickX", "100", "sas_clickY", "20"));
    assertEquals("[Four Corners, High Plains]", rows(chart).toString());

    html = page(session, map, request(session, url(html, "setMeasure"), "sas_measure", "[Measures].[Cost]"));
    assertEquals("[Areas:Four Corners=540.0, Areas:High Plains=70.0]", OLAPESRIMapQueryTest.elements(chart).toString());
    assertEquals("Cost", chart.getOLAPUtil().getLegendTitle());

    // select High Plains through the method invocation servlet's entry, then link to a report with the selection
    OLAPESRIMapChart.servletInvocationMethod(request(session, url(html, "select"), "sas_clickX", "500", "sas_clickY", "150",
        "sas_controlPressed", "0"), new FakeHttp.Response().response);
    HttpServletRequest link = request(session, url(html, "reportLinking"));
    // The page runs the linking command, and the command for the same request is then read back to
    // check its parameters.
    page(session, map, link);
    MapReportLinkingCommand command = (MapReportLinkingCommand) map.getActionProvider().getExecutableCommand(link);
    assertEquals(1, command.getParmValues().size());
    MapReportLinkingCommand.ReportLinkElement e = (MapReportLinkingCommand.ReportLinkElement) command.getParmValues().get(0);
    assertEquals("Geography", e.getDataItem().getLabel());
    MapReportLinkingCommand.LevelValuePair region = (MapReportLinkingCommand.LevelValuePair) e.getLevelsAndValues().get(0);
    assertEquals("High Plains", region.getValue());
    assertTrue(region.getLevel().endsWith("[Region]"), region.getLevel());
  }
}
