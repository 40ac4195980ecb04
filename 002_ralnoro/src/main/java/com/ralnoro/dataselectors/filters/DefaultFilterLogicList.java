/*
 * Keeps an ordered list of filter logic test nodes under an optional label and description, and
 * exposes it through both FilterLogicListInterface and java.util.List. Every List call is passed
 * on to a private Vector. set, add and addAll first reject null with IllegalArgumentException and
 * reject any element that is not a FilterLogicTestNodeInterface with ClassCastException.
 * add(Object), addAll(Collection) and setFilterList all go through the index-taking add, so they
 * get the same checks.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

@SASScope(value="ALL")
public class DefaultFilterLogicList implements FilterLogicListInterface,List
    {
    transient String _label = null;
    transient String _description = null;
    private transient List _values = new Vector();

// -----------------------------------------------------------------------
// constructors
// -----------------------------------------------------------------------

    public DefaultFilterLogicList()
        {
        }

    public DefaultFilterLogicList(String label)
        {
        this();
        setFilterListLabel(label);
        }

// -----------------------------------------------------------------------
// FilterLogicListInterface and The FilterItemListInterface
// compliance methods
// -----------------------------------------------------------------------

    @Override
    public String toString()
        {
        // Falls back to Object.toString when no label is set, giving the class name and hash
        // rather than null.
        if (_label != null)
            return _label;
        else
            return super.toString();
        }

    @Override
    public String getFilterListLabel() { return _label; }
    public void setFilterListLabel(String value) { _label = value; }

    @Override
    public String getFilterListDescription() { return _description; }
    public void setFilterListDescription(String value) { _description = value; }
    /**
     * Returns this object rather than the backing Vector, so callers that modify the list still go
     * through the element checks.
     */
    @Override
    public List getFilterList() { return this; }
    /**
     * clear runs before addAll validates, so a null or wrongly typed element in values throws and
     * leaves this list empty; a null values also throws, after the clear.
     */
    public void setFilterList(List values) { clear(); addAll(values); }

// -----------------------------------------------------------------------
// List interface methods
// -----------------------------------------------------------------------
    @Override
    public Object set(int index, Object element)
        {
        // Null is tested before the type check because instanceof is false for null, which would
        // otherwise report it as a ClassCastException.
        if (element == null)
            throw new IllegalArgumentException("attempt to add a null node");
        if (!(element instanceof FilterLogicTestNodeInterface))
            throw new ClassCastException("attempt to add node not of class FilterLogicTestNodeInterface");
        return _values.set(index, element);
        }

    @Override
    public void add(int index, Object element)
        {
        if (element == null)
            throw new IllegalArgumentException("attempt to add a null node");
        if (!(element instanceof FilterLogicTestNodeInterface))
            throw new ClassCastException("attempt to add node not of class FilterLogicTestNodeInterface");
        _values.add(index, element);
        }

    @Override
    public boolean add(Object element)
        {
        // Appending is insertion at index size(), which reuses the checks in add(int, Object); the
        // result is always true because a failed check throws instead.
        add(size(), element);
        return true;
        }

    @Override
    public boolean addAll(Collection collection)
        {
        return addAll(size(), collection);
        }

    @Override
    public boolean addAll(int index, Collection collection)
        {
        Iterator iter = collection.iterator();
        // first verify that all the elements are of the correct content type
        // before adding them to the underlying collection.
        // This should guarantee transactional behavior
        while (iter.hasNext())
            {
            Object element = iter.next();
            if (element == null)
                throw new IllegalArgumentException("attempt to add a null node");
            if (!(element instanceof FilterLogicTestNodeInterface))
                throw new ClassCastException("attempt to add node not of class FilterLogicTestNodeInterface");
            }
        // The second pass inserts at consecutive indexes from index, keeping the collection's
        // order; index 1 into [a, b] with [x, y] gives [a, x, y, b].
        iter = collection.iterator();
        int newIndex = index;
        while (iter.hasNext())
            {
            Object element = iter.next();
            // An out-of-range index fails on this first insert, before anything has changed.
            add(newIndex, element);
            newIndex += 1;
            }
        // An empty collection returns false and leaves the list as it was; otherwise every element
        // was inserted.
        return !collection.isEmpty();
        }

    @Override
    public boolean containsAll(Collection collection)
        {
        Iterator iter = collection.iterator();
        while (iter.hasNext())
            {
            Object element = iter.next();
            if (!contains(element))
                return false;
            }
        return true;
        }

    @Override
    public boolean removeAll(Collection collection)
        {
        boolean changed = false;
        Iterator iter = collection.iterator();
        while (iter.hasNext())
            {
            Object element = iter.next();
            // remove is called before the OR, so it runs for every entry even after changed is
            // true; each entry removes only the first match, so [a, a] with [a] leaves [a].
            changed = remove(element) || changed;
            }
        return changed;
        }

    @Override
    public List subList(int startIndex, int endIndex)
        {
        // The sublist and iterators are views of the backing Vector, so set or add through them
        // skips the null and type checks.
        return _values.subList(startIndex, endIndex);
        }

    @Override
    public Iterator iterator()
        {
        return _values.iterator();
        }

    @Override
    public ListIterator listIterator()
        {
        return _values.listIterator();
        }

    @Override
    public ListIterator listIterator(int index)
        {
        return _values.listIterator(index);
        }

    @Override
    public Object get(int index)
        {
        return _values.get(index);
        }

    @Override
    public boolean remove(Object object)
        {
        return _values.remove(object);
        }

// -----------------------------------------------------------------------
// Collection interface methods
// -----------------------------------------------------------------------

    @Override
    public boolean contains(Object element)
        {
        return _values.contains(element);
        }

// -----------------------------------------------------------------------
// Object methods
// -----------------------------------------------------------------------

    @Override
    public int indexOf(Object object)
        {
        return _values.indexOf(object);
        }

    @Override
    public boolean equals(Object object)
        {
        // Delegates to the Vector, so this list equals any List with the same elements in the same
        // order, and hashCode agrees with that.
        return _values.equals(object);
        }

    @Override
    public void clear()
        {
        _values.clear();
        }

    @Override
    public int hashCode()
        {
        return _values.hashCode();
        }

    @Override
    public boolean isEmpty()
        {
        return _values.isEmpty();
        }

    @Override
    public int lastIndexOf(Object object)
        {
        return _values.lastIndexOf(object);
        }

    @Override
    public Object remove(int index)
        {
        // Removes by position and returns the removed node; retainAll and clear also act on the
        // Vector directly, since removals need no checks.
        return _values.remove(index);
        }

    @Override
    public boolean retainAll(Collection collection)
        {
        return _values.retainAll(collection);
        }

    @Override
    public int size()
        {
        return _values.size();
        }

    @Override
    public Object[] toArray()
        {
        return _values.toArray();
        }

    @Override
    public Object[] toArray(Object[] array)
        {
        return _values.toArray(array);
        }

    }
