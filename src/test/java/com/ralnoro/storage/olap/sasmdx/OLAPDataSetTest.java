package com.ralnoro.storage.olap.sasmdx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;

import org.junit.jupiter.api.Test;

/**
 * An OLAP data set read from the OLAP server stand-in.
 */
public class OLAPDataSetTest {

    @Test
    public void readsTheServersAnswer() throws OLAPException {
        Cube cube = new Cube("DATA_TEST_SALES");
        cube.addHierarchy("Geography", "Geography", new String[] { "Country" });
        cube.addMeasure("Sales", "SUM", null);
        cube.addRow(new Object[] { "USA", Double.valueOf(10) });
        cube.addRow(new Object[] { "USA", Double.valueOf(5) });
        cube.addRow(new Object[] { "France", Double.valueOf(7) });
        OLAPServer server = OLAPServer.getInstance();
        server.addCube(cube);
        try {
            OLAPDataSet ds = new OLAPDataSet(server,
                    "SELECT {[Measures].[Sales]} ON COLUMNS, {[Geography].[Country].MEMBERS} ON ROWS FROM [DATA_TEST_SALES]");
            assertEquals("DATA_TEST_SALES", ds.getCubeName());
            AxisInterface rows = ds.getResultSetMetadata().getAxis(1);
            assertEquals(2, rows.getTupleCount());
            TupleElementInterface usa = rows.getTuples(0, 1)[0].getElement(0);
            assertEquals("[Geography].[All Geography].[USA]", usa.getName());
            assertEquals("[Geography].[Country]", rows.getUniqueLevelNames()[0]);
            assertEquals(TupleElementType.MEASURE,
                    ds.getResultSetMetadata().getAxis(0).getTuples(0, 1)[0].getElement(0).getType());
            int ordinal = OLAPUtil.calculateCellOrdinal(ds.getResultSetMetadata(), new int[] { 0, 0 });
            assertEquals(15.0, ((Number) ds.getCells(ordinal, ordinal)[0]).doubleValue(), 0.0);
            assertEquals(7.0, ((Number) ds.getCells(1L, 1L)[0]).doubleValue(), 0.0);

            Filter filter = new Filter();
            filter.setUniqueMemberName(usa.getName());
            filter.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR | Filter.SELF_TREE_OPERATOR);
            MemberInterface[] path = ds.getDatabaseMetadata().getMembers(filter, 0, -1);
            assertEquals(2, path.length);
            assertEquals(MemberInterface.TYPE_ALL, path[0].getType());
            assertNotNull(ds.getFormattedCells(0, 1)[1]);

            ds.close();
            assertThrows(OLAPException.class, () -> ds.getCells(0, 0));
        } finally {
            server.removeCube("DATA_TEST_SALES");
        }
    }
}
