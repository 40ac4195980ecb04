package com.ralnoro.examples;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRule;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface;
import com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html.ExceptionHighlightingSelectorPanel;
import com.ralnoro.servlet.util.BaseUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * The exception highlighting rule editor over the rules of a relational table
 * (measures Sales and Cost), kept in the session. The editor's remote
 * scripting form reaches the application's command through the
 * SelectorServlet: the command adds, updates, deletes and loads rules.
 */
public class HighlightingSection implements WebLauncher.Section {

  static final String PROVIDER = "highlightingActions";
  static final String COMMAND_ID = "rules";
  static final String COMMAND_ATTRIBUTE = HighlightingSection.class.getName() + ".command";

  public String getTitle() {
    return "Exception highlighting editor";
  }

  public void write(PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws IOException {
    HttpSession session = request.getSession();
    RulesCommand command = (RulesCommand) session.getAttribute(COMMAND_ATTRIBUTE);
    HttpActionProvider ap = (HttpActionProvider) session.getAttribute(PROVIDER);
    if (command == null || ap == null) {
      command = new RulesCommand();
      command.setModel(new Rules());
      ap = new HttpActionProvider(PROVIDER);
      HttpAction action = new HttpAction(command);
      action.setId(COMMAND_ID);
      ap.setUpAction(action, new ActionSupportFilter(null, null, null), null, false);
      ap.storeInSession(session);
      session.setAttribute(COMMAND_ATTRIBUTE, command);
    }
    ap.setControllerURL(request.getRequestURI());

    ExceptionHighlightingSelectorPanel panel = new ExceptionHighlightingSelectorPanel("ehs");
    panel.setRequest(request);
    panel.setResponse(response);
    panel.setSelectorModel(command.getModel());
    panel.setActionProvider(ap);
    panel.setCommandId(COMMAND_ID);
    panel.getFormObject().setAction(request.getContextPath() + BaseUtil.SELECTOR_SERVLET_URL);
    command.setSelector(panel);
    panel.write(out);
  }

  /** A choice of the editor: a key and its text. */
  static class Choice implements ExceptionHighlightingSelectorInterface.KeyValueItemInterface, Serializable {
    private final String key;
    private final String text;

    Choice(String key, String text) {
      this.key = key;
      this.text = text;
    }

    public String getKey() {
      return key;
    }

    public String getDisplayValue() {
      return text;
    }
  }

  /** The rules and the choices the editor offers. */
  static class Rules implements ExceptionHighlightingSelectorInterface, Serializable {
    private final Map<String, ExceptionHighlightingOLAPRule> rules = new LinkedHashMap<String, ExceptionHighlightingOLAPRule>();
    private final Map<String, String> measures = new LinkedHashMap<String, String>();
    private final Map<String, String> conditions = new LinkedHashMap<String, String>();
    private int count;
    private Locale locale = Locale.getDefault();

    Rules() {
      measures.put("Sales", "Sales");
      measures.put("Cost", "Cost");
      conditions.put(">", "greater than");
      conditions.put("<", "less than");
      conditions.put("=", "equal to");
      conditions.put("between", "between");
      conditions.put("==missing", "missing");
    }

    /** Adds a rule, or changes the rule of the id when it has one. */
    ExceptionHighlightingOLAPRule put(String id, String measure, String condition, String value, String min, String max, String text, String image) {
      ExceptionHighlightingOLAPRule rule = id == null ? null : rules.get(id);
      if (rule == null) {
        rule = new ExceptionHighlightingOLAPRule("rule" + (++count), null);
        rules.put(rule.getId(), rule);
      }
      rule.setMeasure(measure);
      rule.setCondition(condition);
      rule.setValue(value);
      rule.setMinValue(min);
      rule.setMaxValue(max);
      rule.setText(text);
      rule.setAddText(text != null && text.length() > 0);
      rule.setImage(image);
      rule.setAddImage(image != null && image.length() > 0);
      rule.setImageTextPosition("RIGHT");
      String label = measures.containsKey(measure) ? measures.get(measure) : measure;
      label += " " + (conditions.containsKey(condition) ? conditions.get(condition) : condition);
      if ("between".equals(condition)) {
        label += " " + min + " and " + max;
      }
      else if (!"==missing".equals(condition)) {
        label += " " + value;
      }
      rule.setLabel(label);
      return rule;
    }

    ExceptionHighlightingOLAPRule get(String id) {
      return id == null ? null : rules.get(id);
    }

    ExceptionHighlightingOLAPRule remove(String id) {
      return id == null ? null : rules.remove(id);
    }

    public void setLocale(Locale locale) {
      this.locale = locale == null ? Locale.getDefault() : locale;
    }

    public boolean isOLAP() {
      return false;
    }

    public Map getRules() {
      return rules;
    }

    public Map getMeasureNames() {
      return measures;
    }

    public Map getSupportedConditions() {
      return conditions;
    }

    public List getColors() {
      return Arrays.asList("#FF0000", "#FFCC00", "#00CC00", "#0066FF", "#000000", "#FFFFFF");
    }

    public List getFonts() {
      return null;
    }

    public List getFontSizes() {
      List<Choice> sizes = new ArrayList<Choice>();
      for (String s : new String[] {"8pt", "10pt", "12pt", "14pt"}) {
        sizes.add(new Choice(s, s));
      }
      return sizes;
    }

    public String getDefaultFont() {
      return null;
    }

    public String getDefaultFontSize() {
      return "10pt";
    }

    public List getImages() {
      return Arrays.asList("ArrowUp.gif", "ArrowDown.gif");
    }

    public boolean isCompleteImagePath() {
      return false;
    }

    public TreeModel getLevelTreeModel() {
      return new DefaultTreeModel(new DefaultMutableTreeNode());
    }
  }

  /**
   * The command behind the editor: in PROCESS mode it applies the remote
   * action posted by the editor (ADDRULE, UPDATERULE, DELETERULE, LOADRULE)
   * to the rules and reports the action and rule to the editor.
   */
  public static class RulesCommand extends BaseSelectorCommand {
    private String remoteAction;
    private String remoteRuleId;
    private String remoteMeasure;
    private String remoteCondition;
    private String remoteValue;
    private String remoteMinValue;
    private String remoteMaxValue;
    private String remoteText;
    private String remoteImage;

    public RulesCommand() {
      super("ExceptionHighlightingRules");
    }

    protected void process(Object arg) {
      super.process(arg);
      Rules rules = (Rules) getModel();
      String action = remoteAction == null ? "" : remoteAction.toUpperCase();
      ExceptionHighlightingOLAPRule rule = null;
      if (action.equals("ADDRULE")) {
        rule = rules.put(null, remoteMeasure, remoteCondition, remoteValue, remoteMinValue, remoteMaxValue, remoteText, remoteImage);
      }
      else if (action.equals("UPDATERULE")) {
        rule = rules.put(remoteRuleId, remoteMeasure, remoteCondition, remoteValue, remoteMinValue, remoteMaxValue, remoteText, remoteImage);
      }
      else if (action.equals("DELETERULE")) {
        rule = rules.remove(remoteRuleId);
      }
      else if (action.equals("LOADRULE")) {
        rule = rules.get(remoteRuleId);
      }
      eventInfo.put("remoteAction", action);
      eventInfo.put("remoteRule", rule);
    }

    public String getRemoteAction() {
      return remoteAction;
    }

    public void setRemoteAction(String remoteAction) {
      this.remoteAction = remoteAction;
    }

    public String getRemoteRuleId() {
      return remoteRuleId;
    }

    public void setRemoteRuleId(String remoteRuleId) {
      this.remoteRuleId = remoteRuleId;
    }

    public String getRemoteMeasure() {
      return remoteMeasure;
    }

    public void setRemoteMeasure(String remoteMeasure) {
      this.remoteMeasure = remoteMeasure;
    }

    public String getRemoteCondition() {
      return remoteCondition;
    }

    public void setRemoteCondition(String remoteCondition) {
      this.remoteCondition = remoteCondition;
    }

    public String getRemoteValue() {
      return remoteValue;
    }

    public void setRemoteValue(String remoteValue) {
      this.remoteValue = remoteValue;
    }

    public String getRemoteMinValue() {
      return remoteMinValue;
    }

    public void setRemoteMinValue(String remoteMinValue) {
      this.remoteMinValue = remoteMinValue;
    }

    public String getRemoteMaxValue() {
      return remoteMaxValue;
    }

    public void setRemoteMaxValue(String remoteMaxValue) {
      this.remoteMaxValue = remoteMaxValue;
    }

    public String getRemoteText() {
      return remoteText;
    }

    public void setRemoteText(String remoteText) {
      this.remoteText = remoteText;
    }

    public String getRemoteImage() {
      return remoteImage;
    }

    public void setRemoteImage(String remoteImage) {
      this.remoteImage = remoteImage;
    }
  }
}
