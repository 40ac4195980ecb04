package com.ralnoro.iquery.metadata.business.impl;

/**
 * The templates given to the metadata server to fetch an object with the objects related
 * to it in one request.
 */
public final class OMRTemplates
{
    private static final String TABLES_IN_LIBRARY =
        "<Templates>"
        + "<SASLibrary Id=\"\" Name=\"\" Libref=\"\" Engine=\"\" IsDBMSLibname=\"\" IsPreassigned=\"\">"
        + "<Tables/><UsingPackages/><LibraryConnection/></SASLibrary>"
        + "<PhysicalTable Id=\"\" Name=\"\" SASTableName=\"\" TableName=\"\"><Columns/></PhysicalTable>"
        + "<Column Id=\"\" Name=\"\" SASColumnName=\"\" SASColumnType=\"\" SASColumnLength=\"\" SASFormat=\"\"/>"
        + "</Templates>";

    private OMRTemplates()
    {
    }

    /** The template fetching a library with its tables and their columns. */
    public static String getTablesInLibraryTemplate()
    {
        return TABLES_IN_LIBRARY;
    }
}
