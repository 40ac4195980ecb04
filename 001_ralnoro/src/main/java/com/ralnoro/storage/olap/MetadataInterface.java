package com.ralnoro.storage.olap;

import java.util.Locale;

/**
 * The metadata of the cubes behind an OLAP data set. Each lookup takes a {@link Filter}
 * naming the cube and the entity wanted.
 */
public interface MetadataInterface {

    Locale getLocale() throws OLAPException;

    DimensionInterface getDimension(Filter filter) throws OLAPException;

    DimensionInterface[] getDimensions(Filter filter) throws OLAPException;

    HierarchyInterface[] getHierarchies(Filter filter) throws OLAPException;

    LevelInterface getLevel(Filter filter) throws OLAPException;

    LevelInterface[] getLevels(Filter filter) throws OLAPException;

    /**
     * The members selected by the filter's member name and tree operator (or all members of its
     * level or hierarchy), from <code>start</code>, at most <code>count</code> of them (-1: all).
     */
    MemberInterface[] getMembers(Filter filter, int start, int count) throws OLAPException;
}
