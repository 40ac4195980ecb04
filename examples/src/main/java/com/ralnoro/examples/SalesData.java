package com.ralnoro.examples;

import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.BriefInformationMapImpl;
import com.ralnoro.iquery.metadata.business.impl.DataSourceCubeImpl;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAMeasure;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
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
 * an OLAP data set (the result of the query below, sliced by the year), as
 * a table of state names and sales, and as a cube of the OLAP server
 * stand-in (the states in their regions, each member with the id of its
 * region on the map) with an information map and a query over it.
 */
public final class SalesData {

  /** State names (as the map service knows them), sales and cost. */
  static final String[] STATES = {"Colorado", "New Mexico", "Utah", "Wyoming"};
  static final double[] SALES = {420, 180, 260, 90};
  static final double[] COST = {250, 120, 170, 70};

  static final String QUERY = "SELECT {[Measures].[Sales], [Measures].[Cost]} ON COLUMNS, "
      + "{[Geography].[USA].Children, [Geography].[All Geography]} ON ROWS FROM SALES WHERE ([Time].[2024])";

  /** The region of each state, for the cube of the OLAP server. */
  static final String[] REGIONS = {"Four Corners", "Four Corners", "Four Corners", "High Plains"};

  /** The cube of the OLAP server stand-in. */
  static final String CUBE = "SALES_BY_STATE";

  /** The member property that holds the id of a member's region on the map. */
  static final String SPATIAL_ID = "SAS_SPATIAL_ID";

  private static boolean cubeAdded;

  private SalesData() {
  }

  /**
   * Adds the cube to the OLAP server stand-in (once): Geography (Region,
   * State), Sales and Cost. The id of a member on the map is its name.
   */
  static synchronized void addCube() {
    if (cubeAdded) {
      return;
    }
    Cube cube = new Cube(CUBE);
    Cube.Hierarchy geography = cube.addHierarchy("Geography", "Geography", new String[] {"Region", "State"});
    cube.addMeasure("Sales", "SUM", "#,##0");
    cube.addMeasure("Cost", "SUM", "#,##0");
    for (int i = 0; i < STATES.length; i++) {
      cube.addRow(new Object[] {REGIONS[i], STATES[i], Double.valueOf(SALES[i]), Double.valueOf(COST[i])});
      geography.getLevel("Region").setMemberProperty(SPATIAL_ID, REGIONS[i], REGIONS[i]);
      geography.getLevel("State").setMemberProperty(SPATIAL_ID, STATES[i], STATES[i]);
    }
    OLAPServer.getInstance().addCube(cube);
    cubeAdded = true;
  }

  /**
   * A query of an information map over the cube: the regions (the Geography
   * hierarchy) on the rows, Sales and Cost on the columns. Each call makes a
   * query of its own, since navigating the result changes the query.
   */
  public static BusinessQueryToOLAPDataSetAdapter query() throws Exception {
    addCube();
    InformationMapImpl map = new InformationMapImpl(new SessionContext("sales"), IntelligentQueryMetadataServiceFactory.newService());
    map.setLabel("Sales by state");
    map.setBriefMap(new BriefInformationMapImpl("Sales by state", "Sales and cost by region and state", "A0000001.M0000002",
        new PathUrl("SBIP://Foundation/Shared Data/Sales by state(InformationMap)"), StructureOfData.OLAP));
    DataSourceCubeImpl source = (DataSourceCubeImpl) map.newDataSourceCube(CUBE);
    map.addDataSource(source);
    OMADimension dimension = new OMADimension(CUBE, "Geography", 0);
    OMAHierarchy geography = new OMAHierarchy("Geography");
    dimension.addHierarchy(geography);
    geography.addLevel("Region");
    geography.addLevel("State");
    source.addDimension(dimension);
    source.addDimension(new OMADimension(CUBE, "Measures", 1));
    OMAMeasure sales = new OMAMeasure(CUBE, "Sales", "COMMA12.");
    OMAMeasure cost = new OMAMeasure(CUBE, "Cost", "COMMA12.");
    source.addMeasure(sales);
    source.addMeasure(cost);
    DataSelection query = DataSelectionFactory.newDataSelection(map);
    query.addResultItem(item(map, "Geography", geography), Role.ROW);
    query.addResultItem(item(map, "Sales", sales), Role.COLUMN);
    query.addResultItem(item(map, "Cost", cost), Role.COLUMN);
    return new BusinessQueryToOLAPDataSetAdapter(query);
  }

  private static DataItem item(InformationMapImpl map, String label, ExpressionInterface expression) throws Exception {
    DataItem item = map.newDataItem();
    item.setExpression(expression);
    ((AbstractModelItem) item).setLabel(label);
    map.addBusinessItem(item);
    return item;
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
