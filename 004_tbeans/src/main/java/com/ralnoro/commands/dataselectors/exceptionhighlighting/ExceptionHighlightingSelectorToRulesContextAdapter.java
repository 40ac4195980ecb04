package com.ralnoro.commands.dataselectors.exceptionhighlighting;

import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRule;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface;
import com.ralnoro.rpf.Context;
import com.ralnoro.rpf.Rule;
import com.ralnoro.rpf.TargetInterface;
import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.expr.EvaluateException;
import com.ralnoro.servlet.tbeans.tableview.rpf.RulesUtil;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.util.log.LoggerRepository;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * The model of the exception highlighting selector over an rpf rules
 * context: each rule of the editor is an rpf {@link Rule} of the context,
 * whose action is the editor's rule (its highlighting) and whose target is
 * the cell renderer that highlights the cells it holds for. The rule's
 * condition reads the measure by its unique name.
 * <p>It also translates the levels chosen in the selector into the context
 * of the highlighting rules. A level is named by its unique name,
 * "[Dimension].[Hierarchy].[Level]" (brackets optional when the parts have
 * no dots).</p>
 */
public class ExceptionHighlightingSelectorToRulesContextAdapter implements ExceptionHighlightingSelectorInterface {

    /**
     * Prefix of this class's keys in the resource bundle.
     */
    private static final String RB_KEY = "ExceptionHighlightingSelectorToRulesContextAdapter.";

    private final Context rulesContext;
    private final Map measureNames;
    private final TargetInterface target;
    private List images = new ArrayList();
    private Locale locale = Locale.getDefault();
    private OLAPDataSetInterface dataSet;
    /**
     * Only grows, so newRule numbers ids rule1, rule2 and so on.
     */
    private int count;

    /**
     * @param rulesContext the context the rules are kept in
     * @param measureNames the measures' unique names to their labels
     * @param target what the rules highlight (the table's cell renderer)
     */
    public ExceptionHighlightingSelectorToRulesContextAdapter(Context rulesContext, Map measureNames, TargetInterface target) {
        this.rulesContext = rulesContext;
        this.measureNames = measureNames;
        this.target = target;
    }

    public Context getRulesContext() {
        return rulesContext;
    }

    /** A new rule, with an id of its own; {@link #putRule} puts it in the context. */
    public ExceptionHighlightingOLAPRule newRule() {
        String id;
        // Skips ids already in the context, so a new rule never takes the id of a rule that is
        // already kept there.
        do {
            id = "rule" + (++count);
        } while (findRule(id) != null);
        // Not in the context until putRule is called with it.
        return new ExceptionHighlightingOLAPRule(id, null);
    }

    /** Labels the rule and puts it in the context, or changes the rpf rule that has it. */
    public void putRule(ExceptionHighlightingOLAPRule rule) throws EvaluateException {
        // Labelled first, because a new rpf rule takes the label as its name.
        rule.setLabel(getLabel(rule));
        Rule rpfRule = findRule(rule.getId());
        if (rpfRule == null) {
            // The measure and level checks run before the condition. The editor's rule is read
            // from the action at each evaluation, so a later setAction takes effect.
            rpfRule = new Rule(rule.getLabel(), getCondition(rule), rule) {
                public boolean evaluate(DataVector data) throws EvaluateException {
                    ExceptionHighlightingOLAPRule rule = (ExceptionHighlightingOLAPRule) getAction();
                    return isOfMeasure(rule, data) && isAtLevels(rule, data) && super.evaluate(data);
                }
            };
            // The target is added only when the rule is made; an update keeps the targets it
            // already has.
            rpfRule.addTarget(target);
            rulesContext.addRule(rpfRule);
        } else {
            rpfRule.setName(rule.getLabel());
            rpfRule.setCondition(getCondition(rule));
            rpfRule.setAction(rule);
        }
    }

    /** Whether the cell of the data is of the rule's measure (any cell when the data does not name its measure). */
    protected boolean isOfMeasure(ExceptionHighlightingOLAPRule rule, DataVector data) throws EvaluateException {
        // Compared with the rule's measure unique name; data without a measure value matches any
        // measure.
        return !data.hasValue(RulesUtil.MEASURE) || data.getValue(RulesUtil.MEASURE).toString().equals(rule.getMeasure());
    }

    /**
     * Whether the cell of the data is at the rule's levels: for each dimension
     * of its levels, at one of them, its drill level in that hierarchy (any
     * cell when it applies to any level).
     */
    protected boolean isAtLevels(ExceptionHighlightingOLAPRule rule, DataVector data) {
        String[] levels = rule.getSelectedLevels();
        // Levels limit the rule only when it applies to selected levels ("1") and levels are set;
        // otherwise every cell matches.
        if (!"1".equals(rule.getApplyToSelectedIndex()) || levels == null) {
            return true;
        }
        // Any one level per dimension, but every dimension named. With [Time].[Year].[Year],
        // [Time].[Year].[Month] and [Geo].[Geo].[City], a cell must be at Year or Month in Time
        // and at City in Geo.
        Set dimensions = new HashSet();
        Set matched = new HashSet();
        for (int i = 0; i < levels.length; i++) {
            List parts = splitUniqueName(levels[i]);
            String dimension = (String) parts.get(0);
            dimensions.add(dimension);
            // Only a name of three or more parts names its hierarchy; "Time.Year" is looked up
            // with hierarchy "*".
            String hierarchy = parts.size() > 2 ? (String) parts.get(1) : "*";
            if (parts.get(parts.size() - 1).equals(data.getDrillLevel(dimension, hierarchy))) {
                matched.add(dimension);
            }
        }
        return matched.equals(dimensions);
    }

    /** Takes the rule of the id out of the context. */
    public ExceptionHighlightingOLAPRule removeRule(String id) {
        Rule rpfRule = findRule(id);
        if (rpfRule == null) {
            return null;
        }
        rulesContext.removeRule(rpfRule);
        return (ExceptionHighlightingOLAPRule) rpfRule.getAction();
    }

    private Rule findRule(String id) {
        for (Iterator i = rulesContext.getRules().iterator(); i.hasNext();) {
            Rule rpfRule = (Rule) i.next();
            // Every rule in the context must have an ExceptionHighlightingOLAPRule as its action,
            // or this cast fails.
            if (((ExceptionHighlightingOLAPRule) rpfRule.getAction()).getId().equals(id)) {
                return rpfRule;
            }
        }
        return null;
    }

    /** The rule's condition in the rpf expression language. */
    protected String getCondition(ExceptionHighlightingOLAPRule rule) {
        if ("between".equals(rule.getCondition())) {
            return rule.getMeasure() + " BETWEEN " + rule.getMinValue() + " AND " + rule.getMaxValue();
        }
        if ("==missing".equals(rule.getCondition())) {
            return rule.getMeasure() + " IS MISSING";
        }
        return rule.getMeasure() + " " + rule.getCondition() + " " + rule.getValue();
    }

    /** The rule as the editor lists it, e.g. "Sales greater than 400". */
    protected String getLabel(ExceptionHighlightingOLAPRule rule) {
        // The measure's label, or its unique name when it has no label.
        Object measure = measureNames.containsKey(rule.getMeasure()) ? measureNames.get(rule.getMeasure()) : rule.getMeasure();
        if ("between".equals(rule.getCondition())) {
            return MessageFormat.format(RB.getStringResource(RB_KEY, "betweenRuleLabel.txt", locale), measure, rule.getMinValue(), rule.getMaxValue());
        }
        if ("==missing".equals(rule.getCondition())) {
            return MessageFormat.format(RB.getStringResource(RB_KEY, "missingRuleLabel.txt", locale), measure);
        }
        // A condition that is not supported is shown as its own text.
        Object condition = getSupportedConditions().get(rule.getCondition());
        return MessageFormat.format(RB.getStringResource(RB_KEY, "ruleLabel.txt", locale), measure, condition == null ? rule.getCondition() : condition, rule.getValue());
    }

    public void setLocale(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    /** @param dataSet the data set of the table the rules highlight, whose levels the rules can be limited to */
    public void setDataSet(OLAPDataSetInterface dataSet) {
        this.dataSet = dataSet;
    }

    public boolean isOLAP() {
        return dataSet != null;
    }

    /** The rules of the context by id. */
    public Map getRules() {
        // Keeps the rules in the context's order.
        Map rules = new LinkedHashMap();
        for (Iterator i = rulesContext.getRules().iterator(); i.hasNext();) {
            ExceptionHighlightingOLAPRule rule = (ExceptionHighlightingOLAPRule) ((Rule) i.next()).getAction();
            rules.put(rule.getId(), rule);
        }
        return rules;
    }

    public Map getMeasureNames() {
        return measureNames;
    }

    public Map getSupportedConditions() {
        Map conditions = new LinkedHashMap();
        conditions.put(">", RB.getStringResource(RB_KEY, "greaterThan.txt", locale));
        conditions.put("<", RB.getStringResource(RB_KEY, "lessThan.txt", locale));
        conditions.put("=", RB.getStringResource(RB_KEY, "equalTo.txt", locale));
        conditions.put("between", RB.getStringResource(RB_KEY, "between.txt", locale));
        conditions.put("==missing", RB.getStringResource(RB_KEY, "missing.txt", locale));
        return conditions;
    }

    public List getColors() {
        return Arrays.asList("#FF0000", "#FFCC00", "#00CC00", "#0066FF", "#000000", "#FFFFFF");
    }

    public List getFonts() {
        return null;
    }

    public List getFontSizes() {
        List sizes = new ArrayList();
        String[] names = {"8pt", "10pt", "12pt", "14pt"};
        for (int i = 0; i < names.length; i++) {
            sizes.add(new FontSize(names[i]));
        }
        return sizes;
    }

    public String getDefaultFont() {
        return null;
    }

    public String getDefaultFontSize() {
        return "10pt";
    }

    public List getImages() {
        return images;
    }

    /** @param images the image file names offered, relative to the image location */
    public void setImages(List images) {
        this.images = images;
    }

    public boolean isCompleteImagePath() {
        return false;
    }

    /**
     * The dimensions of the data set (but the measures) with their levels;
     * a level is a map of its label ("Text"), unique name ("Value") and
     * whether the table shows it ("Default").
     */
    public TreeModel getLevelTreeModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        if (dataSet == null) {
            return new DefaultTreeModel(root);
        }
        try {
            // Unique level names of every element on every axis, so "Default" marks the levels the
            // table shows.
            Set shown = new HashSet();
            AxisInterface[] axes = dataSet.getResultSetMetadata().getAxes(0, -1);
            for (int a = 0; a < axes.length; a++) {
                TupleInterface[] tuples = axes[a].getTuples(0, axes[a].getTupleCount());
                for (int t = 0; t < tuples.length; t++) {
                    TupleElementInterface[] elements = tuples[t].getElements(0, tuples[t].getTupleDepth());
                    for (int e = 0; e < elements.length; e++) {
                        shown.add(elements[e].getUniqueLevelName());
                    }
                }
            }
            // One filter is reused; its dimension name is set before each hierarchy lookup.
            Filter filter = new Filter();
            filter.setCubeName(dataSet.getCubeName());
            DimensionInterface[] dimensions = dataSet.getDatabaseMetadata().getDimensions(filter);
            for (int d = 0; d < dimensions.length; d++) {
                if (dimensions[d].getType() == DimensionInterface.TYPE_MEASURE) {
                    continue;
                }
                DefaultMutableTreeNode dimension = new DefaultMutableTreeNode(dimensions[d].getLabel());
                filter.setDimensionName(dimensions[d].getName());
                HierarchyInterface[] hierarchies = dataSet.getDatabaseMetadata().getHierarchies(filter);
                for (int h = 0; h < hierarchies.length; h++) {
                    LevelInterface[] levels = hierarchies[h].getLevels();
                    for (int l = 0; l < levels.length; l++) {
                        HashMap level = new HashMap();
                        level.put("Text", levels[l].getLabel());
                        level.put("Value", levels[l].getUniqueName());
                        level.put("Default", Boolean.valueOf(shown.contains(levels[l].getUniqueName())));
                        dimension.add(new DefaultMutableTreeNode(level));
                    }
                }
                root.add(dimension);
            }
        } catch (OLAPException e) {
            LoggerRepository.getLogger(ExceptionHighlightingSelectorToRulesContextAdapter.class.getPackage().getName(), null).error(e.getMessage(), e);
        }
        return new DefaultTreeModel(root);
    }

    private static class FontSize implements ExceptionHighlightingSelectorInterface.KeyValueItemInterface {
        private final String size;

        FontSize(String size) {
            this.size = size;
        }

        public String getKey() {
            return size;
        }

        public String getDisplayValue() {
            return size;
        }
    }

    /**
     * @param uniqueLevelName the unique name of a level
     * @return the name of its dimension (the first part), or null for null
     */
    public static String getDimensionName(String uniqueLevelName) {
        List parts = splitUniqueName(uniqueLevelName);
        return parts.isEmpty() ? null : (String)parts.get(0);
    }

    /**
     * @param uniqueLevelName the unique name of a level
     * @return the name of the level (the last part), or null for null
     */
    public static String getLevelName(String uniqueLevelName) {
        List parts = splitUniqueName(uniqueLevelName);
        return parts.isEmpty() ? null : (String)parts.get(parts.size() - 1);
    }

    /**
     * Splits a unique name into its parts: "[A].[B.x].[C]" gives A, B.x, C;
     * a name without brackets is split at its dots. "]]" inside brackets
     * stands for "]".
     */
    static List splitUniqueName(String uniqueName) {
        // Null gives an empty list, so getDimensionName and getLevelName return null for it.
        List parts = new ArrayList(3);
        if (uniqueName == null) {
            return parts;
        }
        String name = uniqueName.trim();
        if (name.indexOf('[') < 0) {
            // Empty parts are dropped, so "A..B" gives A and B.
            String[] split = name.split("\\.");
            for (int i = 0; i < split.length; i++) {
                if (split[i].length() > 0) {
                    parts.add(split[i]);
                }
            }
            return parts;
        }
        int i = 0;
        int n = name.length();
        while (i < n) {
            char c = name.charAt(i);
            if (c == '[') {
                StringBuffer part = new StringBuffer();
                i++;
                while (i < n) {
                    char d = name.charAt(i);
                    if (d == ']') {
                        // A doubled "]" is a literal "]"; a single one ends the part. A part with
                        // no closing bracket runs to the end of the name.
                        if (i + 1 < n && name.charAt(i + 1) == ']') {
                            part.append(']');
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    part.append(d);
                    i++;
                }
                parts.add(part.toString());
                // Steps past the closing bracket.
                i++;
            } else if (c == '.' || Character.isWhitespace(c)) {
                i++;
            } else {
                // A part without brackets runs to the next dot, so "[A].B" gives A and B.
                int j = name.indexOf('.', i);
                if (j < 0) {
                    j = n;
                }
                parts.add(name.substring(i, j));
                i = j;
            }
        }
        return parts;
    }
}
