package com.ralnoro.prompts.definitions;

import java.util.ArrayList;
import java.util.List;

/**
 * A prompt for text values, with the transforms applied to a value before use.
 */
public class TextDefinition extends PromptDefinition implements TextDefinitionInterface {
    private final List _valueTransforms = new ArrayList();

    public TextDefinition(String id, String name) {
        super(id, name, PromptDataType.TEXT);
    }

    public List getValueTransforms() {
        return _valueTransforms;
    }

    /** Adds a transform: "UPPERCASE", "LOWERCASE" or "TRIM". */
    public void addValueTransform(String transform) {
        _valueTransforms.add(transform);
    }
}
