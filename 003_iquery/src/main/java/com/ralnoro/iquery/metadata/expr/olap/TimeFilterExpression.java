package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.ReadingContext;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.resourceutil.InformationMapResourceReplacementManager;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeFirstLastPeriodsFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeNParallelPeriodsFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeNPeriodsFilter;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.OLAPServerUtilities;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Abstract class for all types of time filter expressions.
 * It handles properties that are common to all time filter 
 * expressions, such as "what is filtered", and "number of periods".
 * 
 */

public abstract class TimeFilterExpression extends BaseFilterExpression {        
    public final static String EVENT_SEARCH_DIRECTION_CHANGED = "Search direction changed";
    /**
     * EVENT_NPERIODS_CHANGED is the same string, so listeners for either name receive both.
     */
    public static final String EVENT_PERIODS_CHANGED = "Number of periods changed";
    /**
     * Null until tuples are built or the attribute is read; "[UNRESOLVED]" marks a hierarchy that
     * could not be resolved.
     */
    private String _memberLevelRoot = null; 

	/**
	 * Change event fired when the period expression changes.
	 * @see #setPeriods(ExpressionInterface)
	 */
	public final static String EVENT_NPERIODS_CHANGED = EVENT_PERIODS_CHANGED;
	
	/**
	 * Indicates a forward search direction.
	 */
	public final static String FORWARD = "FORWARD";
	
	/**
	 * Indicates a backward search direction.
	 */
	public final static String BACKWARD = "BACKWARD"; 
	
	/**
	 * Null until set or read; only FORWARD or BACKWARD pass the setter.
	 */
	private String _searchDirection=null;
	
	private ExpressionInterface _periods;
	/**
	 * List that will contain TupleItem
	 * 
	 */
	private List _memberTuples = new ArrayList();
	/**
	 * Sets the number of periods.
	 * 
	 * <p>
	 * This sets the period using a constant expression of type integer. 
	 * </p>
	 * 
	 * 
     * @param nPeriods The number of periods.
     * @throws IllegalArgumentException If the period is a negative value.
	 */
	public void setnPeriods(int nPeriods) {
		// Zero is allowed; a negative value is rejected before any state change, so no event
		// fires.
		if (nPeriods < 0) {
			String errmsg =
					IQMetadataResourceBundle.getStringResource(
						"DataItemTimeFilter.BadPeriods.txt");
			throw new IllegalArgumentException(errmsg);
		}
		ConstantExpression constant = new ConstantExpression();
		constant.setExpressionType(2);
		constant.setValue(Integer.toString(nPeriods)); 
		_periods = constant;
		// Unlike setPeriods and setSearchDirection, this does not rebuild the member tuples.
		fireChangeEvent(EVENT_NPERIODS_CHANGED);
	}

	/**
	 * Builds the member tuple list by querying the OLAP server with the
	 * MDX set of this time filter. Nothing is built if the expression
	 * contains prompts.
	 * @param model
	 * @throws MetadataException
	 */
	protected void buildMemberTuples(BusinessModel model) throws MetadataException{
		// isNegated() always returns false in this class, so in practice only the prompt check
		// decides; with any Prompt among the resources no server query is made and the old tuples
		// stay.
		if ( !isNegated() && (getResources(Prompt.class, 65535).size() <= 0)){
		    String expSet = "";
		    try {
		        {        
		            OLAPDataSet  olapDataSet = null;
		            OLAPServerUtilities olapServerUtil = OLAPServerUtilities.getInstance();
		            List returnList= null;
		            try{
		            	if(this instanceof TimeFilterFirstLastPeriodsExpression){
		            		expSet = 
		            		TimeFirstLastPeriodsFilter.getMDXExpression((TimeFilterFirstLastPeriodsExpression)this,null);
		            	}else if(this instanceof TimeFilterNParallelPeriodsExpression){
		            		TimeFilterNParallelPeriodsExpression tfne = (TimeFilterNParallelPeriodsExpression)this;
		            		// Returning here leaves the tuple list and the root unchanged; the
		            		// outer finally still runs with a null data set.
		            		if (tfne.getDate() == null){
		            			Logger.debug("No Date for timeFilterNPeriodsExpression. Continue processing", this);
		            			return;
		            		}
		            		expSet = 
		            		TimeNParallelPeriodsFilter.getMDXExpression((TimeFilterNParallelPeriodsExpression)this,null);
		            	} else if(this instanceof TimeFilterNPeriodsExpression){
		            		TimeFilterNPeriodsExpression tfne = (TimeFilterNPeriodsExpression)this;
		            		if (tfne.getDate() == null){
		            			Logger.debug("No Date for timeFilterNPeriodsExpression. Continue processing", this);
		            			return;
		            		}
		            		expSet = 
		            		TimeNPeriodsFilter.getMDXExpression((TimeFilterNPeriodsExpression)this,null);
		            	}
		            	
		            	String mdxSet= MDXGenerationUtil.buildSetQuery(expSet, OLAPConnectionInfoUtil
								.getCubeName(model));
		            	
		                IMDXServer mdxServer = OLAPConnectionInfoUtil
		                .fetchPFSConnectionIsession(OLAPConnectionInfoUtil
		                		.getLogicalServer(OLAPConnectionInfoUtil
		                				.getCube(model)), model
		                				.getSession().getUserContext(),
										model.getDataLocale());
				
		                // The server handle is released even when the query throws; the data set
		                // is closed separately in the outer finally.
		                try {
		            	olapDataSet = OLAPConnectionInfoUtil.executeQuery(model,mdxSet,mdxServer);
		                } finally {
		                if (mdxServer != null) mdxServer._release();
		                }
		            
		                if(olapDataSet == null){
		                	MDXGenerationUtil
							.applyDebugStatement(
									"No olapdataSet was constructed for building a filter tuple list. ",
									getClass());
		                	// Returns without touching the tuple list or the root, so values from
		                	// an earlier build remain.
		                	return;
		                }
		                List memberTrimStrings = new ArrayList();
		                returnList= 
		                    olapServerUtil.getFilterTupleList(olapDataSet,memberTrimStrings,false);
		                // The root is read from the shared utility right after getFilterTupleList
		                // on the same data set, so these two calls must stay together and in this
		                // order.
		                _memberLevelRoot = olapServerUtil.getFilterTupleAncestor();
		                setFilterTupleList(returnList);
		               
		                   
		                  
		            }finally{
		                if(olapDataSet!= null){
		                    olapDataSet.close();
		                }
		            }
		        } 
		    } catch(GenerationException ge){
		        // GenerationException, IQueryServicesException and RemoteException are all wrapped
		        // the same way, with the original kept as the cause.
		        Object[] msgArgs2 = {
		                ge.getLocalizedMessage(),
		                IQMetadataResourceBundle.getStringResource("MemberFitlerExpressionGenerationExcp.txt")              
		        };
		        ArrayMessageFormatter msF = new ArrayMessageFormatter(2,msgArgs2); 
		        MetadataException e = new MetadataException(msF);
		        e.initCause(ge);
		        throw e;
		    } catch(IQueryServicesException ge){
		        Object[] msgArgs2 = {
		                ge.getLocalizedMessage(),
		                IQMetadataResourceBundle.getStringResource("MemberFitlerExpressionGenerationExcp.txt")              
		        };
		        ArrayMessageFormatter msF = new ArrayMessageFormatter(2,msgArgs2); 
		        MetadataException e = new MetadataException(msF);
		        e.initCause(ge);
		        throw e;       
		    } catch(RemoteException ge){
		        Object[] msgArgs2 = {
		                ge.getLocalizedMessage(),
		                IQMetadataResourceBundle.getStringResource("MemberFitlerExpressionGenerationExcp.txt")              
		        };
		        ArrayMessageFormatter msF = new ArrayMessageFormatter(2,msgArgs2); 
		        MetadataException e = new MetadataException(msF);
		        e.initCause(ge);
		        throw e;             
		    } catch (OLAPException e) {
		        Logger.debug(
		                "Error while closing the OlapDataSet, just continue: "
		                + e.getLocalizedMessage(), this);
		    }
		}else{
		    Logger.debug("No member tuples are built, this is only built if there is EQ expression, it does not contain prompts",this);
		}
	}
	
	/**
	 * Returns the member level root, building the member tuples first
	 * if it is not known yet.
	 * @return The member level root, or null.
	 */
	public String getMemberLevelRoot() {
		
		ExpressionInterface expression = getWhatToCompare();
		if (expression instanceof DataItem) {
			// Built lazily only while the root is null; fixDateTuple swallows build failures, so
			// this can still return null, and each later call queries the server again.
			if (_memberLevelRoot == null) {
				fixDateTuple(expression);
			}
		}
		
		return _memberLevelRoot;
	}
	protected void setMemberLevelRootUnresolved(String memberLevel){
		
		// Stored as given, with no check, so the "[UNRESOLVED]" marker can be set this way.
		_memberLevelRoot = (String) memberLevel;
		
	}

	private void setFilterTupleList(List memberTuples) {
		_memberTuples= memberTuples;
	}

	/**
	 * Builds the member tuples from the business model of the given data item,
	 * logging an error if that fails.
	 * @param expression
	 */
	protected void fixDateTuple(ExpressionInterface expression) {
		// Unchecked cast: every caller shown tests instanceof DataItem first.
		DataItem da = (DataItem)expression;
		try {
			buildMemberTuples(da.getBusinessModel());
		} catch (MetadataException me) {
			// A failed build is only logged; callers see no exception and the root may stay null.
			Logger.error(IQMetadataResourceBundle.getStringResource("TimeFilterExpressionTupleNotThere.txt"),this);
		}
	}

	

	/**
	 * Sets the period expression.
	 * 
	 * <p>
	 * The period expression must be a numeric value. If the expression
	 * contains a prompt, only a prompt with a single value is allowed.
	 * If the prompt is missing values, then the prompt must allow users
	 * to specify only a single value.
	 * </p>
	 * 
	 * @param periods
	 */
	public void setPeriods(ExpressionInterface periods) {
		if (periods instanceof ConstantExpression) {
			ConstantExpression constant = (ConstantExpression) periods;
			if (constant.getExpressionType() != 2) {
				String errmsg =
					IQMetadataResourceBundle.getStringResource(
						"DataItemTimeFilter.InvalidPeriodExpressionType.txt");
				throw new IllegalArgumentException(errmsg);
			}
			// Only the type code is checked first, so a non-numeric value throws
			// NumberFormatException here.
			int nPeriods = Integer.parseInt(constant.getValue());
			if (nPeriods < 0) {
				String errmsg =
					IQMetadataResourceBundle.getStringResource(
						"DataItemTimeFilter.BadPeriods.txt");
				throw new IllegalArgumentException(errmsg);
			}
		}
		// Stored before fixDateTuple and the event so that the tuple build and listeners see the
		// new value; prompts and other non-constant expressions are not checked here, only in the
		// reason methods.
		_periods = periods;
		
		ExpressionInterface expression = getWhatToCompare();
		if (expression instanceof DataItem) {
			if (_memberLevelRoot == null) {
				fixDateTuple(expression);
			}
		}
		fireChangeEvent(EVENT_PERIODS_CHANGED);
	}

	/**
	 * Returns an indication whether the expression is negated.
	 * A time filter expression cannot be negated. 
	 * This method always returns false.
	 * 
	 * @return Returns false.
	 */
	public boolean isNegated() {
		return false;
	}

	/**
	 * Throws an exception.
	 * A time filter expression cannot be negated.
	 * 
	 * 
	 * @param flag Not applicable
	 * @exception UnsupportedOperationException Always thrown.
	 */
	public void setIsNegated(boolean flag) {
		// Always throws; with isNegated fixed to false, negation cannot be set.
		throw new UnsupportedOperationException(
			IQMetadataResourceBundle.getMessageString(
				"TimeFilterExpression.MethodNotSupported.fmt.txt",
				new Object[] {"setIsNegated(boolean)" }));
	}

	/**
	 * This method replaces <code>oldResource</code> with <code>newResource</code>.
	 * <p>
	 * This is the same as:<br/>
	 * <code>replaceResource(oldResource, newResource, model, true);</code>
	 * </p>
	 * 
	 * @param oldResource The existing resource to replace.
	 * @param newResource The new resource to be used.
	 * @param model The business model within which the 
	 * replace operation is to occur.
	 * @throws MetadataException
	 * @see #replaceResource(BusinessModelResource, BusinessModelResource, BusinessModel, boolean)
	 */
	public void replaceResource(
			BusinessModelResource oldResource, 
			BusinessModelResource newResource, 
			BusinessModel model) throws MetadataException{
		replaceResource(oldResource, newResource, model, true);
	}

	/**
	 * Replaces the resource and fires a definition changed event.
	 */
	public void replaceResource(
		BusinessModelResource oldResource,
		BusinessModelResource newResource,
		BusinessModel model,
		boolean recursive)
		throws MetadataException {
		super.replaceResource(oldResource, newResource, model, recursive);
		// Fired only after the superclass replacement succeeds; if it throws, no event is sent.
		fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
	}

	/**
	 * Sets the search direction.
	 * @param searchDirection The search direction, FORWARD or BACKWARD.
     * @throws IllegalArgumentException If the given direction is none of TimeFilterExpression.FORWARD or TimeFilterExpression.BACKWARD
	 * @see #FORWARD
	 * @see #BACKWARD
	 */
	public void setSearchDirection(String searchDirection) throws
		IllegalArgumentException {
		if ( (searchDirection != null)
			&& (searchDirection.equals(FORWARD )
				|| searchDirection.equals(BACKWARD))) {
			// Stored before fixDateTuple so the rebuilt tuples use the new direction.
			_searchDirection = searchDirection;	
			
			ExpressionInterface expression = getWhatToCompare();
			if (expression instanceof DataItem) {
				if (_memberLevelRoot == null) {
					fixDateTuple(expression);
				}
			}	
			fireChangeEvent(EVENT_SEARCH_DIRECTION_CHANGED);
		} else {
			String errmsg =
				IQMetadataResourceBundle.getStringResource(
					"DataItemTimeFilterBadSearchDirection.txt");
			Logger.error(errmsg, this);
			throw new IllegalArgumentException(errmsg);
		}
	}

	/**
	 * Returns the number of periods.
	 * This method returns an integer value that is argument to the method
	 * <code>setPeriods()</code>
	 * 
	 * 
	 * @return Returns the number of periods for the time filter.
	 */
	public int getnPeriods() {
		// Returns 0 when the periods are a prompt or any non-constant expression, or when the
		// value does not parse, which cannot be told apart from an explicit 0.
		int nPeriods = 0;
		if (_periods instanceof ConstantExpression) {
			ConstantExpression constant = (ConstantExpression) _periods;
			try {
				nPeriods = Integer.parseInt(constant.getValue(), 10);
			} catch (NumberFormatException nfe) {
				Logger.debug(
					"The _periods value was not a valid numeric",
					this,
					nfe);
			}
		}
		return nPeriods;
	}

	/**
	 * Returns the expression that evaluates to the number of 
	 * periods for the time filter.
	 * This is the value used in setting <code>setPeriods()</code>.
	 * 
	 * @return Returns the number of periods expression for the time filter.
	 */
	public ExpressionInterface getPeriods() {
		return _periods;
	}

	/**
	 * Returns the direction of the time filter.
	 * 
	 * 
	 * @return Returns the direction of the filter, FORWARD, BACKWARD, or null.
	 */
	public String getSearchDirection() {
		return _searchDirection;
	}
	/**
	 * @see BaseFilterExpression#writeDefinition(Element,WritingContext)
	 */
	protected void writeDefinition(Element thisElement,WritingContext writingContext) throws MetadataException {
		super.writeDefinition(thisElement,writingContext);
		// Periods are written only as the related object "Periods", never as the timeNPeriods
		// attribute read below.
		writeRelatedObject(_periods,thisElement,writingContext,"Periods");
		setAttr(thisElement, 
				"timeSearchDir",
				_searchDirection);
		setAttr(thisElement, 
				"memberLevelRoot", 
				_memberLevelRoot); 
		
	}
	/**
	 * @see BaseFilterExpression#consumeAttributes(AttributesProvider)
	 */
	public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException{
		super.consumeAttributes(attrsProvider);
		// Read without validation, so a stored direction can be other than FORWARD or BACKWARD;
		// accumulateReasonsItemItselfIsUnusable reports that.
		_searchDirection = attrsProvider.consumeAttrAndInternResult("timeSearchDir");
		// Builds a constant from the timeNPeriods attribute, using the same type code setnPeriods
		// uses.
		String periods = attrsProvider.consumeAttr("timeNPeriods");
		if(periods!=null){
			ConstantExpression constant = new ConstantExpression();
			constant.setExpressionType(2);
			constant.setValue(periods);
			_periods = constant;
		}
		// May restore the "[UNRESOLVED]" marker written earlier.
		_memberLevelRoot=  attrsProvider.consumeAttr("memberLevelRoot"); 
		
	}
	/**
	 * @see BaseFilterExpression#consumeRelatedObjects(RelatedObjectListsHolder)
	 */
	public void consumeRelatedObjects(RelatedObjectListsHolder riHolder)
		throws SAXException {
		super.consumeRelatedObjects(riHolder);
		Object periods = riHolder.consumeObject("Periods");
		if(periods!=null){
			// Overrides any constant built from timeNPeriods when it runs after consumeAttributes.
			_periods = (ExpressionInterface) periods;
		}
	}

	/**
	 * Rebuilds the member tuples from the business model of the compared data item.
	 * @throws MetadataException
	 * 
	 */
	protected void fixMemberTuples() throws MetadataException {
		
//		Get the data item
		buildMemberTuples(((DataItem)getWhatToCompare()).getBusinessModel());
		
	}
	/**
	 * @see BaseFilterExpression#readDefinitionV1(Element,ReadingContext)
	 */
	protected void readDefinitionV1(Element thisElement,ReadingContext readingContext) throws MetadataException {
		super.readDefinitionV1(thisElement,readingContext);
		// This reader does not read memberLevelRoot, so the field keeps its current value.
		_searchDirection = getAttrAndInternResult(thisElement, "timeSearchDir");
		String periods = getAttr(thisElement, "timeNPeriods");
		if(periods!=null){
			ConstantExpression constant = new ConstantExpression();
			constant.setExpressionType(2);
			constant.setValue(periods);
			_periods = constant;
		}
	}
	/**
	 * @see BaseFilterExpression#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		TimeFilterExpression c = (TimeFilterExpression) super.clone();
		c._periods = cloneReferencedExpression(_periods);
		// Shared, not copied; strings are immutable.
		c._searchDirection = _searchDirection; // interned string
		return c;
	}

	/**
	* Override default implementation to return a customized representation of
	* an TimeFilterExpression.
	*
	* @return Description string.
	*/
	public String toString() {
		
		String result = null;
		try {
			result = StringExpressionUtil.getInstance().getReadableText(this);
		} catch (MetadataException me) {
			
			// Fallback text when readable text fails; it uses the periods expression's own
			// toString.
			result = "("+Utils.toString(getWhatToCompare())+" Number of Periods: "
				   + _periods
				   + " with direction of "
				   + Utils.toString(_searchDirection)
				   + ")";
			
			if (Logger.isDebugEnabled(this)) {
			     Logger.debug("Exception getting readable text for TimeFilterExpression",TimeFilterExpression.class, me);
			}
			
		}
		return result;
	}
	protected void accumulateReasonsItemItselfIsUnusable(List reasons) {
		super.accumulateReasonsItemItselfIsUnusable(reasons);

		// must have search direction
		if (_searchDirection == null) {
			reasons.add(
				new Reason(
					this,
					2,
					102,
					"DataItemTimeFilterBadSearchDirection.txt",
					new String[0]));
		}
		// search dir must be appropriate.
		if (_searchDirection != null && !_searchDirection.equals(FORWARD) && !_searchDirection.equals(BACKWARD)) {
			reasons.add(
				new Reason(
					this,
					2,
					102,
					"DataItemTimeFilterBadSearchDirection.txt",
					new String[0]));
		}

		if (_periods != null) {
			int expType = _periods.getExpressionType();
			if (expType != 2) {
				Reason reason = new Reason(
						this,
						2,
						226,
						"DataItemTimeFilter.InvalidPeriodExpressionType.txt",null);
						reasons.add(reason);
			}
		}
		
		// has a valid tuple
		if (_memberLevelRoot != null && _memberLevelRoot.equalsIgnoreCase("[UNRESOLVED]")) {
			reasons.add(
				new Reason(
					this,
					2,
					5,
					"Filter expression contains an unresolved hierarchy or level.",
					new String[0]));
		}
	}
	
	protected void accumulateReasonsPromptsAreUnusable(List reasons) {
		super.accumulateReasonsPromptsAreUnusable(reasons);
		
        // Prompt periods are only validated here; setPeriods accepts them unchecked.
        if (_periods instanceof Prompt) {
            if(!ExpressionUtil.isSingleSelectionPrompt((Prompt)_periods)){
        		// must be single selection. (only single selection prompts are supported)
        		Reason notSingleSelectionPrompt = new Reason(
        				this,
        				8,
        				225,
        				"Expression.OnlySingleSelectionPromptsAreSupported.fmt.txt",
        				new Object[] {this, _periods });
        		reasons.add(notSingleSelectionPrompt);
        	}
            if(_periods.getExpressionType() != 2){
        		// must be numeric. (only numeric prompts are supported)
        		Reason notCharacter = new Reason(
        				this,
        				8,
        				225,
        				"Expression.OnlyNumericPromptsAreSupported.fmt.txt",
        				new Object[] {this, _periods });
        		reasons.add(notCharacter);
        	}            
        }
	}
	/**
	 * Adds the period expression to the list of objects.
	 */
	protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList) {
		super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
		// Expressions that are not model items are not reported as references.
		if (_periods instanceof AbstractModelItem) {
			intoList.add(_periods);
		}
	}
	/**
	 * Replaces old objects with new objects
	 * @param oldObject
	 * @param newObject
	 */
	protected void replaceDirectReferences(Object oldObject, Object newObject) {
		super.replaceDirectReferences(oldObject, newObject);
		_periods =
			(ExpressionInterface) replace(_periods, oldObject, newObject);
	}
    
    /**
     * @see com.ralnoro.iquery.metadata.expr.olap.BaseFilterExpression#replaceDirectReferencesDuringResourceReplacement(java.lang.Object, java.lang.Object)
     */
    protected void replaceDirectReferencesDuringResourceReplacement(Object oldObject, Object newObject) {
        super.replaceDirectReferencesDuringResourceReplacement(oldObject, newObject);
        // Skip unresolved physical resources.
        if(newObject instanceof PhysicalResource){
        	if(((PhysicalResource) newObject).isUnresolved()){
        		return;
        	}
        }
        
        if(BusinessQueryOLAPUtil.shouldReplaceStringInFilter(getWhatToCompare(), newObject) && 
                !BusinessQueryOLAPUtil.isPersistencePath(oldObject,newObject)){
           if (_memberLevelRoot != null){ 
                if(_memberLevelRoot.equals("[UNRESOLVED]")){
                    //null this out. the original hierarch/calendar was not resolved 
                    //to begin with so the _memberLevelRoot shouldn't be resolved now either
                    _memberLevelRoot = null;
                }
            }
			ExpressionInterface whatToCompare = getWhatToCompare();
			if(whatToCompare instanceof DataItem ){
				ExpressionInterface hierarchyOfDataItem = ((DataItem)whatToCompare).getExpression();
				if(hierarchyOfDataItem instanceof OMAHierarchy){
					OMAHierarchy hierarchy = (OMAHierarchy) hierarchyOfDataItem;
					if( hierarchy != null && hierarchy.isUnresolved()){
						Logger.error(IQMetadataResourceBundle.getStringResource("TimeFilterExpressionHierarchNotResolved.txt"),this);
						// Marks the filter unusable (see accumulateReasonsItemItselfIsUnusable)
						// and returns before any server query or string rewrite.
						_memberLevelRoot = "[UNRESOLVED]";
						return;
					}
				}
			}

			// Only N-periods and N-parallel-periods filters that have a date query the server;
			// every other case, including first/last periods, rewrites the stored root string
			// instead.
			boolean queryForLevelRoot = false;
            //build member tuple list
            if ((this instanceof TimeFilterNPeriodsExpression)) {
                if (((TimeFilterNPeriodsExpression)this).getDate() != null) {
                    queryForLevelRoot = true;
                }         
            } else if (this instanceof TimeFilterNParallelPeriodsExpression){ 
                if (((TimeFilterNParallelPeriodsExpression)this).getDate() != null) {
                    queryForLevelRoot = true;
                }
                
            }
            if (queryForLevelRoot) {
                
               
                Object objectWhat = getWhatToCompare();
                if(objectWhat instanceof DataItem){  

                    try{
                        buildMemberTuples(((DataItem)objectWhat).getBusinessModel());
                    }
                    catch( MetadataException me){
                        
                        Logger.error("Member definition: "+((DataItem)objectWhat).getLabel()+" is not valid based on "+me.getLocalizedMessage(),this);
                       
                        int rrState = InformationMapResourceReplacementManager.getResourceReplacementState();
                        // In replacement state 2 the marker is not set, so the previous root is
                        // kept even though the build failed.
                        if(rrState!=2){
                            _memberLevelRoot = "[UNRESOLVED]";
                        }                        
                    }
                }
            } else  {
                 
            	// The root string is wrapped in a temporary constant so the shared
            	// hierarchy-replacement helper can rewrite it; the rewritten value is then copied
            	// back.
            	ConstantExpression conExp = BusinessQueryOLAPUtil.convertStringIntoExpression(_memberLevelRoot);
            	
            	BusinessQueryOLAPUtil.replaceHierarchyInFilter(conExp,
						getWhatToCompare(), newObject);
            	MDXGenerationUtil.applyDebugStatement("Lowest common level replaced from "+_memberLevelRoot+" to "+conExp.getValue(),getClass());
            	_memberLevelRoot = conExp.getValue();

                }
            
          
            
            
        } 
        // Only logs; a null root is not an error for this method and the caller is not told.
        if (_memberLevelRoot == null) {
        	Logger.error(IQMetadataResourceBundle.getStringResource("TimeFilterExpressionNoFilter.txt"),this);
        }
        
    }
}
