package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.DataSelectionImpl;
import com.ralnoro.iquery.metadata.business.impl.LookThroughDataSelectionImpl;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Makes data selections: on a business model, looking through another data selection, or
 * read back from their XML form.
 */
public class DataSelectionFactory
{
    /** A new, empty data selection based on the model (an information map or a data selection). */
    public static DataSelection newDataSelection(BusinessModel model)
    {
        DataSelectionImpl selection = new DataSelectionImpl(model.getSession(), model.getMetadataService());
        selection.setParentBusinessModel(model);
        model.getMetadataService().registerBusinessModel(selection);
        return selection;
    }

    /** A new look-through data selection on the data selection (it sees the parent's items and filters). */
    public static LookThroughDataSelection newLookThroughDataSelection(DataSelection parent)
    {
        if (!(parent instanceof DataSelectionImpl))
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("DataSelectionFactory.NotADataSelectionImpl.txt"));
        LookThroughDataSelection selection = new LookThroughDataSelectionImpl((DataSelectionImpl) parent);
        parent.getMetadataService().registerBusinessModel(selection);
        return selection;
    }

    /**
     * Reads a data selection (DataSelection or LookThroughDataSelection element) written by
     * BusinessQuery.write. The models it is based on are looked up among the models to reuse
     * (by reference information) and then in the metadata service.
     */
    public static DataSelection readDataSelection(Element element, Map modelsToReuse, IntelligentQueryMetadataServiceInterface service,
        SessionContextInterface session) throws MetadataException
    {
        return DataSelectionImpl.readInNewDataSelection(session, service, element, modelsToReuse);
    }
}
