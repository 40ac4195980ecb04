/*
 * Builds a sales cube from eight fact rows in the process-wide OLAPServer, then describes the same
 * cube to the query services through an information map and asks them for a query of product lines
 * and years against sales and units. The cube must be on the server before the connector runs the
 * query, and it is removed at the end. The map is built in dependency order: its data source, then
 * the dimensions and measures, then data items over them. A DataSelection over those items gets
 * its generated MDX printed, and its result set is printed as a text grid.
 */
package com.ralnoro.examples;

import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution2.ResultSetInterface;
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
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The query services in memory: a cube of sales facts on the OLAP server stand-in, an information
 * map over it and a query of product lines by year. The query services plan the query (OLAPStrategy,
 * whose MDX comes from olapv2.MDXGeneration) and run it on the stand-in, which answers from the facts.
 */
public class QueryServicesExample {

  /**
   * The one name given to the server's cube, the map's data source and every OMA dimension and
   * measure, so that all of them refer to the same cube.
   */
  private static final String CUBE = "EXAMPLE_SALES";

  /** Year, quarter, product line, product, sales, units. */
  private static final Object[][] FACTS = {
    {"2023", "Q1", "Camping", "Tent", 1200, 6}, {"2023", "Q2", "Camping", "Stove", 300, 10},
    {"2023", "Q3", "Climbing", "Rope", 450, 9}, {"2023", "Q4", "Climbing", "Harness", 640, 8},
    {"2024", "Q1", "Camping", "Tent", 1400, 7}, {"2024", "Q2", "Climbing", "Rope", 500, 10},
    {"2024", "Q3", "Camping", "Stove", 330, 11}, {"2024", "Q4", "Climbing", "Harness", 720, 9},
  };

  public static void main(String[] args) throws Exception {
    // the cube and its fact rows, on the OLAP server stand-in
    Cube cube = new Cube(CUBE);
    // Hierarchies and measures are added in the column order of each fact row: Time's two levels,
    // Product's two levels, then Sales and Units.
    cube.addHierarchy("Time", "Time", new String[] {"Year", "Quarter"});
    cube.addHierarchy("Product", "Product", new String[] {"Line", "Product"});
    // With SUM, Camping in 2023 adds Tent 1200 and Stove 300 to 1500 sales and 6 and 10 to 16
    // units.
    cube.addMeasure("Sales", "SUM", "#,##0");
    cube.addMeasure("Units", "SUM", "#,##0");
    System.out.println("Fact rows of cube " + CUBE + " (year, quarter, line, product, sales, units):");
    for (int i = 0; i < FACTS.length; i++) {
      cube.addRow(FACTS[i]);
      System.out.println("  " + Arrays.asList(FACTS[i]));
    }
    // The cube is registered before the connector queries it, and it is removed again after the
    // results are printed.
    OLAPServer.getInstance().addCube(cube);

    // the information map: the cube as a data source, one data item for each hierarchy and measure
    InformationMapImpl map = new InformationMapImpl(new SessionContext("example"),
        IntelligentQueryMetadataServiceFactory.newService());
    map.setLabel("Sales");
    map.setBriefMap(new BriefInformationMapImpl("Sales", "Sales by product and time", "A0000001.M0000001",
        new PathUrl("SBIP://Foundation/Shared Data/Sales(InformationMap)"), StructureOfData.OLAP));
    // The cast is needed because addDimension and addMeasure are called on DataSourceCubeImpl.
    DataSourceCubeImpl source = (DataSourceCubeImpl) map.newDataSourceCube(CUBE);
    map.addDataSource(source);
    // Each helper call also adds its dimension to the source, and it returns the hierarchy that
    // the data items use as their expression.
    OMAHierarchy time = hierarchy(source, "Time", new String[] {"Year", "Quarter"});
    OMAHierarchy product = hierarchy(source, "Product", new String[] {"Line", "Product"});
    source.addDimension(new OMADimension(CUBE, "Measures", 1));
    OMAMeasure sales = new OMAMeasure(CUBE, "Sales", "COMMA12.");
    OMAMeasure units = new OMAMeasure(CUBE, "Units", "COMMA12.");
    source.addMeasure(sales);
    source.addMeasure(units);

    // the query: product lines and years on the rows, sales and units on the columns
    DataSelection query = DataSelectionFactory.newDataSelection(map);
    // Each item is created and added to the map before the query takes it, and its role puts it on
    // the rows or the columns.
    query.addResultItem(item(map, "Product line", product), Role.ROW);
    query.addResultItem(item(map, "Year", time), Role.ROW);
    query.addResultItem(item(map, "Sales", sales), Role.COLUMN);
    query.addResultItem(item(map, "Units", units), Role.COLUMN);

    QueryConnector connector = new QueryConnector();
    System.out.println();
    System.out.println("MDX generated for the query:");
    // The generated query text is printed without its surrounding whitespace.
    System.out.println(connector.getPhysicalQuery(query).trim());

    // Results come back as a map for the whole list of queries, so the one result set is looked up
    // by the query's ID.
    Map results = connector.retrieveQueryResultMap(Collections.singletonList(query));
    OLAPDataSetInterface data = (OLAPDataSetInterface) ((ResultSetInterface) results.get(query.getID())).getResultSet();
    System.out.println();
    System.out.println("Rows answered by the OLAP server stand-in:");
    print(data);
    connector.close(null);
    OLAPServer.getInstance().removeCube(CUBE);
  }

  /**
   * Builds a dimension with a single hierarchy of the same name, with levels added top down, as
   * "Year" over "Quarter".
   */
  private static OMAHierarchy hierarchy(DataSourceCubeImpl source, String name, String[] levels) {
    OMADimension dimension = new OMADimension(CUBE, name, 0);
    OMAHierarchy hierarchy = new OMAHierarchy(name);
    dimension.addHierarchy(hierarchy);
    for (int i = 0; i < levels.length; i++) {
      hierarchy.addLevel(levels[i]);
    }
    source.addDimension(dimension);
    return hierarchy;
  }

  /**
   * The label is set through AbstractModelItem, and the item is added to the map so that the query
   * can use it.
   */
  private static DataItem item(InformationMapImpl map, String label, ExpressionInterface expression) throws Exception {
    DataItem item = map.newDataItem();
    item.setExpression(expression);
    ((AbstractModelItem) item).setLabel(label);
    map.addBusinessItem(item);
    return item;
  }

  /** One line for each row tuple: its members' labels, then the formatted cells of the columns. */
  private static void print(OLAPDataSetInterface data) throws Exception {
    ResultSetMetadataInterface axes = data.getResultSetMetadata();
    // Axis 0 gives the column tuples and axis 1 the row tuples, and their counts size the grid.
    TupleInterface[] columns = axes.getTuples(0, 0, -1);
    TupleInterface[] rows = axes.getTuples(1, 0, -1);
    StringBuilder header = new StringBuilder();
    // The header starts with an empty 24-wide field so that its column labels line up over the
    // cells, after the row labels.
    header.append(String.format("  %-24s", ""));
    for (int c = 0; c < columns.length; c++) {
      header.append(String.format("%10s", labels(columns[c])));
    }
    System.out.println(header);
    for (int r = 0; r < rows.length; r++) {
      StringBuilder line = new StringBuilder();
      line.append(String.format("  %-24s", labels(rows[r])));
      // Cells are read row by row: with two columns, row 3 spans indexes 6 to 7 inclusive.
      String[] cells = data.getFormattedCells(r * columns.length, (r + 1) * columns.length - 1);
      for (int c = 0; c < cells.length; c++) {
        line.append(String.format("%10s", cells[c]));
      }
      System.out.println(line);
    }
  }

  private static String labels(TupleInterface tuple) throws Exception {
    TupleElementInterface[] elements = tuple.getElements(0, -1);
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < elements.length; i++) {
      // The separator goes only between labels, so a two-member tuple prints as "first / second".
      out.append(i > 0 ? " / " : "").append(elements[i].getLabel());
    }
    return out.toString();
  }
}
