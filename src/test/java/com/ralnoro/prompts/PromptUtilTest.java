package com.ralnoro.prompts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.SpecialValues;
import com.ralnoro.prompts.definitions.PromptDataType;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.definitions.TextDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The XML form of prompt values.
 */
public class PromptUtilTest {

    @Test
    public void promptValuesRoundTripThroughXML() throws Exception {
        PromptGroup group = new PromptGroup("g1", "Regions");
        TextDefinition region = new TextDefinition("p1", "region");
        region.setMultipleValues(true);
        region.addValueTransform("UPPERCASE");
        region.setPromptLabel("Region", null);
        PromptDefinition limit = new PromptDefinition("p2", "limit", PromptDataType.NUMERIC);
        group.addPromptDefinition(region);
        group.addPromptDefinition(limit);
        PromptValues values = new PromptValues(group);
        values.setPromptValue(region, Arrays.asList("East", SpecialValues.ALL));
        values.setPromptValue(limit, Double.valueOf(2.5));

        String xml = PromptUtil.toXML(values);
        PromptValuesInterface read = (PromptValuesInterface) PromptUtil.newObjectFromXML(new StringReader(xml), null, null);
        List definitions = read.getPromptGroup().getPromptDefinitions(true);
        assertEquals(2, definitions.size());
        PromptDefinitionInterface readRegion = (PromptDefinitionInterface) definitions.get(0);
        assertTrue(readRegion instanceof TextDefinitionInterface);
        assertEquals("Region", readRegion.getPromptLabel(null));
        assertEquals(Arrays.asList("UPPERCASE"), ((TextDefinitionInterface) readRegion).getValueTransforms());
        assertEquals(Arrays.asList("East", SpecialValues.ALL), read.getPromptValue(readRegion));
        assertEquals(Double.valueOf(2.5), read.getPromptValue((PromptDefinitionInterface) definitions.get(1)));

        // read against known definitions: the values attach to them
        PromptValuesInterface attached = (PromptValuesInterface) PromptUtil.newObjectFromXML(new StringReader(xml), group, null);
        assertEquals(Double.valueOf(2.5), attached.getPromptValue(limit));
    }

    @Test
    public void specialValuesNeedSupport() {
        assertTrue(PromptUtil.isValueAllowedIfSpecial(null, "East"));
        assertEquals(false, PromptUtil.isValueAllowedIfSpecial(null, SpecialValues.ALL));
        assertEquals(false, PromptUtil.isValueAllowedIfSpecial(null, Arrays.asList("East", SpecialValues.OTHER)));
    }
}
