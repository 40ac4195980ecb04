package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of the physical resources kept in a metadata repository. A business model refers
 * to such a resource by an external reference (what is needed to find it again); a resource
 * read back from an external reference is unresolved until it is found, and meanwhile keeps
 * the relationships (parent, children, servers) the reference told.
 */
public abstract class AbstractModelRepositoryResource extends AbstractModelItem implements PhysicalResource
{
    private PhysicalResource _parentResource;

    private boolean _readFromV2Reference;

    protected AbstractModelRepositoryResource()
    {
    }

    /** The resource that gives this one its context (its parent by default). */
    public AbstractModelRepositoryResource getConstrainingResource() throws MetadataException
    {
        PhysicalResource parent = getParentResource();
        return parent instanceof AbstractModelRepositoryResource ? (AbstractModelRepositoryResource) parent : null;
    }

    /** The resource containing this one (the library of a table, the server of a library), or null. */
    public PhysicalResource getParentResource() throws MetadataException
    {
        return _parentResource;
    }

    public void setParentResource(PhysicalResource parent)
    {
        _parentResource = parent;
    }

    /** The servers serving the resource: those of the parent. */
    public List getSoftwareServers() throws MetadataException
    {
        PhysicalResource parent = getParentResource();
        if (parent instanceof AbstractModelRepositoryResource)
            return ((AbstractModelRepositoryResource) parent).getSoftwareServers();
        return new ArrayList();
    }

    /** Throws when the resource is unresolved (what was asked cannot be known). */
    protected void unresolvedCheck() throws MetadataException
    {
        if (isUnresolved())
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("AbstractModelItem.Unresolved.fmt.txt",
                new Object[] { getIdentityString() }));
    }

    /** True when the resource is unresolved and its relationships come from a second-form reference. */
    protected boolean getV2ResourceResolutionRelationshipsApply()
    {
        return isUnresolved() && _readFromV2Reference;
    }

    /** Notes that each of the unresolved resources is related to this one under the relation name. */
    protected void noteRelationshipsWithOtherUnresolvedResources(IdentityHashMap mapping, String relationName, List resources)
    {
        if (resources == null)
            return;
        for (Iterator it = resources.iterator(); it.hasNext();)
        {
            Object r = it.next();
            if (r instanceof AbstractModelRepositoryResource && ((AbstractModelRepositoryResource) r).isUnresolved())
                mapping.put(r, this);
        }
    }

    /** Takes the properties of another resource (used when this one stands for it unresolved). */
    public void setUnresolvedProperties(PhysicalResource sourceResource) throws MetadataException
    {
        if (sourceResource != null)
        {
            setLabel(sourceResource.getLabel());
            if (sourceResource instanceof AbstractModelRepositoryResource)
                setParentResource(((AbstractModelRepositoryResource) sourceResource).getParentResource());
        }
    }

    public void setUnresolvedParentResource(PhysicalResource parentResource) throws MetadataException
    {
        setParentResource(parentResource);
    }

    /** The class of the servers of this kind of resource. */
    protected Class getServerType()
    {
        return PhysicalResource.class;
    }

    /** Writes what is needed to find the resource again. */
    protected void writeExternalReference(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        setAttr(thisElement, "name", getLabel());
        PhysicalResource parent = getParentResource();
        if (parent != null)
            setAttr(thisElement, "parentName", parent.getLabel());
    }

    public void consumeExternalReferenceAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        String name = attrsProvider.consumeAttr("name");
        if (name != null)
            setLabel(name);
        attrsProvider.consumeAttr("parentName");
    }

    public void consumeExternalReferenceRelatedItems(RelatedObjectListsHolder rilsHolder) throws SAXException
    {
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeExternalReference(thisElement, writingContext);
    }

    /** A resource read back is unresolved: it is known by its reference only. */
    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        consumeExternalReferenceAttributes(attrsProvider);
        setUnresolved(true);
        _readFromV2Reference = true;
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        consumeExternalReferenceRelatedItems(riHolder);
    }
}
