/*
 * Composite that fills its template with a TableView and up, down and remove buttons, stored under
 * the four key constants. The constructor creates all children before setting the id, because the
 * setId override renames each child from the manager's id with the suffixes _table, _remove, _up
 * and _down. write points the button handlers at the script object "<id>_Obj", fills the template,
 * and then creates that object with the manager and table ids. moveRow reorders rows on the
 * server, and only for a DefaultTableModel.
 */
package com.ralnoro.servlet.tbeans.itemlistmanager;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A list of items shown in a table ("ITEMLISTMANAGER_TABLE") whose rows can
 * be selected, with buttons that remove the selected rows or move them up
 * and down. {@link #moveRow} moves a row on the server side.
 */
public class TableItemListManager extends BaseCompositeTransformation {

  public static final String TABLE = "ITEMLISTMANAGER_TABLE";
  public static final String REMOVE_BUTTON = "ITEMLISTMANAGER_REMOVE_BUTTON";
  public static final String UP_BUTTON = "ITEMLISTMANAGER_UP_BUTTON";
  public static final String DOWN_BUTTON = "ITEMLISTMANAGER_DOWN_BUTTON";

  public TableItemListManager() {
    // Starts with an empty DefaultTableModel, so moveRow works until setModel installs a model of
    // another type.
    TableView table = new TableView(new DefaultTableModel());
    table.setRowHeaderVisible(false);
    table.getFeatures().add(new AJAXTableController());
    setComponent(TABLE, table);
    setComponent(REMOVE_BUTTON, new Button("Remove"));
    setComponent(UP_BUTTON, new Button("Up"));
    setComponent(DOWN_BUTTON, new Button("Down"));
    // Must come after the four setComponent calls, because the override reads each child by its
    // key.
    setId(com.ralnoro.util.Util.getName("itemList"));
  }

  public void setId(String id) {
    super.setId(id);
    getComponent(TABLE).setId(id + "_table");
    getComponent(REMOVE_BUTTON).setId(id + "_remove");
    getComponent(UP_BUTTON).setId(id + "_up");
    getComponent(DOWN_BUTTON).setId(id + "_down");
  }

  public TableView getTableView() {
    return (TableView) getComponent(TABLE);
  }

  public TableModel getModel() {
    return getTableView().getModel();
  }

  public void setModel(TableModel model) {
    getTableView().setModel(model);
  }

  /** Moves a row of a DefaultTableModel up (negative offset) or down. */
  public void moveRow(int row, int offset) {
    TableModel m = getModel();
    int to = row + offset;
    // Moves that are out of range, or made on other model types, are ignored: with 4 rows,
    // moveRow(3, 1) targets 4 and does nothing, while moveRow(2, -1) moves row 2 to index 1.
    if (m instanceof DefaultTableModel && row >= 0 && row < m.getRowCount() && to >= 0 && to < m.getRowCount()) {
      ((DefaultTableModel) m).moveRow(row, row, to);
    }
  }

  /**
   * %ID and each %KEY are filled in by writeTemplate with the id and the matching child's output.
   */
  public String getDefaultTemplate() {
    return "<table id=\"%ID\" class=\"itemListManager\"><tr><td>%" + TABLE + "</td><td class=\"itemListManagerButtons\"><div>%"
        + UP_BUTTON + "</div><div>%" + DOWN_BUTTON + "</div><div>%" + REMOVE_BUTTON + "</div></td></tr></table>";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    // Handlers are set again on each write, so they follow the current id even after a later
    // setId.
    String js = getId() + "_Obj";
    ((Button) getComponent(REMOVE_BUTTON)).setOnClick(js + ".removeSelected();");
    ((Button) getComponent(UP_BUTTON)).setOnClick(js + ".moveSelected(-1);");
    ((Button) getComponent(DOWN_BUTTON)).setOnClick(js + ".moveSelected(1);");
    writeTemplate(this, null, out);
    out.println(JavaScriptIncludeHandler.getStartScript());
    // The table's id is passed so the script can find the rows whose selection it removes or
    // moves.
    out.println("var " + js + " = new sas_ItemListManager('" + escapeJavaScript(getId()) + "', '" + escapeJavaScript(getTableView().getId()) + "');");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
