/*
 * Drives the sort selector, the advanced filter selector, the dual list selector and the property
 * value panel through their own buttons, combo boxes and apply methods, then checks the models
 * they write to. Components are located by walking the container tree: find, button and list
 * search depth first through all descendants, while named looks only at direct children. The
 * filter and property models are anonymous classes that return fixed data and record what the
 * panels set, so each test can read back the effect of an apply or an Add click.
 */
package com.ralnoro.swing.visuals.dataselectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.dataselectors.filters.BaseExpandedFilterSelectorModel;
import com.ralnoro.dataselectors.filters.DefaultFilterConditionList;
import com.ralnoro.dataselectors.filters.DefaultFilterItem;
import com.ralnoro.dataselectors.filters.FilterItemListInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.visuals.dataselectors.filters.AdvancedFilterSelector;
import com.ralnoro.swing.visuals.dataselectors.filters.AdvancedFilterSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.filters.SimpleSelectionValuePicker;
import com.ralnoro.swing.visuals.dataselectors.filters.editors.SimpleDualListSelector;
import com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface;
import com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValuePanel;
import com.ralnoro.swing.visuals.dataselectors.propertyeditor.PropertyValueInterface;
import com.ralnoro.swing.visuals.dataselectors.propertyeditor.TextFieldEditorPanel;
import com.ralnoro.swing.visuals.dataselectors.sort.SortSelector;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The sort selector the strategy opens, the advanced filter panels and the property
 * editor, through their panels.
 */
public class SelectorPanelsTest {

    /**
     * Searches depth first, testing each child before descending into it, and returns the first
     * component of the type, or null if none matches.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Looks only at direct children, so a named combo nested deeper is not found.
     */
    static javax.swing.JComboBox named(Container c, String name) {
        for (Component k : c.getComponents())
            if (k instanceof javax.swing.JComboBox && name.equals(k.getName()))
                return (javax.swing.JComboBox) k;
        return null;
    }

    /**
     * Uses the same depth-first search, matching the exact button text.
     */
    static JButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton && text.equals(((JButton) k).getText()))
                return (JButton) k;
            if (k instanceof Container) {
                JButton b = button((Container) k, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @Test
    public void advancedFilterSelectorAddsAConditionToTheModel() {
        // The only filter item, offering all the default conditions.
        final DefaultFilterItem name = new DefaultFilterItem("Name",
            DefaultFilterConditionList.getDefaultModelWithAllConditions(), true);
        // The data source lists just that item, so the panel has one item to offer.
        BaseExpandedFilterSelectorModel model = new BaseExpandedFilterSelectorModel() {
            public FilterItemListInterface getDataSource() {
                return new FilterItemListInterface() {
                    public String getFilterItemListLabel() { return "Items"; }
                    public List getFilterItemList() { return Arrays.asList(name); }
                };
            }
        };
        AdvancedFilterSelector selector = new AdvancedFilterSelector();
        selector.setSelectorModel(model);
        AdvancedFilterSelectorPanel panel = selector.getFilterDefinitionPanel();
        // The panel preselects its sole item.
        assertEquals(name, panel.getSelectedItem());
        // The definition stays incomplete until a test value is given.
        assertFalse(panel.isSelectionComplete());

        SimpleSelectionValuePicker picker = find(panel, SimpleSelectionValuePicker.class);
        // One value is enough to complete the definition.
        picker.setEditorValues(new ArrayList(Arrays.asList("Smith")));
        assertTrue(panel.isSelectionComplete());

        // Add on the combination panel turns the completed definition into a condition in the
        // model.
        selector.getFilterCombinationPanel().getButton("Add").doClick();
        assertEquals(1, model.getSelectionCount());
        // The cursor must point at the condition before getSelection reads it.
        model.setSelectionCursor(0);
        FilterLogicTestNodeInterface added = model.getSelection();
        assertEquals("Name", added.getFilterItem().getItemLabel());
        assertEquals(1, added.getTestValuesList().size());
        // On failure, the message shows the actual expression text.
        assertTrue(panel.getExpressionText().contains("Smith"), panel.getExpressionText());
    }

    /**
     * Depth-first search matching a list's component name.
     */
    static javax.swing.JList list(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (k instanceof javax.swing.JList && name.equals(k.getName()))
                return (javax.swing.JList) k;
            if (k instanceof Container) {
                javax.swing.JList l = list((Container) k, name);
                if (l != null)
                    return l;
            }
        }
        return null;
    }

    @Test
    public void dualListSelectorMovesValuesWithItsButtons() {
        SimpleDualListSelector dual = new SimpleDualListSelector();
        dual.setListData(new Object[] { "East", "West", "North" });
        javax.swing.JList available = list(dual, "Available Items JList");
        // Index 2 is North. Once it moves, East is still at index 0 of the two left.
        available.setSelectedIndex(2);
        button(dual, ">").doClick();
        available.setSelectedIndex(0);
        button(dual, ">").doClick();
        // The selected list keeps the order values were moved in, North then East, not their
        // original order, and only West remains available.
        assertEquals(Arrays.asList("North", "East"), Arrays.asList(dual.getSelectedValues()), "in the order chosen");
        assertEquals(2, dual.getSelectedIndex());
        assertEquals(1, available.getModel().getSize());

        // Moving North back leaves East, and << then returns every value.
        list(dual, "Selected Items JList").setSelectedIndex(0);
        button(dual, "<").doClick();
        assertEquals(Arrays.asList("East"), Arrays.asList(dual.getSelectedValues()));
        button(dual, "<<").doClick();
        assertTrue(dual.isSelectionEmpty());
    }

    @Test
    public void dualListSelectorCanChooseAllTheValuesItWasGiven() {
        SimpleDualListSelector dual = new SimpleDualListSelector();
        dual.setListData(new Object[] { "East", "West" });
        // >> is enabled as soon as the data is set and moves every value in the order given.
        assertTrue(button(dual, ">>").isEnabled());
        button(dual, ">>").doClick();
        assertEquals(Arrays.asList("East", "West"), Arrays.asList(dual.getSelectedValues()));
    }

    @Test
    public void sortSelectorSortsItsModel() {
        // The rows hold counts 2, 1 and 3 in that order.
        DefaultTableModel data = new DefaultTableModel(new Object[][] { { "b", 2 }, { "c", 1 }, { "a", 3 } },
                                                       new Object[] { "Name", "Count" });
        SortableTableModelAdapter sortable = new SortableTableModelAdapter(data);
        SortSelector selector = new SortSelector();
        selector.setSelectorModel(sortable);
        // These direct children set the first sort key and its direction.
        named(selector, "sortColumn1").setSelectedItem("Count");
        named(selector, "sortDirection1").setSelectedIndex(1);
        // After apply the counts read 3, 2, 1, so direction index 1 sorts descending.
        selector.onApply();
        assertEquals(Arrays.asList("Count"), Arrays.asList(sortable.getSortedColumns()));
        assertEquals(3, sortable.getValueAt(0, 1));
        assertEquals(1, sortable.getValueAt(2, 1));
        // The dialog has no owner and wraps the selector in its panel.
        assertNotNull(new SelectorDialog(null, selector, true).getPanel());
    }

    /** One property value. */
    static class Value implements PropertyValueInterface {
        /**
         * getFormattedValue gives "null" when the value is null.
         */
        final Object v;
        Value(Object v) { this.v = v; }
        public Object getValue() { return v; }
        public String getFormattedValue() { return String.valueOf(v); }
    }

    /** An editor that the property names by its class. */
    public static class OwnerEditor extends TextFieldEditorPanel {
    }

    @Test
    public void propertyEditorWritesTheEditedValue() {
        // With no editor named, the value Bob is still written back and the changes are committed.
        assertEquals("Bob", editedOwner(null));
        assertEquals("Bob", editedOwner(OwnerEditor.class.getName()), "an editor named by class shows the property's value");
    }

    /** A model of the given properties and values (each property's editor the given one) that records what is set. */
    private static EntityAttributeValueModelInterface model(final Map values, final String editor, final Map set) {
        // Each property is labelled with its own name, in the map's order, and has one selected
        // value. setValue records into set, and commitChanges adds the "committed" marker.
        return new EntityAttributeValueModelInterface() {
            public Map getProperties(Locale l) { Map m = new LinkedHashMap(); for (Object p : values.keySet()) m.put(p, p); return m; }
            public Map getSupplementalProperties(String p) { return null; }
            public String getEditor(String p, String kind) { return editor; }
            public int getType(String p) { return 0; }
            public boolean isRequired(String p) { return false; }
            public List getSelectedValues(String p) { return Arrays.asList(new Value(values.get(p))); }
            public List getAvailableValues(String p) { return new ArrayList(); }
            public void setValue(String p, Object v) { set.put(p, v); }
            public boolean commitChanges() { set.put("committed", Boolean.TRUE); return true; }
        };
    }

    /**
     * Builds the single property owner=Bob, applies the panel, checks the commit and returns what
     * was written for owner.
     */
    private static Object editedOwner(final String editor) {
        Map set = new HashMap();
        EntityAttributeValuePanel panel = new EntityAttributeValuePanel(model(Collections.singletonMap("owner", "Bob"), editor, set));
        panel.onApply();
        assertEquals(Boolean.TRUE, set.get("committed"));
        return set.get("owner");
    }

    @Test
    public void editorsOfOneClassEachEditTheirOwnProperty() {
        Map values = new LinkedHashMap();
        values.put("owner", "Bob");
        values.put("reviewer", "Ann");
        Map set = new HashMap();
        EntityAttributeValuePanel panel = new EntityAttributeValuePanel(model(values, OwnerEditor.class.getName(), set));
        TableView table = find(panel, TableView.class);
        // The reviewer's row is selected before the owner's, so the owner's editor is shown after
        // the reviewer's.
        table.setRowSelectionInterval(1, 1);
        table.setRowSelectionInterval(0, 0);
        OwnerEditor shown = null;
        // Several OwnerEditor instances can share one parent; the visible one belongs to the
        // selected row.
        for (Component k : find(panel, OwnerEditor.class).getParent().getComponents())
            if (k instanceof OwnerEditor && k.isVisible())
                shown = (OwnerEditor) k;
        assertEquals("Bob", shown.getValue(), "the owner's editor is shown");
        find(shown, JTextField.class).setText("Carl");
        // Only the owner was edited. The reviewer keeps Ann, so each editor writes just its own
        // property.
        panel.onApply();
        assertEquals("Carl", set.get("owner"));
        assertEquals("Ann", set.get("reviewer"));
    }
}
