package com.ralnoro.servlet.tbeans.tableview.ajax;

import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The feature of a {@link TableView} whose rows are selected in the browser:
 * the page reports the selection through the AJAX controller
 * ({@link #servletInvocationMethod}) and the server side reads it with
 * {@link #getSelectedRows()}. A table with this feature registers itself in
 * the session when it is written.
 */
public class AJAXTableController implements java.io.Serializable {

  private int[] selectedRows = new int[0];
  private boolean multipleSelection = true;

  public int[] getSelectedRows() {
    return selectedRows.clone();
  }

  public void setSelectedRows(int[] rows) {
    this.selectedRows = rows == null ? new int[0] : rows.clone();
  }

  public boolean isMultipleSelection() {
    return multipleSelection;
  }

  public void setMultipleSelection(boolean multiple) {
    this.multipleSelection = multiple;
  }

  /**
   * Records the rows selected in the table named by the <code>id</code>
   * parameter: <code>selectedRows</code> holds the row indexes (model rows,
   * from 0), repeated or comma separated. Answers with the rows recorded.
   */
  public static void servletInvocationMethod(HttpServletRequest request, HttpServletResponse response) throws IOException {
    response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
    PrintWriter out = response.getWriter();
    Object table = ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
    AJAXTableController controller = table instanceof TableView
        ? (AJAXTableController) ((TableView) table).getFeatures().find(AJAXTableController.class) : null;
    if (controller == null) {
      out.print("var return_Obj = {error : \"no selectable table\"}");
      return;
    }
    List<Integer> rows = new ArrayList<Integer>();
    String[] values = request.getParameterValues("selectedRows");
    if (values != null) {
      for (String v : values) {
        for (String part : v.split(",")) {
          if (part.trim().length() > 0) {
            rows.add(Integer.valueOf(part.trim()));
          }
        }
      }
    }
    if (!controller.isMultipleSelection() && rows.size() > 1) {
      rows = rows.subList(0, 1);
    }
    int[] selected = new int[rows.size()];
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < selected.length; i++) {
      selected[i] = rows.get(i).intValue();
      sb.append(i == 0 ? "" : ",").append(selected[i]);
    }
    controller.setSelectedRows(selected);
    out.print("var return_Obj = {selectedRows : [" + sb + "]}");
  }
}
