package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.OLAPException;

/**
 * The in-memory OLAP data set the OLAP views' tests show.
 */
public class SalesDataSet {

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
        // The all member of the hierarchy gives the total row.
        rows.addTuple(new Member[] { geo.getAllMember() });
        // Cells run row by row. The total row holds 30 and a null rather than the sums; the OLAP
        // view tests set 170 and 100 in their place.
        ds.setCells(new Object[] { Double.valueOf(100), Double.valueOf(60), Double.valueOf(70), Double.valueOf(40),
                Double.valueOf(30), null });
        return ds;
    }
}
