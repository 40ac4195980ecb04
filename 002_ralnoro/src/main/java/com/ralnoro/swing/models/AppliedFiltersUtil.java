package com.ralnoro.swing.models;

import com.ralnoro.dataselectors.filters.AdvancedFilterModelInterface;
import com.ralnoro.dataselectors.filters.DefaultFilterCondition;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.SimpleFilterLogicTreeInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.util.Strings;

import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the texts of the filters applied to a query, as the applied filters component
 * shows them: one HTML fragment per filter, "label: expression", with the spans styled
 * by the text style map (keys {@link #FILTER_LABEL_SPAN}, {@link #FILTER_TEXT_SPAN}).
 * <p/>
 * Filter models understood: a business query (or data selection, or an object providing
 * one) whose filter items are listed, and an advanced filter model whose conditions are
 * formatted with the value formatter.
 * <p/>
 * Conditions are worded with a condition format map ({@link #getFormatMap}): its keys are
 * the comparison operators as they appear in filter expressions, its values the words or
 * symbols shown for them.
 */
public final class AppliedFiltersUtil
{
    public static final String RB_KEY = "AppliedFiltersUtil.";

    public static final String CONDITION_FORMAT_TEXT = "CONDITION_FORMAT_TEXT";
    public static final String CONDITION_FORMAT_SYMBOL = "CONDITION_FORMAT_SYMBOL";
    public static final String OUTPUT_TYPE_HTML = "outputTypeHTML";
    public static final String OUTPUT_TYPE_TEXT = "outputTypeText";

    public static final String FILTER_TEXT_SPAN = "Filter_Text_Span";
    public static final String FILTER_LABEL_SPAN = "Filter_Label_Span";
    public static final String LOGICAL_OPERATOR_SPAN = "Logical_Operator_Span";

    /** Operators of filter expressions, longest first so that "<=" is not taken for "<". */
    private static final String[][] OPERATORS = {
        { "<>", "NE" }, { "<=", "LE" }, { ">=", "GE" }, { "=", "EQ" }, { "<", "LT" }, { ">", "GT" } };

    private AppliedFiltersUtil()
    {
    }

    /**
     * @param formatType {@link #CONDITION_FORMAT_TEXT} for words, {@link #CONDITION_FORMAT_SYMBOL} for symbols
     * @param outputType {@link #OUTPUT_TYPE_HTML} escapes the symbols for HTML
     * @return operator (as written in expressions) to the text shown for it
     */
    public static Map getFormatMap(Locale locale, String formatType, String outputType)
    {
        boolean html = OUTPUT_TYPE_HTML.equals(outputType);
        Map m = new HashMap();
        for (int i = 0; i < OPERATORS.length; i++)
        {
            String op = OPERATORS[i][0];
            String shown;
            if (CONDITION_FORMAT_TEXT.equals(formatType))
                shown = RB.getStringResource(RB_KEY, "condition." + OPERATORS[i][1] + ".txt", locale);
            else
                shown = html ? Strings.escapeForHTML(op) : op;
            m.put(op, shown);
        }
        return m;
    }

    /**
     * @param filterModel           the query, data selection, query provider or advanced filter model
     * @param treatAsAncestorQuery  true to list only the query's own filters, not inherited ones
     * @param roleProvider          orders the filters: those on items with a role first; may be null
     * @param textWrapped           false puts each filter of an advanced filter model on its own line
     * @param textStyles            span attributes by span key; may be null
     * @param conditionFormats      operator to shown text, see {@link #getFormatMap}; may be null
     * @param valueFormatter        formats the values of advanced filter conditions; may be null
     * @param labelSeparator        between filter label and expression; null for ": "
     * @param indent                number of non-breaking spaces put before each filter
     * @param useUnfilteredMetadata unused by these models; kept for the callers
     * @return the HTML fragments of the filters, one String per filter
     */
    public static List getAppliedFilters(Object filterModel, boolean treatAsAncestorQuery, DataItemRoleProvider roleProvider,
                                         Locale locale, boolean textWrapped, Map textStyles, Map conditionFormats,
                                         Format valueFormatter, String labelSeparator, int indent,
                                         boolean useUnfilteredMetadata)
    {
        List result = new ArrayList();
        String separator = labelSeparator != null ? labelSeparator : ": ";
        String prefix = repeat("&#160;", indent);
        if (filterModel instanceof AdvancedFilterModelInterface)
        {
            SimpleFilterLogicTreeInterface tree = ((AdvancedFilterModelInterface) filterModel).getSelectionTree();
            List nodes = tree == null ? null : tree.getUnderstoodTestNodeList();
            for (int i = 0; nodes != null && i < nodes.size(); i++)
            {
                FilterLogicTestNodeInterface node = (FilterLogicTestNodeInterface) nodes.get(i);
                String item = node.getFilterItem() == null ? "" : node.getFilterItem().getItemLabel();
                String text = DefaultFilterCondition.format(item, node.getCondition(), node.getTestValuesList(), valueFormatter);
                text = applyConditionFormats(text, conditionFormats);
                result.add(prefix + span(textStyles, FILTER_TEXT_SPAN, Strings.escapeForHTML(text)));
            }
            return result;
        }

        BusinessQuery query = queryOf(filterModel);
        if (query == null)
            return result;
        List filters = treatAsAncestorQuery ? query.getFilters() : query.getEffectiveFilters();
        if (filters == null)
            return result;
        List withRole = new ArrayList();
        List withoutRole = new ArrayList();
        for (Iterator it = filters.iterator(); it.hasNext(); )
        {
            Object o = it.next();
            if (!(o instanceof BusinessItem) || ((BusinessItem) o).isHidden())
                continue;
            (hasRole((BusinessItem) o, roleProvider) ? withRole : withoutRole).add(o);
        }
        withRole.addAll(withoutRole);
        for (int i = 0; i < withRole.size(); i++)
        {
            BusinessItem f = (BusinessItem) withRole.get(i);
            String expression = f instanceof FilterItem ? expressionText(((FilterItem) f).getExpression()) : "";
            expression = applyConditionFormats(expression, conditionFormats);
            String label = f.getLabel();
            StringBuffer sb = new StringBuffer(prefix);
            if (label != null && label.length() > 0 && !label.equals(expression))
            {
                sb.append(span(textStyles, FILTER_LABEL_SPAN, Strings.escapeForHTML(label)));
                sb.append(Strings.escapeForHTML(separator));
            }
            sb.append(span(textStyles, FILTER_TEXT_SPAN, Strings.escapeForHTML(expression)));
            result.add(sb.toString());
        }
        return result;
    }

    /**
     * The members an OLAP result is sliced by (the slicer tuple's members, measures left
     * out), one "level: member" fragment each; they filter the result like filters do.
     * The query, condition formats and metadata flag are not needed for slicer members.
     */
    public static List getSecuredSlicerMembersFilters(BusinessQuery query, OLAPDataSetInterface dataSet, Map textStyles,
                                                      Map conditionFormats, String labelSeparator,
                                                      boolean useUnfilteredMetadata)
    {
        List result = new ArrayList();
        if (dataSet == null)
            return result;
        String separator = labelSeparator != null ? labelSeparator : ": ";
        try
        {
            ResultSetMetadataInterface md = dataSet.getResultSetMetadata();
            AxisInterface slicer = md == null ? null : md.getAxis(-1);
            if (slicer == null || slicer.getTupleCount() == 0)
                return result;
            TupleInterface t = slicer.getTuples(0, 1)[0];
            TupleElementInterface[] elements = t.getElements(0, t.getTupleDepth());
            for (int i = 0; i < elements.length; i++)
            {
                TupleElementInterface e = elements[i];
                if (e == null || e.getType() == TupleElementType.MEASURE)
                    continue;
                String level = levelLabel(e.getUniqueLevelName());
                String member = e.getLabel() != null ? e.getLabel() : e.getName();
                result.add(span(textStyles, FILTER_LABEL_SPAN, Strings.escapeForHTML(level)) + Strings.escapeForHTML(separator)
                           + span(textStyles, FILTER_TEXT_SPAN, Strings.escapeForHTML(member)));
            }
        }
        catch (OLAPException e)
        {
            // a data set that cannot tell its slicer has no slicer filters to show
        }
        return result;
    }

    //
    // helpers
    //

    private static BusinessQuery queryOf(Object model)
    {
        if (model instanceof BusinessQuery)
            return (BusinessQuery) model;
        if (model instanceof BusinessQueryProviderInterface)
            return ((BusinessQueryProviderInterface) model).getBusinessQuery();
        return null;
    }

    private static boolean hasRole(BusinessItem filter, DataItemRoleProvider roleProvider)
    {
        if (roleProvider == null || !(filter instanceof FilterItem))
            return false;
        List items = ((FilterItem) filter).getDataItems(0);
        for (int i = 0; items != null && i < items.size(); i++)
            if (items.get(i) instanceof DataItem && roleProvider.getRole((DataItem) items.get(i)) != null)
                return true;
        return false;
    }

    private static String expressionText(ExpressionInterface e)
    {
        if (e == null)
            return "";
        String s = StringExpressionUtil.getInstance().readableTextOf(e);
        return s == null ? "" : s;
    }

    /** Rewords the comparison operators (written with spaces around them) by the format map. */
    static String applyConditionFormats(String text, Map formats)
    {
        if (text == null || formats == null)
            return text;
        String out = text;
        for (int i = 0; i < OPERATORS.length; i++)
        {
            Object shown = formats.get(OPERATORS[i][0]);
            if (shown == null)
                continue;
            out = out.replace(" " + OPERATORS[i][0] + " ", " \u0000" + i + "\u0000 ");
        }
        for (int i = 0; i < OPERATORS.length; i++)
        {
            Object shown = formats.get(OPERATORS[i][0]);
            if (shown != null)
                out = out.replace("\u0000" + i + "\u0000", unescape(shown.toString()));
        }
        return out;
    }

    private static String levelLabel(String uniqueLevelName)
    {
        if (uniqueLevelName == null)
            return "";
        int i = uniqueLevelName.lastIndexOf("].[");
        String s = i >= 0 ? uniqueLevelName.substring(i + 3) : uniqueLevelName;
        return s.replace("[", "").replace("]", "");
    }

    private static String span(Map styles, String key, String html)
    {
        Object style = styles == null ? null : styles.get(key);
        if (style == null || style.toString().length() == 0)
            return "<span>" + html + "</span>";
        return "<span " + style.toString().trim() + ">" + html + "</span>";
    }

    private static String repeat(String s, int n)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++)
            sb.append(s);
        return sb.toString();
    }


    /** The operator words of a format map are put in before escaping; escaped symbols are turned back. */
    private static String unescape(String s)
    {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
