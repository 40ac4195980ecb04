package com.ralnoro.servlet.tbeans.olaptableview.html;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.embedded.Metadata;
import com.ralnoro.storage.olap.embedded.OLAPDataSet;
import com.ralnoro.storage.olap.embedded.OLAPDataSetTest;
import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.support.BaseActionProviderSupport;
import com.ralnoro.rpf.Context;
import com.ralnoro.rpf.Rule;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.tableview.rpf.html.ConditionTableCellRenderer;

import org.junit.jupiter.api.Test;

/**
 * W6: the OLAP table renders a crosstab of an OLAP data set: column and row
 * headers with their spans, the data cells, totals, the export to Excel
 * mode and the form it can be embedded in.
 */
public class OLAPTableViewTest {

  /** The data set of OLAPDataSetTest (Sales, Cost by USA/NC, USA/SC and the total) with the totals filled in. */
  static OLAPDataSet salesByState() throws OLAPException {
    OLAPDataSet ds = OLAPDataSetTest.salesByState();
    ds.setCells(new Object[] {Double.valueOf(100), Double.valueOf(60), Double.valueOf(70), Double.valueOf(40), Double.valueOf(170), Double.valueOf(100)});
    return ds;
  }

  private static OLAPTableView view() throws OLAPException {
    OLAPTableView view = new OLAPTableView("otv", salesByState(), FakeHttp.request(FakeHttp.session()), new FakeHttp.Response().response);
    return view;
  }

  @Test
  public void rendersTheCrosstab() throws Exception {
    String html = FakeHttp.write(view());
    assertTrue(html.contains("<table id=\"otv\" class=\"OLAPMainTable\""), html);
    assertTrue(html.contains(">Sales</span></th>") && html.contains(">Cost</span></th>"), html);
    assertTrue(html.contains("class=\"OLAPTableColumnMeasureHeader\""), html);
    assertTrue(html.contains("rowspan=\"2\"") && html.contains(">United States</span>"), html);
    assertTrue(html.contains(">North Carolina</span>") && html.contains(">South Carolina</span>"), html);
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
    assertTrue(html.indexOf("</form>") > html.indexOf("name=\"page\""), html);
  }

  @Test
  public void anEmptyDataSetGivesTheEmptyTable() throws Exception {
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
    assertTrue(html.matches("(?s).*class=\"OLAPTableData hot\"[^>]*><span>100</span>.*"), html);
    assertTrue(html.matches("(?s).*class=\"OLAPTableData\"[^>]*><span>70</span>.*"), html);
    assertTrue(html.matches("(?s).*class=\"[^\"]*hot\"[^>]*><span>170</span>.*"), html);
    assertFalse(html.matches("(?s).*hot\"[^>]*><span>60</span>.*"), html);
  }

  /** Gives the column headers one "Drill" link. */
  static class HeaderActions extends BaseActionProviderSupport {
    public ActionList getActions(ActionSupportFilter filter) {
      if (!"COLUMN_HEADER_AREA".equals(filter.getAreaType())) {
        return null;
      }
      HttpAction drill = new HttpAction();
      drill.putValue("Name", "Drill");
      drill.putValue("URL", "/app/drill?id=" + filter.getViewerId());
      ActionList list = new ActionList();
      list.getActions().add(drill);
      return list;
    }

    protected java.util.Map getAreaScopeAttributeMap(ActionSupportFilter filter) {
      return null;
    }

    public void initialize() {
    }

    protected boolean validArea(Area area, ActionSupportFilter filter) {
      return true;
    }

    public BaseAction newActionInstance(String actionType, String areaType) {
      return new HttpAction();
    }
  }

  @Test
  public void givesTheHeadersTheirAreaActions() throws Exception {
    OLAPTableView view = view();
    HttpActionProvider provider = new HttpActionProvider();
    provider.setSupport(view.getActionSupportType(), new HeaderActions());
    view.setActionProvider(provider);
    String html = FakeHttp.write(view);
    assertTrue(html.contains("class=\"tableCellActions\""), html);
    assertTrue(html.contains("Drill"), html);
    assertTrue(html.contains("/app/drill?id=otv_c0_0"), html);
    assertFalse(html.contains("/app/drill?id=otv_r"), html);
  }
}
