package com.ralnoro.iquery.strategies.sas.oma.olap.util;

/**
 * The parts OLAPValues keeps for each data item of an OLAP query.
 */
public enum OLAPItemType
{
    /** The MDX unique name of what the item shows (a level, a measure). */
    UNIQUENAME,
    /** The unique name of the item's hierarchy. */
    HIERNAME,
    /** The name of the item's dimension. */
    DIMNAME,
    /** The hierarchy used to name the item's members (sorts, properties). */
    MEMBERNAME,
    /** The label of the item's cube object (measure caption). */
    LABEL,
    /** The name of the item's cube object. */
    NAME,
    /** The MDX of a calculated item's expression. */
    RASENAME,
    /** The MDXVariable the generation made for the item. */
    MDXVARIABLE
}
