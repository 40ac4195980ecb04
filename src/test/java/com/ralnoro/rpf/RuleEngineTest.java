package com.ralnoro.rpf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.commands.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorCommand;
import com.ralnoro.commands.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorToRulesContextAdapter;
import com.ralnoro.commands.olap.ExpandCommand;
import com.ralnoro.examples.SalesData;
import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.tbeans.olaptableview.html.OLAPTableView;
import com.ralnoro.servlet.tbeans.tableview.rpf.html.ConditionTableCellRenderer;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.embedded.OLAPDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The rules the exception highlighting editor writes for its
 * "between" and "missing" conditions highlight the cells of the OLAP table
 * that they hold for; a rule of selected levels only those at its levels.
 */
public class RuleEngineTest {

  /** Adds a rule of the sales as the editor's page posts it; the attributes are further remote* fields and their values. */
  private static void add(ExceptionHighlightingSelectorToRulesContextAdapter rules, String condition, String color, Object... attributes) throws Exception {
    // The command is set up the way the editor's page posts an ADDRULE in PROCESS mode.
    ExceptionHighlightingSelectorCommand command = new ExceptionHighlightingSelectorCommand();
    command.setModel(rules);
    command.setMode(BaseSelectorCommand.PROCESS);
    command.setRemoteAction("ADDRULE");
    command.setRemoteMeasure("[Measures].[Sales]");
    command.setRemoteCondition(condition);
    // Every rule gets the bounds 200 and 300. The "between" rule highlights values inside them.
    command.setRemoteMinValue("200");
    command.setRemoteMaxValue("300");
    command.setRemoteFillColor(color);
    // The attributes are name/value pairs, so an odd count throws. They are applied after the
    // fixed setters above.
    for (int i = 0; i < attributes.length; i += 2) {
      command.setAttribute((String) attributes[i], attributes[i + 1]);
    }
    command.execute(null);
  }

  /** The rules the view's data cells are highlighted with. */
  private static ExceptionHighlightingSelectorToRulesContextAdapter rules(OLAPTableView view) {
    ConditionTableCellRenderer renderer = new ConditionTableCellRenderer();
    // The same renderer is passed to the adapter below, so the rules it holds are the ones this
    // view renders with.
    view.setCellRenderer(new String[][] {null, null}, null, renderer);
    ExceptionHighlightingSelectorToRulesContextAdapter rules = new ExceptionHighlightingSelectorToRulesContextAdapter(new Context(),
        Collections.singletonMap("[Measures].[Sales]", "Sales"), renderer);
    view.setRulesContext(rules.getRulesContext());
    return rules;
  }

  @Test
  public void betweenAndMissingRulesHighlightTheirCells() throws Exception {
    OLAPDataSet cube = SalesData.cube();
    // Sales and Cost of Colorado, New Mexico (no sales), Utah, Wyoming and the total
    cube.setCells(new Object[] {420.0, 250.0, null, 120.0, 260.0, 170.0, 90.0, 70.0, 770.0, 610.0});
    OLAPTableView view = new OLAPTableView("otv", cube, FakeHttp.request(FakeHttp.session()), new FakeHttp.Response().response);
    ExceptionHighlightingSelectorToRulesContextAdapter rules = rules(view);
    add(rules, "between", "#FFCC00");
    add(rules, "==missing", "#00CC00");
    String html = FakeHttp.write(view);
    // of the sales, Utah's are between 200 and 300 and New Mexico's are missing
    assertEquals(Arrays.asList("260"), values(html, "#FFCC00"));
    // A missing cell is written as ".".
    assertEquals(Arrays.asList("."), values(html, "#00CC00"));

    // the regions with Four Corners expanded to its states: a rule of the Region level holds for the regions' rows only,
    // and a rule of one measure for its own cells only
    BusinessQueryToOLAPDataSetAdapter regions = SalesData.query();
    ExpandCommand expand = new ExpandCommand();
    expand.setModel(regions);
    expand.setTupleElement(regions.getResultSetMetadata().getTuples(1, 0, 1)[0].getElement(0));
    expand.execute(null);
    view = new OLAPTableView("otv", regions, FakeHttp.request(FakeHttp.session()), new FakeHttp.Response().response);
    rules = rules(view);
    add(rules, "<", "#FF0000", "remoteMeasure", "[Measures].[Cost]", "remoteValue", "1000", "remoteApplyToSelectedIndex", "1",
        "remoteSelectedLevels", new String[] {"[Geography].[Geography].[Region]"});
    add(rules, "==missing", "#00CC00");
    html = FakeHttp.write(view);
    assertEquals(Arrays.asList("540", "70"), values(html, "#FF0000"));
    // No cell of this query is missing, so nothing is green.
    assertEquals(Arrays.asList(), values(html, "#00CC00"));
  }

  /** An editor opened again over rules already made adds its rule beside them, not over the first. */
  @Test
  public void aNewEditorOverTheRulesKeepsThem() throws Exception {
    ExceptionHighlightingSelectorToRulesContextAdapter rules = new ExceptionHighlightingSelectorToRulesContextAdapter(new Context(),
        Collections.singletonMap("[Measures].[Sales]", "Sales"), new ConditionTableCellRenderer());
    add(rules, "between", "#FFCC00");
    // The second adapter is built over the first adapter's rules context, so the rule already
    // added stays there.
    rules = new ExceptionHighlightingSelectorToRulesContextAdapter(rules.getRulesContext(),
        Collections.singletonMap("[Measures].[Sales]", "Sales"), new ConditionTableCellRenderer());
    add(rules, "==missing", "#00CC00");
    assertEquals(2, rules.getRules().size());
  }

  /** The values of the cells highlighted in the colour. */
  private static List<String> values(String html, String color) {
    List<String> values = new ArrayList<String>();
    // The pattern depends on the renderer's exact markup: the style ending in the colour and a
    // semicolon, then the cell value in a span.
    Matcher m = Pattern.compile("background-color:" + color + ";\"[^>]*><span>([^<]*)").matcher(html);
    while (m.find()) {
      values.add(m.group(1));
    }
    return values;
  }
}
