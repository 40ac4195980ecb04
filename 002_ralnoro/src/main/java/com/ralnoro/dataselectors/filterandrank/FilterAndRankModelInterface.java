package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.util.ChainedException;

import java.beans.PropertyChangeListener;
import java.util.Locale;

/**
 *
 * Allows to create, manipulate, and apply filter and rank business steps to an
 * {@link OLAPDataSetInterface}, using a user interface.
 *
 * This model is used by
 * {@link FilterAndRankDialogInterface#FILTER_AND_RANK_MODEL}. Corresponding
 * <code>FilterAndRankModelViewImpl</code> expects the following JavaBeans:
 *
 *      * <code>FilterAndRankBusinessQuery</code> - be a valid business query for
 * filter and rank
 *     <ul>
 *     <li><code>FilterAndRankTupleElement</code> - be used as tuple element within business query
 *     </ul>
 *
 *
 *
 */
@SASScope("ALL")
public interface FilterAndRankModelInterface {
    /**
     * Gets a filtered business query object that is being business-step-aware of filter and rank business steps..
     * @return a <code>QueryInterface</code> object.
     */
    public Object getBusinessQuery();

    /**
     * Gets a <code>TupleElementInterface</code> object.
     * @return a <code>TupleElementInterface</code> object.
     */
    public TupleElementInterface getTupleElement();


    /**
     * Gets a <code>FilterAxisEnum</code> object that tells whether this filter
     * should be applied to columns or rows on a resulting OLAP view.
     *
     * @return a <code>FilterAxisEnum</code> object with a predefined value.
     */
    public FilterAxisEnum getFilterAxis() throws OLAPException;

    /**
     * Gets a <code>String/code> that tells what is the label of the item to which the filter(rank)
     * is applied to	
     * @return a string with a label.
     */

    public String getTupleElementLabel();


    /**
     * Gets a filter or rank step if any is defined for the given filter axis.
     * 
     * @param axis the filter axis to get a step for.
     *
     * @return a business step associated with the given filter axis, null if no step defined for the given axis.
     */
    public Object getStep(FilterAxisEnum axis);

    /**
     * Returns the SQL text for the step associated with the filter axis given.
     * @param axis <code>FilterAxisEnum</code> object on which the filter or rank is applied.
     * @param locale <code>Locale</code> object used to translate localized step text.
     * @return a SQL string for this filter or rank step.
     */
    public String getStepText(FilterAxisEnum axis, Locale locale);

    /**
     * Sets a business step within this filter-and-rank model for the defined filter axis.
     * This step can be either filter or rank step (in any case object should implement <code>BusinessStep</code> interface).
     *
     * If a step for the filter axis already set, it will be replaced with a new one, otherwise added.
     * If this step already present in the model, no action is performed.
     * @param step an object implementing BusinessStep interface.
     * @param axis {@link FilterAxisEnum}
     * @return <code>true</code> if not already present and set. Not changed any state otherwise.
     */
    public boolean setStep(Object step, FilterAxisEnum axis);

    /**
     * Clears a business step, if any, within this filter-and-rank model for the defined filter axis.
     * 
     * @param axis for which step should be set. 
     * @return <code>true</code> if set removed. Otherwise if the step already removed , no action is performed.
     * @see #clearAllSteps() 
     */
    public boolean clearStep(FilterAxisEnum axis);

    /**
     * Clears all business steps within this filter-and-rank model for both axis.
     * Equivalent to
     * <code>clearStep(FilterAxisEnum.COLUMNS);
     * clearStep(FilterAxisEnum.ROWS);
     * </code>
     * @return <code>true</code> if test and step1 or step2 are not null.
     * @see #clearStep(FilterAxisEnum)
     */
    public boolean clearAllSteps();

    /**
     * Creates a step for filter purposes that can be set to this model.
     * @param operator {@link FilterOperatorEnum} to use.
     * @param filterValue filter value to associate with the specified {@link FilterOperatorEnum}.
     * @return <code>null</code> if <code>operator</code> is null 
     * or <code>filterValue</code> is null.
     */
    public Object createFilterStep(FilterOperatorEnum operator, String filterValue);

    /**
     * Creates a step for rank purposes that can be set to this model.
     * @param rankOrder {@link RankOrderEnum} to use.
     * @param value number of top or bottom members.
     * @param includeTies whether to include ties or not.
     * @param type {@link RankTypeEnum} to use. 
     * @return <code>null</code> if <code>rankOrder</code> is null
     * or <code>type</code> is null. Returns rank step otherwise.
     */
    public Object createRankStep(RankOrderEnum rankOrder, int value, boolean includeTies, RankTypeEnum type);


    /**
     * Applies filter and rank to underlying query and reruns this query execution.
     * @return true if successful, otherwise execution exception will be thrown.
     * @throws ChainedException is process fails.
     */
    public boolean applyChanges()
            throws ChainedException;

    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     * @param listener  The PropertyChangeListener to be added.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered for all properties.
     * @param listener The PropertyChangeListener to be removed.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);


}
