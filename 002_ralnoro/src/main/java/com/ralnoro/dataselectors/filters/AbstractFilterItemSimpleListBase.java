package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class defines a base class that implements all the SimpleLogicListInterface 
 * methods for manipulating a collection of of FilterLogicTestNodeInterface objects.
 * A FilterItemListInterface must be specified in the constructor for this class 
 * and subclassed implementations must implement the getRootFilterObject() and
 * commitChanges() methods.
 * 
 * @see com.ralnoro.dataselectors.filters.SimpleLogicListInterface
 * 
 */
@SASScope("ALL")
public abstract class AbstractFilterItemSimpleListBase implements SimpleLogicListInterface {

    /**
     * Collection of FilterLogicTestNodeInterface objects.
     * 
     * @see com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface
     */
    protected List _filterTestNodeList = null;

    /**
     * A list of items used to define individual test nodes in the logic tree.
     */
    protected FilterItemListInterface _filterItemList = null;

    /**
     * Constructor to create a new collection for objects of the
     * FilterLogicTestNodeInterface type.
     * 
     * @param filterItemList A list of the filter items for creating filter logic nodes.
     */
    public AbstractFilterItemSimpleListBase(FilterItemListInterface filterItemList) {
        
        _filterTestNodeList = new ArrayList();
        _filterItemList = filterItemList;
    }

    /**
     * Implemented by a subclass.
     */
    public abstract boolean commitChanges();

    /**
     * Implemented by a subclass
     */
    public abstract Object getRootFilterObject();
    
    /**
     * @see com.ralnoro.dataselectors.filters.SimpleLogicListInterface
     */
    public FilterItemListInterface getFilterItemList() {
        return _filterItemList;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#set(int, java.lang.Object)
     */
    protected Object setTestNodeAt(int index, FilterLogicTestNodeInterface testNode) {

        return _filterTestNodeList.set(index, testNode);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#add(int, java.lang.Object)
     */
    protected void addTestNodeAt(int index, FilterLogicTestNodeInterface testNode) {

        _filterTestNodeList.add(index, testNode);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#remove(int)
     */
    protected Object removeTestNodeAt(int index) {

        return _filterTestNodeList.remove(index);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#get(int)
     */
    protected Object getTestNodeAt(int index) {

        return _filterTestNodeList.get(index);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#set(int, java.lang.Object)
     */
    public Object set(int index, Object element) {
        
        if (element == null) {
        
            throw new IllegalArgumentException("attempt to add a null node");
        }
        
        if ( ! (element instanceof FilterLogicTestNodeInterface)) {
        
            throw new ClassCastException("attempt to add node not of class FilterLogicTestNodeInterface");
        }
        return setTestNodeAt(index, (FilterLogicTestNodeInterface)element);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#add(int, java.lang.Object)
     */
    public void add(int index, Object element) {
        
        if (element == null) {
        
            throw new IllegalArgumentException("attempt to add a null node");
        }
        
        if ( ! (element instanceof FilterLogicTestNodeInterface)) {
        
            throw new ClassCastException("attempt to add node not of class FilterLogicTestNodeInterface");
        }
        addTestNodeAt(index, (FilterLogicTestNodeInterface)element);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#remove(int)
     */
    public Object remove(int index) {

        return removeTestNodeAt(index);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#get(int)
     */
    public Object get(int index) {

        return getTestNodeAt(index);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, Collection collection) {
        
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            
            Object element = (Object)iter.next();
            if (element == null) {
            
                throw new IllegalArgumentException("attempt to add a null node");
            }
            if ( ! (element instanceof FilterLogicTestNodeInterface)) {
            
                throw new ClassCastException("attempt to add node not of class FilterLogicTestNodeInterface");
            }
        }
        
        iter = collection.iterator();
        int newIndex = index;
        while (iter.hasNext()) {

            Object element = (Object)iter.next();
            add(newIndex, element);
            newIndex ++;
        }
        
        return ! collection.isEmpty();
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection collection) {
        
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            
            Object element = (Object)iter.next();
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection collection) {
        
        boolean changed = false;
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            
            Object element = (Object)iter.next();
            changed |= remove(element);
        }
        return changed;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#remove(java.lang.Object)
     */
    public boolean remove(Object object) {

        int index = indexOf(object);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#add(java.lang.Object)
     */
    public boolean add(Object element) {

        add(size(), element);
        return true;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#clear()
     */
    public void clear() {
        
        while (!_filterTestNodeList.isEmpty()) {
            
            remove(0);
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#contains(java.lang.Object)
     */
    public boolean contains(Object element) {

        return _filterTestNodeList.contains(element);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#iterator()
     */
    public Iterator iterator() {

        return _filterTestNodeList.iterator();
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#listIterator()
     */
    public ListIterator listIterator() {
        
        return _filterTestNodeList.listIterator();
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#listIterator(int)
     */
    public ListIterator listIterator(int index) {
        
        return _filterTestNodeList.listIterator(index);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection collection) {
        
        return _filterTestNodeList.retainAll(collection);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#addAll(java.util.Collection)
     */
    public boolean addAll(Collection collection) {

        return addAll(size(), collection);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#subList(int, int)
     */
    public List subList(int startIndex, int endIndex) {

        throw new UnsupportedOperationException("subList is not supported for this list");
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#indexOf(java.lang.Object)
     */
    public int indexOf(Object object) {

        return _filterTestNodeList.indexOf(object);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#lastIndexOf(java.lang.Object)
     */
    public int lastIndexOf(Object object) {

        return _filterTestNodeList.lastIndexOf(object);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#equals(java.lang.Object)
     */
    public boolean equals(Object object) {

        return _filterTestNodeList.equals(object);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.List#hashCode()
     */
    public int hashCode() {
        
        return _filterTestNodeList.hashCode();
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.Collection#isEmpty()
     */
    public boolean isEmpty() {
    	
        return _filterTestNodeList.isEmpty();
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.Collection#size()
     */
    public int size() {

        return _filterTestNodeList.size();
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.Collection#toArray()
     */
    public Object[] toArray() {

        return _filterTestNodeList.toArray();
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.util.Collection#toArray(java.lang.Object[])
     */
    public Object[] toArray(Object[] array) {
    	
        return _filterTestNodeList.toArray(array);
    }
}
