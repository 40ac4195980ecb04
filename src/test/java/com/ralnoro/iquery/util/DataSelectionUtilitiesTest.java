/*
 * Builds two small tables through a JDBC connection, describes them as in-memory metadata in an
 * information map, runs a summing query whose rows are written to the table DSU_SUMMARY, and keeps
 * a query that reads that table back in s_summary. The first two tests derive new queries from
 * s_summary with DataSelectionUtilities, joining REGIONS on its REGION column either to sort by
 * the ranking or to add it, and compare the rows QueryRows returns. The third test registers a
 * cube with OLAPServer, describes it again as OMA dimensions, a hierarchy and a measure, and
 * checks the OLAP names BusinessQueryOLAPUtil gives for items over them. The static fields are
 * filled once by setUp and shared by the tests; the first test sets a sort direction on the shared
 * s_ranking item.
 */
package com.ralnoro.iquery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.QueryRows;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution.instructions.ExecutionContext;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.impl.DataSourceCubeImpl;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.SASLibrary;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAMeasure;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.strategies.sas.oma.relational.subqueries.RelationalDataSelectionProcessor;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.workspace.WorkspaceServer;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Queries derived from others by DataSelectionUtilities (read back from the table a query wrote, sorted
 * or widened through a join with another table), run on the workspace server stand-in; and the OLAP names
 * of a cube's items (BusinessQueryOLAPUtil).
 */
public class DataSelectionUtilitiesTest {

    /**
     * One metadata service and one session create each information map in this class.
     */
    private static final IntelligentQueryMetadataServiceInterface SERVICE = IntelligentQueryMetadataServiceFactory.newService();
    private static final SessionContext SESSION = new SessionContext("tester");

    /**
     * The REGIONS source that both join tests use as the table joined to the summary.
     */
    private static DataSourceTable s_regions;
    /**
     * Item over REGIONS.RANKING; the join tests add it to the summary query, and the first test
     * also sorts by it.
     */
    private static DataItem s_ranking;
    /**
     * Query over the written table DSU_SUMMARY, with the items of the original summing query.
     */
    private static DataSelection s_summary;

    /**
     * Tables ORDERS (REGION, AMOUNT) and REGIONS (REGION, RANKING); the amounts summed by region are written
     * to WORK.DSU_SUMMARY and read back by the query s_summary.
     */
    @BeforeAll
    public static void setUp() throws Exception {
        // The connection serves only the table setup below and is closed before the metadata is
        // built.
        Connection c = WorkspaceServer.getInstance().getConnection();
        Statement s = c.createStatement();
        // The schema is created only if missing, and the tables are dropped before they are
        // created, so setUp can run again against the same database.
        s.execute("CREATE SCHEMA IF NOT EXISTS DSULIB");
        s.execute("DROP TABLE IF EXISTS DSULIB.ORDERS");
        s.execute("DROP TABLE IF EXISTS DSULIB.REGIONS");
        s.execute("CREATE TABLE DSULIB.ORDERS (REGION VARCHAR(10), AMOUNT DOUBLE)");
        // Summed by region these rows give East 10 + 5 = 15, West 30 and North 7, the values the
        // first test reads back.
        s.execute("INSERT INTO DSULIB.ORDERS VALUES ('East', 10), ('West', 30), ('East', 5), ('North', 7)");
        s.execute("CREATE TABLE DSULIB.REGIONS (REGION VARCHAR(10), RANKING DOUBLE)");
        // The rankings order the regions West (3), East (2), North (1) when sorted descending.
        s.execute("INSERT INTO DSULIB.REGIONS VALUES ('East', 2), ('West', 3), ('North', 1)");
        s.close();
        c.close();

        InformationMap map = SERVICE.newInformationMap(SESSION, Locale.US);
        // The library takes the same name as the schema created above, so the tables it describes
        // are those just filled.
        SASLibrary library = InMemoryFactory.getInstance().newSASLibrary("DSULIB", "/data", "BASE", "");
        // ORDERS gets the numeric column AMOUNT and REGIONS the numeric column RANKING; both share
        // the character column REGION used for the join.
        DataSourceTable orders = table(map, library, "ORDERS", "AMOUNT");
        s_regions = table(map, library, "REGIONS", "RANKING");
        DataItem region = item(map, "Region", orders.getColumnWithSasName("REGION"));
        DataItem amount = item(map, "Amount", orders.getColumnWithSasName("AMOUNT"));
        // SUM as aggregation together with aggregate usage makes the query total AMOUNT per REGION
        // rather than list each order.
        amount.setAggregationType(ServerProperties.getDefault().getFunctionByID("SUM"));
        amount.setUsage(DataItemActionType.USAGE_AGGREGATE);
        s_ranking = item(map, "Ranking", s_regions.getColumnWithSasName("RANKING"));
        DataSelection original = DataSelectionFactory.newDataSelection(map);
        original.addResultItem(region, Role.COLUMN);
        original.addResultItem(amount, Role.COLUMN);
        // The result set IDs name the two result columns of the query.
        region.setResultSetID("REGION");
        amount.setResultSetID("AMOUNT");

        // The relational strategy turns the query into instructions; the temporary table name on
        // the context is where execute writes the rows.
        ExecutionInstructionInterface write = new RelationalDataSelectionProcessor.Strategy().createInstructions(original, null);
        ExecutionContext context = new ExecutionContext(null);
        context.setTemporaryTableName("DSU_SUMMARY");
        write.setExecutionContext(context);
        write.execute();
        // Only the written table is needed, so the result is closed at once.
        context.getResult().close();

        // A separate map holding one table without columns gives getPhysicalTableAccessPath a map
        // to resolve the WORK library from; that access path then lets
        // getDataSelectionForPhysicalTable build s_summary over DSU_SUMMARY.
        InformationMap tempMap = SERVICE.newInformationMap(SESSION, Locale.US);
        InMemoryTable anyTable = InMemoryFactory.getInstance().newTable();
        anyTable.setLabel("ANY");
        anyTable.setColumns(new ArrayList());
        tempMap.addDataSource(tempMap.newDataSourceTable(new AccessPathToRelationalData(), anyTable));
        AccessPathToRelationalData work = DataSelectionUtilities.getPhysicalTableAccessPath(tempMap, "WORK");
        s_summary = DataSelectionUtilities.getDataSelectionForPhysicalTable(SERVICE, original, work, "DSU_SUMMARY");
    }

    /**
     * Describes a two-column table: REGION as character of length 10 and the given numeric column
     * of length 8, reached through the library's access path, and adds it to the map.
     */
    private static DataSourceTable table(InformationMap map, SASLibrary library, String name, String number) throws Exception {
        InMemoryTable table = InMemoryFactory.getInstance().newTable();
        table.setLabel(name);
        table.setColumns(Arrays.asList(new InMemoryColumn("REGION", "C", 10, null), new InMemoryColumn(number, "N", 8, null)));
        DataSourceTable source = map.newDataSourceTable(new AccessPathToRelationalData(null, library), table);
        map.addDataSource(source);
        return source;
    }

    /**
     * Makes a labelled data item over the expression and adds it to the map's business items,
     * returning it for further settings.
     */
    private static DataItem item(InformationMap map, String label, ExpressionInterface expression) throws Exception {
        DataItem item = map.newDataItem();
        item.setLabel(label);
        item.setExpression(expression);
        map.addBusinessItem(item);
        return item;
    }

    @Test
    public void readsResultsBackFromTheirTableAndSortsThemThroughAJoin() throws Exception {
        // The rows read back hold the per-region sums worked out from the ORDERS rows in setUp.
        assertEquals(Arrays.asList("East 15.0", "North 7.0", "West 30.0"), QueryRows.of(s_summary));
        // The sort direction must be set before the derived query is built, so that it orders by
        // ranking 3, 2, 1.
        s_ranking.setSortDirection(DataItemActionType.SORT_DESCENDING);
        // The single-column list names REGION as the column of REGIONS that joins the summary
        // rows.
        DataSelection sorted = DataSelectionUtilities.getDataSelectionSortedByItems(s_summary, Arrays.asList(s_ranking), s_regions,
                Arrays.asList(s_regions.getColumnWithSasName("REGION")));
        String sql = new QueryConnector().getPhysicalQuery(sorted);
        // The message argument shows the generated SQL when the check fails.
        assertTrue(sql.contains(" left join "), sql);
        // The sorted query's rows show each region with its ranking, in descending ranking order.
        assertEquals(Arrays.asList("West 3.0", "East 2.0", "North 1.0"), QueryRows.of(sorted));
        // The derived query reads from the WORK library, the library of the written summary table.
        assertEquals("WORK", DataSelectionUtilities.getTempLibname(sorted));
    }

    @Test
    public void extraItemsComeThroughTheJoinToo() throws Exception {
        // Adds RANKING to the summary query through the same join on REGION, without sorting.
        DataSelection wider = DataSelectionUtilities.getDataSelectionWithExtraItems(s_summary, Arrays.asList(s_ranking), s_regions,
                Arrays.asList(s_regions.getColumnWithSasName("REGION")));
        List rows = QueryRows.of(wider);
        // Sorting in natural order makes the comparison independent of the order in which the
        // query returns rows.
        rows.sort(null);
        assertEquals(Arrays.asList("East 2.0", "North 1.0", "West 3.0"), rows);
    }

    @Test
    public void namesTheOLAPObjectsOfCubeItems() throws Exception {
        // The cube has one hierarchy Geography with levels Region then State and one SUM measure
        // Sales; it is removed in the finally block.
        String cubeName = "DSU_CUBE";
        Cube cube = new Cube(cubeName);
        cube.addHierarchy("Geography", "Geography", new String[] { "Region", "State" });
        cube.addMeasure("Sales", "SUM", "8.2");
        OLAPServer.getInstance().addCube(cube);
        try {
            InformationMapImpl map = (InformationMapImpl) SERVICE.newInformationMap(SESSION, Locale.US);
            DataSourceCubeImpl source = (DataSourceCubeImpl) map.newDataSourceCube(cubeName);
            map.addDataSource(source);
            // The OMA metadata describes the same cube: a geographic dimension holding the
            // hierarchy and its two levels, a measures dimension and the Sales measure.
            OMADimension geography = new OMADimension(cubeName, "Geography", Dimension.TYPE_GEOGRAPHIC);
            OMAHierarchy hierarchy = new OMAHierarchy("Geography");
            geography.addHierarchy(hierarchy);
            hierarchy.addLevel("Region");
            hierarchy.addLevel("State");
            source.addDimension(geography);
            source.addDimension(new OMADimension(cubeName, "Measures", Dimension.TYPE_MEASURE));
            OMAMeasure sales = new OMAMeasure(cubeName, "Sales", "8.2");
            source.addMeasure(sales);
            DataItem where = item(map, "Geography", hierarchy);
            DataItem howMuch = item(map, "Sales", sales);

            assertEquals(cubeName, BusinessQueryOLAPUtil.getCubeName(map, where));
            assertEquals("Geography", BusinessQueryOLAPUtil.getDimensionName(map, where));
            // The hierarchy name is bracketed as dimension, then hierarchy.
            assertEquals("[Geography].[Geography]", BusinessQueryOLAPUtil.getHierarchyName(map, where));
            // The expression selects the members of the hierarchy's first level, Region.
            assertEquals("[Geography].[Region].MEMBERS", BusinessQueryOLAPUtil.buildOLAPExpression(where,
                    BusinessQueryOLAPUtil.getMetadataInterface(map)));
            assertEquals(3, BusinessQueryOLAPUtil.getDimensionType(map, hierarchy));
            // The hierarchy's item lies outside the measures dimension, while the measure's item
            // at the end lies inside it.
            assertFalse(BusinessQueryOLAPUtil.isInMeasureDimension(map, where));

            assertEquals("[Measures].[Sales]", BusinessQueryOLAPUtil.getMeasureName(map, howMuch));
            assertEquals(2, BusinessQueryOLAPUtil.getDimensionType(map, sales));
            assertTrue(BusinessQueryOLAPUtil.isInMeasureDimension(map, howMuch));
        } finally {
            // Removing the cube in finally keeps it from staying registered with OLAPServer when
            // an assertion fails.
            OLAPServer.getInstance().removeCube(cubeName);
        }
    }
}
