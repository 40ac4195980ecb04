/*
 * Tests ExceptionHighlightingSelectorPanel in two ways. The first two tests give the panel a proxy
 * model and proxy rules answered from maps by method name, then check the HTML that write produces
 * and the script that writeRemoteScriptCommands writes after contentsChanged. The later tests put
 * an ExceptionHighlightingSelectorCommand over a rules adapter into an HttpActionProvider stored
 * in the session, post PROCESS requests to SelectorServlet naming that provider and action through
 * APNAME and CMDID, and check both the returned script and the rules left in the rules context.
 * The last test calls the static validateValue directly and reads its answer.
 */
package com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.commands.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorCommand;
import com.ralnoro.commands.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorToRulesContextAdapter;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingRuleInterface;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface;
import com.ralnoro.examples.SalesData;
import com.ralnoro.rpf.Context;
import com.ralnoro.rpf.Rule;
import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.SelectorServlet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * The exception highlighting editor renders its rule editor from the
 * selector model, writes the answers of the remote scripting requests that
 * add, update and delete rules through the selector servlet (values in the
 * page's locale, levels of an OLAP table), and validates typed values.
 */
public class ExceptionHighlightingSelectorPanelTest {

  /**
   * Getters found in the map answer with its values, here a rule "> 100" filled #FF0000; other
   * boolean methods answer false and the rest null.
   */
  static ExceptionHighlightingRuleInterface rule(final String id, final String label, final String measure) {
    final Map<String, Object> values = new HashMap<String, Object>();
    values.put("getId", id);
    values.put("getLabel", label);
    values.put("getMeasure", measure);
    values.put("getCondition", ">");
    values.put("getValue", "100");
    values.put("getFillColor", "#FF0000");
    values.put("getImageTextPosition", "RIGHT");
    return (ExceptionHighlightingRuleInterface) Proxy.newProxyInstance(ExceptionHighlightingSelectorPanelTest.class.getClassLoader(),
        new Class[] {ExceptionHighlightingRuleInterface.class}, (p, m, a) -> {
          if (values.containsKey(m.getName())) {
            return values.get(m.getName());
          }
          return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
  }

  /**
   * LinkedHashMaps keep measures and conditions in insertion order, Sales before Cost; the model
   * holds one rule, r1, and is not OLAP.
   */
  static ExceptionHighlightingSelectorInterface model() {
    final Map<String, String> measures = new LinkedHashMap<String, String>();
    measures.put("[Measures].[Sales]", "Sales");
    measures.put("[Measures].[Cost]", "Cost");
    final Map<String, String> conditions = new LinkedHashMap<String, String>();
    conditions.put(">", "greater than");
    conditions.put("between", "between");
    final Map<String, Object> rules = new LinkedHashMap<String, Object>();
    rules.put("r1", rule("r1", "Sales > 100", "[Measures].[Sales]"));
    return (ExceptionHighlightingSelectorInterface) Proxy.newProxyInstance(ExceptionHighlightingSelectorPanelTest.class.getClassLoader(),
        new Class[] {ExceptionHighlightingSelectorInterface.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "isOLAP": return Boolean.FALSE;
            case "getRules": return rules;
            case "getMeasureNames": return measures;
            case "getSupportedConditions": return conditions;
            case "getColors": return Arrays.asList("#FF0000", "#00FF00");
            // An empty list of font sizes; the default font size is answered separately.
            case "getFontSizes": return new ArrayList();
            case "getImages": return Arrays.asList("up.gif", "down.gif");
            case "isCompleteImagePath": return Boolean.FALSE;
            case "getDefaultFontSize": return "10pt";
            default: return null;
          }
        });
  }

  @Test
  public void rendersTheRuleEditorFromItsModel() throws Exception {
    HttpSession session = FakeHttp.session();
    // The panel name "ehs" prefixes the element ids and script variables checked below, such as
    // ehs_MeasureChoice and ehs_RulesListEditor.
    ExceptionHighlightingSelectorPanel panel = new ExceptionHighlightingSelectorPanel("ehs");
    panel.setSelectorModel(model());
    panel.setRequest(FakeHttp.request(session));
    panel.setResponse(new FakeHttp.Response().response);
    String html = FakeHttp.write(panel);

    assertTrue(html.contains("<select id=\"ehs_MeasureChoice\""), html);
    assertTrue(html.contains("<option value=\"[Measures].[Sales]\">Sales</option>"), html);
    assertTrue(html.contains("<option value=\"between\">between</option>"), html);
    assertTrue(html.contains(">Rule</span>") && html.contains(">Color and font</span>") && html.contains(">Image and text</span>"), html);
    assertTrue(html.contains("var ehs_RulesListEditor = new sas_ListEditor('ehs_RulesListEditor');"), html);
    // The form posts to the servlet under the request's context path /app and targets the hidden
    // iframe, whose answer runs in the page through parent.
    assertTrue(html.contains("<form id=\"ehs_RSForm\" name=\"ehs_RSForm\" action=\"/app/SelectorServlet\" method=\"post\" target=\"ehs_iframe\">"), html);
    assertTrue(html.contains("name=\"ExceptionHiglightingSelectorPanel_remoteAction\""), html);
    assertTrue(html.contains("<iframe name=\"ehs_iframe\""), html);
    assertTrue(html.contains("measureComboId = 'ehs_MeasureChoice';"), html);
    // The model's existing rule r1 is listed by id and label when the editor opens.
    assertTrue(html.contains("parent.sas_exceptionHighlightingSelector_addRuleToList('r1','Sales > 100');"), html);
    // The model's image names are written under the context path's image folder.
    assertTrue(html.contains("src=\"/app/ralnoro/images/up.gif\""), html);
    assertTrue(html.contains("/app/ralnoro/scripts/sas_ExceptionHighlightingSelector.js"), html);
    assertTrue(html.contains("ajaxUrl='/app/MethodInvocationServlet?CLASS_PARAMETER=" + ExceptionHighlightingSelectorPanel.class.getName() + "';"), html);
  }

  /**
   * Hands the action and rule to contentsChanged in an info map, as a remote request would, then
   * captures the script the panel writes for it; no request or response is set on the panel here.
   */
  private static String remote(ExceptionHighlightingSelectorPanel panel, String action, ExceptionHighlightingRuleInterface rule) throws Exception {
    Map info = new HashMap();
    info.put("remoteAction", action);
    info.put("remoteRule", rule);
    panel.contentsChanged(info);
    StringWriter sw = new StringWriter();
    panel.writeRemoteScriptCommands(new PrintWriter(sw));
    return sw.toString();
  }

  @Test
  public void answersTheRemoteScriptingRequests() throws Exception {
    ExceptionHighlightingSelectorPanel panel = new ExceptionHighlightingSelectorPanel("ehs2");
    panel.setSelectorModel(model());
    // Adding lists the new rule's id and label, and the script ends by telling the panel named
    // ehs2 that the remote call is done.
    String add = remote(panel, "ADDRULE", rule("r2", "Cost < 10", "[Measures].[Cost]"));
    assertTrue(add.contains("parent.sas_exceptionHighlightingSelector_addRuleToList('r2','Cost < 10');"), add);
    assertTrue(add.contains("sas_SelectorPanel_remoteDone('ehs2')"), add);
    String update = remote(panel, "UPDATERULE", rule("r2", "Cost < 20", "[Measures].[Cost]"));
    assertTrue(update.contains("parent.sas_exceptionHighlightingSelector_updateRuleInList('r2','Cost < 20');"), update);
    // Deleting needs no rule; the answer only clears the editor's fields.
    String delete = remote(panel, "DELETERULE", null);
    assertTrue(delete.contains("parent.sas_exceptionHighlightingSelector_clearRule();"), delete);
    String load = remote(panel, "LOADRULE", rule("r1", "Sales > 100", "[Measures].[Sales]"));
    // Loading fills the editor's fields from the rule's getters, starting with measure, condition
    // and value.
    assertTrue(load.contains("parent.sas_exceptionHighlightingSelector_populateRule({measure:'[Measures].[Sales]',condition:'>',value:'100'"), load);
  }

  /** A change that the editor's remote scripting form posts to the SelectorServlet; the answer is the panel's script. */
  private static String post(HttpSession session, String action, String... fields) throws Exception {
    return post(session, Locale.US, action, fields);
  }

  /**
   * Each field name gets the prefix sas_, and the mode PROCESS and the action are always sent, so
   * only the fields differ between posts.
   */
  private static String post(HttpSession session, Locale locale, String action, String... fields) throws Exception {
    List<String> params = new ArrayList<String>(Arrays.asList("APNAME", "ehsActions", "CMDID", "rules", "sas_mode", "PROCESS", "sas_remoteAction", action));
    for (int i = 0; i < fields.length; i += 2) {
      params.add("sas_" + fields[i]);
      params.add(fields[i + 1]);
    }
    FakeHttp.Response response = new FakeHttp.Response();
    new SelectorServlet().service(FakeHttp.request(session, locale, params.toArray(new String[0])), response.response);
    return response.text();
  }

  /** The rules of the sales, edited through the command of the session's provider, whose selector is the returned panel. */
  private static ExceptionHighlightingSelectorPanel editor(HttpSession session, ExceptionHighlightingSelectorToRulesContextAdapter rules) {
    // The command edits the given rules and is stored as action "rules" of provider "ehsActions"
    // in the session, the names the posts carry; the returned panel is the command's selector, so
    // the servlet's answer is this panel's script.
    ExceptionHighlightingSelectorCommand command = new ExceptionHighlightingSelectorCommand();
    command.setModel(rules);
    HttpActionProvider ap = new HttpActionProvider("ehsActions");
    HttpAction action = new HttpAction(command);
    action.setId("rules");
    ap.setUpAction(action, new ActionSupportFilter(null, null, null), null, false);
    ap.storeInSession(session);
    ExceptionHighlightingSelectorPanel panel = new ExceptionHighlightingSelectorPanel("ehs");
    command.setSelector(panel);
    return panel;
  }

  private static ExceptionHighlightingSelectorToRulesContextAdapter salesRules() {
    // A fresh rules context that offers only the Sales measure and has no cell renderer.
    return new ExceptionHighlightingSelectorToRulesContextAdapter(new Context(), Collections.singletonMap("[Measures].[Sales]", "Sales"), null);
  }

  @Test
  public void appliesTheRuleChangesThroughItsCommandToTheRulesContext() throws Exception {
    HttpSession session = FakeHttp.session();
    ExceptionHighlightingSelectorToRulesContextAdapter rules = salesRules();
    editor(session, rules);

    // values in the page's locale
    String added = post(session, "ADDRULE", "remoteMeasure", "[Measures].[Sales]", "remoteCondition", ">", "remoteValue", "1,200",
        "remoteFillColor", "#FFCC00", "remoteBold", "true");
    assertTrue(added.contains("parent.sas_exceptionHighlightingSelector_addRuleToList('rule1','Sales greater than 1200');"), added);
    // The rule the post just added, the only rule in the context.
    Rule rule = (Rule) rules.getRulesContext().getRules().iterator().next();
    assertEquals("[Measures].[Sales] > 1200", rule.getCondition());
    ExceptionHighlightingRuleInterface highlight = (ExceptionHighlightingRuleInterface) rule.getAction();
    assertTrue("#FFCC00".equals(highlight.getFillColor()) && highlight.isBold(), highlight.toString());

    // In the German locale "300,5" reads as 300.5 and "1.200" as 1200, since comma and dot trade
    // roles there.
    String updated = post(session, Locale.GERMANY, "UPDATERULE", "remoteRuleId", "rule1", "remoteMeasure", "[Measures].[Sales]",
        "remoteCondition", "between", "remoteMinValue", "300,5", "remoteMaxValue", "1.200");
    assertTrue(updated.contains("parent.sas_exceptionHighlightingSelector_updateRuleInList('rule1','Sales between 300.5 and 1200');"), updated);
    assertEquals("[Measures].[Sales] BETWEEN 300.5 AND 1200", rule.getCondition());
    String loaded = post(session, Locale.GERMANY, "LOADRULE", "remoteRuleId", "rule1");
    // Loaded back in German the minimum is written as "300,5", while the maximum appears as 1200
    // without a grouping dot.
    assertTrue(loaded.contains("minValue:'300,5',maxValue:'1200'") && loaded.contains("fillColor:'#FFCC00'"), loaded);

    // validateValue takes the number at the start of 12abc; the rules can't read the rest
    String refused = post(session, "ADDRULE", "remoteMeasure", "[Measures].[Sales]", "remoteCondition", ">", "remoteValue", "12abc");
    assertTrue(refused.contains("parent.alert('The value must be a number.');"), refused);
    // The refused post leaves the one rule in place.
    assertEquals(1, rules.getRulesContext().getRules().size());

    String deleted = post(session, "DELETERULE", "remoteRuleId", "rule1");
    assertTrue(deleted.contains("parent.sas_exceptionHighlightingSelector_clearRule();"), deleted);
    // Deleting rule1 leaves the rules context empty.
    assertTrue(rules.getRulesContext().getRules().isEmpty());
    FakeHttp.Response done = new FakeHttp.Response();
    // A COMMIT request answers with a script that closes the editor's window.
    new SelectorServlet().service(FakeHttp.request(session, "APNAME", "ehsActions", "CMDID", "rules", "sas_mode", "COMMIT"), done.response);
    assertTrue(done.text().contains("window.close();"), done.text());
  }

  @Test
  public void theRulesOfAnOLAPTableCanBeLimitedToItsLevels() throws Exception {
    HttpSession session = FakeHttp.session();
    ExceptionHighlightingSelectorToRulesContextAdapter rules = salesRules();
    // Giving the adapter a data set is what switches the rendered editor to its OLAP form with the
    // level tree.
    rules.setDataSet(SalesData.cube());
    ExceptionHighlightingSelectorPanel panel = editor(session, rules);
    // The panel's model is the rules adapter itself, so rendering reads the adapter's data set.
    panel.setSelectorModel(rules);
    panel.setRequest(FakeHttp.request(session));
    String html = FakeHttp.write(panel);
    assertTrue(html.contains("isOLAP = true;"), html);
    // the levels of the data set's dimensions; those the table shows are checked
    assertTrue(html.contains("<span class=\"treeNodeText treeNodeDisabled\">Geography</span>"), html);
    assertTrue(html.contains("name=\"ehs_SelectLevelsTreeView\" value=\"[Geography].[Geography].[State]\" checked=\"checked\""), html);
    assertTrue(html.contains("name=\"ehs_SelectLevelsTreeView\" value=\"[Geography].[Geography].[Country]\" onclick"), html);
    // The index 1 in defaultLevels shows State is not the only default level listed.
    assertTrue(html.contains("defaultLevels[1]='[Geography].[Geography].[State]';"), html);
    // the radio's script finds the button it enables
    assertTrue(html.contains("id=\"ehs_SelectLevelsButton\"") && html.contains("selectLevelsButtonId = 'ehs_SelectLevelsButton';"), html);

    // Applying to selected levels (index 1) with State chosen; the answer updates the context text
    // to "Geography=(State);".
    String added = post(session, "ADDRULE", "remoteMeasure", "[Measures].[Sales]", "remoteCondition", ">", "remoteValue", "100",
        "remoteApplyToSelectedIndex", "1", "remoteSelectedLevels", "[Geography].[Geography].[State]");
    assertTrue(added.contains("parent.sas_exceptionHighlightingSelector_updateContext('Geography=(State);');"), added);
    String loaded = post(session, "LOADRULE", "remoteRuleId", "rule1");
    // Loading the rule gives back both the apply choice and its selected levels.
    assertTrue(loaded.contains("applyToSelectedIndex:'1'") && loaded.contains("selectedLevels[0]='[Geography].[Geography].[State]';"), loaded);
  }

  @Test
  public void validatesTypedValues() throws Exception {
    HttpSession session = FakeHttp.session();
    FakeHttp.Response bad = new FakeHttp.Response();
    // "abc" is no number, so only value1 is reported; value2 "5" passes.
    ExceptionHighlightingSelectorPanel.validateValue(FakeHttp.request(session, "value1", "abc", "value2", "5"), bad.response);
    assertTrue(bad.text().contains("value1Error"), bad.text());
    assertFalse(bad.text().contains("value2Error"), bad.text());
    FakeHttp.Response flipped = new FakeHttp.Response();
    // Both values are numbers, but a first value of 10 above the second value of 5 gives a min/max
    // error.
    ExceptionHighlightingSelectorPanel.validateValue(FakeHttp.request(session, "value1", "10", "value2", "5"), flipped.response);
    assertTrue(flipped.text().contains("minMaxError"), flipped.text());
    FakeHttp.Response good = new FakeHttp.Response();
    ExceptionHighlightingSelectorPanel.validateValue(FakeHttp.request(session, "value1", "1", "value2", "5"), good.response);
    // Valid values with the first not above the second answer with an empty object and nothing
    // more.
    assertTrue(good.text().equals("var return_Obj = {}"), good.text());
  }
}
