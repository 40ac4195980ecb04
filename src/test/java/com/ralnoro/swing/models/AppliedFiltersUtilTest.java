package com.ralnoro.swing.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.dataselectors.filters.BaseExpandedFilterSelectorModel;
import com.ralnoro.dataselectors.filters.DefaultFilterCondition;
import com.ralnoro.dataselectors.filters.DefaultFilterItem;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.FilterValueFormatter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The texts of applied filters that 004's AppliedFilters shows: condition wording,
 * one styled fragment per filter, and references turned into labels.
 */
public class AppliedFiltersUtilTest {

    @Test
    public void formatMapsWordOrEscapeTheOperators() {
        Map text = AppliedFiltersUtil.getFormatMap(Locale.US, AppliedFiltersUtil.CONDITION_FORMAT_TEXT,
                                                   AppliedFiltersUtil.OUTPUT_TYPE_HTML);
        assertEquals("greater than", text.get(">"));
        Map symbols = AppliedFiltersUtil.getFormatMap(Locale.US, AppliedFiltersUtil.CONDITION_FORMAT_SYMBOL,
                                                      AppliedFiltersUtil.OUTPUT_TYPE_HTML);
        assertEquals("&lt;=", symbols.get("<="));
    }

    @Test
    public void filtersOfAFilterModelAreListedOneEach() {
        BaseExpandedFilterSelectorModel model = new BaseExpandedFilterSelectorModel();
        model.addSelection(new DefaultFilterLogicTestNode(new DefaultFilterItem("Sales"), null,
            DefaultFilterCondition.IS_GREATER_THAN, Arrays.asList("100")));
        model.addSelection(new DefaultFilterLogicTestNode(new DefaultFilterItem("Region"), null,
            DefaultFilterCondition.IS_IN_LIST, Arrays.asList("East", "West")));
        Map styles = new HashMap();
        styles.put(AppliedFiltersUtil.FILTER_TEXT_SPAN, "class='f'");
        List filters = AppliedFiltersUtil.getAppliedFilters(model, false, null, Locale.US, true, styles,
            AppliedFiltersUtil.getFormatMap(Locale.US, AppliedFiltersUtil.CONDITION_FORMAT_TEXT, AppliedFiltersUtil.OUTPUT_TYPE_HTML),
            FilterValueFormatter.getInstance(Locale.US, false), null, 0, false);
        assertEquals(2, filters.size());
        assertEquals("<span class='f'>Sales greater than 100</span>", filters.get(0));
        assertTrue(((String) filters.get(1)).contains("Region in (East, West)"), (String) filters.get(1));
    }

    @Test
    public void referencesBecomeLabelsOrIds() throws Exception {
        WRSAppliedFiltersTransform t = new WRSAppliedFiltersTransform();
        assertEquals("Region = East", t.transform("<<Region>> = East"));
    }
}
