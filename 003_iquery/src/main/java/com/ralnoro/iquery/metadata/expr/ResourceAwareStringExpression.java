/*
 * Keeps expression text as an ordered list of literal strings and resolved model resources, found
 * by matching <<...>> tokens against the business model within a resource scope. parse alone
 * rebuilds the parts from live text and moves the listening from the old resources to the new
 * ones. Strict parsing, used by the constructor, throws on an unknown name, while setText keeps
 * such a name as literal text and records it as unresolved. format turns the parts back into text,
 * substituting values from a map. Reading relies on consumeAttributes running before
 * consumeRelatedObjects.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AbstractModel;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.parser.ExpressionIdentifier;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An expression given as text in which resources of the model are named between double
 * angle brackets: &lt;&lt;id&gt;&gt; (a business item, a column, an OLAP object), &lt;&lt;root.id&gt;&gt;,
 * &lt;&lt;dataSourceID.COLUMN&gt;&gt; or &lt;&lt;label&gt;&gt;. The text is kept as literal parts and
 * resources, so that getText(map) can put the SQL or MDX of each resource in its place.
 */
public class ResourceAwareStringExpression extends StringExpression
{
    /**
     * Non-greedy, so '<<a>> + <<b>>' gives two tokens, a and b, rather than one spanning both; '.'
     * does not match line breaks, so a token cannot span lines.
     */
    private static final Pattern TOKEN = Pattern.compile("<<(.*?)>>");

    /**
     * Matches bracketed names joined by dots, each optionally preceded by &, such as
     * [Geo].[Europe].&[12], as one identifier.
     */
    private static final Pattern OLAP_MEMBER = Pattern.compile("\\[[^\\]]*\\](?:\\.&?\\[[^\\]]*\\])*");

    /** The model whose resources the text names. */
    protected BusinessModel _businessModel;

    /**
     * Used when resolving tokens; the constructor maps a null scope to this same default.
     */
    private ResourceScope _scope = ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE;

    /** Literal texts (String) and resources (BusinessModelResource), in order. */
    private List _parts = new ArrayList();

    /** Tokens that named nothing when the text was set. */
    private List _unresolvedTokens = new ArrayList();

    public ResourceAwareStringExpression()
    {
    }

    public ResourceAwareStringExpression(BusinessModel businessModel, String expressionString, int expressionType, ResourceScope scope)
        throws MetadataException
    {
        // Model and scope must be set before parse, which resolves tokens against them.
        _businessModel = businessModel;
        _scope = scope == null ? ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE : scope;
        setExpressionType(expressionType);
        // Strict parsing: the first name that resolves to nothing throws InvalidIDException, and
        // the object is not constructed.
        parse(expressionString == null ? "" : expressionString, true);
    }

    // ---- parsing

    private void parse(String text, boolean strict) throws MetadataException
    {
        List parts = new ArrayList();
        List unresolved = new ArrayList();
        Matcher m = TOKEN.matcher(text);
        int last = 0;
        while (m.find())
        {
            // Text between the previous token and this one becomes a literal part; empty gaps add
            // nothing, so '<<a>><<b>>' yields just two parts.
            if (m.start() > last)
                parts.add(text.substring(last, m.start()));
            // Whitespace inside the brackets is ignored: '<< a >>' names a.
            String token = m.group(1).trim();
            BusinessModelResource resource = resolveToken(_businessModel, token, _scope);
            if (resource == null)
            {
                if (strict)
                    throw new InvalidIDException(token, IQMetadataResourceBundle.getMessageFormatter(
                        "ResourceAwareStringExpression.UnknownResource.fmt.txt", new Object[] { token, text }));
                // The token is kept verbatim, brackets included, so format writes it back
                // unchanged.
                parts.add(m.group());
                unresolved.add(token);
            }
            else
            {
                parts.add(resource);
            }
            last = m.end();
        }
        // Trailing text after the last token. Example: 'SUM(<<a>>) + 1' becomes ['SUM(', a, ') +
        // 1'].
        if (last < text.length())
            parts.add(text.substring(last));
        // getResourcesInOrder reads _parts, so it must run for the old resources before the
        // assignment and for the new ones after it.
        moveListeningTo(getResourcesInOrder(), null);
        _parts = parts;
        _unresolvedTokens = unresolved;
        moveListeningTo(null, getResourcesInOrder());
    }

    /**
     * Finds the resource a token names in the model (its parents included), within the scope;
     * null when there is none.
     */
    public static BusinessModelResource resolveToken(BusinessModel model, String token, ResourceScope scope)
    {
        // A missing model or token resolves to nothing rather than throwing.
        if (model == null || token == null)
            return null;
        if (scope == null)
            scope = ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE;
        // A leading 'root.' is dropped: 'root.ds1.NAME' is looked up as 'ds1.NAME'.
        String id = token.startsWith("root.") ? token.substring(5) : token;
        // Lookup by ID is only possible for an AbstractModel; other models go straight to the
        // later steps.
        Object found = model instanceof AbstractModel ? ((AbstractModel) model).findObjectByID(id) : null;
        // Only when the whole ID matched nothing and has a dot after its first character is it
        // split at the first dot: 'ds1.NAME' gives owner 'ds1' and column 'NAME', and 'a.b.c'
        // gives column 'b.c'.
        if (found == null && id.indexOf('.') > 0)
        {
            String owner = id.substring(0, id.indexOf('.'));
            String column = id.substring(id.indexOf('.') + 1);
            Object source = model instanceof AbstractModel ? ((AbstractModel) model).findObjectByID(owner) : null;
            try
            {
                // Only a DataSourceTable or physical Table owner is searched by column name; any
                // other owner leaves found null.
                if (source instanceof DataSourceTable)
                    found = ((DataSourceTable) source).getColumnWithSasName(column);
                else if (source instanceof Table)
                    found = ((Table) source).getColumnWithSasName(column);
            }
            catch (MetadataException e)
            {
                // A failed column lookup is logged and treated as no match, so resolution goes on
                // to labels.
                Logger.error(e.getLocalizedMessage(), ResourceAwareStringExpression.class, e);
                found = null;
            }
        }
        // Label matching ignores case and takes the first matching business item from
        // getObjects(true, ...); it is skipped when the scope excludes business items.
        if (found == null && scope.includesBusinessItems())
        {
            for (Iterator it = model.getObjects(true, BusinessItem.class).iterator(); it.hasNext() && found == null;)
            {
                BusinessItem item = (BusinessItem) it.next();
                if (id.equalsIgnoreCase(item.getLabel()))
                    found = item;
            }
        }
        // Anything found that is not a BusinessModelResource counts as nothing.
        if (!(found instanceof BusinessModelResource))
            return null;
        // The scope is checked last, so an ID match outside the scope returns null rather than
        // falling through to a label match.
        boolean physical = found instanceof PhysicalResource;
        if (physical && !scope.includesPhysicalResources())
            return null;
        if (!physical && !scope.includesBusinessItems())
            return null;
        return (BusinessModelResource) found;
    }

    // ---- text

    public BusinessModel getBusinessModel()
    {
        // A model given at construction wins over the inherited one.
        return _businessModel != null ? _businessModel : super.getBusinessModel();
    }

    public void setBusinessModel(BusinessModel model)
    {
        super.setBusinessModel(model);
        // The model is always passed up, but the own field is filled only while it is null, so a
        // model set earlier is kept.
        if (_businessModel == null)
            _businessModel = model;
    }

    /** The text, each resource written &lt;&lt;id&gt;&gt;. */
    public String getText() throws MetadataException
    {
        return format(null);
    }

    protected String currentText()
    {
        // Same text as getText without the checked exception; used for reasons and toString.
        return format(null);
    }

    /** The text, each resource in the map replaced by its value there (others written &lt;&lt;id&gt;&gt;). */
    public String getText(Map resourceValues) throws MetadataException
    {
        return format(resourceValues);
    }

    /** getText(map) without the checked exception. */
    public String format(Map resourceValues)
    {
        StringBuilder out = new StringBuilder();
        for (Iterator it = _parts.iterator(); it.hasNext();)
        {
            Object part = it.next();
            if (part instanceof BusinessModelResource)
            {
                // A resource is substituted only when the map has it as a key; the value is
                // appended by its string form, so a null value appears as 'null'.
                if (resourceValues != null && resourceValues.containsKey(part))
                    out.append(resourceValues.get(part));
                else
                    out.append("<<").append(idOf(part)).append(">>");
            }
            else
            {
                // Literal text, including unresolved tokens kept verbatim.
                out.append(part);
            }
        }
        return out.toString();
    }

    /** Sets the text; names that resolve to nothing stay as they are and make the expression unusable. */
    public void setText(String text)
    {
        try
        {
            // Non-strict: an unknown name does not throw but is kept as text and recorded as
            // unresolved.
            parse(text == null ? "" : text, false);
        }
        catch (MetadataException e)
        {
            Logger.error(e.getLocalizedMessage(), this, e);
            // If parsing still fails, the whole text becomes a single literal part.
            _parts = new ArrayList();
            _parts.add(text);
        }
        fireChangeEvent(EVENT_TEXT_CHANGED);
    }

    /** The identifiers of the text: the resources, and the OLAP member names written in brackets. */
    public List getExpressionIdentifiers()
    {
        List out = new ArrayList();
        for (Iterator it = _parts.iterator(); it.hasNext();)
        {
            Object part = it.next();
            if (part instanceof BusinessModelResource)
            {
                // Resources become identifiers directly; literal parts are scanned with
                // OLAP_MEMBER.
                out.add(new ExpressionIdentifier((BusinessModelResource) part));
            }
            else
            {
                Matcher m = OLAP_MEMBER.matcher((String) part);
                while (m.find())
                    out.add(new ExpressionIdentifier(m.group(), true));
            }
        }
        return out;
    }

    private List getResourcesInOrder()
    {
        List out = new ArrayList();
        for (Iterator it = _parts.iterator(); it.hasNext();)
        {
            Object part = it.next();
            // Each resource is listed once, at its first appearance: '<<a>>+<<b>>*<<a>>' gives [a,
            // b].
            if (part instanceof BusinessModelResource && !out.contains(part))
                out.add(part);
        }
        return out;
    }

    /**
     * Replaces the resources of the text, in the order they first appear, by those of the list.
     * When the list is shorter, it replaces the data items only.
     */
    public void setResources(List newResources)
    {
        List old = getResourcesInOrder();
        // When the counts differ, only the DataItem resources are mapped. Example: old [a (data
        // item), c (column), b (data item)] and new [x, y] maps a to x and b to y, leaving c in
        // place.
        if (newResources.size() != old.size())
        {
            List items = new ArrayList();
            for (Iterator it = old.iterator(); it.hasNext();)
            {
                Object o = it.next();
                if (o instanceof DataItem)
                    items.add(o);
            }
            old = items;
        }
        // Extra entries on either side are ignored.
        int n = Math.min(old.size(), newResources.size());
        for (int i = 0; i < n; i++)
        {
            Object oldResource = old.get(i);
            Object newResource = newResources.get(i);
            // moveListeningTo runs for each pair before the part is replaced, while the old
            // resource is still known.
            moveListeningTo(oldResource, newResource);
            replaceInList(_parts, oldResource, newResource);
        }
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** True unless the whole text is a single resource. */
    public boolean isCalculatedItem()
    {
        int resources = 0;
        for (Iterator it = _parts.iterator(); it.hasNext();)
        {
            Object part = it.next();
            if (part instanceof BusinessModelResource)
                resources++;
            else if (((String) part).trim().length() > 0)
                return true;
        }
        // Only exactly one resource with blank literals around it counts as not calculated: '
        // <<a>>  ' gives false, while '<<a>><<b>>' and an empty text give true.
        return resources != 1;
    }

    /** True when the text itself (not the resources) calls an aggregate function. */
    public boolean containsUserTypedAggregation() throws MetadataException
    {
        StringBuilder literal = new StringBuilder();
        for (Iterator it = _parts.iterator(); it.hasNext();)
        {
            Object part = it.next();
            // Each resource becomes ' x ' so that only typed text is scanned and neighbouring
            // literals stay apart; 'SUM(<<a>>)' is checked as 'SUM( x )'.
            literal.append(part instanceof BusinessModelResource ? " x " : part);
        }
        return ServerProperties.getDefault().containsAggregateFunction(literal.toString());
    }

    // ---- model object hooks

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // Each resource appears once, in first-appearance order.
        intoList.addAll(getResourcesInOrder());
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // One reason (code 6) is added per unresolved token, carrying the token and the current
        // text.
        for (Iterator it = _unresolvedTokens.iterator(); it.hasNext();)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 6, "ResourceAwareStringExpression.UnknownResource.fmt.txt", new Object[] { it.next(), currentText() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        // Listening and parts change only when the old object is among the parts.
        if (_parts.contains(oldObject))
        {
            moveListeningTo(oldObject, newObject);
            replaceInList(_parts, oldObject, newObject);
        }
    }

    public void replaceResource(BusinessModelResource oldResource, BusinessModelResource newResource, BusinessModel model)
        throws MetadataException
    {
        // Defaults to recursive replacement.
        replaceResource(oldResource, newResource, model, true);
    }

    public void replaceResource(BusinessModelResource oldResource, BusinessModelResource newResource, BusinessModel model,
        boolean recursive) throws MetadataException
    {
        super.replaceResource(oldResource, newResource, model, recursive);
    }

    public Object clone() throws CloneNotSupportedException
    {
        ResourceAwareStringExpression clone = (ResourceAwareStringExpression) super.clone();
        // The part and token lists are copied, but the resources in them are shared with the
        // original.
        clone._parts = new ArrayList(_parts);
        clone._unresolvedTokens = new ArrayList(_unresolvedTokens);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "ResourceAwareStringExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Only the scope and the deduplicated resources are written here; consumeRelatedObjects
        // later matches tokens back to those resources by ID.
        setAttr(thisElement, "scope", _scope.getPersistentForm());
        writeRelatedObjects(getResourcesInOrder(), thisElement, writingContext, "Resources");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _scope = ResourceScope.fromPersistentForm(attrsProvider.consumeAttr("scope"));
        _parts = new ArrayList();
        // Holds the stored raw text as one part until consumeRelatedObjects splits it; since that
        // method reads it, this one must run first.
        _parts.add(super.currentText());
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        List resources = riHolder.consumeObjects("Resources");
        // With no parts the text is empty and no tokens are found.
        String text = _parts.isEmpty() ? "" : (String) _parts.get(0);
        List parts = new ArrayList();
        Matcher m = TOKEN.matcher(text);
        int last = 0;
        while (m.find())
        {
            if (m.start() > last)
                parts.add(text.substring(last, m.start()));
            Object resource = null;
            for (Iterator it = resources.iterator(); it.hasNext() && resource == null;)
            {
                Object r = it.next();
                // Matching is by exact trimmed ID against the saved resources only, with no model
                // lookup, labels or 'root.' prefix.
                if (r instanceof BusinessModelResource && m.group(1).trim().equals(idOf(r)))
                    resource = r;
            }
            if (resource == null)
            {
                parts.add(m.group());
                // An unmatched token stays verbatim in the parts and is recorded untrimmed as
                // unresolved.
                _unresolvedTokens.add(m.group(1));
            }
            else
            {
                parts.add(resource);
            }
            last = m.end();
        }
        if (last < text.length())
            parts.add(text.substring(last));
        _parts = parts;
        // Listening is added for the rebuilt resources only, since the previous parts held just
        // text.
        moveListeningTo(null, getResourcesInOrder());
    }

    public String toString()
    {
        // Shows the text with each resource written as <<id>>.
        return currentText();
    }
}
