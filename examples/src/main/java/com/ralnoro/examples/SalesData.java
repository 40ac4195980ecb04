package com.ralnoro.examples;

import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.embedded.Axis;
import com.ralnoro.storage.olap.embedded.Hierarchy;
import com.ralnoro.storage.olap.embedded.Member;
import com.ralnoro.storage.olap.embedded.Metadata;
import com.ralnoro.storage.olap.embedded.OLAPDataSet;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The in-memory data of the page: sales and cost of four states in 2024, as
 * an OLAP data set (the result of the query below, sliced by the year) and as
 * a table of state names and sales.
 */
public final class SalesData {

  /** State names (as the map service knows them), sales and cost. */
  static final String[] STATES = {"Colorado", "New Mexico", "Utah", "Wyoming"};
  static final double[] SALES = {420, 180, 260, 90};
  static final double[] COST = {250, 120, 170, 70};

  static final String QUERY = "SELECT {[Measures].[Sales], [Measures].[Cost]} ON COLUMNS, "
      + "{[Geography].[USA].Children, [Geography].[All Geography]} ON ROWS FROM SALES WHERE ([Time].[2024])";

  private SalesData() {
  }

  /** Sales and Cost on columns; the states and the total on rows; the year 2024 on the slicer. */
  public static OLAPDataSet cube() throws OLAPException {
    Metadata cube = new Metadata("SALES");
    Hierarchy geo = cube.addHierarchy("Geography", new String[] {"Country", "State"});
    Member usa = geo.addMember(null, "USA", "United States");
    Hierarchy time = cube.addHierarchy("Time", new String[] {"Year"});
    Member year = time.addMember(null, "2024", "2024");
    Hierarchy measures = cube.addMeasures(new String[] {"Sales", "Cost"});
    OLAPDataSet ds = new OLAPDataSet(cube);
    ds.setQueryStatement(QUERY);
    Axis columns = ds.addAxis();
    columns.addTuple(new Member[] {measures.findMember("Sales")});
    columns.addTuple(new Member[] {measures.findMember("Cost")});
    Axis rows = ds.addAxis();
    Object[] cells = new Object[2 * (STATES.length + 1)];
    double sales = 0;
    double cost = 0;
    for (int i = 0; i < STATES.length; i++) {
      rows.addTuple(new Member[] {geo.addMember(usa, STATES[i], STATES[i])});
      cells[2 * i] = Double.valueOf(SALES[i]);
      cells[2 * i + 1] = Double.valueOf(COST[i]);
      sales += SALES[i];
      cost += COST[i];
    }
    rows.addTuple(new Member[] {geo.getAllMember()});
    cells[2 * STATES.length] = Double.valueOf(sales);
    cells[2 * STATES.length + 1] = Double.valueOf(cost);
    ds.setCells(cells);
    ds.getSlicer().addTuple(new Member[] {year});
    return ds;
  }

  /** The states and their sales. */
  public static TableModel table() {
    DefaultTableModel table = new DefaultTableModel(new Object[] {"State", "Sales"}, 0) {
      public Class getColumnClass(int column) {
        return column == 0 ? String.class : Double.class;
      }
    };
    for (int i = 0; i < STATES.length; i++) {
      table.addRow(new Object[] {STATES[i], Double.valueOf(SALES[i])});
    }
    return table;
  }
}
