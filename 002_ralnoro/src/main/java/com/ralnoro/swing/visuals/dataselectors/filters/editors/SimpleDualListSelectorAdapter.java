package com.ralnoro.swing.visuals.dataselectors.filters.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Splits one list of items into the two lists of a SimpleDualListSelector: the items
 * still available and the items selected. The selection is kept as indices into the
 * list of all items, in the order of the selected list (or in all-items order when
 * the selector is ordered).
 * <p/>
 * The available and selected list models stay the same objects for the life of the
 * adapter, also when the all-items model is replaced.
 */
public class SimpleDualListSelectorAdapter
{
    private ListModel model;
    private final List selected = new ArrayList(); // Integer indices into model, in selected-list order
    private boolean ordered;
    private int selectToIndex = -1;

    private final PartModel availableModel = new PartModel(false);
    private final PartModel selectedModel = new PartModel(true);
    private final ListDataListener modelListener = new ModelListener();

    public SimpleDualListSelectorAdapter(ListModel listModel)
    {
        setModel(listModel);
    }

    public ListModel getModel()
    {
        return model;
    }

    /** Replaces the list of all items; the selection is cleared. */
    public void setModel(ListModel listModel)
    {
        // Detach from the old model; otherwise its events would still shift indices that now point
        // into the new model.
        if (model != null)
            model.removeListDataListener(modelListener);
        // A null model becomes an empty one, so no other method has to check model for null.
        model = listModel != null ? listModel : new javax.swing.DefaultListModel();
        model.addListDataListener(modelListener);
        // The old indices mean nothing in the new model, so the selection is always cleared here.
        selected.clear();
        fireChanged();
    }

    public ListModel getAvailableItemsModel()
    {
        return availableModel;
    }

    public ListModel getSelectedItemsModel()
    {
        return selectedModel;
    }

    public boolean isOrdered()
    {
        return ordered;
    }

    /** When ordered, the selected items keep the order of the list of all items. */
    public void setOrdered(boolean keepInOrder)
    {
        ordered = keepInOrder;
        if (ordered)
        {
            // Sorting the Integer indices puts the selected items in all-items order.
            Collections.sort(selected);
            fireChanged();
        }
    }

    /** Position in the selected list where the next selected items go; -1 appends. */
    public void setSelectToIndex(int index)
    {
        selectToIndex = index;
    }

    //
    // queries
    //

    public boolean isSelectionEmpty()
    {
        return selected.isEmpty();
    }

    public boolean isAvailableEmpty()
    {
        // The available side is empty once the number of selected indices reaches the model size.
        return selected.size() >= model.getSize();
    }

    public boolean isSelected(int allItemsIndex)
    {
        return selected.contains(Integer.valueOf(allItemsIndex));
    }

    /** @return the all-items indices of the selected items, in selected-list order */
    public int[] getSelectedIndices()
    {
        int[] r = new int[selected.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = ((Integer) selected.get(i)).intValue();
        return r;
    }

    //
    // moving items
    //

    /** Moves the items at the given indices of the available list to the selected list. */
    public void selectFromAvailableItems(int[] availableIndices)
    {
        // The caller's indices count positions in the available list. Each one is mapped to its
        // all-items index, and indices out of range are skipped.
        List available = availableIndices();
        List toAdd = new ArrayList();
        for (int i = 0; i < availableIndices.length; i++)
        {
            int ai = availableIndices[i];
            if (ai >= 0 && ai < available.size())
                toAdd.add(available.get(ai));
        }
        addToSelection(toAdd);
    }

    /** Moves the items at the given indices of the selected list back to the available list. */
    public void deselectFromSelectedItems(int[] selectedIndices)
    {
        // The sort runs on a copy so the caller's array keeps its order. Removing from the highest
        // index down keeps the lower indices valid: with selected [a,b,c,d], removing 3 and then 1
        // takes out d and b.
        int[] sorted = selectedIndices.clone();
        Arrays.sort(sorted);
        // sorted[i] is an int, so this removes by position and not by Integer value.
        for (int i = sorted.length - 1; i >= 0; i--)
            if (sorted[i] >= 0 && sorted[i] < selected.size())
                selected.remove(sorted[i]);
        fireChanged();
    }

    public void selectAllItems()
    {
        addToSelection(availableIndices());
    }

    public void deselectAllItems()
    {
        selected.clear();
        fireChanged();
    }

    public void selectFromAllItems(int allItemsIndex)
    {
        selectFromAllItems(new int[]{allItemsIndex});
    }

    public void selectFromAllItems(int[] allItemsIndices)
    {
        List toAdd = new ArrayList();
        for (int i = 0; i < allItemsIndices.length; i++)
        {
            Integer ix = Integer.valueOf(allItemsIndices[i]);
            // An index is dropped when it is out of range, already selected, or repeated in this
            // same call.
            if (allItemsIndices[i] >= 0 && allItemsIndices[i] < model.getSize() && !selected.contains(ix) && !toAdd.contains(ix))
                toAdd.add(ix);
        }
        addToSelection(toAdd);
    }

    /** Selects the first available item equal to the object. */
    public void setSelectedValue(Object value)
    {
        for (int i = 0; i < model.getSize(); i++)
        {
            Object o = model.getElementAt(i);
            // Items already selected are skipped, so calling again with an equal value picks the
            // next equal item. Null values are matched as well.
            if ((o == null ? value == null : o.equals(value)) && !isSelected(i))
            {
                addToSelection(Collections.singletonList(Integer.valueOf(i)));
                return;
            }
        }
    }

    private void addToSelection(List indices)
    {
        if (indices.isEmpty())
            return;
        if (ordered)
        {
            selected.addAll(indices);
            Collections.sort(selected);
        }
        else if (selectToIndex >= 0 && selectToIndex < selected.size())
        {
            // The insert position is used only when it lies inside the current selected list.
            // Otherwise the items are appended, and when ordered it is ignored.
            selected.addAll(selectToIndex, indices);
        }
        else
        {
            selected.addAll(indices);
        }
        // The insert position applies to one addition only. An empty addition returns earlier and
        // leaves it set.
        selectToIndex = -1;
        fireChanged();
    }

    /** @return the all-items indices (Integers) of the items not selected, in order */
    private List availableIndices()
    {
        List r = new ArrayList();
        for (int i = 0; i < model.getSize(); i++)
            if (!selected.contains(Integer.valueOf(i)))
                r.add(Integer.valueOf(i));
        return r;
    }

    private void fireChanged()
    {
        availableModel.changed();
        selectedModel.changed();
    }

    /** The available or the selected part of the items. */
    private class PartModel extends AbstractListModel
    {
        private static final long serialVersionUID = 1L;
        private final boolean selectedPart;
        private int lastSize;

        PartModel(boolean selectedPart)
        {
            this.selectedPart = selectedPart;
        }

        public int getSize()
        {
            // The available size is the total minus the selected count, which holds only while the
            // selected indices are distinct and in range.
            return selectedPart ? selected.size() : (model == null ? 0 : model.getSize() - selected.size());
        }

        public Object getElementAt(int index)
        {
            if (selectedPart)
                return model.getElementAt(((Integer) selected.get(index)).intValue());
            // Each call rebuilds the list of available indices, a full scan of the model.
            return model.getElementAt(((Integer) availableIndices().get(index)).intValue());
        }

        /**
         * lastSize is the size last reported to listeners. Only the tail is reported as added or
         * removed, and the common prefix as changed. Going from 5 to 3 fires removed 3..4, then
         * changed 0..2.
         */
        void changed()
        {
            int size = getSize();
            int old = lastSize;
            lastSize = size;
            if (old > size)
                fireIntervalRemoved(this, size, old - 1);
            else if (size > old)
                fireIntervalAdded(this, old, size - 1);
            if (Math.min(old, size) > 0)
                fireContentsChanged(this, 0, Math.min(old, size) - 1);
        }
    }

    /** Keeps the selected indices pointing at the same items when the all-items model changes. */
    private class ModelListener implements ListDataListener
    {
        public void intervalAdded(ListDataEvent e)
        {
            // Selected indices at or after the insert point shift by the number inserted.
            // Inserting rows 1..2 moves a selected 1 to 3.
            int n = e.getIndex1() - e.getIndex0() + 1;
            for (int i = 0; i < selected.size(); i++)
            {
                int ix = ((Integer) selected.get(i)).intValue();
                if (ix >= e.getIndex0())
                    selected.set(i, Integer.valueOf(ix + n));
            }
            fireChanged();
        }

        public void intervalRemoved(ListDataEvent e)
        {
            int n = e.getIndex1() - e.getIndex0() + 1;
            // The loop runs backward because entries are removed while iterating. Indices inside
            // the removed range are dropped, and later indices shift down by its length.
            for (int i = selected.size() - 1; i >= 0; i--)
            {
                int ix = ((Integer) selected.get(i)).intValue();
                if (ix >= e.getIndex0() && ix <= e.getIndex1())
                    selected.remove(i);
                else if (ix > e.getIndex1())
                    selected.set(i, Integer.valueOf(ix - n));
            }
            fireChanged();
        }

        public void contentsChanged(ListDataEvent e)
        {
            // Items changed in place keep their selection. Only indices now past the end of the
            // model are dropped.
            for (int i = selected.size() - 1; i >= 0; i--)
                if (((Integer) selected.get(i)).intValue() >= model.getSize())
                    selected.remove(i);
            fireChanged();
        }
    }
}
