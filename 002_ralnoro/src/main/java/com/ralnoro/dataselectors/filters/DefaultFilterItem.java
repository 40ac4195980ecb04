package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.ChainedExceptionInterface;

import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <P>The DefaultFilterItem is a standard class that implements the
 * FilterItemInterface.</P>
 *
 * <P>A Default Filter Item can hold "possible" values for the item and/or
 * "actual" values for the item.  The "possible" values are those values
 * that the user can choose from for this item.  The "actual" values are
 * the set of values the user has chosen.</P>
 */
@SASScope(value="ALL")
public class DefaultFilterItem implements FilterItemInterface
{

// -----------------------------------------------------------------------
// class attributes (labels, etc.) and their get/set methods
// -----------------------------------------------------------------------

    /** the item (or field) that this filter applies to, as an Object */
    private transient Object _itemObject = null;

    /**
     * Getter method for the item object
     * @return Object for the underlying filter item object
     */
    @Override
    public Object getItem() { return _itemObject; }
    /**
     * Setter method for the underlying object
     * @param itemObject the underlying object
     */
    public void setItem(Object itemObject) { _itemObject = itemObject; }


    /** the label text displayed for this item */
    private transient String _itemLabel = null;
    /**
     * Getter method for the <b>label</b> associated with this filter item
     * @return String for the label
     */
    @Override
    public String getItemLabel() { return _itemLabel; }
    /**
     * Setter method for the <b>label</b> associated with this filter item
     * @param itemLabel
     */
    public void setItemLabel(String itemLabel) { _itemLabel = itemLabel; }
    /**
     * String representation of this item.  This will either be
     * <ul>
     * <li>The item label, if set</li>
     * <li>The underlying item, if set</li>
     * <li>Otherwise, an empty String</li>
     * </ul>
     * @return a String description of this item
     */
    @Override
    public String toString()
        {
        // The label takes precedence over the item's own text, so two items that are equal can
        // still print differently.
        if (_itemLabel != null)
            return _itemLabel;
        else
            if (_itemObject != null)
                return _itemObject.toString();
            else
                return "";
        }
    /**
     * Equality between two objects.  Equality occurs if the
     * objects wrap underlying objects that are equal using the
     * <code>equals()</code> method of the underlying object
     */
    @Override
    public boolean equals(Object o)
        {
        boolean equals = false;
        // Equality looks only at the wrapped items; labels, values, conditions, qualifiers and
        // subitems are ignored. Two items that both wrap null are equal whatever their labels. Any
        // FilterItemInterface can compare equal, not only this class.
        if (o instanceof FilterItemInterface)
            {
            FilterItemInterface other = (FilterItemInterface)o;
            if (getItem() == null)
                {
                if (other.getItem() == null)
                    equals = true;
                }
            else
                if (getItem().equals(other.getItem()))
                    equals = true;
            }
        return equals;
        }

    /**
     * Hash code consistent with <code>equals()</code>, based on the
     * underlying object
     */
    @Override
    public int hashCode()
        {
        Object item = getItem();
        // A null item maps to 0, matching equals, where two null-wrapping items are equal.
        return (item == null) ? 0 : item.hashCode();
        }

    private transient boolean _subitemRequired = false;
    @Override
    public boolean isSubitemRequired() { return _subitemRequired; }
    public void setSubitemRequired(boolean subitemRequired) { _subitemRequired = subitemRequired; }

    private transient FilterItemListInterface _subitems = null;
    @Override
    public FilterItemListInterface getSubitemList() { return _subitems; }
    public void setSubitemList(FilterItemListInterface subitems) { _subitems = subitems; }

    private transient boolean _qualifierRequired = false;
    @Override
    public boolean isQualifierRequired() { return _qualifierRequired; }
    public void setQualifierRequired(boolean qualifierRequired) { _qualifierRequired = qualifierRequired; }

    private transient FilterQualifierListInterface _qualifiers = null;
    @Override
    public FilterQualifierListInterface getQualifierList() { return _qualifiers; }
    public void setQualifierList(FilterQualifierListInterface qualifiers) { _qualifiers = qualifiers; }

    private transient FilterConditionListInterface _itemConditions = null;
    /**
     * Getter method for the <b>logical conditions</b> for this filter item
     * @return FilterConditionListInterface the logical conditions applicable to this filter item
     */
    @Override
    public FilterConditionListInterface getConditionList() { return _itemConditions; }
    /**
     * Setter method for the <b>logical conditions</b> for this filter item
     * @param itemConditions the logical conditions applicable to this filter item
     */
    public void setConditionList(FilterConditionListInterface itemConditions) { _itemConditions = itemConditions; }


    private transient boolean _userValuesAllowed = false;
    /**
     * Whether user is allowed to type values when setting the filter values
     * @return a boolean indicating whether or not user-entered values are allowed
     */
    @Override
    public boolean isUserValueAllowed() { return _userValuesAllowed; }
    /**
     * Whether a user is allowed to enter values when setting the filter values
     * @param allowed a boolean indicating whether or not user-entered values are allowed
     */
    public void setUserValueAllowed(boolean allowed) { _userValuesAllowed = allowed; }

    private transient Object _itemPossibleValues = null;
    /**
     * Setting the possible values from which a user can choose
     * @param valueInterface a collection of values for this item
     */
    public void setPossibleValues(FilterValuesInterface valueInterface) { _itemPossibleValues = valueInterface; }
    /**
     * Setting the possible values from which a user can choose
     * @param valuesArray an array of values for this item
     */
    public void setPossibleValues(Object[] valuesArray)
        {
        if (valuesArray == null)
            _itemPossibleValues = null;
        else
            {
            // Arrays.asList keeps the caller's array as its backing store, so later writes to that
            // array show up in the possible values; the list is fixed-size.
            _itemPossibleValues = Arrays.asList(valuesArray);
            }
        }
    /**
     * Setting the possible values from which a user can choose
     * @param valuesCollection a collection of values for this item
     */
    public void setPossibleValues(Collection valuesCollection)
        {
        // The collection is kept by reference, not copied. A List passed to the List constructors
        // lands here too.
        _itemPossibleValues = valuesCollection;
        }
    /**
     * Getter method for the <b>list of possible values</b> for this filter item
     * @return a FilterValuesInterface for the possible values for this filter item
     */
    @Override
    public FilterValuesInterface getPossibleValues()
        {
        if (_itemPossibleValues == null)
            return null;
        // The field holds whatever the last setter stored. A FilterValuesInterface comes back as
        // is, a Collection (including the list made from an array) is wrapped in a new
        // DefaultFilterValueList on every call, and anything else gives null.
        if (_itemPossibleValues instanceof FilterValuesInterface)
            return (FilterValuesInterface) _itemPossibleValues;
        if (_itemPossibleValues instanceof Collection)
            {
            Collection valuesCollection = (Collection) _itemPossibleValues;
            FilterValuesInterface result = new DefaultFilterValueList(valuesCollection);
            return result;
            }
        return null;
        }


    private transient Object _itemActualValues = null;
    /**
     * Setting the actual values the user has chosen
     * @param valueInterface a FilterValuesInterface collection of values for this item
     */
    public void setActualValues(FilterValuesInterface valueInterface) { _itemActualValues = valueInterface; }
    /**
     * Setting the actual values the user has chosen
     * @param valuesArray an Object array of values for this item
     */
    public void setActualValues(Object[] valuesArray)
        {
        if (valuesArray == null)
            _itemActualValues = null;
        else
            {
            // The list stays backed by the caller's array, as with the possible values.
            _itemActualValues = Arrays.asList(valuesArray);
            }
        }
    /**
     * Setting the actual values the user has chosen
     * @param valuesCollection a Collection of values for this item
     */
    public void setActualValues(Collection valuesCollection)
        {
        _itemActualValues = valuesCollection;
        }
    /**
     * Getter method for the <b>list of actual values</b> for this filter item
     * @return a FilterValuesInterface for the actual values for this filter item
     */
    @Override
    public FilterValuesInterface getActualValues()
        {
        if (_itemActualValues == null)
            return null;
        // Same rules as the possible values: each call wraps a stored Collection in a fresh
        // DefaultFilterValueList, so two calls return different objects over the same data.
        if (_itemActualValues instanceof FilterValuesInterface)
            return (FilterValuesInterface) _itemActualValues;
        if (_itemActualValues instanceof Collection)
            {
            Collection valuesCollection = (Collection) _itemActualValues;
            FilterValuesInterface result = new DefaultFilterValueList(valuesCollection);
            return result;
            }
        return null;
        }


    public void setSubitemList(FilterItemInterface[] subitemArray)
        {
        // A null array throws NullPointerException here. An empty array clears the subitems to
        // null rather than storing an empty list. The cast on null is required because a bare null
        // also matches the List and array overloads, and the call would not compile.
        if (subitemArray.length > 0)
            setSubitemList(Arrays.asList(subitemArray));
        else
            setSubitemList((FilterItemListInterface)null);
        }

    public void setSubitemList(List subitemList)
        {
        // Elements are copied into a new list, so later changes to the caller's list are not seen.
        // Anything that is not a FilterItemInterface is dropped silently, so a list with none of
        // them yields an empty item list, not null. A null list throws at the iterator call.
        List listOfItems = new ArrayList();
        Iterator iter = subitemList.iterator();
        while (iter.hasNext())
            {
            Object obj = iter.next();
            if (obj instanceof FilterItemInterface)
                listOfItems.add(obj);
            }
        FilterItemListInterface itemList = new DefaultFilterItemList(listOfItems);
        setSubitemList(itemList);
        }




    /**
     * Setting the logical conditions for this item
     * @param itemConditionArray an array of logical conditions for this item
     */
    public void setConditionList(FilterConditionInterface[] itemConditionArray)
    {
        // A null array throws NullPointerException here, and an empty array clears the conditions
        // to null. The cast picks the FilterConditionListInterface overload, which a bare null
        // could not.
        if (itemConditionArray.length > 0)
            setConditionList(Arrays.asList(itemConditionArray));
        else
            setConditionList((FilterConditionListInterface)null);

    }

    /**
     * Setting the logical conditions for this item
     * @param itemConditionList a list of logical conditions for this item
     */
    public void setConditionList(List itemConditionList)
        {
        // Only FilterConditionInterface elements are copied into the new list; the rest are
        // dropped without notice. The caller's list is not kept.
        List listOfConditions = new ArrayList();
        Iterator iter = itemConditionList.iterator();
        while (iter.hasNext())
            {
            Object obj = iter.next();
            if (obj instanceof FilterConditionInterface)
                listOfConditions.add(obj);
            }
        FilterConditionListInterface itemList = new DefaultFilterConditionList(listOfConditions);
        setConditionList(itemList);
        }

// -----------------------------------------------------------------------
// item type
// -----------------------------------------------------------------------

    private transient long _itemType = 3L;

    @Override
    public long getItemType() { return _itemType; }
    public void setItemType(long itemType) { _itemType = itemType; }

// -----------------------------------------------------------------------
// formatting and user-supplied values
// -----------------------------------------------------------------------

    Format _formatter = null;
    public void setUserValueFormatter(Format formatter) { _formatter = formatter; }

    @Override
    public Format getUserValueFormatter() { return _formatter; }

    @Override
    public Object createUserValue(String valueTyped)
        {
        Format fmt = getUserValueFormatter();
        // Without a formatter the typed text itself becomes the value, as a new String. A null
        // text then throws NullPointerException.
        if (fmt == null)
            return new String(valueTyped);
        else
            {
            try
                {
                // Format.parseObject(String) throws only when nothing at the start of the text
                // parses. Trailing text after a parsable prefix is ignored, and the result type is
                // whatever the formatter produces.
                Object tmp = fmt.parseObject(valueTyped);
                return tmp;
                }
            catch (ParseException e)
                {
                // The checked ParseException is wrapped so callers get an unchecked
                // IllegalArgumentException with the same message. The original stays reachable
                // through getTargetException.
                throw new ChainedIllegalArgumentException(e);
                }
            }
        }

    /**
     * An <code>IllegalArgumentException</code> that chains to an underlying
     * (base) exception.
     */

    @SASScope
    private class ChainedIllegalArgumentException extends IllegalArgumentException implements ChainedExceptionInterface
        {
        Throwable _target = null;

        public ChainedIllegalArgumentException(Throwable target)
            {
            // The message is copied from the target at construction, so a null target throws
            // NullPointerException here. As an inner class, each instance also holds a reference
            // to the enclosing filter item.
            super(target.getMessage());
            _target = target;
            }

        public Throwable getTargetException()
            {
            return _target;
            }
        }

// -----------------------------------------------------------------------
// generic constructors
// -----------------------------------------------------------------------

    /**
     * A default constructor (no class attributes set)
     */
    public DefaultFilterItem()
        {
        // items can be constructed without specifying any
        // of their arguments
        }

    /**
     * Creation of an item with a specified label
     * @param itemLabel the item label as it should be displayed to the user
     */
    public DefaultFilterItem(String itemLabel)
        {
        this();
        setItemLabel(itemLabel);
        }

    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues)
        {
        this();
        setItemLabel(itemLabel);
        setConditionList(itemConditions);
        setUserValueAllowed(allowUserValues);
        }

// -----------------------------------------------------------------------
// convenience constructors
// -----------------------------------------------------------------------
    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues,
                             Object[] itemPossibleValues,
                             Object[] itemActualValues)
        {
        // The chained constructor runs first, so label, conditions and the user-value flag are set
        // before the values. A null array leaves the corresponding values null.
        this(itemLabel,itemConditions,allowUserValues);
        setPossibleValues(itemPossibleValues);
        setActualValues(itemActualValues);
        }

    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues,
                             Object[] itemPossibleValues,
                             Object[] itemActualValues,
                             FilterItemListInterface itemSubitems,
                             boolean subitemsRequired
                             )
        {
        // The subitem list is stored as given; unlike the array and List overloads, no filtering
        // or copying happens.
        this(itemLabel,itemConditions,allowUserValues,itemPossibleValues,itemActualValues);
        setSubitemList(itemSubitems);
        setSubitemRequired(subitemsRequired);
        }

    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues,
                             List itemPossibleValues,
                             List itemActualValues)
        {
        // With List arguments the Collection setters are chosen, so the caller's lists are stored
        // by reference instead of going through Arrays.asList.
        this(itemLabel,itemConditions,allowUserValues);
        setPossibleValues(itemPossibleValues);
        setActualValues(itemActualValues);
        }

    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues,
                             List itemPossibleValues,
                             List itemActualValues,
                             FilterItemListInterface itemSubitems,
                             boolean subitemsRequired
                             )
        {
        this(itemLabel,itemConditions,allowUserValues,itemPossibleValues,itemActualValues);
        setSubitemList(itemSubitems);
        setSubitemRequired(subitemsRequired);
        }


// -----------------------------------------------------------------------
// alternative constructors for qualifiers
// -----------------------------------------------------------------------

    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues,
                             Object[] itemPossibleValues,
                             Object[] itemActualValues,
                             FilterQualifierListInterface itemQualfiers,
                             boolean qualifiersRequired
                             )
        {
        this(itemLabel,itemConditions,allowUserValues,itemPossibleValues,itemActualValues);
        setQualifierList(itemQualfiers);
        setQualifierRequired(qualifiersRequired);
        }

    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues,
                             Object[] itemPossibleValues,
                             Object[] itemActualValues,
                             FilterQualifierListInterface itemQualfiers,
                             boolean qualifiersRequired,
                             FilterItemListInterface itemSubitems,
                             boolean subitemsRequired
                             )
        {
        // This chains through the qualifier constructor, so qualifiers are set before subitems.
        // The subitem list uses the FilterItemListInterface overload and is stored as given, null
        // included.
        this(itemLabel,itemConditions,allowUserValues,itemPossibleValues,itemActualValues, itemQualfiers, qualifiersRequired);
        setSubitemList(itemSubitems);
        setSubitemRequired(subitemsRequired);
        }


    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues,
                             List itemPossibleValues,
                             List itemActualValues,
                             FilterQualifierListInterface itemQualfiers,
                             boolean qualifiersRequired
                             )
        {
        this(itemLabel,itemConditions,allowUserValues,itemPossibleValues,itemActualValues);
        setQualifierList(itemQualfiers);
        setQualifierRequired(qualifiersRequired);
        }

    public DefaultFilterItem(String itemLabel,
                             FilterConditionListInterface itemConditions,
                             boolean allowUserValues,
                             List itemPossibleValues,
                             List itemActualValues,
                             FilterQualifierListInterface itemQualfiers,
                             boolean qualifiersRequired,
                             FilterItemListInterface itemSubitems,
                             boolean subitemsRequired
                             )
        {
        this(itemLabel,itemConditions,allowUserValues,itemPossibleValues,itemActualValues, itemQualfiers, qualifiersRequired);
        setSubitemList(itemSubitems);
        setSubitemRequired(subitemsRequired);
        }


    private transient FilterItemInterface _qualifiedItem = null;
    @Override
    public FilterItemInterface getQualifiedItem(List qualifiers) { return _qualifiedItem; }
    public void setQualifiedItem(FilterItemInterface qualifiedItem) { _qualifiedItem = qualifiedItem; }


}
