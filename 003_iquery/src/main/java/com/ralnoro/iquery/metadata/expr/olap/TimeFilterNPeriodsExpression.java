/*
 * Holds a time filter that adds a date member expression to the filter state kept by
 * TimeFilterExpression. The date can be set as a DBMS-format string, which is wrapped in a
 * constant expression of type 3, or as any expression such as a prompt. Each setter realigns the
 * date tuple when the compared item is a data item with no member-level root, then notifies
 * listeners. Usability checks, cloning, XML writing and reading, reference listing and reference
 * replacement each run the parent's logic first and then handle the date member. When a resource
 * is replaced, the hierarchy name embedded in a constant date member is rewritten.
 */
package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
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
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.storage.jdbc.JDBCDataTypeInfo;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * TimeFilterNPeriodsExpression Class
 * 
 * Extention of the TimeFilterExpression class with a date member added.
 * 
 *
 */
public class TimeFilterNPeriodsExpression extends TimeFilterExpression
{
   public static final String EVENT_DATE_CHANGED = "The date attribute has changed";
 
   /** 
    * Date member expression.
    */	
   private ExpressionInterface _dateMember = null;

	/**
	 * @param date Set a date member where the date member is of DBMS format.
	 * @throws IllegalArgumentException if date member is null.
	 */
   public void setDateMember(String date) throws IllegalArgumentException 
   {
      if (date != null) 
      {
          // A string date always becomes a constant of expression type 3, the only type that
          // accumulateReasonsItemItselfIsUnusable accepts without a reason.
          ConstantExpression constant = new ConstantExpression();
          constant.setExpressionType(3);
          constant.setValue(date);
          _dateMember = constant;

          // The tuple is realigned only after the new date is stored, so fixDateTuple works with
          // the new value.
          ExpressionInterface expression = getWhatToCompare();
          if ((expression instanceof DataItem) && (getMemberLevelRoot() == null))
             fixDateTuple(expression);

          // The event fires last, so listeners see both the new date and any tuple realignment.
          fireChangeEvent(EVENT_DATE_CHANGED);
      }
      else 
      {
          // A null date is logged and rejected, and the previously stored date member stays
          // unchanged.
          String errmsg = IQMetadataResourceBundle.getStringResource("DataItemTimeFilterNullDateMember.txt");
          Logger.error(errmsg, this);
          throw new IllegalArgumentException(errmsg);
      }
   }
	
   /**
    * Set a date member expression.
    * @throws IllegalArgumentException if date member is null.
    */
   public void setDate(ExpressionInterface date) throws IllegalArgumentException 
   {
      if (date != null) 
      {
          // Unlike setDateMember, the expression is stored as given, so a non-constant date is
          // allowed here and is flagged later by the usability check.
          _dateMember = date;
          ExpressionInterface expression = getWhatToCompare();
          if ((expression instanceof DataItem) && (getMemberLevelRoot() == null))
             fixDateTuple(expression);

          fireChangeEvent(EVENT_DATE_CHANGED);
      }
      else 
      {
          String errmsg = IQMetadataResourceBundle.getStringResource("DataItemTimeFilterNullDateMember.txt");
          Logger.error(errmsg, this);
          throw new IllegalArgumentException(errmsg);
      }
   }

   /**
    * Get date member in DBMS format.
    * This should only be called when the date is of ConstantExpression. 
    * Please use other get date member method otherwise.
    * @return date member.
    */
   public String getDateMember() 
   {
      String dataMember;
      // Anything other than a constant, including a null or a prompt, yields "" instead of null,
      // so callers can't tell those two cases apart by this value.
      if (_dateMember instanceof ConstantExpression) 
      {
          ConstantExpression constant = (ConstantExpression) _dateMember;
          dataMember = constant.getValue();
      } else dataMember = "";

      return dataMember;
   }

   /**
    * Get date member.
    * @return date member expression.
    */
   public ExpressionInterface getDate() 
   {
      return _dateMember;
   }

   /**
    * Check unusable conditions for date member.
    */
   protected void accumulateReasonsItemItselfIsUnusable(List reasons) 
   {
      super.accumulateReasonsItemItselfIsUnusable(reasons);

      // Only go any further if this object is resolved...
      if (!this.isUnresolved()) 
      {
          // A resolved filter without a date produces a reason, while an unresolved filter skips
          // all date checks.
          if (_dateMember == null) 
          {
             Reason reason = new Reason(this, 2, 104, "DataItemTimeFilterNullDateMember.txt", new String[] { });
             reasons.add(reason);
          }
          else 
          {
              int expType = _dateMember.getExpressionType();
              // Any type other than 3 is reported with two type strings: the one expected for JDBC
              // type 1, and the first JDBC type that ExpressionUtil maps from the actual
              // expression type.
              if (expType != 3)
              {
                 List expTypes = ExpressionUtil.getJdbcTypes(expType);
                 Object[] reasonArgs = { _dateMember, JDBCDataTypeInfo.getJDBCTypeString(1), JDBCDataTypeInfo.getJDBCTypeString(((Integer) expTypes.get(0)).intValue()) };

                 Reason reason = new Reason(this, 2, 226, "DataItemTimeFilterBadExpressionType.txt", reasonArgs);
                 reasons.add(reason);
              }
          }
      }
   }

   /**
    * Check that a prompt used as date member is a valid OLAP member prompt.
    */
   protected void accumulateReasonsPromptsAreUnusable(List reasons) 
   {
      super.accumulateReasonsPromptsAreUnusable(reasons);

      // Only prompt dates are checked here, and a prompt fails when isValidOlapMemberPrompt
      // rejects it.
      if (_dateMember instanceof Prompt && !isValidOlapMemberPrompt((Prompt) _dateMember)) 
      {
          Reason reason = new Reason(this, 8, 225, "Expression.InvalidSingleSelectOlapMemberPrompt.fmt.txt", new Object[] { this, _dateMember });
          reasons.add(reason);
      }
   }

   public Object clone() throws CloneNotSupportedException 
   {
      TimeFilterNPeriodsExpression clone = (TimeFilterNPeriodsExpression) super.clone();

      // The date member on the copy is reassigned from cloneReferencedExpression and is not left
      // as super.clone set it.
      clone._dateMember = cloneReferencedExpression(_dateMember);

      return clone;
   }


   /**
    * Returns a readable string representation of the Expression
    * @return String
    */
   public String toString() 
   {
       String result = null;
       try
       {
           result = StringExpressionUtil.getInstance().getReadableText(this);
       }
       catch(MetadataException me)
       {
           // When readable text can't be built, toString falls back to a short string showing the
           // date member, so it never throws a MetadataException.
           result = "(Date Member: " + _dateMember + ")";
           if (Logger.isDebugEnabled(this))
               Logger.debug("Exception getting readable text for TimeFilterNPeriodsExpression", TimeFilterNPeriodsExpression.class, me);
       }
       return result;
   }


   /**
    * Return specific element name of time filter expression.
    */
   protected String getDefinitionElementName() 
   {
      return "TimeNPeriodsFilterExpr";
   }

   protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException 
   {
      super.writeDefinition(thisElement, writingContext);

      // The date is always written as a related object named "DateMember", whatever its type, and
      // never as the "timeDateMember" attribute.
      writeRelatedObject(_dateMember, thisElement, writingContext, "DateMember");
   }

   public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException 
   {
      super.consumeAttributes(attrsProvider);

      // The "timeDateMember" attribute is read back as a type-3 constant, and the attribute is
      // absent when the date was written as a related object.
      String dateMember = attrsProvider.consumeAttr("timeDateMember");
      if (dateMember != null) 
      {
          ConstantExpression constant = new ConstantExpression();
          constant.setExpressionType(3);
          constant.setValue(dateMember);
          _dateMember = constant;
      }
   }

   public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException 
   {
      super.consumeRelatedObjects(riHolder);

      Object dateMember = riHolder.consumeObject("DateMember");
      // The date member is overwritten only when a "DateMember" object is present, so if the
      // attribute also supplied a date, whichever of the two methods runs later decides.
      if (dateMember != null) 
         _dateMember = (ExpressionInterface) dateMember;
   }

   protected void readDefinitionV1(Element thisElement, ReadingContext readingContext) throws MetadataException 
   {
      super.readDefinitionV1(thisElement, readingContext);

      // The V1 format carries the date only as the "timeDateMember" attribute and is wrapped in a
      // type-3 constant the same way.
      String dateMember = getAttr(thisElement, "timeDateMember");
      if (dateMember != null) 
      {
          ConstantExpression constant = new ConstantExpression();
          constant.setExpressionType(3);
          constant.setValue(dateMember);
          _dateMember = constant;
      }
   }

   protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList) 
   {
      super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);

      // The date member counts as a referenced item only when it is an AbstractModelItem, so other
      // expressions are left out of the list.
      if (_dateMember instanceof AbstractModelItem) 
         intoList.add(_dateMember);
   }

   protected void replaceDirectReferences(Object oldObject, Object newObject) 
   {
      super.replaceDirectReferences(oldObject, newObject);
      // The field takes the result of replace, which is newObject when the date member was
      // oldObject.
      _dateMember = (ExpressionInterface) replace(_dateMember, oldObject, newObject);
   }

   /**
    * Replacing direct reference with new object during resource replacements.
    * @see com.ralnoro.iquery.util.BusinessQueryOLAPUtil#shouldReplaceStringInFilter(Object, Object)
    */
   protected void replaceDirectReferencesDuringResourceReplacement(Object oldObject, Object newObject) 
   {
   	//if the passed in object is a PhysicalResource and it is unresolved, do not do anything, just return.  
   	if (newObject instanceof PhysicalResource && ((PhysicalResource)newObject).isUnresolved())
   	{		
   		// This return also skips the parent's replacement, so no reference in the filter changes.
   		return;
   	}
   	
      ExpressionInterface whatToCompare = getWhatToCompare();
      if (whatToCompare instanceof DataItem)
      {
      	ExpressionInterface hierarchyOfDataItem = ((DataItem)whatToCompare).getExpression();
      	if (hierarchyOfDataItem instanceof OMAHierarchy)
          {
          	OMAHierarchy hierarchy = (OMAHierarchy)hierarchyOfDataItem;
          	if (hierarchy.isUnresolved())
          	{
          		//if the hierarchy is unresolved, we cannot generate the filter
          		//clients will have to detect the error message and replace the resource again.
          		Logger.error("Hierarchy is not resolved, string in filter can not be replaced",this);
          		// The marker is set and the method returns before the parent call, so the filter
          		// keeps its old references until the resource is replaced again.
          		setMemberLevelRootUnresolved("[UNRESOLVED]");
          		return;
          	}
          }
      }
      
      
      // The date string is rewritten only when the utility says the filter string should change
      // and the replacement is not a persistence-path move.
      if (BusinessQueryOLAPUtil.shouldReplaceStringInFilter(whatToCompare, newObject) && 
			  !BusinessQueryOLAPUtil.isPersistencePath(oldObject, newObject))
      {
      	if (_dateMember instanceof ConstantExpression && _dateMember != null)
          {
          	ExpressionInterface prevdate = _dateMember;
          	
          	// The constant is edited in place and not reassigned, so prevdate and _dateMember
          	// refer to the same object.
          	BusinessQueryOLAPUtil.replaceHierarchyInFilter(_dateMember, whatToCompare, newObject);
          	
          	MDXGenerationUtil.applyDebugStatement("Date member replaced from " + prevdate.toString() + " to " + _dateMember.toString(), 
          			this.getClass());
          }
      }
      
      // The parent's replacement runs whenever neither unresolved case returned early, whether or
      // not the date was rewritten.
      super.replaceDirectReferencesDuringResourceReplacement(oldObject, newObject);
   }

}
