package com.ralnoro.iquery.metadata.resourceutil;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.impl.AbstractModel;

import java.util.Iterator;
import java.util.Map;

/**
 * Replaces resources (tables, columns, cubes, hierarchies...) in a business model by others,
 * e.g. when a map is moved to other data. While it works, the expressions of the model can
 * ask the state of the replacement (the STATE_ constants) for the current thread.
 */
public final class InformationMapResourceReplacementManager
{
    /** No replacement is going on. */
    public static final int STATE_NONE = 0;

    /** Resources are being replaced by resolved ones. */
    public static final int STATE_REPLACING = 1;

    /** Resources are being replaced, unresolved replacements accepted as they are. */
    public static final int STATE_REPLACING_KEEP_UNRESOLVED = 2;

    private static final ThreadLocal s_state = new ThreadLocal();

    private InformationMapResourceReplacementManager()
    {
    }

    public static int getResourceReplacementState()
    {
        Integer state = (Integer) s_state.get();
        return state == null ? STATE_NONE : state.intValue();
    }

    public static void setResourceReplacementState(int state)
    {
        s_state.set(Integer.valueOf(state));
    }

    /**
     * Replaces in the model each resource of the map (key) by its replacement (value); with
     * keepUnresolved, replacements that are unresolved are kept as they are.
     */
    public static void replaceResources(BusinessModel model, Map replacements, boolean keepUnresolved) throws MetadataException
    {
        int previous = getResourceReplacementState();
        setResourceReplacementState(keepUnresolved ? STATE_REPLACING_KEEP_UNRESOLVED : STATE_REPLACING);
        try
        {
            for (Iterator it = replacements.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                BusinessModelResource oldResource = (BusinessModelResource) e.getKey();
                BusinessModelResource newResource = (BusinessModelResource) e.getValue();
                if (model instanceof AbstractModel)
                    ((AbstractModel) model).replaceResource(oldResource, newResource, model, true);
            }
        }
        finally
        {
            setResourceReplacementState(previous);
        }
    }
}
