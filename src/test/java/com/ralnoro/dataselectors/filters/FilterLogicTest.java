/*
 * Builds filter logic trees from leaf nodes and checks the text that Util.getExpressionString
 * renders for them in the US locale, the tree's edits (relations, negation, grouping, moving,
 * removal, commit and cancel) and the wording of relative time values. The two helpers feed every
 * tree test: node wraps an item label, a condition and its values into one leaf, and tree adds the
 * leaves to a new BaseExpandedFilterSelectorModel and returns its selection tree, so leaf indexes
 * follow the order the nodes were passed. Each edit is made on that returned tree and read back
 * through its text or its leaf accessors.
 */
package com.ralnoro.dataselectors.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterData;
import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterValueFormatter;
import com.ralnoro.dataselectors.filters.timebased.TimeCondition;
import com.ralnoro.dataselectors.filters.timebased.TimePeriod;
import com.ralnoro.dataselectors.filters.timebased.TimePeriodType;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The filter model (conditions, values, the and/or/not logic tree and its text) and relative
 * time filter values read as "3 days ago", through the product's filter classes.
 */
public class FilterLogicTest {

    /**
     * Passes null as the second constructor argument and the varargs values as a list; a call with
     * no values gives an empty list.
     */
    static DefaultFilterLogicTestNode node(String item, FilterConditionInterface cond, Object... values) {
        return new DefaultFilterLogicTestNode(new DefaultFilterItem(item), null, cond, Arrays.asList(values));
    }

    static SimpleFilterLogicTreeInterface tree(DefaultFilterLogicTestNode... nodes) {
        // Each call starts from a new model, so a tree begins with exactly the leaves passed here.
        BaseExpandedFilterSelectorModel model = new BaseExpandedFilterSelectorModel();
        for (DefaultFilterLogicTestNode n : nodes)
            model.addSelection(n);
        // Checks that every node became its own selection, so a count mismatch fails here rather
        // than in a later tree assertion.
        assertEquals(nodes.length, model.getSelectionCount());
        // Read after all leaves are added, so leaf 0 is the first node passed.
        return model.getSelectionTree();
    }

    @Test
    public void conditionFormatsItemAndValues() {
        // With a null formatter the values appear as given: IS_IN_LIST puts them in parentheses
        // joined by commas, and IS_BETWEEN joins its two values with "and".
        assertEquals("Region in (East, West)",
            DefaultFilterCondition.format("Region", DefaultFilterCondition.IS_IN_LIST, Arrays.asList("East", "West"), null));
        assertEquals("Sales between 1 and 5",
            DefaultFilterCondition.format("Sales", DefaultFilterCondition.IS_BETWEEN, Arrays.asList("1", "5"), null));
    }

    @Test
    public void treeJoinsConditionsWithAndOrAndNot() {
        SimpleFilterLogicTreeInterface tree = tree(
            node("Region", DefaultFilterCondition.IS_EQUALS, "East"),
            node("Sales", DefaultFilterCondition.IS_GREATER_THAN, "100"));
        // No relation has been set yet, so the two leaves are joined by AND.
        String text = Util.getExpressionString(tree, Util.TEXT, Locale.US);
        assertTrue(text.contains("Region = East"), text);
        assertTrue(text.contains("AND"), text);

        // The relation at index 0 joins leaf 0 to leaf 1; with two leaves it is the only join, so
        // after this no AND is left in the text.
        tree.setLeafConditionalRelationType(0, "OR"); // joins leaf 0 to leaf 1
        assertEquals("OR", tree.getLeafConditionalRelationType(0));
        text = Util.getExpressionString(tree, Util.TEXT, Locale.US);
        assertTrue(text.contains("OR") && !text.contains("AND"), text);

        tree.setLeafNegated(0, true);
        assertTrue(tree.isLeafNegated(0));
        assertTrue(Util.getExpressionString(tree, Util.TEXT, Locale.US).contains("NOT"));
    }

    @Test
    public void cancelAfterCommitKeepsTheCommittedTests() {
        SimpleFilterLogicTreeInterface tree = tree(
            node("Region", DefaultFilterCondition.IS_EQUALS, "East"),
            node("Sales", DefaultFilterCondition.IS_GREATER_THAN, "100"));
        // The negation is made before the commit, so it is part of the committed state that cancel
        // returns to.
        tree.setLeafNegated(1, true);
        String committed = Util.getExpressionString(tree, Util.TEXT, Locale.US);
        tree.commitTree();
        tree.removeLeafAt(0);
        // Cancel undoes the removal made after the commit, bringing Region back at index 0 and
        // Sales back at index 1, with the negation still on Sales.
        tree.cancel(null);
        assertEquals(committed, Util.getExpressionString(tree, Util.TEXT, Locale.US));
        assertEquals("Sales", tree.getLeafAt(1).getFilterItem().getItemLabel());
    }

    @Test
    public void leavesGroupSplitAndMove() {
        SimpleFilterLogicTreeInterface tree = tree(
            node("A", DefaultFilterCondition.IS_EQUALS, "1"),
            node("B", DefaultFilterCondition.IS_EQUALS, "2"),
            node("C", DefaultFilterCondition.IS_EQUALS, "3"));
        // Leaves 0 and 1 are neighbours, so they can form one group; leaf 2 stays outside it.
        assertTrue(tree.canGroupLeaves(0, 1));
        tree.groupLeaves(0, 1);
        assertTrue(tree.isLeafGrouped(0));
        assertFalse(tree.isLeafGrouped(2));
        // Splitting by a member's index ends the group, so leaf 0 reads as ungrouped again.
        tree.splitGroup(0);
        assertFalse(tree.isLeafGrouped(0));

        // Swaps leaf 0 with leaf 1, giving B, A, C; removing index 0 afterwards shifts A back to
        // the front.
        tree.moveLeafDown(0);
        assertEquals("B", tree.getLeafAt(0).getFilterItem().getItemLabel());
        assertEquals("A", tree.getLeafAt(1).getFilterItem().getItemLabel());
        tree.removeLeafAt(0);
        assertEquals("A", tree.getLeafAt(0).getFilterItem().getItemLabel());
    }

    @Test
    public void theFirstLeafStaysFirstWhenMovedUp() {
        SimpleFilterLogicTreeInterface tree = tree(
            node("A", DefaultFilterCondition.IS_EQUALS, "1"),
            node("B", DefaultFilterCondition.IS_EQUALS, "2"),
            node("C", DefaultFilterCondition.IS_EQUALS, "3"));
        // The relation at index 1 joins B to C while AND stays between A and B, so the text puts
        // the AND pair in parentheses before the OR.
        tree.setLeafConditionalRelationType(1, "OR"); // (A AND B) OR C
        // The first leaf has no place above it, so the order and the text stay as they were.
        tree.moveLeafUp(0);
        assertEquals("A", tree.getLeafAt(0).getFilterItem().getItemLabel());
        assertEquals("(A = 1 AND B = 2) OR C = 3", Util.getExpressionString(tree, Util.TEXT, Locale.US));
    }

    @Test
    public void relativeTimeValuesReadAsPeriodsBeforeOrAfterToday() {
        RelativeTimeFilterData value = new RelativeTimeFilterData();
        value.setPeriod(TimePeriod.PERIOD_N_PERIODS_AGO);
        value.setPeriodType(TimePeriodType.DAYS);
        value.setMultiplier(3);
        RelativeTimeFilterValueFormatter formatter = new RelativeTimeFilterValueFormatter(Locale.US);
        assertEquals("3 days ago", formatter.format(value));
        // With a multiplier of 1 the unit is singular: "day", not "days".
        value.setMultiplier(1);
        assertEquals("1 day ago", formatter.format(value));
        // The multiplier of 1 carries over, so this reads as one week.
        value.setPeriod(TimePeriod.PERIOD_N_PERIODS_FROM_NOW);
        value.setPeriodType(TimePeriodType.WEEKS);
        assertEquals("1 week from now", formatter.format(value));
        // A fixed period such as last month reads without the week type or the multiplier still
        // set on the value.
        value.setPeriod(TimePeriod.PERIOD_LAST_MONTH);
        assertEquals("last month", formatter.format(value));

        // a last-N-periods condition words the period itself
        formatter.setFilterCondition(TimeCondition.CONDITION_LAST_N_PERIODS);
        // Three months ago, read under the last-N-periods condition, gives only the span, "3
        // months".
        value.setPeriod(TimePeriod.PERIOD_N_PERIODS_AGO);
        value.setPeriodType(TimePeriodType.MONTHS);
        value.setMultiplier(3);
        assertEquals("3 months", formatter.format(value), "read as \"in the last 3 months\"");
    }

    @Test
    public void lastAndNextNPeriodsReadAsTheirPeriodsAndARangeStillAsPeriodsAgo() {
        // One formatter serves all three calls. The last call shows that after a last-N-periods
        // condition, a between condition on the same item still words its values as "3 months ago"
        // and "today", so the earlier condition's wording does not carry over.
        FilterValueFormatter formatter = new FilterValueFormatter(Locale.US, false);
        RelativeTimeFilterData ago = new RelativeTimeFilterData(TimePeriod.PERIOD_N_PERIODS_AGO, TimePeriodType.MONTHS, 3);
        RelativeTimeFilterData fromNow = new RelativeTimeFilterData(TimePeriod.PERIOD_N_PERIODS_FROM_NOW, TimePeriodType.WEEKS, 2);
        RelativeTimeFilterData today = new RelativeTimeFilterData(TimePeriod.PERIOD_TODAY);
        // The range runs from three months ago to today; LAST_N_PERIODS words it as "in the last 3
        // months".
        assertEquals("Order date in the last 3 months", DefaultFilterCondition.format("Order date",
            DefaultAdvancedFilterCondition.LAST_N_PERIODS, Arrays.asList(ago, today), formatter));
        // The range runs from today to two weeks from now; NEXT_N_PERIODS words it from the second
        // value as "in the next 2 weeks".
        assertEquals("Order date in the next 2 weeks", DefaultFilterCondition.format("Order date",
            DefaultAdvancedFilterCondition.NEXT_N_PERIODS, Arrays.asList(today, fromNow), formatter));
        // the same item's formatter, after a last N periods condition
        assertEquals("Order date between 3 months ago and today", DefaultFilterCondition.format("Order date",
            DefaultAdvancedFilterCondition.IS_BETWEEN_TIME, Arrays.asList(ago, today), formatter));
    }
}
