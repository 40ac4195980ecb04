package com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingRuleInterface;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface;
import com.ralnoro.servlet.FakeHttp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * W7: the exception highlighting editor renders its rule editor from the
 * selector model, writes the answers of the remote scripting requests that
 * add, update and delete rules through the selector servlet, and validates
 * typed values.
 */
public class ExceptionHighlightingSelectorPanelTest {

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
    assertTrue(html.contains("<form id=\"ehs_RSForm\" name=\"ehs_RSForm\" action=\"/app/SelectorServlet\" method=\"post\" target=\"ehs_iframe\">"), html);
    assertTrue(html.contains("name=\"ExceptionHiglightingSelectorPanel_remoteAction\""), html);
    assertTrue(html.contains("<iframe name=\"ehs_iframe\""), html);
    assertTrue(html.contains("measureComboId = 'ehs_MeasureChoice';"), html);
    assertTrue(html.contains("parent.sas_exceptionHighlightingSelector_addRuleToList('r1','Sales > 100');"), html);
    assertTrue(html.contains("src=\"/app/ralnoro/images/up.gif\""), html);
    assertTrue(html.contains("/app/ralnoro/scripts/sas_ExceptionHighlightingSelector.js"), html);
    assertTrue(html.contains("ajaxUrl='/app/MethodInvocationServlet?CLASS_PARAMETER=" + ExceptionHighlightingSelectorPanel.class.getName() + "';"), html);
  }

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
    String add = remote(panel, "ADDRULE", rule("r2", "Cost < 10", "[Measures].[Cost]"));
    assertTrue(add.contains("parent.sas_exceptionHighlightingSelector_addRuleToList('r2','Cost < 10');"), add);
    assertTrue(add.contains("sas_SelectorPanel_remoteDone('ehs2')"), add);
    String update = remote(panel, "UPDATERULE", rule("r2", "Cost < 20", "[Measures].[Cost]"));
    assertTrue(update.contains("parent.sas_exceptionHighlightingSelector_updateRuleInList('r2','Cost < 20');"), update);
    String delete = remote(panel, "DELETERULE", null);
    assertTrue(delete.contains("parent.sas_exceptionHighlightingSelector_clearRule();"), delete);
    String load = remote(panel, "LOADRULE", rule("r1", "Sales > 100", "[Measures].[Sales]"));
    assertTrue(load.contains("parent.sas_exceptionHighlightingSelector_populateRule({measure:'[Measures].[Sales]',condition:'>',value:'100'"), load);
  }

  @Test
  public void validatesTypedValues() throws Exception {
    HttpSession session = FakeHttp.session();
    FakeHttp.Response bad = new FakeHttp.Response();
    ExceptionHighlightingSelectorPanel.validateValue(FakeHttp.request(session, "value1", "abc", "value2", "5"), bad.response);
    assertTrue(bad.text().contains("value1Error"), bad.text());
    assertFalse(bad.text().contains("value2Error"), bad.text());
    FakeHttp.Response flipped = new FakeHttp.Response();
    ExceptionHighlightingSelectorPanel.validateValue(FakeHttp.request(session, "value1", "10", "value2", "5"), flipped.response);
    assertTrue(flipped.text().contains("minMaxError"), flipped.text());
    FakeHttp.Response good = new FakeHttp.Response();
    ExceptionHighlightingSelectorPanel.validateValue(FakeHttp.request(session, "value1", "1", "value2", "5"), good.response);
    assertTrue(good.text().equals("var return_Obj = {}"), good.text());
  }

  @Test
  public void theChartPanelLeavesOutTheImageAndTextTab() throws Exception {
    ExceptionHighlightingChartSelectorPanel panel = new ExceptionHighlightingChartSelectorPanel("ehc");
    panel.setSelectorModel(model());
    panel.setRequest(FakeHttp.request(FakeHttp.session()));
    String html = FakeHttp.write(panel);
    assertTrue(html.contains(">Rule</span>"), html);
    assertFalse(html.contains(">Image and text</span>"), html);
  }
}
