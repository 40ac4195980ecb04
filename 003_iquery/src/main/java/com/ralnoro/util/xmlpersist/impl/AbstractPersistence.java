package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.xmlpersist.PromptsWritingContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object that writes itself to XML; a subclass writes its content in {@link #writeContents}.
 */
public abstract class AbstractPersistence
{
    /**
     * Writes this object as an element of the document: its class, its persistence
     * ID and its content; when the context already wrote it, an element that refers to it.
     */
    public Element write(Document doc, PromptsWritingContext context)
    {
        Element element = doc.createElement(getPersistenceElementName());
        String id = context.getPersistenceID(this);
        if (!context.markWritten(this))
        {
            element.setAttribute(PromptsWritingContext.REF_ATTRIBUTE, id);
            return element;
        }
        element.setAttribute(PromptsWritingContext.CLASS_ATTRIBUTE, getClass().getName());
        element.setAttribute(PromptsWritingContext.ID_ATTRIBUTE, id);
        writeContents(doc, element, context);
        return element;
    }

    /** The tag of the element of this object: the simple name of its class. */
    protected String getPersistenceElementName()
    {
        String name = getClass().getSimpleName();
        return name.length() == 0 ? "Object" : name;
    }

    /** Writes the content of this object into its element. */
    protected abstract void writeContents(Document doc, Element element, PromptsWritingContext context);
}
