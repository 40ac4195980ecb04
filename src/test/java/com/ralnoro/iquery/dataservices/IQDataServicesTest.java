/*
 * Tests the item services from IQDataServicesFactory against two information maps built once for
 * the class. One map sits over an OLAP cube of sales by a Region and State geography hierarchy,
 * registered with the OLAP server. The other sits over an ORDERS table created in the workspace
 * database. Cube items are checked for levels, members, result sets and verification, and table
 * items for possible filter values and verification. Each use takes a new service from services(),
 * and tearDown removes both cubes this class adds to the server.
 */
package com.ralnoro.iquery.dataservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.execution2.MultiDimResultSet;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.impl.DataSourceCubeImpl;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAMeasure;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.workspace.WorkspaceServer;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data services of a query's items: the levels and members of an OLAP item and its result set from
 * the OLAP server stand-in, the possible filter values of relational items from the workspace server
 * stand-in, and the verification of items.
 */
public class IQDataServicesTest {

    /**
     * Name of the shared cube. One test adds a second cube with the _NORTH suffix, and tearDown
     * removes it together with this one.
     */
    private static final String CUBE = "IQDATASERVICES_TEST";
    private static final IntelligentQueryMetadataServiceInterface SERVICE = IntelligentQueryMetadataServiceFactory.newService();
    private static final SessionContext SESSION = new SessionContext("tester");

    private static InformationMap s_cubeMap;
    private static DataItem s_geography;
    private static InformationMap s_tableMap;
    private static DataSourceTable s_orders;

    /** The geography item of a new information map over a new cube of sales by region and state. */
    private static DataItem geographyOfNewCube(String name, Object[][] rows) throws Exception {
        // The cube is described twice with the same names: as server data with its hierarchy,
        // measure and rows, and as the dimension, hierarchy and measure metadata the information
        // map sees.
        Cube cube = new Cube(name);
        cube.addHierarchy("Geography", "Geography", new String[] { "Region", "State" });
        cube.addMeasure("Sales", "SUM", "8.2");
        for (Object[] row : rows)
            cube.addRow(row);
        OLAPServer.getInstance().addCube(cube);
        InformationMap map = SERVICE.newInformationMap(SESSION, Locale.US);
        DataSourceCubeImpl source = (DataSourceCubeImpl) map.newDataSourceCube(name);
        map.addDataSource(source);
        OMADimension geography = new OMADimension(name, "Geography", Dimension.TYPE_GEOGRAPHIC);
        OMAHierarchy hierarchy = new OMAHierarchy("Geography");
        geography.addHierarchy(hierarchy);
        hierarchy.addLevel("Region");
        hierarchy.addLevel("State");
        source.addDimension(geography);
        source.addDimension(new OMADimension(name, "Measures", Dimension.TYPE_MEASURE));
        source.addMeasure(new OMAMeasure(name, "Sales", "8.2"));
        // The item's expression is the whole hierarchy and it has no format. Its map is reached
        // later through getBusinessModel.
        return item(map, "Geography", hierarchy, null);
    }

    @BeforeAll
    public static void setUp() throws Exception {
        // East has the single state NY with sales 10, and West the single state CA with sales 30.
        s_geography = geographyOfNewCube(CUBE, new Object[][] { { "East", "NY", 10 }, { "West", "CA", 30 } });
        s_cubeMap = (InformationMap) s_geography.getBusinessModel();

        Connection c = WorkspaceServer.getInstance().getConnection();
        Statement s = c.createStatement();
        s.execute("CREATE SCHEMA IF NOT EXISTS IQDSLIB");
        s.execute("DROP TABLE IF EXISTS IQDSLIB.ORDERS");
        // SALEDATE holds SAS dates: 5 January 2001, 5 February 2001
        s.execute("CREATE TABLE IQDSLIB.ORDERS (REGION VARCHAR(10), AMOUNT DOUBLE, SALEDATE DOUBLE)");
        // AMOUNT holds 10 twice and SALEDATE holds 15011 twice. The TreeSet in possibleValues
        // keeps one of each, and the SALEDATE column below carries a date format.
        s.execute("INSERT INTO IQDSLIB.ORDERS VALUES ('East', 10, 14980), ('West', 1234.5, 15011), ('East', 10, 15011)");
        s.close();
        c.close();
        s_tableMap = SERVICE.newInformationMap(SESSION, Locale.US);
        InMemoryTable table = InMemoryFactory.getInstance().newTable();
        table.setLabel("ORDERS");
        table.setColumns(Arrays.asList(new InMemoryColumn("REGION", "C", 10, null), new InMemoryColumn("AMOUNT", "N", 8, null),
                new InMemoryColumn("SALEDATE", "N", 8, "DATE9.")));
        // The library is given the same name, IQDSLIB, as the schema the rows were written to.
        s_orders = s_tableMap.newDataSourceTable(new AccessPathToRelationalData(null,
                InMemoryFactory.getInstance().newSASLibrary("IQDSLIB", "/data", "BASE", "")), table);
        s_tableMap.addDataSource(s_orders);
    }

    @AfterAll
    public static void tearDown() {
        // Removes both cubes by name, including the _NORTH cube that
        // oneServiceLooksUpTheItemsOfEachCube adds.
        OLAPServer.getInstance().removeCube(CUBE);
        OLAPServer.getInstance().removeCube(CUBE + "_NORTH");
    }

    /**
     * Adds a labelled item with the given expression and format to the map. The tests pass null to
     * leave the format unset.
     */
    private static DataItem item(InformationMap map, String label, ExpressionInterface expression, String format) throws Exception {
        DataItem item = map.newDataItem();
        item.setLabel(label);
        item.setExpression(expression);
        item.setFormat(format);
        map.addBusinessItem(item);
        return item;
    }

    /**
     * Builds a new service on the shared metadata service each time it is called.
     */
    private static IQDataServices services() {
        return IQDataServicesFactory.newService(SERVICE);
    }

    /** The formatted and unformatted possible filter values of the item, as "formatted|unformatted", sorted. */
    private static List possibleValues(DataItem item) throws Exception {
        // The TreeSet removes duplicate pairs and sorts them as strings. '$1,234.50' therefore
        // comes before '$10.00', because ',' sorts before '0' in the third character.
        TreeSet out = new TreeSet();
        for (Object o : services().getPossibleFilterValues(item)) {
            PossibleFilterValue value = (PossibleFilterValue) o;
            out.add(value.getFormatted() + "|" + value.getUnformatted());
        }
        return new ArrayList(out);
    }

    @Test
    public void readsTheLevelsMembersAndResultsOfItems() throws Exception {
        DataSelection query = DataSelectionFactory.newDataSelection(s_cubeMap);
        query.addResultItem(s_geography, Role.ROW);
        // Levels come back in hierarchy order, Region then State, whether or not a query is
        // passed.
        assertEquals(Arrays.asList("Region", "State"), services().getAvailableLevels(s_geography, query));
        assertEquals(Arrays.asList("Region", "State"), services().getAvailableLevels(s_geography, null), "the query may be left out");
        assertEquals(Arrays.asList("East", "West"), labels(services().getMembers(s_geography)));
        ResultSetInterface result = services().getResultSet(s_geography);
        assertTrue(result instanceof MultiDimResultSet);
        // The log is expected to report 2 cells, and the whole log is shown if the assertion
        // fails.
        assertTrue(result.getSASLog().contains("returned 2 cells"), result.getSASLog());
        result.close();
        services().verify(s_geography);

        // With DOLLAR10.2, 1234.5 shows as $1,234.50 and 10 as $10.00, each paired with its raw
        // double.
        assertEquals(Arrays.asList("$1,234.50|1234.5", "$10.00|10.0"),
                possibleValues(item(s_tableMap, "Amount", s_orders.getColumnWithSasName("AMOUNT"), "DOLLAR10.2")));
    }

    @Test
    public void oneServiceLooksUpTheItemsOfEachCube() throws Exception {
        // A single service instance answers for items of two different cubes: East and West from
        // the shared cube, and North from the new one.
        DataItem north = geographyOfNewCube(CUBE + "_NORTH", new Object[][] { { "North", "ND", 1 } });
        IQDataServices services = services();
        assertEquals(Arrays.asList("East", "West"), labels(services.getMembers(s_geography)));
        assertEquals(Arrays.asList("North"), labels(services.getMembers(north)));
    }

    /** The members of an item with a step: before its steps (-1), and those its steps keep (-999). */
    @Test
    public void membersOfAnItemWithAStepAreThoseTheStepKeeps() throws Exception {
        DataItem east = item(s_cubeMap, "East only", s_geography.getExpression(), null);
        // The member filter keeps only East, yet getMembers without the extra argument still
        // returns both regions; only the -999 call applies the step.
        east.addStep(new DataItemMemberFilter(new String[] { "[Geography].[East]" }, DataItemMemberFilter.TYPE_MEMBERS));
        assertEquals(2, services().getMembers(east).size());
        List members = services().getMembers(east, -999);
        assertEquals(1, members.size());
        assertEquals("East", String.valueOf(members.get(0)));
    }

    /** The members of a level: of the whole hierarchy, and above the members an item's step keeps (their ancestors). */
    @Test
    public void membersOfALevel() throws Exception {
        DataSelection query = DataSelectionFactory.newDataSelection(s_cubeMap);
        query.addResultItem(s_geography, Role.ROW);
        // The same metadata interface of a query on the cube serves every level lookup below.
        MetadataInterface metaI = BusinessQueryOLAPUtil.getMetadataInterface(query);
        assertEquals(Arrays.asList("East", "West"), labels(services().getMembers(s_geography, "Region", metaI, null)));
        DataItem california = item(s_cubeMap, "California", s_geography.getExpression(), null);
        // Keeping only CA leaves CA's parent, West, as the only Region member.
        california.addStep(new DataItemMemberFilter(new String[] { "[Geography].[West].[CA]" }, DataItemMemberFilter.TYPE_MEMBERS));
        assertEquals(Arrays.asList("West"), labels(services().getMembers(california, "Region", metaI, null)));
        DataItem eastDrilled = item(s_cubeMap, "East drilled", s_geography.getExpression(), null);
        // A drill down on East exposes East's children, so the State level has only NY.
        eastDrilled.addStep(new DataItemNavigationFilter(DataItemNavigationFilter.TYPE_DRILL_DOWN, "[Geography].[East]", 0));
        assertEquals(Arrays.asList("NY"), labels(services().getMembers(eastDrilled, "State", metaI, null)));

        // a measure's cell as the context restricts no other dimension, so the query has no WHERE clause
        DataItem sales = item(s_cubeMap, "Sales", new OMAMeasure(CUBE, "Sales", "8.2"), null);
        ResultSetInterface result = services().getResultSet(sales);
        // The context cell is the first element of the first tuple on axis 0 of the Sales result.
        TupleElementInterface salesCell = ((OLAPDataSetInterface) result.getResultSet()).getResultSetMetadata().getTuples(0, 0, -1)[0].getElement(0);
        // With that cell as context, both states come back, NY then CA, in the order the rows were
        // added.
        assertEquals(Arrays.asList("NY", "CA"), labels(services().getMembers(s_geography, "State", metaI, new TupleElementInterface[] { salesCell })));
        result.close();
    }

    private static List labels(List members) {
        List out = new ArrayList();
        for (Object member : members)
            out.add(String.valueOf(member));
        return out;
    }

    @Test
    public void possibleValuesOfTextAndDatesUseTheirDefaultFormats() throws Exception {
        DataItem region = item(s_tableMap, "Region", s_orders.getColumnWithSasName("REGION"), null);
        // Text values have no format here, so the formatted and unformatted forms match.
        assertEquals(Arrays.asList("East|East", "West|West"), possibleValues(region));
        Governing firstOnly = DataSelectionFactory.newDataSelection(s_tableMap).newGoverning();
        // A governing limit of one output observation cuts the values from two regions to one.
        firstOnly.setOutputObservations(1);
        assertEquals(1, services().getPossibleFilterValues(region, firstOnly).size());
        // A date's unformatted value is a quoted date literal with a d suffix; its formatted value
        // is the same date without quotes and suffix.
        assertEquals(Arrays.asList("05FEB2001|'05FEB2001'd", "05JAN2001|'05JAN2001'd"), possibleValues(item(s_tableMap, "Sale date",
                s_orders.getColumnWithSasName("SALEDATE"), null)));
    }

    @Test
    public void verificationRejectsItemsThatCannotRun() throws Exception {
        DataItem amount = item(s_tableMap, "Amount", s_orders.getColumnWithSasName("AMOUNT"), null);
        services().verify(amount);
        // The expression refers to the amount item by ID between << and >> and ends with a
        // dangling +, so verification must fail.
        DataItem broken = item(s_tableMap, "Broken", new ResourceAwareStringExpression(s_tableMap, "<<" + amount.getID() + ">> +",
                ExpressionInterface.TYPE_NUMERIC, ResourceScope.BUSINESS_SCOPE), null);
        assertThrows(DataServicesException.class, () -> services().verify(broken));
        FilterItem onMeasures = s_cubeMap.newFilterItem();
        onMeasures.setLabel("Sales over 5");
        onMeasures.setExpression(new ResourceAwareStringExpression(s_cubeMap, "[Measures].[Sales] > 5", ExpressionInterface.TYPE_BOOLEAN,
                ResourceScope.BUSINESS_SCOPE));
        s_cubeMap.addBusinessItem(onMeasures);
        // A text condition on a cube measure passes verification.
        services().verify(onMeasures);
        // A null item is rejected with DataServicesException. The cast selects the verify overload
        // that takes a BusinessItem.
        assertThrows(DataServicesException.class, () -> services().verify((com.ralnoro.iquery.metadata.business.BusinessItem) null));
    }
}
