/*
 * Renders filter logic trees as text in four modes, chosen by the html and formatted flags fixed
 * at construction. transform accepts a logic node, a tree model (whose root is used) or a simple
 * filter logic tree; when formatted, the tree goes through Util's expression info. One-line text
 * comes from appendNode, which recurses through AND/OR groups, NOT nodes and leaves, adding
 * parentheses only where the grouping would otherwise be lost. Formatted text comes from
 * appendFormatted, which puts each test and each operator on its own line, indented by depth. The
 * AND, OR and NOT labels are read from the resource bundle in the transform's locale.
 */
package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.ConditionalRelationType;
import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.RB;
import com.ralnoro.dataselectors.filters.SimpleFilterLogicTreeInterface;
import com.ralnoro.dataselectors.filters.Util;
import com.ralnoro.util.Strings;
import com.ralnoro.util.transforms.TransformException;

import java.util.List;
import java.util.Locale;

import javax.swing.tree.TreeModel;

/**
 * Turns a filter logic tree into readable text, such as
 * <code>Region = East AND (Sales &gt; 100 OR NOT (Year = 2004))</code>.
 * The formatted variants write one test a line, indented by group depth.
 */
public class LogicTreeToTextTransform
{
    /**
     * Bundle prefix for the AND, OR and NOT labels.
     */
    private static final String RB_KEY = "Util.";

    protected Locale locale;
    /**
     * html escapes the leaf text and uses HTML breaks and non-breaking spaces in formatted output;
     * formatted selects the one-test-a-line layout.
     */
    protected boolean html;
    protected boolean formatted;

    public LogicTreeToTextTransform(Locale locale)
    {
        this(locale, false, false);
    }

    protected LogicTreeToTextTransform(Locale locale, boolean html, boolean formatted)
    {
        // A null locale falls back to the default, so the bundle lookups always get a locale.
        this.locale = (locale == null) ? Locale.getDefault() : locale;
        this.html = html;
        this.formatted = formatted;
    }

    /** Text on one line, HTML-escaped. */
    public static LogicTreeToTextTransform getHTMLTextTransform(Locale locale)
    {
        return new LogicTreeToTextTransform(locale, true, false);
    }

    /** One test a line, indented, as plain text. */
    public static LogicTreeToTextTransform getFormattedTextTransform(Locale locale)
    {
        return new LogicTreeToTextTransform(locale, false, true);
    }

    /** One test a line, indented, as HTML. */
    public static LogicTreeToTextTransform getHTMLFormattedTextTransform(Locale locale)
    {
        return new LogicTreeToTextTransform(locale, true, true);
    }

    /**
     * Transforms a filter logic node (with its sub-tree), a simple filter logic tree or
     * a filter tree model into text.
     */
    public Object transform(Object value) throws TransformException
    {
        if (value == null) {
            return "";
        }
        // Tested first, so a simple filter logic tree always takes the range path over all its
        // tests (-1, -1).
        if (value instanceof SimpleFilterLogicTreeInterface) {
            return transform((SimpleFilterLogicTreeInterface) value, -1, -1);
        }
        // An object that is both a tree model and a logic node is rendered as a node, not replaced
        // by its root.
        if (value instanceof TreeModel && !(value instanceof FilterLogicBaseNodeInterface)) {
            value = ((TreeModel) value).getRoot();
            if (value == null) {
                return "";
            }
        }
        if (!(value instanceof FilterLogicBaseNodeInterface)) {
            throw new TransformException("Not a filter logic node: " + value.getClass().getName());
        }
        FilterLogicBaseNodeInterface node = (FilterLogicBaseNodeInterface) value;
        if (formatted) {
            StringBuffer sb = new StringBuffer();
            appendFormatted(sb, node, 0);
            return sb.toString();
        }
        return nodeText(node);
    }

    /**
     * Transforms the tests <code>start</code> to <code>end</code> (indexes of the leaves,
     * -1 for the first and the last) of a tree into text.
     */
    public String transform(SimpleFilterLogicTreeInterface tree, int start, int end) throws TransformException
    {
        if (tree == null || tree.getRoot() == null) {
            return "";
        }
        // The start and end bounds only apply to formatted output; one-line text always covers the
        // whole tree.
        if (!formatted) {
            return nodeText(tree.getRoot());
        }
        int format = html ? Util.HTML : Util.TEXT;
        List info = Util.getExpressionInfo(tree, format, locale, false);
        if (info == null) {
            return "";
        }
        return Util.getFormattedExpressionString(info, format, start, end);
    }

    protected String nodeText(FilterLogicBaseNodeInterface node)
    {
        StringBuffer sb = new StringBuffer();
        appendNode(sb, node, null);
        return sb.toString();
    }

    private void appendNode(StringBuffer sb, FilterLogicBaseNodeInterface node, FilterLogicBaseNodeInterface parent)
    {
        if (node instanceof LogicalConditionNodeInterface) {
            LogicalConditionNodeInterface lcn = (LogicalConditionNodeInterface) node;
            // Parentheses are added only under an AND/OR parent with a different operator, or for
            // a group the user created explicitly. For example, OR under AND gives "Region = East
            // AND (Sales > 100 OR Year = 2004)", while an implicit AND under AND is flattened to
            // "A AND B AND C". The root and a NOT's child get none, since NOT writes its own.
            boolean parens = parent != null && !(parent instanceof NotNodeInterface)
                && (lcn.isExplicitlyCreated()
                    || !(parent instanceof LogicalConditionNodeInterface)
                    || ((LogicalConditionNodeInterface) parent).getLogicalCondition() != lcn.getLogicalCondition());
            if (parens) {
                sb.append('(');
            }
            String op = conditionLabel(lcn.getLogicalCondition());
            int count = lcn.getChildCount();
            // The operator goes only between children, so a group with one child prints just that
            // child.
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    sb.append(' ').append(op).append(' ');
                }
                appendNode(sb, lcn.getChildLogicNodeAt(i), lcn);
            }
            if (parens) {
                sb.append(')');
            }
        }
        else if (node instanceof NotNodeInterface) {
            // NOT always writes its label and parentheses, giving "NOT ()" when it has no child.
            sb.append(RB.getStringResource(RB_KEY, "Negate.Condition.aka.NOT.Label.txt", locale)).append(" (");
            if (node.getChildCount() > 0) {
                appendNode(sb, node.getChildLogicNodeAt(0), node);
            }
            sb.append(')');
        }
        else if (node != null) {
            sb.append(leafText(node));
        }
    }

    private void appendFormatted(StringBuffer sb, FilterLogicBaseNodeInterface node, int depth)
    {
        String newline = html ? Util.HTML_BREAK : Util.TEXT_NEWLINE;
        String indent = html ? Util.HTML_NBSP + Util.HTML_NBSP : "  ";
        if (node instanceof LogicalConditionNodeInterface) {
            LogicalConditionNodeInterface lcn = (LogicalConditionNodeInterface) node;
            String op = conditionLabel(lcn.getLogicalCondition());
            int count = lcn.getChildCount();
            // Each operator sits on its own line at the group's depth, so "A AND B" at depth 0
            // becomes "A", "AND", "B" on three lines.
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    sb.append(newline);
                    repeat(sb, indent, depth);
                    sb.append(op).append(newline);
                }
                FilterLogicBaseNodeInterface child = lcn.getChildLogicNodeAt(i);
                boolean nested = child instanceof LogicalConditionNodeInterface;
                // Unlike the one-line mode, every nested group is wrapped in parentheses on lines
                // of their own, whatever its operator, with its content one level deeper.
                if (nested) {
                    repeat(sb, indent, depth);
                    sb.append('(').append(newline);
                    appendFormatted(sb, child, depth + 1);
                    sb.append(newline);
                    repeat(sb, indent, depth);
                    sb.append(')');
                }
                else {
                    // Leaves and NOT nodes indent themselves at the current depth.
                    appendFormatted(sb, child, depth);
                }
            }
        }
        else if (node instanceof NotNodeInterface) {
            repeat(sb, indent, depth);
            sb.append(RB.getStringResource(RB_KEY, "Negate.Condition.aka.NOT.Label.txt", locale)).append(" (").append(newline);
            if (node.getChildCount() > 0) {
                // The negated content is indented one level below the NOT label.
                appendFormatted(sb, node.getChildLogicNodeAt(0), depth + 1);
            }
            sb.append(newline);
            repeat(sb, indent, depth);
            sb.append(')');
        }
        else if (node != null) {
            repeat(sb, indent, depth);
            sb.append(leafText(node));
        }
    }

    private static void repeat(StringBuffer sb, String s, int count)
    {
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
    }

    private String leafText(FilterLogicBaseNodeInterface node)
    {
        // Test and reference nodes supply their own text; other leaves show their user object, and
        // a null object shows as "null".
        String text = String.valueOf(node);
        if (!(node instanceof FilterLogicTestNodeInterface) && !(node instanceof FilterReferenceNodeInterface)) {
            text = String.valueOf(node.getUserObject());
        }
        return html ? Strings.escapeForHTML(text) : text;
    }

    private String conditionLabel(ConditionalRelationType type)
    {
        // Any type other than OR, including null, gets the AND label.
        if (type == ConditionalRelationType.OR) {
            return RB.getStringResource(RB_KEY, "Boolean.OR.Label.txt", locale);
        }
        return RB.getStringResource(RB_KEY, "Boolean.AND.Label.txt", locale);
    }

}
