package com.ralnoro.storage.olap.sasmdx;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iom.SASMDX.MDXResult;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.embedded.Axis;
import com.ralnoro.storage.olap.embedded.Dimension;
import com.ralnoro.storage.olap.embedded.Hierarchy;
import com.ralnoro.storage.olap.embedded.Member;
import com.ralnoro.storage.olap.embedded.Metadata;
import com.ralnoro.storage.olap.embedded.TupleElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of one MDX statement run on the SAS OLAP server, read into memory: the cube's
 * metadata, the axes and the cells (see {@link com.ralnoro.storage.olap.embedded.OLAPDataSet}),
 * with the server's formatting of the cells. The reader closes the data set when done, after
 * which it can no longer be read.
 */
public class OLAPDataSet extends com.ralnoro.storage.olap.embedded.OLAPDataSet {
    private boolean m_closed;
    private String[] m_formattedCells;

    public OLAPDataSet() throws OLAPException {
        super();
    }

    /** A data set for the given MDX statement over the given cube, filled by the caller. */
    public OLAPDataSet(Metadata cube, String mdx) {
        super(cube);
        setQueryStatement(mdx);
    }

    /** Runs the MDX statement on the OLAP server and reads its answer. */
    public OLAPDataSet(IMDXServer server, String mdx) throws OLAPException {
        super(new Metadata(null));
        setQueryStatement(mdx);
        MDXResult result;
        try {
            result = server.executeMDX(mdx);
        } catch (GenericError e) {
            throw new OLAPException(e.getLocalizedMessage(), e);
        }
        m_metadata.setCubeName(result.getCubeName());
        Cube cube = server.getCube(result.getCubeName());
        if (cube != null) {
            readCube(cube);
        }
        for (int a = 0; a < result.getAxisCount(); a++) {
            MDXResult.Axis answer = result.getAxis(a);
            Axis axis = addAxis();
            for (int t = 0; t < answer.getTupleCount(); t++) {
                axis.addTuple(toElements(answer.getTuple(t)));
            }
        }
        Cube.Member[] slicer = result.getSlicer();
        if (slicer.length > 0) {
            getSlicer().addTuple(toElements(slicer));
        }
        Object[] cells = new Object[result.getCellCount()];
        m_formattedCells = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = result.getCell(i);
            m_formattedCells[i] = cells[i] == null ? MISSING : result.getFormattedCell(i);
        }
        setCells(cells);
    }

    /** Copies the cube's hierarchies and members, keeping the server's unique names. */
    private void readCube(Cube cube) {
        List hierarchies = cube.getHierarchies();
        for (int i = 0; i < hierarchies.size(); i++) {
            Cube.Hierarchy source = (Cube.Hierarchy) hierarchies.get(i);
            Dimension dimension = m_metadata.findDimension(source.getDimensionName());
            if (dimension == null) {
                dimension = m_metadata.addDimension(source.getDimensionName(), DimensionInterface.TYPE_OTHER);
            }
            List levels = source.getLevels();
            String[] levelNames = new String[levels.size() - 1];
            for (int l = 1; l < levels.size(); l++) {
                levelNames[l - 1] = ((Cube.Level) levels.get(l)).getName();
            }
            Hierarchy hierarchy = dimension.addHierarchy(source.getName(), source.getUniqueName(), levelNames, true);
            Map copies = new HashMap();
            List members = source.getMembers();
            for (int m = 0; m < members.size(); m++) {
                Cube.Member member = (Cube.Member) members.get(m);
                if (member.isAll()) {
                    copies.put(member, hierarchy.getAllMember());
                } else {
                    Member parent = (Member) copies.get(member.getParent());
                    copies.put(member, hierarchy.addMember(parent, member.getName(), member.getCaption()));
                }
            }
        }
        List measures = cube.getMeasures();
        String[] names = new String[measures.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Cube.Member) measures.get(i)).getName();
        }
        m_metadata.addMeasures(names);
    }

    /** The elements of a tuple of the answer: cube members, or calculated members of the query. */
    private TupleElement[] toElements(Cube.Member[] members) {
        TupleElement[] elements = new TupleElement[members.length];
        for (int i = 0; i < members.length; i++) {
            Member member = m_metadata.findMember(members[i].getUniqueName());
            if (member != null) {
                elements[i] = new TupleElement(member);
            } else {
                TupleElement element = new TupleElement();
                element.setName(members[i].getUniqueName());
                element.setLabel(members[i].getCaption());
                element.setUniqueLevelName(members[i].getLevelUniqueName());
                element.setLevelDepth(members[i].getLevel().getDepth());
                element.setChildCount(members[i].getChildren().size());
                element.setType(members[i].isMeasure() ? TupleElementType.MEASURE
                        : members[i].isAll() ? TupleElementType.TOTAL : TupleElementType.MEMBER);
                elements[i] = element;
            }
        }
        return elements;
    }

    public boolean isClosed() {
        return m_closed;
    }

    private void checkOpen() throws OLAPException {
        if (m_closed) {
            throw new OLAPException("The OLAP data set for " + getCubeName() + " is closed");
        }
    }

    public ResultSetMetadataInterface getResultSetMetadata() {
        return m_closed ? null : super.getResultSetMetadata();
    }

    public MetadataInterface getDatabaseMetadata() {
        return m_closed ? null : super.getDatabaseMetadata();
    }

    public Object[] getCells(int start, int end) throws OLAPException {
        checkOpen();
        return super.getCells(start, end);
    }

    /** The cells from ordinal <code>start</code> to <code>end</code>, both included. */
    public Object[] getCells(long start, long end) throws OLAPException {
        if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE) {
            throw new OLAPException("Cell ordinal " + end + " is too large");
        }
        return getCells((int) start, (int) end);
    }

    /** The cells as the server formatted them, when the data set was read from the server. */
    public String[] getFormattedCells(int start, int end) throws OLAPException {
        checkOpen();
        if (m_formattedCells == null) {
            return super.getFormattedCells(start, end);
        }
        getCells(start, end); // checks the range
        String[] result = new String[end - start + 1];
        System.arraycopy(m_formattedCells, start, result, 0, result.length);
        return result;
    }

    public void close() throws OLAPException {
        if (!m_closed) {
            m_closed = true;
            m_formattedCells = null;
            super.close();
        }
    }
}
