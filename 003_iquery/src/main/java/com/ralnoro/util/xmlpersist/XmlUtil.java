/*
 * Serialises a DOM node to a string with an identity transform from the default
 * TransformerFactory, leaving out the XML declaration. A transform failure is rethrown unchecked
 * with a localized message.
 */
package com.ralnoro.util.xmlpersist;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * XML helpers.
 */
public final class XmlUtil
{
    private XmlUtil()
    {
    }

    /** The XML text of a node (a document or an element and its content), without declaration. */
    public static String documentToString(Node node)
    {
        try
        {
            // A new factory and transformer per call, so calls share no transformer state.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // A StringWriter collects characters, not bytes, so the result is a Java string
            // whatever encoding is set.
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException e)
        {
            // Wrapping the checked TransformerException keeps the method free of throws clauses,
            // and the cause stays attached.
            throw new IllegalStateException(IQDataServicesResourceBundle.getMessageString("XmlUtil.CannotWrite.fmt.txt", new Object[] { e.getMessage() }), e);
        }
    }
}
