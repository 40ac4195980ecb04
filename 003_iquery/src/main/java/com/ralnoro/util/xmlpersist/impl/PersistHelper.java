package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.xmlpersist.PromptsWritingContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tidies the XML that persistent objects wrote.
 */
public final class PersistHelper
{
    private PersistHelper()
    {
    }

    /**
     * Removes, in the element and its content, the persistence IDs that no
     * reference uses, leaving only those needed to read the XML back.
     */
    public static void removeUnreferencedPersistenceIDs(Element root, PromptsWritingContext context)
    {
        Set referenced = new HashSet();
        List withIds = new ArrayList();
        collect(root, referenced, withIds);
        for (int i = 0; i < withIds.size(); i++)
        {
            Element e = (Element) withIds.get(i);
            if (!referenced.contains(e.getAttribute(PromptsWritingContext.ID_ATTRIBUTE)))
                e.removeAttribute(PromptsWritingContext.ID_ATTRIBUTE);
        }
    }

    private static void collect(Element e, Set referenced, List withIds)
    {
        if (e.hasAttribute(PromptsWritingContext.REF_ATTRIBUTE))
            referenced.add(e.getAttribute(PromptsWritingContext.REF_ATTRIBUTE));
        if (e.hasAttribute(PromptsWritingContext.ID_ATTRIBUTE))
            withIds.add(e);
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i) instanceof Element)
                collect((Element) children.item(i), referenced, withIds);
        }
    }
}
