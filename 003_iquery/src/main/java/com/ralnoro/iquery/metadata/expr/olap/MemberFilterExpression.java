package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.ReadingContext;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.resourceutil.InformationMapResourceReplacementManager;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.ListUtils;
import com.ralnoro.iquery.util.impl.OLAPServerUtilities;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class holds a representation of a filter on a set of members in an OLAP
 * DataSource.
 */
public class MemberFilterExpression extends BaseFilterExpression {


    /**
     * Event name for changes to member names.
     */
    public static final String EVENT_MEMBER_NAMES_CHANGED = "Member names changed"; //$NON-NLS-1$
    
    /**
     * List MemberNames.
     */
    private List _memberNames = ListUtils.newList(5);
    
    /**
     * areThereOrphans
     */
    private boolean _areThereOrphans = false;
    
    /**
     * fixOrphanMembers
     */
    private boolean _orphansToBeFixed = true;
    
    /**
     * The level root for the member filter
     */
    private String _memberLevelRoot = null;

    /**
     * The tuple list of member filter
     */
    private List _memberTuples = new ArrayList();
    
    /**
     * _isByGroup is true if the expression is being used EXCLUSIVELY to 
     * "hold" the definition of a member group. If that is not the case, an 
     * expression object should not look at _isByGroup as a condition for 
     * performing any processing.
     */
    private boolean _isByGroup = false;

    static Class expressionInterfaceClass;
    static Class memberTupleClass;
    
    /**
     * Set the member names of the member filter expression
     * @param values the list of member names
     */
    public void setMemberNames(List values) {
		try {
			setMemberNames(values, null);
		} catch (MetadataException me) {
            Logger.debug("Metadata Exception was encountered during a call to setMemberName passing null for dataItem",  //$NON-NLS-1$
                this.getClass());
		}
    }

    /**
     * Set the member names of the member filter expression 
     * @param values
     * @param dataItem
     * @throws MetadataException
     */
    public void setMemberNames(List values, DataItem dataItem) throws MetadataException {
        values = (List)getDefensiveCopy(values);
        ensureProperArgumentTypes(values, VALID_TYPES_ANY_EXPRESSION);
        moveListeningTo(_memberNames, values);
        _memberNames.clear();
        _memberNames.addAll(values);
        if(dataItem != null)
        {
	        buildMemberTuples(_memberNames, dataItem);
        }         
        fireChangeEvent(EVENT_MEMBER_NAMES_CHANGED);
    }

    /**
     * Sets the member tuple list 
     * @param memberTuples
     */
    private void setFilterTupleList(List memberTuples) {
        _memberTuples = memberTuples;
    }

    /**
     * Returns the member tuple list
     * @return The member tuple list
     */
    public List getFilterTupleList() {
        return _memberTuples;
    }

    
    /**
     * This builds member tuples, memberLevelRoot, orphanFix flag, orphan indicator and store them
     * @throws MetadataException None specific to this method
     */
    protected void buildMemberTuples(List memberNames, DataItem dataItem) throws MetadataException {
        
    	if(!_isByGroup){
    		buildMemberTuples(memberNames, dataItem.getBusinessModel()); 
    	}
    }
    
    /**
     * This builds member tuples, memberLevelRoot, orphanFix flag, orphan indicator and store them
     * @param memberNames the name of members
     * @param model the business model
     * @throws MetadataException
     */
    protected void buildMemberTuples(List memberNames, BusinessModel model) throws MetadataException {
        if( (!isNegated()) && (getResources(Prompt.class, 65535).size() <= 0)  )
        {
            List memberTrimStrings = new ArrayList();
            try
            {
                OLAPDataSet olapDataSet = null;
                List returnList = null;
                OLAPServerUtilities olapServerUtil = OLAPServerUtilities.getInstance();

                try
                {
                    olapDataSet = MDXGenerationUtil.buildResultSet( memberNames, model,  memberTrimStrings);
                        
                    if(olapDataSet == null)
                    {
                        MDXGenerationUtil.applyDebugStatement("No olapdataSet was constructed for building a filter tuple list. "+ //$NON-NLS-1$
                            "This is reasonable because the memberFilter could be all prompts." + memberNames, getClass());  //$NON-NLS-1$
                        return;
                    }                                               
                    returnList = olapServerUtil.getFilterTupleList(olapDataSet, memberTrimStrings, false);
                    _memberLevelRoot = olapServerUtil.getFilterTupleAncestor();
                    _areThereOrphans = olapServerUtil.isFilterMemberNamesOrphaned();
                    setFilterTupleList(returnList);
                }
                finally
                {
               		if(olapDataSet != null)
               		{
                            olapDataSet.close();
               		}
                }
            }
            catch ( com.ralnoro.iquery.generation2.GenerationException ge )
            {
                Object msgArgs2[] = {ge.getLocalizedMessage(), IQMetadataResourceBundle.getStringResource("MemberFitlerExpressionGenerationExcp.txt")}; //$NON-NLS-1$ 
                ArrayMessageFormatter msF=new ArrayMessageFormatter(2,msgArgs2);
                MetadataException e=new MetadataException(msF,ge);
                throw e;
            }
            catch ( OLAPException e )
            {
                Logger.debug("Error while closing the OlapDataSet, just continue: "+e.getLocalizedMessage(),this,e);  //$NON-NLS-1$ 
            }
        }
        else
        {
            //not an exception.  It just means that the list of doesn't exist.
            Logger.debug("No member tuples are built, this is only built if there is EQ expression, it does not contain prompts", this); //$NON-NLS-1$
        }
    }

    /**
     * This returns the member level root
     * @return The member level root
     */
    public String getMemberLevelRoot () {
        return _memberLevelRoot;
    }
    
    /**
     * @return Whether orphan members are fixed
     * @see com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression#fixOrphanMembers(boolean)
     */
    public boolean isOrphanMembersInFilterFixed() {
        return _orphansToBeFixed;
    }
    
    /**
     * Check to see whether there are orphan members
     * @return Whether there are orphan Members
     */
    public boolean containsOrphans () {
        return _areThereOrphans;
    }

    /**
     * This field indicates how orphan members on the query axes should be
     * handled. This method should be called by Query Builder user
     * interface components to set the query builder user's intention
     * regarding orphan processing.
     * @param fixThisFilter a boolean used to set whether to fix orphan members in the filter 
     */
    public void fixOrphanMembers (boolean fixThisFilter) {
        _orphansToBeFixed = fixThisFilter;
    }
    
    /**
     * @param isByGroup Whether this member filter is to be retrieved by group
     * @return The list of member names
     */
	public List getMemberNames(boolean isByGroup)
    {
		_isByGroup = isByGroup;
		/**
		 * A copy of the list of member names is returned in the case of groups. 
		 */
		if(isByGroup){
			List nameListClone = ListUtils.newList(_memberNames) ;
			return nameListClone;
			
		}
        return getMemberNames();
    }

    /**
     * This returns the member names list
     * @return A copy of the list of member names
     */
    public List getMemberNames()
    {
        // in the case that the expression is negated or contains prompts,
        //  the tuple is not built.
        if( (!isNegated()) && getResources(Prompt.class, 65535).size() == 0 &&  _memberNames.size() > 0 &&  _memberTuples.size() == 0  )
        {        
            // if it contains no prompts, and if the memberTuple is empty

            // Try and compute member tuples now! once and for all.
            try
            {
                fixMemberTuples();
            }
            catch (MetadataException e)
            {
                Logger.error(e.getLocalizedMessage(), getClass(), e);
            } 
        }
        else
        {
            Logger.debug("No MemberTuple created because expression is either defined as NOT EQ or memberName are prompts", this); //$NON-NLS-1$
        }

        List nameListClone = ListUtils.newList(_memberNames) ;
        return nameListClone; 
    }

    /**
     * This fixes the member tuples.
     * @throws MetadataException None specific to this method
     */
    protected void fixMemberTuples() throws MetadataException{
	    buildMemberTuples(_memberNames, (DataItem) getWhatToCompare() ) ;
    }
    

	/**
     * REPLACEREF
     * @throws MetadataException None specific to this method
     */
	public void replaceResource(BusinessModelResource oldResource, BusinessModelResource newResource, BusinessModel enclosingModel) throws MetadataException
	{
		replaceResource(oldResource, newResource, enclosingModel, true);
	}
	
    /**
     * REPLACEREF
     * @param oldResource the old resource
     * @param newResource the new resource
     * @param enclosingModel the business model
     * @param isDemand a boolean passed on as the recursive flag of the superclass replacement
     * @throws MetadataException None specific to this method
     */
	public void replaceResource(BusinessModelResource oldResource, BusinessModelResource newResource, BusinessModel enclosingModel, boolean isDemand) throws MetadataException
	{
		super.replaceResource(oldResource, newResource, enclosingModel, isDemand);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
	}

	/**
     * Makes a deep clone of this MemberFilterExpression instance.
     * @return Returns new MemberFilterExpression instance.
     * @throws CloneNotSupportedException If this instance is not able to provide a cloned object
	 */
	public Object clone() throws CloneNotSupportedException
	{
	    MemberFilterExpression clone = (MemberFilterExpression) super.clone();
	    //ensure that expression object overwritten on clone
	    List newMemberNamesList = Utils.cloneExpressionList(_memberNames, false);
	    clone._memberNames = new ArrayList(_memberNames);
	    clone.setMemberNames(newMemberNamesList);
	    return clone;
	}
		
    /**
     *  <pre>
     *   we require that toString be helpful with respect to debugging for this 
     *    class. 
     *   format:
     *    (<what to compare> [NOT] IN (<member name 1>, <member name 2>, <...>))
     *   a typical example is:
     *    ([Products].[Product Name] IN (prompt("what products",TEXT)))
     *  </pre>
     */
    public String toString() {
      return new StringBuffer()
        .append ( "(") //$NON-NLS-1$
        .append( Utils.toString(getWhatToCompare()) )
        .append(isNegated()?" NOT IN (":" IN (")  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
        .append( Utils.toString(_memberNames) )
        .append ( "))") //$NON-NLS-1$
        .toString();

    }

    /**
     * Adds a Reason for every problem encountered.
     * @param reasons the list of reasons
     */
    protected void accumulateReasonsItemItselfIsUnusable(List reasons) {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // make sure that the list is not null and doesn't contain any nulls
      if ( (_memberNames == null) || _memberNames.contains(null) ) { // the member list itself may not be null
        reasons.add
         ( new Reason(this,2,32,
                      "Expression.ReferencesNullSubexpression.txt", new String[0] ) ); //$NON-NLS-1$
      } 
      else { // make sure that the list isn't empty
        if ( _memberNames.size() == 0 ) {
        reasons.add
          ( new Reason(this,2,56,
                       "MemberFilterExpression.HasEmptyMemberNameList.txt", new String[0] ) ); //$NON-NLS-1$
        }
      }
      // Check the member level root if there is one
      if (_memberLevelRoot != null) {
          if (_memberLevelRoot.equalsIgnoreCase("[UNRESOLVED]")) { //$NON-NLS-1$
              // no language tag necessary because this is implementation detail
              reasons.add
                  ( new Reason(this,2,5,
                          "Filter expression contains an unresolved hierarchy or level.", new String[0]) ); //$NON-NLS-1$
          }
          else {
              BusinessQueryOLAPUtil.determineUnresolvedStateInHierarchyString(_memberLevelRoot, reasons, getWhatToCompare(), this);
          }
      }
    }

    /**
     * Adds a Reason for every problem encountered with each Prompt in this expression.
     * @param reasons the list of reasons
     */
    protected void accumulateReasonsPromptsAreUnusable(List reasons) {
        super.accumulateReasonsPromptsAreUnusable(reasons);
        // Check for a null list or an empty one won't throw any reasons.
        //  Every prompt in the member names must be a non-range prompt
        //  of expression type 3.
        if (_memberNames != null && !_memberNames.isEmpty()) {
            Iterator cmpListIt = _memberNames.iterator();
            while (cmpListIt.hasNext()) {
                Object comparisonObj = cmpListIt.next();
               if (comparisonObj instanceof Prompt) {
                   Prompt iqPrompt = (Prompt)comparisonObj;
                   if(ExpressionUtil.isRangePrompt(iqPrompt) || iqPrompt.getExpressionType() != 3){
                       Reason reason = new Reason(this, 8, 225, "Expression.InvalidMultiSelectOlapMemberPrompt.fmt.txt", new Object[]{this, iqPrompt}); //$NON-NLS-1$
                       reasons.add(reason);
                   }
               }
            } // eo while (cmpListIt.hasNext())
        }

    }
    
    /**
     * This returns the definition element name
     * @return The definition element name
     */
    protected String getDefinitionElementName() {
        return "MemberFilterExpr"; //$NON-NLS-1$
    }

    /**
     * This writes the definition
     * @param thisElement the element
     * @param writingContext the writing context
     * @throws MetadataException None specific to this method
     */
    protected void writeDefinition(Element thisElement,
                                   WritingContext writingContext)
        throws MetadataException {

        super.writeDefinition(thisElement, writingContext);
        // support flow down writeRelatedObjects "MemberNames";
        writeRelatedObjects(_memberNames, thisElement, writingContext,"MemberNames");  //$NON-NLS-1$
        // member groups action by GROUP - nothing beyond the member names is written
        if (_isByGroup) {
           return;
        }
        if (_memberLevelRoot != null && !_memberLevelRoot.equalsIgnoreCase("[UNRESOLVED]")) { //$NON-NLS-1$
            // support flow down writeRelatedObjects
            writeRelatedObjects(_memberTuples, thisElement, writingContext, "MemberInfoSnapshot"); //$NON-NLS-1$
            setBooleanAttr(thisElement, "isOrphansFixed", _orphansToBeFixed,true); //$NON-NLS-1$
            setBooleanAttr(thisElement, "isOrphan", _areThereOrphans,false); //$NON-NLS-1$ 
        }
        setAttr(thisElement, "memberLevelRoot", _memberLevelRoot); //$NON-NLS-1$
    }

    /**
     * Consume the object of ListHolder.
     * @param riHolder ListHolder.
     * @throws SAXException Exception thrown
     */
    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException {
        super.consumeRelatedObjects(riHolder);
        // member related
        // support flow down readRelatedObjects for the name
        _memberNames = riHolder.consumeObjects("MemberNames",  //$NON-NLS-1$
                expressionInterfaceClass == null ? (expressionInterfaceClass = loadClass("com.ralnoro.iquery.metadata.expr.ExpressionInterface")) : expressionInterfaceClass); //$NON-NLS-1$
        // member groups action by GROUP - nothing beyond the member names is read
        if (_isByGroup) {
            return;
        }
        _memberTuples = riHolder.consumeObjects("MemberInfoSnapshot",  //$NON-NLS-1$
                memberTupleClass == null ? (memberTupleClass = loadClass("com.ralnoro.iquery.metadata.expr.olap.MemberTuple")) : memberTupleClass); //$NON-NLS-1$
    }


    /**
     *  Consumes the attributes
     * @param attrsProvider
     * @throws SAXException Exception thrown
     */
    public void consumeAttributes(AttributesProvider attrsProvider)
        throws SAXException {

        super.consumeAttributes(attrsProvider);
        if (_isByGroup) {
            // member groups action by GROUP - the orphan and root attributes are not read.
            return;
        }
        _orphansToBeFixed = attrsProvider.consumeBooleanAttr("isOrphansFixed",true); //$NON-NLS-1$
        _memberLevelRoot = attrsProvider.consumeAttr("memberLevelRoot"); //$NON-NLS-1$
        _areThereOrphans = attrsProvider.consumeBooleanAttr("isOrphan",false); //$NON-NLS-1$
    }


    /**
     * This reads in the definition
     * @param thisElement the element 
     * @param readingContext the reading context
     * @throws MetadataException None specific to this method
     */
    protected void readDefinitionV1(Element thisElement,
                                    ReadingContext readingContext)
        throws MetadataException {

        super.readDefinitionV1(thisElement, readingContext);

        _memberNames =
            v1_readItemListUnderSubelement
                (thisElement, readingContext,
                 "MemberNamesList",VALID_TYPES_ANY_EXPRESSION); //$NON-NLS-1$
    }


    /**
     * Add list of all object related as children and return it.
     * @param intoList the list
     */
    protected void accumulateDirectlyReferencedItemsInDownwardDefinition
                                                      (List intoList) {
         super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);

         if ( _memberNames != null ) {
             intoList.addAll(_memberNames);
         }
    }

    /**
     * Replace the old items with the new items.
     * @param oldObject the old object
     * @param newObject the new object
     */
    protected void replaceDirectReferences(Object oldObject,
        Object newObject) {
        super.replaceDirectReferences(oldObject, newObject);

    }


    /**
     * Replace the old item with the new item and store it.
     * @param oldObject the old object
     * @param newObject the new object
     */
    protected void replaceDirectReferencesDuringResourceReplacement(Object oldObject, Object newObject) {
        super.replaceDirectReferencesDuringResourceReplacement(oldObject, newObject);
        if ( (newObject instanceof PhysicalResource) && (((PhysicalResource)newObject).isUnresolved()) ) {
            return;
        }
        if ( (newObject instanceof OMAHierarchy) || (newObject instanceof OMADimension) ) {
            // Hierarchy involved in the replace AND in the item to compare, 
            //  so both the memberlevelroot and the memberList can be modified.

            // if this is coming from persistence then it doesn't need to be replaced
            if ( BusinessQueryOLAPUtil.isPersistencePath(oldObject, newObject) ) {
                return;
            }
            // We don't want to do a blind search and replace in 
            //   _memberNames; only continue if the item to compare
            //   is affected by the replacement.
            boolean continueWithReplace = getToLookBackReplace();
            if (continueWithReplace) {
                continueWithReplace = BusinessQueryOLAPUtil.shouldReplaceStringInFilter(getWhatToCompare(), newObject);
            }
            if (! continueWithReplace) {
                return;
            }
        }
        int ct = 0;
        if (_memberLevelRoot != null && _memberLevelRoot.equals("[UNRESOLVED]")) { //$NON-NLS-1$
            _memberLevelRoot = null;
        }
        // If any of the items in _memberNames are prompts, we have to set
        //  this flag, so that a missing member level root is not treated
        //  as an error below.
        boolean memberNamesContainsPrompts = false;
        StringExpression memExp;
        String prevmem;
        Iterator it = _memberNames.iterator();
        while(it.hasNext()) {
            Object member = it.next();
            if (member instanceof StringExpression) {
                memExp = (StringExpression)member;
                try {
                    prevmem = memExp.getText( );
                    if (newObject instanceof OMAHierarchy) {

                        if(((OMAHierarchy)newObject).isUnresolved()) {
                            _memberLevelRoot = "[UNRESOLVED]"; //$NON-NLS-1$
                            return;
                        }
                        BusinessQueryOLAPUtil.replaceHierarchyInString(memExp, newObject);
                    }
                    else if (newObject instanceof OMADimension){

                        if(((OMADimension)newObject).isUnresolved()) {
                            _memberLevelRoot = "[UNRESOLVED]"; //$NON-NLS-1$
                            return;
                        }
                        BusinessQueryOLAPUtil.replaceDimensionInString(memExp, newObject);
                    }

                    // Here the members list can be updated with the replaced element.
                    _memberNames.set(ct, memExp);
                    MDXGenerationUtil.applyDebugStatement("Element in the member list of this filter has been replaced from " + prevmem + " to " + memExp, getClass()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                catch (MetadataException me) {
                    Object msgArgs2[] = {me.getLocalizedMessage(), memExp.toString(), IQMetadataResourceBundle.getStringResource("MemberFilterExpressionMetadataExceptionFilter.txt")}; //$NON-NLS-1$ 
                    ArrayMessageFormatter msF=new ArrayMessageFormatter(2,msgArgs2);
                    Logger.error(msF.toString(), this);
                }
            }
            else if (member instanceof Prompt) {
                memberNamesContainsPrompts = true;
            }
            // keep ct at the position of the next element
            ct++;
        } // End of while loop.
        // If the element to compare is a DataItem, rebuild the member tuples
        //  from the replaced member list.
        Object expr = getWhatToCompare(); 
        if (expr instanceof DataItem) {	
            try {
                buildMemberTuples(_memberNames, (DataItem)expr);
                MDXGenerationUtil.applyDebugStatement("Replaced member list has been validated.", getClass()); //$NON-NLS-1$
            }
            catch ( MetadataException me ) {
                int rrState = InformationMapResourceReplacementManager.getResourceReplacementState();
                // Unless the replacement state is 2, the member level root is marked unresolved.
                if (rrState != 2) {
                    _memberLevelRoot = "[UNRESOLVED]"; //$NON-NLS-1$
                }
                Logger.error(me.getLocalizedMessage(), this);
                Logger.error(IQMetadataResourceBundle.getStringResource("MemberFilterExpressionMetadataExcReplacement.txt"), this); //$NON-NLS-1$
            }
            // Now if _memberLevelRoot is null, either an exception was thrown as we tried to compose it
            //   in the call to member tuples OR ELSE the list contains prompts; a list with prompts
            //   is a valid list for a filter.
            if (_memberLevelRoot == null && !memberNamesContainsPrompts) {
                Logger.error(IQMetadataResourceBundle.getStringResource("TimeFilterExpressionNoFilter.txt"), this); //$NON-NLS-1$
                _memberLevelRoot = "[UNRESOLVED]"; //$NON-NLS-1$
            }
        }
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable $__theThrowable) {
            throw rethrow0($__theThrowable);
        }
    }

	/**
	* Sneakily throw thrown, even though it might be a checked exception.
	* @throws T The sneaky exception.
	*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow0(Throwable thrown) throws T {
    	throw (T) thrown;
	}
	
}
