package com.ralnoro.util.xmlpersist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;
import com.ralnoro.util.xmlpersist.impl.PersistHelper;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlPersistTest
{
    public static class Node extends AbstractPersistence
    {
        private String name;
        private int weight;
        private List children = new ArrayList();
        private Node partner;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getWeight() { return weight; }
        public void setWeight(int weight) { this.weight = weight; }
        public List getChildren() { return children; }
        public void setChildren(List children) { this.children = children; }
        public Node getPartner() { return partner; }
        public void setPartner(Node partner) { this.partner = partner; }
    }

    @Test
    void objectsRoundTripWithSharedReferences() throws Exception
    {
        Node root = new Node();
        root.setName("root");
        root.setWeight(3);
        Node a = new Node();
        a.setName("a");
        root.setChildren(new ArrayList(Arrays.asList(a, "text")));
        root.setPartner(a);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        PromptsWritingContext wc = PersistenceFactory.newWritingContext(root, null);
        Element element = root.write(doc, wc);
        PersistHelper.removeUnreferencedPersistenceIDs(element, wc);
        String xml = XmlUtil.documentToString(element);
        assertTrue(xml.startsWith("<Node"));
        assertFalse(xml.contains("persistenceID=\"P1\""));
        assertTrue(xml.contains("persistenceRef="));

        Node back = (Node) PersistenceFactory.newReadingContext(null).readObject(new StringReader(xml));
        assertEquals("root", back.getName());
        assertEquals(3, back.getWeight());
        assertEquals(2, back.getChildren().size());
        Node child = (Node) back.getChildren().get(0);
        assertEquals("a", child.getName());
        assertEquals("text", back.getChildren().get(1));
        assertSame(child, back.getPartner());
    }
}
