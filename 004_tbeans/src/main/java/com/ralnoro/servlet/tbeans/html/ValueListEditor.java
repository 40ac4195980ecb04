/*
 * Renders an editable value list: a text entry field with an add button, a table of the model's
 * rows, and a remove button, all wired to a script object named by the id plus "_Obj". Rows chosen
 * in the browser are stored with setSelectedRows and are written with a highlight class. setModel
 * clears that selection, because old row indices do not fit a new model. The style map gives the
 * attributes of each of five containers; a key whose entry is not an ImmutableStyleInfo writes no
 * attributes.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * An editable list of values (the rows of a table model): a field and a
 * button to add a typed value, the list (rows that can be selected), and a
 * button that removes the selected rows. The rows selected in the browser
 * are kept with {@link #setSelectedRows(int[])}.
 */
public class ValueListEditor extends BaseTransformation implements ComplexStyleInterface, ValueListEditorStyleKeysInterface {

  /**
   * Never null, because setModel replaces null with an empty DefaultTableModel.
   */
  private TableModel model = new DefaultTableModel();
  /**
   * Row indices of the model, copied on the way in and out so callers cannot change the stored
   * array afterwards.
   */
  private int[] selectedRows = new int[0];
  private final StyleMap styleMap = new StyleMap();

  public ValueListEditor() {
    setId(com.ralnoro.util.Util.getName("valueListEditor"));
    // Default styles for the five container keys; callers can replace them through the map
    // returned by getStyleMap.
    styleMap.put(VALUELISTEDITOR_CONTAINER, new ImmutableStyleInfo("valueListEditor"));
    styleMap.put(VALUELISTEDITOR_ENTRY_CONTAINER, new ImmutableStyleInfo("valueListEditorEntryContainer"));
    styleMap.put(VALUELISTEDITOR_ENTRY_DIV, new ImmutableStyleInfo("valueListEditorEntry"));
    styleMap.put(VALUELISTEDITOR_UPPER_RIGHT_BUTTON_CONTAINER, new ImmutableStyleInfo("valueListEditorUpperButtons"));
    styleMap.put(VALUELISTEDITOR_BUTTON_CONTAINER, new ImmutableStyleInfo("valueListEditorButtons"));
  }

  /**
   * Returns the map itself, not a copy, so changes made by a caller show up on the next write.
   */
  public Map getStyleMap() {
    return styleMap;
  }

  public TableModel getModel() {
    return model;
  }

  public void setModel(TableModel model) {
    this.model = model == null ? new DefaultTableModel() : model;
    selectedRows = new int[0];
  }

  public int[] getSelectedRows() {
    return selectedRows.clone();
  }

  public void setSelectedRows(int[] rows) {
    this.selectedRows = rows == null ? new int[0] : rows.clone();
  }

  private String style(Object key) {
    Object o = styleMap.get(key);
    // A missing key or an entry of another type yields "", so that element is written without
    // style attributes.
    return o instanceof ImmutableStyleInfo ? ((ImmutableStyleInfo) o).getAttributes(null) : "";
  }

  private boolean isSelected(int row) {
    // A linear scan for each row, so writing costs rows times selected entries; duplicate indices
    // are harmless.
    for (int r : selectedRows) {
      if (r == row) {
        return true;
      }
    }
    return false;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    String id = getId();
    String js = id + "_Obj";
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", id);
    sb.append(style(VALUELISTEDITOR_CONTAINER)).append('>');
    sb.append("<div").append(style(VALUELISTEDITOR_ENTRY_CONTAINER)).append("><div").append(style(VALUELISTEDITOR_ENTRY_DIV)).append('>');
    sb.append("<input type=\"text\"");
    appendAttribute(sb, "id", id + "_entry");
    sb.append(" /></div><div").append(style(VALUELISTEDITOR_UPPER_RIGHT_BUTTON_CONTAINER)).append('>');
    sb.append("<input type=\"button\" class=\"button\"");
    // The button label comes from the resource bundle for the current locale.
    appendAttribute(sb, "value", RB.getStringResource("ValueListEditor.", "add.txt", getLocale()));
    appendAttribute(sb, "onclick", js + ".addEntry();");
    sb.append(" /></div></div>");
    sb.append("<table class=\"valueListEditorList\"");
    appendAttribute(sb, "id", id + "_list");
    sb.append('>');
    int columns = model.getColumnCount();
    for (int r = 0; r < model.getRowCount(); r++) {
      sb.append("<tr").append(isSelected(r) ? " class=\"valueListEditorSelected\"" : "");
      // The model row index is passed to the script, so a click maps back to the same row as the
      // server's model.
      appendAttribute(sb, "onclick", js + ".rowClicked(" + r + ", event);");
      sb.append('>');
      // Math.max(1, columns) gives every row one cell even when the model has no columns: 3 rows
      // and 0 columns write 3 rows with a single blank cell each, so those rows can still be seen
      // and clicked.
      for (int c = 0; c < Math.max(1, columns); c++) {
        Object v = columns == 0 ? null : model.getValueAt(r, c);
        // Null values become a non-breaking space, so empty cells keep their height.
        sb.append("<td>").append(v == null ? "&#160;" : Strings.escapeForHTML(v.toString())).append("</td>");
      }
      sb.append("</tr>");
    }
    sb.append("</table><div").append(style(VALUELISTEDITOR_BUTTON_CONTAINER)).append('>');
    sb.append("<input type=\"button\" class=\"button\"");
    appendAttribute(sb, "value", RB.getStringResource("ValueListEditor.", "remove.txt", getLocale()));
    appendAttribute(sb, "onclick", js + ".removeSelected();");
    sb.append(" /></div></div>");
    out.println(sb);
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("var " + js + " = new sas_ValueListEditor('" + escapeJavaScript(id) + "');");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
