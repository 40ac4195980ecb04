/*
 * Tests HiddenValueSupport drill queries and look-through clones against a four-row SALES table
 * that is created once for the class. setUp builds a fresh map and query for each test, with
 * region as rows, the summed amount as a column and product hidden. Queries run through QueryRows
 * and are compared as strings of region and amount. A drill takes ContextValue pairs of an item
 * and a value and returns a new BusinessQuery, which one test saves as XML and reads back.
 */
package com.ralnoro.iquery.dataretrieval.convenience;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.QueryRows;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.LookThroughDataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.strategies.sas.oma.CloneDataSelectionFactory;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.workspace.WorkspaceServer;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Queries made from other queries: drills into the hidden items of a query (HiddenValueSupport), kept as
 * XML and read back, and look-through queries cloned through their XML; all run on the workspace server
 * stand-in.
 */
public class HiddenValueSupportTest {

    private static final SessionContext SESSION = new SessionContext("tester");
    /**
     * Shared by every test, and passed to getQuery so that saved query XML is read back through
     * this service and the session above.
     */
    private static final IntelligentQueryMetadataServiceInterface SERVICE = IntelligentQueryMetadataServiceFactory.newService();

    private InformationMap m_map;
    private DataSelection m_query;
    private DataItem m_region;
    private DataItem m_product;
    private DataItem m_amount;

    @BeforeAll
    public static void setUpData() throws Exception {
        // Runs once for the class. Dropping and recreating the table gives every run the same four
        // rows, where East sums to 10+20+5=35 and West to 30.
        Connection c = WorkspaceServer.getInstance().getConnection();
        Statement s = c.createStatement();
        s.execute("CREATE SCHEMA IF NOT EXISTS HVLIB");
        s.execute("DROP TABLE IF EXISTS HVLIB.SALES");
        s.execute("CREATE TABLE HVLIB.SALES (REGION VARCHAR(10), PRODUCT VARCHAR(10), AMOUNT DOUBLE)");
        s.execute("INSERT INTO HVLIB.SALES VALUES ('East', 'Tea', 10), ('East', 'Coffee', 20), ('West', 'Tea', 30), ('East', 'Tea', 5)");
        s.close();
        c.close();
    }

    /** Sales by region (rows) with the amount summed (columns) and the product hidden. */
    @BeforeEach
    public void setUp() throws Exception {
        m_map = SERVICE.newInformationMap(SESSION, Locale.US);
        InMemoryTable table = InMemoryFactory.getInstance().newTable();
        table.setLabel("SALES");
        table.setColumns(Arrays.asList(new InMemoryColumn("REGION", "C", 10, null), new InMemoryColumn("PRODUCT", "C", 10, null),
                new InMemoryColumn("AMOUNT", "N", 8, null)));
        DataSourceTable source = m_map.newDataSourceTable(new AccessPathToRelationalData(null,
                InMemoryFactory.getInstance().newSASLibrary("HVLIB", "/data", "BASE", "")), table);
        m_map.addDataSource(source);
        DataItem amount = item("Amount", source.getColumnWithSasName("AMOUNT"));
        // Summing the amount makes the query aggregate by the visible region, and the hidden
        // product does not split the rows, as the single 'East 35.0' row shows.
        amount.setAggregationType(ServerProperties.getDefault().getFunctionByID("SUM"));
        amount.setUsage(DataItemActionType.USAGE_AGGREGATE);
        m_query = DataSelectionFactory.newDataSelection(m_map);
        // Each result call puts a reference to the map item in the query, not the item itself.
        // m_region, m_amount and m_product are therefore references, and the drills below are
        // given those references.
        m_region = result(item("Region", source.getColumnWithSasName("REGION")), Role.ROW);
        m_amount = result(amount, Role.COLUMN);
        m_product = result(item("Product", source.getColumnWithSasName("PRODUCT")), Role.HIDDEN);
        m_region.setSortDirection(DataItemActionType.SORT_ASCENDING);
    }

    /**
     * Creates a labelled data item in the map, bound to the expression; it belongs to no query
     * yet.
     */
    private DataItem item(String label, ExpressionInterface expression) throws Exception {
        DataItem item = m_map.newDataItem();
        item.setLabel(label);
        item.setExpression(expression);
        m_map.addBusinessItem(item);
        return item;
    }

    /**
     * Wraps the item in a reference owned by the query, registers it as a business item of the
     * query, places it in the given role and returns the reference.
     */
    private DataItem result(DataItem item, Role role) throws Exception {
        DataItemReference reference = m_query.newDataItemReference(item);
        m_query.addBusinessItem(reference);
        m_query.addResultItem(reference, role);
        return reference;
    }

    @Test
    public void drillsIntoHiddenValuesAndKeepsTheDrillAsXml() throws Exception {
        assertEquals(Arrays.asList("East 35.0", "West 30.0"), QueryRows.of(m_query));
        HiddenValueSupport support = new HiddenValueSupport();
        // A category drill on the hidden product within the East row lists East's products, Coffee
        // and Tea. They go through a TreeSet so that their order is not checked.
        BusinessQuery products = support.newCategoryQuery(Arrays.asList(m_product),
                Arrays.asList(new ContextValue(m_region, "East", false)), m_query);
        assertNotSame(m_query, products);
        assertEquals(Arrays.asList("Coffee", "Tea"), new ArrayList(new TreeSet(QueryRows.of(products))));
        assertEquals(Arrays.asList("East 15.0"), teaInEast());

        // The saved text must begin with a BusinessQuery element, and the query read back must
        // keep both the ID and the rows.
        String xml = support.getQueryPersistenceText(products);
        assertTrue(xml.startsWith("<BusinessQuery>"), xml);
        BusinessQuery read = support.getQuery(xml, SERVICE, SESSION);
        assertEquals(((DataSelection) products).getID(), ((DataSelection) read).getID());
        assertEquals(Arrays.asList("Coffee", "Tea"), new ArrayList(new TreeSet(QueryRows.of(read))));
        // the original query is unchanged
        assertEquals(Arrays.asList("East 35.0", "West 30.0"), QueryRows.of(m_query));
    }

    /** Makes a filter of the expression, under the label, the query's only filter. */
    private static void filterOnly(DataSelection query, String label, ExpressionInterface expression) throws Exception {
        // setFilters replaces the whole filter list, so a second call in the same test leaves only
        // the new filter.
        FilterItem filter = query.newFilterItem();
        filter.setLabel(label);
        filter.setExpression(expression);
        query.addBusinessItem(filter);
        query.setFilters(Arrays.asList(filter));
    }

    /** The rows of the drill into the amount of tea in the east. */
    private List teaInEast() throws Exception {
        // Drills on the amount measure with region East and product Tea both fixed. Of East's rows
        // 10, 20 and 5, the two Tea rows give 10+5=15.
        return QueryRows.of(new HiddenValueSupport().newMeasureQuery(Arrays.asList(m_amount),
                Arrays.asList(new ContextValue(m_region, "East", false), new ContextValue(m_product, "Tea", false)), m_query));
    }

    @Test
    public void lookThroughQueriesAreClonedWithTheirFilters() throws Exception {
        // The look-through query takes m_query as its parent, and its own filter drops the Coffee
        // row. East falls from 35 to 10+5=15, while West stays at 30.
        LookThroughDataSelection noCoffee = DataSelectionFactory.newLookThroughDataSelection(m_query);
        filterOnly(noCoffee, "No coffee", new SimpleConditionalExpression_Comparison(m_product, ComparisonOperator.COMPARE_NEQ,
                new ConstantExpression("Coffee", ExpressionInterface.TYPE_CHARACTER)));
        DataSelection clone = CloneDataSelectionFactory.createCloneDataSelection(noCoffee);
        assertTrue(clone instanceof LookThroughDataSelection);
        // The clone's ID is the source ID followed by _CLONE_ROLAP_ and a suffix, and the clone
        // keeps the same parent object.
        assertTrue(clone.getID().startsWith(noCoffee.getID() + "_CLONE_ROLAP_"), clone.getID());
        assertSame(m_query, clone.getParentDataSelection());
        assertEquals(Arrays.asList("East 15.0", "West 30.0"), QueryRows.of(clone));
    }

    @Test
    public void measureDrillsDropMeasureConditionsNestedInAFilter() throws Exception {
        // The filter East AND amount over 30 keeps East, whose sum of 35 exceeds 30. The measure
        // drill still gives 15, a value the amount condition would reject, so the drill leaves
        // that condition out.
        filterOnly(m_query, "East over 30", new CompoundConditionalExpression(new SimpleConditionalExpression_Comparison(m_region,
                ComparisonOperator.COMPARE_EQ, new ConstantExpression("East", ExpressionInterface.TYPE_CHARACTER)), ConditionalRelationType.AND,
                new SimpleConditionalExpression_Comparison(m_amount, ComparisonOperator.COMPARE_GT,
                        new ConstantExpression("30", ExpressionInterface.TYPE_NUMERIC))));
        assertEquals(Arrays.asList("East 35.0"), QueryRows.of(m_query));
        assertEquals(Arrays.asList("East 15.0"), teaInEast());

        // With the amount condition as the only filter, the drill drops the whole filter and Tea
        // in East stays at 15.
        filterOnly(m_query, "Over 30", new SimpleConditionalExpression_Comparison(m_amount, ComparisonOperator.COMPARE_GT,
                new ConstantExpression("30", ExpressionInterface.TYPE_NUMERIC)));
        assertEquals(Arrays.asList("East 15.0"), teaInEast(), "a filter that is only a measure condition is dropped too");
    }

    @Test
    public void drillsNeedItemsOfTheirKind() throws Exception {
        HiddenValueSupport support = new HiddenValueSupport();
        List context = Arrays.asList(new ContextValue(m_region, "East", false));
        // Each call must throw DataRetrievalException: a category drill with no items, a category
        // drill on a measure, a measure drill on a category item, and XML whose root element is
        // not BusinessQuery.
        assertThrows(DataRetrievalException.class, () -> support.newCategoryQuery(new ArrayList(), context, m_query));
        assertThrows(DataRetrievalException.class, () -> support.newCategoryQuery(Arrays.asList(m_amount), context, m_query));
        assertThrows(DataRetrievalException.class, () -> support.newMeasureQuery(Arrays.asList(m_product), context, m_query));
        assertThrows(DataRetrievalException.class, () -> support.getQuery("<Query/>", SERVICE, SESSION));
    }
}
