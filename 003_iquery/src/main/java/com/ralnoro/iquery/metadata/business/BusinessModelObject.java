package com.ralnoro.iquery.metadata.business;

/**
 * An object that belongs to a business model.
 */
public interface BusinessModelObject extends Cloneable
{
    /** The business model that owns this object (a model returns itself). */
    BusinessModel getBusinessModel();

    Object clone() throws CloneNotSupportedException;
}
