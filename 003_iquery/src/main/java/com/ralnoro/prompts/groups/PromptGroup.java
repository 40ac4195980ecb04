/*
 * Holds an ordered group of prompt definitions and subgroups, with an ID, a name and localized
 * label and description texts. getPromptDefinitions(true) flattens the nested groups into one list
 * without duplicates. XML writing goes through the AbstractPersistence hooks, which hand the
 * contents to PromptUtil.
 */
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
    private String _id;
    private String _name;
    private final LocalizedText _label = new LocalizedText();
    private final LocalizedText _description = new LocalizedText();
    private final List _definitions = new ArrayList();
    private final List _groups = new ArrayList();

    public PromptGroup() {
        this(null, null);
    }

    public PromptGroup(String id, String name) {
        _id = id;
        _name = name;
        // The name is stored as label text under a null locale; a later setName does not change
        // it.
        _label.setText(name, null);
    }

    public String getID() {
        return _id;
    }

    public void setID(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getPromptGroupLabel(Locale locale) {
        return _label.getText(locale);
    }

    public void setPromptGroupLabel(String label, Locale locale) {
        _label.setText(label, locale);
    }

    public String getPromptGroupDescription(Locale locale) {
        return _description.getText(locale);
    }

    public void setPromptGroupDescription(String description, Locale locale) {
        _description.setText(description, locale);
    }

    public void addPromptDefinition(PromptDefinitionInterface definition) {
        // Null and duplicate (by equals) definitions are ignored; addition order is kept.
        if (definition != null && !_definitions.contains(definition)) {
            _definitions.add(definition);
        }
    }

    public void addPromptGroup(PromptGroupInterface group) {
        // Only direct self-inclusion is refused; a group reached through other subgroups is not
        // checked.
        if (group != null && group != this && !_groups.contains(group)) {
            _groups.add(group);
        }
    }

    public List getPromptGroups() {
        return Collections.unmodifiableList(_groups);
    }

    /**
     * Returns a copy: the group's own definitions first, then each subgroup's definitions in
     * subgroup order, skipping any already present by equals. For example, own [a,b] and a
     * subgroup with [b,c] give [a,b,c].
     */
    public List getPromptDefinitions(boolean recursive) {
        List result = new ArrayList(_definitions);
        if (recursive) {
            for (int i = 0; i < _groups.size(); i++) {
                List nested = ((PromptGroupInterface) _groups.get(i)).getPromptDefinitions(true);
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
        // Uses the name, else the ID; the count covers only the group's own definitions, not those
        // of subgroups.
        return "PromptGroup[" + (_name == null ? _id : _name) + ", " + _definitions.size() + " prompts]";
    }
}
