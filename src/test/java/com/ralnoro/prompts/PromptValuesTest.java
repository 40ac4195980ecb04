package com.ralnoro.prompts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.SpecialValues;
import com.ralnoro.prompts.definitions.PromptDataType;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Prompt values: type checks, defaults, and values looked up through delegates.
 */
public class PromptValuesTest {

    @Test
    public void valuesAreCheckedAgainstThePromptType() throws Exception {
        PromptGroup group = new PromptGroup("g", "Main");
        PromptDefinition year = new PromptDefinition("p1", "year", PromptDataType.INTEGER);
        TextDefinition region = new TextDefinition("p2", "region");
        region.setMultipleValues(true);
        group.addPromptDefinition(year);
        group.addPromptDefinition(region);
        PromptValues values = new PromptValues(group);

        values.setPromptValue(year, "2024");
        assertEquals(Long.valueOf(2024), values.getPromptValue(year));
        assertThrows(InvalidPromptValueException.class, () -> values.setPromptValue(year, "soon"));
        assertThrows(InvalidPromptValueException.class, () -> values.setPromptValue(year, Arrays.asList("1", "2")));
        values.setPromptValue(region, new Object[] { "East", SpecialValues.OTHER });
        assertEquals(Arrays.asList("East", SpecialValues.OTHER), values.getPromptValueAsList(region));
        assertEquals(Arrays.asList(Long.valueOf(2024)), values.getPromptValueAsList(year));

        values.setPromptValue(year, null);
        assertThrows(PromptValueNotFoundException.class, () -> values.getPromptValue(year));
        year.setDefaultValue(Integer.valueOf(2020));
        assertEquals(Long.valueOf(2020), values.getPromptValue(year));

        Map byName = values.getPromptValues();
        assertEquals(Long.valueOf(2020), byName.get("year"));
        assertEquals(2, byName.size());
    }

    @Test
    public void delegatesHoldTheirOwnPrompts() throws Exception {
        PromptGroup parentGroup = new PromptGroup("pg", "Parent");
        PromptDefinition limit = new PromptDefinition("limit", "limit", PromptDataType.NUMERIC);
        parentGroup.addPromptDefinition(limit);
        PromptValues parent = new PromptValues(parentGroup);
        parent.setPromptValue(limit, Double.valueOf(5));

        PromptGroup childGroup = new PromptGroup("cg", "Child");
        PromptDefinition name = new TextDefinition("name", "name");
        childGroup.addPromptDefinition(name);
        PromptValues child = new PromptValues(childGroup);

        PromptValues all = new PromptValues(new PromptGroup());
        all.addPromptValuesDelegate(parent);
        all.addPromptValuesDelegate(child);
        assertEquals(2, all.getPromptGroup().getPromptDefinitions(true).size());
        assertEquals(Double.valueOf(5), all.getPromptValue(limit));

        all.setPromptValue(name, "Ann");
        assertEquals("Ann", child.getPromptValue(name));

        Map copy = new HashMap();
        copy.put("limit", "7.5");
        all.setPromptValues(copy, Locale.US);
        assertEquals(Double.valueOf(7.5), parent.getPromptValue(limit));
        assertTrue(all.getPromptValuesDelegates().contains(child));
    }
}
