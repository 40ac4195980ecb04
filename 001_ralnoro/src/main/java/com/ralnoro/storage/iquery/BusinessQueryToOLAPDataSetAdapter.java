package com.ralnoro.storage.iquery;

import com.ralnoro.collection.ContentsChangedEvent;
import com.ralnoro.collection.ContentsChangedListener;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXVariable;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;

import java.util.ArrayList;
import java.util.List;
import com.ralnoro.iquery.metadata.MetadataException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the result of an OLAP business query as an {@link OLAPDataSetInterface}. The query is run
 * (through a QueryConnector) when the result is first read, and again after
 * {@link #refreshBusinessQuery(BusinessQuery)}, which tells the contents-changed listeners.
 */
public class BusinessQueryToOLAPDataSetAdapter implements OLAPDataSetInterface, BusinessQueryProviderInterface {
    /** {@link #findDataItem} kinds: by tuple element (measure or member), by hierarchy, by level. */
    public static final int FIND_BY_ELEMENT = 1;
    public static final int FIND_BY_HIERARCHY = 2;
    public static final int FIND_BY_LEVEL = 3;

    /**
     * A label, one space and 1 to 6 digits. For example, "Sales 2" gives label "Sales" and n = 2.
     * Six digits always fit an int for parseInt.
     */
    private static final Pattern NUMBERED = Pattern.compile("(.+) (\\d{1,6})");

    private BusinessQuery m_query;
    private OLAPDataSetInterface m_dataSet;
    private com.ralnoro.iquery.execution2.ResultSetInterface m_result;
    private Locale m_locale = Locale.getDefault();
    /**
     * addContentsChangedListener keeps null and repeated listeners out of this list.
     */
    private final List m_listeners = new ArrayList();

    public BusinessQueryToOLAPDataSetAdapter(BusinessQuery query) {
        m_query = query;
    }

    /** An adapter over a result already read for the query. */
    public BusinessQueryToOLAPDataSetAdapter(BusinessQuery query, OLAPDataSetInterface dataSet) {
        m_query = query;
        m_dataSet = dataSet;
    }

    public BusinessQuery getModel() {
        return m_query;
    }

    public BusinessQuery getBusinessQuery() {
        return m_query;
    }

    /** Takes the (changed) query; its result is read again when next asked for. */
    public void refreshBusinessQuery(BusinessQuery query) {
        m_query = query;
        // Released before the listeners are told, so a listener that reads the result runs the new
        // query instead of seeing the old data set.
        release();
        fireContentsChanged();
    }

    private void release() {
        m_dataSet = null;
        if (m_result != null) {
            try {
                // A failing close must not keep the new query from being taken.
                m_result.close();
            } catch (Exception e) {
                // the old result is dropped anyway
            }
            m_result = null;
        }
    }

    /** The result of the query, run now if not yet read. */
    public OLAPDataSetInterface getDataSet() throws OLAPException {
        if (m_dataSet == null) {
            if (m_query == null) {
                throw new OLAPException("No business query to read");
            }
            try {
                List queries = new ArrayList(1);
                queries.add(m_query);
                Map results = new QueryConnector().retrieveQueryResultMap(queries);
                // The connector's map is keyed by query ID. A missing entry leaves m_result null,
                // which is reported below.
                m_result = (com.ralnoro.iquery.execution2.ResultSetInterface) results.get(m_query.getID());
                Object resultSet = m_result == null ? null : m_result.getResultSet();
                // Also true for a null result or a null result set, so both give an OLAPException.
                if (!(resultSet instanceof OLAPDataSetInterface)) {
                    throw new OLAPException("The query " + m_query.getID() + " gave no OLAP result");
                }
                m_dataSet = (OLAPDataSetInterface) resultSet;
                // A locale set before the first read was only stored, so it is applied to each
                // data set when it is read.
                m_dataSet.setLocale(m_locale);
            } catch (OLAPException e) {
                // Passed on as it is, so it is not wrapped a second time below.
                throw e;
            } catch (Exception e) {
                throw new OLAPException(e.getMessage(), e);
            }
        }
        return m_dataSet;
    }

    public void addContentsChangedListener(ContentsChangedListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    protected void fireContentsChanged() {
        if (m_listeners.isEmpty()) {
            return;
        }
        ContentsChangedEvent event = new ContentsChangedEvent(this);
        // Iterates over a copy, so a listener that adds a listener while being told does not break
        // the loop.
        Object[] listeners = m_listeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((ContentsChangedListener) listeners[i]).contentsChanged(event);
        }
    }

    public ResultSetMetadataInterface getResultSetMetadata() throws OLAPException {
        return getDataSet().getResultSetMetadata();
    }

    public Object[] getCells(int start, int end) throws OLAPException {
        return getDataSet().getCells(start, end);
    }

    public String[] getFormattedCells(int start, int end) throws OLAPException {
        return getDataSet().getFormattedCells(start, end);
    }

    public String getCubeName() throws OLAPException {
        return getDataSet().getCubeName();
    }

    public MetadataInterface getDatabaseMetadata() throws OLAPException {
        return getDataSet().getDatabaseMetadata();
    }

    public String getQueryStatement() throws OLAPException {
        return getDataSet().getQueryStatement();
    }

    public void setLocale(Locale locale) throws OLAPException {
        // Null means the default locale. A data set already read follows the change at once.
        m_locale = locale == null ? Locale.getDefault() : locale;
        if (m_dataSet != null) {
            m_dataSet.setLocale(m_locale);
        }
    }

    /** The last bracketed part of an OLAP name, e.g. "Sales" for [Measures].[Sales]. */
    private static String lastPart(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        // Keeps the text from the last ".[" on, e.g. "[Measures].[Sales]" becomes "[Sales]" and
        // then "Sales". A name with no ".[" is only trimmed and unbracketed.
        int cut = s.lastIndexOf(".[");
        if (cut >= 0) {
            s = s.substring(cut + 1);
        }
        if (s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** The unique name of the hierarchy of a level: the level's unique name without its last part. */
    private static String hierarchyOf(String uniqueLevelName, OLAPDataSetInterface dataSet) {
        if (uniqueLevelName == null) {
            return null;
        }
        if (dataSet != null) {
            try {
                Filter filter = new Filter();
                filter.setCubeName(dataSet.getCubeName());
                filter.setUniqueLevelName(uniqueLevelName);
                // The cube's metadata gives the level's hierarchy. Any OLAPException falls back to
                // cutting the name.
                LevelInterface level = dataSet.getDatabaseMetadata().getLevel(filter);
                if (level != null) {
                    return level.getHierarchy().getUniqueName();
                }
            } catch (OLAPException e) {
                // fall back to the name
            }
        }
        // For example, "[Geography].[Geography].[Country]" gives "[Geography].[Geography]". With
        // no ".[", or one at index 0, the name is returned as it is.
        int cut = uniqueLevelName.lastIndexOf(".[");
        return cut > 0 ? uniqueLevelName.substring(0, cut) : uniqueLevelName;
    }

    private static boolean matchesLevel(DataItem item, String uniqueLevelName, String hierarchy, boolean byLevel) {
        // A null expression becomes the text "null", so it matches only a name spelled that way.
        String text = String.valueOf(item.getExpression());
        if (byLevel && uniqueLevelName != null) {
            String start = null;
            try {
                start = item.getStartingLevelName();
            } catch (MetadataException e) {
                // no starting level: compare the expression below
            }
            // The starting level name is compared first. Without one, or after a
            // MetadataException, only the expression is compared.
            if (start != null && start.equalsIgnoreCase(uniqueLevelName)) {
                return true;
            }
            // the data set may name the level [Dimension].[Hierarchy].[Level], the item [Hierarchy].[Level]
            if (text.equalsIgnoreCase(uniqueLevelName)
                    || uniqueLevelName.toLowerCase(Locale.ROOT).endsWith("." + text.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        if (hierarchy != null) {
            // Locale.ROOT keeps the case folding the same under every default locale. The item
            // matches when its expression is the hierarchy, lies under it, or is its trailing
            // part.
            String lower = text.toLowerCase(Locale.ROOT);
            String h = hierarchy.toLowerCase(Locale.ROOT);
            return lower.equals(h) || lower.startsWith(h + ".") || h.endsWith("." + lower);
        }
        return false;
    }

    private static boolean matchesMeasure(DataItem item, String measureName) {
        if (MDXVariable.isRenamedMeasure(item)) {
            return false; // never shown under its label or measure: see findNumberedMeasure
        }
        String caption = lastPart(measureName);
        // The result set ID and the label are compared to the caption, and the expression to the
        // full name, all ignoring case.
        return (item.getResultSetID() != null && item.getResultSetID().equalsIgnoreCase(caption))
                || (item.getLabel() != null && item.getLabel().equalsIgnoreCase(caption))
                || String.valueOf(item.getExpression()).equalsIgnoreCase(measureName);
    }

    /**
     * The result item of the query that produced the tuple element: for a measure the item whose
     * result set ID or label is the measure's caption; for a member the item on the member's
     * level (<code>kind</code> {@link #FIND_BY_LEVEL}) or hierarchy. The data set, when given,
     * resolves the level's hierarchy. Null when none matches.
     */
    public static DataItem findDataItem(BusinessQuery query, OLAPDataSetInterface dataSet,
            TupleElementInterface element, int kind) throws OLAPException {
        if (query == null || element == null) {
            return null;
        }
        // Measures are matched by name first. A numbered caption is tried only when none matches.
        if (element.getType() == TupleElementType.MEASURE) {
            List items = query.getResultItems();
            for (int i = 0; i < items.size(); i++) {
                DataItem item = (DataItem) items.get(i);
                if (matchesMeasure(item, element.getName())) {
                    return item;
                }
            }
            return findNumberedMeasure(items, lastPart(element.getName()));
        }
        // Members are found through the unique name of their level.
        return findDataItem(query, dataSet, element.getUniqueLevelName(), kind);
    }

    /**
     * The item of a measure the MDX generation named "label n" (see MDXVariable.setLabel): the n-th
     * result item of that label, or null.
     */
    private static DataItem findNumberedMeasure(List items, String caption) {
        Matcher m = NUMBERED.matcher(caption == null ? "" : caption);
        if (!m.matches()) {
            return null;
        }
        int n = Integer.parseInt(m.group(2));
        for (int i = 0; i < items.size(); i++) {
            DataItem item = (DataItem) items.get(i);
            // n counts down only on items of the label, so "Sales 2" returns the second "Sales"
            // item. "Sales 0" never reaches zero and gives null.
            if (item.getLabel() != null && item.getLabel().equalsIgnoreCase(m.group(1)) && --n == 0) {
                return item;
            }
        }
        return null;
    }

    /** The result item of the query on the given level (or its hierarchy), or null. */
    public static DataItem findDataItem(BusinessQuery query, OLAPDataSetInterface dataSet, String uniqueLevelName,
            int kind) throws OLAPException {
        if (query == null || uniqueLevelName == null) {
            return null;
        }
        // Resolved once here; the level pass below does not use it.
        String hierarchy = hierarchyOf(uniqueLevelName, dataSet);
        List items = query.getResultItems();
        // With FIND_BY_LEVEL or FIND_BY_ELEMENT, every item is tried on the level before any is
        // tried on the hierarchy. Other kinds go straight to the hierarchy pass. The first match
        // in result item order wins.
        if (kind == FIND_BY_LEVEL || kind == FIND_BY_ELEMENT) {
            for (int i = 0; i < items.size(); i++) {
                DataItem item = (DataItem) items.get(i);
                if (matchesLevel(item, uniqueLevelName, null, true)) {
                    return item;
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            DataItem item = (DataItem) items.get(i);
            if (matchesLevel(item, null, hierarchy, false)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The format of the query's result item for the tuple element (for a measure item without a
     * format of its own, the cube measure's format), or null.
     */
    public static String getFormat(BusinessQuery query, TupleElementInterface element) throws OLAPException {
        // No data set is given, so a member's hierarchy comes from its name only.
        DataItem item = findDataItem(query, null, element, FIND_BY_ELEMENT);
        // The item's own format wins. A MetadataException while reading the measure's format gives
        // null.
        if (item != null && item.getFormat() == null && item.getExpression() instanceof Measure) {
            try {
                return ((Measure) item.getExpression()).getFormat();
            } catch (MetadataException e) {
                return null;
            }
        }
        return item == null ? null : item.getFormat();
    }
}
