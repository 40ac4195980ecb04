package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.servlet.tbeans.graphics.BaseGraphComposite;

import javax.swing.table.TableModel;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * A graph of a table model with its parts (the graph under "GRAPH_CHART", a
 * menu bar under "GRAPH_MENUBAR", ...) laid out by a template. The composite
 * holds the action provider its parts get their actions from (it makes one
 * when none is set) and hands it to the graphs and menu bars set in it that
 * have none.
 */
public class GraphComposite extends BaseGraphComposite {

  private TableModel model;

  public GraphComposite() {
    super("graphComposite");
  }

  public GraphComposite(HttpServletRequest request, HttpServletResponse response) {
    super("graphComposite", request, response);
  }

  public TableModel getModel() {
    return model;
  }

  public void setModel(TableModel model) {
    this.model = model;
  }
}
