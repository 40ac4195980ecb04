package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.entities.AggregateEntity;
import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.BusinessQueryTotalModeType;
import com.ralnoro.iquery.metadata.business.CascadeRule;
import com.ralnoro.iquery.metadata.business.CascadeRuleSet;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.LookThroughDataSelection;
import com.ralnoro.iquery.metadata.business.ModelVersion;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.RunStoredProcess;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ListUtils;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.services.session.SessionContextInterface;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 *  This class is the concrete implementation for look through data selections.
 *
 */

public class LookThroughDataSelectionImpl extends DataSelectionImpl
        implements LookThroughDataSelection
{
    /** The DOM persistent element name that contains the LookThroughDataSelectionImpl's XML. */
    public static final String ELEMENT_LOOK_THROUGH_DATA_SELECTION = "LookThroughDataSelection";

    /** Has the query's empty data format been explicitly modified from the parent. */
    private boolean emptyDataFormatModified = false; // new LTDSs use parent's by default

    /** Has the query's sort order precedence been explicitly modified from the parent. */
    private boolean sortOrderPrecedenceModified = false; // new LTDSs use parent's by default

    /** Has the query's total mode been explicitly modified from the parent. */
    private boolean totalModeModified = false; // new LTDSs use parent's by default

    /** The query properties that have been explicitly overridden from the parent. */
    private OverriddenQueryProperties overriddenQueryProperties = new OverriddenQueryProperties();

    /** This aggregate entity is what is returned by getEntity(). It's a combination of
     *  the parent business model (if it exists) and the EntityImpl that is directly related to
     *  the LookThroughDataSelection.
     */
    private AggregateEntity aggregateEntity;


    /** Construct a LookThroughDataSelection with no parent (only valid for constructing read in models).
     */
    public LookThroughDataSelectionImpl()
    {
        super();
    }

    /** Construct a LookThroughDataSelection
     *
     *  @param theParentDS A used to initialize the parent dataSelection.
     */
    public LookThroughDataSelectionImpl(DataSelectionImpl theParentDS)
    {
        super(theParentDS);
    }

    /** Construct a LookThroughDataSelectionImpl.
     * 
     *  @param sessionContext The session context for the new Business Model.
     *  @param theIQService The IQService that owns the new Logical Model.
     */
    public LookThroughDataSelectionImpl(SessionContextInterface sessionContext,
	    IntelligentQueryMetadataServiceInterface theIQService)
    {
        super(sessionContext, theIQService);
    }

    /** Provides the getParent() result as the LTDS operates over the parent data selection */
    private DataSelection getParentDS()
    {
        return getParentDataSelection();
    }

    /** Get the effective filters for this ds. It creates a list combining all the parent's
     *  filters and its look through filters. No duplicates are added.
     * 
     *  @return The filters of the parent plus the local ltds ones.
     */
    public List getEffectiveFilters()
    {
        List out = ListUtils.newList( getParentDS().getEffectiveFilters());
        Utils.addButNoDuplicates(out, super.getFilters());
        return out;
    }

    /** Reset the look through filters for this ds. */
    public void resetFilters() throws MetadataException
    {
        super.setFilters(new ArrayList());
    }

    /** Answer if the filters have been modified since the model was created successfully vs not.
     * 
     *  @return true if the filters have been modified since the model was created
     *               successfully vs. not.
     */
    public boolean areFiltersModified()
    {
        return super.getFilters().size() > 0;
    }

    /**
     * Gets the empty data format for this DataSelection.  If this
     * LookThroughDataSelection has not explicitly set the EmptyDataFormat,
     * then it returns the parent's EmptyDataFormat.
     * 
     * @return String  the Empty Data Format Instructions for this LookThroughDataSelection.
     * @see com.ralnoro.iquery.metadata.business.DataSelection
     */
    public String getEmptyDataFormat()
    {
        String out = null;

        if (emptyDataFormatModified) out = super.getEmptyDataFormat();
        else out = getParentDS().getEmptyDataFormat();

        return out;
    }

    /**
     * Sets the empty data format for this ds. Updates the emptyDataFormatModified flag.
     *
     * @param format  the format of data when the result set is empty.
     * @see com.ralnoro.iquery.metadata.business.DataSelection
     */
    public void setEmptyDataFormat(String format) throws MetadataException
    {
        boolean savedFlag = emptyDataFormatModified; // init
        try
        {
            emptyDataFormatModified = true;
            super.setEmptyDataFormat(format);
            return;
        }
        catch (MetadataException e)
        {
            emptyDataFormatModified = savedFlag;
            throw e;
        }
    }

    /** Reset the eds of this look through data selection to that of parent
     *  data selection.
     */
    public void resetEmptyDataFormat() throws MetadataException
    {
        emptyDataFormatModified = false;

        fireChangeEvent("The empty data format has changed");
    }

    /** Answer if the emptyDataFormat has been modified since the Model was created successfully vs not.
     * 
     *  @return true if the emptyDataFormat has been modified since the Model was created successfully vs. not.
     */
    public boolean isEmptyDataFormatModified()
    {
        return emptyDataFormatModified;
    }

    /** Reset the totalMode of this look through data selection back to
     *  that of parent data selection.
     */
    public void resetTotalMode() throws MetadataException
    {
        totalModeModified = false;

        fireChangeEvent("The totaling mode for query has changed");
    }

    /** Answer if the totalMode has been modified since the model was created successfully vs not.
     * 
     *  @return true if the totalMode has been modified since the model was created successfully vs. not.
     */
    public boolean isTotalModeModified()
    {
        return totalModeModified;
    }

    /**
     * Gets the grand total mode for the query.  If this
     * LookThroughDataSelection has not explicitly set the total mode,
     * then it returns the parent's totalMode.
     * 
     * @return  the binary instructions for addition grand total rows.
     * @see com.ralnoro.iquery.metadata.business.DataSelection
     */
    public BusinessQueryTotalModeType getTotalMode()
    {
        BusinessQueryTotalModeType out = null;

        if (totalModeModified) out = super.getTotalMode();
        else out = getParentDS().getTotalMode();

        return out;
    }

    /**
     * Sets the grand total for this DataSelection.  Updates the totalModeModified flag.
     * @param totalMode the  binary instructions for addition grand total rows.
     * @see com.ralnoro.iquery.metadata.business.DataSelection
     */
    public void setTotalMode(BusinessQueryTotalModeType totalMode)
            throws IllegalArgumentException
    {
        boolean savedFlag = totalModeModified; // init
        try
        {
            totalModeModified = true;
            super.setTotalMode(totalMode);
            return;
        }
        catch (IllegalArgumentException e)
        {
            totalModeModified = savedFlag;
            throw e;
        }
    }

    /** Get a specific query property.
     * 
     *  @param property The query property
     *  @return The boolean value of the queryProperty.
     *  @throws IllegalArgumentException thrown if the property is null.
     *  @see #setQueryProperty(BusinessQueryProperty, boolean)
     */
    public boolean getQueryProperty(BusinessQueryProperty property)
    {
        if (property == null)
        {
            throw new IllegalArgumentException(
                    IQMetadataResourceBundle.getStringResource(
                        "LookThroughDataSelectionNullQuery.txt"));
        }
        Boolean bool = overriddenQueryProperties.get(property);
        boolean out;
        if(bool != null)
            out = bool.booleanValue();
        else
            out = getParentDS().getQueryProperty(property);

        return out;
    }

    /** Set a specific query property. Use this to turn on/off behaviors related to
     *  cache editability and so on.
     * 
     *  @param property The query property.
     *  @param value The new Boolean value for this query property.
     *  @see #getQueryProperty(BusinessQueryProperty)
     */
    public void setQueryProperty(BusinessQueryProperty property, boolean value)
            throws MetadataException
    {
        setQueryPropertyCheck(property, value);

        if(overriddenQueryProperties.set(property, value))
            fireChangeEvent("A query property has changed");
    }

    /** Reset a specific query property to whatever its parent's value is.
     * 
     *  @param property The query property.
     *  @throws IllegalArgumentException thrown if the property is null.
     */
    public void resetQueryProperty(BusinessQueryProperty property)
            throws MetadataException
    {
        if (property == null)
        {
            throw new IllegalArgumentException(
                    IQMetadataResourceBundle.getStringResource(
                        "LookThroughDataSelectionNullProperty.txt"));
        }
        overriddenQueryProperties.remove(property);
        fireChangeEvent("A query property has changed");
    }

    /** Answer if the queryProperty has been modified since the Model was created successfully vs not.
     * 
     *  @param property The query property.
     *  @return true if the queryProperty has been modified since the Model was created successfully vs. not.
     *  @throws IllegalArgumentException thrown if the property is null.
     */
    public boolean isQueryPropertyModified(BusinessQueryProperty property)
    {
        if (property == null)
        {
            throw new IllegalArgumentException(
                    IQMetadataResourceBundle.getStringResource(
                        "LookThroughDataSelectionNullProperty.txt"));
        }
        return overriddenQueryProperties.contains(property);
    }
    
    /** Adds a data item to the list of result items.
     *
     *  @param dataItem The data item to be inserted in the result collection.
     *  @param role The desired role for the new result item
     *  @throws IllegalArgumentException If the resultItem is null.
     */
    public void addResultItem(DataItem dataItem, Role role)
            throws MetadataException
    {
        if (dataItem == null)
        {
            throw new IllegalArgumentException(
                    IQMetadataResourceBundle.getStringResource(
                        "LookThroughDataSelectionNullDataItem.txt"));
        }

        super.addResultItem(dataItem, role);
    }

	/**
	 * Collects, without duplicates, the data items that the parent's result items
	 * depend on.
	 * @return List the data items used by the parent's result items
	 */
	private List getRecursiveDataItemsUsedByParentResultItems()
	{
		List out = ListUtils.newList();
		List ris = getParentDS().getResultItems();
		for (Iterator it = ris.iterator(); it.hasNext(); )
		{
			DataItem parentResultItem = (DataItem)it.next();
			List resources = parentResultItem.getResources(DataItem.class, 65535);
			addButNoDuplicates(out, resources);
		}
		
		return out;
	}
	
    /** Return the reasons encountered when analysing "dataItems" as result items of this LookThroughDataSelection. 
     *  
     *  @param dataItems Items assumed to be data items used in Result items.
     *  @return The list of reasons provided if this data item is assumed/used as a result item.
     */
    private List reasonsNotValidToUseAsResultItems(List dataItems)
    {
        List reasons = new ArrayList();
        
		if (Logger.isDebugEnabled(this))
		{
        	Logger.debug("State of the LookThroughDataSelection in isValidToUseAsResultItems", this);
        	Logger.debug("\n\n" + getFamilyStateDebugString() + "\n\n", this);
        	Logger.debug("List of data items to validate as result items for the look through data selection " +
        			getLabel() + " (id=" + getID() + ")\n" + dataItems.toString(), this);
		}

        for(Iterator it = dataItems.iterator(); it.hasNext();)
        {
            DataItem dataItem = (DataItem) it.next();
            List parentResultItems = getParentDS().getResultItems(); 
            if (dataItem.getBusinessModel() != this)
            {
            	if (!parentResultItems.contains(dataItem))
            	{
            		/* This data item doesn't belong to this data selection and
            		 * isn't one of those currently used as a result in the parent Data Selection. Let's
            		 * see if it is a recursively dependent item of any of the data items that our
            		 * parent data selection uses in its result items. If it's not then it
            		 * is not valid here.
            		 */
            		List recursiveParentResources = getRecursiveDataItemsUsedByParentResultItems();
                	if (!recursiveParentResources.contains(dataItem))
                    	reasons.add(new Reason(dataItem, 2, 
                    			111, 
                    			"LookThroughDataSelection.InvalidResultItem.txt", null));
            	}
            }
            else
            {	
            	List nonrecursiveDataItemResources = dataItem.getResources(DataItem.class, 0);
            	List recursiveParentResources = getRecursiveDataItemsUsedByParentResultItems();
            	
            	for(Iterator itnrdir = nonrecursiveDataItemResources.iterator(); itnrdir.hasNext();)
            	{
            		DataItem diResource = (DataItem)itnrdir.next();
            		if (!dataItems.contains(diResource))
            		{
                		if (!parentResultItems.contains(diResource))
                		{
                    		/* There is one more chance that this data item is considered valid: 
                    		 * if this resource is used by one of the result items in the parent 
                    		 * data selection. */
                    		if (!recursiveParentResources.contains(diResource))
                            	reasons.add(new Reason(diResource, 2, 
                            			111, 
                            			"LookThroughDataSelection.InvalidResultItem.txt", null));
                		}
            		}
            	}
            }
        }
        return reasons;
    }

    /**
     * Adds a list of DataItems to the look through data selection result items.
     *
     * @param dataItems
     * @param role
     * @throws IllegalArgumentException If the resultItems list is null.
     */
    public void addResultItems(List dataItems, Role role)
            throws MetadataException
    {
        if (dataItems == null)
        {
            throw new IllegalArgumentException(
                    IQMetadataResourceBundle.getStringResource(
                        "LookThroughDataSelectionNullList.txt"));
        }
        super.addResultItems(dataItems, role);
    }

    /**
     * Replace the result item list with the list of passed-in dataItems.
     *
     * @param dataItems the List of DataItems to use for the DataSelections result items.
     * @throws IllegalArgumentException If the resultItems list is null.
     */
    public void setResultItems(List dataItems)
            throws MetadataException
    {
        if (dataItems == null)
        {
            throw new IllegalArgumentException(
                    IQMetadataResourceBundle.getStringResource(
                        "LookThroughDataSelectionNullList.txt"));
        }
        super.setResultItems(dataItems);
    }

    /**
     * Insert a dataItem at the given position in the result items.
     *
     * @param dataItem The data item to be inserted in the result collection.
     * @param role The role of the result data item (dimension | measure).
     * @param index The index of where to insert the dataItem.
     * @throws IllegalArgumentException If the resultItem is null.
     */
    public void insertResultItemsAt(DataItem dataItem, Role role, int index)
            throws MetadataException
    {
        if (dataItem == null)
        {
            throw new IllegalArgumentException(
                    IQMetadataResourceBundle.getStringResource(
                        "LookThroughDataSelectionNullDataItem.txt"));
        }
        super.insertResultItemsAt(dataItem, role, index);
    }

    /**
     * Insert a selected item at a certain position in the List of result items.
     * 
     * @param dataItem The selected item to insert.
     * @param index The index of where to insert the select item.
     * @throws IllegalArgumentException If the selected item is null.
     */
    public void insertSelectedItemAt(SelectedItem dataItem, int index)
            throws MetadataException
    {
        if (dataItem == null)
        {
            throw new IllegalArgumentException(
                    IQMetadataResourceBundle.getStringResource(
                        "LookThroughDataSelectionNullDataItem.txt"));
        }
        super.insertSelectedItemAt(dataItem, index);
    }
    
    /**
     * Returns an aggregate EntityInterface from the parent business model (if it exists)
     * and the EntityImpl that is contained in the LookThroughDataSelection.
     * 
     * @return EntityInterface
     * @see com.ralnoro.entities.EntityInterface
     */
    public EntityInterface getEntity()
    {
        if(aggregateEntity == null)
            aggregateEntity = new AggregateEntity();

        // Remove all the entities from the aggregate entity
        //  This is instead of creating a new one every time to decrease the number
        //  of listeners on the list of EntityImpls.
        Map oldEntities = aggregateEntity.getEntities();
        Set keys = oldEntities.keySet();
        Object[] keyArray = keys.toArray();
        for(int index=0; index<keyArray.length; index++)
            aggregateEntity.removeEntity((EntityInterface) keyArray[index]);

        // Add this data selection's entity, then the parent's
        aggregateEntity.addEntity(super.getEntity(), this.getID());
        if(getParentDS() != null)
        {
            aggregateEntity.addEntity(getParentDS().getEntity(), getParentDS().getID());
        }

        // Return the new entity
        return aggregateEntity.getEntityInterface();
    }

    /** This returns the non inherited entity from the local parent chain.
     * 
     *  @return The EntityInterface for the localModel.
     *  @see com.ralnoro.entities.EntityInterface
     */
    public EntityInterface getNonInheritedEntity()
    {
        return super.getInternalEntity();
    }


    /**
     * Answer the PromptValues of this data selection combined with those of the parent DS.
     *
     * @return The combined PromptValues.
     * @see com.ralnoro.prompts.PromptValuesInterface
     */
    public PromptValuesInterface getPromptValues()
    {
        return getPromptValues(true);
    }

    /**
     * Answer the PromptValues of this data selection. When recursive, a new PromptValues
     * is returned that delegates to the parent DS's prompt values (if there is a parent)
     * and to the local ones.
     *
     * @param recursive  whether to also include the prompt values from the parent.
     * @return The PromptValues.
     * @see com.ralnoro.prompts.PromptValuesInterface
     */
    public PromptValuesInterface getPromptValues(boolean recursive)
    {
        PromptValuesInterface values = super.getPromptValues();

        if(recursive)
        {
            PromptValuesInterface allValues = new PromptValues(new PromptGroup());

            if(getParentDS() != null)
                allValues.addPromptValuesDelegate(getParentDS().getPromptValues());
            allValues.addPromptValuesDelegate(values);

            values = allValues;
        }
        
        return values;
    }
    
    /** Answer the list of prompts used in the pre-filters.  This is an empty list. */
    protected List getPromptsInPrefilters()
    {
        return new ArrayList();
    }

    /** Answer a List of the parameterized stored processes wrapped or used
     *  by this LookThroughDataSelection ds. 
     * 
     *  @return List A List containing the stored processes used by this ds.
     */
    protected List getParameterizedStoredProcesses()
    {
        return getObjects(false, RunStoredProcess.class);
    }

    /**
     * Compute the effective sort order precedence to use. This method checks for a local set of sort order precedence,
     * otherwise it uses the one inherited from the parent.
     * @return List the effective sort order
     */
    public List getEffectiveSortOrderPrecedence()
    {
    	// Let's see if the parent has sort order precedence set
		List sortOrder = getLookThroughSortOrderPrecedence();
		return getEffectiveSortOrderPrecedence(sortOrder);
    }
    
    /**
     * Figure out the base list of SortOrderPrecedence that this business item
     * will inherit. 
     * @return List The list of sortOrderingPrecedence items
     */
	private List getLookThroughSortOrderPrecedence() {
		List sortOrder = null;
    	if (sortOrderPrecedenceModified)
    	{
    		// The sort order precedence has been specifically changed for the LTDS
    		sortOrder = super.getSortOrderPrecedence();
    	}
    	else
    	{
    		DataSelection ds = getParentDS();
    		// If a parent is a LTDS then use the parent LTDS sort order precedence (recursive)
    		if (ds instanceof LookThroughDataSelectionImpl)
    			sortOrder = ((LookThroughDataSelectionImpl)ds).getLookThroughSortOrderPrecedence();
    		else
    			// Otherwise get what the parent is saying
    			sortOrder = getParentDS().getSortOrderPrecedence();
    	}
		return sortOrder;
	}

	/**
     * sets the List of terms guiding how a query will be sorted.
     *
     * @param sortOrderPrecedence List - the List of BusinessQueryTerms in sortOrderPrecedence.
     * @exception MetadataException If the sort order wouldn't be allowed
     */
    public void setSortOrderPrecedence(List sortOrderPrecedence)
            throws MetadataException
    {
        boolean savedFlag = sortOrderPrecedenceModified; // init
        try
        {
            sortOrderPrecedenceModified = true;
            super.setSortOrderPrecedence(sortOrderPrecedence);
            return;
        }
        catch (MetadataException e)
        {
            sortOrderPrecedenceModified = savedFlag;
            throw e;
        }
    }

    /** Reset the sort order precedence of this look through data selection to that of parent
     *  data selection.
     */
    public void resetSortOrderPrecedence() throws MetadataException
    {
    	sortOrderPrecedenceModified = false;
        fireChangeEvent("The sort order list has changed");
    }

    /** Answer if the sort order precedence has been modified since the Model was created successfully vs not.
     * 
     *  @return true if the sort order precedence has been modified since the Model
     *               was created successfully vs. not.
     */
    public boolean isSortOrderPrecedenceModified()
    {
        return sortOrderPrecedenceModified;
    }

    /** Reset the solve order precedence of this look through data selection.
     *  Does nothing.
     */
    public void resetSolveOrderPrecedence() throws MetadataException
    {
        // Nothing to reset for a look through data selection
    }

    /** Answer if the solve order precedence has been modified since
     *  the model was created successfully vs not. ALWAYS FALSE for look through
     *
     *  @return false.
     */
    public boolean isSolveOrderPrecedenceModified()
    {
        return false;
    }

    /** When the LTDS's parent changes, relay the relevant change events to
     *  the listeners of this LTDS.
     * 
     *  @param event The PropertyChange event that describes what has changed.
     *  @see java.beans.PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        Object objThatChanged = event.getSource();

        // Determine if this is the parent DataSelection being changed
        if (objThatChanged != null && objThatChanged instanceof DataSelection)
        {
            String propertyName = event.getPropertyName();

            // If the parent's definition changed, notify listeners of the same thing.
            if (propertyName.equals(
                    "The query's definition has changed and may cause different resultset results since prior to the definition change."))
            {
                // Relay the definition change event.
                super.fireChangeEvent(propertyName);
            }
            else if (propertyName == "child business model added" ||
                    propertyName == "child business model removed")
            {
                aggregateEntity = null;
                super.fireChangeEvent(propertyName);
            }
        }
        else
            super.propertyChange(event);
    }

    /** Each business model has a specific Model's definition element name which
     *  is used when persisting the business model.  This method always returns
     *  "LookThroughDataSelection".
     * 
     *   @return The resource name of this kind of BusinessModel .
     */
    protected String getDefinitionElementName()
    {
        return ELEMENT_LOOK_THROUGH_DATA_SELECTION;
    }

    /**
     * Consume any attributes within the DOM element.
     * 
     *  @param attrsProvider The AttrsProvider associated with the DOM element.
     */
    public void consumeAttributes(AttributesProvider attrsProvider)
            throws SAXException
    {
        // DataSelectionImpl 
        super.consumeAttributes(attrsProvider);

        // Following LookThroughDataSelectionImpl Attributes
        totalModeModified = attrsProvider.consumeBooleanAttr("totalModeModified", false);
        emptyDataFormatModified = attrsProvider.consumeBooleanAttr("emptyDataFormatModified", false);
        sortOrderPrecedenceModified = attrsProvider.consumeBooleanAttr(
                                         "sortOrderPrecedenceModified", false);
    }

    /**
     * Consume all the related objects held by the RelatedObjectListsHolder.
     * @param riHolder Consume any related objects.
     */
    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder)
            throws SAXException
    {
        // DataSelectionImpl 
        super.consumeRelatedObjects(riHolder);

        // Following LookThroughDataSelectionImpl subelements (related items)

        // OverriddenQueryProperties
        OverriddenQueryProperties tempQueryProperties =
                (OverriddenQueryProperties) riHolder.consumeObject("OverriddenQueryProps");

        if (tempQueryProperties != null)
        {
            overriddenQueryProperties = tempQueryProperties;
        }

    }

    /**
     * Persist the business model itself, including the flags of what has been
     * modified from the parent and the overridden query properties.
     *
     * @param thisElement The element that is this concrete LookThroughDataSelectionImpl's XML persistence.
     * @param writingContext The WritingContext that contains the DOM storage information
     *    as well as the objects to relate together.
     * @exception MetadataException thrown if an error occurs during writing of this or super class.
     *
     * @see #consumeAttributes(AttributesProvider)
     */
    public void writeDefinition(Element thisElement,
            WritingContext writingContext)
            throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);

        if (emptyDataFormatModified)
            setBooleanAttr(thisElement, "emptyDataFormatModified",
                    emptyDataFormatModified);
        else
            removeAttr(thisElement, "emptyDataFormat");

        if (totalModeModified)
            setBooleanAttr(thisElement, "totalModeModified", totalModeModified);
        else
            removeAttr(thisElement, "totalMode");

        if (sortOrderPrecedenceModified)
        {
            // Only write down sortOrderPrecedenceModified when true.
            setBooleanAttr(thisElement, "sortOrderPrecedenceModified",
                    sortOrderPrecedenceModified);
        }
        else
        {
            // The sort order precedence is the parent's, so don't keep a local copy.
            removeSubelement(thisElement, "SortOrderPrecedence");
        }

        // Overridden query props (written out if not empty)
        if (overriddenQueryProperties.containsPersistableValues())
        {
            writeRelatedObject(overriddenQueryProperties, thisElement,
                    writingContext, "OverriddenQueryProps");
        }
    }
    
    /** Create a new LookThroughDataSelection for the passed in Element.
     *
     *  @param session The session of the user who is creating the BusinessModelImpl.
     *  @param iqService The IntelligentQueryMetadataService to use when resolving names.
     *  @param ltdsElement The XML element containing all the information to read in.
     *  @param reuseModels The models to reuse while reading.
     *  @return A new LookThroughDataSelection
     *  @throws MetadataException if the element could not be read.
     */
    public static LookThroughDataSelection readInNewLookThroughDataSelection(
            SessionContextInterface session,
            IntelligentQueryMetadataServiceInterface iqService,
            Element ltdsElement, Map reuseModels)
            throws MetadataException
    {
        // Create a new LookThroughDataSelectionImpl
        LookThroughDataSelectionImpl outLTDS =
                new LookThroughDataSelectionImpl(session, iqService);
        // Read in the LookThroughDataSelectionImpl from the element.
        ModelVersion ver = getModelVersionAttr(ltdsElement, "ver");
        boolean v2XML = outLTDS.checkModelVersion(ver);
        if (v2XML)
        {
            ReadingContextV2 readingContext = new ReadingContextV2(outLTDS);
            readingContext.setModelsToReuse(reuseModels);
            outLTDS.readV2(ltdsElement, readingContext);
        }
        else
        {
            DataSelectionReadingContext readingContext =
                    new DataSelectionReadingContext(outLTDS, reuseModels);
            outLTDS.readV1(ltdsElement, readingContext);
        }
        return outLTDS;
    }

    /** Read in the definition of this look through data selection from the passed in Element.
     *
     *  @param bqElement The XML to read in.
     *  @param rContext The ReadingContext that contains the DOM storage information.
     *  @throws MetadataException if the element could not be read.
     */
    protected void readDefinitionV1(Element bqElement, ReadingContext rContext)
            throws MetadataException
    {
        super.readDefinitionV1(bqElement, rContext);
        
        // Get all the attributes of the element.
        emptyDataFormatModified = getBooleanAttr(bqElement, "emptyDataFormatModified", false);
        sortOrderPrecedenceModified = getBooleanAttr(bqElement, "sortOrderPrecedenceModified", false);
    }

    /** Get the value of a property and set it in the overridden Query Properties.
     *
     *  @param element The XML element that may or may not contain the attrs Name/value of
     *                 the query property.
     *  @param property The query property.
     *  @throws MetadataException If an error occurs while reading the property.
     */
    protected void getAndSetPropertyValue(Element element,
        BusinessQueryProperty property)
            throws MetadataException
    {
            // Only properties present in the element are stored in the overriddenQueryProps.
            String attr = getAttr(element, property.getPersistentForm());
            if(attr != null)
            {
                boolean bool = getBooleanAttr(element, property.getPersistentForm(), false);
                overriddenQueryProperties.set(property, bool);
            }
    }

	/**
	 * Answer the reasons why this data selection is not valid, including those
	 * of its result items.
	 * @return List of reasons
	 */
	public List getReasonsNotValid()
	{
		List reasons = super.getReasonsNotValid();
		List allResultItems = getResultItems();
		reasons.addAll(reasonsNotValidToUseAsResultItems(allResultItems));

		return reasons;
	}
	
	 /** Answer the currently valid cascade rules that exist for this DS. This method 
	 *  calls the parent getCascadeRuleSet() and then does some modifications.
	 * 
	 *  @return The cascade rules used at model level
     * @throws MetadataException 
	 */
	public CascadeRuleSet getCascadeRuleSet() 
	throws MetadataException
	{
		CascadeRuleSet ruleSet = super.getCascadeRuleSet();
		/* Now correct the parent rule set, using the prompt values
         *  in the LTDS, excluding what comes from its parent.
         */
        PromptValuesInterface promptValues = getPromptValues(false);
        PromptValuesInterface parentPromptValues = getParentDS().getPromptValues();
        List ltdsPrompts = promptValues.getPromptGroup().getPromptDefinitions(true);
		for (Iterator ltdsPromptIter = ltdsPrompts.iterator(); ltdsPromptIter.hasNext(); ) 
		{			
			PromptDefinitionInterface ltdsPrompt = (PromptDefinitionInterface) ltdsPromptIter.next();
			CascadeRule rule = ruleSet.getRuleBasedOn(ltdsPrompt,promptValues);
			if (rule != null)
				addCascadeDependencies((CascadeRuleImpl)rule, parentPromptValues);
			else
			{
				// Make a rule with ltdsPrompt and all parent's dependent items
				rule = new CascadeRuleImpl(new CascadeRuleItemImpl(ltdsPrompt,promptValues));
				addCascadeDependencies((CascadeRuleImpl)rule,parentPromptValues);
                ((CascadeRuleSetImpl)ruleSet).addCascade(rule);
			}
		}

        return ruleSet;
	}
	
	/**
	 * Adds the prompts of promptValues as dependent items of the rule, and all the
	 * effective filters whose prompts are based on one of them as dependent filters.
	 * @param rule
	 * @param promptValues
	 */
	private void addCascadeDependencies(CascadeRuleImpl rule, PromptValuesInterface promptValues)
	{
        List filters = getEffectiveFilters();
        List pds = promptValues.getPromptGroup().getPromptDefinitions(true);
        for (Iterator pdIter = pds.iterator(); pdIter.hasNext(); )
        {
        	PromptDefinitionInterface pd = (PromptDefinitionInterface)pdIter.next();
			if (!rule.hasDependentItemFor(pd, promptValues))
				rule.addDependentItem(new CascadeRuleItemImpl(pd, promptValues));
			for (Iterator filterIter = filters.iterator(); filterIter.hasNext(); )
			{
				FilterItem filter = (FilterItem)filterIter.next();
				List businessPrompts = filter.getPrompts(65535);
				int nbPrompts = businessPrompts.size();
				if( nbPrompts > 0)
				{
					for (int i = 0; i < nbPrompts; i++) 
					{
						Prompt bprompt = (Prompt)businessPrompts.get(i);
                        if (bprompt.getPromptDefinition().equals(pd))
						{
							if (!rule.containsDependentFilter(filter))
								rule.addDependentFilter(filter);	
						}
					}
				}	
            }
        }
    }
}
