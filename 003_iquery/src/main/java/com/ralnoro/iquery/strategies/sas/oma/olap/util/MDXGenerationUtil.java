package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataretrieval.convenience.ByGroupCreator;
import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.dataservices.IQDataServices;
import com.ralnoro.iquery.dataservices.IQDataServicesFactory;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.LookThroughDataSelection;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.BaseFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.expr.OLAPResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.olap.BaseFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression_Between;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.MemberTuple;
import com.ralnoro.iquery.metadata.expr.olap.SlicerFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterFirstLastPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNParallelPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeRangeFilterExpression;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.Member;
import com.ralnoro.iquery.metadata.physical.olap.AllLevel;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.MDXGeneration;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.DataBasedFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.MemberFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.StepManager;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.iquery.util.impl.OLAPServerUtilities;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Random;

/**
 * The MDX Generation Utilities class provides static methods to execute common
 * MDX generation tasks during generation.
 *
 */
public class MDXGenerationUtil {

	/**
	 * The line separator depends on the platform, so the generated MDX text differs between
	 * systems. The MDX parsing is not affected.
	 */
	public static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	public static final String LEFT_PARENTHESIS = "( "; //$NON-NLS-1$
	public static final String RIGHT_PARENTHESIS = " )"; //$NON-NLS-1$
	/**
	 * The trailing space is part of the constant, so appended text follows "} " directly.
	 */
	public static final String MDX_LEFT_BRACKET = "{ "; //$NON-NLS-1$
	public static final String MDX_RIGHT_BRACKET = "} "; //$NON-NLS-1$
	public static final String MDX_RIGHT_SET_SEPERATOR = "]"; //$NON-NLS-1$
	public static final String MDX_LEFT_SET_SEPERATOR = "["; //$NON-NLS-1$
	public static final String TABOVER = "     "; //$NON-NLS-1$
	public static final String XJOIN = "CROSSJOIN"; //$NON-NLS-1$
	public final static String MEMBER = ".MEMBERS"; //$NON-NLS-1$


	// IQ Properties used for finding the default Constructor Behavior
	public static final String DEFAULT_CONSTRUCTOR_BEHAVIOR = "DEFAULT_CONSTRUCTOR_BEHAVIOR"; //$NON-NLS-1$
	public static final String IQ_INTERNAL_GENERATION = "GENERATION"; //$NON-NLS-1$
	public static final String IQ_IGNORE_STATE_OF_ISESSION = "IGNOREISESSION"; //$NON-NLS-1$

	// Constants used to determine the type of sort
	public static final String DataItemSort = "DataItemSort"; //$NON-NLS-1$
	public static final String BusinessQuerySort = "BusinessQuerySort"; //$NON-NLS-1$



    /**
     * Wraps the clause in a set together with the total label of the
     * drill-down filter when that filter has a total.
     */
    public static String addAllMemberToAddParents(DataItem resultItem, String clause, OLAPValues olapValues)
    {
      // Example: total label "T" and clause "C" give "{{T},C}". An empty or null label leaves the
      // clause unchanged.
      StringBuilder allDataItem = new StringBuilder(500);
      if (olapValues.doesFilterDDLHaveTotal(resultItem)) {
          String allDataItemLabel = olapValues.getAllTotalLabelForDDL(resultItem);
          if ((allDataItemLabel != null) && (allDataItemLabel.length() > 0)) {
              allDataItem.append("{{").append(allDataItemLabel).append("},").append(clause).append("}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          } else {
        	  allDataItem.append(clause);
        	  }
      }
      else {
    	  allDataItem.append(clause);
    	  }
      return allDataItem.toString();
    }

	 /**
		 * Goes through the string value passed in and replaces each single quote
		 * with two single quotes.
		 *
		 * @param input
		 *            - The string to be repaired
		 * @return String
		 */
		public static String repairQuotes(final String input) {
			// MDX text is placed inside single-quoted definitions, so each quote is doubled.
			// Example: "it's" becomes "it''s". input must not be null.
			String returnValue = input;
			final String single_quote = "'"; //$NON-NLS-1$

			if (input.indexOf(single_quote) > -1) {
				returnValue = input.replace(single_quote, "''"); //$NON-NLS-1$
			}

			return returnValue;
		}

		/**
		 * This method adds an array of items to the provided list
		 * @param addedToList List to be added to
		 * @param addingList ListToAdd
		 */
		public static void addToList(final List addedToList, final List addingList) {
			// A null or empty list is ignored. addedToList must not be null.
			if ((addingList != null) && (addingList.size() > 0)) {
				addedToList.addAll(addingList);
			}
		}

		 /**
		 * This method will determine whether to debug a statement
		 *
		 * @param message
		 *            String message to be placed on the debug logger
		 * @param thisClass
		 *            Class calling method
		 */
		public static void applyDebugStatement(final String message,
				final Class thisClass) {
			// The check skips the logging call when debug is off.
			if (Logger.isDebugEnabled(thisClass)) {
				Logger.debug(message, thisClass);
			}
		}

		/*
		 * If the MemberFilterExpression "isIncludeAllDescendents" property is
		 * true the expression needs to be changed, for example: From: [members
		 * in this list] To: Descentants([members in this list])
		 */
		public static String applyFilterAttributes(String value,
				MemberTuple memberTuple) {
			// The result always starts with a line separator. Example: "{A}" with descendants
			// included gives "<newline>Descendants({A})".
			StringBuilder valueWithAttributes = new StringBuilder();

			if (memberTuple.isIncludeAllDescendents()) {// The value needs to be
														// fixed for the
														// Includealldescendants
														// attribute
				valueWithAttributes.append(NEWLINE)
						.append("Descendants(").append(value).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				valueWithAttributes.append(NEWLINE).append(value);
			}

			return valueWithAttributes.toString();
		}

		/**
		 * Checks to see if the two lists of objects provided are different 1. Check
		 * to see if they are the same size. 2. If one is a string all are compared
		 * as strings using toString() 3. If one is not a string then just compare
		 * the classes.
		 *
		 * @param input1
		 *            List
		 * @param input2
		 *            List
		 * @return boolean
		 */
		public static boolean areListsDifferent(final List input1, final List input2) {
			// Two empty lists are equal, and lists of different sizes are different.
			boolean isDifferent = false;

			if ((input1.size() == 0) && (input2.size() == 0)) {
				return isDifferent;
			}

			if (input1.size() == input2.size()) {

				final Iterator iterator = input1.iterator();
				int count = 0;
				while (iterator.hasNext()) {
					final Object objectInList1 = iterator.next();
					final Object objectInList2 = input2.get(count);

					count++;
					// Strings are compared ignoring case. Any other pair is compared only by
					// class. Example: ["a", 1] and ["A", 2] are not different. A null element
					// raises NullPointerException.
					if ((objectInList1 instanceof String)
							&& (objectInList2 instanceof String)) {

						if (!objectInList1.toString().equalsIgnoreCase(
								objectInList2.toString())) {
							isDifferent = true;
							break;
						}

					} else {
						if (!objectInList1.getClass().equals(
								objectInList2.getClass())) {
							isDifferent = true;
							break;
						}

					}
				}
			} else {
				isDifferent = true;
			}

			return isDifferent;
		}
		protected static boolean BooleanObjectValue(final Object value){
			// Only an object equal to Boolean.TRUE gives true. value must not be null.
			if (value.equals(Boolean.TRUE)) {
				return true;
			} else {
				return false;
			}
		}
		protected static Boolean BooleanStringValueOf(final  String value){
			// Only "true", in any case, gives TRUE. Any other text gives FALSE, and null raises
			// NullPointerException.
			if (value.equalsIgnoreCase("true")){ //$NON-NLS-1$
				return Boolean.TRUE;
			}

			 return Boolean.FALSE;
		}
		protected static Boolean BooleanValue(final boolean value){
			if (value){
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
	/**
	 * Builds an As clause for a filter whose DataItem is no longer present on
	 * the query, producing the As clause from the FilterItem itself.
	 *
	 * @param filter
	 *            FilterItem
	 * @param filterDataItem
	 *            DataItem
	 * @param model
	 *            DataSelection
	 * @param olapValues
	 *            OLAPValues
	 * @return String
	 * @throws GenerationException
	 */
	public static String buildAsClauseForOrphanedFilter(final FilterItem filter,
			final DataItem filterDataItem, final DataSelection model,
			final OLAPValues olapValues) throws GenerationException {
		StringBuilder asClause = new StringBuilder();

		final String coreExpression = buildMembersDefinition(filterDataItem,
				olapValues, model);
		final ExpressionInterface filterExpression = filter.getExpression();
		final StepInterface step = generateStepsForFilterExpression(filterExpression);

		// A filter expression that yields no step (any type not handled by
		// generateStepsForFilterExpression) leaves the members definition as the whole As clause.
		if (step == null) {
			return coreExpression;// If coreExpression IS the As Clause to begin
									// with.
		}

		String filterId = ""; //$NON-NLS-1$
		try {
			// rethrowAsGenerationException always throws, so an invalid ID never reaches the code
			// below.
			filterId = filter.getID();
		} catch (InvalidIDException iE) {
			final Object[] msgArgs2 = new Object[1];
			msgArgs2[0] = IQDataServicesResourceBundle
					.getStringResource("DataServices.UnknownDataItemID.Message.txt"); // Get exception message//$NON-NLS-1$
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(2,
					msgArgs2);
			Logger.error(filter.toString(), MDXGenerationUtil.class);
			rethrowAsGenerationException(msF, iE);
		}
		if (filterId == null) {
			final Object[] msgArgs2 = new Object[1];
			msgArgs2[0] = IQDataServicesResourceBundle
					.getStringResource("DataServices.UnknownDataItemID.Message.txt"); // Get exception message//$NON-NLS-1$
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(2,
					msgArgs2);
			Logger.error(filter.toString(), MDXGenerationUtil.class);
			throw new GenerationException(msF);
		}

		// The ByGroup check applies only to member filters with a non-empty ID. Every other filter
		// counts as not ByGroup.
		boolean isOldByGroup = false;
		if ((filterExpression instanceof MemberFilterExpression)
				&& filterId.length() > 0) {

			isOldByGroup = isOldByGroupExpression(filterExpression, model,
					filterId, filter);
		}

		// A member step is accepted only for slicer filters or old ByGroup member filters. Any
		// other member filter is rejected with a GenerationException.
		if (step instanceof DataItemMemberFilter) {
			if (!((filterExpression instanceof SlicerFilterExpression))
					&& !isOldByGroup) {
				throw new GenerationException(IQDataServicesResourceBundle
						.getStringResource("MDXGenerationUtilBadMemFilter.txt")); //$NON-NLS-1$
			}

			asClause.append(MemberFilter.getMDXExpression(model, coreExpression,
					(DataItemMemberFilter) step));

		} else if (step instanceof DataItemDataBasedFilter) {
			// A data-based step produces "{ FILTER({core}, <condition>) }". The closing ") }" is
			// appended after DataBasedFilter returns its text.
			final StringBuilder filterExp = new StringBuilder();
			filterExp.append(" { FILTER({").append(coreExpression).append("}, "); //$NON-NLS-1$ //$NON-NLS-2$
			asClause.append(
					DataBasedFilter.getMDXExpression(model, filterExp
							.toString(), (DataItemDataBasedFilter) step,
							olapValues)).append(") }"); //$NON-NLS-1$
		} else if (step instanceof CompoundStep) {
			// A compound step is rendered by a StepManager that is given the OLAPValues. Any other
			// step type leaves the As clause empty, and an empty string is returned.
			final StepManager manager = new StepManager((CompoundStep) step);
			manager.setOLAPValue(olapValues);
			asClause.append(manager.generateMDX(model, coreExpression));
		}

		if (Logger.isDebugEnabled(MDXGenerationUtil.class)) {
			Logger.debug("Building AS Clause for orphaned filter: " //$NON-NLS-1$
					+ asClause.toString(), MDXGenerationUtil.class);
		}

		return asClause.toString();

	}

	public static String buildCacheKey(final BusinessModel businessModel, String constructor) throws IQueryServicesException {
		String fullKey = null;

	    try {
	      // The cache key is the user name, the cube name and the filter key joined with no
	      // separator. Example: user "u", cube "C" and no qualifying filters give "uCNone".
	      final String key1 = businessModel.getSession().getUserContext().getName();
	      final String key2 = OLAPConnectionInfoUtil.getCubeName(businessModel);
	      String key3 = buildFilterKey(businessModel, constructor);
	      // When every qualifying filter label is blank, the filter key trims to empty. It is
	      // replaced here so the key always ends in a filter part.
	      if (key3.trim().length() == 0) {
	        key3 = "None"; //$NON-NLS-1$
	      }
	      fullKey = new StringBuffer().append(key1).append(key2).append(key3).toString();
	    }
	    catch (RemoteException e) {
	    	throw new IQueryServicesException(IQDataServicesResourceBundle.getStringResource("OLAPConnectionResource.badKey.txt"),  //$NON-NLS-1$
	    			  e);
	    }

	    return fullKey;
	  }



	/**
	 * This method fixes an expression for into correct MDX format
	 * @param expression ExpressionInterface
	 * @param olapValues OLAPValues
	 * @return String
	 * @throws GenerationException
	 */
	public static String buildCoreExpression(final ExpressionInterface expression,
			final OLAPValues olapValues) throws GenerationException {

		String returnValue = ""; //$NON-NLS-1$
		try {

			if (expression instanceof Measure) {

				String measureName =  null;
				measureName = ((Measure) expression).getUniqueName();

			        returnValue = measureName;
			        return returnValue;

			}


			if ((expression instanceof  ConstantExpression)
					|| (expression instanceof StringExpression)
					|| (expression instanceof Prompt)) {
				returnValue = getExpressionValue(expression, olapValues
						.getDataSelection());

			} else {

				// Every expression that is not a constant, string or prompt is cast to DataItem
				// here, so only DataItems may reach this branch.
				final MDXVariable mdxVar = (MDXVariable) olapValues.getOLAPValue(
						(DataItem) expression, OLAPItemType.MDXVARIABLE);

					if (expression instanceof DataItem) {

						final StructureOfDataItem structure = ((DataItem) expression)
								.getStructure();
						final BusinessModel model = ((DataItem) expression)
								.getBusinessModel();

						Role role = Role.COLUMN;
						if (model instanceof DataSelection) {
							role = ((DataSelection) model)
									.getResultItemRole((DataItem) expression);
						}

						if (role == null) {
							role = Role.COLUMN;
						}

						// A measure-structured DataItem built directly on a Measure returns the
						// measure's unique name followed by one space, and skips the MDX variable.
						if (structure == StructureOfDataItem.STRUCTURE_MEASURE) {
							final ExpressionInterface expr = ((DataItem) expression)
									.getExpression();
							if (expr instanceof Measure) {
								returnValue = new StringBuffer().append(
										((Measure) expr).getUniqueName()).append(
										" ").toString(); //$NON-NLS-1$

								return returnValue;
							}

						}
					}

				// An MDX variable already registered for the item supplies the label. Otherwise a
				// new variable is created and labelled with the measure caption.
				if (mdxVar != null) {

					returnValue = mdxVar.getLabel();
					return returnValue;

				}
				MDXVariable mdxVariable = new MDXVariable(olapValues.getMetadataInterface(),
						(DataItem) expression, true);
				mdxVariable.setLabel(olapValues.getMeasureCaption()); // Setting the measure for the expression
				returnValue = mdxVariable.getLabel();
			}



		}
		catch (MetadataException e){

			final Object[] msgArgs2 = new Object[1];
			msgArgs2[0] = IQDataServicesResourceBundle
					.getStringResource("MDXGenerationMeasureLevelNameException.txt"); //$NON-NLS-1$
			Logger.error(expression.toString(), MDXGenerationUtil.class);
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);
			rethrowAsGenerationException(msF, e);
		}

		return returnValue;
	}
	/**
	 * Given a list of resultItems, find the DataItems (ie. OLAPRASE, time
	 * measure or fraction of total items) that are referenced by other
	 * DataItems of the list.
	 *
	 * @param model - the DataSelection
	 * @param resultItems - list of result items to examine
	 * @return the labels of the DataItems referenced by other DataItems
	 */
	public static List buildDataItemListInOtherDataItems(
            final DataSelection model, final List resultItems) {
        // The result holds labels (Strings), not DataItems. They are the labels of composite items
        // (RASE, time measure or fraction of total) that other composite items in the list
        // reference.
        final List dataItemInDataItemsRelativeToOther = new ArrayList();
        final List dataItemInDataItems = new ArrayList();

        // FIND ALL DataItems WHICH ARE BUILT FROM OTHER RASE DAITA ITEMS
        // --------------------------------------------------------------
        // find all DataItems which are OLAPRASE of other dataItems
        // \eg. ITEM1 is define as ITEM2+ITEM3
        final ListIterator listItA = resultItems.listIterator();
        while (listItA.hasNext()) {

            Object item = listItA.next();
            ExpressionInterface expression = null;
            String label = null;
            if (item instanceof DataItem) {
                expression = ((DataItem) item).getExpression();
                label = ((DataItem) item).getLabel();
            }

			if ((expression != null)
                    && ((expression instanceof OLAPResourceAwareStringExpression)
                    || (expression instanceof TimeExpressionMeasure) || (expression instanceof FractionOfTotalExpression))) {
                dataItemInDataItems.add(label);
            }

        }

        // find all DataItems which are used in OLAPRASE
        // ---------------------------------------------
        // \eg. ITEM1 is define as ITEM2+ITEM3 and is contained in result items
        // we
        // want to find ITEM2 and ITEM3
        final ListIterator listItA1 = resultItems.listIterator();
        while (listItA1.hasNext()) {
            // find all data items which are resource of other data item
            Object item = listItA1.next();
            List dataListOfItems = null;
            if (item instanceof DataItem) {
                final ExpressionInterface expression = ((DataItem) item)
                        .getExpression();
                if (expression instanceof OLAPResourceAwareStringExpression) {
                    // A RASE does not count a reference to its own label.
                    dataListOfItems = ((DataItem) item).getResources(DataItem.class, 2);
                    final ListIterator listItAA = dataListOfItems
                            .listIterator();
                    while (listItAA.hasNext()) {
                        Object itemA = listItAA.next();
                        if ((itemA instanceof DataItem)
                                && !((DataItem) itemA).getLabel().equals(
                                        ((DataItem) item).getLabel())) {

							dataItemInDataItemsRelativeToOther.add(itemA);
						}
                    }
                }
                else if (expression instanceof TimeExpressionMeasure) {
                    // A time measure counts every DataItem it references.
                    dataListOfItems = ((DataItem) item).getResources(DataItem.class, 2);
                    final ListIterator listItAA = dataListOfItems
                            .listIterator();
                    while (listItAA.hasNext()) {
                        Object itemA = listItAA.next();
                        if (itemA instanceof DataItem) {

                            dataItemInDataItemsRelativeToOther.add(itemA);
                        }
                    }
                } else if (expression instanceof FractionOfTotalExpression) {
                	FractionOfTotalExpression fTE = (FractionOfTotalExpression) expression;
                	// A fraction of total counts only its numerator, so an item used only as the
                	// denominator is not reported.
                	dataItemInDataItemsRelativeToOther.add(fTE.getNumerator()); // only the numerator is added
                }
            }
        }

        // NOW GET THE LIST OF DataItems FOR WHICH RESULTSETS MUST BE COMPUTED
        // -------------------------------------------------------------------
        // return the intersection of both list
        // ------------------------------------
        final List dataItemThatAreContainsInOtherDataItems = new ArrayList();
        // Example: ITEM1 is defined as ITEM2+ITEM3, and ITEM2 is a time measure in the same list;
        // the result is ["ITEM2"]. Each label appears at most once.
        final ListIterator listItA2 = dataItemInDataItemsRelativeToOther
                .listIterator();
        while (listItA2.hasNext()) {
            Object item = listItA2.next();
            String label = null;
            if (item instanceof DataItem) {
                label = ((DataItem) item).getLabel();
            }
            if (dataItemInDataItems.contains(label)) {
                final int i = dataItemInDataItems.indexOf(label);
                final Object o = dataItemInDataItems.get(i);
                if (!dataItemThatAreContainsInOtherDataItems.contains(o))
                    dataItemThatAreContainsInOtherDataItems.add(o);
            }
        }

        // finalize removale of all data datastructure
        // -------------------------------------------
        dataItemInDataItems.clear();
        dataItemInDataItemsRelativeToOther.clear();

        return dataItemThatAreContainsInOtherDataItems;
    }
	//--------------------------------------------------------------

    /**
     * Given a model which contains sort criteria, return the DataItems
     * that are used in the sort criteria
     *
     * @param model - DataSelection
     * @param allSort - add also the sort criteria defined on the result items
     * @return list of DataItems used in sort
     */
	public static List buildDataItemListInSort(final DataSelection model, final boolean allSort)
	{
		// Row criteria come first, then column criteria. Nested lists are flattened, only
		// DataItems are kept, and duplicates are not removed.
		final List allDataItemInAnySort = new ArrayList();
		final List morelist = new ArrayList();
		// get in row
		ListIterator listItA = model.getSortCriteria(Role.ROW).listIterator();
		while (listItA.hasNext())
		{
			Object item = listItA.next();
			if (item instanceof DataItem) {

				allDataItemInAnySort.add((DataItem)item);
			}
			else if (item instanceof List)
			{
				morelist.addAll((List)item);
			}
		}

		// get in column
		listItA = model.getSortCriteria(Role.COLUMN).listIterator();
		while (listItA.hasNext())
		{
			Object item = listItA.next();
			if (item instanceof DataItem)
			{
				allDataItemInAnySort.add((DataItem)item);
			}
			else if (item instanceof List)
			{
				morelist.addAll((List)item);
			}
		}

		// get all in data others sort rules like data based sorting of any data items
		if (allSort)
		{
			    ListIterator listIt = model.getResultItems()
		    .listIterator();
				while (listIt.hasNext()) {
					Object item = listIt
		          .next();

					if (item instanceof DataItem) {

		        DataItem daItem = (DataItem) item;
		        morelist.addAll(daItem.getSortCriteria());

				}

			} // end while

		}

		listItA = morelist.listIterator();
		while (listItA.hasNext())
		{
			Object item = listItA.next();
			if (item instanceof DataItem) {

				allDataItemInAnySort.add((DataItem)item);
			}
		}
		return allDataItemInAnySort;
	}

	/**
     * Given a model, return all the dataItems included in filter steps.
     *
     * @param model
     *            DataSelection
     * @param allSteps
     *            boolean
     * @return List dataItemInSteps
     */

	public static List buildDataItemListInSteps(final DataSelection model,
            final boolean allSteps) {
        // Every row and column step must be a BaseFilter, because it is cast without a check. All
        // DataItems each step references are collected, and duplicates are kept.
        final List allStepInQuery = new ArrayList();
        final List dataItemInSteps = new ArrayList();

        // retrieve all steps
        // ------------------
        final List rowSteps = model.getSteps(Role.ROW);
        final List columnSteps = model.getSteps(Role.COLUMN);
        MDXGenerationUtil.addToList(allStepInQuery, rowSteps);
        MDXGenerationUtil.addToList(allStepInQuery, columnSteps);

        // retrieve all steps the DataItemName for each step
        // -------------------------------------------------
        for (final Iterator iterator = allStepInQuery.iterator(); iterator
                .hasNext();) {
            // Get each step
            // -------------
            final BaseFilter bs = (BaseFilter) iterator.next();
            final List itemContainedInStepAsResource = bs.getResources(DataItem.class, 65535);
            dataItemInSteps.addAll(itemContainedInStepAsResource);
        }

        // Without allSteps, only the query-level steps are searched.
        if (!allSteps) {
            return dataItemInSteps;
        }

        // get the items only if they're included (REF) in a step
        // ------------------------------------------------------
        ListIterator listIt = (model.getResultItems()).listIterator();
        while (listIt.hasNext()) {
            // Result items must be DataItems. Each item that has steps is added along with the
            // DataItems its steps reference.
            final DataItem resultItem = (DataItem) listIt.next();
            if (resultItem.hasSteps()) {
                final List steps = resultItem.getSteps();
                if (steps.size() > 0)
                {
                    dataItemInSteps.add(resultItem);
                    for (Iterator iterator = steps.iterator(); iterator
                            .hasNext();) {
                        final StepInterface resultStep = (StepInterface) iterator
                                .next();

                        dataItemInSteps.addAll(resultStep.getResources(DataItem.class, 65535));
                    }
                }
            }
        }

        return dataItemInSteps;
    }

	/**
	 * This method is to build the key for the OLAPConnectionCAche
	 *
	 * @param businessModel
	 *            BusinessModel
	 * @param constructor
	 *            String
	 * @return String
	 * @throws IQueryServicesException
	 */
	private static String buildFilterKey(final BusinessModel businessModel, String constructor)
			throws IQueryServicesException {
		String key3 = ""; //$NON-NLS-1$

		// Only a LookThroughDataSelection or the GENERATION constructor (compared ignoring case)
		// gets a filter-based key. Every other case is keyed "None". If the model is not a
		// LookThroughDataSelection, constructor must not be null, because equalsIgnoreCase is
		// called on it.
		if ((businessModel instanceof LookThroughDataSelection)
				|| (constructor.equalsIgnoreCase(IQ_INTERNAL_GENERATION))) {
			DataSelection model = null;

				if (businessModel instanceof DataSelection) {
					model = (DataSelection) businessModel;
					// byGroup Filters should only be used as keys.
					List filterKeyList = new ArrayList();
					for (final Iterator filterIt = model.getEffectiveFilters()
							.iterator(); filterIt.hasNext();) {
						// Get the filterItemDefinition
						// ----------------
						final FilterItem filterItemDefinition = (FilterItem) filterIt
								.next();

						// Make sure the expression is a valid one that can be
						// processed
						// -----------------------------------------
						final ExpressionInterface filterExpression = getRealEffectiveFilter(
								filterItemDefinition, model);

						// Check the filterExpression of an extended filter for
						// time expressions.
						// --------------------------------------------------------------------------------------
						if ((filterExpression instanceof TimeFilterNParallelPeriodsExpression)
								|| (filterExpression instanceof TimeFilterNPeriodsExpression)
								|| (filterExpression instanceof TimeFilterFirstLastPeriodsExpression)
								|| (filterExpression instanceof TimeRangeFilterExpression)
								|| (filterExpression instanceof MemberFilterExpression)) {
							// The filter is identified by its label, or by its intra-model ID when
							// the label is empty.
							String filLabel = filterItemDefinition.getLabel();
							if (filLabel.length() == 0) {
								filLabel = filterItemDefinition.getIntraModelID();
							}
							filterKeyList.add(filLabel);
						}
					}

					// Labels are joined with no separator, so the key depends on the order of the
					// effective filters. Example: labels F1 and F2 give "F1F2", or
					// "IQINTERNALFILTERF1F2" under the GENERATION constructor.
					final ListIterator listIterator = filterKeyList.listIterator();
					final StringBuilder sb = new StringBuilder(500);
					while (listIterator.hasNext()) {
						sb.append(listIterator.next());
					}

					if ((constructor.equalsIgnoreCase(IQ_INTERNAL_GENERATION))
							&& (filterKeyList.size() > 0)) {
						key3 = new StringBuffer()
								.append(
										"IQINTERNALFILTER") //$NON-NLS-1$
								.append(sb.toString().trim()).toString();

					} else if (filterKeyList.size() > 0) {
						key3 = sb.toString().trim();
					} else {
						key3 = "None"; //$NON-NLS-1$
					}

					filterKeyList = null;

				} else {
					key3 = "None"; //$NON-NLS-1$
				}

		} else {

			key3 = "None"; //$NON-NLS-1$
		}

		return key3;
	}

	/**
	 * Build a MDX on the fly expression for a given DataItem
	 *
	 * @param dataItem - The dataItem for which a MDX expression is expected
	 * @return the MDXon the fly for the DataItem
	 * @throws GenerationException
	 */
	public static String buildMDXOnFlyExpression(final DataItem dataItem)
	throws GenerationException {

		// The temporary DataSelection is disposed in the finally block on every path, including
		// early returns and thrown exceptions.
		final BusinessModel model = dataItem.getBusinessModel();
		final DataSelection ds = DataSelectionFactory.newDataSelection(model);
		try {


			// getCube is called only to fail early when the cube cannot be reached; its return
			// value is not used.
			OLAPConnectionInfoUtil.getCube(ds);  // validate connection to cube

			final ExpressionInterface expression = dataItem.getExpression();

			if (expression instanceof Dimension) {

				return getDimensionExpression((Dimension) expression, null);

			} else if (expression instanceof Hierarchy) {

				final String startingLevelName = getStartingLevel(dataItem);
				String hierarchy = null;
				final OLAPServerUtilities olapSerUtil = OLAPServerUtilities.getInstance();
				try {

					// The metadata interface obtained for the cube is released after the hierarchy
					// expression is read. This happens only when no exception is thrown.
					olapSerUtil.setOlapMetadata(ds, OLAPConnectionInfoUtil.getCubeName(ds));
					hierarchy = olapSerUtil.getHierarchyExpression(
							(Hierarchy) expression, startingLevelName);
					final MetadataInterface metaDataI = olapSerUtil.getOlapMetadata();
					BusinessQueryOLAPUtil.releaseMetadataInterface(metaDataI);

				} catch (MetadataException me) {

					// Set Exception message, put into array will be an
					// argument of the GenerationException

					final Object[] msgArgs2 = new Object[1];
					msgArgs2[0] = IQDataServicesResourceBundle
							.getStringResource("MDXGenerationUtilMetaExcHier.txt"); //$NON-NLS-1$
					Logger.error(expression.toString(),
							MDXGenerationUtil.class);

					final ArrayMessageFormatter msF = new ArrayMessageFormatter(
							2, msgArgs2);

					rethrowAsGenerationException(msF, me);

				}catch (IQueryServicesException e) { // unable to get the OLAP metadata

					final GenerationException ee = new GenerationException(e,
								IQDataServicesResourceBundle.
								getStringResource("OLAPStrategyNoMetadataI.txt"));	 //$NON-NLS-1$
					throw ee;
				}

				// A null hierarchy expression is reported as an illegal expression rather than
				// returned.
				if (null != hierarchy) {
					return hierarchy;
				} else {

					// Set Exception message, put into array will be an argument
					// of the GenerationException

					final Object[] msgArgs2 = new Object[1];
					msgArgs2[0] = IQDataServicesResourceBundle
							.getStringResource("MDXGenerationIllegalExpression.txt"); //$NON-NLS-1$
					Logger.error(expression.toString(),
							MDXGenerationUtil.class);

					final ArrayMessageFormatter msF = new ArrayMessageFormatter(
							2, msgArgs2);
					final GenerationException e = new GenerationException(msF);
					throw e;
				}

			} else if (expression instanceof Level) {

				return getLevelExpression((Level) expression);

			} else if (expression instanceof Measure) {

				return getMeasureExpression((Measure) expression);

			} else if (expression instanceof FractionOfTotalExpression) {
				// We don't support fractionoftotal expressions yet.

				// Set Exception message, put into array will be an argument of the
				// GenerationException
				final Object[] msgArgs2 = new Object[1];
				msgArgs2[0] = IQDataServicesResourceBundle.getStringResource("MDXGenerationFractionOfTotalExpression.txt"); //$NON-NLS-1$
				final ArrayMessageFormatter msF = new ArrayMessageFormatter(2,	msgArgs2);
				Logger.error(expression.toString(),	MDXGenerationUtil.class);
				final GenerationException e = new GenerationException(msF);
				throw e;
			} else if (expression instanceof ResourceAwareStringExpression) {

				// Build the text with proper MDX syntax

				final ResourceAwareStringExpression resourceExp = (ResourceAwareStringExpression) expression;

				try {

					// Each resource maps to its MDX text, and getText substitutes that text into
					// the expression. DataItem resources recurse, and each recursive call opens
					// and disposes its own DataSelection.
					final HashMap resourceToMDXMap = new HashMap();

					final List resources = resourceExp.getResources(BusinessModelResource.class, 65535);

					for (int i = 0; i < resources.size(); i++) {

						final BusinessModelResource bmaResource = (BusinessModelResource) resources.get(i);

						if (bmaResource instanceof DataItem) {

							final DataItem di = (DataItem) bmaResource;

							resourceToMDXMap.put(di, buildMDXOnFlyExpression(di));

						} else if (bmaResource instanceof Dimension) {

							final com.ralnoro.iquery.metadata.physical.Dimension physDimension =
								(com.ralnoro.iquery.metadata.physical.Dimension) bmaResource;

							final String dimName = BusinessQueryOLAPUtil
									.getPhysDimensionName(physDimension);

							resourceToMDXMap.put(physDimension, dimName);

						} else if (bmaResource instanceof Hierarchy) {

							final Hierarchy physHierarchy = (Hierarchy) bmaResource;

							final String hierName = BusinessQueryOLAPUtil
									.getPhysHierarchyName(physHierarchy);

							resourceToMDXMap.put(physHierarchy, hierName);

						} else if (bmaResource instanceof Level) {

							final Level physLevel = (Level) bmaResource;

							final String levelName = BusinessQueryOLAPUtil
									.getPhysLevelName(physLevel);

							resourceToMDXMap.put(physLevel, levelName);

						} else if (bmaResource instanceof Measure) {

							final Measure physMeasure = (Measure) bmaResource;

							final String measureName = BusinessQueryOLAPUtil
									.getPhysMeasureName(physMeasure);

							resourceToMDXMap.put(physMeasure, measureName);

						} else { // We cannot handle any other resource
							// type.

							// Set Exception message, put into array will be an
							// argument of the GenerationException
							final Object[] msgArgs2 = new Object[1];
							msgArgs2[0] = IQDataServicesResourceBundle
									.getStringResource("MDXGenerationIllegalExpression.txt"); //$NON-NLS-1$
							Logger.error(expression.toString(),
									MDXGenerationUtil.class);
							final ArrayMessageFormatter msF = new ArrayMessageFormatter(
									2, msgArgs2);
							final GenerationException e = new GenerationException(
									msF);
							throw e;
						}
					}

					return resourceExp.getText(resourceToMDXMap);

				} catch (MetadataException me) {

					ds.dispose();
					// Set Exception message, put into array will be an argument
					// of the GenerationException
					final Object[] msgArgs2 = new Object[1];
					msgArgs2[0] = IQDataServicesResourceBundle
							.getStringResource("MDXGenerationUtilMetaHFly.txt"); //$NON-NLS-1$
					Logger.error(expression.toString(),
							MDXGenerationUtil.class);

					final ArrayMessageFormatter msF = new ArrayMessageFormatter(
							2, msgArgs2);

					rethrowAsGenerationException(msF, me);
					// rethrowAsGenerationException always throws. This return exists only because
					// Java requires every path to end in a return or a throw.
					return "";
				}
			} else {

				// Any other expression type yields an empty expression
				return "";
			}

		} finally {
			ds.dispose();
		}

	}

	private static String getMeasureLabelFromCube(MetadataInterface metadataInterface) {
		final Filter filterTest = new Filter();
		String returnValue = ""; //$NON-NLS-1$
		// A null metadata interface yields an empty string. An OLAPException is logged at debug
		// level only, and the empty string is returned.
		try {
			if (metadataInterface != null) {
				 returnValue = getLocalMeasure(metadataInterface.getLocale());

			}
		} catch (OLAPException e) {
			final Object[] msgArgs2 = new Object[3];
			msgArgs2[0] = IQDataServicesResourceBundle
					.getStringResource("OLAPValuesNoMeasure.txt");
			msgArgs2[1] = filterTest.toString();
			msgArgs2[2] = e.getLocalizedMessage();
			Logger.debug(msgArgs2.toString(), OLAPValues.class);
		}
		return returnValue;
	}

	/**
	 * Build a MDX query used to execute against the cube
	 *
	 * @param resources
	 *            - Resources to be included in the MDX Query
	 * @param exprText
	 *            - String representing a expression within the MDX query
	 * @param cubeName
	 *            - Cube name
	 * @param businessModel
	 *            - model to query
	 * @return String representing the Full MDX query that will be executed
	 *         against the cube
	 * @throws GenerationException
	 */
	public static String buildMemberQuery(final List resources,
			String exprText, final String cubeName, final BusinessModel businessModel)
			throws GenerationException {
		String dimName = null;
		Measure measure = null;
		// The first Measure among the resources decides the dimension of the temporary member.
		// Later measures are ignored.
		final Iterator it = resources.iterator();
		while (it.hasNext()) {
			final Object obj = it.next();

			if (obj instanceof Measure) {
				measure = (Measure) obj;
				break;
			}
		}

		if (measure != null) {
			try {
				dimName = measure.getDimensionName();
				dimName = new StringBuffer().append(
						MDXGenerationUtil.MDX_LEFT_SET_SEPERATOR).append(
						dimName).append(MDXGenerationUtil.MDX_RIGHT_SET_SEPERATOR)
						.toString();
			} catch (MetadataException me) {
				// Set Exception message, put into array will be an argument of
				// the GenerationException
				final Object[] msgArgs2 = new Object[1];
				msgArgs2[0] = IQDataServicesResourceBundle
						.getStringResource("MDXGenerationUtilMetaExcQuery.txt"); //$NON-NLS-1$
				Logger.error(measure.toString(),
						MDXGenerationUtil.class);
				final ArrayMessageFormatter msF = new ArrayMessageFormatter(
						2, msgArgs2);

				rethrowAsGenerationException(msF, me);
			}
		} else {
			// No measure among the resources, use the measures dimension of the cube
			dimName = getLocalMeasure(businessModel, null);
		}
		// exprText is placed inside the single-quoted "as '...'" definition, so its own quotes
		// must be doubled.
		exprText = repairQuotes(exprText);

		// A random suffix gives each temporary member a distinct name. Example: dimension "[M]"
		// and random value 42 give "[M].[BIQTempMem42]".
		final String memberName = new StringBuffer().append(dimName).append(".[BIQTempMem").append( //$NON-NLS-1$
				MDXGenerationUtil.getRandom()).append("]") //$NON-NLS-1$
				.toString();

		final StringBuilder mdxExpression = new StringBuilder(
				100000);

		mdxExpression.append("Member ").append(memberName) //$NON-NLS-1$
				.append(" as '").append(exprText).append("' "); //$NON-NLS-1$ //$NON-NLS-2$

		// The bracketed dimension name, not the temporary member name, is what goes into the
		// Select set.
		return buildMemberQuery(mdxExpression.toString(), cubeName, dimName);
	}

	/**
	 * Builds an MDX query that will be run on the server.
	 *
	 * @param exprText
	 *            - String representing a expression within the MDX query
	 * @param cubeName
	 *            - Cube Name
	 * @param memberName
	 *            - Name of the member either dataItem or measure
	 * @return String representing the full MDX query
	 * @throws GenerationException
	 */
	private static String buildMemberQuery(final String exprText,
			final String cubeName, final String memberName)
			throws GenerationException {

		final StringBuilder mdx = new StringBuilder(
				1000);

		// exprText must already hold the complete WITH definition. Example: "With Member [M].[X]
		// as '1' Select {[M]} on columns From [C]".
		mdx.append("With ").append(exprText).append( //$NON-NLS-1$
				" Select ") //$NON-NLS-1$
				.append(
						new StringBuffer().append(
								"{").append( //$NON-NLS-1$
								memberName).append("}"). //$NON-NLS-1$
								toString())
								.append(" on columns From ") //$NON-NLS-1$
				.append(
						new StringBuffer().append(MDXGenerationUtil.MDX_LEFT_SET_SEPERATOR)
						.append(cubeName).append(
								MDXGenerationUtil.MDX_RIGHT_SET_SEPERATOR).toString());

		return mdx.toString();
	}

	/**
	 * Builds and MDX query to be executed by the cube
	 *
	 * @param exprText
	 *            - Expression to be included in the MDXQuery
	 * @param cubeName
	 *            - Cube to be used in the query
	 * @param memberName
	 *            - member name of the expression
	 * @param isResourceExpression
	 *            - Boolean that describes the expression
	 * @return String that represents the whole MDX Query
	 * @throws GenerationException
	 */
	public static String buildMemberQuery(final String exprText,
			final String cubeName, final String memberName,
			final boolean isResourceExpression) throws GenerationException {

		final StringBuilder mdx = new StringBuilder(9000);

		// A plain expression becomes "Select NON EMPTY {exprText} on columns From [cube]" with a
		// leading space. A resource expression must already hold a WITH definition and is passed
		// on unchanged.
		if (!isResourceExpression) {
			mdx.append(" Select NON EMPTY ").append( //$NON-NLS-1$
					new StringBuffer().append("{") //$NON-NLS-1$
					.append(exprText).append(
							"}").toString()) //$NON-NLS-1$
					.append(" on columns From ") //$NON-NLS-1$
					.append(
							new StringBuffer().append(
									MDXGenerationUtil.MDX_LEFT_SET_SEPERATOR)
									.append(cubeName).append(
											MDXGenerationUtil.MDX_RIGHT_SET_SEPERATOR)
											.toString());
			return mdx.toString();
		} else {
			return buildMemberQuery(exprText, cubeName, memberName);
		}
	}

	/**
	 * If the DataItem is a hier, dimension, level or a member of these types
	 * the results will be a touple. If it's anything else it needs to be a set
	 * so it will have to be vhanged to a set.
	 *
	 * @param dataItem
	 *            - dataItem to be analyzed
	 * @param olapValues
	 *            - OLAPValues used to build the expression
	 * @param dataSelection
	 *            - DataSelection that contains the different Dataitems
	 * @return String that represents the DataitemCoreExpression
	 * @throws GenerationException
	 */
	public static String buildMembersDefinition(final DataItem dataItem,
			final OLAPValues olapValues, final DataSelection dataSelection)
			throws GenerationException {

		final StringBuilder coreExpression = new StringBuilder();
		final ExpressionInterface expression = dataItem.getExpression();

		if ((expression instanceof Dimension)
				|| (expression instanceof Hierarchy)
				|| (expression instanceof Level)) {
			// When a drill-down filter is applied, the members start from the filter's root
			// instead of the item's unique name. The
			// BUSINESS_QUERY_OLAP_DRILLUP_IGNORED_WHEN_GETTING_BYGROUP_VALUES query property turns
			// this off so that all members come back.
			final boolean ignoreDrillUp = dataSelection.getQueryProperty(
					BusinessQueryProperty.BUSINESS_QUERY_OLAP_DRILLUP_IGNORED_WHEN_GETTING_BYGROUP_VALUES);

			// Let's see if there's a Filter on that Item

			if (olapValues.isFilterDDLApplied(dataItem, false)	&& !ignoreDrillUp) {
				final ExpressionInterface dIFilterExpression = olapValues
						.getFilterExpressionListForDDL(dataItem.getLabel());

				final StringBuilder stValue = new StringBuilder(9000);
				stValue.append("[").append( //$NON-NLS-1$
						(String) olapValues.getOLAPValue(dataItem,
								OLAPItemType.DIMNAME)).append(
						MDXGenerationUtil.MDX_RIGHT_SET_SEPERATOR);

				// The default root is the bracketed dimension name, for example "[Time]", which
				// becomes "[Time].MEMBERS". A filter type not listed below keeps this default.
				String valueOf = stValue.toString();

				if ((dIFilterExpression instanceof MemberFilterExpression)
						|| (dIFilterExpression instanceof TimeFilterExpression)
						|| (dIFilterExpression instanceof TimeRangeFilterExpression)) {

					String root = null;
					if (dIFilterExpression instanceof MemberFilterExpression) {
						final MemberFilterExpression mfe = (MemberFilterExpression) dIFilterExpression;

						if (mfe.getResources(Prompt.class, 65535).size() > 0) {
							root = olapValues.getPromptMemberLevelRoot(dataItem
									.getLabel());
						}

						// A prompt-derived root is used only when it is non-empty. Otherwise the
						// root stored on the filter expression is used.
						if (root == null) {
							root = mfe.getMemberLevelRoot();
						} else if (root.length() == 0) {
							root = mfe.getMemberLevelRoot();
						}
						// else root is the memberRoot

						if (mfe.isNegated()) {
							root = (String) olapValues.getOLAPValue(dataItem,
									OLAPItemType.UNIQUENAME);
						}

					} else if (dIFilterExpression instanceof TimeFilterExpression) {
						final TimeFilterExpression mfe = (TimeFilterExpression) dIFilterExpression;

						if (mfe.getResources(Prompt.class, 65535).size() > 0) {
							root = olapValues.getPromptMemberLevelRoot(dataItem
									.getLabel());
						}

						if (root == null) {
							root = mfe.getMemberLevelRoot();
						} else if (root.length() == 0) {
							root = mfe.getMemberLevelRoot();
						}
						// else root is the memberRoot

						if (mfe.isNegated()) {
							root = (String) olapValues.getOLAPValue(dataItem,
									OLAPItemType.UNIQUENAME);
						}
					} else if (dIFilterExpression instanceof TimeRangeFilterExpression) {
						final TimeRangeFilterExpression mfe = (TimeRangeFilterExpression) dIFilterExpression;

						if (mfe.getResources(Prompt.class, 65535).size() > 0) {
							root = olapValues.getPromptMemberLevelRoot(dataItem
									.getLabel());
						}

						if (root == null) {
							root = mfe.getMemberLevelRoot();
						} else if (root.length() == 0) {
							root = mfe.getMemberLevelRoot();
						}
						// else root is the memberRoot

						if (mfe.isNegated()) {
							root = (String) olapValues.getOLAPValue(dataItem,
									OLAPItemType.UNIQUENAME);
						}
					}
					// A null root leaves the dimension default in place.
					if (root != null) {
						valueOf = root;
					}
				}
				coreExpression.append(valueOf).append(
						MDXGenerationUtil.MEMBER);
			} else {
				coreExpression.append(
						(String) olapValues.getOLAPValue(dataItem,
								OLAPItemType.UNIQUENAME)).append(
						MDXGenerationUtil.MEMBER);
			}
		} else if (expression instanceof ResourceAwareStringExpression) {

			final ResourceAwareStringExpression resourceExp = (ResourceAwareStringExpression) expression;

			// Now we need to see if its Level or Lower
			Object RASEString = olapValues.getOLAPValue(dataItem, OLAPItemType.RASENAME);

			if (RASEString == null) {

				// Fall back to the unique name when no RASE name is stored
				RASEString = olapValues.getOLAPValue(dataItem, OLAPItemType.UNIQUENAME);
			}

			boolean isMembers = true;
			final String RaseStringS = RASEString.toString();

			// If the RASE name already contains "MEMBERS" after its first character, ".MEMBERS" is
			// not appended again. Without this check the result would be "X.MEMBERS.MEMBERS".
			final int indexOFMem = RaseStringS.toUpperCase().indexOf("MEMBERS"); //$NON-NLS-1$

			if (indexOFMem > 0) {

				isMembers = false;
			}

			final List resources = resourceExp.getResources(BusinessModelResource.class, 65535);

			// What if there's no resources on this One.... then it's a measure so we have to return it.
			if (resources.size() == 0) {

				coreExpression.append((String) olapValues.getOLAPValue(dataItem, OLAPItemType.UNIQUENAME));
			}

			BusinessModelResource bmaResource;
			// The first Hierarchy, Measure, Dimension, Level or DataItem resource decides the form
			// and ends the scan. Any other resource type appends the unique name and the scan goes
			// on.
			for (int i = 0; i < resources.size(); i++) {

				bmaResource = (BusinessModelResource) resources.get(i);

				// Hierarchy, measure and dimension resources use the unique name as is, with no
				// ".MEMBERS".
				if ((bmaResource instanceof Hierarchy)
						|| (bmaResource instanceof Measure)
						|| (bmaResource instanceof Dimension)) {


					coreExpression.append((String) olapValues.getOLAPValue(
							dataItem, OLAPItemType.UNIQUENAME));
					break;

				} else if (bmaResource instanceof Level) {
					coreExpression.append(RASEString.toString());
					if (isMembers) {
						coreExpression.append(MEMBER);
					}
					break;
				} else if (bmaResource instanceof DataItem) {

					final DataItem di = (DataItem) bmaResource;
					final ExpressionInterface expressionDa = di.getExpression();

					if ((expressionDa instanceof Dimension)
							|| (expressionDa instanceof Hierarchy)
							|| (expressionDa instanceof Level)) {

						coreExpression.append(RASEString.toString());
						if (isMembers) {
							coreExpression.append(MEMBER);
						}
						break;
					} else { // it's a measure
						coreExpression.append((String) olapValues.getOLAPValue(dataItem,
								OLAPItemType.UNIQUENAME));
						break;
					}

				} else {

					coreExpression.append((String) olapValues.getOLAPValue(dataItem,
							OLAPItemType.UNIQUENAME));
				}
			}

		} else {
			// This should be a measure at this point
			coreExpression.append((String) olapValues.getOLAPValue(dataItem, OLAPItemType.UNIQUENAME));
		}

		if (Logger.isDebugEnabled(MDXGenerationUtil.class)) {
			Logger.debug("CoreExpression from buildMembersDefinition method: " //$NON-NLS-1$
					+ coreExpression.toString(), MDXGenerationUtil.class);
		}
		return coreExpression.toString();
	}

	/**
	 * Builds a resultSet to be used with the MemberFilter Expressions
	 *
	 * @param memberNames
	 *            - Members to be included in the filter
	 * @param model
	 *            - DataSelection model relevant to the expression
	 * @param memberTrimStrings
	 *            - list that receives the trimmed member values
	 * @return OLAPDataSet that represents the results of the MDX query
	 * @throws GenerationException
	 */
	public static OLAPDataSet buildResultSet(final List memberNames,
			final BusinessModel model, final List memberTrimStrings)
			throws GenerationException {
		OLAPDataSet olapDataSet = null;
		String mdxSet = ""; //$NON-NLS-1$
		try {

			// The MDX server connection is obtained before the query is built. The finally block
			// below releases it whether or not the query succeeds.
			final com.ralnoro.services.information.metadata.LogicalServerInterface logicalServer = OLAPConnectionInfoUtil.getLogicalServer(
					OLAPConnectionInfoUtil.getCube(model));

			final IMDXServer mdxServer = OLAPConnectionInfoUtil.fetchPFSConnectionIsession(logicalServer,
					model.getSession().getUserContext(),
					model.getDataLocale());

			try {
				// memberTrimStrings is filled here as a side effect. The caller receives the
				// trimmed member values in list order.
				mdxSet = getMDXString(memberNames, OLAPConnectionInfoUtil
						.getCube(model).getCubeName(), memberTrimStrings);

				// Run the MDXQuery directly into an OLAPDataSet
				olapDataSet = OLAPConnectionInfoUtil.executeQuery(model, mdxSet,
						mdxServer);
			} finally {
				if (mdxServer != null) {
					mdxServer._release();
				}
			}

		} catch (MetadataException me) {
			// Set Exception message, put into array will be an argument of the
			// GenerationException
			final Object[] msgArgs2 = new Object[2];
			msgArgs2[0] = IQDataServicesResourceBundle
					.getStringResource("MDXGenerationUtilQueryFail.txt");//$NON-NLS-1$
			msgArgs2[1] = me.getLocalizedMessage();

			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);

			final GenerationException ge = new GenerationException(
					msF, me);

			// mdxSet is still empty when the failure happens before the query is built.
			Logger.error(mdxSet, MDXGenerationUtil.class);

			throw ge;

		} catch (RemoteException me) {
			// Set Exception message, put into array will be an argument of the
			// GenerationException
			final Object[] msgArgs2 = new Object[2];
			msgArgs2[0] = IQDataServicesResourceBundle
					.getStringResource("MDXGenerationUtilNoCube.txt"); //$NON-NLS-1$
			msgArgs2[1] = me.getLocalizedMessage();

			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);

			final GenerationException ge = new GenerationException(
					msF, me);

			Logger.error(mdxSet, MDXGenerationUtil.class);

			throw ge;
		}catch (IQueryServicesException me) { // unable to get the cube or the MDX server

			final Object[] msgArgs2 = new Object[2];
			msgArgs2[0] = IQDataServicesResourceBundle
					.getStringResource("MDXGenerationUtilNoCube.txt"); //$NON-NLS-1$
			msgArgs2[1] = me.getLocalizedMessage();

			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);

			Logger.error(mdxSet, MDXGenerationUtil.class);

			final GenerationException ge = new GenerationException(
					msF, me);

			throw ge;
		}

		// Check if we are getting OLAPDataSet returned back. If not, log an
		// error and throw a GenerationException.
		if (olapDataSet == null) {

			Logger.error(mdxSet, MDXGenerationUtil.class);
			final GenerationException e = new GenerationException(IQDataServicesResourceBundle
					.getStringResource("MDXGenerationUtilNoOLAPDataSet.txt")); //$NON-NLS-1$
			throw e;
		}

		return olapDataSet;
	}

	/**
	 * Builds a MDX query using the expression and a cube name
	 *
	 * @param exprText
	 *            - Expression to be included within the MDX Query
	 * @param cubeName
	 *            - Cube name
	 * @return String that represents the MDX query
	 */
	public static String buildSetQuery(String exprText,
			final String cubeName) {

		// The random suffix keeps temporary set names apart between queries. Example: value 7
		// gives "[BIQTempSet7]".
		final String setName = new StringBuffer().append("[BIQTempSet").append( //$NON-NLS-1$
				MDXGenerationUtil.getRandom()).append("]").toString(); //$NON-NLS-1$

		final StringBuilder mdx = new StringBuilder("With Set "); //$NON-NLS-1$

		// double any single quote in the expression
		exprText = MDXGenerationUtil.repairQuotes(exprText);

		// Example: text "{A}" and cube "C" give "With Set [BIQTempSet7] as '{A}' Select
		// {[BIQTempSet7]} on columns From [C]".
		mdx.append(setName).append(" as '").append(exprText).append( //$NON-NLS-1$
				"' Select {") //$NON-NLS-1$
				.append(setName).append("} on columns From ") //$NON-NLS-1$
				.append(
						new StringBuffer().append(MDXGenerationUtil.MDX_LEFT_SET_SEPERATOR)
						.append(cubeName).append(
								MDXGenerationUtil.MDX_RIGHT_SET_SEPERATOR).toString());

		return mdx.toString();
	}

	/**
	 * This method is used to check whether a string value is contained in a a
	 * string of comma separted items.
	 *
	 * ie. 1,2,3,4,5 etc.
	 *
	 * @param stringArray
	 *            String that contains a list of comma seperated values.
	 * @param value
	 *            String a specific value to search for in the string.
	 * @return boolean
	 */

	public static boolean containsValue(final String stringArray,
			final String value) {
		boolean found = false;

		// Items are trimmed and compared ignoring case. Example: "1, 2 ,3" contains "2". A null
		// stringArray or value raises NullPointerException.
		final String[] checkArray = stringArray.split(","); //$NON-NLS-1$

		for (int i = 0; i < checkArray.length; i++) {
			final String check = checkArray[i].trim();
			if (value.equalsIgnoreCase(check)) {
				return true;
			}
		}

		return found;
	}

	/**
	 * This method used to fix Orphanage in the Filter Member Expression
	 * @param memberTuple MemberTuple
	 * @return String
	 */
	public static String fixOrphanFilterMember(final MemberTuple memberTuple) {
		final StringBuilder fixedOrphans = new StringBuilder();

		// Each lost ancestor is followed by " , ", so the result is a prefix that goes in front of
		// the member list. A member that is not orphaned gives an empty string.
		if (memberTuple.isOrphaned()) {
			for (final Iterator iterator = memberTuple
					.getLostAncestors().iterator(); iterator.hasNext();) {
				final String parentName = (String) iterator.next();
				// add each lost ancestor followed by a separator
				fixedOrphans.append(NEWLINE).append(parentName).append(" , "); //$NON-NLS-1$

			}
		}

		return fixedOrphans.toString();
	}

	/**
	 * This method takes in a filter expression and returns an equivalent step.
	 *
	 * Cases supported at present include - Member and Slicer filter
	 * expressions, DataBased filter expression, DataBased between filter
	 * expression, CompoundConditionalExpression and
	 * MultipleConditionalExpression. Time filter expressions are rejected.
	 *
	 * @param filterExpression
	 * @return StepInterface
	 * @throws GenerationException
	 */

	// THIS METHOD MAY BE CALLED RECURSIVELY FOR COMPOUNDFILTERS AND
	// MULTIPLEFILTEREXPRESSIONS
	public static StepInterface generateStepsForFilterExpression(
			final ExpressionInterface filterExpression)
			throws GenerationException {

		// The method is recursive. Compound and multiple conditions build a CompoundStep from the
		// steps of their children. Types that are not handled return null.
		StepInterface filterStep = null;
		// Set Exception message, put into array
		final Object[] msgArgs2 = new Object[1];
		// This message is prepared up front because all four time-filter branches below use it.
		msgArgs2[0] = IQDataServicesResourceBundle
				.getStringResource("MDXGenerationIllegalExpression.txt"); //$NON-NLS-1$

		if (filterExpression instanceof CompoundConditionalExpression) {
			final ExpressionInterface leftExpression = ((CompoundConditionalExpression) filterExpression)
					.getLeftExpression();
			final ConditionalRelationType relationType = ((CompoundConditionalExpression) filterExpression)
					.getRelationType();
			final ExpressionInterface rightExpression = ((CompoundConditionalExpression) filterExpression)
					.getRightExpression();
			final boolean isNegated = ((CompoundConditionalExpression) filterExpression)
					.isNegated();

			final CompoundStep compoundStep = new CompoundStep();
			compoundStep.setNegated(isNegated);

			StepInterface tempStep = null;
			// This is likely recursive,this is a new compound filter and its
			// left expression is a compound expression
			if (leftExpression != null) {
				tempStep = generateStepsForFilterExpression(leftExpression);
				compoundStep.addStep(tempStep);
			}

			// The AND/OR condition type is set only when both sides exist. A one-sided compound
			// keeps the default of CompoundStep.
			if ((leftExpression != null) && (rightExpression != null)) {
				if (relationType == ConditionalRelationType.AND) {
					compoundStep.setConditionType("AND"); //$NON-NLS-1$
				} else if (relationType == ConditionalRelationType.OR) {
					compoundStep.setConditionType("OR"); //$NON-NLS-1$
				}
			}

			StepInterface tempStep1 = null;

			// This is likely recursive,this is a new compound filter and its
			// right expression is a compound expression
			if (rightExpression != null) {
				tempStep1 = generateStepsForFilterExpression(rightExpression);
				compoundStep.addStep(tempStep1);
			}
			filterStep = compoundStep;

			Logger.info(IQDataServicesResourceBundle.getStringResource("MDXGenerationGenCompound.txt"),MDXGenerationUtil.class); //$NON-NLS-1$

		} else if ((filterExpression instanceof SlicerFilterExpression)
				|| (filterExpression instanceof MemberFilterExpression)) { // Legacy
																			// memberfilterExpressions
			// are handled along with slicer expressions.

			filterStep = new DataItemMemberFilter();

			boolean isNegate = false;
			List memberNames = null;
			if (filterExpression instanceof MemberFilterExpression) {
				isNegate = ((MemberFilterExpression) filterExpression)
						.isNegated();
				memberNames = ((MemberFilterExpression) filterExpression)
						.getMemberNames();
			} else { // This is a Slicer Filter.
				isNegate = ((SlicerFilterExpression) filterExpression)
						.isNegated();
				memberNames = ((SlicerFilterExpression) filterExpression)
						.getMemberNames();
			}
			// An empty member list still returns a DataItemMemberFilter, but with no members and
			// no negation set.
			if (memberNames.size() > 0) {

				((DataItemMemberFilter) filterStep).setMemberNames(memberNames);
				((DataItemMemberFilter) filterStep).setIsNegated(isNegate);
				Logger.info(IQDataServicesResourceBundle
						.getStringResource("MDXGenerationGenMember.txt"),//$NON-NLS-1$
						MDXGenerationUtil.class);
				if ((filterExpression instanceof MemberFilterExpression)
						&& Logger.isDebugEnabled(MDXGenerationUtil.class)) {
					Logger
							.debug(
									"This is a memberFilter Expression that is probably from a legacy report", //$NON-NLS-1$
									MDXGenerationUtil.class);
				}
			}

		} else if (filterExpression instanceof MultipleConditionalExpression) {
			final MultipleConditionalExpression condition = (MultipleConditionalExpression) filterExpression;
			final ExpressionInterface[] expressions = condition.getExpressions();

			final ConditionalRelationType relationType = condition.getRelationType();
			final boolean isNegated = condition.isNegated();

			final CompoundStep compoundStep = new CompoundStep();
			compoundStep.setNegated(isNegated);

			// Children are added in array order, and null entries are skipped. The condition type
			// is set only when at least two expressions exist; each iteration except the last sets
			// the same value.
			for (int i = 0; i < expressions.length; i++) {
				StepInterface tempStep = null;

				final ExpressionInterface expression = expressions[i];
				// This is likely recursive,this is a new compound filter and
				// its left expression is a compound expression

				if (expression != null) {
					tempStep = generateStepsForFilterExpression(expression);
					compoundStep.addStep(tempStep);
				}

				if (((i + 1) < expressions.length)) {
					// Set the condition type while more expressions follow
					if (relationType.equals(ConditionalRelationType.AND)) {
						compoundStep.setConditionType("AND"); //$NON-NLS-1$
					} else if (relationType.equals(ConditionalRelationType.OR)) {
						compoundStep.setConditionType("OR"); //$NON-NLS-1$
					}
				}

			}
			filterStep = compoundStep;

			Logger.info(IQDataServicesResourceBundle
					.getStringResource("MDXGenerationGenCompound.txt"),//$NON-NLS-1$
					MDXGenerationUtil.class);
		} else if (filterExpression instanceof DataBasedFilterExpression) {
			// this checks for DataBasedFilterExpression

			filterStep = new DataItemDataBasedFilter();

			final List leftExpression = ((DataBasedFilterExpression) filterExpression)
					.getLeftExpression();
			((DataItemDataBasedFilter) filterStep)
					.setLeftExpression(leftExpression);

			final ComparisonOperator operator = ((DataBasedFilterExpression) filterExpression)
					.getComparisonOperator();
			((DataItemDataBasedFilter) filterStep).setOperator(operator);

			final List rightExpression = ((DataBasedFilterExpression) filterExpression)
					.getRightExpression();
			((DataItemDataBasedFilter) filterStep)
					.setRightExpression(rightExpression);

			Logger.info(IQDataServicesResourceBundle.getStringResource("MDXGenerationGenDataBased.txt"), //$NON-NLS-1$
					MDXGenerationUtil.class);
		} else if (filterExpression instanceof DataBasedFilterExpression_Between) {
			// this checks for new DataBasedFilterExpression_Between

			final DataBasedFilterExpression_Between condition = (DataBasedFilterExpression_Between) filterExpression;

			// A between filter becomes AND(value >= lower, value <= upper). Negation is put on the
			// compound step, so NOT BETWEEN negates the whole range.
			final List whatToCompare = condition.getWhatToCompare();
			final List leftExpression = condition.getLowerBound();
			final List rightExpression = condition.getUpperBound();
			final boolean isNegated = condition.isNegated();

			// create a compound step with a ConditionType of "AND"
			final CompoundStep compoundStep = new CompoundStep();
			compoundStep.setNegated(isNegated);

			compoundStep.setConditionType("AND"); //$NON-NLS-1$

			// create a new dataitemdatabasedfilter for leftExpression >= lower
			// bound
			// add this filter as one of the substeps in the compoundStep

			final DataItemDataBasedFilter leftStep = new DataItemDataBasedFilter();

			leftStep.setLeftExpression(whatToCompare);
			leftStep.setOperator(ComparisonOperator.COMPARE_GE);

			leftStep.setRightExpression(leftExpression);

			compoundStep.addStep(leftStep);

			// create a new dataitemdatabasedfilter for leftExpression <= upper
			// bound
			// add this filter as one of the substeps in the compoundStep

			final DataItemDataBasedFilter rightStep = new DataItemDataBasedFilter();

			rightStep.setLeftExpression(whatToCompare);
			rightStep.setOperator(ComparisonOperator.COMPARE_LE);

			rightStep.setRightExpression(rightExpression);

			compoundStep.addStep(rightStep);

			filterStep = compoundStep;

			Logger.info(IQDataServicesResourceBundle.getStringResource("MDXGenerationGenMember.txt"), //$NON-NLS-1$
					MDXGenerationUtil.class);

		} else if (filterExpression instanceof TimeFilterFirstLastPeriodsExpression) {

			// Set Exception message, put into array
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);
			Logger.error(filterExpression.toString(),
					MDXGenerationUtil.class);
			final GenerationException e = new GenerationException(msF);
			throw e;
		} else if (filterExpression instanceof TimeFilterNParallelPeriodsExpression) {


			// Set Exception message, put into array
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);
			final GenerationException e = new GenerationException(msF);
			Logger.error(filterExpression.toString(),
					MDXGenerationUtil.class);
			throw e;
		} else if (filterExpression instanceof TimeFilterNPeriodsExpression) {


			// Set Exception message, put into array
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);
			final GenerationException e = new GenerationException(msF);
			Logger.error(filterExpression.toString(),
					MDXGenerationUtil.class);
			throw e;
		} else if (filterExpression instanceof TimeRangeFilterExpression) {


			// Set Exception message, put into array
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);
			final GenerationException e = new GenerationException(msF);
			Logger.error(filterExpression.toString(),
					MDXGenerationUtil.class);
			throw e;
		}

		return filterStep;
	}

	/**
	 * This method fixes a dimension expression into correct MDX format
	 * @param dimension Dimension
	 * @param olapServerUtil OLAPServerUtilities
	 * @return String
	 * @throws GenerationException
	 */
	public static String getDimensionExpression(final Dimension dimension,
			final OLAPServerUtilities olapServerUtil) throws GenerationException {
		String levelUniqueName = null;
		List hierarchies = null;

		try {

			// Only the first hierarchy of the dimension is used. A dimension without hierarchies
			// fails.
			hierarchies = dimension.getHierarchies();

			if ((null == hierarchies) || (hierarchies.size() == 0)) {

				final GenerationException e = new GenerationException(
						IQDataServicesResourceBundle
								.getStringResource("OLAPValuesNullLevel.txt")); //$NON-NLS-1$
				Logger.error(dimension.toString(), MDXGenerationUtil.class);
				throw e;
			}

			final Hierarchy hierarchy = (Hierarchy) hierarchies.get(0); // need only the first one.
			List levels = null;

			levels = hierarchy.getLevels();

			if ((null == levels) || (levels.size() == 0)) {

				// Set Exception message, put into array will be an argument of
				// the GenerationException

				final Object[] msgArgs2 = new Object[3];
				msgArgs2[0] = hierarchy.toString();
				msgArgs2[1] = dimension.toString();
				msgArgs2[2] = IQDataServicesResourceBundle
						.getStringResource("OLAPValuesNullLevel.txt"); //$NON-NLS-1$

				final ArrayMessageFormatter msF = new ArrayMessageFormatter(
						2, msgArgs2);

				final GenerationException e = new GenerationException(msF);
				throw e;
			}

			// When the top level is the All level, the second level is used if it exists. A
			// hierarchy that has only the All level uses that level's unique name.
			Level topLevel = (Level) levels.get(0);

			// When the top level is the 'All' level, pass the
			// OLAPServerUtilities to it and use the next level if there is one.

			if (topLevel instanceof AllLevel) {

				// Set the OLAPServerUtilities on the level
				if (olapServerUtil != null) {
					setOLAPServerUtil(topLevel, olapServerUtil);
				}

				if (levels.size() >= 2) {

					topLevel = (Level) levels.get(1);
				}
			}

			levelUniqueName = topLevel.getUniqueName();

		} catch (MetadataException me) {

			// Set Exception message, put into array will be an argument of the
			// GenerationException
			final Object[] msgArgs2 = new Object[2];
			msgArgs2[0] = IQDataServicesResourceBundle
					.getStringResource("OLAPValuesMetaEDimExp.txt"); //$NON-NLS-1$
			msgArgs2[1] = me.getLocalizedMessage();

			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);

			rethrowAsGenerationException(msF, me);
		}

		// An empty unique name is rejected the same way as a missing one.
		if ((null == levelUniqueName) || (levelUniqueName.length() == 0)) {

			// Set Exception message, put into array will be an argument of the
			// GenerationException
			final Object[] msgArgs2 = new Object[2];
			msgArgs2[0] = dimension.toString();
			msgArgs2[1] = IQDataServicesResourceBundle
					.getStringResource("OLAPValuesNullLevel.txt"); //$NON-NLS-1$
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);
			final GenerationException e = new GenerationException(msF);
			throw e;
		}

		return levelUniqueName;
	}

	/**
	 * Returns the text value of a string, constant or prompt expression.
	 *
	 * @param expression
	 * @return String representing the resolved expression
	 * @throws GenerationException
	 */
	public static String getExpressionValue(
			final ExpressionInterface expression) throws GenerationException {

		return getExpressionValue(expression, null);
	}

	/**
	 * Returns the text value of a string, constant or prompt expression. The
	 * values of a prompt are taken from the model.
	 *
	 * @param expression
	 * @param model
	 * @return String
	 * @throws GenerationException
	 */
	public static String getExpressionValue(
			final ExpressionInterface expression,
			final DataSelection model) throws GenerationException {

		// A null expression is logged and returns null rather than throwing. getMDXString relies
		// on this to skip the member.
		if (expression == null) {
			Logger.error(IQDataServicesResourceBundle.getStringResource("MDXGenerationUtilExpressionNull.txt"), //$NON-NLS-1$
					MDXGenerationUtil.class);
			return null;
		}

		if (Logger.isInfoEnabled(MDXGenerationUtil.class)) {
			Logger.info(expression.toString(), MDXGenerationUtil.class);
		}

		// MetadataException from getText is rethrown as GenerationException, so a null valueString
		// is returned only when getText itself returns null.
		if (expression instanceof StringExpression) {
			final StringExpression memberName = (StringExpression) expression;

			String valueString = null;

			try {

				valueString = memberName.getText();

			} catch (MetadataException me) {

				// Set Exception message, put into array will be an argument of
				// the GenerationException

				final Object[] msgArgs2 = new Object[1];
				msgArgs2[0] = IQDataServicesResourceBundle
						.getStringResource("MDXGenerationUtilMetaEStr.txt"); //$NON-NLS-1$
				Logger.error(memberName.toString(),
						MDXGenerationUtil.class);
				final ArrayMessageFormatter msF = new ArrayMessageFormatter(
						2, msgArgs2);

				rethrowAsGenerationException(msF, me);

			}

			return valueString;

		} else if (expression instanceof ConstantExpression) {
			final ConstantExpression memberName = (ConstantExpression) expression;
			return memberName.getValue();
		} else if (expression instanceof Prompt) {

			// A prompt can be resolved only against a model. The one-argument overload passes null
			// and therefore always fails for prompts.
			if (model == null) {
				final GenerationException e = new GenerationException(
						IQDataServicesResourceBundle
								.getStringResource(
										"MDXGenerationUtilPromptNoModel.txt")); //$NON-NLS-1$
				throw e;
			}

			final PromptValuesInterface promptValues = model.getPromptValues();
			final PromptDefinitionInterface promptDefinition = ((Prompt) expression)
					.getPromptDefinition();

			final StringBuilder promptValue = new StringBuilder();

			try {
				// Handled as a list, so that multiple values are separated
				// into separate entries.
				final List pvalue = promptValues
						.getPromptValueAsList(promptDefinition);

				// Multiple prompt values are joined with a comma and a newline, and null values
				// are skipped. Example: A and B give "A,<newline>B". No values give an empty
				// string.
				if ((pvalue != null) && !pvalue.isEmpty()) {
					final Iterator pvit = pvalue.iterator();
					while (pvit.hasNext()) {
						final Object value = pvit.next();
						if (value != null) {
							promptValue.append(value);
							if (pvit.hasNext()) {
								promptValue.append(",").append(NEWLINE); //$NON-NLS-1$
							}
						}
					}
				}
			} catch (PromptValueNotFoundException pe) {

				// Set Exception message, put into array
				final Object[] msgArgs2 = new Object[2];
				msgArgs2[0] = expression.toString();
				msgArgs2[1] = IQDataServicesResourceBundle
						.getStringResource("MDXGenerationUtilNoPrompt.txt"); //$NON-NLS-1$

				final ArrayMessageFormatter msF = new ArrayMessageFormatter(
						2, msgArgs2);

				rethrowAsGenerationException(msF, pe);

			}
			return promptValue.toString();
		} else {
			// Set Exception message, put into array

			final Object[] msgArgs2 = new Object[2];
			msgArgs2[0] = expression.toString();
			msgArgs2[1] = IQDataServicesResourceBundle
					.getStringResource("MDXGenerationUtilBadExpression.txt"); //$NON-NLS-1$
			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);

			final GenerationException e = new GenerationException(msF);
			throw e;
		}
	}

	/**
	 * This method fixes a level expression into correct MDX format
	 * @param level Level
	 * @return String
	 * @throws GenerationException
	 */
	public static String getLevelExpression(final Level level) throws GenerationException {
		String levelUniqueName = null;
		try {
			levelUniqueName = level.getLevelUniqueName();
		} catch (MetadataException me) {
			// Set Exception message, put into array will be an argument of the
			// GenerationException
			final Object[] msgArgs2 = new Object[2];
			msgArgs2[0] = me.getLocalizedMessage();
			msgArgs2[1] = level.toString();

			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);

			rethrowAsGenerationException(msF, me);
		}

		// A null level unique name is an error, not an empty expression.
		if (levelUniqueName == null) {
			// Set Exception message, put into array will be an argument of the
			// GenerationException
			final Object[] msgArgs2 = new Object[2];
			msgArgs2[0] = level.toString();
			msgArgs2[1] = IQDataServicesResourceBundle
					.getStringResource("OLAPValuesLevelUniqueNull.txt"); //$NON-NLS-1$

			final ArrayMessageFormatter msF = new ArrayMessageFormatter(
					2, msgArgs2);

			final GenerationException e = new GenerationException(msF);
			throw e;
		}
		return levelUniqueName;
	}

	/**
	 * Gets the bracketed name of the first resolved measures dimension of the
	 * cube, falling back to the OLAP metadata and then to the resource bundle.
	 *
	 * @return String
	 */
	public static String getLocalMeasure(final BusinessModel model, final MetadataInterface metadataInterface) {
		String returnValue = null;
		try {

			// The first resolved dimension of type 1 wins. If the cube cannot be reached, this is
			// only logged at debug level, and the fallbacks below are tried.
			final List dims = OLAPConnectionInfoUtil.getCube(model).getDimensions();
			for (final Iterator itdim = dims.iterator(); itdim.hasNext();) {
				final Object member = (Object) itdim.next();

				if (member instanceof OMADimension) {
					final OMADimension omad = (OMADimension) member;
					if ((!omad.isUnresolved())
							&& (omad
									.getDimensionType() == 1)) {
						returnValue = new StringBuffer().append("[").append( //$NON-NLS-1$
								omad.getDimensionName()).append("]") //$NON-NLS-1$
								.toString();
						break;
					}
				}
			}

		} catch (IQueryServicesException e) {
			MDXGenerationUtil
					.applyDebugStatement(
							IQMetadataResourceBundle
									.getStringResource("OLAPServerUtilitiesUnableToConnect.txt"), //$NON-NLS-1$
							OLAPServerUtilities.class);
			MDXGenerationUtil.applyDebugStatement(e.getLocalizedMessage(),
					OLAPServerUtilities.class);
		}

		// The fallbacks test only for null. An empty string from getMeasureLabelFromCube is
		// returned as is.
		if (returnValue == null) {
			if (metadataInterface != null) {
				MDXGenerationUtil
						.applyDebugStatement(
								"Getting measurename from the OLAP metadataServer", //$NON-NLS-1$
								OLAPServerUtilities.class);
				returnValue = MDXGenerationUtil.getMeasureLabelFromCube(metadataInterface);
			}
		}
		// The last fallback is the localized resource text in brackets, so this method never
		// returns null.
		if (returnValue == null) {
			MDXGenerationUtil.applyDebugStatement(
					"Getting measurename from IQ property file", //$NON-NLS-1$
					OLAPServerUtilities.class);
			final StringBuilder buffer = new StringBuilder(60);
			buffer
					.append("[").append( //$NON-NLS-1$
							MDXGenerationUtil
									.getLocalMeasure(model.getDataLocale()))
					.append("]"); //$NON-NLS-1$
			returnValue = buffer.toString();
		}

		return returnValue;
	}

	/**
	 * Returns the bracketed text for a measure in the given locale, taken
	 * from the metadata resource bundle.
	 *
	 * @param locale
	 *            The locale from the model to be used when generating the
	 *            resource key
	 * @return String
	 */
	private static String getLocalMeasure(final Locale locale) {
		// Example: a resource value of "M" for the locale gives "[M]".
		final StringBuilder buffer = new StringBuilder(60);

		buffer.append("[").append( //$NON-NLS-1$
				IQMetadataResourceBundle.getStringResource(
						"BusinessqueryOLAPMeasure.txt", locale)).append("]"); //$NON-NLS-1$

		return buffer.toString();
	}

	/**
	 * Builds MDX string from a list of strings
	 *
	 * @param memberNames
	 *            - List of Strings containing MDX to be combined in a single
	 *            String
	 * @param cubeName
	 *            - name to set for the MDX set
	 * @param memberTrimStrings
	 *            - list that receives the trimmed member values
	 * @return String representing the MDX query
	 * @throws GenerationException
	 */
	private static String getMDXString(final List memberNames, final String cubeName,
			final List memberTrimStrings) throws GenerationException {

		// Members that are expressions are resolved without a model, so a prompt member makes
		// getExpressionValue throw.
		final Iterator iterator = memberNames.iterator();

		final StringBuilder memberNamesString = new StringBuilder();
		String mdxSet = ""; //$NON-NLS-1$

		memberNamesString.append("{"); // Start with a beginning //$NON-NLS-1$
		// curley bracket

		while (iterator.hasNext()) {
			final Object member = iterator.next();
			String valueString = member.toString();
			if (member instanceof ExpressionInterface) {
				valueString = getExpressionValue((ExpressionInterface) member);
			}
			// A member whose value resolves to null is left out of both the set and
			// memberTrimStrings.
			if (valueString != null) {
				memberNamesString.append(valueString);
				if (iterator.hasNext()) {
					memberNamesString.append(", ").append(NEWLINE); // If more //$NON-NLS-1$
				}
				memberTrimStrings.add(valueString.trim());
			}

		}

		memberNamesString.append("}"); // Close with a curley //$NON-NLS-1$
		// bracket

		if (memberTrimStrings.size() == 0) {
			return null;
		}

		// Example: members A and B give the set "{A, <newline>B}", which is wrapped by
		// buildSetQuery.
		mdxSet = buildSetQuery(memberNamesString.toString(), cubeName);

		if ((null != mdxSet) && (mdxSet.length() != 0)) {

			return mdxSet;
		} else {
			Logger.error(memberNamesString.toString(), MDXGenerationUtil.class);
			final GenerationException e = new GenerationException(
					IQDataServicesResourceBundle
							.getStringResource(
									"MemberFitlerExpressionNoMDXSet.txt")); //$NON-NLS-1$
			throw e;
		}
	}

	/**
	 * This method is used to fix a measure into MDX format
	 * @param measure Measure
	 * @return String
	 * @throws GenerationException
	 */
	public static String getMeasureExpression(final Measure measure) throws GenerationException {

		String measureName = null;

			try {

				// A missing unique name fails here instead of producing "null" in the MDX text.
				measureName = measure.getUniqueName();

			} catch (MetadataException me) {
				Logger.error(measure.toString(), MDXGenerationUtil.class);

				rethrowAsGenerationException(IQDataServicesResourceBundle
						.getStringResource("OLAPValuesMetaEMeasrueU.txt"), me); //$NON-NLS-1$

			}

		if (measureName == null) {

			Logger.error(measure.toString(), MDXGenerationUtil.class);
			final GenerationException e = new GenerationException(
					IQDataServicesResourceBundle
							.getStringResource("OLAPValuesMeasureNull.txt")); //$NON-NLS-1$
			throw e;
		}

		return measureName;
	}

	/**
	 * Get a random number
	 *
	 * @return number which is random
	 */
	private static int getRandom() {

		int range = 1431655764;

		// A new Random is created on each call. Results lie in [0, range).
		final Random rand = new Random();

		return rand.nextInt(range);
	}

	/**
	 * Get the real FitlerExpression.
	 *
	 * @param filterItemDefinition
	 *            The filterItem for which the ExpressionInterface needs to be
	 *            returned.
	 * @param model
	 *            The DataSelection
	 *
	 * @return ExpressionInterface
	 * @throws IQueryServicesException
	 */

	public static ExpressionInterface getRealEffectiveFilter(
			final FilterItem filterItemDefinition, final DataSelection model)
			throws IQueryServicesException {

		ExpressionInterface filterExpression;
		String filterId = ""; //$NON-NLS-1$

		// An invalid ID is reported as an IQueryServicesException, not as a GenerationException.
		try {
			filterId = filterItemDefinition.getID();
		} catch (InvalidIDException iE) {

			throw new IQueryServicesException(IQDataServicesResourceBundle
					.getStringResource("DataServices.UnknownDataItemID.Message.txt"), //$NON-NLS-1$
					iE);
		}
		boolean isOldByGroup = false;

		filterExpression = filterItemDefinition.getExpression();

		// Slicer filters and ByGroup member filters return null. Callers must treat null as "no
		// effective filter".
		if (filterExpression instanceof BaseFilterExpression) {
			if (filterExpression instanceof MemberFilterExpression) {
				isOldByGroup = isOldByGroupExpression(filterExpression, model,
						filterId, filterItemDefinition);
			}
		}

		// Slicer filters and ByGroup member filters are not returned as
		// effective filters.
		if (filterExpression instanceof SlicerFilterExpression) {
			filterExpression = null;
		} else if (isOldByGroup) {
			filterExpression = null;
		}

		return filterExpression;
	}

	/**
	 * Get the name of the sort
	 *
	 * @param dataItem
	 *            - DataItem to be analyzed
	 * @param olapValues
	 *            - OLAPValues to be used to build the sort name
	 * @param model
	 *            - DataSelection that contains the different DataItems
	 * @return String that represents the dataItem sorted name
	 * @throws GenerationException
	 */
	public static String getSortName(final DataItem dataItem,
			final OLAPValues olapValues, final DataSelection model)
			throws GenerationException {

		final StringBuilder sortNameBuff = new StringBuilder();
		final ExpressionInterface expression = dataItem.getExpression();
		if (Logger.isInfoEnabled(MDXGenerationUtil.class)) {
			Logger.info(expression.toString(), MDXGenerationUtil.class);
		}

		// Dimension, hierarchy, level and member items are sorted by hierarchy name, and that name
		// must be present.
		if ((expression instanceof Dimension)
				|| (expression instanceof Hierarchy)
				|| (expression instanceof Level)
				|| (expression instanceof Member)) {
			final String value = (String) olapValues.getOLAPValue(dataItem,
					OLAPItemType.HIERNAME);

			if (value == null) {

				Logger.error(expression.toString(),
						MDXGenerationUtil.class);
				final GenerationException e = new GenerationException(
						IQDataServicesResourceBundle
								.getStringResource(
										"DataItemSortBadMemberName.txt")); //$NON-NLS-1$
				throw e;
			}
			sortNameBuff.append(value);
		} else if (expression instanceof Measure) {

			sortNameBuff.append(MDXGenerationUtil.buildCoreExpression(
					expression, (OLAPValues) olapValues));

		} else if (expression instanceof ResourceAwareStringExpression) {
			// A RASE is sorted on the name of its hierarchy

			try {
				final Object valueO = olapValues.getOLAPValue(dataItem, OLAPItemType.HIERNAME);

				String valueOfSortName = null;

				// A RASE with no stored hierarchy name falls back to the name resolved from the
				// model, and fails if none is found.
				if (valueO == null) {

					valueOfSortName = BusinessQueryOLAPUtil.getHierarchyName(
							model, dataItem);
					if (valueOfSortName == null) {

						Logger.error(expression.toString(),
								MDXGenerationUtil.class);
						final GenerationException e = new GenerationException(
								IQDataServicesResourceBundle
										.getStringResource("DataItemSortBadMemberName.txt")); //$NON-NLS-1$
						throw e;
					}
				} else {
					valueOfSortName = (String) valueO;
				}

				sortNameBuff.append(valueOfSortName);
			} catch (MetadataException me) {
				Logger.error(expression.toString(), MDXGenerationUtil.class);
				rethrowAsGenerationException(IQDataServicesResourceBundle
						.getStringResource("DataItemSortBadMemberName.txt"), me); //$NON-NLS-1$
			}
		} else {

			// Expression types other than those handled above cannot be sorted.
			Logger.error(expression.toString(), MDXGenerationUtil.class);
			final GenerationException e = new GenerationException(IQDataServicesResourceBundle
							.getStringResource("DataItemSortNoMemberLevelDimensionName.txt")); //$NON-NLS-1$
			throw e;
		}

		if (Logger.isInfoEnabled(MDXGenerationUtil.class)) {
			Logger.info(sortNameBuff.toString(), MDXGenerationUtil.class);
		}

		return sortNameBuff.toString();

	}

	/**
	 * This method fixes a starting level expression into MDX format
	 * @param dataItem DataItem
	 * @return String
	 * @throws GenerationException
	 */
	public static String getStartingLevel(final DataItem dataItem) throws GenerationException {
		String startingLevel = null;
		try {
			// The starting level name may be null, and callers receive it unchanged.
			startingLevel = dataItem.getStartingLevelName();
		} catch (MetadataException me) {
			Logger.error(((dataItem).toString()), MDXGenerationUtil.class);
			rethrowAsGenerationException(IQDataServicesResourceBundle
					.getStringResource("MDXGenerationUtilMetaSL.txt"), me); //$NON-NLS-1$

		}
		return startingLevel;
	}

	/**
	 * Gets the type of sort being applied for data based sorting and based on
	 * the type of sort being applied, and returns the appropriate MDX sort
	 * clause.
	 *
	 * @param typeOfSort
	 *            String
	 * @param sortDirection
	 *            String
	 * @return String
	 * @throws GenerationException
	 */
	public static String getTypeOfSortString(String typeOfSort, String sortDirection)
			throws GenerationException {
		String sortValue = null;

		// If its sort None, the this method just returns null
		if ((!sortDirection.equals(DataItemActionType.SORT_NONE.toString())) && (!sortDirection.equals(BusinessQueryActionType.SORT_NONE))) {

			// If its a dataItem based sort, then set the appropriate sort
			// clause
			if (typeOfSort.equalsIgnoreCase(DataItemSort)) {

				// A sortDirection that is not a known direction for the chosen sort type raises a
				// GenerationException.
				if (sortDirection.equals(DataItemActionType.SORT_HIERARCHICAL_ASCENDING
						.toString())) {
					sortValue = ", ASC)"; // Breaks the levels //$NON-NLS-1$
				} else if (sortDirection
						.equals(DataItemActionType.SORT_HIERARCHICAL_DESCENDING.toString())) {
					sortValue = ", DESC)"; // Breaks the levels //$NON-NLS-1$
				} else if (sortDirection.equals(DataItemActionType.SORT_ASCENDING.toString())) {
					sortValue = ", BASC)"; // Does not break the levels //$NON-NLS-1$
				} else if (sortDirection.equals(DataItemActionType.SORT_DESCENDING.toString())) {
					sortValue = ", BDESC)"; // Does not break the levels //$NON-NLS-1$
				} else {

					final Object[] msgArgs2 = new Object[2];
					msgArgs2[0] = sortDirection;
					msgArgs2[1] = IQDataServicesResourceBundle
							.getStringResource("BusinessQueryDataBasedSortInvalidSort.txt"); // Get exception message //$NON-NLS-1$
					final ArrayMessageFormatter msF = new ArrayMessageFormatter(
							2, msgArgs2);

					final GenerationException e = new GenerationException(msF);
					throw e;
				}

			} else if (typeOfSort.equalsIgnoreCase(BusinessQuerySort.toString())) {

				if (sortDirection
						.equals(BusinessQueryActionType.SORT_HIERARCHICAL_ASCENDING
								.toString())) {
					sortValue = ", ASC)"; // Breaks the levels //$NON-NLS-1$
				} else if (sortDirection
						.equals(BusinessQueryActionType.SORT_HIERARCHICAL_DESCENDING.toString())) {
					sortValue = ", DESC)"; // Breaks the levels //$NON-NLS-1$
				} else if (sortDirection.equals(BusinessQueryActionType.SORT_ASCENDING
						.toString())) {
					sortValue = ", BASC)"; // Does not break the levels //$NON-NLS-1$
				} else if (sortDirection.equals(BusinessQueryActionType.SORT_DESCENDING
						.toString())) {
					sortValue = ", BDESC)"; // Does not break the levels //$NON-NLS-1$
				} else {
					// Set Exception message, put into array will be an argument
					// of the GenerationException
					final Object[] msgArgs2 = new Object[2];
					msgArgs2[0] = sortDirection;
					msgArgs2[1] = IQDataServicesResourceBundle
							.getStringResource("BusinessQueryDataBasedSortInvalidSort.txt"); // Get exception message //$NON-NLS-1$
					final ArrayMessageFormatter msF = new ArrayMessageFormatter(
							2, msgArgs2);

					final GenerationException e = new GenerationException(msF);
					throw e;
				}

			}
		}

		return sortValue;

	}

	/**
	 * <p>
	 * Determine whether an expression represents a measure or not.
	 * Return true for a measure, a time measure, a fraction of total, a
	 * DataItem with a measure structure, or a RASE whose first DataItem
	 * resource has a measure structure.
	 * </p>
	 *
	 * @param expression
	 *            : the expression to check
	 * @return - true if a measure
	 */
	public static boolean isMeasure(final ExpressionInterface expression) {

		boolean isMeasure = false;

		// A DataItem counts as a measure only through its structure, not through its expression.
		if ((expression instanceof Measure)
				|| (expression instanceof TimeExpressionMeasure)
				|| (expression instanceof FractionOfTotalExpression)) {
			isMeasure = true;
		} else if (expression instanceof DataItem) {

			final DataItem daItem = (DataItem) expression;
			final ExpressionInterface expr = daItem.getExpression();
			final StructureOfDataItem struct = daItem.getStructure();

			if (struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)) {
				isMeasure = true;
			}

		} else if (expression instanceof OLAPResourceAwareStringExpression) {
			isMeasure = ((OLAPResourceAwareStringExpression) expression).isMeasure();
		} else if (expression instanceof ResourceAwareStringExpression) {
			// Check to see if the first resource is a measure.
			final ResourceAwareStringExpression rsExpression = (ResourceAwareStringExpression) expression;
			// A RASE is judged by its first DataItem resource alone. With no DataItem resources it
			// is not a measure.
			final List daList = rsExpression.getResources(DataItem.class, 65535);

			if (daList.size() == 0) {
				return isMeasure; // If you're not talking DataItems then you're
				// talking about something else.
			}
			final DataItem daItem = (DataItem) daList.get(0);
			if (daItem.getStructure().equals(StructureOfDataItem.STRUCTURE_MEASURE)) {
				isMeasure = true;
			}

		}

		return isMeasure;
	}

	/**
	 * This method is to identify multiple members on the basis of Step and
	 * result item
	 * @param step StepInterface
	 * @param resultItem DataItem
	 * @return boolean
	 */
	public static boolean isMultipleMemberInStep(final StepInterface step,
			final DataItem resultItem) {

		boolean multipleMembers = true;

		// step must be a DataItemMemberFilter; it is cast without a check. For member filter type
		// 1 the members are looked up through data services, and for other types the step's own
		// member names are used.
		final int type = ((DataItemMemberFilter) step).getMemberFilterType();
		List members = null;
		if (type == 1) // Look up the members from the data services
		{
			try {
				final IQDataServices iqDataService = IQDataServicesFactory
						.newService(resultItem.getBusinessModel()
								.getMetadataService());

				members = iqDataService.getMembers(
						resultItem, -999);

			} catch (DataServicesException e) {

				final Object[] msgArgs2 = new Object[3];
				msgArgs2[0] = resultItem.toString();
				msgArgs2[1] = e.getLocalizedMessage();
				msgArgs2[2] = IQDataServicesResourceBundle
						.getStringResource("MDXGenerationDataExcGetMetadata.txt"); //$NON-NLS-1$
				final ArrayMessageFormatter msF = new ArrayMessageFormatter(
						2, msgArgs2);
				Logger.error(msF.getMessage(resultItem.getBusinessModel()
						.getDataLocale()), MDXGenerationUtil.class, e);
			}
		} else {

			members = ((DataItemMemberFilter) step).getMemberNames();
		}

		// Only a known list of fewer than two members counts as single. Example: one member gives
		// false, and zero members also give false.
		if ((members != null) && (members.size() < 2)) {
			multipleMembers = false;
		}
		return multipleMembers;
	}

	/**
	 * This method returns a boolean saying whether the MemberFilterExpression
	 * is an old ByGroup Expression or not
	 *
	 * @param filterExpression
	 *            ExpressionInterface
	 * @param model
	 *            BusinessQuery
	 * @param filterId
	 *            String
	 * @param filter
	 *            FilterItem
	 * @return boolean
	 */

	public static boolean isOldByGroupExpression(
			final ExpressionInterface filterExpression,
			final BusinessQuery model, final String filterId, final FilterItem filter) {
		boolean isOldByGroup;

		isOldByGroup = false;

		// A null ID cannot be matched, so the filter is treated as not ByGroup.
		if (filterId == null) {
			if (Logger.isDebugEnabled(MDXGenerationUtil.class)) {
				Logger.debug("FilterId is null", MDXGenerationUtil.class); //$NON-NLS-1$
			}
			return isOldByGroup;
		}

		// A member filter counts as ByGroup when its ID starts with "ByGroup", ignoring case.
		// Otherwise ByGroupCreator decides from the model. Any other expression type is never
		// ByGroup.
		if (filterExpression instanceof MemberFilterExpression) {
			if (filterId.regionMatches(true, 0, "ByGroup", 0, 7)) { //$NON-NLS-1$

				isOldByGroup = true;
			} else {
				// Check if property is set
				isOldByGroup = ByGroupCreator.isByGroupFilter(model,  filter);

			}
		}

		return isOldByGroup;

	}

	/**
	 * This method is to check the existence of a DataItem in the List of DataItems
	 * @param resultItems
	 * @param resultItem
	 */
	public static boolean isResultItemInList(final List resultItems,
			final DataItem resultItem) {

		boolean inList = false;
		final Iterator iterator = resultItems.iterator();

		// Items are matched by label only. Entries that are not DataItems are ignored.
		final List listOfLabels = new ArrayList();
		while (iterator.hasNext()) {
			final Object objectInList = iterator.next();

			if (objectInList instanceof DataItem) {
				listOfLabels.add(((DataItem) objectInList).getLabel());
			}

		}

		inList = listOfLabels.contains(resultItem.getLabel());

		return inList;
	}

	/**
	 * Determines whether or not the passed in dataItem is a time type
	 *
	 * @param dataItem
	 *            DataItem
	 * @return boolean
	 * @throws GenerationException
	 */
	public static boolean isTimeDimension(final DataItem dataItem) throws GenerationException {

		final ExpressionInterface expression = dataItem.getExpression();
		boolean isTimeDimension = false;

		// Hierarchies are judged by the type of their owning dimension. Every other expression is
		// judged by its expression type.
		if (expression instanceof OMAHierarchy) {
			final OMAHierarchy omaH = (OMAHierarchy) expression;
			try {
				final Dimension omaD = omaH.getOwningDimension();
				final int dimType = omaD.getDimensionType();
				if (dimType == 0) {
					isTimeDimension = true;
				}
			} catch (MetadataException me) {
				// Set Exception message, put into array will be an argument of
				// the GenerationException
				final Object[] msgArgs2 = new Object[2];
				msgArgs2[0] = IQDataServicesResourceBundle
						.getStringResource("DataItemSortBadHierarchyName.txt"); //$NON-NLS-1$
				msgArgs2[1] = me.getLocalizedMessage();

				Logger.error(expression.toString(),
						MDXGenerationUtil.class);

				final ArrayMessageFormatter msF = new ArrayMessageFormatter(
						2, msgArgs2);

				rethrowAsGenerationException(msF, me);

			}
		} else {
			final int isTimeIndicator = expression.getExpressionType();

			if ((isTimeIndicator == 4)
					|| (isTimeIndicator == 5)
					|| (isTimeIndicator == 6)) {
				isTimeDimension = true;
			}
		}

		return isTimeDimension;

	}

	public static void rethrowAsGenerationException(final MessageFormatter message, final Exception e)
			throws GenerationException {
		// This method always throws, after logging under the MDXGeneration class. Callers can rely
		// on it never returning normally.
		Logger.error(message.toString(), MDXGeneration.class);
		final GenerationException ge = new GenerationException(message, e);
		throw ge;
	}

	public static void rethrowAsGenerationException(String message, final Exception e)
			throws GenerationException {
		// The String overload passes the cause first to the GenerationException constructor. The
		// MessageFormatter overload passes it second.
		Logger.error(message, MDXGeneration.class);
		final GenerationException ge = new GenerationException(e, message);
		throw ge;
	}


	/**
	 * Sets the OLAPServerUtilities on the Level object.
	 *
	 * @param level
	 * 					Instance of Level
	 * @param olapServerUtil
	 * 					Instance of OLAPServerUtilities
	 */
	private static void setOLAPServerUtil(final Level level, final OLAPServerUtilities olapServerUtil) {

		// Nothing is done unless the level is an All level and the utilities are not null.
		if (level instanceof AllLevel) {

			if (null != olapServerUtil) {

				final AllLevel allLevel = ((AllLevel) level);

				allLevel.setOLAPServerUtilities(olapServerUtil);

			}
		}

	}
}
