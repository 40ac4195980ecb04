package com.ralnoro.servlet.tbeans.olaptableview.html;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.embedded.Metadata;
import com.ralnoro.storage.olap.embedded.OLAPDataSet;
import com.ralnoro.storage.olap.embedded.SalesDataSet;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.examples.SalesData;
import com.ralnoro.rpf.Context;
import com.ralnoro.rpf.Rule;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.tableview.rpf.html.ConditionTableCellRenderer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * The OLAP table renders a crosstab of an OLAP data set: column and row
 * headers with their spans, the data cells, totals, the export to Excel
 * mode and the form it can be embedded in.
 */
public class OLAPTableViewTest {

  /** The data set of SalesDataSet.salesByState (Sales, Cost by USA/NC, USA/SC and the total) with the totals filled in. */
  static OLAPDataSet salesByState() throws OLAPException {
    OLAPDataSet ds = SalesDataSet.salesByState();
    // Cells run row by row, two per row: North Carolina 100 and 60, South Carolina 70 and 40. The
    // total row becomes the sums, 170 (100+70) and 100 (60+40), in place of the 30 and null set by
    // SalesDataSet.
    ds.setCells(new Object[] {Double.valueOf(100), Double.valueOf(60), Double.valueOf(70), Double.valueOf(40), Double.valueOf(170), Double.valueOf(100)});
    return ds;
  }

  private static OLAPTableView view() throws OLAPException {
    // The id "otv" prefixes every generated id the tests look for, such as otv_r…, otv_form and
    // otv_r0_0.
    OLAPTableView view = new OLAPTableView("otv", salesByState(), FakeHttp.request(FakeHttp.session()), new FakeHttp.Response().response);
    return view;
  }

  @Test
  public void rendersTheCrosstab() throws Exception {
    String html = FakeHttp.write(view());
    assertTrue(html.contains("<table id=\"otv\" class=\"OLAPMainTable\""), html);
    assertTrue(html.contains(">Sales</span></th>") && html.contains(">Cost</span></th>"), html);
    assertTrue(html.contains("class=\"OLAPTableColumnMeasureHeader\""), html);
    // United States spans two rows, one for each of its states.
    assertTrue(html.contains("rowspan=\"2\"") && html.contains(">United States</span>"), html);
    assertTrue(html.contains(">North Carolina</span>") && html.contains(">South Carolina</span>"), html);
    // 100 is North Carolina's Sales and 40 is South Carolina's Cost.
    assertTrue(html.contains(">100</span></td>") && html.contains(">40</span></td>"), html);
    assertTrue(html.contains("OLAPTableData OLAPTableTotalsData"), html);
    assertTrue(html.contains("headers=\"otv_r"), html);
    assertTrue(html.contains("<script"), html);
  }

  @Test
  public void exportsPlainHtmlForExcel() throws Exception {
    OLAPTableView view = view();
    view.setExportToExcel(true);
    view.setAllActionsVisible(false);
    String html = FakeHttp.write(view);
    assertTrue(html.contains("<table id=\"otv\" class=\"OLAPMainTable\" border=\"1\""), html);
    assertTrue(html.contains("OLAPTableTotalsDataForExportToExcel"), html);
    // Export writes the plain table with a border and no script.
    assertFalse(html.contains("<script"), html);
  }

  @Test
  public void embedsItselfInAFormWithItsParameters() throws Exception {
    OLAPTableView view = view();
    view.setFormEnabled(true);
    view.setAdditionalParameter("page", "2");
    String html = FakeHttp.write(view);
    assertTrue(html.contains("<form id=\"otv_form\" name=\"otv_form\" action=\"/app/page.jsp\" method=\"post\">"), html);
    assertTrue(html.contains("<input type=\"hidden\" name=\"page\" value=\"2\" />"), html);
    // The hidden parameter has to sit inside the form, before it closes.
    assertTrue(html.indexOf("</form>") > html.indexOf("name=\"page\""), html);
  }

  @Test
  public void anEmptyDataSetGivesTheEmptyTable() throws Exception {
    // Two axes with no tuples and no cells make the empty table.
    OLAPDataSet empty = new OLAPDataSet(new Metadata("EMPTY"));
    empty.addAxis();
    empty.addAxis();
    OLAPTableView view = new OLAPTableView("none", empty, FakeHttp.request(FakeHttp.session()), null);
    String html = FakeHttp.write(view);
    assertTrue(html.contains("There is no data to show."), html);
  }

  @Test
  public void highlightsTheCellsItsRulesHoldFor() throws Exception {
    OLAPTableView view = view();
    ConditionTableCellRenderer renderer = new ConditionTableCellRenderer();
    renderer.setStyleInfo(new StyleInfo("OLAPTableData"));
    view.setCellRenderer(new String[][] {null, null}, "Sales", renderer);
    Context rules = new Context();
    // the variables of the table's rules are the measures' unique names
    Rule rule = new Rule("high", "[Measures].[Sales] > 80", "hot");
    rule.addTarget(renderer);
    rules.addRule(rule);
    view.setRulesContext(rules);
    String html = FakeHttp.write(view);
    // 100 is a Sales cell above 80, so it gets the rule's class. 70 is below 80 and keeps the
    // plain style.
    assertTrue(html.matches("(?s).*class=\"OLAPTableData hot\"[^>]*><span>100</span>.*"), html);
    assertTrue(html.matches("(?s).*class=\"OLAPTableData\"[^>]*><span>70</span>.*"), html);
    // The total cell carries its totals class as well, so the pattern only requires "hot" at the
    // end of the class list.
    assertTrue(html.matches("(?s).*class=\"[^\"]*hot\"[^>]*><span>170</span>.*"), html);
    // 60 is a Cost cell, and a Cost cell never takes the Sales rule's class.
    assertFalse(html.matches("(?s).*hot\"[^>]*><span>60</span>.*"), html);
  }

  /** The page with the table: it runs the command a request names (if any), then writes the table. */
  private static String page(OLAPTableView view, HttpSession session, String... params) throws Exception {
    HttpActionProvider provider = view.getActionProvider();
    // The command named by the parameters runs first, on the shared session.
    provider.executeCommand(FakeHttp.request(session, params), new FakeHttp.Response().response, null);
    // The write gets a request on the same session without the command's parameters.
    view.setRequest(FakeHttp.request(session));
    view.setResponse(new FakeHttp.Response().response);
    return FakeHttp.write(view);
  }

  /** The table over a query of the sales cube (the regions on the rows, the measures on the columns), with navigation through /app/drill. */
  private static OLAPTableView salesByRegion(HttpSession session) throws Exception {
    OLAPTableView view = new OLAPTableView("otv", SalesData.query(), FakeHttp.request(session), new FakeHttp.Response().response);
    HttpActionProvider provider = new HttpActionProvider();
    provider.setControllerURL("/app/drill");
    view.setActionProvider(provider);
    return view;
  }

  /** The parameters of the link of the menu item of the action in the header: CMDID, its id, APNAME, the provider. */
  private static String[] link(String html, String header, String action) {
    // The id is the header id, "_", the action and a number. "&amp;" appears because the link sits
    // escaped in an attribute. The array alternates names and values, the form FakeHttp.request
    // takes.
    Matcher m = Pattern.compile("\"/app/drill\\?CMDID=(" + header + "_" + action + "\\d+)&amp;APNAME=(\\w+)\"").matcher(html);
    assertTrue(m.find(), action + " of " + header + " in " + html);
    return new String[] {"CMDID", m.group(1), "APNAME", m.group(2)};
  }

  /**
   * The table over a query of the sales cube (the regions on the rows, the
   * measures on the columns) has the OLAP navigation of its registered
   * support: a region offers drill down and expand, a measure nothing; the
   * links go to the provider's controller URL, where the page has the
   * provider run their commands before it writes the table again.
   */
  @Test
  public void givesTheHeadersTheirAreaActions() throws Exception {
    HttpSession session = FakeHttp.session();
    OLAPTableView view = salesByRegion(session);
    String html = page(view, session);
    assertTrue(html.contains("class=\"tableCellActions\""), html);
    assertTrue(html.contains(">Drill Down</a>") && html.contains(">Expand</a>"), html);
    assertFalse(html.contains(">Drill Up</a>") || html.contains(">Collapse</a>"), html);
    // otv_r0_0 is the first row header. The measures on the columns offer no action, so no otv_c
    // link exists.
    assertTrue(html.contains("/app/drill?CMDID=otv_r0_0_DRILLDOWN_ACTION"), html);
    assertFalse(html.contains("/app/drill?CMDID=otv_c"), html);

    html = page(view, session, link(html, "otv_r0_0", "DRILLDOWN_ACTION"));
    assertTrue(html.contains(">Colorado</span>") && html.contains(">Utah</span>"), html);
    assertFalse(html.contains(">Four Corners</span>") || html.contains(">Wyoming</span>"), html);
    // the states are leaves: drill up only, from a state or from the level's title
    assertFalse(html.contains(">Drill Down</a>") || html.contains(">Expand</a>"), html);
    // The level's title header, otv_rt0, also offers drill up.
    link(html, "otv_rt0", "DRILLUP_ACTION");

    html = page(view, session, link(html, "otv_r0_0", "DRILLUP_ACTION"));
    assertTrue(html.contains(">Four Corners</span>") && html.contains(">High Plains</span>"), html);
    assertFalse(html.contains(">Colorado</span>"), html);

    // an expanded region keeps its row, its states follow it; only then can it be collapsed
    html = page(view, session, link(html, "otv_r0_0", "EXPAND_ACTION"));
    assertTrue(html.matches("(?s).*>Four Corners</span>.*>Colorado</span>.*>Utah</span>.*>High Plains</span>.*"), html);
    // beside the states the expanded region's own row and the region below take the two row header columns (Region, State)
    assertTrue(html.matches("(?s).*<th id=\"otv_r0_0\" [^>]*colspan=\"2\"><a [^>]*><span>Four Corners</span>.*"), html);
    // Row ids count rows. Four Corners spans the three state rows r0_1 to r0_3, so High Plains
    // moves to r0_4.
    assertTrue(html.matches("(?s).*<th id=\"otv_r0_1\" [^>]*rowspan=\"3\"><a [^>]*><span>Four Corners</span>.*"), html);
    assertTrue(html.matches("(?s).*<th id=\"otv_r0_4\" [^>]*colspan=\"2\"><a [^>]*><span>High Plains</span>.*"), html);
    // An expanded region no longer offers expand.
    assertFalse(html.contains("CMDID=otv_r0_0_EXPAND_ACTION"), html);
    html = page(view, session, link(html, "otv_r0_0", "COLLAPSE_ACTION"));
    assertTrue(html.contains(">Four Corners</span>") && !html.contains(">Colorado</span>"), html);
    assertFalse(html.contains(">Collapse</a>"), html);
  }
}
