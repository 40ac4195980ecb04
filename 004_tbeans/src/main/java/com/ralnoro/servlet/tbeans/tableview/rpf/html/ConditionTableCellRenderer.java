package com.ralnoro.servlet.tbeans.tableview.rpf.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.rpf.Rule;
import com.ralnoro.rpf.RuleInterface;
import com.ralnoro.rpf.TargetInterface;
import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.BaseTableCell;
import com.ralnoro.servlet.tbeans.tableview.rpf.RulesUtil;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cell renderer that is the target of exception highlighting rules: the
 * view clears it ({@link #prepare()}) before it evaluates the rules for a
 * cell, the rules that hold report themselves ({@link #applyRule}), and the
 * cell is written highlighted as their actions say (see {@link RulesUtil}):
 * with their classes and styles, and with their text or image in place of
 * the value, or beside it (in the same cell, or in extra cells left and right
 * of it). The backup renderer writes the cells no rule holds for.
 */
public class ConditionTableCellRenderer extends BaseTableCell implements TargetInterface {

  private TableCellRenderer backupRenderer;
  private final List appliedRules = new ArrayList();
  private ActionList decorationActions;

  public TableCellRenderer getBackupRenderer() {
    return backupRenderer;
  }

  public void setBackupRenderer(TableCellRenderer backupRenderer) {
    this.backupRenderer = backupRenderer;
  }

  /** Forgets the rules that held for the previous cell (and the actions given for it). */
  public void prepare() {
    appliedRules.clear();
    decorationActions = null;
  }

  /**
   * Gives the image or text that the rules put beside or in place of the
   * value the pop up menu of the cell's actions (written with the value), so
   * that they open it too.
   */
  public void setDecorationActions(ActionList actions) {
    this.decorationActions = actions;
  }

  public ActionList getDecorationActions() {
    return decorationActions;
  }

  public void applyRule(RuleInterface rule, DataVector data) {
    if (!appliedRules.contains(rule)) {
      appliedRules.add(rule);
    }
  }

  /** The rules that hold for the current cell. */
  public List getAppliedRules() {
    return Collections.unmodifiableList(appliedRules);
  }

  /** The highlighting of the current cell: the actions of its rules, later rules adding to earlier ones. */
  public RulesUtil.Highlight getHighlight() {
    RulesUtil.Highlight merged = new RulesUtil.Highlight();
    for (Object r : appliedRules) {
      if (!(r instanceof Rule)) {
        continue;
      }
      RulesUtil.Highlight h = RulesUtil.getHighlight(((Rule) r).getAction());
      merged.classid = join(merged.classid, h.classid, " ");
      merged.style = join(merged.style, h.style, ";");
      if (h.text != null || h.image != null) {
        merged.text = h.text;
        merged.image = h.image;
        merged.position = h.position;
      }
    }
    return merged;
  }

  private static String join(String a, String b, String sep) {
    if (b == null) {
      return a;
    }
    if (a == null) {
      return b;
    }
    return a.endsWith(sep) ? a + b : a + sep + b;
  }

  public void write(PrintWriter out, TransformationInterface view, Object value, String name, ActionList actions) throws IOException {
    writeCenterComponent(out, view, actions, name, value == null ? null : value.toString(), false);
  }

  /**
   * Writes the cell of the value, highlighted; an image or text that goes
   * beside the value is put in the same cell (as text only when for Excel).
   */
  public void writeCenterComponent(PrintWriter out, TransformationInterface view, ActionList actions, String name, String value, boolean forExcel) throws IOException {
    if (appliedRules.isEmpty() && backupRenderer != null) {
      backupRenderer.write(out, view, value, name, actions);
      return;
    }
    RulesUtil.Highlight h = getHighlight();
    String tag = isHeader() ? "th" : "td";
    out.print(startTag(tag, h, null));
    boolean replace = RulesUtil.REPLACEMENT.equals(h.position) && (h.text != null || h.image != null);
    if (RulesUtil.LEFT.equals(h.position)) {
      writeDecoration(out, view, h, forExcel);
      out.print("&#160;");
    }
    if (replace) {
      writeDecoration(out, view, h, forExcel);
    }
    else {
      writeContents(out, view, value, actions);
    }
    if (RulesUtil.RIGHT.equals(h.position)) {
      out.print("&#160;");
      writeDecoration(out, view, h, forExcel);
    }
    out.print("</" + tag + ">");
  }

  /** Writes three cells: the image or text of a rule placed left, the value, the one placed right. */
  public void writeWithExtraColumns(PrintWriter out, TransformationInterface view, ActionList actions, String name, String value) throws IOException {
    writeThreeCells(out, view, actions, value, false);
  }

  /** {@link #writeWithExtraColumns} for Excel: images are left out, texts kept. */
  public void writeWithExtraColumnsForExcel(PrintWriter out, TransformationInterface view, ActionList actions, String name, String value) throws IOException {
    writeThreeCells(out, view, actions, value, true);
  }

  private void writeThreeCells(PrintWriter out, TransformationInterface view, ActionList actions, String value, boolean forExcel) throws IOException {
    RulesUtil.Highlight h = getHighlight();
    String tag = isHeader() ? "th" : "td";
    out.print(startTag(tag, h, "border-right: none; padding-right: 0px;"));
    if (RulesUtil.LEFT.equals(h.position)) {
      writeDecoration(out, view, h, forExcel);
    }
    else {
      out.print("&#160;");
    }
    out.print("</" + tag + ">");
    out.print(startTag(tag, h, "border-left: none; border-right: none;"));
    if (RulesUtil.REPLACEMENT.equals(h.position) && (h.text != null || h.image != null)) {
      writeDecoration(out, view, h, forExcel);
    }
    else {
      writeContents(out, view, value, actions);
    }
    out.print("</" + tag + ">");
    out.print(startTag(tag, h, "border-left: none; padding-left: 0px;"));
    if (RulesUtil.RIGHT.equals(h.position)) {
      writeDecoration(out, view, h, forExcel);
    }
    else {
      out.print("&#160;");
    }
    out.print("</" + tag + ">");
  }

  private String startTag(String tag, RulesUtil.Highlight h, String extraStyle) {
    StyleInfo saved = getStyleInfo();
    StyleInfo merged = saved == null ? new StyleInfo() : new StyleInfo(saved);
    if (h.classid != null) {
      merged.setClassid(merged.getClassid() == null ? h.classid : merged.getClassid() + " " + h.classid);
    }
    if (h.style != null) {
      merged.setStyle(join(merged.getStyle(), h.style, ";"));
    }
    setStyleInfo(merged);
    String start = getStartTag(tag, extraStyle);
    setStyleInfo(saved);
    return start;
  }

  private void writeDecoration(PrintWriter out, TransformationInterface view, RulesUtil.Highlight h, boolean forExcel) {
    boolean link = decorationActions != null && !forExcel && getId() != null;
    if (link) {
      out.print("<a href=\"javascript:void(0)\" onclick=\"sas_PopupMenu_show('" + escapeJavaScript(getId()) + "_menu', event); return false;\">");
    }
    writeDecorationContents(out, view, h, forExcel);
    if (link) {
      out.print("</a>");
    }
  }

  private void writeDecorationContents(PrintWriter out, TransformationInterface view, RulesUtil.Highlight h, boolean forExcel) {
    if (h.image != null && !forExcel) {
      ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(view == null ? getRequest() : view.getRequest());
      out.print("<img alt=\"" + Strings.escapeForHTML(h.text == null ? "" : h.text) + "\" src=\"" + Strings.escapeForHTML(cpm.getImageURI(h.image)) + "\" />");
    }
    else if (h.text != null) {
      out.print(Strings.escapeForHTML(h.text));
    }
  }
}
