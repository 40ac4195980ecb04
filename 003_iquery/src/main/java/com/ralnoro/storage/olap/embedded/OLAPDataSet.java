package com.ralnoro.storage.olap.embedded;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An OLAP data set held in memory: a cube's {@link Metadata}, axes of tuples (0 = columns,
 * 1 = rows, ..., and the slicer axis -1) and the cells at their crossings. The cell of
 * tuple <code>ci</code> on axis i has the ordinal <code>c0 + c1 * n0 + ...</code>, that is
 * <code>row * columnCount + column</code> for a table. A cell that was never set is missing
 * and reads as <code>"."</code>.
 * <pre>
 *   Metadata cube = new Metadata("SALES");
 *   Hierarchy geo = cube.addHierarchy("Geography", new String[] {"Country"});
 *   Member usa = geo.addMember(null, "USA", "United States");
 *   Hierarchy measures = cube.addMeasures(new String[] {"Sales"});
 *   OLAPDataSet ds = new OLAPDataSet(cube);
 *   ds.addAxis().addTuple(new Member[] {measures.findMember("Sales")});
 *   ds.addAxis().addTuple(new Member[] {usa});
 *   ds.setCell(new int[] {0, 0}, new Double(12.5));
 * </pre>
 */
public class OLAPDataSet implements OLAPDataSetInterface, ResultSetMetadataInterface {
    /** The value of a missing cell. */
    public static final String MISSING = ".";

    protected Metadata _metadata;
    protected String _queryStatement;
    protected Locale _locale = Locale.getDefault();
    protected final List _axes = new ArrayList();
    protected final Axis _slicer;
    protected Object[] _cells = new Object[0];

    /** An empty data set over an empty cube. */
    public OLAPDataSet() throws OLAPException {
        this(new Metadata(null));
    }

    public OLAPDataSet(Metadata metadata) {
        _metadata = metadata == null ? new Metadata(null) : metadata;
        _slicer = new Axis(this, -1);
    }

    public Metadata getMetadata() {
        return _metadata;
    }

    public String getCubeName() {
        return _metadata.getCubeName();
    }

    public MetadataInterface getDatabaseMetadata() {
        return _metadata;
    }

    public String getQueryStatement() {
        return _queryStatement;
    }

    public void setQueryStatement(String queryStatement) {
        _queryStatement = queryStatement;
    }

    public void setLocale(Locale locale) {
        _locale = locale == null ? Locale.getDefault() : locale;
        _metadata.setLocale(_locale);
    }

    /** Adds the next axis: the first call makes the column axis (0), the second the row axis (1). */
    public Axis addAxis() {
        Axis axis = new Axis(this, _axes.size());
        _axes.add(axis);
        return axis;
    }

    /** The slicer axis (number -1); it holds at most one tuple, the members the result is sliced by. */
    public Axis getSlicer() {
        return _slicer;
    }

    public ResultSetMetadataInterface getResultSetMetadata() {
        return this;
    }

    public ResultSetInterface getResultSet() {
        return this;
    }

    /** The axes 0..n-1 followed by the slicer. */
    public AxisInterface[] getAxes(int start, int count) {
        List all = new ArrayList(_axes);
        all.add(_slicer);
        int from = Math.max(0, Math.min(start, all.size()));
        int to = count < 0 ? all.size() : Math.min(all.size(), from + count);
        List slice = all.subList(from, to);
        return (AxisInterface[]) slice.toArray(new AxisInterface[slice.size()]);
    }

    public AxisInterface getAxis(int axisNumber) {
        if (axisNumber == -1) {
            return _slicer;
        }
        return axisNumber >= 0 && axisNumber < _axes.size() ? (AxisInterface) _axes.get(axisNumber) : null;
    }

    public TupleInterface[] getTuples(int axisNumber, int start, int count) throws OLAPException {
        AxisInterface axis = getAxis(axisNumber);
        if (axis == null) {
            throw new OLAPException(IQDataServicesResourceBundle.getMessageString("OLAPDataSet.NoAxis.fmt.txt", new Object[] { String.valueOf(axisNumber) }));
        }
        return axis.getTuples(start, count);
    }

    /** The number of cells: the product of the tuple counts of the axes (the slicer excluded). */
    public int getCellCount() {
        if (_axes.isEmpty()) {
            return 0;
        }
        int count = 1;
        for (int i = 0; i < _axes.size(); i++) {
            count *= ((Axis) _axes.get(i)).getTupleCount();
        }
        return count;
    }

    /** Replaces all cells; <code>cells[ordinal]</code> is the value of the cell with that ordinal. */
    public void setCells(Object[] cells) {
        _cells = new Object[cells.length];
        System.arraycopy(cells, 0, _cells, 0, cells.length);
    }

    public Object[] getCells(int start, int end) throws OLAPException {
        int count = getCellCount();
        if (start < 0 || end < start || end >= count) {
            throw new OLAPException(IQDataServicesResourceBundle.getMessageString("OLAPDataSet.CellsOutside.fmt.txt", new Object[] { String.valueOf(start), String.valueOf(end), String.valueOf(count) }));
        }
        Object[] result = new Object[end - start + 1];
        for (int i = start; i <= end; i++) {
            Object value = i < _cells.length ? _cells[i] : null;
            result[i - start] = value == null ? MISSING : value;
        }
        return result;
    }

    /** The cells as text: numbers in the data set's locale, missing cells as <code>"."</code>. */
    public String[] getFormattedCells(int start, int end) throws OLAPException {
        Object[] cells = getCells(start, end);
        String[] result = new String[cells.length];
        NumberFormat format = NumberFormat.getNumberInstance(_locale);
        for (int i = 0; i < cells.length; i++) {
            result[i] = cells[i] instanceof Number ? format.format(cells[i]) : String.valueOf(cells[i]);
        }
        return result;
    }

    /** Drops the axes and cells. */
    public void close() throws OLAPException {
        _axes.clear();
        _cells = new Object[0];
    }

    public String toString() {
        return "OLAPDataSet[" + getCubeName() + ", " + _axes.size() + " axes, " + getCellCount() + " cells]";
    }
}
