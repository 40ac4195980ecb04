package com.ralnoro.iquery.metadata.resourceutil;

/**
 * The state of a replacement of the resources (tables, columns, cubes, hierarchies...) of a business
 * model by others (the STATE_ constants), which the expressions of the model ask. Nothing replaces
 * resources, so the state is always STATE_NONE.
 */
public final class InformationMapResourceReplacementManager
{
    /** No replacement is going on. */
    public static final int STATE_NONE = 0;

    /** Resources are being replaced by resolved ones. */
    public static final int STATE_REPLACING = 1;

    /** Resources are being replaced, unresolved replacements accepted as they are. */
    public static final int STATE_REPLACING_KEEP_UNRESOLVED = 2;

    private InformationMapResourceReplacementManager()
    {
    }

    public static int getResourceReplacementState()
    {
        return STATE_NONE;
    }
}
