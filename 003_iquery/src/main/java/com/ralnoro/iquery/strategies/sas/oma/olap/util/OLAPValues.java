/*
 * Collects, per data item of an OLAP query, the MDX names the generation needs: level or measure
 * unique name, hierarchy, dimension, label and any MDXVariable, each held in an EnumMap keyed by
 * OLAPItemType. Items are keyed by object identity, and their parts are worked out by build either
 * up front or lazily on the first getOLAPValue. Building also sorts items into visible outputs and
 * orphaned labels, which the drill-down checks read later. Filter lookups read the data selection
 * afresh on each call rather than caching it. release drops the per-item state but keeps prompt
 * roots, constants and the measure caption.
 */
package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iquery.dataretrieval.convenience.ByGroupCreator;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.SlicerFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeRangeFilterExpression;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.olap.AllLevel;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.storage.olap.MetadataInterface;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the MDX generation knows of each data item of an OLAP query: the unique names of its level or
 * measure, hierarchy and dimension, its cube label, the MDXVariable made for it; and of the query: its
 * filters, its drill-down (by group) filters, the prompt roots and the caption of the measures.
 */
public class OLAPValues
{
    private final MetadataInterface _metadata;
    private final DataSelection _dataSelection;
    /**
     * Keyed by identity, so two distinct DataItem objects with equal contents get separate
     * entries.
     */
    private final Map _values = new IdentityHashMap();
    private final Set _visible = java.util.Collections.newSetFromMap(new IdentityHashMap());
    /**
     * Holds labels, not items, so any item sharing an orphaned item's label counts as orphaned.
     */
    private final Set _orphaned = new HashSet();
    private final Map _promptRoots = new HashMap();
    /**
     * Gets only a CUBENAME entry, and only when buildOLAPDataItemComponents is given a cube name
     * along with this map; the constructor passes none.
     */
    private final Map _constants = new HashMap();
    /**
     * Filled on the first getMeasureCaption call and reused afterwards.
     */
    private String _measureCaption;

    public OLAPValues(MetadataInterface metadata, List resultItems, DataSelection dataSelection) throws GenerationException
    {
        _metadata = metadata;
        _dataSelection = dataSelection;
        // Result items are built as non-orphaned, so those in an output role land in _visible.
        buildOLAPDataItemComponents(resultItems, _constants, false, null);
    }

    public DataSelection getDataSelection()
    {
        return _dataSelection;
    }

    public MetadataInterface getMetadataInterface()
    {
        return _metadata;
    }

    /** The constants shared by the items: the cube name and the caption of the measures. */
    public Object getOLAPConstantValues()
    {
        return _constants;
    }

    /** The bracketed name of the measures dimension, e.g. [Measures]. */
    public String getMeasureCaption()
    {
        // Worked out once; with no data selection the caption falls back to [Measures].
        if (_measureCaption == null)
            _measureCaption = _dataSelection == null ? "[Measures]"
                                                       : MDXGenerationUtil.getLocalMeasure(_dataSelection, _metadata);
        return _measureCaption;
    }

    /**
     * Works out the parts of the items.
     * @param orphaned the items are not result items of the query (filters, steps and sorts use them)
     */
    public void buildOLAPDataItemComponents(List dataItems, Object constants, boolean orphaned, String cubeName)
        throws GenerationException
    {
        if (cubeName != null && constants instanceof Map)
            ((Map) constants).put("CUBENAME", cubeName);
        for (Iterator it = dataItems.iterator(); it.hasNext();)
        {
            Object o = it.next();
            // Entries that are not DataItems are skipped without notice.
            if (!(o instanceof DataItem))
                continue;
            DataItem item = (DataItem) o;
            // Built before being marked, so if build throws, this item and all later ones stay
            // unmarked.
            build(item);
            // Orphaned items never become visible, whatever their role.
            if (orphaned)
                _orphaned.add(item.getLabel());
            else if (isOutput(item))
                _visible.add(item);
        }
    }

    private boolean isOutput(DataItem item)
    {
        // With no data selection, every item counts as output.
        if (_dataSelection == null)
            return true;
        try
        {
            Role role = _dataSelection.getResultItemRole(item);
            // An item without a role counts as output.
            return role == null || Role.isOutputResultRole(_dataSelection, role);
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), this, e);
            // A failed role lookup is logged and the item treated as visible.
            return true;
        }
    }

    static DataItem base(DataItem item)
    {
        DataItem d = item;
        // Follows the reference chain down to the item that holds the expression, stopping at a
        // null base or at a reference pointing to itself.
        while (d instanceof DataItemReference && ((DataItemReference) d).getBaseDataItem() != null
               && ((DataItemReference) d).getBaseDataItem() != d)
            d = ((DataItemReference) d).getBaseDataItem();
        return d;
    }

    private Map build(DataItem item) throws GenerationException
    {
        // An existing map is reused so values stored through setOLAPValue, such as MDXVARIABLE,
        // survive a rebuild; each branch overwrites only the keys it writes.
        Map values = (Map) _values.get(item);
        if (values == null)
        {
            values = new EnumMap(OLAPItemType.class);
            _values.put(item, values);
        }
        try
        {
            // The expression comes from the base item, while the label stays the item's own.
            ExpressionInterface expression = base(item).getExpression();
            values.put(OLAPItemType.LABEL, item.getLabel());
            values.put(OLAPItemType.NAME, item.getLabel());
            if (expression instanceof Measure)
            {
                Measure m = (Measure) expression;
                String unique = m.getUniqueName();
                values.put(OLAPItemType.UNIQUENAME, unique);
                // For [Measures].[Sales] the last ".[" is at 10, so substring(12, 17) gives Sales,
                // which becomes both NAME and LABEL.
                String name = unique.substring(unique.lastIndexOf(".[") + 2, unique.length() - 1);
                values.put(OLAPItemType.NAME, name);
                values.put(OLAPItemType.LABEL, name);
                values.put(OLAPItemType.HIERNAME, getMeasureCaption());
                values.put(OLAPItemType.DIMNAME, strip(getMeasureCaption()));
                values.put(OLAPItemType.MEMBERNAME, getMeasureCaption());
            }
            else if (expression instanceof Hierarchy)
            {
                Hierarchy h = (Hierarchy) expression;
                putHierarchy(values, h);
                // The top level, skipping All, names the hierarchy item.
                values.put(OLAPItemType.UNIQUENAME, topLevel(h.getLevels()).getLevelUniqueName());
            }
            else if (expression instanceof Level)
            {
                Level l = (Level) expression;
                values.put(OLAPItemType.UNIQUENAME, l.getLevelUniqueName());
                String levelUnique = l.getLevelUniqueName();
                // For [Time].[Time].[Year] this gives [Time].[Time] and a DIMNAME of Time; without
                // any ".[" substring(0, -1) throws, and the exception is wrapped below.
                String hier = levelUnique.substring(0, levelUnique.lastIndexOf(".["));
                values.put(OLAPItemType.HIERNAME, hier);
                values.put(OLAPItemType.MEMBERNAME, hier);
                values.put(OLAPItemType.DIMNAME, strip(hier));
            }
            else if (expression instanceof Dimension)
            {
                Dimension d = (Dimension) expression;
                List hierarchies = d.getHierarchies();
                if (hierarchies != null && !hierarchies.isEmpty())
                    putHierarchy(values, (Hierarchy) hierarchies.get(0));
                // Set after putHierarchy so the dimension's own name replaces the one derived from
                // the hierarchy.
                values.put(OLAPItemType.DIMNAME, d.getDimensionName());
                values.put(OLAPItemType.UNIQUENAME, MDXGenerationUtil.getDimensionExpression(d, null));
            }
            else if (expression instanceof ResourceAwareStringExpression)
            {
                String mdx = MDXGenerationUtil.buildMDXOnFlyExpression(base(item));
                values.put(OLAPItemType.RASENAME, mdx);
                values.put(OLAPItemType.UNIQUENAME, mdx);
                values.put(OLAPItemType.HIERNAME, getMeasureCaption());
                // DIMNAME is not set for these items.
                values.put(OLAPItemType.MEMBERNAME, "");
            }
            else if (expression instanceof FractionOfTotalExpression || expression instanceof TimeExpressionMeasure)
            {
                // calculated measures that MDXGeneration defines itself as WITH members named after the item
                // (a percent of total through FractionTotalExpression: it has no core expression of its own)
                String member = getMeasureCaption() + ".[" + item.getLabel().replace("]", "]]") + "]";
                // A label a]b becomes [Measures].[a]]b]; fraction-of-total items get an empty
                // UNIQUENAME instead.
                values.put(OLAPItemType.UNIQUENAME, expression instanceof FractionOfTotalExpression ? "" : member);
                values.put(OLAPItemType.HIERNAME, getMeasureCaption());
                values.put(OLAPItemType.DIMNAME, strip(getMeasureCaption()));
                values.put(OLAPItemType.MEMBERNAME, "");
            }
            else
            {
                // Any other expression is turned into on-the-fly MDX and placed under the
                // measures.
                values.put(OLAPItemType.UNIQUENAME, MDXGenerationUtil.buildMDXOnFlyExpression(base(item)));
                values.put(OLAPItemType.HIERNAME, getMeasureCaption());
                values.put(OLAPItemType.MEMBERNAME, "");
            }
            // Guarantees MEMBERNAME is present after every successful build.
            if (!values.containsKey(OLAPItemType.MEMBERNAME))
                values.put(OLAPItemType.MEMBERNAME, "");
        }
        catch (GenerationException e)
        {
            // Rethrown as is so it is not wrapped a second time.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure becomes a GenerationException carrying the item label, the cause's
            // message and a resource text.
            Object[] args = { item.getLabel(), e.getLocalizedMessage(),
                              IQDataServicesResourceBundle.getStringResource("OLAPValuesMetaEDimExp.txt") };
            throw new GenerationException(new ArrayMessageFormatter(2, args), e);
        }
        return values;
    }

    /**
     * Returns the text inside the first bracket pair: [Measures] gives Measures and [Time].[Time]
     * gives Time; text with no brackets comes back trimmed.
     */
    private static String strip(String bracketed)
    {
        String s = bracketed.trim();
        if (s.startsWith("["))
            s = s.substring(1);
        int end = s.indexOf(']');
        return end >= 0 ? s.substring(0, end) : s;
    }

    private static Level topLevel(List levels) throws GenerationException
    {
        if (levels == null || levels.isEmpty())
            throw new GenerationException(IQDataServicesResourceBundle.getStringResource("OLAPValuesNullLevel.txt"));
        Level top = (Level) levels.get(0);
        // An All level is skipped only when another level follows, so a lone All level is
        // returned.
        if (top instanceof AllLevel && levels.size() > 1)
            top = (Level) levels.get(1);
        return top;
    }

    private void putHierarchy(Map values, Hierarchy h) throws Exception
    {
        String unique = h.getUniqueName();
        values.put(OLAPItemType.HIERNAME, unique);
        values.put(OLAPItemType.MEMBERNAME, unique);
        // The owning dimension's name is preferred, falling back to the first bracketed part of
        // the unique name.
        values.put(OLAPItemType.DIMNAME, h.getOwningDimension() != null ? h.getOwningDimension().getDimensionName() : strip(unique));
    }

    public boolean hasOLAPValue(DataItem item)
    {
        return _values.containsKey(item);
    }

    /** The part of the item (worked out now when the item was not seen before), or null. */
    public Object getOLAPValue(DataItem item, OLAPItemType type) throws GenerationException
    {
        Map values = (Map) _values.get(item);
        // Rebuilds when there is no map or the map lacks UNIQUENAME, as happens when only
        // setOLAPValue created it; an MDXVARIABLE read never builds and may return null.
        if (values == null || (type != OLAPItemType.MDXVARIABLE && !values.containsKey(OLAPItemType.UNIQUENAME)))
            values = build(item);
        return values.get(type);
    }

    public void setOLAPValue(DataItem item, OLAPItemType type, Object value)
    {
        Map values = (Map) _values.get(item);
        if (values == null)
        {
            values = new EnumMap(OLAPItemType.class);
            // A map made here has no UNIQUENAME, so the next non-MDXVARIABLE read builds the item.
            _values.put(item, values);
        }
        values.put(type, value);
    }

    public boolean isVisible(DataItem item)
    {
        return _visible.contains(item);
    }

    public boolean isDataItemOrphaned(String label)
    {
        return _orphaned.contains(label);
    }

    /** The item's format differs from its measure's own one: the item has a format of its own. */
    public boolean isFormatDifferent(DataItem item)
    {
        return hasFormatOfItsOwn(item);
    }

    /** The item has a format other than the one of the cube measure it reads (any format, when it reads none). */
    public static boolean hasFormatOfItsOwn(DataItem item)
    {
        try
        {
            String format = item.getFormat();
            // A null or blank format never counts as one of its own.
            if (format == null || format.trim().length() == 0)
                return false;
            ExpressionInterface expression = base(item).getExpression();
            // Any non-blank format on an item that reads no measure counts as its own.
            if (!(expression instanceof Measure))
                return true;
            String measureFormat = ((Measure) expression).getFormat();
            // Compared trimmed and case-insensitively; a measure without a format makes any item
            // format its own.
            return measureFormat == null || !measureFormat.trim().equalsIgnoreCase(format.trim());
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), OLAPValues.class, e);
            // Errors are logged and count as no own format.
            return false;
        }
    }

    /** The filters of the query that the MDX applies. */
    public List getFilterListForMDX()
    {
        List filters = new ArrayList();
        if (_dataSelection == null)
            return filters;
        try
        {
            // On failure the error is logged and an empty list is returned.
            filters.addAll(_dataSelection.getEffectiveFilters());
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), this, e);
        }
        return filters;
    }

    /** The drill-down (by group) filters of the query: member and time filters made as by group filters. */
    public static List getDDLFilterList(DataSelection selection)
    {
        List ddl = new ArrayList();
        try
        {
            for (Iterator it = selection.getEffectiveFilters().iterator(); it.hasNext();)
            {
                FilterItem filter = (FilterItem) it.next();
                ExpressionInterface e = filter.getExpression();
                // Slicer filters are left out even when they are also member or time filter
                // expressions.
                if ((e instanceof MemberFilterExpression || e instanceof TimeFilterExpression
                     || e instanceof TimeRangeFilterExpression) && !(e instanceof SlicerFilterExpression)
                    && ByGroupCreator.isByGroupFilter(selection, filter))
                    ddl.add(filter);
            }
        }
        catch (Exception e)
        {
            // Filters added before a failure are kept in the returned list.
            Logger.error(e.getLocalizedMessage(), OLAPValues.class, e);
        }
        return ddl;
    }

    private FilterItem findFilter(DataItem item, boolean ddl, boolean slicer)
    {
        if (_dataSelection == null)
            return null;
        // The filter list is rebuilt from the selection on every call.
        List filters = ddl ? getDDLFilterList(_dataSelection) : getFilterListForMDX();
        for (Iterator it = filters.iterator(); it.hasNext();)
        {
            FilterItem filter = (FilterItem) it.next();
            try
            {
                // In slicer mode only slicer filters are considered.
                if (slicer && !(filter.getExpression() instanceof SlicerFilterExpression))
                    continue;
                List items = filter.getDataItems(0);
                for (int i = 0; i < items.size(); i++)
                {
                    DataItem d = (DataItem) items.get(i);
                    // Matches by identity, by a shared base item, or by an equal label; the first
                    // matching filter wins.
                    if (d == item || base(d) == base(item) || d.getLabel().equals(item.getLabel()))
                        return filter;
                }
            }
            catch (Exception e)
            {
                // A filter that fails is logged at debug level and skipped, and the search goes
                // on.
                Logger.debug(e.getLocalizedMessage(), this);
            }
        }
        return null;
    }

    public boolean isFilterDDLApplied(DataItem item, boolean includeHidden)
    {
        // A filter on an item that was built but is not visible counts only with includeHidden; a
        // filter on an item never built always counts.
        return findFilter(item, true, false) != null && (includeHidden || isVisible(item) || !hasOLAPValue(item));
    }

    public boolean isSlicerFilterApplied(DataItem item)
    {
        return findFilter(item, false, true) != null;
    }

    /** The expression of the drill-down filter on the item of the label, or null. */
    public ExpressionInterface getFilterExpressionListForDDL(String label)
    {
        if (_dataSelection == null)
            return null;
        for (Iterator it = getDDLFilterList(_dataSelection).iterator(); it.hasNext();)
        {
            FilterItem filter = (FilterItem) it.next();
            try
            {
                List items = filter.getDataItems(0);
                // Matched by label only, unlike findFilter.
                for (int i = 0; i < items.size(); i++)
                    if (((DataItem) items.get(i)).getLabel().equals(label))
                        return filter.getExpression();
            }
            catch (Exception e)
            {
                Logger.debug(e.getLocalizedMessage(), this);
            }
        }
        return null;
    }

    /** True when the drill-down filter on the item shows the total (the All member) too. */
    public boolean doesFilterDDLHaveTotal(DataItem item)
    {
        FilterItem filter = findFilter(item, true, false);
        return filter != null && ByGroupCreator.isTotalIncluded(filter);
    }

    /** The All member of the item's hierarchy, shown as the total of a drill-down filter. */
    public String getAllTotalLabelForDDL(DataItem item)
    {
        try
        {
            // May build the item if it was not built yet.
            Object hier = getOLAPValue(item, OLAPItemType.HIERNAME);
            if (hier == null)
                return "";
            String h = hier.toString();
            // For [Geo].[Geo] this gives [Geo].[Geo].[All Geo].
            return h + ".[All " + strip(h) + "]";
        }
        catch (GenerationException e)
        {
            Logger.error(e.getLocalizedMessage(), this, e);
            // Errors give an empty label instead of propagating.
            return "";
        }
    }

    public String getPromptMemberLevelRoot(String label)
    {
        // Null when no root was set for the label; roots survive release.
        return (String) _promptRoots.get(label);
    }

    public void setPromptMemberLevelRoot(String label, String root)
    {
        _promptRoots.put(label, root);
    }

    /** Forgets what was worked out. */
    public void release()
    {
        // Prompt roots, constants and the cached measure caption are kept.
        _values.clear();
        _visible.clear();
        _orphaned.clear();
    }
}
