/*
 * Turns expression trees into text in one of two modes. In persistent mode each model resource is
 * written as <<id>>; in readable mode it is written with its label, falling back to the id.
 * getInstance hands out one shared instance. The getText overloads that take no value map,
 * getReadableText and readableTextOf all run render, which starts a buffer and calls append.
 * append tests the object's class in a fixed order and recurses into subexpressions in the same
 * mode, so nested conditions, function arguments and filter lists follow the same rules. The class
 * also gives a default SAS format for each expression type.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.expr.olap.BaseFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression_Between;
import com.ralnoro.iquery.metadata.expr.olap.SlicerFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.metadata.expr.relational.AbstractRelativeTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.CompareWithQueryResultsExpression;
import com.ralnoro.iquery.metadata.expr.relational.ConditionalExpressionAdapter;
import com.ralnoro.iquery.metadata.expr.relational.DataItemFormattingExpression;
import com.ralnoro.iquery.metadata.expr.relational.InQueryResultsExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.serverprop.Function;
import com.ralnoro.iquery.metadata.serverprop.FunctionSignature;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.text.SASFormat;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The text forms of expressions: the persistent text, where resources are written
 * &lt;&lt;id&gt;&gt;, and the readable text, where they are written with their labels.
 */
public class StringExpressionUtil
{
    /**
     * Created once when the class loads; the class keeps no other state, so the one instance can
     * serve every caller.
     */
    private static final StringExpressionUtil s_instance = new StringExpressionUtil();

    /**
     * Protected rather than private, so subclasses can be made, though getInstance returns only
     * this base instance.
     */
    protected StringExpressionUtil()
    {
    }

    public static StringExpressionUtil getInstance()
    {
        return s_instance;
    }

    /** The text with resources written &lt;&lt;id&gt;&gt;. */
    public String getText(ExpressionInterface expression) throws MetadataException
    {
        return render(expression, false);
    }

    /** The text with the resources of the scope written &lt;&lt;id&gt;&gt; (the model is that of the expression). */
    public String getText(ExpressionInterface expression, ResourceScope scope, BusinessModel model) throws MetadataException
    {
        return render(expression, false);
    }

    /** The text with each resource of the map replaced by its value there. */
    public String getText(ResourceAwareStringExpression expression, Map resourceValues) throws MetadataException
    {
        return expression.format(resourceValues);
    }

    /** The text for readers: resources written with their labels. */
    public String getReadableText(ExpressionInterface expression) throws MetadataException
    {
        return render(expression, true);
    }

    /** The readable text, for toString of the expression classes. */
    public String readableTextOf(ExpressionInterface expression)
    {
        return render(expression, true);
    }

    /**
     * A new expression from text naming resources of the model (see
     * ResourceAwareStringExpression); the model may be a data selection or a map.
     */
    public ExpressionInterface newExpression(BusinessModel model, String text, int expressionType, ResourceScope scope)
        throws MetadataException
    {
        return new ResourceAwareStringExpression(model, text, expressionType, scope);
    }

    /** The SAS format used by default for values of the expression type. */
    public static String getDefaultSASFormatText(int expressionType)
    {
        // Date, time and timestamp get SAS date and time formats, and character gets $CHAR. Every
        // other type, including numeric, boolean and unknown, falls back to BEST12.
        switch (expressionType)
        {
            case ExpressionInterface.TYPE_DATE:
                return "DATE9.";
            case ExpressionInterface.TYPE_TIME:
                return "TIME8.";
            case ExpressionInterface.TYPE_TIMESTAMP:
                return "DATETIME20.";
            case ExpressionInterface.TYPE_CHARACTER:
                return "$CHAR.";
            default:
                return "BEST12.";
        }
    }

    /** The formatter of a SAS format name. */
    public static SASFormat getSASFormat(String formatText, Locale locale)
    {
        return SASFormat.getInstance(formatText);
    }

    // ---- rendering

    private String render(Object o, boolean readable)
    {
        // A fresh builder on each call lets render run recursively, as the function-call and
        // relative-time branches do to get one argument's text on its own.
        StringBuilder out = new StringBuilder();
        append(out, o, readable);
        return out.toString();
    }

    private void appendList(StringBuilder out, List list, boolean readable)
    {
        // Items are joined by a comma and a space; an empty list writes nothing, so the enclosing
        // parentheses come out empty.
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            append(out, it.next(), readable);
            if (it.hasNext())
                out.append(", ");
        }
    }

    private static String not(boolean negated)
    {
        // The prefix carries its own trailing space so callers can put it straight before a
        // keyword, as in NOT BETWEEN or IS NOT MISSING.
        return negated ? "NOT " : "";
    }

    private void append(StringBuilder out, Object o, boolean readable)
    {
        // Branches are tested top to bottom and the first match wins, so a class that passes two
        // tests is written by the earlier branch. A more specific type must stay above a general
        // one such as BaseFilterExpression or the final ExpressionInterface case. A missing
        // subexpression is written as a question mark, so a partly built expression still gives
        // text.
        if (o == null)
        {
            out.append('?');
        }
        else if (o instanceof BusinessModelResource)
        {
            BusinessModelResource r = (BusinessModelResource) o;
            // Readable mode prefers the label and falls back to the id when the label is null;
            // persistent mode writes the id between double angle brackets, for example <<abc>>.
            if (readable)
                out.append(r.getLabel() != null ? r.getLabel() : AbstractModelItem.idOf(r));
            else
                out.append("<<").append(AbstractModelItem.idOf(r)).append(">>");
        }
        else if (o instanceof ResourceAwareStringExpression)
        {
            ResourceAwareStringExpression rase = (ResourceAwareStringExpression) o;
            if (!readable)
            {
                out.append(rase.format(null));
            }
            else
            {
                // In readable mode each resource the expression uses directly (depth 0) is mapped
                // to its label, or to its id when the label is null, and format substitutes those
                // texts.
                Map labels = new HashMap();
                for (Iterator it = rase.getResources(BusinessModelResource.class, 0).iterator(); it.hasNext();)
                {
                    BusinessModelResource r = (BusinessModelResource) it.next();
                    labels.put(r, r.getLabel() != null ? r.getLabel() : AbstractModelItem.idOf(r));
                }
                out.append(rase.format(labels));
            }
        }
        else if (o instanceof StringExpression)
        {
            out.append(o.toString());
        }
        else if (o instanceof ConstantExpression)
        {
            ConstantExpression c = (ConstantExpression) o;
            // Character constants are put in single quotes, and an embedded quote is doubled, so
            // it's becomes 'it''s'; a null character value gives two quotes. Other types are
            // written bare, and a null value there appends the word null, as StringBuilder does.
            if (c.getExpressionType() == ExpressionInterface.TYPE_CHARACTER)
                out.append('\'').append(c.getValue() == null ? "" : c.getValue().replace("'", "''")).append('\'');
            else
                out.append(c.getValue());
        }
        else if (o instanceof AbstractTimeValueExpression)
        {
            out.append(o.toString());
        }
        else if (o instanceof CompoundConditionalExpression)
        {
            CompoundConditionalExpression c = (CompoundConditionalExpression) o;
            // Example: a negated AND of conditions A and B gives NOT (A AND B); with no right
            // side, only (A) is written.
            out.append(not(c.isNegated())).append('(');
            append(out, c.getLeftExpression(), readable);
            if (c.getRightExpression() != null)
            {
                out.append(' ').append(c.getRelationType()).append(' ');
                append(out, c.getRightExpression(), readable);
            }
            out.append(')');
        }
        else if (o instanceof MultipleConditionalExpression)
        {
            MultipleConditionalExpression m = (MultipleConditionalExpression) o;
            out.append(not(m.isNegated())).append('(');
            List list = m.getExpressionList();
            // The relation keyword goes only between neighbours, so three conditions joined by OR
            // give (A OR B OR C), and an empty list gives ().
            for (int i = 0; i < list.size(); i++)
            {
                if (i > 0)
                    out.append(' ').append(m.getRelationType()).append(' ');
                append(out, list.get(i), readable);
            }
            out.append(')');
        }
        else if (o instanceof FunctionCall)
        {
            FunctionCall f = (FunctionCall) o;
            List args = f.getArguments();
            Function function = f.getFunction();
            FunctionSignature signature = function == null ? null : function.getCompatibleSignature(args);
            // Every argument is rendered first, in the same mode, into its own string.
            String[] texts = new String[args.size()];
            for (int i = 0; i < texts.length; i++)
                texts[i] = render(args.get(i), readable);
            if (signature != null)
            {
                // With a signature, the template's placeholders are filled by position: a template
                // SUBSTR({0}, {1}) with arguments name and 2 gives SUBSTR(name, 2). Quotes in the
                // template are doubled first because MessageFormat treats a single quote as an
                // escape. Argument texts are inserted as values and are not parsed, so quotes
                // inside them stay as they are.
                out.append(MessageFormat.format(signature.getSyntaxTemplateFor(args).replace("'", "''"), (Object[]) texts));
            }
            else
            {
                // With no compatible signature the call is written as ID(arg, ...), or as ?(arg,
                // ...) when there is no function.
                out.append(function == null ? "?" : function.getID()).append('(');
                for (int i = 0; i < texts.length; i++)
                    out.append(i > 0 ? ", " : "").append(texts[i]);
                out.append(')');
            }
        }
        else if (o instanceof FractionOfTotalExpression)
        {
            FractionOfTotalExpression f = (FractionOfTotalExpression) o;
            out.append("PctOfTotal(");
            append(out, f.getNumerator(), readable);
            if (f.getDenominator() != null)
            {
                out.append(", ");
                append(out, f.getDenominator(), readable);
            }
            out.append(')');
        }
        else if (o instanceof SimpleConditionalExpression_Comparison)
        {
            SimpleConditionalExpression_Comparison c = (SimpleConditionalExpression_Comparison) o;
            // Here NOT comes before the left operand, while the BETWEEN, IN, LIKE and CONTAINS
            // forms put it after the compared value: NOT x = 1, but x NOT IN (1, 2).
            out.append(not(c.isNegated()));
            append(out, c.getLeftExpression(), readable);
            out.append(' ').append(c.getComparisonOperator()).append(' ');
            append(out, c.getRightExpression(), readable);
        }
        else if (o instanceof SimpleConditionalExpression_Between)
        {
            SimpleConditionalExpression_Between b = (SimpleConditionalExpression_Between) o;
            append(out, b.getWhatToCompare(), readable);
            out.append(' ').append(not(b.isNegated())).append("BETWEEN ");
            append(out, b.getLeftExpression(), readable);
            out.append(" AND ");
            append(out, b.getRightExpression(), readable);
        }
        else if (o instanceof SimpleConditionalExpression_In)
        {
            SimpleConditionalExpression_In in = (SimpleConditionalExpression_In) o;
            append(out, in.getWhatToCompare(), readable);
            out.append(' ').append(not(in.isNegated())).append("IN (");
            appendList(out, in.getComparisonList(), readable);
            out.append(')');
        }
        else if (o instanceof SimpleConditionalExpression_Like)
        {
            SimpleConditionalExpression_Like l = (SimpleConditionalExpression_Like) o;
            append(out, l.getWhatToCompare(), readable);
            out.append(' ').append(not(l.isNegated())).append("LIKE ");
            append(out, l.getPatternExpression(), readable);
        }
        else if (o instanceof SimpleConditionalExpression_Contains)
        {
            SimpleConditionalExpression_Contains c = (SimpleConditionalExpression_Contains) o;
            append(out, c.getWhatToCompare(), readable);
            out.append(' ').append(not(c.isNegated())).append("CONTAINS ");
            append(out, c.getWhatToContain(), readable);
        }
        else if (o instanceof SimpleConditionalExpression_TestForNull)
        {
            SimpleConditionalExpression_TestForNull t = (SimpleConditionalExpression_TestForNull) o;
            append(out, t.getWhatToCompare(), readable);
            // Null tests read x IS MISSING or x IS NOT MISSING.
            out.append(" IS ").append(not(t.isNegated())).append("MISSING");
        }
        else if (o instanceof CompareWithQueryResultsExpression)
        {
            CompareWithQueryResultsExpression c = (CompareWithQueryResultsExpression) o;
            out.append(not(c.isNegated()));
            append(out, c.getWhatToCompare(), readable);
            out.append(' ').append(c.getComparisonOperator()).append(' ').append(c.getComparisonType()).append(" (");
            // The query is shown only by its label in both modes, or by ? when no query is set;
            // its own conditions are not written.
            out.append(c.getQuery() == null ? "?" : c.getQuery().getLabel()).append(')');
        }
        else if (o instanceof InQueryResultsExpression)
        {
            InQueryResultsExpression c = (InQueryResultsExpression) o;
            append(out, c.getWhatToCompare(), readable);
            out.append(' ').append(not(c.isNegated())).append("IN (");
            out.append(c.getQuery() == null ? "?" : c.getQuery().getLabel()).append(')');
        }
        else if (o instanceof ConditionalExpressionAdapter)
        {
            ConditionalExpressionAdapter a = (ConditionalExpressionAdapter) o;
            out.append(not(a.isNegated())).append('(');
            append(out, a.getExpression(), readable);
            out.append(')');
        }
        else if (o instanceof DataItemFormattingExpression)
        {
            DataItemFormattingExpression d = (DataItemFormattingExpression) o;
            DataItem item = d.getDataItem();
            if (d.isFormatted())
            {
                out.append("PUT(");
                append(out, item, readable);
                // When the item has no format, the default for its type is used; with no item the
                // type is taken as 0, TYPE_UNKNOWN, which gives BEST12. In readable mode a
                // formatted item labelled price with format DOLLAR10.2 gives PUT(price,
                // DOLLAR10.2).
                out.append(", ").append(item == null || item.getFormat() == null ? getDefaultSASFormatText(item == null ? 0 : item.getExpressionType()) : item.getFormat()).append(')');
            }
            else
            {
                append(out, item, readable);
            }
        }
        else if (o instanceof AbstractRelativeTimeValueExpression)
        {
            AbstractRelativeTimeValueExpression r = (AbstractRelativeTimeValueExpression) o;
            try
            {
                // The base of the shift is rendered in the current mode and handed to
                // generateQueryText as text, with null for its first two arguments.
                out.append(r.generateQueryText(null, null, render(r.getShiftingFrom(), readable)));
            }
            catch (MetadataException e)
            {
                // If generation fails, the error is logged only at debug level and a short form,
                // the shift unit followed by the signed shift, is written instead, so this failure
                // does not stop rendering.
                if (Logger.isDebugEnabled(this))
                    Logger.debug(e.getLocalizedMessage(), this, e);
                out.append(r.getShiftUnit()).append(' ').append(r.getSignedShift());
            }
        }
        else if (o instanceof SlicerFilterExpression)
        {
            SlicerFilterExpression s = (SlicerFilterExpression) o;
            append(out, s.getWhatToCompare(), readable);
            out.append(' ').append(not(s.isNegated())).append("IN (");
            // Member names go through appendList, so plain values such as strings reach the last
            // branch and are written through their toString.
            appendList(out, s.getMemberNames(), readable);
            out.append(')');
        }
        else if (o instanceof DataBasedFilterExpression)
        {
            // Example: compared item Region, left list Sales, operator > and right list 100 give
            // Region WHERE (Sales) > (100).
            DataBasedFilterExpression d = (DataBasedFilterExpression) o;
            out.append(not(d.isNegated()));
            append(out, d.getWhatToCompare(), readable);
            out.append(" WHERE (");
            appendList(out, d.getLeftExpression(), readable);
            out.append(") ").append(d.getComparisonOperator()).append(" (");
            appendList(out, d.getRightExpression(), readable);
            out.append(')');
        }
        else if (o instanceof DataBasedFilterExpression_Between)
        {
            DataBasedFilterExpression_Between d = (DataBasedFilterExpression_Between) o;
            append(out, d.getWhatToFilter(), readable);
            out.append(" WHERE (");
            appendList(out, d.getWhatToCompare(), readable);
            // When negated this reads t WHERE (a, b) NOT BETWEEN (l1, l2) AND (u1, u2).
            out.append(") ").append(not(d.isNegated())).append("BETWEEN (");
            appendList(out, d.getLowerBound(), readable);
            out.append(") AND (");
            appendList(out, d.getUpperBound(), readable);
            out.append(')');
        }
        else if (o instanceof BaseFilterExpression)
        {
            // member, time and time range filters: what is compared, the kind of filter,
            // and the other expressions the filter holds (members, dates, periods)
            BaseFilterExpression f = (BaseFilterExpression) o;
            // The keyword is the simple class name without a trailing Expression, so a class
            // XFilterExpression is written as XFilter.
            String name = o.getClass().getName();
            name = name.substring(name.lastIndexOf('.') + 1);
            if (name.endsWith("Expression"))
                name = name.substring(0, name.length() - "Expression".length());
            List others = f.getDirectlyReferencedItems();
            // When the compared item heads the reference list, it is dropped there, so it is
            // written once before the keyword and not again inside the parentheses.
            if (!others.isEmpty() && others.get(0) == f.getWhatToCompare())
                others.remove(0);
            append(out, f.getWhatToCompare(), readable);
            out.append(' ').append(not(f.isNegated())).append(name).append(" (");
            appendList(out, others, readable);
            out.append(')');
        }
        else if (o instanceof TimeExpressionMeasure)
        {
            TimeExpressionMeasure t = (TimeExpressionMeasure) o;
            // Written as calculation(measure, time item, periods), with the calculation and the
            // periods taken through their toString.
            out.append(t.getCalculation()).append('(');
            append(out, t.getMeasure(), readable);
            out.append(", ");
            append(out, t.getTimeDataItem(), readable);
            out.append(", ").append(t.getPeriods()).append(')');
        }
        else if (o instanceof Prompt)
        {
            // A prompt is written by its label in both modes.
            out.append(((Prompt) o).getLabel());
        }
        else if (o instanceof ExpressionInterface)
        {
            // Any other expression is written only by its simple class name, which keeps unhandled
            // kinds visible in the text.
            String name = o.getClass().getName();
            out.append(name.substring(name.lastIndexOf('.') + 1));
        }
        else
        {
            // Anything else is appended through StringBuilder.append, which uses its toString.
            out.append(o);
        }
    }
}
