/*
 * Renders a dual tree selector as HTML and script. The constructor builds ten keyed parts: two
 * trees, two labels and six buttons. setId gives each part an id derived from its key. write does
 * four things in order. It sets each button's click handler, guarding the moves with the pre
 * triggers. It writes the template, optionally inside its own form, then one hidden input per
 * top-level node of the target. Last, it writes the script that creates the browser object those
 * handlers call, passing it the three selection flags.
 */
package com.ralnoro.servlet.tbeans.dualselector.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.BaseLabel;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.html.TreeView;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.swing.tree.TreeModel;

/**
 * A dual selector of tree nodes: a source tree, buttons that move the
 * chosen nodes to the target tree and back (and all of them, and submit),
 * and the target tree. The URLs (else the names) of the target's nodes post
 * under the selector's id; the trees' nodes are not links. "Pre" triggers run
 * before a move and may stop it.
 */
public class TreeListSelector extends BaseCompositeTransformation implements ComplexStyleInterface {

  /**
   * Keys of the parts and of the template placeholders. setId strips the shared "DUALSELECTOR_"
   * prefix and lowercases the rest, so RIGHT_BUTTON names the part "<id>_right_button".
   */
  public static final String SOURCE = "DUALSELECTOR_SOURCE";
  public static final String TARGET = "DUALSELECTOR_TARGET";
  public static final String SOURCE_LABEL = "DUALSELECTOR_SOURCE_LABEL";
  public static final String TARGET_LABEL = "DUALSELECTOR_TARGET_LABEL";
  public static final String RIGHT_BUTTON = "DUALSELECTOR_RIGHT_BUTTON";
  public static final String LEFT_BUTTON = "DUALSELECTOR_LEFT_BUTTON";
  public static final String TRANSFER_ALL_BUTTON = "DUALSELECTOR_TRANSFER_ALL_BUTTON";
  public static final String SUBMIT_BUTTON = "DUALSELECTOR_SUBMIT_BUTTON";
  public static final String MOVE_UP_BUTTON = "DUALSELECTOR_MOVE_UP_BUTTON";
  public static final String MOVE_DOWN_BUTTON = "DUALSELECTOR_MOVE_DOWN_BUTTON";

  /**
   * Its keys appear as %-placeholders in class attributes of the default template, so each
   * resolves to a style class there.
   */
  private final StyleMap styleMap = new StyleMap();
  private boolean multipleSelections = true;
  private boolean staticSourceAllowed;
  /**
   * These flags take effect only in the browser, as arguments to the script object written at the
   * end of write.
   */
  private boolean targetDuplicateAllowed;
  private boolean formEnabled = true;
  private String preSourceTrigger;
  private String preTargetTrigger;

  /**
   * The style entries and all ten parts are set before setId runs, so the override can rename
   * every part. The target tree is always single-selection; only the source follows
   * setMultipleSelections.
   */
  public TreeListSelector() {
    styleMap.put("DUALSELECTOR_SOURCE_CONTAINER", new ImmutableStyleInfo("dualSelectorSourceContainer"));
    styleMap.put("DUALSELECTOR_TARGET_CONTAINER", new ImmutableStyleInfo("dualSelectorTargetContainer"));
    styleMap.put("DUALSELECTOR_SOURCE_LABEL_AREA", new ImmutableStyleInfo("dualSelectorSourceLabel"));
    styleMap.put("DUALSELECTOR_TARGET_LABEL_AREA", new ImmutableStyleInfo("dualSelectorTargetLabel"));
    styleMap.put("DUALSELECTOR_BUTTON_AREA", new ImmutableStyleInfo("dualSelectorButtons"));
    setComponent(SOURCE, new TreeView());
    setComponent(TARGET, new TreeView());
    setComponent(SOURCE_LABEL, new Label());
    setComponent(TARGET_LABEL, new Label());
    setComponent(RIGHT_BUTTON, new Button(">"));
    setComponent(LEFT_BUTTON, new Button("<"));
    setComponent(TRANSFER_ALL_BUTTON, new Button(">>"));
    setComponent(MOVE_UP_BUTTON, new Button("^"));
    setComponent(MOVE_DOWN_BUTTON, new Button("v"));
    setComponent(SUBMIT_BUTTON, new Button("OK"));
    ((TreeView) getComponent(TARGET)).setSelectionMode(TreeView.SELECTION_SINGLE);
    ((TreeView) getComponent(SOURCE)).setUsingURLLinks(false);
    ((TreeView) getComponent(TARGET)).setUsingURLLinks(false);
    // This must stay after the setComponent calls: the override renames only the parts present
    // when it runs.
    setId(com.ralnoro.util.Util.getName("treeList"));
  }

  /**
   * Each part's id is the selector id, "_" and the lowercased key suffix; id "sel" gives
   * "sel_target_label". Parts added after this call keep their own ids. Every key must be at least
   * as long as the prefix, or substring throws.
   */
  public void setId(String id) {
    super.setId(id);
    for (Object o : getComponents().entrySet()) {
      Map.Entry e = (Map.Entry) o;
      ((com.ralnoro.servlet.tbeans.TransformationInterface) e.getValue()).setId(id + "_" + ((String) e.getKey()).substring("DUALSELECTOR_".length()).toLowerCase());
    }
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public BaseLabel getSourceLabel() {
    return (BaseLabel) getComponent(SOURCE_LABEL);
  }

  public BaseLabel getTargetLabel() {
    return (BaseLabel) getComponent(TARGET_LABEL);
  }

  /** The tree the nodes are chosen from. */
  public void setModel(TreeModel model) {
    ((TreeView) getComponent(SOURCE)).setModel(model);
  }

  public TreeModel getModel() {
    return ((TreeView) getComponent(SOURCE)).getModel();
  }

  /** The tree of the chosen nodes. */
  public void setTargetModel(TreeModel model) {
    ((TreeView) getComponent(TARGET)).setModel(model);
  }

  public TreeModel getTargetModel() {
    return ((TreeView) getComponent(TARGET)).getModel();
  }

  public boolean isMultipleSelections() {
    return multipleSelections;
  }

  /**
   * Keeps the flag sent to the browser and the source tree's selection mode in step.
   */
  public void setMultipleSelections(boolean multiple) {
    this.multipleSelections = multiple;
    ((TreeView) getComponent(SOURCE)).setSelectionMode(multiple ? TreeView.SELECTION_MULTIPLE : TreeView.SELECTION_SINGLE);
  }

  public boolean isStaticSourceAllowed() {
    return staticSourceAllowed;
  }

  /** Whether moved nodes stay in the source too. */
  public void setStaticSourceAllowed(boolean allowed) {
    // Only stored; the browser object gets it as its third argument in write.
    this.staticSourceAllowed = allowed;
  }

  public boolean isTargetDuplicateAllowed() {
    return targetDuplicateAllowed;
  }

  public void setTargetDuplicateAllowed(boolean allowed) {
    this.targetDuplicateAllowed = allowed;
  }

  public void setSubmitButtonVisible(boolean visible) {
    getComponent(SUBMIT_BUTTON).setVisible(visible);
  }

  public void setTransferAllButtonVisible(boolean visible) {
    getComponent(TRANSFER_ALL_BUTTON).setVisible(visible);
  }

  /** Shows or hides the buttons that order the target. */
  public void setTargetButtonsVisible(boolean visible) {
    getComponent(MOVE_UP_BUTTON).setVisible(visible);
    getComponent(MOVE_DOWN_BUTTON).setVisible(visible);
  }

  public boolean isFormEnabled() {
    return formEnabled;
  }

  public void setFormEnabled(boolean enabled) {
    this.formEnabled = enabled;
  }

  public String getPreSourceTrigger() {
    return preSourceTrigger;
  }

  /** Script run before nodes move back to the source; returning false stops the move. */
  public void setPreSourceTrigger(String script) {
    this.preSourceTrigger = script;
  }

  public String getPreTargetTrigger() {
    return preTargetTrigger;
  }

  /** Script run before nodes move to the target; returning false stops the move. */
  public void setPreTargetTrigger(String script) {
    this.preTargetTrigger = script;
  }

  /**
   * The template has four columns: source, move buttons, target and ordering buttons. The submit
   * row spans all four. Each button sits in a %KEY("...") form that wraps it in its own div or
   * row.
   */
  public String getDefaultTemplate() {
    return "<table class=\"dualSelector\"><tr><td class=\"%DUALSELECTOR_SOURCE_LABEL_AREA\">%" + SOURCE_LABEL + "</td><td></td>"
        + "<td class=\"%DUALSELECTOR_TARGET_LABEL_AREA\">%" + TARGET_LABEL + "</td></tr>"
        + "<tr><td class=\"%DUALSELECTOR_SOURCE_CONTAINER\">%" + SOURCE + "</td>"
        + "<td class=\"%DUALSELECTOR_BUTTON_AREA\">%" + RIGHT_BUTTON + "(\"<div>%" + RIGHT_BUTTON + "</div>\")%" + LEFT_BUTTON + "(\"<div>%"
        + LEFT_BUTTON + "</div>\")%" + TRANSFER_ALL_BUTTON + "(\"<div>%" + TRANSFER_ALL_BUTTON + "</div>\")</td>"
        + "<td class=\"%DUALSELECTOR_TARGET_CONTAINER\">%" + TARGET + "</td><td>%" + MOVE_UP_BUTTON + "(\"<div>%" + MOVE_UP_BUTTON
        + "</div>\")%" + MOVE_DOWN_BUTTON + "(\"<div>%" + MOVE_DOWN_BUTTON + "</div>\")</td></tr>"
        + "%" + SUBMIT_BUTTON + "(\"<tr><td colspan=\"4\">%" + SUBMIT_BUTTON + "</td></tr>\")</table>";
  }

  /**
   * Null gives "true", so the move always runs. Otherwise the script is wrapped, e.g. "ok()"
   * becomes "(ok()) !== false". Only an explicit false stops the move; an undefined result lets it
   * go on.
   */
  private static String trigger(String script) {
    return script == null ? "true" : "(" + script + ") !== false";
  }

  /**
   * A hidden selector writes nothing, not even its script.
   */
  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "DUALSELECTOR", getRequest());
    // The name of the browser object declared at the end. The handlers look it up only when
    // clicked, so declaring it after the buttons works.
    String js = getId() + "_Obj";
    ((Button) getComponent(RIGHT_BUTTON)).setOnClick("if (" + trigger(preTargetTrigger) + ") " + js + ".moveToTarget(false);");
    ((Button) getComponent(TRANSFER_ALL_BUTTON)).setOnClick("if (" + trigger(preTargetTrigger) + ") " + js + ".moveToTarget(true);");
    ((Button) getComponent(LEFT_BUTTON)).setOnClick("if (" + trigger(preSourceTrigger) + ") " + js + ".moveToSource();");
    ((Button) getComponent(MOVE_UP_BUTTON)).setOnClick(js + ".moveTarget(-1);");
    ((Button) getComponent(MOVE_DOWN_BUTTON)).setOnClick(js + ".moveTarget(1);");
    ((Button) getComponent(SUBMIT_BUTTON)).setOnClick(js + ".submit();");
    // With its own form, an empty action posts back to the page's own URL. The id suffix "_form"
    // is left out when the selector has no id.
    if (formEnabled) {
      out.println("<form method=\"post\" action=\"\"" + (getId() == null ? "" : " id=\"" + Strings.escapeForHTML(getId()) + "_form\"") + ">");
    }
    // The template writes the buttons, so their handlers must be set above before this call.
    writeTemplate(this, null, out);
    // The current target values sit in a span with id "<id>_values".
    StringBuilder sb = new StringBuilder("<span");
    appendAttribute(sb, "id", getId() + "_values");
    sb.append('>');
    TreeModel target = getTargetModel();
    // Only the root's direct children get inputs; deeper nodes post nothing. A null target or root
    // leaves the span empty.
    if (target != null && target.getRoot() != null) {
      for (int i = 0; i < target.getChildCount(target.getRoot()); i++) {
        Object n = target.getChild(target.getRoot(), i);
        // A node's URL is preferred, then its name, then String.valueOf(node). A node with a null
        // URL and name "Sales" posts "Sales".
        String name = n instanceof TreeNodeInterface ? ((TreeNodeInterface) n).getURL() : null;
        if (name == null && n instanceof TreeNodeInterface) {
          name = ((TreeNodeInterface) n).getName();
        }
        sb.append("<input type=\"hidden\"");
        // All inputs share the selector id as their name, so the request carries one parameter
        // with several values in target order.
        appendAttribute(sb, "name", getId());
        appendAttribute(sb, "value", name == null ? String.valueOf(n) : name);
        sb.append(" />");
      }
    }
    sb.append("</span>");
    out.println(sb);
    // The form closes after the span, so the hidden inputs lie inside it and are posted.
    if (formEnabled) {
      out.println("</form>");
    }
    out.println(JavaScriptIncludeHandler.getStartScript());
    // The id is escaped for a JavaScript string literal. The three flags print as the literals
    // true or false.
    out.println("var " + js + " = new sas_TreeListSelector('" + escapeJavaScript(getId()) + "', " + multipleSelections + ", "
        + staticSourceAllowed + ", " + targetDuplicateAllowed + ");");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
