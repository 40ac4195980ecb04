package com.ralnoro.storage.olap.sasmdx;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.embedded.Metadata;

/**
 * The result of one MDX statement run on the SAS OLAP server, read into memory: the cube's
 * metadata, the axes and the cells (see {@link com.ralnoro.storage.olap.embedded.OLAPDataSet}),
 * with the server's formatting of the cells. The reader closes the data set when done, after
 * which it can no longer be read.
 */
public class OLAPDataSet extends com.ralnoro.storage.olap.embedded.OLAPDataSet {
    private boolean _closed;
    private String[] _formattedCells;

    public OLAPDataSet() throws OLAPException {
        super();
    }

    /** A data set for the given MDX statement over the given cube, filled by the caller. */
    public OLAPDataSet(Metadata cube, String mdx) {
        super(cube);
        setQueryStatement(mdx);
    }

    private void checkOpen() throws OLAPException {
        if (_closed) {
            throw new OLAPException(IQDataServicesResourceBundle.getMessageString("OLAPDataSet.Closed.fmt.txt", new Object[] { getCubeName() }));
        }
    }

    public ResultSetMetadataInterface getResultSetMetadata() {
        return _closed ? null : super.getResultSetMetadata();
    }

    public MetadataInterface getDatabaseMetadata() {
        return _closed ? null : super.getDatabaseMetadata();
    }

    public Object[] getCells(int start, int end) throws OLAPException {
        checkOpen();
        return super.getCells(start, end);
    }

    /** The cells from ordinal <code>start</code> to <code>end</code>, both included. */
    public Object[] getCells(long start, long end) throws OLAPException {
        if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE) {
            throw new OLAPException(IQDataServicesResourceBundle.getMessageString("OLAPDataSet.CellOrdinalTooLarge.fmt.txt", new Object[] { String.valueOf(end) }));
        }
        return getCells((int) start, (int) end);
    }

    /** The cells as the server formatted them, when the data set was read from the server. */
    public String[] getFormattedCells(int start, int end) throws OLAPException {
        checkOpen();
        if (_formattedCells == null) {
            return super.getFormattedCells(start, end);
        }
        getCells(start, end); // checks the range
        String[] result = new String[end - start + 1];
        System.arraycopy(_formattedCells, start, result, 0, result.length);
        return result;
    }

    public void close() throws OLAPException {
        if (!_closed) {
            _closed = true;
            _formattedCells = null;
            super.close();
        }
    }
}
