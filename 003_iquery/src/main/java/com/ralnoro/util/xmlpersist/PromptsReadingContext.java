package com.ralnoro.util.xmlpersist;

import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerFactoryInterface;
import com.ralnoro.util.log.LoggerRepository;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The state of one reading of objects from the XML that
 * {@link AbstractPersistence#write} wrote: the objects read so far by
 * persistence ID, so that references resolve to the same object.
 */
public class PromptsReadingContext
{
    private final CommonLoggerInterface m_logger;
    private final Map m_objects = new HashMap();

    public PromptsReadingContext(LoggerFactoryInterface loggerFactory)
    {
        m_logger = LoggerRepository.getLogger(PromptsReadingContext.class.getName(), loggerFactory);
    }

    public CommonLoggerInterface getLogger()
    {
        return m_logger;
    }

    /** Reads the object written as the document element of the XML text. */
    public Object readObject(Reader in) throws SAXException, IOException, ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        Element root = factory.newDocumentBuilder().parse(new InputSource(in)).getDocumentElement();
        return readObject(root);
    }

    /**
     * Reads the object of an element: the object already read under the ID it
     * refers to, or a new object of the class it names, filled from its content.
     * @throws SAXException when the element names no known persistent class or an unknown reference
     */
    public Object readObject(Element element) throws SAXException
    {
        String ref = element.getAttribute(PromptsWritingContext.REF_ATTRIBUTE);
        if (ref.length() > 0)
        {
            Object o = m_objects.get(ref);
            if (o == null)
                throw new SAXException("Reference to an object not read yet: " + ref);
            return o;
        }
        String className = element.getAttribute(PromptsWritingContext.CLASS_ATTRIBUTE);
        AbstractPersistence object;
        try
        {
            Class c = Class.forName(className);
            if (!AbstractPersistence.class.isAssignableFrom(c))
                throw new SAXException("Not a persistent class: " + className);
            object = (AbstractPersistence) c.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new SAXException("Cannot make an object of class '" + className + "': " + e, e);
        }
        String id = element.getAttribute(PromptsWritingContext.ID_ATTRIBUTE);
        if (id.length() > 0)
            m_objects.put(id, object);
        object.read(element, this);
        return object;
    }
}
