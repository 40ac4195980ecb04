/*
 * Holds a label and a list of filter items, and builds DefaultFilterItem objects from loose parts
 * without adding them to that list. The label starts as a resource string looked up with RB_KEY,
 * and the list starts as an empty Vector. Each constructor chains to the no-argument one first and
 * then replaces the label, the list or both.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * <P>A DefaultFilterItemList holds a <code>List</code> of items and implements the
 * <code>FilterItemListInterface</code>.</P>
 */
@SASScope(value="ALL")
public class DefaultFilterItemList implements FilterItemListInterface {

/**
 * Prefix passed with the resource name to RB.getStringResource; because it is public and not
 * final, changing it affects the default label of lists created afterwards.
 */
public static String RB_KEY = "DefaultFilterItemList.";

// ============================================================
// implement the FilterItemListInterface interface methods
// ============================================================

   /**
    * These attributes and methods simply get and set the attributes
    */
   transient String itemListLabel = RB.getStringResource(RB_KEY, "ListLabel.txt");
   /**
    * Mutable Vector by default; the constructors that take a list or array store what they are
    * given in place of it.
    */
   List itemList = new Vector();

/** Creates a new instance of DefaultFilterItemList */
   public DefaultFilterItemList()
   {
   }

   public DefaultFilterItemList(String listLabel)
   {
       this();
       this.itemListLabel = listLabel;
   }

   public DefaultFilterItemList(String listLabel, List newItemList)
   {
       this(listLabel);
       // Runs after this(listLabel), so the given list is kept by reference, and later changes by
       // the caller show through getFilterItemList.
       this.itemList = newItemList;
   }

   public DefaultFilterItemList(List newItemList)
   {
       this();
       this.itemList = newItemList;
   }

   public DefaultFilterItemList(DefaultFilterItem[] newItemArray)
   {
       this();
       // Arrays.asList gives a fixed-size list backed by newItemArray, so adding or removing
       // through getFilterItemList throws UnsupportedOperationException, while set writes through
       // to the array.
       itemList = Arrays.asList(newItemArray);

   }

   @Override
   public String getFilterItemListLabel() { return itemListLabel; }
   public void setFilterItemListLabel(String label) { itemListLabel = label; }

   @Override
   public List getFilterItemList() { return itemList; }

   /*
    *  Create an item; it is not added to this list
    */

   public FilterItemInterface createItem(String itemLabel,
                                         FilterConditionListInterface itemConditions,
                                         String[] itemPossibleValues,
                                         String[] itemActualValues,
                                         boolean allowUserValues,
                                         FilterItemListInterface itemSubitems,
                                         boolean subitemsRequired,
                                         Object itemObject)

   {
       // allowUserValues moves to the third constructor argument, ahead of the value arrays; the
       // wrapped object is attached afterwards with setItem.
       DefaultFilterItem item = new DefaultFilterItem(itemLabel, itemConditions,
           allowUserValues, itemPossibleValues, itemActualValues, itemSubitems, subitemsRequired);
       item.setItem(itemObject);
       return item;
   }


   public FilterItemInterface createItem(String itemLabel,
                                         FilterConditionListInterface itemConditions,
                                         List itemPossibleValues,
                                         List itemActualValues,
                                         boolean allowUserValues,
                                         FilterItemListInterface itemSubitems,
                                         boolean subitemsRequired,
                                         Object itemObject)

       {
       // Same as the array overload, except the possible and actual values reach the matching
       // DefaultFilterItem constructor as Lists.
       DefaultFilterItem item = new DefaultFilterItem(itemLabel, itemConditions,
           allowUserValues, itemPossibleValues, itemActualValues, itemSubitems, subitemsRequired);
       item.setItem(itemObject);
       return item;
       }


}
