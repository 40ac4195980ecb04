/*
 * Builds relational information maps over the table IMELIB.ORDERS, registers each alone in its own
 * folder, then drives IMEMapList through the calls a caller would make: open the folder, read the
 * maps' descriptions and item contents, set filters and prompt values, build or run the query and
 * page through its rows. Each test gets its own map folder, and every list reads back the same
 * four-row table. Filter setup needs getContentsInfo or construction first, then
 * initializeFilterInfo, then setFilterInfo before executeQuery, and each executed result is closed
 * with closeResultSet.
 */
package com.ralnoro.iquery.baseinteg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.impl.BriefInformationMapImpl;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.report.config.MetadataSourceDef;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.workspace.WorkspaceServer;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The information maps of a folder of the metadata server stand-in, described and queried through
 * IMEMapList; the queries run on the workspace server stand-in.
 */
public class IMEMapListTest {

    /**
     * Each test passes its own subfolder name to ordersMap, so every list finds exactly one map;
     * the Cubes subfolder holds only the OLAP brief map registered in setUp.
     */
    private static final String FOLDER = "/Shared Data/IMEMapListTest";
    private static final MetadataSourceDef SOURCE = new MetadataSourceDef("Foundation");

    /** Keeps the maps made by the tests (the metadata service holds them weakly). */
    private static final List s_maps = new ArrayList();

    /**
     * Made once in setUp and shared by every map and list the tests build.
     */
    private static SessionContext s_session;

    @BeforeAll
    public static void setUp() throws Exception {
        // Rebuilds IMELIB.ORDERS with four rows (East 10, West 30, East 5, North 7); every
        // expected row and sum below comes from these, e.g. East sums to 10 + 5 = 15.
        Connection c = WorkspaceServer.getInstance().getConnection();
        Statement s = c.createStatement();
        s.execute("CREATE SCHEMA IF NOT EXISTS IMELIB");
        s.execute("DROP TABLE IF EXISTS IMELIB.ORDERS");
        s.execute("CREATE TABLE IMELIB.ORDERS (REGION VARCHAR(10), AMOUNT DOUBLE)");
        s.execute("INSERT INTO IMELIB.ORDERS VALUES ('East', 10), ('West', 30), ('East', 5), ('North', 7)");
        s.close();
        c.close();
        s_session = new SessionContext("tester");
        // A brief map with no path and OLAP structure, the only map under FOLDER/Cubes, which
        // missingMapsAndBadFiltersAreReported expects IMEMapList to reject.
        MetadataServer.getInstance().register(FOLDER + "/Cubes", "Sales cube", "BriefInformationMap",
                new BriefInformationMapImpl("Sales cube", "", "IMEMAPLIST.CUBE", null, StructureOfData.OLAP));
    }

    /**
     * A map "Orders" on IMELIB.ORDERS, alone in the folder FOLDER/name: items Region (category) and Amount
     * (summed), and the filter East. Returns the Amount item.
     */
    private static DataItem ordersMap(String name) throws Exception {
        // The repository ID "IMEMAPLIST." + name comes back as the third entry of getDatasetsInfo,
        // and the path names the map Orders inside FOLDER/name.
        BriefInformationMap brief = new BriefInformationMapImpl("Orders", "Orders by region", "IMEMAPLIST." + name,
                new PathUrl("SBIP://Foundation" + FOLDER + "/" + name + "/Orders(InformationMap)"), StructureOfData.RELATIONAL);
        InformationMapImpl map = (InformationMapImpl) IntelligentQueryMetadataServiceFactory.newService().newInformationMap(s_session, null);
        map.setBriefMap(brief);
        // The map takes its brief's repository ID as its own ID.
        map.setID(brief.getReposId());
        InMemoryTable table = InMemoryFactory.getInstance().newTable();
        table.setLabel("ORDERS");
        // These types and lengths ("C" with 10, "N" with 8) are what getContentsInfo reports for
        // the Region and Amount items.
        table.setColumns(Arrays.asList(new InMemoryColumn("REGION", "C", 10, null), new InMemoryColumn("AMOUNT", "N", 8, null)));
        DataSourceTable source = map.newDataSourceTable(new AccessPathToRelationalData(null,
                InMemoryFactory.getInstance().newSASLibrary("IMELIB", "/data", "BASE", "")), table);
        map.addDataSource(source);
        DataItem region = item(map, "Region", source.getColumnWithSasName("REGION"));
        region.setUsage(DataItemActionType.USAGE_CATEGORY);
        DataItem amount = item(map, "Amount", source.getColumnWithSasName("AMOUNT"));
        // SUM aggregation with aggregate usage makes Amount a MEASURE whose aggregation reads
        // "Sum", and an aggregated list sums it per region.
        amount.setAggregationType(ServerProperties.getDefault().getFunctionByID("SUM"));
        amount.setUsage(DataItemActionType.USAGE_AGGREGATE);
        FilterItem east = map.newFilterItem();
        east.setLabel("East");
        // The map's only own filter, Region equal to the constant East; getFilterID(0)[0] returns
        // its ID.
        east.setExpression(new SimpleConditionalExpression_Comparison(region, ComparisonOperator.COMPARE_EQ,
                new ConstantExpression("East", ExpressionInterface.TYPE_CHARACTER)));
        map.addBusinessItem(east);
        MetadataServer.getInstance().register(FOLDER + "/" + name, "Orders", "BriefInformationMap", brief);
        s_maps.add(map);
        return amount;
    }

    /**
     * Creates a data item on the given expression and adds it to the map; Region is added before
     * Amount, matching contents rows 0 and 1 in the tests.
     */
    private static DataItem item(InformationMapImpl map, String label, ExpressionInterface expression) throws Exception {
        DataItem item = map.newDataItem();
        item.setLabel(label);
        item.setExpression(expression);
        map.addBusinessItem(item);
        return item;
    }

    /** Sets the filter "East or Amount > 8": the map's filter or a dynamic one. */
    private static void setEastOrAbove8(IMEMapList list, DataItem amount) throws Exception {
        // initializeFilterInfo must come before getFilterID and setFilterInfo. In "0 or 1" the
        // numbers index the filter array: 0 is the map's East filter, 1 a dynamic filter whose
        // <<0>> is replaced by the first entry of the item ID array, Amount.
        list.initializeFilterInfo(0);
        list.setFilterInfo(0, "0 or 1", new String[] { list.getFilterID(0)[0], "dyF(\" <<0>> > 8\")" },
                new String[] { amount.getID() });
    }

    @Test
    public void listsDescribesAndQueriesTheMapsOfAFolder() throws Exception {
        DataItem amount = ordersMap("Detail");
        // false asks for detail rows; the aggregated test passes true for the same argument.
        IMEMapList list = new IMEMapList(null, "SBIP://Foundation" + FOLDER + "/Detail", null, false, SOURCE, s_session);
        assertEquals(1, list.getCountOfMaps());
        assertArrayEquals(new String[] { "Orders", "Orders by region" }, list.getMapMetadata());
        // The dataset entry gives the map's label, the kind DATA and the repository ID set in
        // ordersMap.
        assertArrayEquals(new String[] { "Orders", "DATA", "IMEMAPLIST.Detail" }, list.getDatasetsInfo()[0]);
        String[][] contents = list.getContentsInfo(0);
        assertEquals(2, contents.length);
        // In a contents row index 1 is the type, 2 the length, 4 the label and 7 the usage kind;
        // Amount's length is not checked.
        assertEquals(Arrays.asList("C", "10", "Region", "CATEGORY"), Arrays.asList(contents[0][1], contents[0][2], contents[0][4], contents[0][7]));
        assertEquals(Arrays.asList("N", "Amount", "MEASURE"), Arrays.asList(contents[1][1], contents[1][4], contents[1][7]));
        setEastOrAbove8(list, amount);
        assertArrayEquals(new String[] { "East" }, list.getFilterName(0));
        assertArrayEquals(new String[] { "No" }, list.getFilterIsPrompted(0));

        // On detail rows "East or Amount > 8" keeps East 10, West 30 and East 5 and drops North 7,
        // hence three rows.
        list.executeQuery(0, 10);
        assertEquals(2, list.getColumnCount(0));
        assertEquals(3, list.getRowCount(0));
        // Each value is followed by a NUL character; rows 1 to 2 are the first East row and the
        // West row.
        assertEquals("East\0" + "10.0\0" + "West\0" + "30.0\0", list.getRows(0, 1, 2));
        assertEquals(2, list.getBufferCount(0));
        // Asking for rows 3 to 10 of a three-row result returns only row 3.
        assertEquals("East\0" + "5.0\0", list.getRows(0, 3, 10));
        list.closeResultSet(0);
    }

    @Test
    public void aggregatedQueriesFilterTheGroups() throws Exception {
        DataItem amount = ordersMap("Aggregated");
        IMEMapList list = new IMEMapList(null, "SBIP://Foundation" + FOLDER + "/Aggregated", null, true, SOURCE, s_session);
        // Index 8 of Amount's contents row holds its aggregation.
        assertEquals("Sum", list.getContentsInfo(0)[1][8]);
        setEastOrAbove8(list, amount);
        // In the aggregated query the condition on the summed Amount lands in a HAVING clause
        // after grouping by REGION.
        String sql = list.generateQuery(0, IMEMapInfo.KEEP_ALL, null)[0];
        assertTrue(sql.contains("group by t1.REGION having"), sql);
        list.executeQuery(0, 10);
        // The groups are East 15, West 30 and North 7; East passes the East filter, West passes 30
        // > 8, North fails both, leaving two rows.
        assertEquals(2, list.getRowCount(0));
        assertEquals("East\0" + "15.0\0" + "West\0" + "30.0\0", list.getRows(0, 1, 10));
        list.closeResultSet(0);
    }

    @Test
    public void missingMapsAndBadFiltersAreReported() throws Exception {
        ordersMap("Errors");
        // The folder holds a map named Orders, not Nothing.
        assertThrows(IMLEException.class, () -> new IMEMapList(null, "SBIP://Foundation" + FOLDER + "/Errors", "Nothing", false, SOURCE, s_session));
        // The Cubes folder holds only the OLAP map.
        assertThrows(IMLEException.class, () -> new IMEMapList(null, FOLDER + "/Cubes", null, false, SOURCE, s_session));
        // A path without the SBIP prefix, with a trailing slash and with the map name Orders, is
        // accepted.
        IMEMapList list = new IMEMapList(null, FOLDER + "/Errors/", "Orders", false, SOURCE, s_session);
        list.getContentsInfo(0);
        list.initializeFilterInfo(0);
        // A dynamic filter naming an item ID the map lacks fails as soon as it is set.
        assertThrows(MetadataException.class, () -> list.setFilterInfo(0, "0", new String[] { "dyF(\" <<0>> > 8\")" },
                new String[] { "NoSuchItem" }));
        // The incomplete combination "0 and" is accepted here and only fails once the query runs.
        list.setFilterInfo(0, "0 and", new String[] { list.getFilterID(0)[0] }, null);
        assertThrows(MetadataException.class, () -> list.executeQuery(0, 10));
    }

    @Test
    public void promptedFiltersUseTheValuesTheCallerGives() throws Exception {
        // The Amount item's business model is the map ordersMap built, so the prompt and filter
        // below are added to that same map.
        InformationMapImpl map = (InformationMapImpl) ordersMap("Prompted").getBusinessModel();
        TextDefinition definition = new TextDefinition("IMEMAPLIST.REGION", "region");
        Prompt prompt = map.newPrompt(definition, ExpressionInterface.TYPE_CHARACTER);
        FilterItem chosen = map.newFilterItem();
        chosen.setLabel("Chosen region");
        // Item 0 is Region, the first data item ordersMap added.
        chosen.setExpression(new SimpleConditionalExpression_Comparison((DataItem) map.getObjects(false, DataItem.class).get(0),
                ComparisonOperator.COMPARE_EQ, prompt));
        map.addBusinessItem(chosen);
        IMEMapList list = new IMEMapList(null, FOLDER + "/Prompted", null, false, SOURCE, s_session);
        list.getContentsInfo(0);
        list.initializeFilterInfo(0);
        // Prompt info is initialized before getFilterPrompts and setPromptValues use it.
        list.initializePromptInfo(0);
        // Index 1 is the Chosen region filter, added after the map's East filter.
        String filterID = list.getFilterID(0)[1];
        assertArrayEquals(new String[] { "IMEMAPLIST.REGION" }, list.getFilterPrompts(0, filterID));
        PromptGroup group = new PromptGroup();
        group.addPromptDefinition(definition);
        PromptValues values = new PromptValues(group);
        values.setPromptValue(definition, "West");
        // The prompt values go in as XML text, with West for the region prompt.
        list.setPromptValues(0, new String[] { PromptUtil.toXML(values) });
        list.setFilterInfo(0, "0", new String[] { filterID }, null);
        list.executeQuery(0, 10);
        // Region equal to West leaves the single row West 30.
        assertEquals("West\0" + "30.0\0", list.getRows(0, 1, 10));
        list.closeResultSet(0);
    }

    @Test
    public void notOnOneFilterKeepsTheOtherRows() throws Exception {
        ordersMap("Not");
        IMEMapList list = new IMEMapList(null, FOLDER + "/Not", null, false, SOURCE, s_session);
        list.getContentsInfo(0);
        list.initializeFilterInfo(0);
        // Negating the East filter keeps West 30 and North 7.
        list.setFilterInfo(0, "not 0", new String[] { list.getFilterID(0)[0] }, null);
        list.executeQuery(0, 10);
        assertEquals("West\0" + "30.0\0" + "North\0" + "7.0\0", list.getRows(0, 1, 10));
        list.closeResultSet(0);
    }

    /** In the filter combination "and" binds closer than "or": "Amount > 8 or (East and Amount < 8)". */
    @Test
    public void andBindsCloserThanOr() throws Exception {
        DataItem amount = ordersMap("Precedence");
        IMEMapList list = new IMEMapList(null, FOLDER + "/Precedence", null, false, SOURCE, s_session);
        list.getContentsInfo(0);
        list.initializeFilterInfo(0);
        // Filter 1 is Amount > 8, filter 2 is Amount < 8 with <<1>> taking the second item ID;
        // "AND" in capitals is accepted too.
        list.setFilterInfo(0, "1 or 0 AND 2", new String[] { list.getFilterID(0)[0], "dyF(\" <<0>> > 8\")",
                "dyF(\" <<1>> < 8\")" }, new String[] { amount.getID(), amount.getID() });
        list.executeQuery(0, 10);
        // As "1 or (0 and 2)" this keeps East 10 and West 30 (above 8) plus East 5 (East and below
        // 8); read as "(1 or 0) and 2" only East 5 would remain.
        assertEquals("East\0" + "10.0\0" + "West\0" + "30.0\0" + "East\0" + "5.0\0", list.getRows(0, 1, 10));
        list.closeResultSet(0);
    }

    /** A detail query of one caller leaves the map of another caller aggregated. */
    @Test
    public void eachCallerGetsAMapOfItsOwn() throws Exception {
        ordersMap("Shared");
        IMEMapList detail = new IMEMapList(null, FOLDER + "/Shared", null, false, SOURCE, s_session);
        // Both lists open the same registered map, one for detail and one aggregated.
        IMEMapList aggregated = new IMEMapList(null, FOLDER + "/Shared", null, true, SOURCE, s_session);
        aggregated.getContentsInfo(0);
        detail.getContentsInfo(0);
        detail.executeQuery(0, 10);
        // Detail returns all four rows, while the aggregated list still groups into three regions,
        // East, West and North.
        assertEquals(4, detail.getRowCount(0));
        detail.closeResultSet(0);
        aggregated.executeQuery(0, 10);
        assertEquals(3, aggregated.getRowCount(0));
        aggregated.closeResultSet(0);
    }
}
