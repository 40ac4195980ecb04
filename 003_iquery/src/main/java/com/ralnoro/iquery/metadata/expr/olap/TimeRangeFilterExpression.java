/*
 * Restricts a time data item to a range between a start and an end member, which may be constant
 * date strings, prompts or other expressions. A member level root and a tuple list are computed on
 * demand: the range is turned into an MDX set query for the model's cube, run over an OLAP server
 * connection, and the tuples and their common ancestor are read from the result. The setters store
 * a new bound, refresh the tuples only if a root already exists, and fire change events. When a
 * referenced resource is replaced, hierarchy text in the constant bounds and the root is rewritten
 * and the tuples are rebuilt, with "[UNRESOLVED]" stored as a sentinel root that validation
 * reports. The bounds and the root are saved as XML related objects and an attribute, while older
 * formats supply the start and end dates as attributes.
 */
package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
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
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.TimeRangeFilter;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.OLAPServerUtilities;
import com.ralnoro.storage.jdbc.JDBCDataTypeInfo;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Negation is not supported here: isNegated returns false and setIsNegated throws, so in this
 * class the negation test in buildMemberTuples never blocks tuple building.
 */
public class TimeRangeFilterExpression extends AbstractTimeRangeFilterExpression
{
   /**
    * Event names passed to fireChangeEvent by the start setters (setStartDateMember,
    * setStartMember); the end constant below is used by the end setters in the same way.
    */
   public static final String EVENT_START_DATE_MEMBER_CHANGED = "The Start Date attribute has changed";
   public static final String EVENT_END_DATE_MEMBER_CHANGED = "The End Date attribute has changed";

   /**
    * Range bounds, null until a setter, consumeAttributes, consumeRelatedObjects or
    * readDefinitionV1 assigns one; the public setters reject null. The date-string paths wrap the
    * value in a ConstantExpression of expression type 3, the type that
    * accumulateReasonsItemItselfIsUnusable accepts without a reason.
    */
   private ExpressionInterface _startMember = null;
   private ExpressionInterface _endMember = null;

   /**
    * Starts as an empty list and is replaced as a whole by setFilterTupleList with the list
    * returned from getFilterTupleList.
    */
   private List _memberTuples = new ArrayList();
   /**
    * Has three states. Null means not yet computed, so getMemberLevelRoot builds it.
    * "[UNRESOLVED]" is a sentinel written when the hierarchy is unresolved or a rebuild fails. Any
    * other value is the ancestor read after building tuples. The field is saved as the
    * memberLevelRoot attribute, so the sentinel survives a save and reload.
    */
   private String _memberLevelRoot = null;

   /* generate tuple list and set _memberLevelRoot */
   protected void fixDateTuple( ExpressionInterface expression )
   {
      // Unchecked cast; every caller shown tests instanceof DataItem before calling.
      DataItem dataItem = (DataItem) expression;

      try
      {
         buildMemberTuples( dataItem.getBusinessModel() );
      }
      catch( MetadataException me )
      {
         // A failure is only logged. _memberLevelRoot keeps its previous value, so if it was null,
         // the next getMemberLevelRoot call tries again.
         Logger.error( IQMetadataResourceBundle.getStringResource( "TimeFilterExpressionTupleNotThere.txt" ), this );
      }
   }

   public String getStartDateMember()
   {
      String startDateMember = null;

      // Only a constant bound yields a string. A prompt or any other expression gives null here,
      // and getStartMember must be used to see it.
      if( _startMember instanceof ConstantExpression )
      {
         ConstantExpression constant = (ConstantExpression) _startMember;
         startDateMember = constant.getValue();
      }

      return( startDateMember );
   }

   public String getEndDateMember()
   {
      String endDateMember = null;

      // Same rule as the start getter: null unless the end bound is a ConstantExpression.
      if( _endMember instanceof ConstantExpression )
      {
         ConstantExpression constant = (ConstantExpression) _endMember;
         endDateMember = constant.getValue();
      }

      return( endDateMember );
   }

   public ExpressionInterface getStartMember()
   {
      return( _startMember );
   }

   public ExpressionInterface getEndMember()
   {
      return( _endMember );
   }

   public boolean isNegated()
   {
      return( false );
   }

   public void setIsNegated( boolean flag )
   {
      // Always throws, naming the rejected method in the message; no state changes.
      String msg = IQMetadataResourceBundle.getMessageString( "TimeFilterExpression.MethodNotSupported.fmt.txt",
            new Object[] { "setIsNegated(boolean)" } );
      throw ( new UnsupportedOperationException( msg ) );
   }

   protected void buildMemberTuples( BusinessModel model ) throws MetadataException
   {
      // Tuples are built only when the filter is not negated and getResources finds no Prompt
      // resources. Otherwise only a debug line is written, and the root and tuples keep their
      // current values.
      if( !isNegated() && getResources( Prompt.class, 65535 ).size() <= 0 )
      {
         try
         {
            OLAPDataSet olapDataSet = null;
            OLAPServerUtilities olapServerUtil = OLAPServerUtilities.getInstance();
            try
            {
               // On a null dataset the method returns early, leaving the root and the tuple list
               // as they were.
               olapDataSet = buildResultSet( this, model );
               if( olapDataSet == null )
               {
                  MDXGenerationUtil.applyDebugStatement(
                        "No olapdataSet was constructed for building a filter tuple list.",
                        this.getClass() );
                  return;
               }

               // An empty trim list and false are passed to the utility, and the returned list
               // becomes _memberTuples.
               List memberTrimStrings = new ArrayList();
               List returnList = olapServerUtil.getFilterTupleList( olapDataSet, memberTrimStrings,
                     false );

               // The ancestor is taken from the same utility instance after the tuple list call
               // and becomes the root. A successful run therefore replaces a null or sentinel
               // root.
               _memberLevelRoot = olapServerUtil.getFilterTupleAncestor();
               setFilterTupleList( returnList );
            }
            finally
            {
               /* Always close out the OLAP dataset */
               if( olapDataSet != null )
               {
                  // Runs on both success and failure; an error while closing surfaces as the
                  // OLAPException handled below.
                  olapDataSet.close();
               }
            }
         }
         catch( GenerationException ge )
         {
            // Generation failures are rethrown as a MetadataException that carries the generation
            // message and a resource text, with the original kept as the cause; the root is left
            // unchanged.
            Object[] msgArgs = { ge.getLocalizedMessage(),
                  IQMetadataResourceBundle.getStringResource( "MemberFitlerExpressionGenerationExcp.txt" ) };
            ArrayMessageFormatter formatter = new ArrayMessageFormatter( 2, msgArgs );
            MetadataException e = new MetadataException( formatter );
            e.initCause( ge );
            throw ( e );

         }
         catch( OLAPException e )
         {
            // Any OLAPException from the try block, including one from close, is logged at debug
            // level and not rethrown. A root and tuple list set before it therefore stay in place.
            Logger.debug( "Error while closing the OlapDataSet, just continue: " + e.getLocalizedMessage(), this );
         }
      }
      else
         Logger.debug( "No member tuples are built, this is only built if there is EQ expression, it does not contain prompts",
               this );
   }

   /**
    * Wraps the range text from TimeRangeFilter.getMDXExpression in braces to form an MDX set
    * (range text E becomes {E}), then has MDXGenerationUtil build a set query against the named
    * cube.
    */
   private static String getMDXString( TimeRangeFilterExpression expression, String cubeName )
         throws GenerationException
   {
      StringBuilder memberNamesString = new StringBuilder();
      memberNamesString.append( "{" ).append(
            TimeRangeFilter.getMDXExpression( expression, null ) ).append( "}" );

      String mdxSet = MDXGenerationUtil.buildSetQuery( memberNamesString.toString(), cubeName );
      // A null or empty query is logged with the set text and turned into a GenerationException,
      // so callers never receive an empty query.
      if( null == mdxSet || mdxSet.length() == 0 )
      {
         Object[] msgArgs = { IQDataServicesResourceBundle
               .getStringResource( "MemberFitlerExpressionNoMDXSet.txt" ) };
         Logger.error( memberNamesString.toString(), MDXGenerationUtil.class );
         ArrayMessageFormatter formatter = new ArrayMessageFormatter( 2, msgArgs );
         GenerationException e = new GenerationException( formatter );
         throw ( e );
      }
      return mdxSet;
   }

   /**
    * Opens a server session for the logical server behind the model's cube, using the session's
    * user context and data locale, then builds the MDX and executes it on that server.
    */
   private static OLAPDataSet buildResultSet( TimeRangeFilterExpression expression, BusinessModel model ) throws GenerationException
   {
      OLAPDataSet olapDataSet = null;
      // Starts as an empty string, not null, so the failure messages below have query text even
      // when the failure happens before the query is built.
      String mdxSet = "";
      try
      {
         IMDXServer mdxServer = OLAPConnectionInfoUtil.fetchPFSConnectionIsession(
               OLAPConnectionInfoUtil.getLogicalServer( OLAPConnectionInfoUtil.getCube( model ) ),
               model.getSession().getUserContext(),
               model.getDataLocale() );
         try
         {
            mdxSet = getMDXString( expression, OLAPConnectionInfoUtil.getCube( model ).getCubeName() );

            olapDataSet = OLAPConnectionInfoUtil.executeQuery( model, mdxSet, mdxServer );
         }
         finally
         {
            // The server is released after executeQuery returns or throws, and the dataset is
            // handed back after that release.
            if( mdxServer != null )
               mdxServer._release();
         }
      }
      catch( MetadataException me )
      {
         // Each checked failure becomes a GenerationException holding the query text and a
         // resource message: the query-fail text for metadata errors and the no-cube text for
         // remote and services errors. The original exception is not attached as the cause.
         Object[] msgArgs = {
               mdxSet,
               IQDataServicesResourceBundle
                     .getStringResource( "MDXGenerationUtilQueryFail.txt" )
         };

         ArrayMessageFormatter formatter = new ArrayMessageFormatter( 2, msgArgs );
         GenerationException ge = new GenerationException( formatter );
         throw ( ge );
      }
      catch( RemoteException me )
      {
         Object[] msgArgs = {
               mdxSet,
               IQDataServicesResourceBundle
                     .getStringResource( "MDXGenerationUtilNoCube.txt" )
         };

         ArrayMessageFormatter formatter = new ArrayMessageFormatter( 2, msgArgs );
         GenerationException ge = new GenerationException( formatter );
         throw ( ge );

      }
      catch( IQueryServicesException me )
      {
         Object[] msgArgs = {
               mdxSet,
               IQDataServicesResourceBundle
                     .getStringResource( "MDXGenerationUtilNoCube.txt" )
         };
         ArrayMessageFormatter formatter = new ArrayMessageFormatter( 2, msgArgs );
         Logger.error( mdxSet, MDXGenerationUtil.class );
         GenerationException ge = new GenerationException( formatter );
         throw ( ge );
      }

      if( olapDataSet == null )
      {
         // A null dataset is also an error, so this method either returns a dataset or throws.
         Object[] msgArgs = {
               mdxSet,
               IQDataServicesResourceBundle
                     .getStringResource( "MDXGenerationUtilNoOLAPDataSet.txt" )
         };
         Logger.error( mdxSet, MDXGenerationUtil.class );
         ArrayMessageFormatter formatter = new ArrayMessageFormatter( 2, msgArgs );

         GenerationException e = new GenerationException( formatter );
         throw e;
      }

      return olapDataSet;
   }

   public String getMemberLevelRoot()
   {
      // Computed lazily. While the root is null and the compared item is a DataItem, each call
      // runs fixDateTuple; if the compared item is not a DataItem, the result stays null.
      ExpressionInterface expression = getWhatToCompare();
      if( expression instanceof DataItem && _memberLevelRoot == null )
      {
         fixDateTuple( expression );
      }
      return _memberLevelRoot;
   }

   private void setFilterTupleList( List memberTuples )
   {
      _memberTuples = memberTuples;
   }

   public void setStartDateMember( String startDateMember ) throws IllegalArgumentException
   {
      if( startDateMember != null )
      {
         // The string is wrapped as an expression-type-3 constant. Tuples are refreshed now only
         // if a root was already computed; otherwise the work waits for getMemberLevelRoot. The
         // change event fires after the refresh, and a null argument throws
         // IllegalArgumentException without changing anything.
         ConstantExpression constant = new ConstantExpression();
         constant.setExpressionType( 3 );
         constant.setValue( startDateMember );
         _startMember = constant;
         ExpressionInterface expression = getWhatToCompare();
         if( expression instanceof DataItem && _memberLevelRoot != null )
         {
            fixDateTuple( expression );
         }

         fireChangeEvent( EVENT_START_DATE_MEMBER_CHANGED );
      }
      else
      {
         String errmsg = IQMetadataResourceBundle.getStringResource( "DataItemTimeFilterNullDateMember.txt" );
         throw new IllegalArgumentException( errmsg );
      }
   }

   public void setEndDateMember( String endDateMember ) throws IllegalArgumentException
   {
      if( endDateMember != null )
      {
         // Mirrors setStartDateMember for the end bound: a type-3 constant, a refresh only when a
         // root exists, then the end event. Null throws with no state change.
         ConstantExpression constant = new ConstantExpression();
         constant.setExpressionType( 3 );
         constant.setValue( endDateMember );
         _endMember = constant;
         ExpressionInterface expression = getWhatToCompare();
         if( expression instanceof DataItem && _memberLevelRoot != null )
         {
            fixDateTuple( expression );
         }

         fireChangeEvent( EVENT_END_DATE_MEMBER_CHANGED );
      }
      else
      {
         String errmsg = IQMetadataResourceBundle.getStringResource( "DataItemTimeFilterNullDateMember.txt" );
         throw new IllegalArgumentException( errmsg );
      }
   }

   public void setStartMember( ExpressionInterface startDateMember ) throws IllegalArgumentException
   {
      if( startDateMember != null )
      {
         // Stores any expression, such as a prompt, exactly as given. Unlike setStartDateMember,
         // no constant is built, so getStartDateMember returns null unless the value is a
         // ConstantExpression.
         _startMember = startDateMember;
         ExpressionInterface expression = getWhatToCompare();
         if( expression instanceof DataItem && _memberLevelRoot != null )
         {
            fixDateTuple( expression );
         }

         fireChangeEvent( EVENT_START_DATE_MEMBER_CHANGED );
      }
      else
      {
         String errmsg = IQMetadataResourceBundle.getStringResource( "DataItemTimeFilterNullDateMember.txt" );
         throw new IllegalArgumentException( errmsg );
      }
   }

   public void setEndMember( ExpressionInterface endDateMember ) throws IllegalArgumentException
   {
      if( endDateMember != null )
      {
         // Same as setStartMember for the end bound; the refresh and the event follow the same
         // order.
         _endMember = endDateMember;
         ExpressionInterface expression = getWhatToCompare();
         if( expression instanceof DataItem && _memberLevelRoot != null )
         {
            fixDateTuple( expression );
         }

         fireChangeEvent( EVENT_END_DATE_MEMBER_CHANGED );
      }
      else
      {
         String errmsg = IQMetadataResourceBundle.getStringResource( "DataItemTimeFilterNullDateMember.txt" );
         throw new IllegalArgumentException( errmsg );
      }
   }

   protected void accumulateDirectlyReferencedItemsInDownwardDefinition( List intoList )
   {
      super.accumulateDirectlyReferencedItemsInDownwardDefinition( intoList );
      // After the superclass entries, each bound is added only if it is an AbstractModelItem, so
      // other expression types are not reported as references.
      if( _startMember instanceof AbstractModelItem )
      {
         intoList.add( _startMember );
      }
      if( _endMember instanceof AbstractModelItem )
      {
         intoList.add( _endMember );
      }
   }

   protected void replaceDirectReferences( Object oldObject, Object newObject )
   {
      super.replaceDirectReferences( oldObject, newObject );
      // Each bound is passed through replace with the old and new objects, and the result is
      // stored back, cast to ExpressionInterface.
      _startMember = (ExpressionInterface) replace( _startMember, oldObject, newObject );
      _endMember = (ExpressionInterface) replace( _endMember, oldObject, newObject );
   }

   protected void replaceDirectReferencesDuringResourceReplacement( Object oldObject,
         Object newObject )
   {
      // Handles a changed resource in five steps, in this order: clear an old sentinel, stop with
      // a new sentinel if the data item's hierarchy is unresolved, rewrite the root when no bounds
      // exist, rewrite the constant bounds, then rebuild the tuples.
      super.replaceDirectReferencesDuringResourceReplacement( oldObject, newObject );

      // If the new object is an unresolved physical resource, everything is left as it is,
      // including any existing sentinel.
      if( ( newObject instanceof PhysicalResource && ( (PhysicalResource) newObject ).isUnresolved() ) )
      {
         // nothing is valid, just return
         return;
      }

      ExpressionInterface objectWhat = getWhatToCompare();
      if( BusinessQueryOLAPUtil.shouldReplaceStringInFilter( objectWhat, newObject ) )
      {

         // Clearing an old sentinel lets a successful pass store a fresh root.
         if( _memberLevelRoot != null && _memberLevelRoot.equals( "[UNRESOLVED]" ) )
            _memberLevelRoot = null;

         /*
          * If the data item is defined by an unresolved hierarchy, mark the level root
          * as unresolved and stop.
          */
         if( objectWhat instanceof DataItem )
         {
            ExpressionInterface hierarchyOfDataItem = ( (DataItem) objectWhat ).getExpression();
            if( hierarchyOfDataItem instanceof OMAHierarchy )
            {
               OMAHierarchy hierarchy = ( (OMAHierarchy) hierarchyOfDataItem );
               if( hierarchy.isUnresolved() )
               {
                  Logger
                        .error( IQMetadataResourceBundle.getStringResource( "TimeFilterExpressionHierarchNotResolved.txt" ),
                              this );
                  // Storing the sentinel makes accumulateReasonsItemItselfIsUnusable add an
                  // unusable reason for this filter.
                  _memberLevelRoot = "[UNRESOLVED]";
                  return;
               }
            }
         }

         /*
          * Check the time range to see if we need to replace in the lowest common level
          */
         if( _memberLevelRoot != null && _startMember == null && _endMember == null )
         {
            // With no bounds, the stored root string is the only hierarchy text. It is rewritten
            // through a temporary constant, and the constant's new value is stored back.
            ConstantExpression conExp = BusinessQueryOLAPUtil
                  .convertStringIntoExpression( _memberLevelRoot );
            BusinessQueryOLAPUtil.replaceHierarchyInFilter( conExp, objectWhat, newObject );
            MDXGenerationUtil.applyDebugStatement( "Lowest common level replaced from "
                  + _memberLevelRoot + " to " + conExp.getValue(), TimeRangeFilterExpression.class );
            _memberLevelRoot = conExp.getValue();
         }
         /*
          * Process start member
          */
         if( _startMember != null && _startMember instanceof ConstantExpression )
         {
            ExpressionInterface prevStartMember = _startMember;
            // Only constant bounds are rewritten; prompts and other expressions are skipped.
            // _startMember is not reassigned, so any change is made on the constant itself.
            BusinessQueryOLAPUtil.replaceHierarchyInFilter( _startMember, objectWhat, newObject );
            MDXGenerationUtil.applyDebugStatement( "Start Date replaced from "
                  + prevStartMember.toString() + " to " + _startMember.toString(),
                  TimeRangeFilterExpression.class );

         }
         /*
          * Process end member
          */
         if( _endMember != null && _endMember instanceof ConstantExpression )
         {
            ExpressionInterface prevEndMember = _endMember;
            // Same handling for the end bound, with getWhatToCompare read again as the item to
            // compare.
            BusinessQueryOLAPUtil.replaceHierarchyInFilter( _endMember, getWhatToCompare(),
                  newObject );
            MDXGenerationUtil.applyDebugStatement( "End Date replaced from "
                  + prevEndMember.toString() + " to " + _endMember.toString(),
                  TimeRangeFilterExpression.class );

         }

         /*
          * If there is no member level root, or a start or end member is set, rebuild the tuples
          */
         if( _memberLevelRoot == null || _startMember != null || _endMember != null )
         {
            // Tuples are rebuilt when there is no root or any bound is set. When only a root
            // existed, the rewritten root is kept and no query runs.
            MDXGenerationUtil
                  .applyDebugStatement(
                        "No member level was found for this time filter expression.  We should have one at this point.  We will fix that condition now.",
                        this.getClass() );
            objectWhat = getWhatToCompare();
            if( objectWhat instanceof DataItem )
            {
               try
               {
                  buildMemberTuples( ( (DataItem) objectWhat ).getBusinessModel() );
               }
               catch( MetadataException me )
               {
                  Logger
                        .error( "Member definition: " + ( (DataItem) objectWhat ).getLabel() +
                              " is not valid based on " + me.getLocalizedMessage(), this );
                  // A failed rebuild stores the sentinel so that validation flags the filter.
                  _memberLevelRoot = "[UNRESOLVED]";
               }
            }
         }
      }
   }

   protected void accumulateReasonsItemItselfIsUnusable( List reasons )
   {
      super.accumulateReasonsItemItselfIsUnusable( reasons );

      // The bound type checks run only for a resolved item, but the sentinel check at the end runs
      // in either case.
      if( !isUnresolved() )
      {
         if( _endMember != null )
         {
            int expType = _endMember.getExpressionType();
            // A bound whose expression type is not 3 yields a reason. Its arguments are the bound,
            // the JDBC type string for 1, and the JDBC type string for the first JDBC type mapped
            // from the bound's expression type.
            if( expType != 3 )
            {
               List expTypes = ExpressionUtil.getJdbcTypes( expType );
               Object[] reasonArgs = { _endMember, JDBCDataTypeInfo.getJDBCTypeString( 1 ),
                     JDBCDataTypeInfo.getJDBCTypeString( (Integer) expTypes.get( 0 ) ) };
               Reason reason = new Reason( this, 2,
                     226,
                     "DataItemTimeFilterBadExpressionType.txt", reasonArgs );
               reasons.add( reason );
            }
         }

         if( _startMember != null )
         {
            int expType = _startMember.getExpressionType();
            if( expType != 3 )
            {
               List expTypes = ExpressionUtil.getJdbcTypes( expType );
               Object[] reasonArgs = { _startMember, JDBCDataTypeInfo.getJDBCTypeString( 1 ),
                     JDBCDataTypeInfo.getJDBCTypeString( (Integer) expTypes.get( 0 ) ) };
               Reason reason = new Reason( this, 2,
                     226,
                     "DataItemTimeFilterBadExpressionType.txt", reasonArgs );
               reasons.add( reason );
            }
         }

      }

      // The sentinel is matched ignoring case and reported with a fixed message and no arguments.
      if( _memberLevelRoot != null && _memberLevelRoot.equalsIgnoreCase( "[UNRESOLVED]" ) )
      {
         reasons.add( new Reason( this, 2,
               5,
               "Filter expression contains an unresolved hierarchy or level.", new String[ 0 ] ) );
      }

   }

   protected void accumulateReasonsPromptsAreUnusable( List reasons )
   {
      super.accumulateReasonsPromptsAreUnusable( reasons );
      // Each bound is checked on its own, so two invalid prompts add two reasons.
      validateForPrompt( _startMember, reasons );
      validateForPrompt( _endMember, reasons );
   }

   private void validateForPrompt( ExpressionInterface expression, List reasons )
   {
      // Bounds that are not prompts, including null, add no reason.
      if( expression instanceof Prompt )
      {
         if( !BaseFilterExpression.isValidOlapMemberPrompt( (Prompt) expression ) )
         {
            Reason reason = new Reason( this, 8,
                  225,
                  "Expression.InvalidSingleSelectOlapMemberPrompt.fmt.txt", new Object[] { this,
                        expression } );
            reasons.add( reason );
         }
      }
   }

   public Object clone() throws CloneNotSupportedException
   {
      TimeRangeFilterExpression clone = (TimeRangeFilterExpression) super.clone();
      // After super.clone, each bound of the copy is set to what cloneReferencedExpression returns
      // for the original's bound. The root string and the tuple list are not changed here.
      clone._startMember = cloneReferencedExpression( _startMember );
      clone._endMember = cloneReferencedExpression( _endMember );
      return clone;
   }

   public String toString()
   {
      String result = null;
      try
      {
         // If the readable text cannot be built, the fallback string shows the compared item, both
         // bounds and the level name. The exception is logged only when debug is enabled.
         result = StringExpressionUtil.getInstance().getReadableText( this );
      }
      catch( MetadataException me )
      {
         result = "TimeRangeFilterExpression(Range=(" + Utils.toString( getWhatToCompare() ) +
               "from=" + _startMember + ", to=" + _endMember + "), LevelName=" + getLevelName() +
               ")";
         if( Logger.isDebugEnabled( this ) )
         {
            Logger.debug( "Exception getting readable text for TimeRangeFilterExpression",
                  TimeRangeFilterExpression.class, me );
         }
      }
      return result;
   }

   protected String getDefinitionElementName()
   {
      // Element name under which writeDefinition's output for this expression is stored.
      return "TimeRangeFilterExpr";
   }

   protected void writeDefinition( Element thisElement, WritingContext writingContext )
         throws MetadataException
   {
      super.writeDefinition( thisElement, writingContext );

      // The bounds are written as related objects and the root as an attribute, under the names
      // that consumeRelatedObjects and consumeAttributes read back.
      writeRelatedObject( _startMember, thisElement, writingContext,
            "StartDateMember" );
      writeRelatedObject( _endMember, thisElement, writingContext,
            "EndDateMember" );

      setAttr( thisElement, "memberLevelRoot", _memberLevelRoot );
   }

   public void consumeAttributes( AttributesProvider attrsProvider ) throws SAXException
   {
      super.consumeAttributes( attrsProvider );
      // Reads the older timeStartDate and timeEndDate attributes as type-3 constants, leaving a
      // bound unchanged when its attribute is absent. It then takes memberLevelRoot, which is null
      // when absent and so leads to lazy rebuilding.
      String startDateMember = attrsProvider.consumeAttr( "timeStartDate" );
      if( startDateMember != null )
      {
         ConstantExpression constant = new ConstantExpression();
         constant.setExpressionType( 3 );
         constant.setValue( startDateMember );
         _startMember = constant;
      }

      String endDateMember = attrsProvider.consumeAttr( "timeEndDate" );
      if( endDateMember != null )
      {
         ConstantExpression constant = new ConstantExpression();
         constant.setExpressionType( 3 );
         constant.setValue( endDateMember );
         _endMember = constant;
      }
      _memberLevelRoot = attrsProvider.consumeAttr( "memberLevelRoot" );
   }

   public void consumeRelatedObjects( RelatedObjectListsHolder riHolder ) throws SAXException
   {
      super.consumeRelatedObjects( riHolder );
      // A related object, when present, replaces the bound; a missing one leaves the current
      // value, such as one set from an attribute.
      Object startMember = riHolder.consumeObject( "StartDateMember" );
      if( startMember != null )
         _startMember = (ExpressionInterface) startMember;

      Object endMember = riHolder.consumeObject( "EndDateMember" );
      if( endMember != null )
         _endMember = (ExpressionInterface) endMember;
   }

   protected void readDefinitionV1( Element thisElement, ReadingContext readingContext )
         throws MetadataException
   {
      super.readDefinitionV1( thisElement, readingContext );

      // The version-one format carries only the two date strings, converted to type-3 constants.
      // The root is not read here and is left to getMemberLevelRoot.
      String startDateMember = getAttr( thisElement, "timeStartDate" );
      if( startDateMember != null )
      {
         ConstantExpression constant = new ConstantExpression();
         constant.setExpressionType( 3 );
         constant.setValue( startDateMember );
         _startMember = constant;
      }

      String endDateMember = getAttr( thisElement, "timeEndDate" );
      if( endDateMember != null )
      {
         ConstantExpression constant = new ConstantExpression();
         constant.setExpressionType( 3 );
         constant.setValue( endDateMember );
         _endMember = constant;
      }
   }
}
