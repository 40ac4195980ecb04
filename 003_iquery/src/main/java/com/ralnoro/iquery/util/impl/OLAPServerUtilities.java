package com.ralnoro.iquery.util.impl;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.expr.olap.MemberTuple;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.olap.AllLevel;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the OLAP server's metadata what the generators need: the level a hierarchy starts at, and
 * for a set of filter members their top level and which of them lost the ancestors between them
 * and that level (orphans). One instance per use: it keeps the answers of its last call.
 */
public class OLAPServerUtilities
{
    private MetadataInterface _metadata;

    private String _filterTupleAncestor;

    private boolean _orphaned;

    public static OLAPServerUtilities getInstance()
    {
        return new OLAPServerUtilities();
    }

    public void setMetadataInterace(MetadataInterface metadata)
    {
        _metadata = metadata;
    }

    public MetadataInterface getOlapMetadata()
    {
        return _metadata;
    }

    /** Reads the OLAP metadata of the cube that the data selection queries. */
    public void setOlapMetadata(DataSelection selection, String cubeName) throws IQueryServicesException
    {
        _metadata = BusinessQueryOLAPUtil.getMetadataInterface(selection);
        if (_metadata == null)
            throw new IQueryServicesException(IQDataServicesResourceBundle.getMessageFormatter("OLAPServerUtilities.NoMetadata.fmt.txt", new Object[] { cubeName }));
    }

    /**
     * The unique name of the level a hierarchy's items start at: the named starting level, else
     * the first level under the "All" level. Null when the hierarchy has no such level.
     */
    public String getHierarchyExpression(Hierarchy hierarchy, String startingLevelName) throws MetadataException
    {
        List levels = hierarchy.getLevels();
        if (levels != null && !levels.isEmpty())
        {
            if (startingLevelName != null && startingLevelName.length() > 0)
            {
                for (int i = 0; i < levels.size(); i++)
                {
                    Level level = (Level) levels.get(i);
                    if (startingLevelName.equals(level.getLevelName()) || startingLevelName.equals(level.getLevelUniqueName()))
                        return level.getLevelUniqueName();
                }
            }
            for (int i = 0; i < levels.size(); i++)
            {
                Level level = (Level) levels.get(i);
                if (level instanceof AllLevel)
                    ((AllLevel) level).setOLAPServerUtilities(this);
                else
                    return level.getLevelUniqueName();
            }
        }
        return getFirstLevelFromServer(hierarchy.getHierarchyUniqueName(), startingLevelName);
    }

    private String getFirstLevelFromServer(String hierarchyUniqueName, String startingLevelName) throws MetadataException
    {
        if (_metadata == null || hierarchyUniqueName == null)
            return null;
        Filter filter = new Filter();
        filter.setUniqueHierarchyName(hierarchyUniqueName);
        try
        {
            LevelInterface[] levels = _metadata.getLevels(filter);
            String first = null;
            for (int i = 0; i < levels.length; i++)
            {
                if (levels[i].getType() == LevelInterface.TYPE_ALL)
                    continue;
                if (startingLevelName != null
                    && (startingLevelName.equals(levels[i].getName()) || startingLevelName.equals(levels[i].getUniqueName())))
                    return levels[i].getUniqueName();
                if (first == null)
                    first = levels[i].getUniqueName();
            }
            return first;
        }
        catch (OLAPException e)
        {
            MetadataException me = new MetadataException(e.getLocalizedMessage());
            me.initCause(e);
            throw me;
        }
    }

    /**
     * Makes a MemberTuple for each member on the first axis of the data set (a set of filter
     * members). Remembers the unique name of the highest level among them (the filter's root level)
     * and whether some member sits below that level without its parent in the set.
     */
    public List getFilterTupleList(OLAPDataSet dataSet, List memberTrimStrings, boolean includeAllDescendents)
        throws GenerationException
    {
        _filterTupleAncestor = null;
        _orphaned = false;
        List result = new ArrayList();
        try
        {
            AxisInterface[] axes = dataSet.getResultSetMetadata().getAxes(0, 1);
            if (axes.length == 0)
                return result;
            TupleInterface[] tuples = axes[0].getTuples(0, axes[0].getTupleCount());
            List names = new ArrayList();
            List depths = new ArrayList();
            int top = Integer.MAX_VALUE;
            for (int t = 0; t < tuples.length; t++)
            {
                TupleElementInterface element = tuples[t].getElement(0);
                names.add(element.getName());
                depths.add(Integer.valueOf(element.getLevelDepth()));
                if (element.getLevelDepth() < top)
                {
                    top = element.getLevelDepth();
                    _filterTupleAncestor = element.getUniqueLevelName();
                }
            }
            Set inSet = new HashSet(names);
            MetadataInterface metadata = dataSet.getDatabaseMetadata();
            for (int i = 0; i < names.size(); i++)
            {
                String name = (String) names.get(i);
                List lost = new ArrayList();
                if (((Integer) depths.get(i)).intValue() > top && metadata != null)
                    lost = getLostAncestors(metadata, name, top, inSet);
                boolean orphan = !lost.isEmpty();
                _orphaned |= orphan;
                result.add(new MemberTuple(name, includeAllDescendents, orphan, lost));
            }
            return result;
        }
        catch (OLAPException e)
        {
            throw new GenerationException(IQDataServicesResourceBundle.getMessageFormatter("OLAPServerUtilities.FilterMembersUnreadable.fmt.txt", new Object[] { e.getLocalizedMessage() }), e);
        }
    }

    /** The ancestors of a member below the root depth, from the top down, when its parent is not in the set. */
    private static List getLostAncestors(MetadataInterface metadata, String memberUniqueName, int rootDepth, Set inSet)
        throws OLAPException
    {
        Filter filter = new Filter();
        filter.setUniqueMemberName(memberUniqueName);
        filter.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR);
        MemberInterface[] ancestors = metadata.getMembers(filter, 0, -1);
        List lost = new ArrayList();
        if (ancestors.length == 0 || inSet.contains(ancestors[ancestors.length - 1].getUniqueName()))
            return lost;
        for (int i = 0; i < ancestors.length; i++)
        {
            MemberInterface ancestor = ancestors[i];
            if (ancestor.getType() == MemberInterface.TYPE_ALL || ancestor.getLevel().getDepth() <= rootDepth)
                continue;
            if (!inSet.contains(ancestor.getUniqueName()))
                lost.add(ancestor.getUniqueName());
        }
        return lost;
    }

    /** The unique name of the highest level among the members of the last getFilterTupleList call. */
    public String getFilterTupleAncestor()
    {
        return _filterTupleAncestor;
    }

    /** Whether a member of the last getFilterTupleList call sits below the root level without its parent. */
    public boolean isFilterMemberNamesOrphaned()
    {
        return _orphaned;
    }
}
