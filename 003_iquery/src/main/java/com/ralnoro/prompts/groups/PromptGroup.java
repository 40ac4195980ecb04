package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.LocalizedText;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An ordered group of prompt definitions and subgroups. It persists in the XML form of
 * {@link PromptUtil}.
 */
public class PromptGroup extends AbstractPersistence implements PromptGroupInterface {
    private String m_id;
    private String m_name;
    private final LocalizedText m_label = new LocalizedText();
    private final LocalizedText m_description = new LocalizedText();
    private final List m_definitions = new ArrayList();
    private final List m_groups = new ArrayList();

    public PromptGroup() {
        this(null, null);
    }

    public PromptGroup(String id, String name) {
        m_id = id;
        m_name = name;
        m_label.setText(name, null);
    }

    public String getID() {
        return m_id;
    }

    public void setID(String id) {
        m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getPromptGroupLabel(Locale locale) {
        return m_label.getText(locale);
    }

    public void setPromptGroupLabel(String label, Locale locale) {
        m_label.setText(label, locale);
    }

    public String getPromptGroupDescription(Locale locale) {
        return m_description.getText(locale);
    }

    public void setPromptGroupDescription(String description, Locale locale) {
        m_description.setText(description, locale);
    }

    public void addPromptDefinition(PromptDefinitionInterface definition) {
        if (definition != null && !m_definitions.contains(definition)) {
            m_definitions.add(definition);
        }
    }

    public void addPromptGroup(PromptGroupInterface group) {
        if (group != null && group != this && !m_groups.contains(group)) {
            m_groups.add(group);
        }
    }

    public List getPromptGroups() {
        return Collections.unmodifiableList(m_groups);
    }

    public List getPromptDefinitions(boolean recursive) {
        List result = new ArrayList(m_definitions);
        if (recursive) {
            for (int i = 0; i < m_groups.size(); i++) {
                List nested = ((PromptGroupInterface) m_groups.get(i)).getPromptDefinitions(true);
                for (int j = 0; j < nested.size(); j++) {
                    if (!result.contains(nested.get(j))) {
                        result.add(nested.get(j));
                    }
                }
            }
        }
        return result;
    }

    protected String getPersistenceElementName() {
        return "PromptGroup";
    }

    protected void writeContents(Document doc, Element element, PromptsWritingContext context) {
        PromptUtil.writeContents(doc, element, this);
    }

    public String toString() {
        return "PromptGroup[" + (m_name == null ? m_id : m_name) + ", " + m_definitions.size() + " prompts]";
    }
}
