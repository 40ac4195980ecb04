package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a base class that implements basic 
 * <code>FilterItemListInterface</code> methods.  This class also implements
 * the FilterItemLookupInterface.
 * <P>
 * @see com.ralnoro.dataselectors.filters.FilterItemListInterface
 * @see com.ralnoro.dataselectors.filters.FilterItemLookupInterface
 */

@SASScope("ALL")
public abstract class AbstractFilterItemListBase implements FilterItemListInterface, FilterItemLookupInterface {

    // Map of filterLookupObjects to FilterItemObjects.
    protected Map _filterItemLookup = new HashMap();

    // Not null if a DefaultFilterItemList is used
    DefaultFilterItemList _filterItemList = null;

    /* (non-Javadoc)
     * @see com.ralnoro.dataselectors.filters.FilterItemLookupInterface#lookupFilterItem
     */
    public FilterItemInterface lookupFilterItem(Object filterItemObject) {

        return (FilterItemInterface)_filterItemLookup.get(filterItemObject);
    }

    /**
     * Adds a filter item to the lookup map and uses the lookup object as the index in the map.
     *  
     * @param filterItemObject lookup object used as the key in the map
     * @param filterItemInterface the filter item placed in the map for the lookup object
     */
    @SASScope
    public void addFilterItemToLookup(Object filterItemObject, Object filterItemInterface) {
        _filterItemLookup.put(filterItemObject, filterItemInterface);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.dataselectors.filters.FilterItemListInterface#getFilterItemList
     */
    public List getFilterItemList() {

        if (_filterItemList == null) {

            return null;
        }
        return _filterItemList.getFilterItemList();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.dataselectors.filters.FilterItemListInterface#getFilterItemListLabel
     */
    public String getFilterItemListLabel() {

        if (_filterItemList == null) {

            return null;
        }
        return _filterItemList.getFilterItemListLabel();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.dataselectors.filters.FilterItemListInterface#setFilterItemListLabel
     */
    public void setFilterItemListLabel(String label) {

        if (_filterItemList == null) {

            return;
        }
        _filterItemList.setFilterItemListLabel(label);
    }

    /**
     * Sets the lookup Map in the subclass.
     * 
     * @parm newMap Map to set in the subclass
     */
    protected void setFilterItemLookupMap(Map newMap) {

        _filterItemLookup = newMap; 
    }

    /**
     * Gets the lookup Map.
     * 
     * @return Map
     */
    protected Map getFilterItemLookupMap() {

        return _filterItemLookup; 
    }

    /**
     * Sets the filter item list in the subclass.
     * 
     * @parm listOfItems filter items to set in the subclass
     */
    protected void setFilterItemList(List listOfItems) {

        _filterItemList = new DefaultFilterItemList(listOfItems);
    }

}
