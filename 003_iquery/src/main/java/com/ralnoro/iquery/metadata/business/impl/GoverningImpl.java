/*
 * Keeps two row limits for a query, output observations and input observations, where 0 means no
 * limit. The setters reject negative values and fire a definition-changed event. copy takes the
 * limits of another Governing. writeDefinition always writes both limits as "outobs" and "inobs",
 * and consumeAttributes reads them back as 0 when an attribute is missing.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Limits on a query: the rows it returns (output observations) and the rows it reads from
 * each table (input observations); 0 means no limit.
 */
public class GoverningImpl extends AbstractModelItem implements Governing
{
    /**
     * Starts at 0 (no limit) until it is set, copied or read.
     */
    private int _outputObservations;

    private int _inputObservations;

    public GoverningImpl()
    {
    }

    /**
     * Ties the limits to the model through the inherited setBusinessModel.
     */
    public GoverningImpl(BusinessModel model)
    {
        setBusinessModel(model);
    }

    public int getOutputObservations()
    {
        return _outputObservations;
    }

    public void setOutputObservations(int rows)
    {
        // With 0 meaning no limit, negative counts have no meaning; setOutputObservations(-1)
        // throws with the message "-1" and leaves the field unchanged.
        if (rows < 0)
            throw new IllegalArgumentException(String.valueOf(rows));
        _outputObservations = rows;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setInputObservations(int rows)
    {
        if (rows < 0)
            throw new IllegalArgumentException(String.valueOf(rows));
        _inputObservations = rows;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void copy(Governing other)
    {
        if (other == null)
            return;
        _outputObservations = other.getOutputObservations();
        // Only a GoverningImpl exposes its input limit here, so copying from any other Governing
        // keeps this object's current input limit.
        if (other instanceof GoverningImpl)
            _inputObservations = ((GoverningImpl) other)._inputObservations;
        // Fires one event after both fields are set.
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected String getDefinitionElementName()
    {
        return "Governing";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Both limits are written even when they are 0.
        setIntAttr(thisElement, "outobs", _outputObservations);
        setIntAttr(thisElement, "inobs", _inputObservations);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // A missing attribute reads as 0, that is, no limit.
        _outputObservations = attrsProvider.consumeIntAttr("outobs", 0);
        _inputObservations = attrsProvider.consumeIntAttr("inobs", 0);
    }
}
