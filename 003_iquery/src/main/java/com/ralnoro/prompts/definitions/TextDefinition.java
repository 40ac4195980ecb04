package com.ralnoro.prompts.definitions;

import java.util.ArrayList;
import java.util.List;

/**
 * A prompt for text values, with the transforms applied to a value before use.
 */
public class TextDefinition extends PromptDefinition implements TextDefinitionInterface {
    private final List m_valueTransforms = new ArrayList();

    public TextDefinition(String id, String name) {
        super(id, name, PromptDataType.TEXT);
    }

    public List getValueTransforms() {
        return m_valueTransforms;
    }

    /** Adds a transform: "UPPERCASE", "LOWERCASE" or "TRIM". */
    public void addValueTransform(String transform) {
        m_valueTransforms.add(transform);
    }
}
