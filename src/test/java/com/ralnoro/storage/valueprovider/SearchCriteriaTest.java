package com.ralnoro.storage.valueprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.util.ValueItem;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Search criteria operators and OLAP name helpers.
 */
public class SearchCriteriaTest {

    @Test
    public void operatorsMatchText() {
        SearchCriteria c = new SearchCriteria("car", SearchCriteria.OPERATOR_CONTAINS, false);
        assertTrue(c.matches("North Carolina"));
        c.setCaseSensitiveSearch(true);
        assertFalse(c.matches("North Carolina"));
        c.setOperator(SearchCriteria.OPERATOR_STARTS_WITH);
        c.setTextToMatch("North");
        assertTrue(c.matches("North Carolina"));
        assertFalse(c.matches("South Carolina"));
        c.setOperator(SearchCriteria.OPERATOR_ENDS_WITH);
        c.setTextToMatch("lina");
        assertTrue(c.matches("South Carolina"));
        c.setOperator(SearchCriteria.OPERATOR_EQUAL);
        c.setCaseSensitiveSearch(false);
        c.setTextToMatch("nc");
        assertTrue(c.matches("NC"));
        assertFalse(c.matches("NCA"));
        assertFalse(c.matches(null));
    }

    @Test
    public void patternsUseWildcards() {
        SearchCriteria c = new SearchCriteria("N*a", SearchCriteria.OPERATOR_MATCH_PATTERN, false);
        assertTrue(c.matches("North Carolina"));
        assertTrue(c.matches("nevada"));
        assertFalse(c.matches("Nevadas"));
        c.setTextToMatch("N_");
        assertTrue(c.matches("NC"));
        assertFalse(c.matches("NCA"));
        c.setTextToMatch("a.b%");
        assertTrue(c.matches("a.bcd"));
        assertFalse(c.matches("axbcd"));
        c.setOperator("match_pattern");
        assertEquals(SearchCriteria.OPERATOR_MATCH_PATTERN, c.getOperator());
        assertThrows(IllegalArgumentException.class, () -> c.setOperator("LIKE"));
    }

    @Test
    public void olapNamesSplitIntoParentPathAndLabel() {
        String nc = "[Geography].[Geography].[All Geography].[USA].[NC]";
        assertEquals("All Geography > USA", ValueProviderUtil.splitOLAPName(nc));
        assertEquals("NC", ValueProviderUtil.getLabelFor(nc));
        assertEquals("", ValueProviderUtil.splitOLAPName("[Measures].[Sales]"));
        assertEquals(null, ValueProviderUtil.splitOLAPName("plain value"));
        assertEquals("plain value", ValueProviderUtil.getLabelFor("plain value"));
    }

    @Test
    public void staticProviderSearchesLabelsAndValues() throws ValueProviderException {
        StaticValueProvider provider = new StaticValueProvider(Arrays.asList(new Object[] {
                new ValueItem("North Carolina", "NC"), new ValueItem("South Carolina", "SC"), "Texas" }));
        assertEquals(3, ((List) provider.getValues(Locale.US)).size());
        List found = provider.search(new SearchCriteria("carolina", SearchCriteria.OPERATOR_ENDS_WITH, false), Locale.US);
        assertEquals(2, found.size());
        found = provider.search(new SearchCriteria("SC", SearchCriteria.OPERATOR_EQUAL, true), Locale.US);
        assertEquals("South Carolina", ((ValueItem) found.get(0)).getLabel());
        found = provider.search(new SearchCriteria("T*s", SearchCriteria.OPERATOR_MATCH_PATTERN, false), Locale.US);
        assertEquals(1, found.size());
    }
}
