package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class defines a base class for implementing simple list wrappers
 * for building simple filter lists.
 * <P>
 * The list methods delegate to a SimpleLogicListInterface that
 * is set with setFilterList.
 * 
 * @see SimpleLogicListInterface
 *  
 */

@SASScope("ALL")
public abstract class AbstractSimpleLogicListAdapterBase extends DefaultFilterLogicList 
    implements List, SimpleLogicListAdapterInterface  {

    /**
     * The simple list of filter test nodes this adapter delegates to.
     */
    protected SimpleLogicListInterface _filterItemSimpleList = null;

    /**
     * The list of filter items.
     */
    protected FilterItemListInterface _filterItemList = null;
    
    /**
     * Constructor with no filter item list or simple logic list.
     */
    public AbstractSimpleLogicListAdapterBase() {
        this._filterItemSimpleList = null;
        this._filterItemList = null;
    }
    
    /**
     * Should be implemented by a subclass.
     */
    public abstract boolean commitChanges();
    
    /**
     * {@inheritDoc}
     */
    public FilterLogicListInterface getFilterLogicList() {
        return this;
    }
    
    /**
     * {@inheritDoc}
     */
    public FilterItemListInterface getFilterItemList() {
        return _filterItemList;
    }

    /**
     * Sets the list of filter items.
     */
    public void setFilterItemList(FilterItemListInterface filterItemList) {
        _filterItemList = filterItemList;
    }
    
    /**
     * {@inheritDoc}
     */
    public List getFilterList() {
        return _filterItemSimpleList;
    }

    /**
     * Sets the simple list this adapter delegates to.
     */
    public void setFilterList(SimpleLogicListInterface model) {
        _filterItemSimpleList = model;
    }

    /**
     * {@inheritDoc}
     */
    public void setFilterList(List values) {
        
        _filterItemSimpleList.clear();
        _filterItemSimpleList.addAll(values);
    }

    /**
     * Delegates to the _filterItemSimpleList
     * 
     * @see com.ralnoro.dataselectors.filters.SimpleLogicListInterface#getRootFilterObject
     */
    public Object getRootFilterObject() {
        
        return _filterItemSimpleList.getRootFilterObject();
    }
    
    /**
     * {@inheritDoc}
     */
    public void clear() {
        this._filterItemSimpleList.clear();
    }

    /**
     * {@inheritDoc}
     */
    public void add(int index, Object element) {
        this._filterItemSimpleList.add(index, element);
    }

    /**
     * {@inheritDoc}
     */
    public Object set(int index, Object element) {
        return this._filterItemSimpleList.set(index, element);
    }

    /**
     * {@inheritDoc}
     */
    public Object remove(int index) {
        return this._filterItemSimpleList.remove(index);
    }

    /**
     * {@inheritDoc}
     */
    public Object get(int index) {
        return this._filterItemSimpleList.get(index);
    }

    /**
     * {@inheritDoc}
     */
    public boolean addAll(int index, Collection collection) {
        return this._filterItemSimpleList.addAll(index, collection);
    }

    /**
     * {@inheritDoc}
     */
    public boolean containsAll(Collection collection) {
        return this._filterItemSimpleList.containsAll(collection);
    }

    /**
     * {@inheritDoc}
     */
    public boolean removeAll(Collection collection) {
        return this._filterItemSimpleList.removeAll(collection);
    }

    /**
     * {@inheritDoc}
     */
    public boolean remove(Object element) {
        return this._filterItemSimpleList.remove(element);
    }

    /**
     * {@inheritDoc}
     */
    public boolean add(Object element) {
        return this._filterItemSimpleList.add(element);
    }

    /**
     * {@inheritDoc}
     */
    public boolean retainAll(Collection collection) {
        return this._filterItemSimpleList.retainAll(collection);
    }

    /**
     * {@inheritDoc}
     */
    public boolean addAll(Collection collection) {
        return this._filterItemSimpleList.addAll(collection);
    }

    /**
     * {@inheritDoc}
     */
    public List subList(int startIndex, int endIndex) {
        return this._filterItemSimpleList.subList(startIndex, endIndex);
    }

    /**
     * {@inheritDoc}
     */
    public Iterator iterator() {
        return this._filterItemSimpleList.iterator();
    }

    /**
     * {@inheritDoc}
     */
    public ListIterator listIterator() {
        return this._filterItemSimpleList.listIterator();
    }

    /**
     * {@inheritDoc}
     */
    public ListIterator listIterator(int index) {
        return this._filterItemSimpleList.listIterator(index);
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(Object element) {
        return this._filterItemSimpleList.contains(element);
    }

    /**
     * {@inheritDoc}
     */
    public int indexOf(Object element) {
        return this._filterItemSimpleList.indexOf(element);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object element) {
        return this._filterItemSimpleList.equals(element);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        return this._filterItemSimpleList.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    public int lastIndexOf(Object element) {
        return this._filterItemSimpleList.lastIndexOf(element);
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        return this._filterItemSimpleList.size();
    }

    /**
     * {@inheritDoc}
     */
    public Object[] toArray() {
        return this._filterItemSimpleList.toArray();
    }

    /**
     * {@inheritDoc}
     */
    public Object[] toArray(Object[] array) {

        return this._filterItemSimpleList.toArray(array);
    }
    
    /**
     * Returns the hashCode of the internal _filterItemSimpleList, 
     * consistent with equals, which also delegates to that list.
     * 
     * @return the hashCode of the _filterItemSimpleList or 0 if it is not set
     */
    public int hashCode() {
        return _filterItemSimpleList == null ? 0 : _filterItemSimpleList.hashCode();
    }

}
