package com.ralnoro.servlet.tbeans.tableview.rpf.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.rpf.Context;
import com.ralnoro.rpf.Rule;
import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.data.MissingValue;
import com.ralnoro.rpf.data.NumericValue;
import com.ralnoro.rpf.data.StringValue;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.olaptableview.OLAPTableArea;
import com.ralnoro.servlet.tbeans.tableview.rpf.RulesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rule highlighting of the table views: rule actions read as highlights,
 * and condition renderers write the cells their rules hold for highlighted.
 */
public class ConditionTableCellRendererTest {

  @Test
  public void conditionRenderersHighlightTheCellsTheirRulesHoldFor() throws Exception {
    ConditionTableCellRenderer renderer = new ConditionTableCellRenderer();
    renderer.setStyleInfo(new StyleInfo("OLAPTableData"));
    Map action = new HashMap();
    action.put("classid", "hot");
    action.put("text", "!");
    action.put("position", RulesUtil.RIGHT);
    Rule rule = new Rule("high", "Sales > 80", action);
    rule.addTarget(renderer);
    DataVector data = new DataVector();
    data.setValue("Sales", RulesUtil.getValue(Double.valueOf(100)));
    renderer.prepare();
    assertTrue(rule.execute(data));
    StringWriter sw = new StringWriter();
    renderer.writeCenterComponent(new PrintWriter(sw), null, null, "Sales", "100", false);
    assertEquals("<td class=\"OLAPTableData hot\"><span>100</span>&#160;!</td>", sw.toString());
    sw = new StringWriter();
    renderer.writeWithExtraColumns(new PrintWriter(sw), null, null, "Sales", "100");
    assertTrue(sw.toString().contains("<td class=\"OLAPTableData hot\" style=\"border-left: none; padding-left: 0px;\">!</td>"), sw.toString());
    renderer.prepare();
    sw = new StringWriter();
    renderer.writeCenterComponent(new PrintWriter(sw), null, null, "Sales", "10", false);
    assertEquals("<td class=\"OLAPTableData\"><span>10</span></td>", sw.toString());
  }

  @Test
  public void ruleActionsAndValuesAreRead() throws Exception {
    RulesUtil.Highlight h = RulesUtil.getHighlight(new StyleInfo("hot", "color:red"));
    assertEquals("hot", h.classid);
    assertEquals("color:red", h.style);
    assertEquals("font-weight:bold", RulesUtil.getHighlight("font-weight:bold").style);
    assertEquals("warm", RulesUtil.getHighlight("warm").classid);
    assertTrue(RulesUtil.getValue(Double.valueOf(3)) instanceof NumericValue);
    assertTrue(RulesUtil.getValue("1,5") instanceof StringValue);
    assertTrue(RulesUtil.getValue(".") instanceof MissingValue);
    assertEquals(Double.valueOf(12.5), RulesUtil.getValue(" 12.5 ").getValue());
    Context context = new Context();
    Map beside = new HashMap();
    beside.put("image", "up.gif");
    beside.put("position", RulesUtil.LEFT);
    Rule multi = new Rule("up", "Sales > 0", beside);
    context.addRule(new Rule("plain", "Sales > 0", "hot"));
    context.addRule(multi);
    assertEquals(1, RulesUtil.getMultiColumnRules(context).size());
    assertEquals(multi, RulesUtil.getMultiColumnRules(context).get(0));
    assertEquals(7, OLAPTableArea.getAreas().length);
    assertEquals(4, OLAPTableArea.TABLE_DATA.getIndex());
  }
}
