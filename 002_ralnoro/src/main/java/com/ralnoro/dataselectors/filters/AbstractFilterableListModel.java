package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This abstract class defines a filterable list without 
 * the view part.  The class is a list of items that can
 * be filtered as a group or as individial items. 
 * <P>
 * @see FilterableListModelInterface
 */

@SASScope("ALL")
public abstract class AbstractFilterableListModel implements FilterableListModelInterface {

    /**
     * the locale of the model.
     */
    protected Locale _locale;
    
    /**
     * The set of objects for building the list.
     */
    protected Object _dataSource = null;

    /**
     * The initial filter to use for the list or
     * an individual item.
     */
    protected Object _initialFilter = null;

    /**
     * A flag for deciding if the list has been
     * initialized.
     */
    protected boolean _initialized = false;

    /**
     * The list of model items.
     */
    protected List _filterableItems = null;

    /**
     * The environment assigned to this model.
     */
    protected int environment = 0;

    /**
     * Constructor for this class.
     */
    public AbstractFilterableListModel() {
    }

    /**
     * Constructor for this class that initializes the data source
     * of the list.
     * 
     * @parm dataSource the collection of objects used for defining
     * the list.
     */
    public AbstractFilterableListModel(Object dataSource) {

        this();
        setModel(dataSource);
    }

    /**
     * Constructor for this class that initializes the data source
     * of the list and assigns an initial filter to use.
     * 
     * @parm dataSource the collection of objects used for defining
     * the list.
     * @parm initialFilter the initial filter to use on the list.
     */
    public AbstractFilterableListModel(Object dataSource, Object initialFilter) {

        this(dataSource);
        // The initial filter is only stored here; it is not applied to the items.
        setInitialFilter(initialFilter);
    }

    /**
     * Constructor for this class that initializes the data source
     * of the list and the environment of the model.  In this case
     * the environment is just a hint to the model to know how
     * the model is being used.
     * 
     * @parm dataSource the collection of objects used for defining
     * the list 
     * @parm environment the environment being used
     */
    public AbstractFilterableListModel(Object dataSource, int environment) {

        // The environment is stored before the data source is set, so an overriding setModel
        // already sees it.
        this();
        setEnvironment(environment);
        setModel(dataSource);
    }

    /**
     * Sets the initial filter for the list of items.
     * <P>
     * @parm initialFilter the initial filter
     */
    public void setInitialFilter(Object initialFilter) {

        _initialFilter = initialFilter;
    }

    /**
     * Gets the initial filter for the list of items.
     * <P>
     * @return initialFilter the initial filter
     */
    public Object getInitialFilter() {

        return _initialFilter;
    }
    
    /**
     * Gets the data source used for creating the list.
     * <P>
     * @return the collection of data source objects
     */
    public Object getModel() {
        return _dataSource;
    }
     
    /**
     * Sets the data source used for creating the list.
     * The list of FilterableItems is rebuilt from that
     * data source the next time it is requested.
     * <P>
     * @parm model the collection of data source objects
     */
    public void setModel(Object model) {
      
        // Identity comparison: passing the current source again keeps the built items, while any
        // other object, even an equal one, forces a rebuild on next access.
        if (model != _dataSource) {
            
            _dataSource = model;
            _initialized = false;
        }
    }
    
    /**
     * Gets the collection of model items.
     * <P> 
     * @return list of model items 
     */
    public List getFilterableItems() {

        // The list is built on first access after construction or a source change. Callers get the
        // model's own list, not a copy.
        if (! _initialized) {

            createFilterableItemList();
        }
        return _filterableItems;
    }

    /**
     * Return the filterable item for the given filterable value.
     * @return FilterableItemInterface whose filterable item is the same instance as filterable, or null.
     */
    public FilterableItemInterface getFilterableItem(Object filterable) {

        FilterableItemInterface item = null;
        List filterables = getFilterableItems();
        
        if (filterables != null) {
            
            Iterator i = filterables.iterator();
            while (i.hasNext()) {
                
                FilterableItemInterface filterableItem = (FilterableItemInterface)i.next();
                // Matched by identity, so the first item wrapping this exact instance wins. Null
                // is returned when none does or there is no data source.
                if (filterableItem.getFilterableItem() == filterable) {
                
                    item = filterableItem;
                    break;
                }
            }
        }
        return item;
    }
 
    /**
     * Construct a list of filterable items from the list of filterable objects.
     * 
     * @see #getFilterableObjects()
     * @see #createFilterableItem(Object)
     */
    protected void createFilterableItemList() {
        
        _filterableItems = null;
        if (_dataSource != null) {

            // A data source that yields no filterable objects gives an empty list, not null. Null
            // is returned only when there is no data source.
            _filterableItems = new ArrayList();
            List filterables = getFilterableObjects();
            
            if (filterables != null) {
                
                Iterator i = filterables.iterator();
                while (i.hasNext()) {
                    
                    Object filterableObject = i.next();
                    FilterableItemInterface item = createFilterableItem(filterableObject);
                    _filterableItems.add(item);
                }
            }
        }
        // This is set even when the data source is null, so the null list stays cached until
        // setModel supplies a different source.
        _initialized = true;
    }

    /**
     * 
     * @return List
     */
    protected abstract List getFilterableObjects();
    
    /**
     * Factory method to create a filterable item for the object
     * <P>
     * @parm filterable object, probably a variable
     * 
     * @return a new FilterableItemInterface object
     */
    protected abstract FilterableItemInterface createFilterableItem(Object filterable);
       
    /**
     * Save changes for all filterable items.
     * 
     * @return true only if there are items and all of them committed
     */
    public boolean commitChanges()
    {
        List filterables = getFilterableItems();
        boolean commitOk = false;

        if (filterables != null && filterables.size() > 0) {
            
            boolean allCommit = true;
            Iterator i = filterables.iterator();

            while (i.hasNext()) {
                
                FilterableItemInterface item = (FilterableItemInterface)i.next();
                
                // There is no early exit, so every item gets its commit attempt even after one
                // fails. An empty or missing list reports false.
                if ( ! item.getFilterModel().commitChanges()) {
                    
                    allCommit = false;
                }
            }
            commitOk = allCommit;
        }
        return commitOk;
    }
    
    /**
     * Cancel changes for all filterable items.
     */
    public void cancel()
    {
        List filterables = getFilterableItems();

        if (filterables != null && filterables.size() > 0) {
            
            Iterator i = filterables.iterator();

            while (i.hasNext()) {
                
                FilterableItemInterface item = (FilterableItemInterface)i.next();
                item.getFilterModel().cancel();
            }
        }
    }
    
    /**
     *  Resets the filter on all items.
     * @see com.ralnoro.dataselectors.filters.FilterableItemInterface#clearFilter()
     */
    public void clearAll() {
        
        List filterables = getFilterableItems();
        if (filterables == null) return;

        Iterator i = filterables.iterator();
        while (i.hasNext()) {
            
            FilterableItemInterface filterableItem = (FilterableItemInterface)i.next();
            // Clears each existing item, building the list first if needed; this does nothing when
            // there is no data source.
            filterableItem.clearFilter();
        }        
    }
    
    /**
     * Resets the filter on the item.
     * <P>
     * @parm index of the item to reset; index is relative to the list of filterable items
     */
    public void clearFilter(int index) { 

        List filterables = getFilterableItems();
        if (filterables == null) return;

        // An index outside 0..size-1 throws IndexOutOfBoundsException; with no data source this is
        // a no-op.
        FilterableItemInterface filterableItem = (FilterableItemInterface)filterables.get(index);
        filterableItem.clearFilter();
    }
    
    /**
     * Returns the locale for this model.
     * 
     * @return the locale
     */
    public Locale getLocale() {
        return _locale;
    }
    
    /**
     * Sets the locale for this model and passes it on to the filter
     * model of each filterable item. The locale can be used by any 
     * filters that use object formatting or date and time 
     * information in the UI.
     * 
     * @param locale the desired locale
     */
    public void setLocale(Locale locale) {
        
        if (locale != _locale) {

            _locale = locale;

            // Only items in the current list receive the locale, and the list is built here if
            // needed. Items rebuilt after a later setModel are not updated by this call. The
            // locale is stored even when there is no list.
            List filterables = getFilterableItems();
            if (filterables == null) return;

            Iterator i = filterables.iterator();
            while (i.hasNext()) {
                
                FilterableItemInterface filterableItem = (FilterableItemInterface)i.next();
                filterableItem.getFilterModel().setLocale(locale);
            }
        }
    }

    /**
     * Sets the environment that this model is using. 
     * <P>
     * @parm environment the environment to set
     */
    public void setEnvironment(int environment) {
        
        // Nothing in this class changes with the environment; subclasses and callers interpret it.
        this.environment = environment;
    }

    /**
     * Gets the environment for this model.
     * <p>
     * @return the environment
     */
    public int getEnvironment() {
        
        return environment;
    }

}
