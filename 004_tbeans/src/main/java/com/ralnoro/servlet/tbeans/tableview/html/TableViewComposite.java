/*
 * Builds a container holding a TableView and a navigation bar bound to that same table, with
 * default container and content styles. Setting the composite's id renames both children from it,
 * and a new model restarts paging. On writing, the content style is copied into the table's style
 * map as "TABLEVIEW_STYLE", then the template lays both components inside a div.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.navigationbar.BaseNavigationBar;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * A {@link TableView} ("TABLEVIEW_TABLEDATA") with its row navigation bar
 * ("TABLEVIEW_ROW_NAVIGATIONBAR") in a container. Styles:
 * "TABLEVIEW_CONTAINER_STYLE" (the container) and "TABLEVIEW_CONTENT_STYLE"
 * (given to the table).
 */
public class TableViewComposite extends BaseCompositeTransformation implements ComplexStyleInterface {

  public static final String TABLEDATA = "TABLEVIEW_TABLEDATA";
  public static final String ROW_NAVIGATIONBAR = "TABLEVIEW_ROW_NAVIGATIONBAR";

  private final StyleMap styleMap = new StyleMap();

  public TableViewComposite() {
    this(null);
  }

  public TableViewComposite(TableModel model) {
    styleMap.put("TABLEVIEW_CONTAINER_STYLE", new ImmutableStyleInfo("tableViewContainer"));
    styleMap.put("TABLEVIEW_CONTENT_STYLE", new ImmutableStyleInfo("tableView"));
    TableView table = new TableView(model);
    setComponent(TABLEDATA, table);
    setComponent(ROW_NAVIGATIONBAR, new BaseNavigationBar(table));
    // Must come after both components are registered, because the overridden setId looks them up
    // to rename them.
    setId(com.ralnoro.util.Util.getName("tableViewComposite"));
  }

  public void setId(String id) {
    super.setId(id);
    // For an id "x", the table becomes "x_table" and the bar "x_nav".
    getTableView().setId(id + "_table");
    getComponent(ROW_NAVIGATIONBAR).setId(id + "_nav");
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public TableView getTableView() {
    return (TableView) getComponent(TABLEDATA);
  }

  public TableModel getModel() {
    return getTableView().getModel();
  }

  public void setModel(TableModel model) {
    getTableView().setModel(model);
    // Paging restarts at the first row of the new model.
    getTableView().setStartRow(0);
  }

  public String getDefaultTemplate() {
    return "<div id=\"%ID\" class=\"%TABLEVIEW_CONTAINER_STYLE\">%" + TABLEDATA + "%" + ROW_NAVIGATIONBAR + "</div>";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    // Copied on every write, so a content style changed after construction still reaches the
    // table; if the style is removed, the table keeps the last copy.
    Object content = styleMap.get("TABLEVIEW_CONTENT_STYLE");
    if (content != null) {
      getTableView().getStyleMap().put("TABLEVIEW_STYLE", content);
    }
    writeTemplate(this, null, out);
  }
}
