package com.ralnoro.storage.olap.embedded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MemberLevelComparator;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The in-memory OLAP data set: cell order, shared header elements, axis names and metadata lookups.
 */
public class OLAPDataSetTest {

    /** Measures Sales, Cost on columns; USA/NC, USA/SC and the total on rows; cells row by row. */
    public static OLAPDataSet salesByState() throws OLAPException {
        Metadata cube = new Metadata("SALES");
        Hierarchy geo = cube.addHierarchy("Geography", new String[] { "Country", "State" });
        Member usa = geo.addMember(null, "USA", "United States");
        Member nc = geo.addMember(usa, "NC", "North Carolina");
        Member sc = geo.addMember(usa, "SC", "South Carolina");
        nc.setProperty("[Geography].[SAS_SPATIAL_ID]", "37");
        Hierarchy measures = cube.addMeasures(new String[] { "Sales", "Cost" });
        OLAPDataSet ds = new OLAPDataSet(cube);
        Axis columns = ds.addAxis();
        columns.addTuple(new Member[] { measures.findMember("Sales") });
        columns.addTuple(new Member[] { measures.findMember("Cost") });
        Axis rows = ds.addAxis();
        rows.addTuple(new Member[] { usa, nc });
        rows.addTuple(new Member[] { usa, sc });
        rows.addTuple(new Member[] { geo.getAllMember() });
        ds.setCells(new Object[] { Double.valueOf(100), Double.valueOf(60), Double.valueOf(70), Double.valueOf(40),
                Double.valueOf(30), null });
        return ds;
    }

    @Test
    public void cellsAreRowByRow() throws OLAPException {
        OLAPDataSet ds = salesByState();
        assertEquals(6, ds.getCellCount());
        // row 1 (NC), column 1 (Cost): ordinal 1 * 2 + 1
        int ordinal = OLAPUtil.calculateCellOrdinal(ds.getResultSetMetadata(), new int[] { 1, 1 });
        assertEquals(3, ordinal);
        assertEquals(Double.valueOf(40), ds.getCells(ordinal, ordinal)[0]);
        assertEquals(Arrays.asList(new Object[] { Double.valueOf(70), Double.valueOf(40) }),
                Arrays.asList(ds.getCells(2, 3)));
        assertEquals(".", ds.getCells(5, 5)[0]);
        assertThrows(OLAPException.class, () -> ds.getCells(5, 6));
        ds.setLocale(Locale.US);
        assertEquals("70", ds.getFormattedCells(2, 2)[0]);
        assertEquals(".", ds.getFormattedCells(5, 5)[0]);
        ds.setCell(new int[] { 0, 2 }, Double.valueOf(1234.5));
        assertEquals("1,234.5", ds.getFormattedCells(4, 4)[0]);
    }

    @Test
    public void leadingElementsAreSharedOverTheirRun() throws OLAPException {
        OLAPDataSet ds = salesByState();
        TupleInterface[] rows = ds.getResultSetMetadata().getAxis(1).getTuples(0, -1);
        TupleElementInterface usa = rows[0].getElement(0);
        assertSame(usa, rows[1].getElement(0));
        assertSame(rows[0], usa.getTuple());
        assertEquals(0, usa.getMinimumCoordinate());
        assertEquals(1, usa.getMaximumCoordinate());
        assertTrue(usa.isDrilledDown());
        assertEquals(2, usa.getChildCount());
        TupleElementInterface nc = rows[0].getElement(1);
        assertEquals(0, nc.getMinimumCoordinate());
        assertEquals(0, nc.getMaximumCoordinate());
        assertEquals(1, nc.getTupleElementIndex());
        assertEquals("[Geography].[Geography].[All Geography].[USA].[NC]", nc.getName());
        assertEquals("North Carolina", nc.getLabel());
        assertEquals("37", nc.getProperties().get("[Geography].[SAS_SPATIAL_ID]"));
        assertFalse(nc.isDrilledDown());
        assertEquals(TupleElementType.TOTAL, rows[2].getElement(0).getType());
        assertEquals(1, rows[2].getTupleDepth());
        assertEquals(TupleElementType.MEASURE,
                ds.getResultSetMetadata().getAxis(0).getTuples(0, 1)[0].getElement(0).getType());
        assertEquals(2, OLAPUtil.getTupleElementsForLevel(1, rows).length);
        assertEquals(2, OLAPUtil.getTupleElementsForLevel(0, rows).length);
        assertEquals(3, OLAPUtil.getTupleElementsForLevel(0, rows, true, -1).length);
    }

    @Test
    public void axesNameTheirLevelsAndEndWithTheSlicer() throws OLAPException {
        OLAPDataSet ds = salesByState();
        AxisInterface[] axes = ds.getResultSetMetadata().getAxes(0, -1);
        assertEquals(3, axes.length);
        assertEquals(0, axes[0].getAxisNumber());
        assertEquals(1, axes[1].getAxisNumber());
        assertEquals(-1, axes[2].getAxisNumber());
        assertSame(axes[1], ds.getResultSetMetadata().getAxis(1));
        assertEquals(3, ds.getResultSetMetadata().getTuples(1, 0, -1).length);

        AxisInterface rows = axes[1];
        assertEquals(2, rows.getMaximumTupleDepth());
        assertEquals(Arrays.asList(new String[] { "Geography", "Geography" }), Arrays.asList(rows.getDimensionNames()));
        assertEquals("[Geography].[Geography]", rows.getHierarchyNames()[1]);
        assertEquals("[Geography].[Geography].[Country]", rows.getUniqueLevelNames()[0]);
        assertEquals("[Geography].[Geography].[State]", rows.getUniqueLevelNames()[1]);
        assertEquals("State", rows.getAxisHeaders()[1]);
    }

    @Test
    public void metadataFindsLevelsAndAncestors() throws OLAPException {
        OLAPDataSet ds = salesByState();
        Filter filter = new Filter();
        filter.setCubeName("SALES");
        filter.setUniqueLevelName("[Geography].[Geography].[State]");
        LevelInterface state = ds.getDatabaseMetadata().getLevel(filter);
        assertEquals(2, state.getDepth());
        assertEquals("Geography", state.getHierarchy().getDimension().getName());
        assertEquals(3, state.getHierarchy().getLevels().length);
        assertTrue(OLAPUtil.isAllLevel(state.getHierarchy().getLevels()[0]));

        filter = new Filter();
        filter.setUniqueMemberName("[Geography].[Geography].[All Geography].[USA].[SC]");
        filter.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR | Filter.SELF_TREE_OPERATOR);
        MemberInterface[] members = ds.getDatabaseMetadata().getMembers(filter, 0, -1);
        MemberInterface[] sorted = (MemberInterface[]) members.clone();
        Arrays.sort(sorted, MemberLevelComparator.defaultInstance);
        assertEquals(3, sorted.length);
        assertEquals(MemberInterface.TYPE_ALL, sorted[0].getType());
        assertEquals("South Carolina", sorted[2].getLabel());

        filter.setTreeOperator(Filter.CHILDREN_TREE_OPERATOR);
        filter.setUniqueMemberName("[Geography].[Geography].[All Geography].[USA]");
        assertEquals(2, ds.getDatabaseMetadata().getMembers(filter, 0, -1).length);
        assertEquals(1, ds.getDatabaseMetadata().getMembers(filter, 1, 5).length);
    }
}
