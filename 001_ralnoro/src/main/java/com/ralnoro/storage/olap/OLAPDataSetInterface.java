package com.ralnoro.storage.olap;

import java.util.Locale;

/**
 * An OLAP query result together with the cube it came from.
 */
public interface OLAPDataSetInterface extends ResultSetInterface {

    String getCubeName() throws OLAPException;

    MetadataInterface getDatabaseMetadata() throws OLAPException;

    /** The query (MDX) that produced the result, or null. */
    String getQueryStatement() throws OLAPException;

    /** The cells of {@link #getCells(int, int)} as formatted text. */
    String[] getFormattedCells(int start, int end) throws OLAPException;

    void setLocale(Locale locale) throws OLAPException;
}
