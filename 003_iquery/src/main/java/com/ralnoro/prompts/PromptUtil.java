/*
 * Converts prompt objects to and from XML, and checks prompt values against the special values a
 * prompt supports. Writing runs toXML, then toElement, then writeContents, which picks
 * writeValues, writeGroup or writeDefinition by the object's interface. Groups and values call
 * back into toElement for nested objects, and appendItems and itemElement turn each value into
 * Item elements. Reading parses a DOM document and dispatches on the root tag to readValues,
 * readGroup or readDefinition, which rebuild the objects and decode Items through readItems and
 * readItem. The class keeps no state and every method is static.
 */
package com.ralnoro.prompts;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.prompts.definitions.PromptDataType;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.definitions.TextDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.util.SupportedSpecialValues;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers for prompts: special values, and the XML form of prompt values, groups and definitions.
 * <pre>
 * &lt;PromptValues&gt;
 *   &lt;PromptGroup id="g1" name="Regions" label="Regions"&gt;
 *     &lt;PromptDefinition id="p1" name="region" type="TEXT" text="true" multiple="true" label="Region"/&gt;
 *   &lt;/PromptGroup&gt;
 *   &lt;Value promptId="p1" list="true"&gt;&lt;Item type="string"&gt;East&lt;/Item&gt;&lt;/Value&gt;
 * &lt;/PromptValues&gt;
 * </pre>
 * Item types: string, double, long, boolean, date (milliseconds), special (_ALL_, _OTHER_),
 * missing (Dot, _BLANK_).
 */
public class PromptUtil {

    private PromptUtil() {
    }

    /**
     * False when <code>value</code> is (or holds) a special value (ALL, OTHER) or a missing value
     * that <code>supported</code> does not allow; true for any other value.
     */
    public static boolean isValueAllowedIfSpecial(SupportedSpecialValues supported, Object value) {
        // Arrays and collections are checked element by element and recursively, so one disallowed
        // element rejects the whole value. For example, [East, ALL] is rejected when ALL is not
        // supported, and an empty array or collection is accepted.
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            for (int i = 0; i < values.length; i++) {
                if (!isValueAllowedIfSpecial(supported, values[i])) {
                    return false;
                }
            }
            return true;
        }
        if (value instanceof Collection) {
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                if (!isValueAllowedIfSpecial(supported, it.next())) {
                    return false;
                }
            }
            return true;
        }
        // ALL and OTHER are matched by identity. Without a supported-values object, every special
        // and missing value is rejected.
        if (value == SpecialValues.ALL) {
            return supported != null && supported.isAllSupported();
        }
        if (value == SpecialValues.OTHER) {
            return supported != null && supported.isOtherSupported();
        }
        if (value instanceof MissingValues) {
            return supported != null && supported.isMissingValuesSupported();
        }
        // Plain values such as strings, numbers and dates are never restricted here.
        return true;
    }

    /**
     * Reads a prompt values, prompt group or prompt definition object from its XML form.
     * @param knownGroup when given, values are attached to this group's definitions with the same IDs
     * @param context the caller's persistence reading context (a com.ralnoro.util.xmlpersist.PromptsReadingContext,
     *        or null); the prompt XML form needs nothing from it
     */
    public static Object newObjectFromXML(Reader reader, PromptGroupInterface knownGroup, Object context)
            throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With DOCTYPE declarations disallowed, a document that contains one fails to parse with
        // an exception instead of loading a DTD. If the parser does not know this feature,
        // setFeature throws ParserConfigurationException before any parsing starts.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new InputSource(reader));
        Element root = doc.getDocumentElement();
        String tag = root.getTagName();
        // Only the root tag picks the reader. Any other root element ends in a SAXException that
        // names the tag.
        if (tag.equals("PromptValues")) {
            return readValues(root, knownGroup);
        } else if (tag.equals("PromptGroup")) {
            return readGroup(root);
        } else if (tag.equals("PromptDefinition")) {
            return readDefinition(root);
        }
        throw new SAXException(IQDataServicesResourceBundle.getMessageString("PromptUtil.NotAPromptElement.fmt.txt", new Object[] { tag }));
    }

    /** The XML text of a prompt values, prompt group or prompt definition object. */
    public static String toXML(Object object) throws ParserConfigurationException {
        // Builds a fresh document whose only child is the object's element.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(toElement(doc, object));
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Leaves out the XML declaration, so the returned text starts directly with the root
            // element.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            // Transform failures are rethrown unchecked, so callers only need to handle the
            // builder's checked exception.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The element for a prompt values, prompt group or prompt definition object. */
    public static Element toElement(Document doc, Object object) {
        String tag;
        // The checks run in the order values, group, definition. An object that implements several
        // of these interfaces is written as the first one that matches, and writeContents must use
        // the same order.
        if (object instanceof PromptValuesInterface) {
            tag = "PromptValues";
        } else if (object instanceof PromptGroupInterface) {
            tag = "PromptGroup";
        } else if (object instanceof PromptDefinitionInterface) {
            tag = "PromptDefinition";
        } else {
            throw new IllegalArgumentException(IQDataServicesResourceBundle.getMessageString("PromptUtil.NotAPromptObject.fmt.txt", new Object[] { String.valueOf(object) }));
        }
        Element element = doc.createElement(tag);
        writeContents(doc, element, object);
        return element;
    }

    /** Writes the attributes and child elements of a prompt values, prompt group or prompt definition object. */
    public static void writeContents(Document doc, Element element, Object object) {
        if (object instanceof PromptValuesInterface) {
            writeValues(doc, element, (PromptValuesInterface) object);
        } else if (object instanceof PromptGroupInterface) {
            writeGroup(doc, element, (PromptGroupInterface) object);
        } else if (object instanceof PromptDefinitionInterface) {
            writeDefinition(doc, element, (PromptDefinitionInterface) object);
        } else {
            throw new IllegalArgumentException(IQDataServicesResourceBundle.getMessageString("PromptUtil.NotAPromptObject.fmt.txt", new Object[] { String.valueOf(object) }));
        }
    }

    // ---- writing

    private static void setAttribute(Element element, String name, String value) {
        // A null value leaves the attribute out, and on reading, attribute() turns an absent
        // attribute back into null.
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    private static void writeDefinition(Document doc, Element element, PromptDefinitionInterface definition) {
        setAttribute(element, "id", definition.getPromptID());
        setAttribute(element, "name", definition.getPromptName());
        // The type name is written for every definition. On reading it is used only for non-text
        // definitions, because a text definition is rebuilt from the text flag alone.
        setAttribute(element, "type", definition.getPromptDataType().getName());
        // A null locale asks for the untranslated label and description. Translations for other
        // locales are not written.
        setAttribute(element, "label", definition.getPromptLabel(null));
        setAttribute(element, "description", definition.getPromptDescription(null));
        if (definition instanceof TextDefinitionInterface) {
            element.setAttribute("text", "true");
            List transforms = ((TextDefinitionInterface) definition).getValueTransforms();
            for (int i = 0; transforms != null && i < transforms.size(); i++) {
                Element transform = doc.createElement("Transform");
                transform.setTextContent(String.valueOf(transforms.get(i)));
                element.appendChild(transform);
            }
        }
        // The multiple flag and the default value exist only on PromptDefinition. For other
        // implementations no multiple attribute is written, and reading then treats the definition
        // as single-valued.
        if (definition instanceof PromptDefinition) {
            PromptDefinition pd = (PromptDefinition) definition;
            element.setAttribute("multiple", String.valueOf(pd.isMultipleValues()));
            if (pd.getDefaultValue() != null) {
                Element def = doc.createElement("Default");
                appendItems(doc, def, pd.getDefaultValue());
                element.appendChild(def);
            }
        }
        Map userInfo = definition.getUserInfo();
        // A null user-info map writes nothing. Keys and values are stored through String.valueOf,
        // so any non-string value comes back as a string on reading.
        for (Iterator it = userInfo == null ? null : userInfo.entrySet().iterator(); it != null && it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Element info = doc.createElement("UserInfo");
            info.setAttribute("key", String.valueOf(entry.getKey()));
            info.setAttribute("value", String.valueOf(entry.getValue()));
            element.appendChild(info);
        }
    }

    private static void writeGroup(Document doc, Element element, PromptGroupInterface group) {
        // Definitions are written before subgroups. readGroup reads children in document order, so
        // either order reads back into the same structure.
        List definitions = group.getPromptDefinitions(false);
        if (group instanceof PromptGroup) {
            setAttribute(element, "id", ((PromptGroup) group).getID());
            setAttribute(element, "name", ((PromptGroup) group).getName());
        }
        setAttribute(element, "label", group.getPromptGroupLabel(null));
        setAttribute(element, "description", group.getPromptGroupDescription(null));
        for (int i = 0; i < definitions.size(); i++) {
            element.appendChild(toElement(doc, definitions.get(i)));
        }
        if (group instanceof PromptGroup) {
            List groups = ((PromptGroup) group).getPromptGroups();
            for (int i = 0; i < groups.size(); i++) {
                element.appendChild(toElement(doc, groups.get(i)));
            }
        }
    }

    private static void writeValues(Document doc, Element element, PromptValuesInterface values) {
        // The group is written inside the values element, so the XML can be read back without a
        // known group. readValues reads only the first PromptGroup child.
        element.appendChild(toElement(doc, values.getPromptGroup()));
        List definitions = values.getPromptGroup().getPromptDefinitions(true);
        for (int i = 0; i < definitions.size(); i++) {
            PromptDefinitionInterface definition = (PromptDefinitionInterface) definitions.get(i);
            Object value;
            try {
                // A definition without a value gets no Value element, and reading then sets no
                // value for it.
                value = values.getPromptValue(definition);
            } catch (PromptValueNotFoundException e) {
                continue;
            }
            Element v = doc.createElement("Value");
            v.setAttribute("promptId", definition.getPromptID());
            // The list flag records whether the value was a collection or array. Without it, a
            // one-element list would read back as a bare value.
            if (value instanceof Collection || value instanceof Object[]) {
                v.setAttribute("list", "true");
            }
            appendItems(doc, v, value);
            element.appendChild(v);
        }
    }

    private static void appendItems(Document doc, Element parent, Object value) {
        // An array is viewed as a list, so arrays and collections are written the same way, one
        // Item per element.
        if (value instanceof Object[]) {
            value = java.util.Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                parent.appendChild(itemElement(doc, it.next()));
            }
        } else {
            parent.appendChild(itemElement(doc, value));
        }
    }

    private static Element itemElement(Document doc, Object value) {
        Element item = doc.createElement("Item");
        String type;
        String text;
        // Special and missing values are tested before the general types, so they are stored by
        // name and not by their toString text.
        if (value instanceof SpecialValues) {
            type = "special";
            text = ((SpecialValues) value).getName();
        } else if (value instanceof MissingValues) {
            type = "missing";
            text = ((MissingValues) value).getName();
        } else if (value instanceof Double || value instanceof Float) {
            type = "double";
            text = value.toString();
        } else if (value instanceof Number) {
            // Every other Number is written through longValue() and reads back as a Long. For
            // example, Integer 42 becomes "42" and comes back as Long 42, and any fraction of a
            // non-floating Number is dropped.
            type = "long";
            text = String.valueOf(((Number) value).longValue());
        } else if (value instanceof Boolean) {
            type = "boolean";
            text = value.toString();
        } else if (value instanceof Date) {
            type = "date";
            // A date is stored as milliseconds since the epoch, for example new Date(0) is written
            // as "0".
            text = String.valueOf(((Date) value).getTime());
        } else {
            type = "string";
            // Any other object, including null, is written as its String.valueOf text and reads
            // back as a String.
            text = String.valueOf(value);
        }
        item.setAttribute("type", type);
        item.setTextContent(text);
        return item;
    }

    // ---- reading

    private static List childElements(Element parent, String tag) {
        List result = new ArrayList();
        NodeList nodes = parent.getChildNodes();
        // Only direct children are collected. Elements of the same tag inside nested groups belong
        // to those groups and are not picked up here.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                result.add(node);
            }
        }
        return result;
    }

    private static String attribute(Element element, String name) {
        // getAttribute returns an empty string for a missing attribute. Checking hasAttribute
        // first keeps absent and empty apart.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static PromptDefinition readDefinition(Element element) throws SAXException {
        String id = attribute(element, "id");
        String name = attribute(element, "name");
        PromptDefinition definition;
        // The text flag decides the class. Transforms are read only for text definitions, trimmed
        // and added in document order.
        if ("true".equals(attribute(element, "text"))) {
            TextDefinition text = new TextDefinition(id, name);
            List transforms = childElements(element, "Transform");
            for (int i = 0; i < transforms.size(); i++) {
                text.addValueTransform(((Element) transforms.get(i)).getTextContent().trim());
            }
            definition = text;
        } else {
            definition = new PromptDefinition(id, name, PromptDataType.forName(attribute(element, "type")));
        }
        if (attribute(element, "label") != null) {
            definition.setPromptLabel(attribute(element, "label"), null);
        }
        definition.setPromptDescription(attribute(element, "description"), null);
        // The multiple flag is set before the default is read, because readItems uses it. A
        // multi-value definition gets a List default, and a single-value one gets its first item
        // or null.
        definition.setMultipleValues("true".equals(attribute(element, "multiple")));
        List infos = childElements(element, "UserInfo");
        for (int i = 0; i < infos.size(); i++) {
            Element info = (Element) infos.get(i);
            definition.getUserInfo().put(info.getAttribute("key"), info.getAttribute("value"));
        }
        List defaults = childElements(element, "Default");
        // Only the first Default element is used. A default the definition rejects is rethrown as
        // a SAXException that names the prompt.
        if (!defaults.isEmpty()) {
            try {
                definition.setDefaultValue(readItems((Element) defaults.get(0), definition.isMultipleValues()));
            } catch (InvalidPromptValueException e) {
                throw new SAXException(IQDataServicesResourceBundle.getMessageString("PromptUtil.BadDefaultValue.fmt.txt", new Object[] { name, e.getMessage() }), e);
            }
        }
        return definition;
    }

    private static PromptGroup readGroup(Element element) throws SAXException {
        PromptGroup group = new PromptGroup(attribute(element, "id"), attribute(element, "name"));
        if (attribute(element, "label") != null) {
            group.setPromptGroupLabel(attribute(element, "label"), null);
        }
        group.setPromptGroupDescription(attribute(element, "description"), null);
        NodeList nodes = element.getChildNodes();
        // Definitions and subgroups are added in document order. Child elements with any other tag
        // are skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                String tag = ((Element) node).getTagName();
                if (tag.equals("PromptDefinition")) {
                    group.addPromptDefinition(readDefinition((Element) node));
                } else if (tag.equals("PromptGroup")) {
                    group.addPromptGroup(readGroup((Element) node));
                }
            }
        }
        return group;
    }

    private static PromptValues readValues(Element element, PromptGroupInterface knownGroup) throws SAXException {
        List groups = childElements(element, "PromptGroup");
        // Without a PromptGroup child, an empty group stands in, so the values can still be
        // resolved against knownGroup.
        PromptGroup parsed = groups.isEmpty() ? new PromptGroup() : readGroup((Element) groups.get(0));
        // When knownGroup is given, the values belong to it and the parsed group is used only to
        // look up IDs the known group lacks.
        PromptValues values = new PromptValues(knownGroup != null ? knownGroup : parsed);
        List valueElements = childElements(element, "Value");
        for (int i = 0; i < valueElements.size(); i++) {
            Element v = (Element) valueElements.get(i);
            // A missing promptId reads as an empty string, which matches only a definition whose
            // ID is empty.
            String id = v.getAttribute("promptId");
            PromptDefinitionInterface definition = find(knownGroup, id);
            if (definition == null) {
                definition = find(parsed, id);
            }
            // A Value whose ID is found in neither group stops the whole read, so no partial
            // values object is returned.
            if (definition == null) {
                throw new SAXException(IQDataServicesResourceBundle.getMessageString("PromptUtil.UnknownPrompt.fmt.txt", new Object[] { id }));
            }
            try {
                // A missing list attribute means a single value: only the first Item is kept, or
                // null when there is none.
                values.setPromptValue(definition, readItems(v, "true".equals(v.getAttribute("list"))));
            } catch (InvalidPromptValueException e) {
                throw new SAXException(e.getMessage(), e);
            }
        }
        return values;
    }

    private static PromptDefinitionInterface find(PromptGroupInterface group, String id) {
        if (group == null) {
            return null;
        }
        // The search covers getPromptDefinitions(true), the same call writeValues uses to choose
        // which values to write. The first definition with a matching ID wins.
        List definitions = group.getPromptDefinitions(true);
        for (int i = 0; i < definitions.size(); i++) {
            PromptDefinitionInterface definition = (PromptDefinitionInterface) definitions.get(i);
            if (id.equals(definition.getPromptID())) {
                return definition;
            }
        }
        return null;
    }

    private static Object readItems(Element parent, boolean list) throws SAXException {
        List items = childElements(parent, "Item");
        List values = new ArrayList(items.size());
        for (int i = 0; i < items.size(); i++) {
            values.add(readItem((Element) items.get(i)));
        }
        // In list mode a List is returned even when it is empty, so an empty list survives a round
        // trip as an empty list and not as null.
        if (list) {
            return values;
        }
        return values.isEmpty() ? null : values.get(0);
    }

    private static Object readItem(Element item) throws SAXException {
        String type = item.getAttribute("type");
        // getTextContent joins all descendant text. Only numbers, booleans, dates and special and
        // missing names are trimmed, while strings are returned exactly as written.
        String text = item.getTextContent();
        try {
            if (type.equals("double")) {
                return Double.valueOf(text.trim());
            } else if (type.equals("long")) {
                return Long.valueOf(text.trim());
            } else if (type.equals("boolean")) {
                // Boolean.valueOf never throws: any text other than "true", ignoring case, reads
                // as false.
                return Boolean.valueOf(text.trim());
            } else if (type.equals("date")) {
                return new Date(Long.parseLong(text.trim()));
            }
        } catch (NumberFormatException e) {
            // Number and date text that cannot be parsed becomes a SAXException that reports the
            // type and the text.
            throw new SAXException(IQDataServicesResourceBundle.getMessageString("PromptUtil.BadItem.fmt.txt", new Object[] { type, text }), e);
        }
        if (type.equals("special")) {
            if (SpecialValues.ALL.getName().equals(text.trim())) {
                return SpecialValues.ALL;
            } else if (SpecialValues.OTHER.getName().equals(text.trim())) {
                return SpecialValues.OTHER;
            }
            // Only the names of ALL and OTHER are accepted as special values.
            throw new SAXException(IQDataServicesResourceBundle.getMessageString("PromptUtil.UnknownSpecialValue.fmt.txt", new Object[] { text }));
        }
        if (type.equals("missing")) {
            // Any missing-value name other than _BLANK_ reads as Dot, so unknown names are not
            // rejected.
            return MissingValues._BLANK_.getName().equals(text.trim()) ? MissingValues._BLANK_ : MissingValues.Dot;
        }
        // An unknown or absent type falls through to string, returning the raw text.
        return text;
    }
}
