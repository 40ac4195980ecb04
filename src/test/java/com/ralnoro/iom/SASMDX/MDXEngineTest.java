package com.ralnoro.iom.SASMDX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OLAP server stand-in answers the forms of MDX that the query services write, from the fact rows
 * a caller gives its cube.
 */
public class MDXEngineTest {

    private static final String CUBE = "MDX_ENGINE_TEST";

    @BeforeAll
    public static void addCube() {
        Cube cube = new Cube(CUBE);
        cube.addHierarchy("Time", "Time", new String[] { "Year", "Quarter" });
        cube.addHierarchy("Geography", "Geography", new String[] { "Region", "State" });
        cube.addMeasure("Sales", "SUM", "8.2");
        Object[][] rows = {
            { "2001", "Q1", "East", "NY", 10 }, { "2001", "Q2", "East", "NY", 20 }, { "2001", "Q3", "West", "CA", 30 },
            { "2001", "Q4", "West", "CA", 40 }, { "2002", "Q1", "East", "NJ", 15 }, { "2002", "Q2", "West", "CA", 25 },
        };
        for (int i = 0; i < rows.length; i++)
            cube.addRow(rows[i]);
        OLAPServer.getInstance().addCube(cube);
    }

    @AfterAll
    public static void removeCube() {
        OLAPServer.getInstance().removeCube(CUBE);
    }

    private static MDXResult run(String mdx) throws GenericError {
        return OLAPServer.getInstance().executeMDX(mdx);
    }

    private static double cell(MDXResult r, int i) {
        return ((Number) r.getCell(i)).doubleValue();
    }

    @Test
    public void sumsTheRowsOfEachMember() throws GenericError {
        MDXResult r = run("SELECT {[Measures].[Sales]} ON COLUMNS, {[Geography].[Region].MEMBERS} ON ROWS FROM [" + CUBE + "]");
        assertEquals(2, r.getAxis(1).getTupleCount());
        assertEquals("East", r.getAxis(1).getTuple(0)[0].getName());
        assertEquals(45, cell(r, 0));
        assertEquals(95, cell(r, 1));
    }

    @Test
    public void answersWithSetsMembersAndSlicers() throws GenericError {
        MDXResult r = run("WITH SET [BIQTempSet1] AS '{[Time].[2001].[Q1] : [Time].[2001].[Q3]}'"
                + " MEMBER [Measures].[Double] AS '[Measures].[Sales] * 2', FORMAT_STRING='8.2'"
                + " SELECT {[Measures].[Sales], [Measures].[Double]} ON COLUMNS, {[BIQTempSet1]} ON ROWS"
                + " FROM [" + CUBE + "] WHERE ([Geography].[East])");
        assertEquals(3, r.getAxis(1).getTupleCount());
        assertEquals(10, cell(r, 0));
        assertEquals(20, cell(r, 1));
        assertEquals(20, cell(r, 2));
        assertNull(r.getCell(4));
    }

    @Test
    public void movesInTime() throws GenericError {
        MDXResult r = run("WITH MEMBER [Measures].[Prev] AS '([Measures].[Sales], [Time].CurrentMember.Lag(1))'"
                + " MEMBER [Measures].[YearAgo] AS '([Measures].[Sales], ParallelPeriod([Time].[Year], 1, [Time].CurrentMember))'"
                + " MEMBER [Measures].[ToDate] AS 'Aggregate(PeriodsToDate([Time].[Year], [Time].CurrentMember), [Measures].[Sales])'"
                + " SELECT {[Measures].[Prev], [Measures].[YearAgo], [Measures].[ToDate]} ON COLUMNS,"
                + " {[Time].[2002].[Q2]} ON ROWS FROM [" + CUBE + "]");
        assertEquals(15, cell(r, 0));
        assertEquals(20, cell(r, 1));
        assertEquals(40, cell(r, 2));
    }

    @Test
    public void filtersRanksAndOrders() throws GenericError {
        MDXResult r = run("SELECT {[Measures].[Sales]} ON COLUMNS,"
                + " TOPCOUNT(FILTER({[Geography].[State].MEMBERS}, [Measures].[Sales] > 20), 1, [Measures].[Sales]) ON ROWS"
                + " FROM [" + CUBE + "]");
        assertEquals(1, r.getAxis(1).getTupleCount());
        assertEquals("CA", r.getAxis(1).getTuple(0)[0].getName());
        r = run("SELECT {[Measures].[Sales]} ON COLUMNS, DrillupLevel({[Geography].[East], [Geography].[East].[NY]},"
                + " [Geography].[Region]) ON ROWS FROM [" + CUBE + "]");
        assertEquals(1, r.getAxis(1).getTupleCount());
    }

    @Test
    public void ranksByPercentAndSum() throws GenericError {
        // states: NY 30, CA 95, NJ 15 (total 140)
        MDXResult r = run("SELECT {[Measures].[Sales]} ON COLUMNS,"
                + " TOPPERCENT({[Geography].[State].MEMBERS}, 50, [Measures].[Sales]) ON ROWS FROM [" + CUBE + "]");
        assertEquals(1, r.getAxis(1).getTupleCount());
        r = run("SELECT {[Measures].[Sales]} ON COLUMNS,"
                + " BOTTOMSUM({[Geography].[State].MEMBERS}, 40, [Measures].[Sales]) ON ROWS FROM [" + CUBE + "]");
        assertEquals(2, r.getAxis(1).getTupleCount());
        assertEquals("NJ", r.getAxis(1).getTuple(0)[0].getName());
    }

    @Test
    public void refusesWhatItDoesNotKnow() {
        assertThrows(GenericError.class, () -> run("SELECT {[Measures].[Nothing]} ON COLUMNS FROM [" + CUBE + "]"));
        assertThrows(GenericError.class, () -> run("SELECT {[Time].[2001].[Q1] : [Time].[2002]} ON COLUMNS FROM [" + CUBE + "]"));
    }
}
