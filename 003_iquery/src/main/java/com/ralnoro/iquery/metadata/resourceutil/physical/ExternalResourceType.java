package com.ralnoro.iquery.metadata.resourceutil.physical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The kinds of physical resources kept in the metadata server, with their metadata type
 * names and the names of the associations between them (used in XPath searches).
 */
public final class ExternalResourceType
{
    /**
     * Declared before the constants because each constructor adds itself to this list. If it were
     * moved below them, the list would still be null when the first constant is created.
     */
    private static final List s_values = new ArrayList();

    /**
     * Keyed by "fromType->toType" on the metadata type names; for example,
     * "PhysicalTable->SASLibrary" maps to "TablePackage".
     */
    private static final Map s_associations = new HashMap();

    public static final ExternalResourceType Server = new ExternalResourceType("ServerComponent");

    public static final ExternalResourceType WorkspaceServer = new ExternalResourceType("ServerContext");

    public static final ExternalResourceType Library = new ExternalResourceType("SASLibrary");

    public static final ExternalResourceType DatabaseSchema = new ExternalResourceType("DatabaseSchema");

    public static final ExternalResourceType RelationalSchema = new ExternalResourceType("RelationalSchema");

    public static final ExternalResourceType Table = new ExternalResourceType("PhysicalTable");

    public static final ExternalResourceType Column = new ExternalResourceType("Column");

    public static final ExternalResourceType Cube = new ExternalResourceType("Cube");

    public static final ExternalResourceType Dimension = new ExternalResourceType("Dimension");

    public static final ExternalResourceType Hierarchy = new ExternalResourceType("Hierarchy");

    public static final ExternalResourceType Level = new ExternalResourceType("Level");

    public static final ExternalResourceType Measure = new ExternalResourceType("OLAPMeasure");

    public static final ExternalResourceType StoredProcess = new ExternalResourceType("ClassifierMap");

    /**
     * Runs after all the constants exist, since associate reads their type names. Pairs are
     * directed: Column to Table is "Table", but Table to Column is "Columns". A repeated pair
     * would overwrite the earlier name.
     */
    static
    {
        associate(Table, Library, "TablePackage");
        associate(Table, DatabaseSchema, "TablePackage");
        associate(Table, RelationalSchema, "TablePackage");
        associate(Library, Table, "Tables");
        associate(DatabaseSchema, Table, "Tables");
        associate(RelationalSchema, Table, "Tables");
        associate(Column, Table, "Table");
        associate(Table, Column, "Columns");
        associate(Library, WorkspaceServer, "DeployedComponents");
        associate(Library, Server, "DeployedComponents");
        associate(WorkspaceServer, Library, "DataPackages");
        associate(Server, Library, "DataPackages");
        associate(DatabaseSchema, Library, "UsedByPackages");
        associate(RelationalSchema, Library, "UsedByPackages");
        associate(Library, DatabaseSchema, "UsingPackages");
        associate(Library, RelationalSchema, "UsingPackages");
        // A library can use another library, so this pair links the kind to itself.
        associate(Library, Library, "UsingPackages");
        associate(Cube, Dimension, "Dimensions");
        associate(Dimension, Cube, "Cube");
        associate(Dimension, Hierarchy, "Hierarchies");
        associate(Hierarchy, Dimension, "Dimension");
        associate(Hierarchy, Level, "Levels");
        associate(Level, Hierarchy, "Hierarchies");
        associate(Cube, Measure, "Measures");
        associate(Measure, Cube, "Cube");
    }

    private final String _omrType;

    /**
     * Private, so no kinds exist beyond the constants, and instances can be compared by identity.
     */
    private ExternalResourceType(String omrType)
    {
        _omrType = omrType;
        s_values.add(this);
    }

    private static void associate(ExternalResourceType from, ExternalResourceType to, String name)
    {
        s_associations.put(from._omrType + "->" + to._omrType, name);
    }

    /** The name of the type in the metadata server. */
    public String getOMRType()
    {
        return _omrType;
    }

    /** The name of the association from a resource of this type to one of the other type. */
    public String getAssociationToTypeName(ExternalResourceType other)
    {
        // Pairs with no entry, such as any pair involving StoredProcess, fall back to
        // "AssociatedObjects".
        String name = (String) s_associations.get(_omrType + "->" + other._omrType);
        return name != null ? name : "AssociatedObjects";
    }

    /** The type of the metadata type name, or null. */
    public static ExternalResourceType getExternalResourceTypeForMetadataType(String omrType)
    {
        // Scans in declaration order and matches exactly, case included. A null or unknown name
        // gives null.
        for (Iterator it = s_values.iterator(); it.hasNext();)
        {
            ExternalResourceType t = (ExternalResourceType) it.next();
            if (t._omrType.equals(omrType))
                return t;
        }
        return null;
    }

    public String toString()
    {
        return _omrType;
    }
}
