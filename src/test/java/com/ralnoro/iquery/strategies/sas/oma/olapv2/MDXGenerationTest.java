/*
 * Builds a six-row OLAP cube and a matching information map, and tests the MDX that OLAPStrategy
 * and MDXGeneration write for queries over it, running each query on the OLAP server. The cube's
 * facts give these totals used throughout: East sells 10 + 20 + 15 = 45 with 15 units, West sells
 * 30 + 40 + 25 = 95 with 3 units, for 140 in all. The s_geography item is shared, and tests add
 * steps and sort directions to it, so regionsBySales() clears them before each query. The public
 * fields and helpers are also used by OLAPFilterExpressionsTest.
 */
package com.ralnoro.iquery.strategies.sas.oma.olapv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.MDXResult;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.execution.instructions.ExecutionBlock;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.execution.instructions.MDXInstruction;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.BriefInformationMapImpl;
import com.ralnoro.iquery.metadata.business.impl.DataSourceCubeImpl;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.olap.SlicerFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAMeasure;
import com.ralnoro.iquery.strategies.sas.oma.olap.OLAPStrategy;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Queries built in memory over an OLAP cube; the MDX that MDXGeneration writes for them runs on the
 * OLAP server stand-in, whose answers are checked against the cube's fact rows.
 */
public class MDXGenerationTest {

    /**
     * Public so other test classes build queries and MDX against the same cube.
     */
    public static final String CUBE = "MDX_GENERATION_TEST";

    /**
     * The shared map; every item() and filter item any test makes is registered here and stays for
     * the run.
     */
    public static InformationMapImpl s_map;
    public static DataItem s_time;
    public static DataItem s_geography;
    public static DataItem s_sales;
    /**
     * Private, unlike the other items; used only to rank by a measure that the query does not
     * show.
     */
    private static DataItem s_units;

    @BeforeAll
    public static void setUp() throws Exception {
        Cube cube = new Cube(CUBE);
        cube.addHierarchy("Time", "Time", new String[] { "Year", "Quarter" });
        cube.addHierarchy("Geography", "Geography", new String[] { "Region", "State" });
        cube.addMeasure("Sales", "SUM", "8.2");
        cube.addMeasure("Units", "SUM", "8.");
        // Each row gives Year, Quarter, Region, State, Sales and Units. East has 15 units against
        // West's 3, so ranking by Units reverses the ranking by Sales.
        Object[][] rows = {
            { "2001", "Q1", "East", "NY", 10, 5 }, { "2001", "Q2", "East", "NY", 20, 5 }, { "2001", "Q3", "West", "CA", 30, 1 },
            { "2001", "Q4", "West", "CA", 40, 1 }, { "2002", "Q1", "East", "NJ", 15, 5 }, { "2002", "Q2", "West", "CA", 25, 1 },
        };
        for (int i = 0; i < rows.length; i++)
            cube.addRow(rows[i]);
        OLAPServer.getInstance().addCube(cube);

        // The brief map carries the ID and path that the permission test sets rights on.
        s_map = new InformationMapImpl(new SessionContext("tester"), IntelligentQueryMetadataServiceFactory.newService());
        s_map.setLabel("Sales");
        s_map.setBriefMap(new BriefInformationMapImpl("Sales", "Sales by region and time", "A0000001.M0000001",
                new PathUrl("SBIP://Foundation/Shared Data/Sales(InformationMap)"), StructureOfData.OLAP));
        DataSourceCubeImpl source = (DataSourceCubeImpl) s_map.newDataSourceCube(CUBE);
        s_map.addDataSource(source);
        // The Time and Geography dimensions are typed 0 and the measures dimension 1.
        OMADimension time = new OMADimension(CUBE, "Time", 0);
        OMAHierarchy timeHierarchy = new OMAHierarchy("Time");
        time.addHierarchy(timeHierarchy);
        timeHierarchy.addLevel("Year");
        timeHierarchy.addLevel("Quarter");
        OMADimension geography = new OMADimension(CUBE, "Geography", 0);
        OMAHierarchy geographyHierarchy = new OMAHierarchy("Geography");
        geography.addHierarchy(geographyHierarchy);
        geographyHierarchy.addLevel("Region");
        geographyHierarchy.addLevel("State");
        OMAMeasure sales = new OMAMeasure(CUBE, "Sales", "8.2");
        OMAMeasure units = new OMAMeasure(CUBE, "Units", "8.");
        source.addDimension(time);
        source.addDimension(geography);
        source.addDimension(new OMADimension(CUBE, "Measures", 1));
        source.addMeasure(sales);
        source.addMeasure(units);
        // The hierarchy items stand for their hierarchies; unless filtered, a query shows the top
        // level, Year or Region.
        s_time = item("Time", timeHierarchy);
        s_geography = item("Geography", geographyHierarchy);
        s_sales = item("Sales", sales);
        s_units = item("Units", units);
    }

    @AfterAll
    public static void tearDown() {
        OLAPServer.getInstance().removeCube(CUBE);
    }

    /**
     * Creates and registers an item in s_map; the label is set through AbstractModelItem, so the
     * cast assumes the map's items extend it.
     */
    public static DataItem item(String label, ExpressionInterface expression) throws Exception {
        DataItem item = s_map.newDataItem();
        item.setExpression(expression);
        ((AbstractModelItem) item).setLabel(label);
        s_map.addBusinessItem(item);
        return item;
    }

    /** Regions on the rows, sales on the columns; the geography item's steps are reset. */
    private static DataSelection regionsBySales() throws Exception {
        // Clears the steps and sort of the shared geography item, since a test that fails partway,
        // or a test that sets them, would otherwise affect the next query.
        s_geography.setSteps(new ArrayList());
        s_geography.setSortDirection(DataItemActionType.SORT_NONE);
        DataSelection ds = DataSelectionFactory.newDataSelection(s_map);
        ds.addResultItem(s_geography, Role.ROW);
        ds.addResultItem(s_sales, Role.COLUMN);
        return ds;
    }

    /**
     * Plans the query with OLAPStrategy and returns the MDX of the block's last instruction, which
     * is the MDX instruction.
     */
    public static String mdx(DataSelection ds) throws Exception {
        ExecutionInstructionInterface[] steps = ((ExecutionBlock) new OLAPStrategy().createInstructions(ds, null)).getInstructions();
        return ((MDXInstruction) steps[steps.length - 1]).getMDX();
    }

    private static MDXResult run(String mdx) throws Exception {
        return OLAPServer.getInstance().executeMDX(mdx);
    }

    /**
     * Axis 1 is the row axis, and member picks a position within a crossjoined tuple.
     */
    private static String rowName(MDXResult r, int row, int member) {
        return r.getAxis(1).getTuple(row)[member].getName();
    }

    /**
     * Cells are indexed row by row: with c columns, row r's column k is at r * c + k.
     */
    private static double cell(MDXResult r, int i) {
        return ((Number) r.getCell(i)).doubleValue();
    }

    /**
     * The regions are listed with the MEMBERS of the Region level, and Sales is on the columns.
     */
    @Test
    public void writesTheAxesOfTheQuery() throws Exception {
        String mdx = mdx(regionsBySales());
        assertTrue(mdx.contains("[Geography].[Region].MEMBERS"), mdx);
        assertTrue(mdx.contains("[Measures].[Sales]"), mdx);
        MDXResult r = run(mdx);
        assertEquals(2, r.getAxis(1).getTupleCount());
        assertEquals("East", rowName(r, 0, 0));
        // One column, so cell 0 is East's 45 and cell 1 is West's 95.
        assertEquals(45, cell(r, 0));
        assertEquals(95, cell(r, 1));
    }

    /**
     * Two row items on one axis are joined into one set of tuples.
     */
    @Test
    public void crossJoinsTheItemsOfAnAxis() throws Exception {
        DataSelection ds = regionsBySales();
        ds.addResultItem(s_time, Role.ROW);
        String mdx = mdx(ds);
        assertTrue(mdx.contains("CROSSJOIN("), mdx);
        MDXResult r = run(mdx);
        // 2 regions × 2 years = 4 tuples, each with a fact row.
        assertEquals(4, r.getAxis(1).getTupleCount());
        // Row 1 is East in the second year, whose only fact is 15.
        assertEquals("2002", rowName(r, 1, 1));
        assertEquals(15, cell(r, 1));
    }

    /**
     * Three filters run one after another, each on a fresh regionsBySales(), so each query carries
     * just that one step.
     */
    @Test
    public void appliesRankMemberAndDataFilters() throws Exception {
        DataSelection ds = regionsBySales();
        // Top 1 by Sales keeps the region with the higher total, West (95).
        s_geography.addStep(new DataItemRankFilter(DataItemRankFilter.TOP, DataItemRankFilter.COUNT, 1,
                new ArrayList(Arrays.asList(new Object[] { s_sales }))));
        MDXResult r = run(mdx(ds));
        assertEquals(1, r.getAxis(1).getTupleCount());
        assertEquals("West", rowName(r, 0, 0));

        // Clears the rank step before the member filter is added.
        ds = regionsBySales();
        s_geography.addStep(new DataItemMemberFilter(new String[] { "[Geography].[East]" }, DataItemMemberFilter.TYPE_MEMBERS));
        r = run(mdx(ds));
        assertEquals(1, r.getAxis(1).getTupleCount());
        assertEquals("East", rowName(r, 0, 0));

        ds = regionsBySales();
        // Sales < 50 is written as a FILTER on the set: East's 45 passes, West's 95 does not.
        DataItemDataBasedFilter filter = new DataItemDataBasedFilter();
        filter.setLeftExpression(new ArrayList(Arrays.asList(new Object[] { s_sales })));
        filter.setOperator(ComparisonOperator.COMPARE_LT);
        filter.setRightExpression(new ArrayList(Arrays.asList(new Object[] { new ConstantExpression("50", 2) })));
        s_geography.addStep(filter);
        String mdx = mdx(ds);
        assertTrue(mdx.contains("FILTER("), mdx);
        r = run(mdx);
        assertEquals(1, r.getAxis(1).getTupleCount());
        assertEquals(45, cell(r, 0));
    }

    /**
     * The rank measure need not be on the columns: by Units, East (15) beats West (3), though West
     * has more Sales.
     */
    @Test
    public void ranksByAMeasureTheQueryDoesNotShow() throws Exception {
        DataSelection ds = regionsBySales();
        s_geography.addStep(new DataItemRankFilter(DataItemRankFilter.TOP, DataItemRankFilter.COUNT, 1,
                new ArrayList(Arrays.asList(new Object[] { s_units }))));
        MDXResult r = run(mdx(ds));
        assertEquals(1, r.getAxis(1).getTupleCount());
        assertEquals("East", rowName(r, 0, 0));
    }

    /**
     * ALLTOTAL on the rows adds one total row after the two regions.
     */
    @Test
    public void showsTheTotalOfTheRowsOnce() throws Exception {
        DataSelection ds = regionsBySales();
        ds.setTotalType("ALLTOTAL", Role.ROW);
        MDXResult r = run(mdx(ds));
        // Third row is the total: 45 + 95 = 140.
        assertEquals(3, r.getAxis(1).getTupleCount());
        assertEquals(140, cell(r, 2));
    }

    /** A share of the grand total on rows with their total: the grand total is the All member's value, the total rows are not added to it. */
    @Test
    public void sharesOfTheGrandTotalCountTheTotalOnce() throws Exception {
        // Adds a share-of-grand-total column beside Sales, so each row has two cells.
        DataSelection ds = regionsBySales();
        ds.addResultItem(item("Share of all", new FractionOfTotalExpression(s_sales, s_sales,
                FractionOfTotalExpression.DENOMINATOR_GRAND_TOTAL)), Role.COLUMN);
        ds.setTotalType("ALLTOTAL", Role.ROW);
        MDXResult r = run(mdx(ds));
        int last = r.getAxis(1).getTupleCount() - 1;
        // The last row is the total row; its Sales cell at 2 × last is 140, the All member's
        // value.
        assertEquals(140, cell(r, 2 * last));
        // Its share is 140 / 140 = 1, which shows the grand total was not counted twice.
        assertEquals(1, cell(r, 2 * last + 1), 1e-9);
    }

    /** The axis sorted by a measure, ranked from the bottom, under a slicer: all set by the caller on the query. */
    @Test
    public void sortsRanksAndSlicesTheAxisAsTheQuerySays() throws Exception {
        // The sort, rank and slicer are all set on the query's row axis, not on the items.
        DataSelection ds = regionsBySales();
        ds.setSortCriteria(Arrays.asList(s_sales), Role.ROW);
        ds.setSortDirection(Role.ROW, BusinessQueryActionType.SORT_DESCENDING);
        // A bottom-1 rank by Sales, wrapped in the ORDER that sorts descending with BDESC.
        ds.setSteps(new ArrayList(Arrays.asList(new BusinessQueryRankFilter(DataItemRankFilter.BOTTOM, DataItemRankFilter.COUNT, 1,
                new ArrayList(Arrays.asList(s_sales))))), Role.ROW);
        // The slicer restricts the query to the first year, through the WHERE clause.
        SlicerFilterExpression slicer = new SlicerFilterExpression();
        slicer.setWhatToCompare(s_time);
        slicer.setMemberNames(Arrays.asList(new ConstantExpression("[Time].[2001]", ExpressionInterface.TYPE_CHARACTER)));
        FilterItem year = s_map.newFilterItem();
        year.setLabel("2001");
        year.setExpression(slicer);
        s_map.addBusinessItem(year);
        ds.setFilters(new ArrayList(Arrays.asList(year)));
        String mdx = mdx(ds);
        assertTrue(mdx.contains("ORDER({BOTTOMCOUNT(") && mdx.contains("[Measures].[Sales], BDESC) ON ROWS"), mdx);
        // The slicer member set ends the MDX.
        assertTrue(mdx.endsWith("WHERE ({[Time].[2001]} )"), mdx);
        MDXResult r = run(mdx);
        assertEquals(1, r.getAxis(1).getTupleCount());
        assertEquals("East", rowName(r, 0, 0));
        // In the first year East sells 10 + 20 = 30 and West 30 + 40 = 70, so bottom 1 is East
        // with 30.
        assertEquals(30, cell(r, 0));
    }

    /**
     * With the item's own sort descending, West comes before East.
     */
    @Test
    public void sortsByTheItem() throws Exception {
        DataSelection ds = regionsBySales();
        s_geography.setSortDirection(DataItemActionType.SORT_DESCENDING);
        MDXResult r = run(mdx(ds));
        assertEquals("West", rowName(r, 0, 0));
        // Resets the sort, though regionsBySales() also resets it before later queries.
        s_geography.setSortDirection(DataItemActionType.SORT_NONE);
    }

    /**
     * Time expressions and shares are measured per row against the previous period and against the
     * grand total.
     */
    @Test
    public void calculatesRelativeTimeAndPercentOfTotal() throws Exception {
        // Clears steps left on the shared item, although this first query does not use Geography.
        s_geography.setSteps(new ArrayList());
        DataItem previous = item("Previous", new TimeExpressionMeasure(s_sales, s_time,
                TimeExpressionMeasure.CALC_PREVIOUS_PERIOD, null, 1));
        DataSelection ds = DataSelectionFactory.newDataSelection(s_map);
        ds.addResultItem(s_time, Role.ROW);
        ds.addResultItem(s_sales, Role.COLUMN);
        ds.addResultItem(previous, Role.COLUMN);
        MDXResult r = run(mdx(ds));
        // Years on rows with two columns: the first year sells 10 + 20 + 30 + 40 = 100.
        assertEquals(100, cell(r, 0));
        // The first year has no previous year, so its previous-period cell is null.
        assertNull(r.getCell(1));
        // Cell 3 is the second year's previous period, the first year's 100; its own sales are 15
        // + 25 = 40.
        assertEquals(100, cell(r, 3));

        DataItem share = item("Share", new FractionOfTotalExpression(s_sales, s_sales,
                FractionOfTotalExpression.DENOMINATOR_GRAND_TOTAL));
        ds = DataSelectionFactory.newDataSelection(s_map);
        ds.addResultItem(s_geography, Role.ROW);
        ds.addResultItem(s_sales, Role.COLUMN);
        ds.addResultItem(share, Role.COLUMN);
        r = run(mdx(ds));
        // Each region's share is its total over 140, in the second column: cells 1 and 3.
        assertEquals(45.0 / 140, cell(r, 1), 1e-9);
        assertEquals(95.0 / 140, cell(r, 3), 1e-9);
    }

    /** A measure item of the cube measure's label with a format of its own: a WITH member named apart, read back under the item. */
    @Test
    public void givesAMeasureItemWithItsOwnFormatAMemberOfItsOwn() throws Exception {
        // A second item labelled Sales, using the same cube measure but with its own format.
        DataItem dollars = item("Sales", s_sales.getExpression());
        dollars.setFormat("DOLLAR12.2");
        // The finally block removes the extra item, so other tests do not meet two items labelled
        // Sales.
        try {
            s_geography.setSteps(new ArrayList());
            DataSelection ds = DataSelectionFactory.newDataSelection(s_map);
            ds.addResultItem(s_geography, Role.ROW);
            ds.addResultItem(dollars, Role.COLUMN);
            ds.addResultItem(s_sales, Role.COLUMN);
            String mdx = mdx(ds);
            // The item with its own format becomes a calculated member with a numbered name, Sales
            // 1, and carries the format string.
            assertTrue(mdx.contains("MEMBER [Measures].[Sales 1] AS '[Measures].[Sales]', FORMAT_STRING='DOLLAR12.2'"), mdx);
            BusinessQueryToOLAPDataSetAdapter result = new BusinessQueryToOLAPDataSetAdapter(ds);
            // Reads the two column tuples, which must be mapped back to their own items even
            // though they share a label.
            TupleInterface[] columns = result.getResultSetMetadata().getAxis(0).getTuples(0, 2);
            assertSame(dollars, BusinessQueryToOLAPDataSetAdapter.findDataItem(ds, result, columns[0].getElement(0),
                    BusinessQueryToOLAPDataSetAdapter.FIND_BY_ELEMENT));
            assertSame(s_sales, BusinessQueryToOLAPDataSetAdapter.findDataItem(ds, result, columns[1].getElement(0),
                    BusinessQueryToOLAPDataSetAdapter.FIND_BY_ELEMENT));
            // Both columns hold the same measure, so each region's value repeats: 45, 45 then 95,
            // 95.
            assertEquals("[45.0, 45.0, 95.0, 95.0]", Arrays.toString(result.getCells(0, 3)));
        } finally {
            s_map.removeBusinessItem(dollars);
        }
    }

    /**
     * The OLAP strategy plans the query (cube, read permission, server) into an MDX instruction; a user
     * refused Read on the map by the metadata server is refused.
     */
    @Test
    public void plansTheQueryForReadersOfTheMap() throws Exception {
        // Refusing Read to a different user does not affect this session's user, tester, so
        // planning still succeeds.
        MetadataServer.getInstance().setPermission(s_map.getBriefMap(), "somebody else", MetadataServerInterface.PERMISSION_READ, false);
        ExecutionInstructionInterface plan = new OLAPStrategy().createInstructions(regionsBySales(), null);
        ExecutionInstructionInterface[] steps = ((ExecutionBlock) plan).getInstructions();
        MDXInstruction mdx = (MDXInstruction) steps[steps.length - 1];
        // The planned MDX runs and returns the two regions.
        assertEquals(2, run(mdx.getMDX()).getAxis(1).getTupleCount());
        // Now the session's own user is refused Read on the map, so planning should fail.
        MetadataServer.getInstance().setPermission(s_map.getBriefMap(), "tester", MetadataServerInterface.PERMISSION_READ, false);
        try {
            GenerationException e = assertThrows(GenerationException.class, () -> new OLAPStrategy().createInstructions(regionsBySales(), null));
            assertTrue(e.getMessage().contains("tester has no Read permission"), e.getMessage());
        } finally {
            // Read is given back in finally, so later tests can still plan queries on the shared
            // map.
            MetadataServer.getInstance().setPermission(s_map.getBriefMap(), "tester", MetadataServerInterface.PERMISSION_READ, true);
        }
    }
}
