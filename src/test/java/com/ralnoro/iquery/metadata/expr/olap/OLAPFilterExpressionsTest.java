/*
 * Tests OLAP filter expressions on the cube, map and items that MDXGenerationTest sets up and
 * tears down, reached through its static imports such as CUBE, s_map, s_time, s_geography, s_sales
 * and mdx. Some tests build MDX text from a filter and run it on the OLAP server directly. Others
 * put filters on a DataSelection and run it through QueryConnector. Both paths reduce a result to
 * 'member=value' strings of the first column.
 */
package com.ralnoro.iquery.metadata.expr.olap;

import static com.ralnoro.iquery.strategies.sas.oma.olapv2.MDXGenerationTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SASMDX.MDXResult;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryTupleFilter;
import com.ralnoro.iquery.metadata.business.step.olap.TupleFilterMemberQualifier;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.OLAPResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.MDXGenerationTest;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeNPeriodsFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeRangeFilter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OLAP filter conditions of a map (member, time range and last-N-periods filters), a tuple filter
 * and a calculated measure, resolved on and run against a cube of the OLAP server stand-in.
 */
public class OLAPFilterExpressionsTest {

    @BeforeAll
    public static void setUp() throws Exception {
        // Delegates to MDXGenerationTest so this class runs against the same cube and items;
        // tearDown delegates the same way.
        MDXGenerationTest.setUp();
    }

    @AfterAll
    public static void tearDown() {
        MDXGenerationTest.tearDown();
    }

    /** The rows of the query, each "member name=value of the first column". */
    private static List rows(String mdx) throws Exception {
        // Cells are laid out row by row, so row i's first column is cell i times the column count.
        // With one Sales column, row 2 reads cell 2.
        MDXResult r = OLAPServer.getInstance().executeMDX(mdx);
        int columns = r.getAxis(0).getTupleCount();
        List out = new ArrayList();
        for (int i = 0; i < r.getAxis(1).getTupleCount(); i++)
            out.add(r.getAxis(1).getTuple(i)[0].getName() + "=" + ((Number) r.getCell(i * columns)).intValue());
        return out;
    }

    private static String onRows(String set) {
        // Puts the Sales measure on columns and the given set on rows.
        return "SELECT {[Measures].[Sales]} ON COLUMNS, {" + set + "} ON ROWS FROM [" + CUBE + "]";
    }

    @Test
    public void memberAndTimeFiltersResolveTheirMembers() throws Exception {
        TimeRangeFilterExpression range = new TimeRangeFilterExpression();
        range.setWhatToCompare(s_time);
        range.setStartDateMember("[Time].[2001].[Q2]");
        range.setEndDateMember("[Time].[2001].[Q4]");
        // The member level root names the Quarter level of the Time hierarchy, the level of the
        // range's members.
        assertEquals("[Time].[Time].[Quarter]", range.getMemberLevelRoot());
        // The range includes both ends, Q2 and Q4 of 2001.
        assertEquals(Arrays.asList("Q2=20", "Q3=30", "Q4=40"), rows(onRows(TimeRangeFilter.getMDXExpression(range, null))));

        TimeFilterNPeriodsExpression lastTwo = new TimeFilterNPeriodsExpression();
        lastTwo.setWhatToCompare(s_time);
        lastTwo.setnPeriods(2);
        lastTwo.setSearchDirection(TimeFilterExpression.BACKWARD);
        lastTwo.setDateMember("[Time].[2002].[Q1]");
        assertEquals("[Time].[Time].[Quarter]", lastTwo.getMemberLevelRoot());
        // Going back two periods from Q1 2002 gives Q4 2001 and then Q1 2002, so the given member
        // counts as one of the two.
        assertEquals(Arrays.asList("Q4=40", "Q1=15"), rows(onRows(TimeNPeriodsFilter.getMDXExpression(lastTwo, null))));

        MemberFilterExpression east = new MemberFilterExpression();
        east.setWhatToCompare(s_geography);
        east.setMemberNames(Arrays.asList(new ConstantExpression("[Geography].[East]", ExpressionInterface.TYPE_CHARACTER)), s_geography);
        assertEquals("[Geography].[Geography].[Region]", east.getMemberLevelRoot());
        assertEquals(1, east.getFilterTupleList().size());
        Object name = east.getMemberNames().get(0);
        // clone copies the member name list as well as the filter, so the copy's first name is a
        // different object.
        MemberFilterExpression copy = (MemberFilterExpression) east.clone();
        assertSame(name, east.getMemberNames().get(0), "cloning leaves the original's member names");
        assertNotSame(name, copy.getMemberNames().get(0), "the copy has its own");
        assertFalse(east.containsOrphans());
        FilterItem byGroup = s_map.newFilterItem();
        // With this _BYGROUP_ label, the generated MDX uses DrillupLevel, and only East with 45 is
        // returned.
        byGroup.setLabel("_BYGROUP_Geography");
        byGroup.setExpression(east);
        s_map.addBusinessItem(byGroup);
        DataSelection ds = DataSelectionFactory.newDataSelection(s_map);
        ds.addResultItem(s_geography, Role.ROW);
        ds.addResultItem(s_sales, Role.COLUMN);
        ds.setFilters(new ArrayList(Arrays.asList(byGroup)));
        String mdx = mdx(ds);
        assertTrue(mdx.contains("DrillupLevel("), mdx);
        assertEquals(Arrays.asList("East=45"), rows(mdx));
    }

    /** The rows a query answers when it runs (QueryConnector), each "member name=value of the first column". */
    private static List answer(DataSelection ds) throws Exception {
        // QueryConnector returns results keyed by each query's ID. The result set is closed before
        // the rows are returned.
        ResultSetInterface result = (ResultSetInterface) new QueryConnector().retrieveQueryResultMap(Arrays.asList(ds)).get(ds.getID());
        OLAPDataSetInterface data = (OLAPDataSetInterface) result.getResultSet();
        TupleInterface[] rows = data.getResultSetMetadata().getTuples(1, 0, -1);
        int columns = data.getResultSetMetadata().getTuples(0, 0, -1).length;
        List out = new ArrayList();
        for (int i = 0; i < rows.length; i++)
            out.add(rows[i].getElement(0).getLabel() + "=" + ((Number) data.getCells(i * columns, i * columns)[0]).intValue());
        result.close();
        return out;
    }

    private static FilterItem filter(String label, ExpressionInterface expression) throws Exception {
        // Each call adds a new filter item to the shared map, so each test gives its filters their
        // own labels.
        FilterItem filter = s_map.newFilterItem();
        filter.setLabel(label);
        filter.setExpression(expression);
        s_map.addBusinessItem(filter);
        return filter;
    }

    /** Member and time filters of a query's filter list restrict its answer, on an axis or not. */
    @Test
    public void memberAndTimeFiltersRestrictTheAnswer() throws Exception {
        MemberFilterExpression east = new MemberFilterExpression();
        east.setWhatToCompare(s_geography);
        east.setMemberNames(Arrays.asList(new ConstantExpression("[Geography].[East]", ExpressionInterface.TYPE_CHARACTER)), s_geography);
        TimeRangeFilterExpression range = new TimeRangeFilterExpression();
        range.setWhatToCompare(s_time);
        range.setStartDateMember("[Time].[2001].[Q2]");
        range.setEndDateMember("[Time].[2001].[Q4]");
        List filters = Arrays.asList(filter("East only", east), filter("Q2 to Q4 2001", range));
        DataSelection ds = DataSelectionFactory.newDataSelection(s_map);
        ds.addResultItem(s_geography, Role.ROW);
        ds.addResultItem(s_sales, Role.COLUMN);
        // The first query, with region on rows, uses only the East filter. The second, with time
        // on rows, uses both filters and gives a single 2001 row of 20.
        ds.setFilters(new ArrayList(filters.subList(0, 1)));
        assertEquals(Arrays.asList("East=45"), answer(ds));
        ds = DataSelectionFactory.newDataSelection(s_map);
        ds.addResultItem(s_time, Role.ROW);
        ds.addResultItem(s_sales, Role.COLUMN);
        ds.setFilters(new ArrayList(filters));
        assertEquals(Arrays.asList("2001=20"), answer(ds));
    }

    /** A filter whose members are edited restricts the next run of the query in the same session to its new members. */
    @Test
    public void anEditedFilterRestrictsTheNextRun() throws Exception {
        MemberFilterExpression region = new MemberFilterExpression();
        region.setWhatToCompare(s_geography);
        region.setMemberNames(Arrays.asList(new ConstantExpression("[Geography].[East]", ExpressionInterface.TYPE_CHARACTER)), s_geography);
        DataSelection ds = DataSelectionFactory.newDataSelection(s_map);
        ds.addResultItem(s_geography, Role.ROW);
        ds.addResultItem(s_sales, Role.COLUMN);
        ds.setFilters(new ArrayList(Arrays.asList(filter("Region edited", region))));
        assertEquals(Arrays.asList("East=45"), answer(ds));
        // The expression is edited in place while the filter item and query still hold it, so the
        // next run shows West with 95.
        region.setMemberNames(Arrays.asList(new ConstantExpression("[Geography].[West]", ExpressionInterface.TYPE_CHARACTER)), s_geography);
        assertEquals(Arrays.asList("West=95"), answer(ds));
    }

    @Test
    public void calculatedMeasuresBecomeMembersOfTheQuery() throws Exception {
        // The text refers to the Sales item by ID between << and >>, which the MDX shows resolved
        // to [Measures].[Sales]. Doubling gives East 45*2=90 and West 95*2=190.
        OLAPResourceAwareStringExpression twice = new OLAPResourceAwareStringExpression(s_map, "<<" + s_sales.getID() + ">> * 2",
                ExpressionInterface.TYPE_NUMERIC, ResourceScope.BUSINESS_SCOPE);
        assertTrue(twice.isMeasure());
        DataSelection ds = DataSelectionFactory.newDataSelection(s_map);
        ds.addResultItem(s_geography, Role.ROW);
        ds.addResultItem(item("Twice", twice), Role.COLUMN);
        String mdx = mdx(ds);
        assertTrue(mdx.contains("MEMBER [Measures].[Twice] AS '[Measures].[Sales] * 2'"), mdx);
        assertEquals(Arrays.asList("East=90", "West=190"), rows(mdx));
    }

    @Test
    public void tupleFiltersNameTheirMembersAndMeasure() throws Exception {
        BusinessQueryTupleFilter filter = new BusinessQueryTupleFilter();
        filter.setMeasureQualifier(s_sales);
        filter.setMemberQualifiers(Arrays.asList(new TupleFilterMemberQualifier(s_geography, "[Geography].[East]")));
        String text = filter.toString(Locale.US);
        assertTrue(text.contains("[Geography].[East]") && text.endsWith("Sales"), text);
        // A selection over s_map is valid for a tuple filter, while a selection over a new map
        // built with a null session is not.
        assertTrue(BusinessQueryTupleFilter.isFilterSelectionValid(DataSelectionFactory.newDataSelection(s_map), null));
        assertFalse(BusinessQueryTupleFilter.isFilterSelectionValid(DataSelectionFactory.newDataSelection(
                IntelligentQueryMetadataServiceFactory.newService().newInformationMap(null, Locale.US)), null));
    }

    @Test
    public void timeFiltersRejectBadSettings() {
        TimeFilterNPeriodsExpression filter = new TimeFilterNPeriodsExpression();
        // A negative period count, an unknown search direction and a null start member are each
        // rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> filter.setnPeriods(-1));
        assertThrows(IllegalArgumentException.class, () -> filter.setSearchDirection("SIDEWAYS"));
        assertThrows(IllegalArgumentException.class, () -> new TimeRangeFilterExpression().setStartDateMember(null));
    }
}
