package com.ralnoro.servlet.tbeans.tableview.rpf;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.rpf.Context;
import com.ralnoro.rpf.Rule;
import com.ralnoro.rpf.RuleInterface;
import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.data.MissingValue;
import com.ralnoro.rpf.data.NumericValue;
import com.ralnoro.rpf.data.StringValue;
import com.ralnoro.rpf.data.ValueInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.rpf.html.ConditionTableCellRenderer;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the table views need to evaluate exception highlighting rules
 * (see {@link com.ralnoro.rpf.Rule}) on their cells and to show the result.
 * <p>The action of a rule says how a cell it holds for is highlighted
 * ({@link #getHighlight(Object)}): a style ({@link ImmutableStyleInfo}), a
 * text (an inline style when it has a colon, else class names), a map
 * (keys "classid", "style", "text", "image", "position"), or a bean with
 * exception highlighting properties (fillColor, fontColor, font, fontSize,
 * bold, italic, underline, text, image, imageTextPosition).</p>
 */
public final class RulesUtil {

  /** The positions of a highlighting text or image: left of, right of, or in place of the value. */
  public static final String LEFT = "LEFT";
  public static final String RIGHT = "RIGHT";
  public static final String REPLACEMENT = "REPLACEMENT";

  /** The name under which {@link #addLevels} records the unique name of the cell's measure. */
  public static final String MEASURE = "_MEASURE_";

  private RulesUtil() {
  }

  /** How a cell is highlighted. */
  public static class Highlight {
    public String classid;
    public String style;
    public String text;
    public String image;
    public String position;

    /** Whether an image or text goes beside the value (so the cell takes extra columns). */
    public boolean isBeside() {
      return (text != null || image != null) && (LEFT.equals(position) || RIGHT.equals(position));
    }
  }

  /** The highlighting that a rule's action describes (empty for a null action). */
  public static Highlight getHighlight(Object action) {
    Highlight h = new Highlight();
    if (action == null) {
      return h;
    }
    if (action instanceof ImmutableStyleInfo) {
      h.classid = ((ImmutableStyleInfo) action).getClassid();
      h.style = ((ImmutableStyleInfo) action).getStyle();
    }
    else if (action instanceof String) {
      if (((String) action).indexOf(':') >= 0) {
        h.style = (String) action;
      }
      else {
        h.classid = (String) action;
      }
    }
    else if (action instanceof Map) {
      Map m = (Map) action;
      h.classid = str(m.get("classid"));
      h.style = str(m.get("style"));
      h.text = str(m.get("text"));
      h.image = str(m.get("image"));
      h.position = str(m.get("position"));
    }
    else {
      readBean(action, h);
    }
    return h;
  }

  private static String str(Object o) {
    return o == null || o.toString().length() == 0 ? null : o.toString();
  }

  private static void readBean(Object bean, Highlight h) {
    Map<String, Object> p = new java.util.HashMap<String, Object>();
    try {
      BeanInfo info = Introspector.getBeanInfo(bean.getClass());
      for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
        if (pd.getReadMethod() != null && pd.getReadMethod().getParameterCount() == 0) {
          try {
            p.put(pd.getName(), pd.getReadMethod().invoke(bean));
          }
          catch (Exception e) {
            // a property that can't be read is left out
          }
        }
      }
    }
    catch (java.beans.IntrospectionException e) {
      return;
    }
    StringBuilder style = new StringBuilder();
    css(style, "background-color", p.get("fillColor"));
    css(style, "color", p.get("fontColor"));
    css(style, "font-family", p.get("font"));
    css(style, "font-size", p.get("fontSize"));
    if (Boolean.TRUE.equals(p.get("bold"))) {
      style.append("font-weight:bold;");
    }
    if (Boolean.TRUE.equals(p.get("italic"))) {
      style.append("font-style:italic;");
    }
    if (Boolean.TRUE.equals(p.get("underline"))) {
      style.append("text-decoration:underline;");
    }
    h.style = style.length() == 0 ? null : style.toString();
    boolean addText = !Boolean.FALSE.equals(p.get("addText"));
    boolean addImage = !Boolean.FALSE.equals(p.get("addImage"));
    h.text = addText ? str(p.get("text")) : null;
    h.image = addImage ? str(p.get("image")) : null;
    h.position = str(p.get("imageTextPosition"));
  }

  private static void css(StringBuilder sb, String property, Object value) {
    String v = str(value);
    if (v != null && !"DEFAULT".equalsIgnoreCase(v) && !"Automatic".equalsIgnoreCase(v)) {
      sb.append(property).append(':').append(v).append(';');
    }
  }

  /** The rules of the context whose highlighting puts an image or text beside the value. */
  public static List getMultiColumnRules(Context context) {
    List rules = new ArrayList();
    if (context == null) {
      return rules;
    }
    for (Iterator i = context.getRules().iterator(); i.hasNext(); ) {
      Object r = i.next();
      if (r instanceof Rule && getHighlight(((Rule) r).getAction()).isBeside()) {
        rules.add(r);
      }
    }
    return rules;
  }

  /**
   * Adds the members of the tuple elements to the data: the member label as
   * the value of its level, and the level as the drill level of its dimension
   * and hierarchy (taken from the unique level name,
   * <code>[dimension].[hierarchy].[level]</code>); the measure's name as the
   * value of {@link #MEASURE}.
   */
  public static void addLevels(DataVector data, TupleElementInterface[] elements, TupleElementInterface measure) {
    if (elements == null) {
      return;
    }
    for (TupleElementInterface e : elements) {
      if (e == null) {
        continue;
      }
      try {
        if (e == measure) {
          data.setValue(MEASURE, new StringValue(e.getName()));
          continue;
        }
        String level = e.getUniqueLevelName();
        if (level == null) {
          continue;
        }
        String[] parts = level.split("\\]\\.\\[");
        String dimension = parts[0].replace("[", "").replace("]", "");
        String hierarchy = parts.length > 2 ? parts[1].replace("[", "").replace("]", "") : "*";
        String levelName = parts[parts.length - 1].replace("[", "").replace("]", "");
        data.setDrillLevel(dimension, hierarchy, levelName);
        data.setValue(level, new StringValue(e.getLabel()));
      }
      catch (Exception ex) {
        // an element without level information adds nothing
      }
    }
  }

  /**
   * The rule value of a cell value: a number (from a Number or numeric text),
   * a missing value (null, empty or "."), else a text.
   */
  public static ValueInterface getValue(Object value) {
    if (value == null) {
      return new MissingValue();
    }
    if (value instanceof Number) {
      return new NumericValue(((Number) value).doubleValue());
    }
    String s = value.toString().trim();
    if (s.length() == 0 || s.equals(".")) {
      return new MissingValue();
    }
    try {
      return new NumericValue(Double.parseDouble(s));
    }
    catch (NumberFormatException e) {
      return new StringValue(s);
    }
  }

  /**
   * Tells the exception highlighting actions of a cell (those whose action
   * type mentions HIGHLIGHT) which rules hold for it: their short
   * description names the rules, so that their menu entries show them.
   */
  public static void updateActionsForConditions(TableCellRenderer renderer, ActionList actions, String value) {
    if (actions == null || !(renderer instanceof ConditionTableCellRenderer)) {
      return;
    }
    StringBuilder names = new StringBuilder();
    for (Iterator i = ((ConditionTableCellRenderer) renderer).getAppliedRules().iterator(); i.hasNext(); ) {
      RuleInterface r = (RuleInterface) i.next();
      names.append(names.length() == 0 ? "" : ", ").append(r instanceof Rule && ((Rule) r).getName() != null ? ((Rule) r).getName() : r.toString());
    }
    if (names.length() == 0) {
      return;
    }
    for (Iterator i = actions.getActions().iterator(); i.hasNext(); ) {
      Object a = i.next();
      if (a instanceof BaseAction && ((BaseAction) a).getActionType() != null
          && ((BaseAction) a).getActionType().toUpperCase().indexOf("HIGHLIGHT") >= 0) {
        try {
          ((BaseAction) a).putValue("ShortDescription", names.toString());
        }
        catch (IllegalArgumentException e) {
          // the action keeps its description
        }
      }
    }
  }
}
