package com.ralnoro.iquery.metadata.business;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.NamedObjectInterface;

import java.util.List;

/**
 * A named item of a business model: a data item or a filter.
 */
public interface BusinessItem extends BusinessModelResource, BusinessModelObject, NamedObjectInterface
{
    /** The ID of the item in its model. */
    String getID() throws InvalidIDException;

    String getIntraModelID();

    void setLabel(String label);

    String getDescription();

    void setDescription(String description);

    boolean isHidden();

    void setIsHidden(boolean hidden);

    EntityInterface getExtendedAttributes();

    void setExtendedAttributes(EntityInterface attributes);

    /** The resources of the given class that the definition uses (see AbstractModelItem). */
    List getResources(Class resourceClass, int depth);

    boolean isUsableInQuery();
}
