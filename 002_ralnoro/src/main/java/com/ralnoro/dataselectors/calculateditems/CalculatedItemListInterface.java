package com.ralnoro.dataselectors.calculateditems;

import java.util.Collection;
import java.util.List;

/**
 * The calculated items of a query, with a cursor on the selected one.
 */
public interface CalculatedItemListInterface
{
    public List getCalculatedItemList();

    /** A new, empty item for this list. */
    public CalculatedItemInterface newCalculatedItem();

    /** A new item holding a copy of the given one. */
    public CalculatedItemInterface newCalculatedItem(CalculatedItemInterface item);

    public boolean addCalculatedItem(CalculatedItemInterface item);

    /** Replaces the selected item by the given one. */
    public void updateSelectedCalculatedItem(CalculatedItemInterface item);

    public CalculatedItemInterface getSelectedCalculatedItem();

    public void removeSelectedCalculatedItem();

    public void removeAllCalculatedItems();

    public void setSelectionCursor(int index);

    public void clearSelectionCursor();

    /** The number of items in the list. */
    public int getSelectionCount();

    /** The names of the formats an item can use. */
    public Collection getFormatAdapter();

    /** Whether the level the items are added to has members (items then calculate members). */
    public boolean getLevelHasMembers();

    public int getMaxLengthOfItemName();
}
