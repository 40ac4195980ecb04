package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iom.SASMDX.MDXResult;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.services.information.metadata.LogicalServer;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.embedded.Axis;
import com.ralnoro.storage.olap.embedded.Hierarchy;
import com.ralnoro.storage.olap.embedded.Level;
import com.ralnoro.storage.olap.embedded.Member;
import com.ralnoro.storage.olap.embedded.Metadata;
import com.ralnoro.storage.olap.embedded.TupleElement;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * How the query services reach the OLAP server of a model's cube: the cube, the logical server that the
 * metadata server assigns it to, the connection, and the running of MDX with its answer read into an
 * OLAP data set.
 */
public final class OLAPConnectionInfoUtil
{
    private OLAPConnectionInfoUtil()
    {
    }

    /** The cube of the model, or a GenerationException when it has none. */
    public static DataSourceCube getCube(BusinessModel model) throws GenerationException
    {
        // This overload fails with GenerationException; the DataSelection one throws
        // IllegalStateException.
        DataSourceCube cube = findCube(model);
        if (cube == null)
            throw new GenerationException(IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt"));
        return cube;
    }

    /** The cube of the query's model. */
    public static DataSourceCube getCube(DataSelection selection)
    {
        DataSourceCube cube = findCube(selection);
        // The cube of the selection itself comes first, then the cube of its business model.
        if (cube == null && selection != null)
            cube = findCube(selection.getBusinessModel());
        if (cube == null)
            throw new IllegalStateException(IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt"));
        return cube;
    }

    private static DataSourceCube findCube(BusinessModel model)
    {
        if (model == null)
            return null;
        try
        {
            List cubes = model.getObjects(true, DataSourceCube.class);
            // When the model has several cubes, only the first is used.
            return cubes == null || cubes.isEmpty() ? null : (DataSourceCube) cubes.get(0);
        }
        catch (Exception e)
        {
            // An error while reading the cubes counts as no cube, so the caller reports a bad data
            // source.
            Logger.error(e.getLocalizedMessage(), OLAPConnectionInfoUtil.class, e);
            return null;
        }
    }

    public static String getCubeName(BusinessModel model) throws GenerationException
    {
        try
        {
            return getCube(model).getCubeName();
        }
        catch (GenerationException e)
        {
            // Rethrown as is, so it is not wrapped a second time. Any other failure is wrapped
            // with the bad data source message.
            throw e;
        }
        catch (Exception e)
        {
            throw new GenerationException(e, IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt"));
        }
    }

    public static String getCubeName(DataSelection selection) throws GenerationException
    {
        // The selection itself is read as the business model; getBusinessModel() is not consulted.
        return getCubeName((BusinessModel) selection);
    }

    /**
     * The OLAP server that serves the cube: the OLAP server of the settings when it holds the cube.
     */
    public static LogicalServerInterface getLogicalServer(DataSourceCube cube) throws GenerationException
    {
        String cubeName;
        try
        {
            cubeName = cube.getCubeName();
        }
        catch (Exception e)
        {
            throw new GenerationException(e, IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt"));
        }
        OLAPServer local = OLAPServer.getInstance();
        // Only the OLAP server of the default instance is asked. A cube it holds is served under
        // this fixed logical server.
        if (local.getCube(cubeName) != null)
            return new LogicalServer("SASMain - OLAP Server", LogicalServerInterface.TYPE_OLAP);
        Object[] args = { cubeName, IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt") };
        // Two arguments for the message: the cube name and the bad data source text.
        throw new GenerationException(new ArrayMessageFormatter(2, args));
    }

    /** The OLAP server behind the logical server (a reference the caller releases with _release()). */
    public static IMDXServer connect(LogicalServerInterface server)
    {
        // Without a logical server, the default instance is used; otherwise the one at its host
        // and port.
        OLAPServer olap = server == null ? OLAPServer.getInstance() : OLAPServer.getInstance(server.getHost(), server.getPort());
        return olap.reference();
    }

    /** The OLAP server session for the user (a reference the caller releases with _release()). */
    public static IMDXServer fetchPFSConnectionIsession(LogicalServerInterface server, UserContextInterface user, Locale locale)
        throws IQueryServicesException
    {
        try
        {
            return connect(server);
        }
        catch (IllegalArgumentException e)
        {
            // The user and locale do not take part; a bad server address comes back as
            // IQueryServicesException.
            throw new IQueryServicesException(e.getMessage(), e);
        }
    }

    /** The connection of the query's session to the OLAP server of its cube. */
    public static OLAPConnectionResource getConnection(DataSelection selection) throws IQueryServicesException
    {
        return getConnection(selection, new RetrievalPolicy());
    }

    public static OLAPConnectionResource getConnection(DataSelection selection, RetrievalPolicy policy) throws IQueryServicesException
    {
        return getOLAPConnectionResource(selection, getLogicalServer(getCube(selection)), policy);
    }

    public static OLAPConnectionResource getOLAPConnectionResource(DataSelection selection, LogicalServerInterface server,
                                                                   RetrievalPolicy policy) throws GenerationException
    {
        SessionContextInterface session = null;
        try
        {
            session = selection.getSession();
        }
        catch (Exception e)
        {
            // a query without a session gets a connection of its own
            Logger.error(e.getLocalizedMessage(), OLAPConnectionInfoUtil.class, e);
        }
        try
        {
            // A null session is passed on when the selection gave none.
            return OLAPConnectionResource.getInstance(session, server, policy);
        }
        catch (IllegalArgumentException e)
        {
            throw new GenerationException(e.getMessage(), e);
        }
    }

    /** Runs the MDX on the server and reads the answer into an OLAP data set. */
    public static OLAPDataSet executeQuery(BusinessModel model, String mdx, IMDXServer server) throws GenerationException
    {
        // Only a server opened here is released here. A server passed in stays open and remains
        // the caller's.
        boolean opened = server == null;
        if (opened)
            server = connect(getLogicalServer(getCube(model)));
        try
        {
            return toDataSet(server.executeMDX(mdx), server);
        }
        catch (GenericError e)
        {
            // The message carries the MDX that failed and the server's text.
            Object[] args = { mdx, e.getLocalizedMessage() };
            throw new GenerationException(new ArrayMessageFormatter(2, args), e);
        }
        finally
        {
            if (opened)
                server._release();
        }
    }

    public static OLAPDataSet executeQuery(BusinessModel model, String mdx, MetadataInterface metadata)
        throws GenerationException, OLAPException
    {
        return executeQuery(model, mdx, metadata, 0, false);
    }

    /**
     * Runs the MDX on the server of the model's cube.
     * @param maxCells the number of cells wanted (0 for all); the answer is cut there
     * @param silent errors of the server come back as OLAPException instead of being logged
     */
    public static OLAPDataSet executeQuery(BusinessModel model, String mdx, MetadataInterface metadata, int maxCells,
                                           boolean silent) throws GenerationException, OLAPException
    {
        // Each call opens its own reference and releases it in finally, on success or failure.
        IMDXServer server = connect(getLogicalServer(getCube(model)));
        try
        {
            return toDataSet(server.executeMDX(mdx), server);
        }
        catch (GenericError e)
        {
            // Unlike the overload with a server, errors of the server come back as OLAPException.
            throw new OLAPException(e.getLocalizedMessage(), e);
        }
        finally
        {
            server._release();
        }
    }

    /** The column axis of the data set. */
    public static AxisInterface getAxisInQuery(OLAPDataSet dataSet) throws OLAPException
    {
        // Only the first axis is asked for. An answer without axes fails with OLAPException.
        AxisInterface[] axes = dataSet.getResultSetMetadata().getAxes(0, 1);
        if (axes.length == 0)
            throw new OLAPException(IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilNoAxis.txt"));
        return axes[0];
    }

    /** The metadata of a cube of the OLAP server, read into memory. */
    public static void readMetadata(Cube cube, Metadata metadata, Map members)
    {
        List hierarchies = cube.getHierarchies();
        for (int h = 0; h < hierarchies.size(); h++)
        {
            Cube.Hierarchy ch = (Cube.Hierarchy) hierarchies.get(h);
            List levels = ch.getLevels();
            // The first level of the server's hierarchy is not passed as a name; the names start
            // from the second level.
            String[] names = new String[levels.size() - 1];
            for (int l = 1; l < levels.size(); l++)
                names[l - 1] = ((Cube.Level) levels.get(l)).getName();
            Hierarchy eh = metadata.addHierarchy(ch.getName(), names);
            // The map goes from the server's member objects to the embedded ones, so tuples of the
            // answer can be translated.
            if (eh.getAllMember() != null)
                members.put(ch.getAllMember(), eh.getAllMember());
            List all = ch.getMembers();
            for (int m = 0; m < all.size(); m++)
            {
                Cube.Member cm = (Cube.Member) all.get(m);
                // The All member was mapped above and is not added again.
                if (cm.isAll())
                    continue;
                // The parent must have been mapped already, so members are expected after their
                // parents. An unmapped parent gives null, and the member is added at the top.
                Member parent = (Member) members.get(cm.getParent());
                members.put(cm, eh.addMember(parent, cm.getName(), cm.getCaption()));
            }
        }
        List measures = cube.getMeasures();
        String[] names = new String[measures.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((Cube.Member) measures.get(i)).getName();
        Hierarchy mh = metadata.addMeasures(names);
        for (int i = 0; i < names.length; i++)
            members.put(measures.get(i), mh.findMember(names[i]));
    }

    /** The answer of the server as an OLAP data set, with the metadata of the server's cube. */
    public static OLAPDataSet toDataSet(MDXResult result, IMDXServer server) throws GenericError
    {
        Cube cube = server.getCube(result.getCubeName());
        if (cube == null)
            throw new GenericError(IQDataServicesResourceBundle.getMessageString("OLAPConnectionInfoUtilCubeNotOnServer.txt", new Object[] { result.getCubeName() }));
        Metadata metadata = new Metadata(cube.getName());
        // Identity map: the server's members are matched as the same objects, not by equals.
        Map members = new IdentityHashMap();
        readMetadata(cube, metadata, members);
        OLAPDataSet dataSet = new OLAPDataSet(metadata, result.getQuery());
        for (int a = 0; a < result.getAxisCount(); a++)
        {
            MDXResult.Axis axis = result.getAxis(a);
            Axis ea = dataSet.addAxis();
            Member[][] rows = new Member[axis.getTupleCount()][];
            for (int t = 0; t < axis.getTupleCount(); t++)
            {
                Cube.Member[] tuple = axis.getTuple(t);
                Member[] em = new Member[tuple.length];
                for (int i = 0; i < tuple.length; i++)
                {
                    // member() also adds members the query calculated, which the cube's metadata
                    // lacks.
                    em[i] = member(metadata, members, tuple[i]);
                    // the member properties the query asked for (DIMENSION PROPERTIES)
                    for (Iterator it = axis.getProperties(t, i).entrySet().iterator(); it.hasNext();)
                    {
                        Map.Entry p = (Map.Entry) it.next();
                        em[i].setProperty((String) p.getKey(), p.getValue());
                    }
                }
                rows[t] = em;
            }
            // -1 unless the axis shows an expanded member of one hierarchy.
            int top = expandedTop(rows);
            int positions = 1;
            for (int t = 0; top >= 0 && t < rows.length; t++)
                positions = Math.max(positions, rows[t][0].getDepth() - top + 1);
            for (int t = 0; t < rows.length; t++)
            {
                if (top < 0)
                    ea.addTuple(rows[t]);
                else
                    ea.addTuple(nested(rows[t][0], top, positions));
            }
        }
        // Cells are copied in the order of their index in the answer.
        Object[] cells = new Object[result.getCellCount()];
        for (int c = 0; c < cells.length; c++)
            cells[c] = result.getCell(c);
        dataSet.setCells(cells);
        return dataSet;
    }

    /**
     * For an axis of one hierarchy that shows a member together with its descendants (an expanded
     * member), the depth of the top level shown (the All member aside); -1 for any other axis. Such an
     * axis is laid out with one position for each level from the top one down: a member's tuple holds
     * its ancestors from the top level, as contextual elements, then the member.
     */
    private static int expandedTop(Member[][] rows)
    {
        Set shown = new HashSet();
        int top = Integer.MAX_VALUE;
        for (int t = 0; t < rows.length; t++)
        {
            // Any tuple of more than one member, any measure, or any hierarchy other than the
            // first tuple's means the axis is not expanded. An empty axis ends with -1.
            if (rows[t].length != 1 || rows[t][0].getType() == MemberInterface.TYPE_MEASURE
                || ((Level) rows[t][0].getLevel()).getHierarchy() != ((Level) rows[0][0].getLevel()).getHierarchy())
                return -1;
            shown.add(rows[t][0]);
            // The All member does not set the top level.
            if (rows[t][0].getType() != MemberInterface.TYPE_ALL)
                top = Math.min(top, rows[t][0].getDepth());
        }
        for (int t = 0; t < rows.length; t++)
            for (Member p = rows[t][0].getParentMember(); p != null; p = p.getParentMember())
                if (p.getType() != MemberInterface.TYPE_ALL && shown.contains(p))
                    return top;
        return -1;
    }

    /**
     * The elements of a member's tuple on an axis of the given number of positions laid out from the
     * level of the depth top down; the member's element spans the positions below its level.
     */
    private static TupleElement[] nested(Member m, int top, int positions)
    {
        List path = new ArrayList();
        // The member itself is always kept, even above the top level. Ancestors are kept while
        // they are at the top level or below.
        for (Member p = m; p != null && (p == m || p.getDepth() >= top); p = p.getParentMember())
            path.add(0, p);
        TupleElement[] elements = new TupleElement[path.size()];
        for (int i = 0; i < elements.length; i++)
        {
            elements[i] = new TupleElement((Member) path.get(i));
            elements[i].setContextual(i < elements.length - 1);
        }
        // Example: top 1 with 3 positions; a member of depth 2 has the path of 2 elements, so its
        // element spans 2 positions. A member above the top level is alone and spans all
        // positions.
        elements[elements.length - 1].setSpan(positions - elements.length + 1);
        return elements;
    }

    private static Member member(Metadata metadata, Map members, Cube.Member cm)
    {
        Member m = (Member) members.get(cm);
        if (m != null)
            return m;
        // a calculated member of the query: added under its parent (or at the top of its hierarchy)
        Hierarchy h = cm.isMeasure() ? metadata.findHierarchy("[Measures]") : metadata.findHierarchy("[" + cm.getHierarchy().getName() + "]");
        Member parent = cm.getParent() == null ? null : (Member) members.get(cm.getParent());
        m = h.addMember(parent, cm.getName(), cm.getCaption());
        // Mapped, so later tuples with the same server member reuse this one.
        members.put(cm, m);
        return m;
    }
}
