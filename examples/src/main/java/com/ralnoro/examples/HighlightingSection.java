package com.ralnoro.examples;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.commands.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorCommand;
import com.ralnoro.commands.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorToRulesContextAdapter;
import com.ralnoro.rpf.Context;
import com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html.ExceptionHighlightingSelectorPanel;
import com.ralnoro.servlet.tbeans.olaptableview.html.OLAPTableView;
import com.ralnoro.servlet.tbeans.tableview.rpf.html.ConditionTableCellRenderer;
import com.ralnoro.servlet.util.BaseUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import javax.swing.SwingConstants;

/**
 * The exception highlighting rule editor over the rules of the navigable OLAP
 * table of {@link TablesSection} (measures Sales and Cost), kept in the
 * session. The editor's remote scripting form reaches its command through the
 * SelectorServlet: the command adds, updates, deletes and loads the rules of
 * the editor's rules context, which the table highlights its cells with.
 */
public class HighlightingSection implements WebLauncher.Section {

  static final String PROVIDER = "highlightingActions";
  static final String COMMAND_ID = "rules";
  static final String COMMAND_ATTRIBUTE = HighlightingSection.class.getName() + ".command";
  static final Map<String, String> MEASURES = new LinkedHashMap<String, String>();

  static {
    MEASURES.put("[Measures].[Sales]", "Sales");
    MEASURES.put("[Measures].[Cost]", "Cost");
  }

  public String getTitle() {
    return "Exception highlighting editor";
  }

  public void write(PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws IOException {
    HttpSession session = request.getSession();
    ExceptionHighlightingSelectorCommand command = (ExceptionHighlightingSelectorCommand) session.getAttribute(COMMAND_ATTRIBUTE);
    HttpActionProvider ap = (HttpActionProvider) session.getAttribute(PROVIDER);
    if (command == null || ap == null) {
      // the table's data cells are written by the renderer the rules highlight, right aligned as the table's own
      ConditionTableCellRenderer renderer = new ConditionTableCellRenderer();
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);
      ExceptionHighlightingSelectorToRulesContextAdapter rules = new ExceptionHighlightingSelectorToRulesContextAdapter(new Context(), MEASURES, renderer);
      rules.setImages(Arrays.asList("ArrowUp.gif", "ArrowDown.gif"));
      command = new ExceptionHighlightingSelectorCommand();
      command.setModel(rules);
      OLAPTableView table = (OLAPTableView) session.getAttribute(TablesSection.NAVIGABLE_TABLE_ATTRIBUTE);
      table.setCellRenderer(new String[][] {null, null}, null, renderer);
      table.setRulesContext(rules.getRulesContext());
      rules.setDataSet(table.getModel());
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
}
