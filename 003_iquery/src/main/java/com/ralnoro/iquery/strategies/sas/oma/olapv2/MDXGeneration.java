package com.ralnoro.iquery.strategies.sas.oma.olapv2;

import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.execution.instructions.MDXInstruction;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.BusinessQueryTotalLocationType;
import com.ralnoro.iquery.metadata.business.BusinessQueryTotalModeType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.business.impl.IdentityList;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemTimeFilter;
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
import com.ralnoro.iquery.metadata.expr.olap.SlicerFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXVariable;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPItemType;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.expr.FractionTotalExpression;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.expr.TimeMeasureExpression;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.MemberFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.StepManager;
import com.ralnoro.iquery.strategies.sas.oma.relational.CodeGenerationInterface;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.storage.olap.MetadataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.WeakHashMap;

public class MDXGeneration implements CodeGenerationInterface
{
	/**
	 * character elements in MDX 
	 */
	private static final String MDX_DIM_PROP = " DIMENSION PROPERTIES "; 
	private static final String MDX_TOTAL_PROP = " ORIGINAL_UNIQUE_NAME ";
	private static final String MDX_COMMA = ",";
	
	/**
	 * Variable that determine if totals/sub-totals want be placed in the generated MDX on the Row or Column axis.
 	 */
	private String _anyTotalInColumn;
	private String _anyTotalInRow; 
	
	private boolean _colHasMeasureWithPercentage = false;
	private boolean _colHasMeasure = false;
	
	/**
	 * Copy of the sets on the column axis without the measures, so that the total clause can be applied to it
	 * for contribution percentages.
	 */
	private StringBuilder _colAlternateString = new StringBuilder();
	private List _columnProperty = new ArrayList();
    private List _columnRelativeProperty = new ArrayList();
	/**
	 * The name of the cube to be used in the FROM portion of the MDX.
	 */
    private String _cubeName = "";
    
    /**
     * Variables used later in the MDX generation.  gets assigned once so we don't constantly assign
     * values to the array, etc.
     */
	private List _dataItemsInAllQuerySort = new ArrayList();
    private List _dataItemsInAllQuerySteps = new ArrayList();
    private List _dataItemsInOtherDataItems = new ArrayList();
    private List _dataItemsInQuerySort = new ArrayList();
    private List _dataItemsInQuerySteps = new ArrayList();
    /**
     * This is a list of data item found that are not assigned to row or column roles. 
     */
    private List _hiddenResults = new ArrayList();
    
    /** 
     * This variable determines if any of the total clauses are for total contribution percent calculations
     */
    private boolean _isColTotalContribution = false;
    
    private boolean _isGrandTotalContribution = false;
    
    /** 
     * This variable determines if the total clause used it part of a measure in the cross join.
     * The measure is not always part of the cross join in some cases and needs to be tracked and
     * added back in at the end of the Row or Column building.  false by indicate the measure is included in 
     * a cross join
     */
    private boolean _isMeasureIncludedInCrossJoin = true;
    
    /** 
     * This variable determines if multiple measures were found in the Row or Column selection.
     **/
    private boolean _isMultipleMeasures = false;
    
    /**
     * Set from the step manager when the axis steps combine a multiple sort with a query filter.
     */
    private boolean _isMultiSortWithQueryFilter = false;
    /**
     * This variable determines if for Total Contribution values, if there were no columns specified
     */
    private boolean _isNoColsForContribution = false;
    /**
     * This variable determines if for Total Contribution values, if there were no rows specified
     */
    private boolean _isNoRowsForContribution = false;
    
    /**
     * This variable determines if any of the total clauses are for total contribution percent calculations
     */
    private boolean _isRowTotalContribution = false;
    
    /**
     * These "boolean if flags" deal with the situation where the total mode is set to visual and there are
     * no real total clauses beings added to the generation.  If this occurs, the real value number based 
     * items on rows or columns has to be captured so that the correct positions can be configured for the 
     * post processing of the Result set.
     */
    private boolean _isVisualTotalOnOnlyCol = false;
    private boolean _isVisualTotalOnOnlyRow = false;
	
    /** 
     * Key = result item label in the query, Value = MDX
     */
    private Map _mdxClauseMap = new LinkedHashMap();
    
    /**
	 * Holds the position where a measure is found on the row or column axis, used to build the
	 * parenthesis correctly around the measure.  0 = no measure found on the axis.
	 */
	private int _measureOnTop = 0;
	private int _measureOnTopRecheck = 0;
	
	/**
	 * Metadata object that will get passed into the MDX Variable.
	 */
    private MetadataInterface _metaInterface = null;

    /**
	 * Instance variable for the user selection.
	 */
	private DataSelection _model;
	
	/**
	 * The set of measures found on the rows or columns; used in the axis cross joins.
	 */
    private StringBuilder _multipleMeasures = new StringBuilder();
	
	/** 
	 * The OLAP values shared with the rest of the generation.
	 */         
	private OLAPValues _olapValues;
	
	/**
	 * MDX placed in front of the SELECT clause.
	 */
	private String _preFilterString = null;
	
	/**
	 * When a relative time measure is encountered it is processed as a set of orphaned measures.
	 */
	private StringBuilder _relativeTimeOrphanedMeasures = new StringBuilder();
	
	/**
	 * Maps each result item to the label used for it in the query.
	 */
	private Map _resultItemMap;
	private boolean _rowHasMeasureWithPercentage = false;
	private boolean _rowHasMeasure = false;
	/**
	 * Copy of the sets on the row axis without the measures, so that the total clause can be applied to it
	 * for contribution percentages.
	 */
	  private StringBuilder _rowAlternateString = new StringBuilder();

      private List _rowProperty = new ArrayList();
	  private List _rowRelativeProperty = new ArrayList();
      private DataItem _rtmMeasure = null;
	/**
	 * The server object that will get passed into the execution instruction so it knows which 
	 * server to connect to when running the execution.
	 */
	private LogicalServerInterface _server = null;
	
	/**
	 * WHERE clause parts assigned to the data item they belong to.
	 * Key Data Item = Where Clause */
	private Map _slicerPhraseWhereMap = new LinkedHashMap();
	/**
	 * Data items whose WHERE clause parts come from slicer or by group filters.
	 */
	private List _slicerWhereList = new ArrayList();
    
	/**
	 * Fraction of total expressions to generate for contribution percentages.
	 */
	
	private List _totalPercentASList = new ArrayList();
	private BusinessQueryTotal _totalColumn;
	private BusinessQueryTotal _totalRow;

	/** 
	 * Holds the MDX of the WITH section.
	 */
	private StringBuilder _WITHClause= new StringBuilder(); 
	
	/** 
	 * Measures used as qualifiers of a bottom Count rank, keyed by label.
	 */
	private Map _measureBeingCountRanked = new HashMap();
	/** 
	 * Measures used as qualifiers of a bottom Percent or Sum rank, keyed by label.
	 */
	private Map _measureBeingPercentSumRanked = new HashMap();

	/**
	 * MDX variables created for the bottom Count rank qualifiers, keyed by label.
	 */
	private Map _measureBeingRankedCountSumPercentMDXVar = new HashMap();

	/**
	 * DataItems on the rows.  Filled for each build of the axes.
	 */
	private List _rows = new ArrayList();
	
	/**
	 * DataItems on the columns.  Filled for each build of the axes.
	 */
	private List _columns = new ArrayList();
	
	/**
	 * DataItems in the background.  Filled for each build of the axes.
	 */
	private List _background = new ArrayList();
    
	/**
     * True when a business query rank filter applies to the axis while empty data is excluded,
     * so NONEMPTYCROSSJOIN is used on that axis.
     */
	private boolean _bottomRankPercentExcludeRow = false;
	
	private boolean _bottomRankPercentExcludeCol = false;
    
	//SORTED MEASURES AND VISUALLY TOTALED IF SORT MEMBER CONTAINS ALL
	
	/**
	 * Name of the set that holds the sorted and visually totaled axis.
	 */
	private String _sortedSetWithMeasures = null;
	
	/**
	 * MDX that picks the item of the sorted set given by the COUNTOFSET member.
	 */
	private String _specialSortedMeasureDefintion = null;
	
	/**
	 * The axis that has the totaling on it
	 */
	private Role _sortedTotalRole = null;
	
	/**
     * Indicates if we have visually totaled position that we need to find
     */
	private boolean _sortedVisualMeasureOn = false;
    
	private int _countOfMeasuresOnAxis = 1;
    
	private String USE_NON_NESTED_CROSSJOIN_DEFAULT = "false";
	
	/**
     * Wraps the given set in a CROSSJOIN with the set of measures.
     * @param currentSetDefinition
     * @return
     */
    private String applyMeasureInCrossJoin( String currentSetDefinition ) {
       
        StringBuilder clause = new StringBuilder(30);
        clause.append( MDXGenerationUtil.NEWLINE).append( "     ").append( "CROSSJOIN").append( "( ");
        if ( _measureOnTopRecheck == 1) {
            clause.append(_multipleMeasures.toString());
            clause.append( ", " ).append( MDXGenerationUtil.NEWLINE).append( currentSetDefinition).append( " )");
            _measureOnTopRecheck = 0;
        } else {
            clause.append( currentSetDefinition );
            clause.append( MDX_COMMA).append( MDXGenerationUtil.NEWLINE).append( _multipleMeasures.toString());        
            clause.append( " )");
        }
        return clause.toString();
    }
    
    /**
     * Applies steps that were set on the role.
     * 
     * @param role Role in which the steps where used
     * @param coreExpression the MDX of the axis
     * @throws GenerationException
     */
    private String applyStepsToQuery( Role role, String coreExpression, Map resultMap ) throws GenerationException 
    {
        List steps = _model.getSteps(role);
        
        if ( steps == null ) return coreExpression;
        if ( steps.size() == 0 ) return coreExpression;
        
        StepManager stepManager =  new StepManager(_model, role);
        stepManager.setOLAPValue( _olapValues );
        stepManager.setBottomExcludeMissingMeasures( _measureBeingRankedCountSumPercentMDXVar);
        String stepQueryExpression = stepManager.generateMDX(_model, coreExpression);
        _isMultiSortWithQueryFilter = stepManager.isMultiSortWithQueryFilter();
        return stepQueryExpression;

    }
	/**
     * Builds the sorts by the different sort types.
     * 
     * @param labelTemp
     * @return
     * @throws GenerationException
     */
    private String buildFinalSort( String labelTemp ) throws GenerationException {
        
        Iterator iter = _model.getResultItems().iterator();
        StringBuilder finalSortBuffer = new StringBuilder();
        finalSortBuffer.append(""); 
        try { 
        
        	while(iter.hasNext()){    
                
                DataItem resultItem = (DataItem)iter.next();
                String sortDirection = resultItem.getSortDirection().toString();
                
                // this item does not require sorting once aggregated, therefore dont do anything.
                if(sortDirection.equals("SORT_NONE")) {
                    continue;
                }//fi
                
                ExpressionInterface expression = resultItem.getExpression();
                if(!(expression instanceof OMAHierarchy)){
                    continue;
                }//fi
                OMAHierarchy omaH = (OMAHierarchy)expression;
                String sortName = null;
                Dimension omaD = omaH.getOwningDimension();
                int dimType = omaD.getDimensionType();
                if(dimType != 0){
                    sortName = (String)getOLAPValue(resultItem, OLAPItemType.MEMBERNAME);
                }//fi
                if(sortName == null){
                    continue;
                }
                /* 
                 * Generate an expression similar to the following:
                 *  				 order(<DATAITEM LABEL>, <HIERARCHY NAME>.currentmember.CAPTION,<BASC|BDESC|ASC|DESC>)
                 *                            where: 
                 *                               DATAITEM LABEL is the MDX label generated for the data item
                 *                               HIERARCHY NAME is the name of the hierarchy that the sort is on
                 *                               ASC | DESC keep the hierarchy
                 *                               BASC | BDESC break the hierarchy
                 */
                /* Wrap the remaining query in the order by clause */
                finalSortBuffer.append( "ORDER(").append( labelTemp).append( ",").append( sortName).append( ".CURRENTMEMBER.CAPTION");
                // only the first sorted item is used
                if(sortDirection.equals("SORT_HIERARCHICAL_ASCENDING")){
                    finalSortBuffer.append( ", ASC)");
                    break;
                }
                if(sortDirection.equals("SORT_HIERARCHICAL_DESCENDING")){
                    finalSortBuffer.append( ", DESC)");
                    break;
                }
                if(sortDirection.equals("SORT_ASCENDING")){
                    finalSortBuffer.append( ", BASC)");
                    break;
                }
                if(sortDirection.equals("SORT_DESCENDING")){
                    finalSortBuffer.append( ", BDESC)");
                }
                break;
            }//end while true
        	
        }
        catch(MetadataException e){
            Object[] msgArgs2 = { e.getLocalizedMessage(),labelTemp, 
                    IQDataServicesResourceBundle.getStringResource("MDXGenerationBadFilterTypes.txt")};
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
            Logger.error(msF.getMessage(_model.getDataLocale()), this,  e);
            return labelTemp;
        }//end catch
        
        return finalSortBuffer.toString();
    }
    
    /** Builds the FROM clause
     * ex: "FROM [sales]"
	 */
	private String buildFROMClause()
        throws GenerationException  {
		StringBuilder FROMClause = new StringBuilder();
		FROMClause.append( MDXGenerationUtil.NEWLINE).append( "FROM ").append( "[").append( _cubeName).append( "]");
		return FROMClause.toString();
	}//end buildFROMClause
    
	/**
	 * Applies the first filter whose data item matches the result item as a step to the core expression.
	 * 
	 * @param resultItem
	 * @param coreExpression
	 * @return
	 * @throws GenerationException
	 */
	private String buildMDXBasedOnValueInFilterItemExpression(DataItem resultItem, String coreExpression) throws GenerationException
    {
		Iterator iterator = _olapValues.getFilterListForMDX().iterator();
        FilterItem filter = null;
		ExpressionInterface exprFilter = null;
		boolean found = false;
		
		while(iterator.hasNext()){
            filter = (FilterItem) iterator.next();
			exprFilter = filter.getExpression(); 
			String filterId = "";
			try{
				filterId = filter.getID();
			}
			catch(InvalidIDException iE){
				GenerationException e = new GenerationException(iE.getLocalizedMessage());
				throw e;
			}
			boolean isOldByGroup  = false;
            if(exprFilter instanceof MemberFilterExpression && filterId.length() > 0){
                isOldByGroup = MDXGenerationUtil.isOldByGroupExpression(exprFilter, _model, filterId, filter );
            }//fi
			
			if( exprFilter instanceof DataBasedFilterExpression_Between
                    || exprFilter instanceof SlicerFilterExpression || exprFilter instanceof DataBasedFilterExpression || isOldByGroup){
                found = doesFilterDataItemMatchResultItemBeingRead( exprFilter, resultItem);
			}
			else if( exprFilter instanceof MultipleConditionalExpression){ //only 1 level of conditional is allowed 
                MultipleConditionalExpression baseMultiExprFilter = (MultipleConditionalExpression)exprFilter;
                List expressionMulti  = baseMultiExprFilter.getExpressionList();
                int endOfFiltersM = expressionMulti.size();
                
                for(int i = 0; i< endOfFiltersM; i++){
                    Object expressionFromMultiCondi = expressionMulti.get(i);
                
                    if( expressionFromMultiCondi instanceof BaseFilterExpression ){
                        BaseFilterExpression baseFilter = (BaseFilterExpression)expressionFromMultiCondi;
                        found = doesFilterDataItemMatchResultItemBeingRead(baseFilter, resultItem);
                        if(found){ 
                            break;
                        }//fi
                    }//fi

                    else if(expressionFromMultiCondi instanceof DataBasedFilterExpression_Between ){
                        DataBasedFilterExpression_Between betweenExpr = (DataBasedFilterExpression_Between)expressionFromMultiCondi;
                        found = doesFilterDataItemMatchResultItemBeingRead(betweenExpr, resultItem);
                        if(found){
                            break;
                        }//fi
                    }//fi
                }//end for unbounded filters
            }//end mulitcondition Expression
            
			if(found == true){
                break;
            }
            
        }//next filter
        String MDXExpression  = coreExpression;
        if(found){
        
        //add the filter to step and apply it for this data item
        CompoundStep filterStepForDataItem  = new CompoundStep();
        ExpressionInterface filterExpression = filter.getExpression();
        StepInterface step  = MDXGenerationUtil.generateStepsForFilterExpression(filterExpression);
        
        if(step != null){
            filterStepForDataItem.addStep(step);
            if(exprFilter instanceof MultipleConditionalExpression){
                filterStepForDataItem.setConditionType("AND");
            }
        }
        
        StepManager manager = new StepManager(filterStepForDataItem);
        manager.setOLAPValue(_olapValues);
        MDXExpression =  manager.generateMDX(_model, coreExpression);
            
            
        }//fi
		return MDXExpression;
	}
    private String buildMDXForDataItemThatArePartOfAStepButNotInResultItems(List resultItemsWithStep) throws GenerationException
    {
        
        StringBuilder mdxStep = new StringBuilder();
        int end = resultItemsWithStep.size();
        List listOfPossibleDataItem = new ArrayList();
        for(int i = 0; i<end;i++){
            
            DataItem resultItem = (DataItem)resultItemsWithStep.get(i);
            if(!resultItem.hasSteps()){  continue ; }//fi 
            
            List stepsCheck = resultItem.getSteps();
            if(stepsCheck == null || stepsCheck.size() <= 0){
                continue;
            }
            
            // collect the data items referenced by data based and rank steps
            Iterator stepIterator = stepsCheck.iterator();
            
            while(stepIterator.hasNext()){
                StepInterface step = (StepInterface)stepIterator.next();
                if(step instanceof DataItemDataBasedFilter){
                    DataItemDataBasedFilter daF = (DataItemDataBasedFilter)step;
                    MDXGenerationUtil.addToList(listOfPossibleDataItem, daF.getLeftExpression());
                    MDXGenerationUtil.addToList(listOfPossibleDataItem, daF.getRightExpression());
                }
                else if(step instanceof DataItemRankFilter) {
                    DataItemRankFilter daR = (DataItemRankFilter)step;
                    MDXGenerationUtil.addToList(listOfPossibleDataItem, daR.getRankQualifiers());
                }
            }//next step
            
        }
        
        List dataItemsFound = getListOfOrphanedDataItems(listOfPossibleDataItem.iterator());
        
        if(dataItemsFound.size() > 0){
            List orphanedStepDataItems = getOrphanedList(dataItemsFound);
            if(orphanedStepDataItems != null){
                _olapValues.buildOLAPDataItemComponents( orphanedStepDataItems
                        , _olapValues.getOLAPConstantValues()
                        , true
                        , _cubeName);
                for(Iterator orphanIterator = orphanedStepDataItems.iterator(); orphanIterator.hasNext() ;){
                    DataItem dataItem = (DataItem)orphanIterator.next();
                    if(dataItem != null){
                        if(dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_MEASURE) && !isHiddenItem(dataItem)) {
                            mdxStep.append(buildMDXForOrphans( dataItem , mdxStep.toString() ));
                        }//fi
                    }
                }
            }//fi
        }//fi

        return mdxStep.toString();
    }
    private String buildMDXForDataItemWithCubePropeties(Role role, List propertyList, List propertyAddress){
        Iterator addressIterator = propertyAddress.iterator();
        int ct = 0;
        int ctt= 0;
        StringBuilder buildPropMDX = new StringBuilder();
        
        while(addressIterator.hasNext()){
            String dimAddress = addressIterator.next().toString();

            List propList = (List)propertyList.get(ct);
            Iterator valueIterator = propList.iterator();
            
            while(valueIterator.hasNext()){
                String valueInList = valueIterator.next().toString();
                if(valueInList.length() > 0){
                    buildPropMDX.append( dimAddress).append( ".[").append( valueInList).append( "]");
                    if(valueIterator.hasNext()){
                        buildPropMDX.append( MDX_COMMA);
                    }
                    ctt++;
                }
            }
            ct++;
            if(addressIterator.hasNext()){
                    buildPropMDX.append( MDX_COMMA);
                }
        }
        if(ctt == 0){
            return "";
        }//fi
        return buildPropMDX.toString();
    }
    
    /**
     * Builds the WITH clause or WHERE clause parts for filters whose data item is not part of the result items.
     * Stops at the first filter without such a data item.
     * 
     * @param resultItems
     * @throws GenerationException
     */
	private void buildMDXForFilterWithDataItemNotInResultItems(List resultItems) throws GenerationException 
    {
        Iterator iteratorForFilter = _olapValues.getFilterListForMDX().iterator();
        FilterItem filter = null;
        
        while(iteratorForFilter.hasNext()){
            filter = (FilterItem)iteratorForFilter.next();
			
			DataItem filterDataItem = getOrphanedFilterDataItem(resultItems, filter);
            if(filterDataItem == null){  
				return;
            }
            
			String asClause = MDXGenerationUtil.buildAsClauseForOrphanedFilter(filter, filterDataItem, _model, _olapValues);
			
            String filterId = null;
            if(filter == null){
                Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("MDXGenerationNullFilterId.txt")};
                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                GenerationException ge = new GenerationException(msF);
                throw ge;
            }
			ExpressionInterface filterExpression =  filter.getExpression();
			try{
				filterId = filter.getID();
			}
            catch(InvalidIDException e){
                Logger.error(filter.toString(), MDXGeneration.class);
				GenerationException ge = new GenerationException(e.getLocalizedMessage());
				throw ge;
			}
			 
			if(filterId == null){
                Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("MDXGenerationNullFilterId.txt")};
                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                GenerationException ge = new GenerationException(msF);
                throw ge;
            }
            boolean isOldByGroup = MDXGenerationUtil.isOldByGroupExpression(filterExpression, _model, filterId, filter);
            if(filterExpression instanceof SlicerFilterExpression){
                _slicerPhraseWhereMap.put(filterDataItem, asClause);
				_slicerWhereList.add(filterDataItem);
			}
			else if(isOldByGroup){
                _slicerPhraseWhereMap.put(filterDataItem, asClause);
				_slicerWhereList.add(filterDataItem);
			}
			else if(filterDataItem != null){
                    
                    MDXVariable mdxVariable  = getOrphanedMDXVariableOrCreate(filterDataItem, null);
                    mdxVariable.setAggregateOn(true);
                    
                    mdxVariable.setMDXExpression(asClause);
                    _olapValues.setOLAPValue(filterDataItem, OLAPItemType.MDXVARIABLE, mdxVariable);
                     _WITHClause.append( MDXGenerationUtil.NEWLINE).append( "     ").append( mdxVariable.getMDXPhrase());
			}  
		
		}//end this filter
	}
	

    /** 
     * Build the WITH clause information for hidden, background and based on steps data items, but orphaned
     * 
     * @param resultItems
     * @throws GenerationException
     */
    private void buildMDXForHiddenBackgroundDataItem( List resultItems) throws GenerationException {
        
        Iterator hIter = _hiddenResults.iterator();
        
        while(hIter.hasNext()){
            
            DataItem resultItem = (DataItem)hIter.next();
            
            if(_olapValues.isSlicerFilterApplied(resultItem)){ //dont build a variable for a DI that is part of a filter slicer
                continue;
            }
            
            boolean isApplyDataItemToWith = true;
            boolean applytoSlicer         = true;
            boolean isCalculated          = false;
            
			
            String core      = MDXGenerationUtil.buildMembersDefinition(resultItem, _olapValues, _model);
			
			//use this in case there are no steps
            String whereStep = core; 
              
			ExpressionInterface expressionForResultItem = resultItem.getExpression();
            StructureOfDataItem struct = resultItem.getStructure();
            
            MDXVariable mdxVariable  = null;
			
            if( expressionForResultItem instanceof ResourceAwareStringExpression 
                    || expressionForResultItem instanceof TimeExpressionMeasure){
                isCalculated = true;
            }
            
			try{
                if(isDataItemInList(_dataItemsInQuerySteps, resultItem.getLabel()) && struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                    applytoSlicer = false;
                }//fi
                
                else if(expressionForResultItem instanceof FractionOfTotalExpression){
                    applytoSlicer = false;
                }//fi
                
                boolean hasSteps = resultItem.hasSteps();
                
				Role role = _model.getResultItemRole(resultItem);
                
                if(role == null){
                    if(struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                        role = Role.BACKGROUND;
                    }
                    else{
                        role = Role.COLUMN;
                    }
                }

				if(isDataItemInList( _dataItemsInQuerySteps, resultItem.getLabel()) 
                        && struct.equals( StructureOfDataItem.STRUCTURE_MEASURE) && !isCalculated && role == Role.BACKGROUND ){
                    applytoSlicer = true;
                }
                
                if(hasSteps){
                    if(resultItem.getSteps().size() > 0){
                        StepInterface lastStep = resultItem.getStep(-999);
                        if(lastStep instanceof DataItemMemberFilter){
                            DataItemMemberFilter daMemFilterStep = (DataItemMemberFilter) lastStep;
                            if(!daMemFilterStep.isNegated()){
                                isApplyDataItemToWith = MDXGenerationUtil.isMultipleMemberInStep(lastStep, resultItem);
                                whereStep = MemberFilter.getMDXExpression(_model, core, (DataItemMemberFilter)lastStep);
                            }
                        }//fi Member Filter
                        else if(lastStep instanceof DataItemNavigationFilter) {
                            DataItemNavigationFilter lastStepNav = (DataItemNavigationFilter)lastStep;
                            if(lastStepNav.getNavigationFilterType() == 4 
                                    && lastStepNav.getActionType() != 6){
                                whereStep = lastStepNav.getNavigationName();
                                isApplyDataItemToWith = false;
                            }
                        }
                    }
                }
                //non measure data items outside the output roles are not placed in the where clause
                else if(!Role.isOutputResultRole(_model, role) && !struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)&& !isCalculated){
                    
                    applytoSlicer = false; 
                }//fi

				if(role.equals(Role.HIDDEN) && struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                    applytoSlicer = false; 
                    if(!isCalculated){ //test both before taking action.
                        isApplyDataItemToWith = false;
                    }//fi
                }
                
                if((!isDataItemInList(_dataItemsInAllQuerySteps, resultItem.getLabel()) )
						&& !applytoSlicer  && !isDataItemInList( _dataItemsInOtherDataItems, resultItem.getLabel()) && !isDataItemInList(_dataItemsInQuerySort, resultItem.getLabel())){
                    isApplyDataItemToWith = false;
                }//fi
                
				if(expressionForResultItem instanceof OLAPResourceAwareStringExpression 
                        && !hasSteps  && !struct.equals( StructureOfDataItem.STRUCTURE_MEASURE)){
                    OLAPResourceAwareStringExpression olapRase  = (OLAPResourceAwareStringExpression) expressionForResultItem;
                    isApplyDataItemToWith = olapRase.hasMultipleMembers();
                    if(olapRase.getParentOfChild().length() > 0 && isApplyDataItemToWith == false){
                        whereStep = olapRase.getParentOfChild();
                    }//fi
                }//fi
					
                //Plain measures with their own format that no other data item uses need no WITH member.
				if( isApplyDataItemToWith && !_olapValues.isFormatDifferent(resultItem)
                    && !(expressionForResultItem instanceof OLAPResourceAwareStringExpression)
                    && !(expressionForResultItem instanceof TimeExpressionMeasure) && !isCalculated 
                    && struct.equals(StructureOfDataItem.STRUCTURE_MEASURE) 
                    && !isDataItemInList(_dataItemsInOtherDataItems, resultItem.getLabel()) ){
                    isApplyDataItemToWith = false;
                }
				
				/*
				 * If this item has a step, or its expression requires it, then we go through the rigmarole of building an
                 * MDXVariable, otherwise the core expression above is copied to the slicer
				 */
				if(isApplyDataItemToWith && struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                    mdxVariable  = getOrphanedMDXVariableOrCreate(resultItem, _olapValues.getMeasureCaption());
                    // Make sure the WITH calculation member has unique name in the cube.
                    mdxVariable.setSpecialLabel(true);
                    mdxVariable.setCounter(mdxVariable.getCounter());
                    mdxVariable.setLabel(_olapValues.getMeasureCaption());
                    
					if(expressionForResultItem instanceof TimeExpressionMeasure){
                        mdxVariable.setMDXExpression(buildRelativeTimeMeasureMDX(expressionForResultItem, resultItem, resultItems));
					}//fi
					_olapValues.setOLAPValue(resultItem, OLAPItemType.MDXVARIABLE, mdxVariable);
					_WITHClause.append( mdxVariable.getMDXPhrase());
					if(applytoSlicer){ //dont apply this unless needed
                        _slicerPhraseWhereMap.put(resultItem, mdxVariable.getLabel());
                    }
				}
				
				else if( isApplyDataItemToWith && !struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                    mdxVariable = getOrphanedMDXVariableOrCreate(resultItem, null);
                    mdxVariable.setAggregateOn(true);
                    StepManager sm = new StepManager(resultItem);
                    sm.setOLAPValue(_olapValues);
                    mdxVariable.setSteps(sm, _model);
                    String mdx = mdxVariable.getMDXPhrase();
					_olapValues.setOLAPValue(resultItem, OLAPItemType.MDXVARIABLE, mdxVariable);
					_WITHClause.append(mdx);
                }////end else if( isApplyDataItemToWith and not measure
				
                //Items not placed in the WITH clause go to the where clause
                else if(applytoSlicer){ 
                    if(whereStep.startsWith("{ ")){
                        whereStep = whereStep.substring(1);
                    }//fi
                    int indexA = whereStep.indexOf("} ");
                    if(indexA > 0 ){ // strip off of up to the end of the caption
                        whereStep = whereStep.substring(0, indexA);
                    }
                    
                    	_slicerPhraseWhereMap.put(resultItem, whereStep);
					
                }
                //end applytoSlicerWhere
            }//end try
            catch(MetadataException e){
                Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("MDXGenerationMetaExcOrphanFil.txt") };
				Logger.error(resultItem.toString(), MDXGeneration.class);
                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                
                MDXGenerationUtil.rethrowAsGenerationException(msF, e);
            }//end catch metadata
        }//end while
    }
    
	/**
	 * Builds the WITH member for an orphaned data item.
	 * 
	 * @param item
	 * @param mdxFilter
	 * @return
	 * @throws GenerationException
	 */
	private String buildMDXForOrphans(DataItem item , String mdxFilter) throws GenerationException{

        if(item.getExpression() instanceof TimeExpressionMeasure){
            return "";
        }//fi

        String asClause = MDXGenerationUtil.buildMembersDefinition(item, _olapValues, _model);
        
		if(asClause == null){
			return "";
		}//fi
		
		MDXGenerationUtil.applyDebugStatement( "MDX constructed for Orphans: " + mdxFilter.toString(), getClass());

		MDXVariable mdxVariable = null;
		mdxVariable = getOrphanedMDXVariableOrCreate(item, getOLAPValue(item, OLAPItemType.HIERNAME).toString());
		mdxVariable.setMDXExpression(asClause);
		_olapValues.setOLAPValue(item, OLAPItemType.MDXVARIABLE, mdxVariable);
		return mdxVariable.getMDXPhrase();
	}//end buildMDXForOrphans
	
 
	private String buildRelativeTimeMeasureMDX(ExpressionInterface expressionForRTM, DataItem resultItem, List resultItems ) throws GenerationException{
		
		TimeExpressionMeasure tcmExpress = (TimeExpressionMeasure)expressionForRTM;
        DataItem rtmMeasureT = tcmExpress.getMeasure();
        boolean checkCalculatedInMeasure = true;
        if( _rtmMeasure != null && rtmMeasureT.getLabel().equalsIgnoreCase(_rtmMeasure.getLabel())){
            checkCalculatedInMeasure = false;
        }
        _rtmMeasure = rtmMeasureT;
        return TimeMeasureExpression.generateMDX(resultItems, _model,  tcmExpress, resultItem, _relativeTimeOrphanedMeasures, checkCalculatedInMeasure, _olapValues);
	}//end buildRelativeTimeMeasureMDX
	
	/**
	 * Tracks which items are being used by different roles.
	 * @param resultItems
	 */
	private void getRowsAndColumns(List resultItems) throws GenerationException {
		
		Iterator iterator = resultItems.iterator();
		
		while(iterator.hasNext()){
			
			DataItem resultItem = (DataItem)iterator.next();
			Role role = null;
            try{
				role = _model.getResultItemRole(resultItem);
                }//end try
            catch(MetadataException me){
                Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("MDXGenerationMetaExcSelect.txt") };
				Logger.error(resultItem.toString(), MDXGeneration.class);
                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                MDXGenerationUtil.rethrowAsGenerationException(msF, me);
            }//end catch

            if ( role == null ) {
				if(resultItem.getStructure().equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                    _background.add(resultItem);
                } else {
					_columns.add(resultItem);
				}
            } else {
				if(role.equals(Role.ROW)){
                    _rows.add(resultItem);
                } else if(role.equals(Role.COLUMN)){
					_columns.add(resultItem);
				} else if(role.equals(Role.PAGE)){
                    Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("MDXGenerationBadFilterTypes.txt") };
					Logger.error(role.toString(), MDXGeneration.class);
                    ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                    GenerationException ge = new GenerationException(msF);
                    throw ge;
                }
				else if(!Role.isOutputResultRole(_model, role)){
					_background.add(resultItem);
				} else{
					_columns.add(resultItem);
				}
			}//end else  
		}//end while
	}

	//Sorted measures and Visually Totaled members that return nulls
	
	/**
	 * This method builds the MDX when a sort by member selects a member name that contains all members, 
     * and the totals is type visual, and we must count
     * the first element on the measure row that represents the sort
	 * value to determine the column they should appear at on 
     * postprocessing.
	 * @param select the axis set
	 * @return
	 */
	private  String constructSpecialOrderVisuallyTotaledColumn(String select){
        StringBuilder mdx = new StringBuilder();
        mdx.append( MDXGenerationUtil.NEWLINE).append( " SET ").append( _sortedSetWithMeasures).append( " AS '").append( select).append( "' ").append( MDXGenerationUtil.NEWLINE).append( " member ").append( MDXGenerationUtil.getLocalMeasure(_model, _metaInterface));
        if(_model.getTotalLocation().equals(BusinessQueryTotalLocationType.TOTAL_TOTAL_ROW_TOP_COLUMN_LEFT)){
            mdx.append( ".[COUNTOFSET] as '0");
        }
        else{
            mdx.append( ".[COUNTOFSET] as 'count(").append( _sortedSetWithMeasures).append( ")-").append( _countOfMeasuresOnAxis);
        }
        mdx.append( "'").append( MDXGenerationUtil.NEWLINE);
        return mdx.toString();
    }
	
	
	
	/**
	 * This method determines the position on the last measure and
	 * records the position so that we can then place the row or column sum that a user
	 * sorted on to the correct location on the visualized object.
	 * @param role
	 * @param sortedMeasureLabel
	 * @throws MetadataException
	 */
	private void determineCountForLastRealColumnOfSelectedSortedMeasure(Role role, String sortedMeasureLabel)throws MetadataException{
	    
	    if(_measureOnTopRecheck > 1){
            List returnList = new ArrayList();
            Iterator iterator = _model.getResultItems( role).iterator();
            while(iterator.hasNext()){
                DataItem dataItem = (DataItem)iterator.next();
                StructureOfDataItem structure = dataItem.getStructure();
                if(structure.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                    returnList.add( dataItem.getLabel() );
                }
            }
            int ct =0;
            for(int i = 0; i< returnList.size(); i++){
                String check = (String)returnList.get(i);
                ct++;
                if(sortedMeasureLabel.equalsIgnoreCase( check)){
                    break;
                }
            }
            int ctt = 0;
            for(int i = ct ; i< returnList.size(); i++){
                ctt++;//count only the other measures to the right of this one
            }
            _countOfMeasuresOnAxis+= ctt;//we should add other level measures to this count
        }            
    }


	/**
	 * Collects the all members of the hierarchies on the axis.
	 * @param role
	 * @return
	 */
	private List findAllLevelsForDimensionOnAxis(Role role) throws MetadataException{
	    List returnList = new ArrayList();
	    Iterator iterator = _model.getResultItems( role).iterator();
	    while(iterator.hasNext()){
	        DataItem dataItem = (DataItem)iterator.next();
	        ExpressionInterface expression = dataItem.getExpression();
	        if(expression instanceof OMAHierarchy){
	            OMAHierarchy omaH = (OMAHierarchy)expression;
	            returnList.add( omaH.getAllMember() ) ;
	        }
	    }
	    return returnList;
	}//end findAllLevelsForDimensionOnAxis

    
	/**
	 * row/column roles are sorted if driven by a measures sort on the opposite axis
	 * @param roleOfSort
	 * @param roleOfTotal
	 */
	private void determineIfRoleIsVisualTotaledAndSorted(Role roleOfSort, Role roleOfTotal)throws MetadataException{
	
	    BusinessQueryActionType sortDirection = _model.getSortDirection( roleOfSort);
        if( !sortDirection.equals(BusinessQueryActionType.SORT_NONE) && _model.getTotalMode().equals(BusinessQueryTotalModeType.VISUAL_VALUES)
                && !_model.getTotalType(roleOfTotal).equals("TOTAL_NONE")){
            
			//pull off the level on the oppoiste 
			List sortCriteria = _model.getSortCriteria( roleOfSort);
			
			String sortMeasure = determineLabelForSelectedSortedMeasure(sortCriteria);
			if ( sortMeasure != null ) {
				List dimensionWithAllMembers = findAllLevelsForDimensionOnAxis(roleOfTotal);
				determineCountForLastRealColumnOfSelectedSortedMeasure(roleOfTotal, sortMeasure);
				if ( dimensionWithAllMembers.size() > 0 ) {
					// now determine if the members selected in the sort are all members of the axis
					_sortedVisualMeasureOn = determineAllLevelsSelectedInSort(sortCriteria, dimensionWithAllMembers);
					
					if(_sortedVisualMeasureOn){
					    _sortedTotalRole = roleOfTotal;
						_sortedSetWithMeasures = new StringBuffer().append("[&&").append(roleOfTotal.toString(_model.getDataLocale())).append("]").toString();
                        _specialSortedMeasureDefintion = new StringBuffer().append( _sortedSetWithMeasures
							).append( ".ITEM(").append(MDXGenerationUtil.getLocalMeasure(_model, _metaInterface)
							).append( ".[COUNTOFSET])" 
                        ).toString();
					}//end positive found
                }//fi Dimension name found 
			}//fi
		}//fi
	}//end determineIfRoleIsVisuallyTotaledAndSorted
	
	/**
	 * Determines if every member name selected in the sort is one of the all members of the axis.
	 * @param sortCriteria
	 * @param dimensionWithAllMembers
	 * @return
	 */
	private boolean determineAllLevelsSelectedInSort(List sortCriteria, List dimensionWithAllMembers){
	    boolean returnValue = false;
	    List memberNames = new ArrayList();
	    for(int i = 0; i< sortCriteria.size(); i++){
	        Object obj = sortCriteria.get(i);
	        if(obj instanceof List){
	            List listObj = (List)obj;
	            for(int x = 0; x< listObj.size(); x++){
	                Object objectInList = listObj.get(x);
	                if(objectInList instanceof String){
	                    memberNames.add(objectInList);
	                }
	            }
	        }//fi List
	        else if( obj instanceof String[]){ //sort by member values
	            if(i ==1){
		            if(obj instanceof String[]){
		                String[] names = (String[])sortCriteria.get(1);
		                if(names.length > 0){
		                    for(int index = 0; index < names.length; index++){
		                        String name = names[index];
		                        if(name != null){
		                            memberNames.add(name);
		                        }//fi
		                    }
		                }//fi String[]
		            }//fi
	            }//fi1
	        }//fi String[]
	        
	        //A member was directly selected here for the sort
	        else if(obj instanceof String){
	            memberNames.add(obj);
	        }
	    }//end remapping of sort values
	    Iterator iterator = memberNames.iterator();
	    while(iterator.hasNext()){
	        String nameFoundInSort = (String)iterator.next();
	       if (!dimensionWithAllMembers.contains(nameFoundInSort)){
	           returnValue = false;
	           break;
	       }
	       else{
	         returnValue  = true;
	       }//end positive
	    }//end search
	    return returnValue;
	}//end determineAllLevelsSelectedInSort
	
	
	/**
	 * This method determines what the name of the measure that is being used for the sort of rows or columns.
	 * @param sortCriteria
	 * @return
	 */
	private String determineLabelForSelectedSortedMeasure(List sortCriteria){
	    List measuresNames  = new ArrayList();
	    for(int i = 0; i< sortCriteria.size(); i++){
	        Object obj = sortCriteria.get(i);
	        if(obj instanceof List){
	            List listObj = (List)obj;
	            for(int x = 0; x< listObj.size(); x++){
	                Object objectInList = listObj.get(x);
	                if(objectInList instanceof ExpressionInterface || objectInList instanceof DataItem){
	                    measuresNames.add(objectInList);
	                }//fi ExpressionInterface
	            }//end for
	        }//fi List
	        else if( obj instanceof String[]){ //sort by member values
	            if(i ==0){ //dont check on the second loop
		            if(obj instanceof String[]){
		                String[] names = (String[])sortCriteria.get(0);
		                if(names.length > 0){
		                    for(int k = 0; k < names.length; k++){
		                        String name = names[k];
		                        if(name != null){
		                            measuresNames.add(name);
		                        }//fi
		                    }//end for 
		                }//fi String[] > 0
		            }//fi String[]
	            }//fi1
	        }//fi String[]
	        
	        else if( obj instanceof ExpressionInterface || obj instanceof DataItem){
	            measuresNames.add(obj);
	        }
	        
	    }//end for search of measure names for sort
	    
	    //determine the Label of the measures found in the sort
	    String measureName  = null;
	    int endOfMeasures = measuresNames.size();
	    for(int i= 0; i < endOfMeasures ; i++){
	        Object obj = measuresNames.get(i);
	        if(obj instanceof String){
	            measureName = (String)obj; //ex: [Measures].[PY Dollars]
	            measureName = measureName.substring( measureName.lastIndexOf(".[")+1); // ex: [PY Dollars]
	            measureName = measureName.replace('[',' '); // ex: PY Dollars]
	            measureName = measureName.replace(']',' '); // ex: PY Dollars
	            measureName = measureName.trim();
	            break;
	        }
	        
	        if( !(obj instanceof DataItem)){
	            if(obj instanceof ExpressionInterface){
	                try{
	                    measureName = determineLabelForExpressionOrPercentTotalMeasures( (ExpressionInterface) obj);
	                    return measureName;
                    } catch(GenerationException e){ Logger.error( e.getLocalizedMessage(), this, e); }
	            }
	            continue;
	        } else {
				//Check fro contribution Percent
				ExpressionInterface expression = ((DataItem)obj).getExpression();
				if(expression instanceof FractionOfTotalExpression){
					try{
						measureName = determineLabelForExpressionOrPercentTotalMeasures(expression);
					} catch(GenerationException e) { Logger.error(e.getLocalizedMessage(), this, e); }
				} else {
					measureName = ((DataItem)obj).getLabel();
				}
				break;
			}
		}//end for
		return measureName;
	}//end determineLabelForSelectedSortedMeasure
	
	
	/**
	 * A method for extracting the real name of the measure being used
	 * @param expression
	 * @return
	 * @throws GenerationException
	 */
	private String determineLabelForExpressionOrPercentTotalMeasures(ExpressionInterface expression)throws GenerationException{
	    StringBuilder coreExpression = new StringBuilder();
		if(!MDXGenerationUtil.isMeasure(expression)){
		   throw new GenerationException( IQDataServicesResourceBundle.getStringResource("DataItemDataBasedDataItemMustBeMeasure.txt"));
		}//end is measure check
		ExpressionInterface expressionOfDataItem = null;
		if(expression instanceof DataItem){
			expressionOfDataItem = ((DataItem)expression).getExpression();
		}else{
			expressionOfDataItem = expression;
		}

		 
		if(expressionOfDataItem instanceof FractionOfTotalExpression){
			FractionOfTotalExpression fractionMeasure = (FractionOfTotalExpression) expressionOfDataItem;
			DataItem numerator = fractionMeasure.getNumerator();
			coreExpression.append(numerator.getLabel());
		} else{
			String coreMDX = MDXGenerationUtil.buildCoreExpression(expression, _olapValues);
			coreExpression.append(coreMDX);
		} 
		// keep only the last bracketed name
		String returnValue = coreExpression.toString();
		returnValue = returnValue.substring( returnValue.lastIndexOf( ".[")+1); // ex: [PY Dollars]
		returnValue = returnValue.replace('[',' '); // ex: PY Dollars]
		returnValue = returnValue.replace(']',' '); // ex: PY Dollars
        returnValue = returnValue.trim();
		return returnValue;
	}
	
 
	private String buildSELECTClause(List resultItems) throws GenerationException {
			
			StringBuilder SELECTClause   = new StringBuilder();
            
            getRowsAndColumns(resultItems);
            
			MDXGenerationUtil.applyDebugStatement("SELECT Clause in MDX generation being built: ", getClass());
	
			boolean isNonEmpty = _model.getQueryProperty(BusinessQueryProperty.EXCLUDE_EMPTY_DATA);

			// build SELECT contents for COLUMNS
			String columnSelect = buildSelectParcel(_columns, Role.COLUMN, _anyTotalInColumn, _totalColumn);
			
			if ( !_anyTotalInColumn.equalsIgnoreCase( "TOTAL_NONE" )) {
				columnSelect = _totalColumn.generateFinalTotal(columnSelect);
				if ( !_isMeasureIncludedInCrossJoin && _measureOnTop > 0 ) {
					
					if( columnSelect.length() > 0 ){ // only add this if columns was selected
                        columnSelect = applyMeasureInCrossJoin(columnSelect);
                    }
					else{
                        columnSelect = _multipleMeasures.toString();
                    }// else only using measures
                    _measureOnTop = 0;
                    _isMeasureIncludedInCrossJoin=true;
                }//fi
            }//fi

			String rowSelect = buildSelectParcel(_rows, Role.ROW, _anyTotalInRow, _totalRow);
			
            _measureBeingRankedCountSumPercentMDXVar.clear(); //clear this as it gets reused for Row and Column builds
			if ( !_anyTotalInRow.equalsIgnoreCase("TOTAL_NONE" )) {
				
                rowSelect = _totalRow.generateFinalTotal( rowSelect );
                if ( !_isMeasureIncludedInCrossJoin && _measureOnTop > 0) {
                    if( rowSelect.length() > 0 ){  // only add this if rows was selected
                        rowSelect = applyMeasureInCrossJoin(rowSelect);
                    }
                    else{
                        rowSelect = _multipleMeasures.toString();
                    }
                    _measureOnTop = 0;
                    _isMeasureIncludedInCrossJoin=true;
                }//fi
			}//fi
			
            if(_colAlternateString.length()>2){
				if(_anyTotalInColumn.equalsIgnoreCase("TOTAL_NONE" ) && (_isGrandTotalContribution || _isColTotalContribution|| _isRowTotalContribution )){
				    _totalColumn.setIsNoTotalWithRelativeContribution(true);
				}//fi
                
                String wrapperTotCol = _totalColumn.generateFinalTotal(_colAlternateString.toString());
				
                
                _colAlternateString.delete(0, _colAlternateString.length());
				_colAlternateString.append(wrapperTotCol);
			}//fi
            
			if(_rowAlternateString.length()>2){
                if(_anyTotalInRow.equalsIgnoreCase("TOTAL_NONE" ) && ( _isGrandTotalContribution || _isRowTotalContribution|| _isColTotalContribution)){
				    _totalRow.setIsNoTotalWithRelativeContribution(true);
				}//fi
                
                
                String wrapperTotRow = _totalRow.generateFinalTotal(_rowAlternateString.toString());
				_rowAlternateString.delete(0, _rowAlternateString.length());
				_rowAlternateString.append(wrapperTotRow);
			}
			
		if(_totalPercentASList.size() > 0 ){
			Iterator iteratorTP = _totalPercentASList.iterator();
			
            boolean applyPercentRow=true;
            boolean applyPercentCol=true;
            boolean applyPercentGrand=true;
            
			String stringToContributionCol = columnSelect;
 
            if((_rowHasMeasureWithPercentage) || ( _anyTotalInColumn.equalsIgnoreCase("TOTAL_NONE" ))){  // remove the measure from this string
					stringToContributionCol = _colAlternateString.toString();
            }//fi
			
			String stringToContributionRow = rowSelect; 
			if((_colHasMeasureWithPercentage) || (_anyTotalInRow.equalsIgnoreCase("TOTAL_NONE" ))){  // remove the measure from this string
					stringToContributionRow = _rowAlternateString.toString();
                }//fi

			String colAdditionToSelect = "";
			String rowAdditionToSelect = "";
            
			
			boolean addWithPhrase = true;
			while(iteratorTP.hasNext()){

				FractionTotalExpression fTotalExpGen = (FractionTotalExpression)iteratorTP.next();
				String fTotalExpGenAxis = fTotalExpGen.getaxisApplied();
				if(_WITHClause.length() == 0 && addWithPhrase && SELECTClause.length() == 0){
				   SELECTClause.append("WITH");
				   addWithPhrase = false;
				}//fi
                

                
                SELECTClause.append( MDXGenerationUtil.NEWLINE).append( MDXGenerationUtil.NEWLINE).append( fTotalExpGen.getOrphanedNumerator() );
				fTotalExpGen.setFractionalSet(stringToContributionRow, stringToContributionCol);
                SELECTClause.append( MDXGenerationUtil.NEWLINE).append( fTotalExpGen.getFractionTotalExpression() );
                
				if(fTotalExpGenAxis.equalsIgnoreCase("ROW_AXIS") && applyPercentCol){
					applyPercentCol=false;
					
					rowAdditionToSelect = fTotalExpGen.getFractionalSet(Role.ROW);
					rowSelect = fTotalExpGen.getSelectLabel(Role.ROW);
					if(_rowHasMeasure){
						rowSelect = applyMeasureInCrossJoin(rowSelect);
					}

				}//fi for percent ROW total
                else if(fTotalExpGenAxis.equalsIgnoreCase("COLUMN_AXIS") && applyPercentRow){
					applyPercentRow=false;
				
					colAdditionToSelect= fTotalExpGen.getFractionalSet(Role.COLUMN);
					columnSelect = fTotalExpGen.getSelectLabel(Role.COLUMN);
					
					if(_colHasMeasure){
						columnSelect = applyMeasureInCrossJoin(columnSelect);
					}
					
				}//fi for percent COLUMN total
                else if(fTotalExpGenAxis.equalsIgnoreCase( "GRAND_AXIS") && applyPercentGrand){
                	applyPercentGrand=false;
                    applyPercentRow=false;
                    applyPercentCol=false;
                    
                    colAdditionToSelect= fTotalExpGen.getFractionalSet(Role.COLUMN);
                    rowAdditionToSelect = fTotalExpGen.getFractionalSet(Role.ROW);
                    rowSelect = fTotalExpGen.getSelectLabel(Role.ROW);
                    columnSelect = fTotalExpGen.getSelectLabel(Role.COLUMN);
                    
                    if(_rowHasMeasure){
                        rowSelect = applyMeasureInCrossJoin(rowSelect);
                    }//fi
                    
                    if(_colHasMeasure){
                        columnSelect = applyMeasureInCrossJoin(columnSelect);
                    }//fi
                }//fi for grand total percent
				
			}
            
           SELECTClause.append( MDXGenerationUtil.NEWLINE).append( colAdditionToSelect).append( MDXGenerationUtil.NEWLINE).append( rowAdditionToSelect);
		}//fi for the total contribution processing
		
       
        // Check to see if we need to add the Visually totaled members statement:
        if(_sortedVisualMeasureOn){  
            if(_sortedTotalRole.equals( Role.COLUMN)){
                if(_WITHClause.length() == 0 && SELECTClause.length() == 0){
                    SELECTClause.append("WITH ");
                }
                SELECTClause.append(constructSpecialOrderVisuallyTotaledColumn(columnSelect));
                // grab the new label that was generated from above 
                columnSelect = _sortedSetWithMeasures;
            }
            else if(_sortedTotalRole.equals( Role.ROW)){
                if(_WITHClause.length() == 0 && SELECTClause.length() == 0){
                    SELECTClause.append("WITH"); 
                }
                SELECTClause.append(constructSpecialOrderVisuallyTotaledColumn(rowSelect));
                // grab the new label that was generated from above 
                rowSelect = _sortedSetWithMeasures;
            }
        }//fi for sorted Totals
            

		if (_preFilterString != null && _preFilterString.length() > 0 ){
			SELECTClause.append( MDXGenerationUtil.NEWLINE).append( _preFilterString).append( MDXGenerationUtil.NEWLINE);
		}//fi

   		SELECTClause.append( MDXGenerationUtil.NEWLINE).append( "SELECT ");
		
 		if ( isNonEmpty ){
			SELECTClause.append( " NON EMPTY ");
		}//fi
		SELECTClause.append(columnSelect);
		
		if(_columnProperty.size() > 0 || _isVisualTotalOnOnlyCol || !_anyTotalInColumn.equalsIgnoreCase("TOTAL_NONE" )){
		 
		    SELECTClause.append( MDX_DIM_PROP);
		}//fi
		
		//member properties of the column items
		if(_columnProperty.size() > 0 ){ 
		    	String columnPropertyString = buildMDXForDataItemWithCubePropeties(Role.COLUMN, _columnProperty, _columnRelativeProperty);
		    	SELECTClause.append(columnPropertyString);
		    	if(!_anyTotalInColumn.equalsIgnoreCase("TOTAL_NONE" ) || _isVisualTotalOnOnlyCol){ 
                    SELECTClause.append( " , ");
		    	}//fi
		}//fi
		
		if(!_anyTotalInColumn.equalsIgnoreCase("TOTAL_NONE" ) || _isVisualTotalOnOnlyCol){ 
            SELECTClause.append( MDX_TOTAL_PROP);
		}//fi
		
		SELECTClause.append( " ON COLUMNS ");
		
		if ( rowSelect.length() > 0 ) {
			SELECTClause.append(", ").append( MDXGenerationUtil.NEWLINE); // add comma if needed
			if ( isNonEmpty ){
				SELECTClause.append( " NON EMPTY ");
			}//fi
			SELECTClause.append(rowSelect);
            
            if(_rowProperty.size() > 0 || _isVisualTotalOnOnlyRow || !_anyTotalInRow.equalsIgnoreCase("TOTAL_NONE" ) ){ 
                SELECTClause.append( MDX_DIM_PROP);
            }//fi
            if(_rowProperty.size() > 0){
                String rowPropertyString = buildMDXForDataItemWithCubePropeties(Role.ROW, _rowProperty, _rowRelativeProperty);
                if(rowPropertyString.length() > 0 ){
                    SELECTClause.append(rowPropertyString);
                    if( !_anyTotalInRow.equalsIgnoreCase("TOTAL_NONE" ) ||  _isVisualTotalOnOnlyRow){ 
                        SELECTClause.append( " , ");
                    }//fi
				}//fi
			}//fi
            if( !_anyTotalInRow.equalsIgnoreCase("TOTAL_NONE" ) ||  _isVisualTotalOnOnlyRow ){ 
                SELECTClause.append( MDX_TOTAL_PROP);
            }//fi

            SELECTClause.append(" ON ROWS ").append( MDXGenerationUtil.NEWLINE);
        }
		
		return SELECTClause.toString(); 
	}
	
	
	/**
	 * Generates the MDX for one axis.
	 * The cross joins are opened per item and the parentheses counted so they can be closed at the end;
	 * an alternate copy of the axis without the measures is built alongside for contribution percentages.
	 * 
	 * @param rowOrColumn
	 * @exception - Generation Exception
	 * @return
	 */
	private String buildSelectParcel(List rowOrColumn, Role role, String totalType, BusinessQueryTotal totalIt) throws GenerationException
	{
    	int openParnCount    = 0;
		int openParnCountAlt = 0; 
        String nonEmptyCrossJoin ="NONEMPTYCROSSJOIN";
        //need to know if sort is set to none or not
        BusinessQueryActionType sortDirectionColumnOrRow = _model.getSortDirection( role);
        boolean continueAddingParents=true;
        boolean addParentOnRow=true;
        boolean addParentOnCol=true;
        boolean measureTopOrBottom = false;
        
        // System property SASQueryServices.useNonNestedCrossJoin switches to non nested cross joins
        boolean isUseNonNestedCJ =
        	Boolean.valueOf(System.getProperty("SASQueryServices.useNonNestedCrossJoin",
        			USE_NON_NESTED_CROSSJOIN_DEFAULT)).booleanValue();
        
        Iterator stepI = _model.getSteps( role).iterator();
        
        while(stepI.hasNext()){
            StepFilterInterface step = (StepFilterInterface)stepI.next();
            if(step instanceof BusinessQueryRankFilter && _model.getQueryProperty(BusinessQueryProperty.EXCLUDE_EMPTY_DATA) ){
                if(role.equals( Role.ROW)){ 
                    _bottomRankPercentExcludeRow = true;
                }else if(role.equals( Role.COLUMN)){
                    _bottomRankPercentExcludeCol = true;
                }//fi
                break;
            }//fi
        }//end find any Rank filters
		
		StringBuilder rowOrColumnBuffer = new StringBuilder();
		StringBuilder rowOrColumnSelect = new StringBuilder();
        Iterator iterator = rowOrColumn.iterator();
		
		int iteratorCount = 0;
		
		boolean measureFoundHere = false;
		while ( iterator.hasNext() ) {  
			
			DataItem resultItem = (DataItem)iterator.next();
			StructureOfDataItem structResultItem = resultItem.getStructure();
			boolean isOutputResultRole = Role.isOutputResultRole(_model, role);
	        iteratorCount++;
            //find the position of the first measure on the axis
            if(  isOutputResultRole && structResultItem.equals( StructureOfDataItem.STRUCTURE_MEASURE)){
                measureFoundHere = true;
                _measureOnTopRecheck = iteratorCount;
                break;
            }//fi   
        }//end while
        
        //Now build the code around 
        if(!totalType.equals( "TOTAL_NONE")  && !_isGrandTotalContribution && !_isColTotalContribution && !_isRowTotalContribution){
            //check if it is on the top or bottom location on the row or column
            if( measureFoundHere && ( (iteratorCount == 1 || iteratorCount == rowOrColumn.size()))  ){
                    _isMeasureIncludedInCrossJoin=false;
                    _measureOnTop = iteratorCount;
            }//fi
        } else if( (_isGrandTotalContribution || _isColTotalContribution|| _isRowTotalContribution) && measureFoundHere && ( (iteratorCount == 1 || iteratorCount == rowOrColumn.size()))  ){
            measureTopOrBottom = true; 
        }//fi
            
            if(measureFoundHere){
                if(role.equals( Role.COLUMN)){
                    _colHasMeasure = true;
					try{
					    determineIfRoleIsVisualTotaledAndSorted(Role.ROW, role);
                    }
                    catch(MetadataException e){ 							                                
						Logger.error(e.getLocalizedMessage(), this);
                        MDXGenerationUtil.rethrowAsGenerationException( "Generation code can not determine the all members for hiearch sorted and totaled", e); }
					
                }else if(role.equals( Role.ROW)){
                    _rowHasMeasure = true;
				    try{
	                    determineIfRoleIsVisualTotaledAndSorted(Role.COLUMN, role);
					} catch(MetadataException e){
						Logger.error(e.getLocalizedMessage(), this);
                        MDXGenerationUtil.rethrowAsGenerationException( "Generation code can not determine the all members for hiearch sorted and totaled", e); } 
                }//fi
            }//fi found a measure check for a sort and if visual is on
		
			// build the set for each row or column item
		    // keep track of the iterators location in the DataItem list 
            iteratorCount = 0;
            iterator = rowOrColumn.iterator();
            boolean isAlreadyInNECrossJoin = false;
            boolean isAlreadyInCrossJoin = false;
            
			while ( iterator.hasNext() ) {
                
				DataItem resultItem = (DataItem)iterator.next();
                
				StructureOfDataItem structResultItem = resultItem.getStructure();
				boolean isOutputResultRole = Role.isOutputResultRole( _model, role);
				  
				if(isOutputResultRole){
                    
					iteratorCount++;
					
					// get the next items addressing level
                    StructureOfDataItem structureOfLookAhead = structResultItem;
					if(iteratorCount < rowOrColumn.size() && !structureOfLookAhead.equals(StructureOfDataItem.STRUCTURE_MEASURE) && measureTopOrBottom){
						structureOfLookAhead = ((DataItem)rowOrColumn.get(iteratorCount)).getStructure();
                    }
                    //measures that are on the inside on the axis still need a cross join
                    boolean applyCrossJoinStatement = true;
                    if( ! resultItem.getStructure().equals( StructureOfDataItem.STRUCTURE_MEASURE) 
                            && iteratorCount < rowOrColumn.size()){//don't look ahead for measures
                        if(  ((DataItem)rowOrColumn.get(iteratorCount)).getStructure().equals( StructureOfDataItem.STRUCTURE_MEASURE) 
                                && !_isMeasureIncludedInCrossJoin){
                            applyCrossJoinStatement = false;                        
                        }//fi
                        
                    }//fi
                    else if ( resultItem.getStructure().equals( StructureOfDataItem.STRUCTURE_MEASURE) && _measureOnTop == 1){//dont add the crossjoin on the first
                        applyCrossJoinStatement = false;
                    }//fi

					//start building the items
					if(iterator.hasNext() && applyCrossJoinStatement){
						StringBuilder clause = new StringBuilder();
						clause.append( MDXGenerationUtil.NEWLINE).append( "     ");                        
                        // apply cross join or Non Empty Cross join
                        if(	(!totalType.equals("ALLTOTAL")  && !totalType.equals("SUBTOTAL"))
                                ||  !_model.getTotalMode().equals(BusinessQueryTotalModeType.CUBE_VALUES) 
                                ||  !_model.getQueryProperty(BusinessQueryProperty.EXCLUDE_EMPTY_DATA)
                                ||  _dataItemsInAllQuerySteps.size() <=0)               {           
                            if( _model.getQueryProperty(BusinessQueryProperty.EXCLUDE_EMPTY_DATA) && ( (role.equals( Role.ROW) && _bottomRankPercentExcludeRow) 
                                    || (role.equals( Role.COLUMN) && _bottomRankPercentExcludeCol) ) ){
                                if (isUseNonNestedCJ) {
                                	if (!isAlreadyInNECrossJoin) {
                                		clause.append(nonEmptyCrossJoin);
                                		clause.append("( ");
                                		openParnCount++;
                                		// After adding "(", set to true
                                		isAlreadyInNECrossJoin = true;
                                		// Reset isAlreadyInCrossJoin
                                		isAlreadyInCrossJoin = false;
                                	}
                                } else {
                        			clause.append(nonEmptyCrossJoin);                                	
                                }
                            } else {
                            	if (isUseNonNestedCJ) {
                                	if (!isAlreadyInCrossJoin) {
                                		clause.append("CROSSJOIN");
                                		clause.append("( ");
                                		openParnCount++;
                                		// After adding "(", set to true
                                		isAlreadyInCrossJoin = true;
                                		// Reset isAlreadyInNECrossJoin
                                		isAlreadyInNECrossJoin = false;
                                	}
                            	} else {
                        			clause.append("CROSSJOIN");
                            	}
                            }
                        }
                        else{
    						if (isUseNonNestedCJ) {
                            	if (!isAlreadyInNECrossJoin) {
                            		clause.append(nonEmptyCrossJoin);
                            		clause.append("( ");
                            		openParnCount++;
                            		// After adding "(", set to true
                            		isAlreadyInNECrossJoin = true;
                            		// Reset isAlreadyInCrossJoin
                            		isAlreadyInCrossJoin = false;
                            	}
                        	} else {
                    			clause.append(nonEmptyCrossJoin);
                        	}
                        }//else
                        
						if(!isUseNonNestedCJ) {
							clause.append("( ");
						}

						constructAlternateString(role,clause.toString(), structureOfLookAhead);
                        
						//A measure pulled out of the cross join opens no parenthesis in the alternate string
						if((!structResultItem.equals(StructureOfDataItem.STRUCTURE_MEASURE ) || _isMeasureIncludedInCrossJoin )
								&& !structureOfLookAhead.equals( StructureOfDataItem.STRUCTURE_MEASURE )){
							openParnCountAlt++;
						}
						if((!structResultItem.equals(StructureOfDataItem.STRUCTURE_MEASURE ) || _isMeasureIncludedInCrossJoin )&& !isUseNonNestedCJ){
							openParnCount++;
						}
						if(isUseNonNestedCJ || !structResultItem.equals(StructureOfDataItem.STRUCTURE_MEASURE ) || _isMeasureIncludedInCrossJoin) rowOrColumnBuffer.append(clause);
                        
					}//fi if check to see if there is a multidata value to add
					if(structResultItem.equals( StructureOfDataItem.STRUCTURE_MEASURE)){
                        
						if(_isMeasureIncludedInCrossJoin ){
							rowOrColumnBuffer.append(_multipleMeasures.toString()); 
						}//fi  //ex: [Measures].[Sales Dollars]
					}//fi
					else {
                        StringBuilder clause = new StringBuilder(500);
						Object fromMap = _resultItemMap.get(resultItem);
						String fromMDXMapKey = fromMap.toString(); 
                        
						String mapValueFromAMap =fromMDXMapKey;
						Object fromMDXMap = _mdxClauseMap.get(fromMap);
						
                        if(fromMDXMap != null ){ 
							mapValueFromAMap = fromMDXMap.toString();
                        }//fi
						
						boolean dontapplyCoalesced = false;
						Iterator resultIterator =  resultItem.getSteps().iterator();
						while(resultIterator.hasNext()){
							Object stepIt = resultIterator.next();
						
							if(stepIt instanceof  DataItemMemberFilter || stepIt instanceof DataItemTimeFilter ){
								dontapplyCoalesced = true;
							}//fi
						}//end while
						
                        if(!_model.isAxisValuesCoalesced() && !dontapplyCoalesced && !structResultItem.equals( StructureOfDataItem.STRUCTURE_MEASURE) &&(!totalType.equals( "TOTAL_NONE"))){ 
                            if(!totalType.equals( "AXISTOTAL") ||continueAddingParents){
                                if(role.equals( Role.ROW) &&  addParentOnRow){ 
							        mapValueFromAMap = totalIt.generateAddParents(mapValueFromAMap, true);
                                    if(totalType.equals( "AXISTOTAL")){
								        addParentOnRow =false;
                                    }//fi
                                }//fi
                                else if(role.equals( Role.COLUMN) && addParentOnCol){
							        mapValueFromAMap = totalIt.generateAddParents(mapValueFromAMap, true);
							        if(totalType.equals( "AXISTOTAL")){
								        addParentOnCol =false;
                                    }//fi   
                                }//fi
                            }//fi
                            if(totalType.equals( "AXISTOTAL")){
							    continueAddingParents=false;
                            }//fi         
                        }//fi
						clause.append( MDXGenerationUtil.NEWLINE).append( "     " ).append( "{ " ).append( mapValueFromAMap  ).append( "} "); 
                        
            			StructureOfDataItem structure = resultItem.getStructure();
            			constructAlternateString(role, clause.toString(), structure);
            			
                        // Adding in Drill ups for By Group
                		if( _olapValues.isFilterDDLApplied( resultItem, false)){
                            boolean continueWithDrillUp = true;
                            if(resultItem.hasSteps()){
                                Iterator drillStepIterator = resultItem.getSteps().iterator();
                                while(drillStepIterator.hasNext()){
                                    Object step = drillStepIterator.next();
                                    if(step instanceof DataItemNavigationFilter ){
                                        continueWithDrillUp = false;
                                    }
                                    else if( step instanceof DataItemMemberFilter){
                                        continueWithDrillUp = false;
                                    }
                                }
                            }
                            if(totalType.equals( "AXISTOTAL")
                            		|| totalType.equals( "ALLTOTAL")){
                            	String tempClause = MDXGenerationUtil.addAllMemberToAddParents(resultItem, clause.toString(), _olapValues);
                            	clause.delete(0, clause.length() );
                            	clause.append(tempClause);
                            }//fi
                            
                    		
                            boolean ignoreDrillUp = _model.getQueryProperty(BusinessQueryProperty.BUSINESS_QUERY_OLAP_DRILLUP_IGNORED_WHEN_GETTING_BYGROUP_VALUES);
                            
                            if(ignoreDrillUp){
                            	continueWithDrillUp = false;
                            }
                            
                            if ( continueWithDrillUp ) {
                                ExpressionInterface dIFilterExpression = _olapValues.getFilterExpressionListForDDL( resultItem.getLabel()) ;
                                
                                if ( dIFilterExpression instanceof MemberFilterExpression ) {
                                	MemberFilterExpression mfe = (MemberFilterExpression) dIFilterExpression;
                                	String root = mfe.getMemberLevelRoot();
                                	
                                	if ( !mfe.isNegated() && root != null ) {
                                        StringBuilder filterWrapper = new StringBuilder();
                                                                        
                                        filterWrapper.append( " DrillupLevel(").append( "{ ").append( clause ).append( "} ").append( " ,").append( root).append( ")");
                                        clause.delete(0, clause.length());
                                        clause.append( filterWrapper.toString() );
                                    }//fi
                                }//fi
                            }//fi for negation
                		}//fi
                        rowOrColumnBuffer.append(clause);
                        MDXGenerationUtil.applyDebugStatement( new StringBuffer().append( "Constructing individual selection clause: ").append( clause.toString()).toString(), getClass());
					}//end else transformation on each resultItem into MDX	
					
					if(iterator.hasNext()){ // apply the "," after the curent DataItem
						// only add the comma for a non measure, as the measure may be pulled out of the cross join
                    	if(!structResultItem.equals(StructureOfDataItem.STRUCTURE_MEASURE ) || _isMeasureIncludedInCrossJoin){
                            rowOrColumnBuffer.append(MDX_COMMA);
                        }
                        constructAlternateString(role, MDX_COMMA, structResultItem);
					}//fi for comma add
					
				}
			}

			// Now we need to fix our buffers in the loop if we have to		
            StringBuilder queryColOrRow = new StringBuilder();
			if(role.equals( Role.COLUMN)){
			    if((_isGrandTotalContribution || _isColTotalContribution|| _isRowTotalContribution )&& _colAlternateString.length() != rowOrColumnBuffer.length() && ( _colAlternateString.length() > 0)){
					stripLastComma(_colAlternateString);	
					_rowHasMeasureWithPercentage=true;
				}//fi
		    }else if(role.equals( Role.ROW) &&  (_isGrandTotalContribution || _isRowTotalContribution|| _isColTotalContribution) && _rowAlternateString.length() != rowOrColumnBuffer.length() && ( _rowAlternateString.length() > 0)){
				stripLastComma(_rowAlternateString);
				_colHasMeasureWithPercentage=true;
			}//fi
			
			stripLastComma(rowOrColumnBuffer); //take off the comma if it is at the end of the buffer
			
			if(rowOrColumnBuffer.length() > 2){
				StringBuilder closeParentheses = new StringBuilder();
            	for(int i=0; i < openParnCount; i++){
					closeParentheses.append(" )"); // add a close parenthese to close the new set
                    //close off the CROSSJOIN statement
                    isAlreadyInNECrossJoin = false;
                    isAlreadyInCrossJoin = false;
            	}//END for

				StringBuilder closeParenthesesAlt = new StringBuilder();
			   	for(int i=0; i < openParnCountAlt; i++){
					closeParenthesesAlt.append(" )");  
                    
                    //close off the CROSSJOIN statement
                    isAlreadyInNECrossJoin = false;
                    isAlreadyInCrossJoin = false;
			   	}//END for
                
				if(openParnCount > 0 ){
					rowOrColumnBuffer.append(closeParentheses.toString());
				}
				if(openParnCountAlt > 0 ){
					if(_colAlternateString.length() > 2 && role.equals( Role.COLUMN)){
					_colAlternateString.append(closeParenthesesAlt.toString()); 
					}//fi
					if(_rowAlternateString.length() > 2 && role.equals( Role.ROW)){
					_rowAlternateString.append(closeParenthesesAlt.toString());
					}//fi      
				}
				
                 String queryWithSteps = applyStepsToQuery( role, rowOrColumnBuffer.toString(), _resultItemMap   );
				 
                 if(_colHasMeasureWithPercentage && role.equals( Role.COLUMN)){                      
                     String tempStepAlternateCol = applyStepsToQuery( role, _colAlternateString.toString(), _resultItemMap    );
					_colAlternateString.delete(0, _colAlternateString.length()); 
                    _colAlternateString.append(tempStepAlternateCol);                     
                 }//fi
                 
                 if(_rowHasMeasureWithPercentage && role.equals( Role.ROW)){                                           
                    String tempStepAlternateRow = applyStepsToQuery( role, _rowAlternateString.toString(), _resultItemMap   );
					_rowAlternateString.delete(0, _rowAlternateString.length()); 
                    _rowAlternateString.append(tempStepAlternateRow);                     
				}//fi
                
			  
				queryColOrRow.append( new StringBuffer().append( MDXGenerationUtil.NEWLINE).append( "     ").toString()).append( queryWithSteps );
                     
                //if a sort is specified on the axis, generate the sort
                if(!sortDirectionColumnOrRow.equals( BusinessQueryActionType.SORT_NONE)){
                    
                        boolean testForRemainingDataSort=false;
                        String tempMDX = BusinessQueryDataBaseSort.generateMDX( queryColOrRow.toString(), _model, role, 
                        		  _resultItemMap, rowOrColumn, _multipleMeasures.toString(), _mdxClauseMap, _isMultiSortWithQueryFilter, testForRemainingDataSort, _olapValues,_specialSortedMeasureDefintion);
                                                
                        if( _colHasMeasureWithPercentage && role.equals( Role.COLUMN)){                                 
                            String tempMDXClause= BusinessQueryDataBaseSort.generateMDX( _colAlternateString.toString(), _model, role, 
                              		_resultItemMap,rowOrColumn,_multipleMeasures.toString(),_mdxClauseMap, _isMultiSortWithQueryFilter, testForRemainingDataSort, _olapValues,_specialSortedMeasureDefintion);
                            
                            _colAlternateString.delete(0, _colAlternateString.length());
                            _colAlternateString.append(tempMDXClause);  
                            
                            if(_isMultiSortWithQueryFilter){      
                                
                                String finalSortC = buildFinalSort( _colAlternateString.toString() );
                                
                                if(finalSortC.length()>0){
                                    _colAlternateString.delete(0, _colAlternateString.length());
                                    _colAlternateString.append(finalSortC);
                                }//fi
                            }//fi 
                        }//fi
                        
                        if( _rowHasMeasureWithPercentage && role.equals( Role.ROW)){                        
                            String tempMDXClause= BusinessQueryDataBaseSort.generateMDX( _rowAlternateString.toString(), _model, role, 
                            		  _resultItemMap,rowOrColumn,_multipleMeasures.toString(),_mdxClauseMap,_isMultiSortWithQueryFilter, testForRemainingDataSort, _olapValues,_specialSortedMeasureDefintion);
                            
                            _rowAlternateString.delete(0, _rowAlternateString.length());
                            _rowAlternateString.append(tempMDXClause);                     
                            
                            if(_isMultiSortWithQueryFilter){
                                
                                String finalSortR = buildFinalSort( _rowAlternateString.toString());
                                if(finalSortR!= null && finalSortR.length() > 0){
                                    _rowAlternateString.delete(0, _rowAlternateString.length());
                                    _rowAlternateString.append(finalSortR);
                                }//fi
                            }//fi
                        }//fi
				  rowOrColumnSelect.append( MDXGenerationUtil.NEWLINE).append( new StringBuffer().append( MDXGenerationUtil.NEWLINE).append( "     ").toString()).append( tempMDX );
                  
                  if(_isMultiSortWithQueryFilter){					    
                	String finalSort = buildFinalSort( rowOrColumnSelect.toString());
                    if(finalSort!= null && finalSort.length() > 0){
                        rowOrColumnSelect.delete(0, rowOrColumnSelect.length());
                        rowOrColumnSelect.append(finalSort);
                    }//fi
                  }//fi
                }
                //a sort was not applied
                else{
                	rowOrColumnSelect.append(queryColOrRow.toString());
                }   
			}//fi
			return rowOrColumnSelect.toString();
	}
	
	/**
	 * Builds the WHERE clause from the slicer parts of the data items.
	 */
	private String buildWHEREClause() throws GenerationException {
        
		StringBuilder WHEREClause = new StringBuilder(); 
        Iterator iterator = _model.getResultItems().iterator();
         
        Iterator iterator1 = _slicerWhereList.iterator(); 
        
        DataItem singleUnassignedMeasure = null;
        int measureCount = 0;
        IdentityList assignedToWhere = new IdentityList();
        
        while ( iterator.hasNext() ) {
                         
                DataItem resultItem = (DataItem)iterator.next();
                StructureOfDataItem structure = resultItem.getStructure();
                
                if(_slicerPhraseWhereMap.containsKey(resultItem) && !_slicerWhereList.contains(resultItem)){
                    try{
                        Role role = _model.getResultItemRole(resultItem);
                        if(role == null && structure.equals(StructureOfDataItem.STRUCTURE_MEASURE)){ role = Role.BACKGROUND; }//fi
						if ( !Role.isOutputResultRole(_model, role )) {
                            if(structure.equals( StructureOfDataItem.STRUCTURE_MEASURE)){
                                
                                if(resultItem.getExpression() instanceof FractionOfTotalExpression){
                                    FractionOfTotalExpression fractionMeasure = (FractionOfTotalExpression)resultItem.getExpression();
                                    DataItem demoData = fractionMeasure.getNumerator();
                                    WHEREClause.append( MDXGenerationUtil.buildCoreExpression(demoData, _olapValues));
                                }
                                else if(_slicerPhraseWhereMap.containsKey(resultItem)){
                                    
                                    String slicerString = new StringBuffer().append( (String)_slicerPhraseWhereMap.get(resultItem)).append( " ").toString();
                                    WHEREClause.append( slicerString );
                                }//fi
                                else{
                                    WHEREClause.append( MDXGenerationUtil.buildCoreExpression(resultItem, _olapValues));   
                                } 
                                WHEREClause.append( MDX_COMMA + " ");
                                
                            } else {
                                String itemL = _slicerPhraseWhereMap.get(resultItem).toString() ;
                                    
                                    WHEREClause.append( itemL).append( MDX_COMMA).append( " ");
                            }//fi
                            assignedToWhere.add(resultItem.getLabel());
                             
                        }//fi
                        else if(structure.equals( StructureOfDataItem.STRUCTURE_MEASURE)){
                            measureCount++;
                            if(role == null && measureCount == 1){
                                singleUnassignedMeasure = resultItem;
                            }
                            else{
                                singleUnassignedMeasure = null;
                            }//fi
                        }//end if the model is has not been added
                    }//end try
                    catch(MetadataException me){
                        MessageFormatter msF = IQDataServicesResourceBundle.getMessageFormatter("MDXGenerationMetaExcWher.fmt.txt",new Object[]{resultItem});
                        MDXGenerationUtil.rethrowAsGenerationException(msF, me);
                    }
                }//fi

                if(singleUnassignedMeasure!=null){
                    //Since the last resultItem was a single measure then append this in as the filter.                        
                    WHEREClause.append( _resultItemMap.get(singleUnassignedMeasure)).append( MDX_COMMA).append( " ");
                    assignedToWhere.add(resultItem.getLabel());
                }//fi
                     
                         
		}//end while    
        //assign anything that had a filter slicer attached to it but did not have a where to assign it too
        
        while(iterator1.hasNext()){
            DataItem resultItem1 = (DataItem)iterator1.next();
            if(!assignedToWhere.contains(resultItem1.getLabel())){
                WHEREClause.append( _slicerPhraseWhereMap.get(resultItem1).toString()).append( MDX_COMMA).append( " ");
                assignedToWhere.add(resultItem1.getLabel());
            }//end if
        }//end while 
        
   		if(WHEREClause.length() > 2 )  { // replace the trailing ", " with the closing parenthesis
   			WHEREClause.replace(WHEREClause.length()-2, WHEREClause.length(), " )"); 
   			WHEREClause.insert(0, " WHERE (");
		}
		
		MDXGenerationUtil.applyDebugStatement("Constructing Where clause", getClass());
		return WHEREClause.toString();
	}
	
	/**
	 * Method to generate all the WITH clause contents based upon user defined items. 
	 * Identify what items will need a WITH instead of a core expression.If needed, create it, then map it back to an a var to use in the SELECT 
	 * clause.
	 * @param resultItems
	 * @return clause
	 * @throws GenerationException
	 */
	private String buildWITHClause(List resultItems) throws GenerationException {
		
        getRowsAndColumns(resultItems);
        
        if ( _columns.size() > 0 ) {
	       getByQualifierInBQRankStep(resultItems, Role.COLUMN);
        }
        if ( _rows.size() > 0 ) {
	       getByQualifierInBQRankStep(resultItems, Role.ROW);
        }
		
		_columns.clear();
		_rows.clear();
		
        try {
            
			_resultItemMap = new LinkedHashMap();
			
            Iterator modelResultItems =
				_model.getBusinessModel().getResources(BusinessItem.class).iterator();
			Iterator iterator = resultItems.iterator();
			
			String mdxPartsStepExpr = buildMDXForDataItemThatArePartOfAStepButNotInResultItems(resultItems);		
			if(mdxPartsStepExpr != null && mdxPartsStepExpr.length() != 0){
				_WITHClause.append( mdxPartsStepExpr);		
			}//fi
            
            while(modelResultItems.hasNext()){
                
                
                Object o = modelResultItems.next();
                if(!(o instanceof DataItem)){
                	continue;
                }    
                DataItem dataItemCalcOrphaned = (DataItem)o;
                if(_olapValues.isDataItemOrphaned(dataItemCalcOrphaned.getLabel())){
                	continue;
                }        
                 ExpressionInterface expressionDataItem = dataItemCalcOrphaned.getExpression();
                 StructureOfDataItem rSt =dataItemCalcOrphaned.getStructure(); 
                
                // calculated measures used by steps or sorts get a WITH member
                if(expressionDataItem instanceof StringExpression 
                        || expressionDataItem instanceof ConstantExpression
                        || expressionDataItem instanceof FractionOfTotalExpression
                        || expressionDataItem instanceof TimeMeasureExpression
                        || (expressionDataItem instanceof ResourceAwareStringExpression && !isHiddenItem(dataItemCalcOrphaned))
                        ){
                    
	                if( rSt != StructureOfDataItem.STRUCTURE_MEASURE ){
	                    continue;
	                }
                    
	                if(_olapValues.hasOLAPValue(dataItemCalcOrphaned)){
	                    continue;
	                }
                    String checkLabel = dataItemCalcOrphaned.getLabel();
	                if(!isDataItemInList(_dataItemsInAllQuerySteps, checkLabel)  && !isDataItemInList(_dataItemsInAllQuerySort,checkLabel)){
	                    continue;
	                }
                    
	                MDXVariable mdxVariable = new MDXVariable(_metaInterface, dataItemCalcOrphaned, true);
                	mdxVariable.setLabel( _olapValues.getMeasureCaption());
	                String mdxString = MDXGenerationUtil.buildMembersDefinition(dataItemCalcOrphaned, _olapValues, _model); 
	                
	                if(mdxString != null && mdxString.length() > 0 ){
	                    mdxVariable.setMDXExpression( mdxString);
		                _WITHClause.append( mdxVariable.getMDXPhrase());
		                _olapValues.setOLAPValue(dataItemCalcOrphaned, OLAPItemType.MDXVARIABLE, mdxVariable);
	                }
                }//fi for Calculated Value checks
            }//end resultItem items

            int measureCounter = 0;
            Map prefixMap = new WeakHashMap();
			_multipleMeasures.append( "{ ");
			
		   	while( iterator.hasNext()){
                
              boolean addIntoWith =  false;
              
              DataItem resultItem   = (DataItem)iterator.next();
              ExpressionInterface expressionForResultItem = resultItem.getExpression();
              
              Role role = _model.getResultItemRole( resultItem );
			  String rtmMeasureString = "";	
			  MDXVariable mdxVariable = null;		  
			  Object objectMDX = _olapValues.getOLAPValue(resultItem, OLAPItemType.MDXVARIABLE);
			  
              if( objectMDX == null ){
				mdxVariable = new MDXVariable(_metaInterface, resultItem, Role.isOutputResultRole(_model, role));  
			  } else {
				mdxVariable = (MDXVariable)objectMDX;
			  }//end else
			  
              StructureOfDataItem resultItemStructure = resultItem.getStructure();
              
              //count repeated labels so each variable gets its own counter
			  String resultItemLabel = resultItem.getLabel();
			  
			  boolean foundLabel = prefixMap.containsKey(resultItemLabel);
			  int counter = 1;
			  if(foundLabel){
				  String storedCount = (String)prefixMap.get(resultItemLabel);
				  prefixMap.remove(resultItemLabel);
				  counter = Integer.parseInt(storedCount);
				  counter ++;
			  }
			  
        	  String realPrefix =Integer.toString(counter);
              prefixMap.put(resultItemLabel, realPrefix);
              if(objectMDX == null ){
                mdxVariable.setCounter(counter);
              }
              
			  if(expressionForResultItem instanceof ResourceAwareStringExpression
                        ||  expressionForResultItem instanceof TimeExpressionMeasure
                        ||  expressionForResultItem instanceof FractionOfTotalExpression){
                    if(resultItemStructure.equals( StructureOfDataItem.STRUCTURE_MEASURE) ){ 
                    					
					   if( objectMDX == null ){
					    
    					   mdxVariable.setSpecialLabel(true);
						   mdxVariable.setLabel( _olapValues.getMeasureCaption());
					   }//end if
					  
					   //a calculated measure is always applied to the WITH clause
					   mdxVariable.setFormat(resultItem.getFormat());
					  addIntoWith = true;

					   _multipleMeasures.append( MDXGenerationUtil.NEWLINE).append( mdxVariable.getLabel()).append( MDX_COMMA);
					   if(measureCounter == 0){
						   _resultItemMap.put(resultItem, mdxVariable.getLabel());
					   }//fi
					   if( objectMDX == null ){
					     _olapValues.setOLAPValue(resultItem, OLAPItemType.MDXVARIABLE, mdxVariable);
					   }
					   
					   // create FractionArray for Total Percent calculation
					  if(expressionForResultItem instanceof FractionOfTotalExpression){
						measureCounter++;
					    
						FractionTotalExpression fractExp = new FractionTotalExpression(_model, _olapValues, mdxVariable
																						,resultItem, _isNoColsForContribution, _isNoRowsForContribution);
						 fractExp.setMetadataI(_metaInterface);
					    _totalPercentASList.add(fractExp);
					  }//fi
					  else if(expressionForResultItem instanceof TimeExpressionMeasure){
						  rtmMeasureString = buildRelativeTimeMeasureMDX(expressionForResultItem, resultItem, resultItems );
						  if( rtmMeasureString != null && _relativeTimeOrphanedMeasures.length() > 0 ){
							  _WITHClause.append( _relativeTimeOrphanedMeasures );
							  _relativeTimeOrphanedMeasures.delete(0, _relativeTimeOrphanedMeasures.length());
						  	}//fi	
					  }//fi

                      
					}//fi
					else{
                        if(objectMDX == null){
                        	mdxVariable.setSpecialLabel(true);
						    mdxVariable.setLabel(getOLAPValue(resultItem, OLAPItemType.UNIQUENAME).toString());  
						   _olapValues.setOLAPValue(resultItem, OLAPItemType.MDXVARIABLE, mdxVariable);
                        }//fi
					  addIntoWith = true;				  
					  _resultItemMap.put(resultItem, mdxVariable.getLabel());
					}//fi	
                }//end calculation
				else if(resultItemStructure.equals( StructureOfDataItem.STRUCTURE_MEASURE )){ 
					boolean isFormatDiff = _olapValues.isFormatDifferent(resultItem);
					if(isFormatDiff){
						addIntoWith = true;
						mdxVariable.setFormat(resultItem.getFormat());
					}//fi
					String metadataLabel = getOLAPValue(resultItem, OLAPItemType.LABEL).toString();
					String metadataName = getOLAPValue(resultItem, OLAPItemType.NAME).toString();
					//a measure whose label differs from the cube needs its own WITH member
					if(!metadataLabel.equals(resultItemLabel) && !metadataName.equals(resultItemLabel)){
						addIntoWith = true;
						if(objectMDX != null){
							mdxVariable.setSpecialLabel(true);
							mdxVariable.setCounter(counter);
							mdxVariable.setLabel( _olapValues.getMeasureCaption());
						}//fi
					}//fi
					if(objectMDX == null ){
						mdxVariable.setLabel( _olapValues.getMeasureCaption());
                    }//fi
					_multipleMeasures.append( MDXGenerationUtil.NEWLINE).append( mdxVariable.getLabel()).append( MDX_COMMA);
					
					if(measureCounter == 0){
						_resultItemMap.put(resultItem, _olapValues.getOLAPValue(resultItem, OLAPItemType.UNIQUENAME).toString());
					}//end if
					
					_olapValues.setOLAPValue(resultItem, OLAPItemType.MDXVARIABLE, mdxVariable);
					measureCounter++;
            	} //end measure
				else{
                    if(Role.isOutputResultRole(_model, role) && objectMDX == null){
                        mdxVariable.setLabel(getOLAPValue(resultItem, OLAPItemType.UNIQUENAME).toString());
                    }//fi
				}

			   if ( !resultItemStructure.equals( StructureOfDataItem.STRUCTURE_MEASURE) && Role.isOutputResultRole(_model, role)) {
				    String memberLabel = getOLAPValue(resultItem, OLAPItemType.MEMBERNAME).toString();   
			    	
			    	if( resultItem.getMemberProperties().size() > 0 && memberLabel.length()> 0) {
	                    if ( role.equals( Role.COLUMN)) {   
	                        _columnProperty.add( resultItem.getMemberProperties());
	                        _columnRelativeProperty.add( memberLabel );
	                    }
                        else{
	                        _rowProperty.add( resultItem.getMemberProperties());
	                        _rowRelativeProperty.add( memberLabel );
	                    }//fi
	                }//fi for having properties
		        }//fi MetaLabel usage in column\row
                
                

				//build the core expression of the item
			    String MDXExpression = null; 	
			    if(expressionForResultItem instanceof TimeExpressionMeasure){
				    if(rtmMeasureString!= null && rtmMeasureString.length() > 0 ){
					    MDXExpression = rtmMeasureString;
				    }//fi
			    }else{
				    MDXExpression = MDXGenerationUtil.buildMembersDefinition(resultItem, _olapValues,_model);	  
			    }//else all other items attempt to build the core display expression ex: [lob].&[CJXP]				
				
                //apply a filter on the data item
                MDXExpression = buildMDXBasedOnValueInFilterItemExpression(resultItem, MDXExpression);
				
                //apply the steps of the data item
                if(resultItem.hasSteps()){
                    StepManager stepManager =  new StepManager(resultItem);
                    stepManager.setOLAPValue(_olapValues);
                    MDXExpression=  stepManager.generateMDX( _model, MDXExpression);
                    
                    // with visual totals and member filters but no total clause, apply the visual total only
                    if( _model.getTotalMode().equals( BusinessQueryTotalModeType.VISUAL_VALUES )){  
                        if(stepManager.isMemberFilterOn()
                           && _anyTotalInRow.equalsIgnoreCase( "TOTAL_NONE" )
                           && !_isGrandTotalContribution
                           && _anyTotalInColumn.equalsIgnoreCase( "TOTAL_NONE" )
                           && !resultItemStructure.equals( StructureOfDataItem.STRUCTURE_MEASURE  ) ){
                            
                            if( role.equals( Role.ROW ) && !_isColTotalContribution){ 
                                _isVisualTotalOnOnlyRow=true;
                                MDXExpression = _totalRow.generateVisualTotalOnly(MDXExpression);
                            }
                            else if(role.equals( Role.COLUMN) && !_isRowTotalContribution){ 
                                _isVisualTotalOnOnlyCol = true;
                                MDXExpression = _totalColumn.generateVisualTotalOnly(MDXExpression);
                            }//fi
                        }//fi
                    }//fi for visual totals
                }//end if any steps where attached to a data item

                MDXExpression =  DataItemSort.generateMDX(MDXExpression, resultItem, _model, _olapValues);
			
                if(resultItemStructure.equals( StructureOfDataItem.STRUCTURE_HIERARCHY)
                        ||	resultItemStructure.equals(StructureOfDataItem.STRUCTURE_LEVEL )
                        ||  resultItemStructure.equals(StructureOfDataItem.STRUCTURE_DIMENSION)){
                    
                    _resultItemMap.put(resultItem, mdxVariable.getLabel());
                }//fi
                
				if(addIntoWith){ 
					if(MDXExpression != null && MDXExpression.length() > 0){
						mdxVariable.setMDXExpression(MDXExpression);  
						_WITHClause.append( mdxVariable.getMDXPhrase()); 
					}//fi
				}//if in WITH declaration
				else{
					_mdxClauseMap.put( _resultItemMap.get(resultItem),  MDXExpression );
					mdxVariable.setMDXExpression(MDXExpression);				
				}//fi if in SELECT declaration

				
				_olapValues.setOLAPValue(resultItem, OLAPItemType.MDXVARIABLE, mdxVariable);
 				MDXGenerationUtil.applyDebugStatement( new StringBuffer().append( "MDXVariable: ").append( mdxVariable.toString()).toString(), getClass());

			   }//end while
            
			buildMDXForFilterWithDataItemNotInResultItems(resultItems);
            buildMDXForHiddenBackgroundDataItem(resultItems);
			
			buildMDXForSpecialCoalsceWith();
			
			if(_multipleMeasures != null && _multipleMeasures.length() > 2){
				_isMultipleMeasures = true;
				_multipleMeasures.replace(_multipleMeasures.length()-1, _multipleMeasures.length(), "} ");
			}
		
			if(_WITHClause.length() >0){
				_WITHClause.insert(0, " WITH ");
			}
		}//end try metadata
		catch(MetadataException ex) {
			MDXGenerationUtil.rethrowAsGenerationException( IQDataServicesResourceBundle.getStringResource("MDXGenerationMetaExcWith.txt"), ex);}
		
			catch(DataServicesException ex) { 			
				MDXGenerationUtil.rethrowAsGenerationException( IQDataServicesResourceBundle.getStringResource("MDXGenerationDataExcWith.txt"), ex);}
		 
		return _WITHClause.toString();
	}
	/**
	 * Builds coalesced WITH members for the measures that qualify a bottom Count rank.
	 */	
	private void buildMDXForSpecialCoalsceWith() throws GenerationException {
		
		Iterator iterMeasuresQualifier   = _measureBeingCountRanked.values().iterator();
		Object[] rankedObject = _measureBeingCountRanked.keySet().toArray();
		int ct = 0;
		
		while(iterMeasuresQualifier.hasNext()){
			DataItem dataItemBottomRankQualifier = (DataItem)iterMeasuresQualifier.next();
			MDXVariable mdxVariable = new MDXVariable(_metaInterface, dataItemBottomRankQualifier,true);
			//must force coalesce empty since step is not registered as a step at this dataItem it does not detect the 
			//bottom counts.
			mdxVariable.setCoalesceEmpty(true);
			mdxVariable.setCounter(9999);
			mdxVariable.setSpecialLabel(true);
	        mdxVariable.setLabel( _olapValues.getMeasureCaption());  
			mdxVariable.setMDXExpression(MDXGenerationUtil.buildMembersDefinition(dataItemBottomRankQualifier, _olapValues, _model));
			
			
			_WITHClause.append( mdxVariable.getMDXPhrase());
			_measureBeingRankedCountSumPercentMDXVar.put(rankedObject[ct],mdxVariable );
			ct++;
		}//end while 

		_measureBeingCountRanked.clear();
	}//end buildMDXForSpecialCoalsceWith()
   
   /**  
   * Appends the clause to the alternate string of the axis; measures are left out.
   * @param role
   * @param clause
   * @param structure
 	*/
	private void constructAlternateString(Role role, String clause, StructureOfDataItem structure){ //ex: CROSSJOIN( X, Y, (XXNAME, player)
			
	   if(structure.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
		   return;
	   }//fi
	
	   clause = MDXGenerationUtil.repairQuotes(clause);

	   if(role.equals(Role.COLUMN)){ 
			_colAlternateString.append(clause);	
		}
		else if (role.equals( Role.ROW)){ 
			_rowAlternateString.append(clause);	
		}//end else
			 
	}//end constructAlternateString()
   
    /**
	 * Creates Execution Instruction Object
	 * @param dataSelection
	 * @param MDXQuery
	 * @return ExecutionInstruction
	 */
	public ExecutionInstructionInterface createExecutionInstructionInterface(DataSelection dataSelection, StringBuilder MDXQuery) {
        
        MDXInstruction mdxInstruction = new MDXInstruction(_server, dataSelection, MDXQuery.toString(), null);
        return mdxInstruction;
	}

    private boolean doesFilterDataItemMatchResultItemBeingRead( ExpressionInterface exprFilter, DataItem resultItem){

        ExpressionInterface filterDataItem = null;
		boolean found = false;

            if(exprFilter  instanceof BaseFilterExpression){
                BaseFilterExpression baseExprFilter = (BaseFilterExpression)exprFilter;
                 filterDataItem = baseExprFilter.getWhatToCompare();
            }//fi
            else if( exprFilter instanceof MultipleConditionalExpression){
                Logger.error(  IQDataServicesResourceBundle.getStringResource("MDXGenerationBadMultiFilter.txt"), getClass());
                return false;
            }//fi DataBased Filter Between
            else if(exprFilter  instanceof DataBasedFilterExpression_Between){
                DataBasedFilterExpression_Between baseExprFilter = (DataBasedFilterExpression_Between)exprFilter;
                filterDataItem = baseExprFilter.getWhatToFilter();
            }//fi
            else{
                // Not going to read through all the other types of filters
                Logger.error( exprFilter.toString(), MDXGeneration.class);
                Logger.error( IQDataServicesResourceBundle.getStringResource("MDXGenerationBadFilterTypes.txt"), this);
			    return false;
            }//end if check for filter types
                        
        if(resultItem.equals( filterDataItem)){
            found = true;
        } else{
            while(filterDataItem instanceof DataItemReference ){
                filterDataItem = ((DataItemReference)filterDataItem).getBaseDataItem();
            }//end while

            DataItem resultDataItem = resultItem;
            while(resultDataItem instanceof DataItemReference){
                resultDataItem = ((DataItemReference)resultDataItem).getBaseDataItem();
            }//end while
                
            if(resultDataItem.equals( filterDataItem) ){
                found = true;
            }//fi
		}//end else
        return found;
    }
    
    /**
     * Collects the measures that qualify a bottom business query rank on the axis when empty data is excluded.
     * @param resultItems
     * @param role
     * @throws GenerationException
     */
    private void getByQualifierInBQRankStep(List resultItems, Role role) throws GenerationException {
        
        if(_model.getQueryProperty(BusinessQueryProperty.EXCLUDE_EMPTY_DATA)){  
            
            List steps                = _model.getSteps(role);
            Iterator stepI        = steps.iterator();
            while(stepI.hasNext()){
                StepFilterInterface step = (StepFilterInterface)stepI.next();
                if(step instanceof BusinessQueryRankFilter ){
                    BusinessQueryRankFilter bqRankFilter  = (BusinessQueryRankFilter)step;
                    if( bqRankFilter.getRankOrder().equals("Bottom") && _model.getQueryProperty(BusinessQueryProperty.EXCLUDE_EMPTY_DATA)){
                    List byQualifiers = bqRankFilter.getRankQualifiers();
                        Iterator byQI = byQualifiers.iterator();
                        while(byQI.hasNext()){
                            Object obj = byQI.next();
                            if(obj instanceof ExpressionInterface){
                                ExpressionInterface expression = (ExpressionInterface)obj;
                                if(expression instanceof DataItem ){
                                    DataItem dataItem = (DataItem)expression;
                                    StructureOfDataItem struct = dataItem.getStructure();
                                    if(struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                                        if(bqRankFilter.getRankType().equals( "Count")){
                                            _measureBeingCountRanked.put(dataItem.getLabel(), dataItem);
                                        }//fi
                                        else if(bqRankFilter.getRankType().equals( "Percent") ||  bqRankFilter.getRankType().equals( "Sum")){
                                            _measureBeingPercentSumRanked.put(dataItem.getLabel(), dataItem);
                                        }//fi
                                    }//fi for measure only checks
                                }//fi for measure checks
                            }//fi
                        }//end while
                    }//fi for measure checks    
                }//end found a BQ Rank statement
            }//end while other steps
        }//end check for BQ rank filters    
    }//end getByQualifierInBQRankStep()
    

    /**
     * Removes the data items outside the output roles from the result items.  Those used by steps, sorts,
     * other data items, hidden calculated non measures, background measures and some slicer filtered
     * hierarchies are kept in the hidden results.
     * 
     * @param resultItems
     * @return
     * @throws GenerationException
     */
    private List eliminateDataItemWithHiddenBackgroundRoles(List resultItems) throws GenerationException {
		Iterator ite = resultItems.iterator();
		List listofDefaultHier = new ArrayList();
		DataItem res = null;
		try {
            
			while(ite.hasNext()){
				res = (DataItem)ite.next();
				ExpressionInterface expression = res.getExpression();
				Role role = _model.getResultItemRole( res);
				if(role== null){ 
					role = Role.COLUMN;
                }//fi
				
				if((expression instanceof Hierarchy) && !res.hasSteps() ){
					Hierarchy expressH = (Hierarchy)expression;
					String unName = expressH.getUniqueName();
					String uDefaultName = "";
					List hierList = expressH.getOwningDimension().getHierarchies();
					if(hierList != null && hierList.size() > 0){
						Hierarchy defaultHierarchy = (Hierarchy)hierList.get(0);
						uDefaultName = defaultHierarchy.getUniqueName();
					}//fi
					if(unName.equalsIgnoreCase(uDefaultName)){		
						listofDefaultHier.add(expressH.getOwningDimension().getUniqueName());
					}//fi
				}//fi
			} // end while

		} catch(MetadataException ex) {
			Logger.error(ex.getLocalizedMessage(), this, ex);
            String value = "";
            if(res != null){ value = res.toString(); }
			Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("MDXGenerationBadFilterTypes.txt")};
			Logger.error(value, MDXGeneration.class);
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			MDXGenerationUtil.rethrowAsGenerationException(msF, ex);
		} //end catch
		
		ListIterator listIt = resultItems.listIterator();
        while(listIt.hasNext()) {
            
        	DataItem resultItem = (DataItem)listIt.next();
        	ExpressionInterface expressionOfResult = resultItem.getExpression();
        	StructureOfDataItem struct = resultItem.getStructure();
        	
            
        	boolean isCalculated = false;
            if(expressionOfResult instanceof ResourceAwareStringExpression ){
                 isCalculated = true;
        	}//end if
            
			try{
				Role role = _model.getResultItemRole(resultItem);
				
				if(role == null){
                    if(struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                        role = Role.BACKGROUND;
                    }
                    else{
                        role = Role.COLUMN;
                    }//fi
                }//fi
				
				// check for all roles that live outside a select
				if(!Role.isOutputResultRole(_model, role)){
					listIt.remove();
					
					if(!_hiddenResults.contains(resultItem)){
                        if(isDataItemInList(_dataItemsInAllQuerySteps, resultItem.getLabel()) 
                                || isDataItemInList(_dataItemsInOtherDataItems, resultItem.getLabel() )
                                || isDataItemInList(_dataItemsInAllQuerySort, resultItem.getLabel())){
                            _hiddenResults.add(resultItem);
                        }//fi
                        else{
                            
                            if(isCalculated && !struct.equals(StructureOfDataItem.STRUCTURE_MEASURE)){
                                _hiddenResults.add(resultItem);
                            }
                            else if(struct.equals(StructureOfDataItem.STRUCTURE_MEASURE) && role.equals(Role.BACKGROUND)){
                                _hiddenResults.add(resultItem);
                            }
                            else if((expressionOfResult instanceof Hierarchy) && !isCalculated 
                                  && _olapValues.isSlicerFilterApplied(resultItem)
                                  && resultItem.getSteps().size()==0){
                                Hierarchy expressH = (Hierarchy)expressionOfResult;
                                String unName = expressH.getUniqueName();
                                Dimension omaD = expressH.getOwningDimension();
                                String uDefaultName = "";
                                List hierList = omaD.getHierarchies();
                                if(hierList != null && hierList.size() > 0){
                                    Hierarchy defaultHierarchy = (Hierarchy)hierList.get(0);
                                    uDefaultName = defaultHierarchy.getUniqueName();
                                }//fi
                                int dimType = omaD.getDimensionType();
                                if((!unName.equalsIgnoreCase(uDefaultName) && dimType != 0 
                                        && !listofDefaultHier.contains(expressH.getOwningDimension().getUniqueName()))){		
                                    _hiddenResults.add(resultItem);
                                }//fi
                            } //fi
                            
                        }//fi for dataItem Steps
                    }//fi for hidden results containing already containing
				}//fi
			}
			catch(MetadataException ex){
                Object[] msgArgs2 =  {resultItem.toString(), IQDataServicesResourceBundle.getStringResource("MDXGenerationMetaExcHideWith.txt") };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				Logger.error(msF.getMessage(_model.getDataLocale()), this, ex);
				listIt.remove(); //just remove that item and continue
			}//end catch
		}//end outer while
 
		return resultItems;
	}//end eliminateDataItemWithHiddenBackgroundRoles
    
    
	private List eliminateInvalidFractionTotals(List resultItems) throws GenerationException { 
		int numberOfRows = 0;
		int numberOfColumns = 0;
		int _numberOfMeasures = 0; 

		// contribution percentages without the axis they are calculated on are removed
		try{	  
			// determine what roles are used-in-use
            Iterator iteratorR = resultItems.iterator();
			while(iteratorR.hasNext()){
				DataItem resultItem = (DataItem)iteratorR.next();
				
				Role role = null;
				role = _model.getResultItemRole(resultItem);
				
				if(role!=null){  	
					if(role.equals( Role.ROW)){ 
						if(resultItem.getStructure().equals( StructureOfDataItem.STRUCTURE_MEASURE)){
			                 _numberOfMeasures++;
			              }
			            else{ 
			                 numberOfRows++;
			              }
					}	
					else if(role.equals( Role.COLUMN) ){  	
						
						if(resultItem.getStructure().equals( StructureOfDataItem.STRUCTURE_MEASURE)){
			                 _numberOfMeasures++;
			              }
			            else{  
			                 numberOfColumns++;
			              }//end else
					}//end else 
				}//fi roles not null
			}//end while

			ListIterator listIt = resultItems.listIterator();
			while(listIt.hasNext()) {
				DataItem resultItem = (DataItem)listIt.next();
				ExpressionInterface ex = resultItem.getExpression();
				
				if( ex instanceof FractionOfTotalExpression){ 
					FractionOfTotalExpression fe = (FractionOfTotalExpression)ex;
					if(fe.getDenominatorType() == 0){
						DataItem feOldDeno = fe.getDenominator();
						Role roleOfOlDeno = _model.getResultItemRole(feOldDeno);
						if(roleOfOlDeno == null){
							fe.setDenominatorType(5);
						}
						else if(roleOfOlDeno.equals(Role.ROW)){	
							fe.setDenominatorType(4);
						}else if(roleOfOlDeno.equals(Role.COLUMN)){  
							fe.setDenominatorType(5);
						}
					}//end if still not set
                    
					if(fe.getDenominatorType() == 1) {
                    	_isGrandTotalContribution = true;
						
                    	if( numberOfColumns == 0 && numberOfRows == 0){
                            listIt.remove();
                            Logger.error(IQDataServicesResourceBundle.getStringResource("MDXGenerationTotPercProb1.txt" ), getClass()); 
                    	}//fi
                        if( numberOfColumns==0 ){
                            Logger.warn(IQDataServicesResourceBundle.getStringResource("MDXGenerationTotPercProb2.txt" ), getClass());
                            Logger.warn(IQDataServicesResourceBundle.getStringResource("MDXGenerationTotPercProb3.txt" ), getClass());
                        }//fi 
					} //fi grand total
                    
                    if(fe.getDenominatorType() == 2 || fe.getDenominatorType() == 4) { 
                    	_isRowTotalContribution = true; 
                        if( numberOfColumns == 0){
                            listIt.remove();
                            Logger.error(IQDataServicesResourceBundle.getStringResource("MDXGenerationTotPercProb4.txt" ), getClass()); 
                        }//fi  						
                    }//fi row total 
                    
					if(fe.getDenominatorType() == 3 || fe.getDenominatorType() == 5) { 
						_isColTotalContribution = true;
                        if( numberOfRows == 0){
                            listIt.remove();
                            Logger.error(IQDataServicesResourceBundle.getStringResource("MDXGenerationTotPercProb5.txt" ), getClass()); 
                        }//fi
					} //fi column total 
				}//fi percent of total check
			}//end while

		} catch(MetadataException e){ 
			Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("MDXGenerationTotPercProb6.txt" )};
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			MDXGenerationUtil.rethrowAsGenerationException(msF, e);
		}//end error check block
		
		if(numberOfRows == 0){ 
			_isNoRowsForContribution = true;
		}//fi
        
		if(numberOfColumns == 0){ 
			_isNoColsForContribution = true;
		}//fi
		return resultItems;
	}//end eliminateInvalidFractionTotals 
   

    /**
     * Builds the WITH, SELECT, FROM and WHERE sections of the MDX and returns the execution instruction for it.
     * 
     * @param dataSelection
     * @return 
     * @throws GenerationException
     */
    public ExecutionInstructionInterface generateInstructions(DataSelection dataSelection, String uniqueID) throws GenerationException {
        
        StringBuilder MDXQuery = new StringBuilder();
        
        _model = dataSelection;
        
        List resultItems = _model.getResultItems();
        _dataItemsInAllQuerySteps = MDXGenerationUtil.buildDataItemListInSteps(_model, true);
        _dataItemsInAllQuerySort = MDXGenerationUtil.buildDataItemListInSort(_model, true);
        _dataItemsInOtherDataItems =  MDXGenerationUtil.buildDataItemListInOtherDataItems(_model, resultItems);
        _dataItemsInQuerySteps =  MDXGenerationUtil.buildDataItemListInSteps(_model, false);
        _dataItemsInQuerySort =  MDXGenerationUtil.buildDataItemListInSort(_model, false);
        
        resultItems = eliminateDataItemWithHiddenBackgroundRoles(resultItems);
        resultItems = eliminateInvalidFractionTotals(resultItems);

        _anyTotalInColumn = _model.getTotalType(Role.COLUMN);
        _anyTotalInRow    = _model.getTotalType(Role.ROW);
        
        _totalColumn = new BusinessQueryTotal( _model, Role.COLUMN);
        _totalRow    = new BusinessQueryTotal( _model, Role.ROW);
        
        MDXQuery.append( buildWITHClause( resultItems ))
				  		.append( buildSELECTClause( removeMultipleMeasureForPerformanceGain(resultItems))) // only one measure is kept for the axes
				  		.append( buildFROMClause())
				 		.append( buildWHEREClause());
        
        ExecutionInstructionInterface executionInstruction = createExecutionInstructionInterface(dataSelection, MDXQuery);
        return executionInstruction;

    }//end generateInstructions
   
    private List getListOfOrphanedDataItems(Iterator iterator){
        List dataItemsFound = new ArrayList();
        while(iterator.hasNext()){
            Object obj = iterator.next();
            if(obj instanceof DataItemReference ){
                DataItem da = ((DataItemReference)obj).getBaseDataItem();
                dataItemsFound.add(da);
            } else if(obj instanceof DataItem ){
                DataItem da = (DataItem)obj;
                dataItemsFound.add(da);
            } else if(obj instanceof ExpressionInterface){
                ExpressionInterface e = (ExpressionInterface)obj;
                List daInExpression = e.getResources(DataItem.class, 0);
                for(int a =0; a< daInExpression.size(); a++){
                    DataItem da = (DataItem)daInExpression.get(a);
                    dataItemsFound.add(da);
                }//end for loop
            }
        }//end while
        return dataItemsFound;
    }//end getListOfOrphanedDataItems()
    
    protected Object getOLAPValue( DataItem dataItem, OLAPItemType key ) throws GenerationException
    {
        return _olapValues.getOLAPValue(dataItem, key);
    }
    
	private DataItem getOrphanedFilterDataItem(List resultItems, FilterItem filter) throws GenerationException
    {
        
        ExpressionInterface exprFilter = filter.getExpression();

        String filterId = "";
        try{
            filterId = filter.getID();
        }
        catch(InvalidIDException iE){
            
            Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("DataServices.UnknownDataItemID.Message.txt")};
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
            Logger.error(filter.toString(), MDXGeneration.class);
            MDXGenerationUtil.rethrowAsGenerationException(msF, iE);
        }
        if(filterId == null){
         
            Object[] msgArgs2 = { IQDataServicesResourceBundle.getStringResource("DataServices.UnknownDataItemID.Message.txt")};
            Logger.error(filter.toString(), MDXGeneration.class);
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
            GenerationException ge = new GenerationException(msF);
            throw ge;
        }
        
        boolean isOldByGroup  = false;
        if(exprFilter instanceof MemberFilterExpression && filterId.length() > 0){
            isOldByGroup = MDXGenerationUtil.isOldByGroupExpression(exprFilter, _model, filterId, filter );
        }//fi
        if( !(exprFilter instanceof DataBasedFilterExpression_Between || exprFilter instanceof DataBasedFilterExpression
                || exprFilter instanceof SlicerFilterExpression || exprFilter instanceof MultipleConditionalExpression || isOldByGroup )){
            return null; 
        }//fi
                
        List filterDataItems = filter.getDataItems(0); 
        if(filterDataItems.size() == 0){
            return null;
        }//fi
        DataItem filterDataItem =  (DataItem)filterDataItems.get( 0 );
        boolean foundMatchingDataItem = isDataItemVisibleOrOrphaned(filterDataItem);
		if(!foundMatchingDataItem){
	        List orphanedInOLAPValues  = new ArrayList();
	        orphanedInOLAPValues.add(filterDataItem);
	        _olapValues.buildOLAPDataItemComponents(orphanedInOLAPValues, _olapValues.getOLAPConstantValues(), true, _cubeName);
	        orphanedInOLAPValues =  null;
		}//fi
		if(!foundMatchingDataItem){
			return filterDataItem; 
		}//fi
		else{
			return null; 
		}//else
}//end getOrphanedFilterDataItem
    
	private List getOrphanedList( List potentialOrphans) throws GenerationException {
	   
		List orphanedStepDataItems = new ArrayList();
        
		MDXGenerationUtil.applyDebugStatement("Creating orphaned step List ", getClass());

		Iterator potentialOrphansIterator = potentialOrphans.iterator();
			
		while(potentialOrphansIterator.hasNext()){
             
			DataItem daItem = (DataItem)potentialOrphansIterator.next();
			if(! isDataItemVisibleOrOrphaned(daItem)){
					orphanedStepDataItems.add(daItem);
            }  	
        }//end while
			
		return orphanedStepDataItems;
    }//end getOrphanedList
    
	private MDXVariable getOrphanedMDXVariableOrCreate(DataItem resultItem, String hierName) throws GenerationException {
        
        MDXVariable mdxVariable  = null;
		if(!_olapValues.hasOLAPValue(resultItem)){	
				mdxVariable = new MDXVariable(_metaInterface, resultItem, true); 
		}
        else{ 
        	Object mdxVar = _olapValues.getOLAPValue(resultItem, OLAPItemType.MDXVARIABLE);
            if(mdxVar == null){
				mdxVariable = new MDXVariable(_metaInterface, resultItem,  true); 
        	}//end if in the metaonly mode not olap value set
        	else if ( mdxVar instanceof MDXVariable ){
        		mdxVariable = (MDXVariable) mdxVar;
        	}else{
				mdxVariable = new MDXVariable(_metaInterface, resultItem, true); 
        	}//end cast exception
            if(hierName != null){
    			mdxVariable.setLabel(hierName);  
			}//fi
       }//fi
		return mdxVariable;
    }
	
	/**
	 * Determines if the data item is in the list by the label.  Label match shows up in list.
	 * @param list
	 * @param checkLabel
	 * @return
	 */
    private boolean isDataItemInList(List list , String checkLabel ){
		
    	boolean isInList = false;
        
    	if(list==null){
            return false;
        }//end null check

        if(list.size()==0){
            return false;
    	}//fi
        
    	Iterator dataIR               = list.iterator();
    	
		while(dataIR.hasNext()){
			Object object =  dataIR.next();
            
            if(object instanceof DataItem){
                DataItem datt         = (DataItem)object;
                if(!datt.getLabel().equals( checkLabel)){
	                continue;
                }//fi
                isInList = true;
            }else if(! object.equals( checkLabel)){
                continue;
    	    }//fi
            isInList = true;
            	
            break;
                
    	}//end  while
		return isInList;  
}//end     isDataItemInList
    
	/**
	 * Indicates if the data item provided is available in the _olapValues or it orphaned.
	 * @param daItem
	 * @return
	 * @throws GenerationException
	 */
    private boolean isDataItemVisibleOrOrphaned(DataItem daItem) throws GenerationException {
       
        boolean isVisible = true;
        if(!_olapValues.hasOLAPValue(daItem)){
    	        _olapValues.setOLAPValue(daItem, OLAPItemType.LABEL,daItem.getLabel());
    	        isVisible = false;
        } else {
             isVisible  = _olapValues.isVisible(daItem);
        }//end else    
        return isVisible;
    }
    private boolean isHiddenItem(DataItem item){
        boolean isHidden = false;
        if(_hiddenResults.contains(item)){
            isHidden = true;
        }
        Iterator it = _hiddenResults.iterator();
        while(!isHidden && it.hasNext()){
            DataItem hiddenItem = (DataItem)it.next();
            while(!isHidden && hiddenItem instanceof DataItemReference){
                hiddenItem = ((DataItemReference)hiddenItem).getBaseDataItem();
                isHidden = hiddenItem == item;
            }
        }//next
        return isHidden;
    }

    /**
     * Keeps only the first measure of the result items when multiple measures were found,
     * since the measures are added to the axes as one set.
     *
     * @param resultItems
     * @return
     */
    private List removeMultipleMeasureForPerformanceGain(List resultItems) throws GenerationException{
        
        if(!_isMultipleMeasures){
            return resultItems;
        }//fi
        
		int numberOfMeasure = 0;
        List smallerList = new ArrayList();
        Iterator iterator = resultItems.iterator();
        while(iterator.hasNext()){
            
			DataItem resultItem                     = (DataItem)iterator.next();
			StructureOfDataItem structure           = resultItem.getStructure();
                
            if(structure.equals( StructureOfDataItem.STRUCTURE_MEASURE)){
                if(numberOfMeasure == 0){
                    smallerList.add(resultItem);
                    numberOfMeasure++;
                }//fi
                continue;
            }//fi
            
            smallerList.add(resultItem);
        }//next dataitem
        
        return smallerList;
    }
	/**
	 * Accepts the cubename name coming in, and uses it in the FROM portion
	 */
	public void setCubeName(String cubeName) {
		_cubeName = cubeName;
	}

	/**
	 * Sets the server object that will be passed  the execution instruction so it
	 * knows which server to execute against.
	 */
	public void setLogicalServer( LogicalServerInterface server ) {
		_server = server;
	}
	
	public void setMetadataInterface( MetadataInterface metaI){
		_metaInterface = metaI;
	}
    
	/**
     * Applies the OLAPValues to the generation instance
     */
	public void setOLAPValues(OLAPValues olapValues){
		_olapValues = olapValues;
	}
	
	/**
	 * Sets the MDX placed in front of the SELECT clause.
	 */
	public void setPrefilterString(String preFilterString){
		_preFilterString = preFilterString;
	}
	
	private void stripLastComma(StringBuilder columnBuffer) {
		if(columnBuffer.length()> 2 ){  
                int endOfBuf  = columnBuffer.length()-1;
                int lastCom   = columnBuffer.lastIndexOf(MDX_COMMA);
                    
			if(endOfBuf == lastCom ){
			    columnBuffer.deleteCharAt(lastCom);
			}//fi
		} 
	}//end stripLastComma() 

}//end MDXGeneration
