package com.ralnoro.iquery.dataretrieval.convenience;

import com.ralnoro.MissingValues;
import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataservices.DataRetrievalUtil;
import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.ExplicitJoinPathSupport;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.expr.AbstractTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression;
import com.ralnoro.iquery.metadata.expr.relational.AbstractComparisonWithQueryResultsExpression;
import com.ralnoro.iquery.metadata.expr.relational.AbstractRelativeTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.ConditionalExpressionAdapter;
import com.ralnoro.iquery.metadata.expr.relational.DataItemFormattingExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.impl.IQModelImplUtilities;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.strategies.combined.CombinedDataSelectionFactory;
import com.ralnoro.iquery.strategies.sas.oma.relational.subqueries.RelationalDataSelectionProcessor;
import com.ralnoro.iquery.strategies.sas.oma.summaryrolap.ROLAPFilterAndRankExaminer;
import com.ralnoro.iquery.util.DataSelectionUtilities;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HiddenValueSupport
{

    /**
     * newCategoryQuery
     *
     * @param hiddenItems The categories that should go into this query.
     * @param contextValues Descriptions of the context of the query.
     * @param  bq The query from which data is being displayed.
     *
     * @return BusinessQuery A query that can be used to retrieve data for HiddenValuesSupport.
     *
     * @throws DataRetrievalException.
     */
    public BusinessQuery newCategoryQuery( List hiddenItems, List contextValues,
                                           BusinessQuery bq )
      throws DataRetrievalException
    {
        BusinessQuery returnQuery = null;
        try
        {
            returnQuery = newQuery( false, hiddenItems, contextValues, bq );
        }
        catch ( MetadataException e )
        {
            throw new DataRetrievalException( e,
              IQDataServicesResourceBundle.getStringResource( "HiddenValueSupport.newQuery.Exception.txt" ) ); //$NON-NLS-1$
        }
        catch ( DataServicesException e )
        {
            throw new DataRetrievalException( e,
              IQDataServicesResourceBundle.getStringResource( "HiddenValueSupport.newQuery.Exception.txt" ) ); //$NON-NLS-1$
        }

        return returnQuery;
    }


    /**
     * newMeasureQuery
     *
     * @param hiddenItems The measures that should go into this query.
     * @param contextValues Descriptions of the context of the query.
     * @param  bq The query from which data is being displayed.
     *
     * @return BusinessQuery A query that can be used to retrieve data for HiddenValuesSupport.
     *
     * @throws DataRetrievalException.
     */
    public BusinessQuery newMeasureQuery( List hiddenItems, List contextValues,
                                          BusinessQuery bq )
      throws DataRetrievalException
    {
        BusinessQuery returnQuery = null;
        try
        {
            returnQuery = newQuery( true, hiddenItems, contextValues, bq );
        }
        catch ( MetadataException e )
        {
            throw new DataRetrievalException( e,
              IQDataServicesResourceBundle.getStringResource( "HiddenValueSupport.newQuery.Exception.txt" ) ); //$NON-NLS-1$
        }
        catch ( DataServicesException e )
        {
            throw new DataRetrievalException( e,
              IQDataServicesResourceBundle.getStringResource( "HiddenValueSupport.newQuery.Exception.txt" ) ); //$NON-NLS-1$
        }

        return returnQuery;
    }

    /**
     * newQuery
     *
     * This is a helper method for the measure/categrory methods.
     *
     * @param hiddenItems The items that should go into this query.
     * @param contextValues Descriptions of the context of the query.
     * @param originalDataSelection  The query from which data is being displayed.
     *
     * @return BusinessQuery A query that can be used to retrieve data for HiddenValuesSupport.
     *
     * @throws DataRetrievalException.
     */
    @SuppressWarnings("unchecked")
    private BusinessQuery newQuery( boolean isMeasures, List hiddenItems, List contextValues,
                                    BusinessQuery originalDataSelection )
      throws MetadataException, DataRetrievalException, DataServicesException
    {
        // Step 1. Run a set of validation tests to determine if we should proceed.
        validateItems( isMeasures, hiddenItems );

        // Step 2. Clone the data selection object.
        RelationalDataSelectionProcessor dataSelectionProcessor =
          new RelationalDataSelectionProcessor( (DataSelection) originalDataSelection );
        DataSelection cloneDS = dataSelectionProcessor.populateClonedDataSelection(
          (DataSelection) originalDataSelection );

        // Step 3. Prepare the roles of the selected items on the clone.
        // remove filters for measures.
        removeMeasureFilters( cloneDS );
        // convert any ROLAP items into Relational items.
        convertROLAPToRelational( cloneDS );
        // We need Original categories.   Set them as Hidden.
        // This way they won't show up in the query generated by this method.
        Role inactiveRole = hideOriginalCategoriesMeasures( isMeasures, cloneDS );

        // We need to request Distinct Values
        if ( isMeasures == false )
        {
            cloneDS.setQueryProperty(
              BusinessQueryProperty.RETURN_DISTINCT_VALUES, true );
        }

        // Step 4. Show the hidden items on the query.
        // Loop through the list of hiddenItems and make the matching items on the query columns,
        // setting the proper usage.
        setHiddenItemsOnQuery( isMeasures, hiddenItems, cloneDS, inactiveRole );



        // Apply original format
        Iterator it = cloneDS.getSelectedItems().iterator();
        while ( it.hasNext() )
        {
            SelectedItem si = (SelectedItem) it.next();
            si.setFormatType( 1 );
            DataItem item = si.getItem();
            item.setFormattingForced( false );
        }

        // Step 5. Remove rank, sort, totals/
        removeRanking( cloneDS );
        removeSorting( cloneDS );
        removeTotals( cloneDS );

        // Step 6. Create the new filters.
        List cloneDSFilters = cloneDS.getFilters();
        List newFilters = createContextFilters( (DataSelection) originalDataSelection,
          cloneDS, contextValues );

        cloneDSFilters.addAll( newFilters );
        // Set the list on the query
        cloneDS.setFilters( cloneDSFilters );

        // Step 7. Apply Explicit Joins
        List joinPath = ( (ExplicitJoinPathSupport) originalDataSelection ).getExplicitJoinPath();
        ( (ExplicitJoinPathSupport) cloneDS ).setExplicitJoinPath( joinPath );

        return cloneDS;
    }

    /**
     * validateItems()
     *
     * This is a calling method for newQuery.  For the passed in list of hidden items,
     * determine if they can be placed on a query.
     *
     * @param isMeasures Are we doing measures
     * @param hiddenItems  The items to use on the query.
     */
    private void validateItems( boolean isMeasures, List hiddenItems )
      throws DataRetrievalException, MetadataException
    {
        // Make sure the hiddenItems is valid and not empty.
        if ( hiddenItems == null || hiddenItems.size() == 0 )
        {
            throw new DataRetrievalException(
              IQDataServicesResourceBundle.getStringResource(
                "HiddenValueSupport.validateItems.noHiddenItems.txt" ) ); //$NON-NLS-1$
        }

        // Loop through and make sure the hiddenItems are valid for the method.
        if ( isMeasures == false )
        {
            Iterator it = hiddenItems.iterator();
            while ( it.hasNext() )
            {
                DataItem item = (DataItem) it.next();
                // determine if we have a measure
                if ( this.isMeasure( item ) )
                {
                    throw new DataRetrievalException(
                      IQDataServicesResourceBundle.getStringResource(
                        "HiddenValueSupport.validateItems.mustBeCategories.txt" ) ); //$NON-NLS-1$
                }

                // determine if we have an OLAP item
                if ( item.getStructure().isOLAP() )
                {
                    throw new DataRetrievalException(
                      IQDataServicesResourceBundle.getStringResource(
                        "HiddenValueSupport.validateItems.noOLAPItems.txt" ) ); //$NON-NLS-1$
                }
            }
        }
        else
        {
            Iterator it = hiddenItems.iterator();
            while ( it.hasNext() )
            {
                DataItem item = (DataItem) it.next();
                // determine if we have a category
                if ( !this.isMeasure( item ) )
                {
                    throw new DataRetrievalException(
                      IQDataServicesResourceBundle.getStringResource(
                        "HiddenValueSupport.validateItems.mustBeMeasures.txt" ) ); //$NON-NLS-1$
                }
                // determine if we have an OLAP item
                else if ( item.getStructure().isOLAP() )
                {
                    throw new DataRetrievalException(
                      IQDataServicesResourceBundle.getStringResource(
                        "HiddenValueSupport.validateItems.noOLAPMeasures.txt" ) ); //$NON-NLS-1$
                }
                // Detemrine if FOT
                else
                {
                    ExpressionInterface expression = item.getExpression();
                    if ( expression instanceof FractionOfTotalExpression )
                    {
                        throw new DataRetrievalException(
                          IQDataServicesResourceBundle.getStringResource(
                            "HiddenValueSupport.validateItems.noFOT.txt" ) ); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * isMeasure()
     *
     * For a data item, determine if the item is a measure.
     *
     */
    private boolean isMeasure( DataItem di )
    {
        boolean isMeasure;
        if ( di.getUsage() == DataItemActionType.USAGE_AGGREGATE )
        {
            isMeasure = true;
        }
        else
        {
            isMeasure = false;
        }

        return isMeasure;
    }

    /**
     * removeMeasureFilters()
     *
     * Replaces every measure (HAVING) filter expression with an always-true expression.
     *
     */
    private void removeMeasureFilters( DataSelection cloneDS )
      throws MetadataException, DataRetrievalException, GenerationException
    {
        List filters = new ArrayList();

        boolean isROLAP = DataRetrievalUtil.isModelROLAP( cloneDS );
        if ( isROLAP )
        {
            ROLAPFilterAndRankExaminer filterExaminer = new ROLAPFilterAndRankExaminer( cloneDS );

            List preAggFilters = filterExaminer.getPreAggregationFilters();
            List postAggSubTotalFilters = filterExaminer.getPostAggregationSubtotalFilters();
            List postAggRowColumnFilters = filterExaminer.getPostAggregationRowColumnFilters();

            Map splitFilterExprs = this.getSplitFilterExpressions( cloneDS, preAggFilters );
            this.findAndReplaceMeasureFilterExpressions( cloneDS, splitFilterExprs );
            splitFilterExprs.clear();
            splitFilterExprs = this.getSplitFilterExpressions( cloneDS, postAggSubTotalFilters );
            this.findAndReplaceMeasureFilterExpressions( cloneDS, splitFilterExprs );
            splitFilterExprs = this.getSplitFilterExpressions( cloneDS, postAggRowColumnFilters );
            this.findAndReplaceMeasureFilterExpressions( cloneDS, splitFilterExprs );

        }
        else
        {
            filters = cloneDS.getEffectiveFilters();
            Map splitFilterExprs = this.getSplitFilterExpressions( cloneDS, filters );
            this.findAndReplaceMeasureFilterExpressions( cloneDS, splitFilterExprs );
        }
    }


    /**
     * getSplitFilterExpressions()
     *
     * Build a map of filterExpressions mapped to filters.  Each filter could
     * contain multiple expressions, so we want to strip out each one.
     *
     */
    private Map getSplitFilterExpressions( DataSelection ds, List filters )
    {
        Map splitFilterExprs = new HashMap();

        Iterator filterIterator = filters.iterator();

        while ( filterIterator.hasNext() )
        {
            FilterItem filterItem = (FilterItem) filterIterator.next();
            this.splitFilters( filterItem, splitFilterExprs );
        }
        return splitFilterExprs;
    }

    private void splitFilters( FilterItem filter, Map splitFilterExpressions )
    {
        if ( filter instanceof CompoundFilter )
        {
            CompoundFilter cf = (CompoundFilter) filter;

            FilterItem leftFilter = cf.getLeftFilter();
            FilterItem rightFilter = cf.getRightFilter();

            splitFilters( leftFilter, splitFilterExpressions );
            splitFilters( rightFilter, splitFilterExpressions );
        }
        else if ( filter instanceof FilterItem )
        {
            FilterItem fi = (FilterItem) filter;

            splitExpressions( filter, fi.getExpression(), splitFilterExpressions );
        }
    }

    private void splitExpressions( FilterItem filter, ExpressionInterface expression,
                                   Map splitFilterExpressions )
    {
        if ( expression instanceof CompoundConditionalExpression )
        {
            CompoundConditionalExpression exp = (CompoundConditionalExpression) expression;

            splitExpressions( filter, exp.getLeftExpression(), splitFilterExpressions );
            splitExpressions( filter, exp.getRightExpression(), splitFilterExpressions );
        }
        else if ( expression instanceof MultipleConditionalExpression )
        {
            MultipleConditionalExpression exp =
              (MultipleConditionalExpression) expression;

            if ( exp.getExpressionCount() == 1 )
            {
                for ( int i = 0; i < exp.getExpressionCount(); i++ )
                {
                    splitExpressions( filter, exp.getExpression( i ), splitFilterExpressions );
                }
            }
        }
        else if ( expression instanceof ConditionalExpressionAdapter )
        {
            ConditionalExpressionAdapter cea =
              (ConditionalExpressionAdapter) expression;
            ExpressionInterface innerExpr = cea.getExpression();
            if ( ( innerExpr instanceof MultipleConditionalExpression )
              || ( innerExpr instanceof CompoundConditionalExpression )
              || ( innerExpr instanceof ConditionalExpressionAdapter ) )
            {
                splitExpressions( filter, innerExpr, splitFilterExpressions );
            }
            else
            {
                splitFilterExpressions.put( expression, filter );
            }
        }
        else
        {
            splitFilterExpressions.put( expression, filter );
        }
    }

    /**
     * findAndReplaceMeasureFilterExpressions()
     *
     * For the given map of filter expressions, find the measure filter expressions and
     * replace each one in its filter with an always-true expression.
     *
     */
    private void findAndReplaceMeasureFilterExpressions( DataSelection cloneDS, Map splitFilterExprs )
      throws DataRetrievalException, MetadataException, GenerationException
    {
        Iterator it = splitFilterExprs.keySet().iterator();
        while ( it.hasNext() )
        {
            ExpressionInterface expr = (ExpressionInterface) it.next();
            if ( isaMeasureFilterExpr( cloneDS, expr ) )
            {
                // replace filter expression with TRUE statement
                ExpressionInterface newExpr =
                  createBooleanFilterExpression( cloneDS,
                    StringExpressionUtil.getInstance().getReadableText( expr ) );
                // find the filter and replace its expression
                FilterItem filter = (FilterItem) splitFilterExprs.get( expr );
                replaceOldExpressionWithNew( filter, filter.getExpression(), expr, newExpr );
            }
        }
        return;
    }


    /**
     * isaMeasureFilterExpr()
     *
     * Determine if we are a summary (HAVING) filter expr or not.
     */
    private boolean isaMeasureFilterExpr( BusinessModel model,
                                          ExpressionInterface expression )
      throws DataRetrievalException
    {
        boolean isaMeasure = false;
        if ( getWhereOrHavingFilterExprType( model, expression ) == "HAVING" )
        {
            isaMeasure = true;
        }
        return isaMeasure;
    }

    /**
     * getWhereOrHavingFilterExprType()
     *
     * This method is used to get our isaMeasureFilterExpr method.
     */
    private String getWhereOrHavingFilterExprType( BusinessModel model,
                                                   ExpressionInterface expression )
      throws DataRetrievalException
    {
        DataItem dataItem = null;
        String leftFilterType = null;
        String middleFilterType = null;
        String rightFilterType = null;
        String returnFilterType = "WHERE";
        if ( expression instanceof MultipleConditionalExpression )
        {
            MultipleConditionalExpression conditional =
              (MultipleConditionalExpression) expression;
            // drop in middle to the expression to the same method
            for ( int i = 0; i < conditional.getExpressionCount(); i++ )
            {
                ExpressionInterface expr = conditional.getExpression( i );
                String filterType = getWhereOrHavingFilterExprType( model, expr );
                if ( filterType != null
                  && filterType == "HAVING" )
                {
                    returnFilterType = "HAVING";
                    break;
                }
            }
        }
        else if ( expression instanceof DataBasedFilterExpression )
        {
            DataBasedFilterExpression dbfe = (DataBasedFilterExpression) expression;
            String filterType = "WHERE";
            if ( filterType == "WHERE" )
            {
                ExpressionInterface expr = dbfe.getWhatToCompare();
                filterType = getWhereOrHavingFilterExprType( model, expr );
                if ( filterType != null
                  && filterType == "HAVING" )
                {
                    returnFilterType = "HAVING";
                }
                if ( filterType == "WHERE" )
                {
                    expr = dbfe.getWhatToFilter();
                    filterType = getWhereOrHavingFilterExprType( model, expr );
                    if ( filterType != null
                      && filterType == "HAVING" )
                    {
                        returnFilterType = "HAVING";
                    }
                }
            }

            List leftExpressions = dbfe.getLeftExpression();
            List rightExpressions = dbfe.getRightExpression();
            Iterator it = leftExpressions.iterator();
            while ( it.hasNext() )
            {
                ExpressionInterface expr = (ExpressionInterface) it.next();
                filterType = getWhereOrHavingFilterExprType( model, expr );
                if ( filterType != null
                  && filterType == "HAVING" )
                {
                    returnFilterType = "HAVING";
                    break;
                }
            }
            if ( filterType == "WHERE" )
            {
                Iterator it1 = rightExpressions.iterator();
                while ( it1.hasNext() )
                {
                    ExpressionInterface expr = (ExpressionInterface) it1.next();
                    filterType = getWhereOrHavingFilterExprType( model, expr );
                    if ( filterType != null
                      && filterType == "HAVING" )
                    {
                        returnFilterType = "HAVING";
                        break;
                    }
                }
            }
        }
        else if ( expression instanceof SimpleConditionalExpression_Comparison )
        {
            SimpleConditionalExpression_Comparison comparison =
              (SimpleConditionalExpression_Comparison) expression;
            ExpressionInterface left = comparison.getLeftExpression();
            ExpressionInterface right = comparison.getRightExpression();
            leftFilterType = getWhereOrHavingFilterExprType( model, left );
            rightFilterType = getWhereOrHavingFilterExprType( model, right );
        }
        else if ( expression instanceof SimpleConditionalExpression_Between )
        {
            SimpleConditionalExpression_Between between =
              (SimpleConditionalExpression_Between) expression;
            ExpressionInterface left = between.getLeftExpression();
            ExpressionInterface right = between.getRightExpression();
            ExpressionInterface middle = between.getWhatToCompare();
            leftFilterType = getWhereOrHavingFilterExprType( model, left );
            middleFilterType = getWhereOrHavingFilterExprType( model, middle );
            rightFilterType = getWhereOrHavingFilterExprType( model, right );
        }
        else if ( expression instanceof SimpleConditionalExpression_In )
        {
            SimpleConditionalExpression_In in =
              (SimpleConditionalExpression_In) expression;
            ExpressionInterface middle = in.getWhatToCompare();
            middleFilterType = getWhereOrHavingFilterExprType( model, middle );
        }
        else if ( expression instanceof SimpleConditionalExpression_TestForNull )
        {
            SimpleConditionalExpression_TestForNull isNull =
              (SimpleConditionalExpression_TestForNull) expression;
            ExpressionInterface left = isNull.getWhatToCompare();
            leftFilterType = getWhereOrHavingFilterExprType( model, left );
        }
        else if ( expression instanceof ConditionalExpressionAdapter )
        {
            ConditionalExpressionAdapter cea =
              (ConditionalExpressionAdapter) expression;
            returnFilterType = getWhereOrHavingFilterExprType(
              model, cea.getExpression() );
        }
        else if ( ( expression instanceof Prompt )
          || ( expression instanceof ConstantExpression )
          || ( expression instanceof AbstractTimeValueExpression )
          || ( expression instanceof AbstractRelativeTimeValueExpression ) )
        {
            // Nothing to do, these are irrelevant
        }
        else if ( expression instanceof SimpleConditionalExpression_Like )
        {
            SimpleConditionalExpression_Like like =
              (SimpleConditionalExpression_Like) expression;
            ExpressionInterface left = like.getWhatToCompare();
            ExpressionInterface right = like.getPatternExpression();
            leftFilterType = getWhereOrHavingFilterExprType( model, left );
            rightFilterType = getWhereOrHavingFilterExprType( model, right );
        }
        else if ( expression instanceof SimpleConditionalExpression_Contains )
        {
            SimpleConditionalExpression_Contains contains =
              (SimpleConditionalExpression_Contains) expression;
            ExpressionInterface left = contains.getWhatToCompare();
            ExpressionInterface right = contains.getWhatToContain();
            leftFilterType = getWhereOrHavingFilterExprType( model, left );
            rightFilterType = getWhereOrHavingFilterExprType( model, right );
        }
        else if ( expression instanceof CompoundConditionalExpression )
        {
            CompoundConditionalExpression conditional =
              (CompoundConditionalExpression) expression;
            ExpressionInterface left = conditional.getLeftExpression();
            ExpressionInterface right = conditional.getRightExpression();
            leftFilterType = getWhereOrHavingFilterExprType( model, left );
            rightFilterType = getWhereOrHavingFilterExprType( model, right );
        }
        else if ( expression instanceof ResourceAwareStringExpression )
        {
            ResourceAwareStringExpression rase =
              (ResourceAwareStringExpression) expression;
            try
            {
                boolean aggInExpression = rase.containsUserTypedAggregation();
                if ( aggInExpression )
                {
                    returnFilterType = "HAVING";
                }
                else
                {
                    Iterator iter = rase.getResources(
                      DataItem.class, 65535 ).iterator();
                    while ( iter.hasNext() )
                    {
                        DataItem item = (DataItem) iter.next();
                        returnFilterType = getWhereOrHavingFilterExprType( model, item );
                        if ( returnFilterType == "HAVING" )
                        {
                            // no need to continue, we have found a
                            // having filter in the complicated
                            // expression
                            break;
                        }
                    }
                }
            }
            catch ( MetadataException e )
            {
                throw new DataRetrievalException( e, null );
            }
        }
        else if ( expression instanceof StringExpression )
        {
            try
            {
                ServerProperties props = model.getServerProperties();
                String text = StringExpressionUtil.getInstance().getText( expression );
                boolean aggInExpression = props.containsAggregateFunction( text );
                if ( aggInExpression )
                {
                    returnFilterType = "HAVING";
                }
            }
            catch ( MetadataException e )
            {
                throw new DataRetrievalException( e, null );
            }
        }
        else if ( expression instanceof FunctionCall )
        {
            FunctionCall call = (FunctionCall) expression;
            List args = call.getArguments();
            String argType = null;
            for ( int index = 0; index < args.size(); index++ )
            {
                argType = getWhereOrHavingFilterExprType( model, (ExpressionInterface) args.get( index ) );
                if ( argType == "HAVING" )
                {
                    returnFilterType = "HAVING";
                }
            }
        }
        else if ( expression instanceof DataItem )
        {
            DataItem item = (DataItem) expression;
            if ( item.getUsage() == DataItemActionType.USAGE_AGGREGATE )
            {
                returnFilterType = "HAVING";
            }
            else
            {
                try
                {
                    boolean aggInExpression = item.containsUserTypedAggregation();
                    if ( aggInExpression )
                    {
                        returnFilterType = "HAVING";
                    }
                }
                catch ( MetadataException e )
                {
                    throw new DataRetrievalException( e, null );
                }
            }
        }
        else if ( expression instanceof Column )
        {
            // Columns can appear in filter expressions of OLAP dimensions that are defined
            // as SAS measure groups.  There are no DataItems to examine in them.
        }
        else if ( expression instanceof DataItemFormattingExpression )
        {
            DataItemFormattingExpression dife =
              (DataItemFormattingExpression) expression;
            dataItem = dife.getDataItem();
            returnFilterType = getWhereOrHavingFilterExprType( model, dataItem );
        }
        else if ( ( expression instanceof AbstractComparisonWithQueryResultsExpression ) )
        {
            AbstractComparisonWithQueryResultsExpression comparison =
              (AbstractComparisonWithQueryResultsExpression) expression;
            ExpressionInterface left = comparison.getWhatToCompare();
            leftFilterType = getWhereOrHavingFilterExprType( model, left );
        }
        else if ( expression != null )
        {
            throw new DataRetrievalException( IQDataServicesResourceBundle.getMessageString(
              "SQLSASFilterExaminer._examineFilterExpressions.UnknownExpression.fmt.txt", //$NON-NLS-1$
              new Object[] { expression.getClass().getName() } ) );
        }
        // now that left, middle and right are set, determine if any needs
        // to be set
        if ( leftFilterType != null
          && leftFilterType == "HAVING" )
        {
            returnFilterType = "HAVING";
        }
        if ( middleFilterType != null
          && middleFilterType == "HAVING" )
        {
            returnFilterType = "HAVING";
        }
        if ( rightFilterType != null
          && rightFilterType == "HAVING" )
        {
            returnFilterType = "HAVING";
        }
        return returnFilterType;
    }

    /**
     * createBooleanFilterExpression()
     *
     * In the case where we have a "having" filter, we will replace it with a True
     * statement.
     *
     */
    private ExpressionInterface createBooleanFilterExpression(
      DataSelection ds, String expressionString )
      throws MetadataException
    {
        StringExpression filterStringExpression = new StringExpression();
        // When the system property is set, the removed filter expression is kept
        // as a comment in the new expression.
        boolean showFilterExpr = Boolean.getBoolean( "SASQueryServices." + "HiddenValuesShowFilterExpressions" );
        if ( showFilterExpr )
        {
            filterStringExpression.setText( "1 = 1 /* " + expressionString + " */" );
        }
        else
        {
            filterStringExpression.setText( "1 = 1" );
        }
        return filterStringExpression;
    }

    /**
     * replaceOldExpressionWithNew()
     *
     * In the case where we have a "having" filter, we will replace with a True
     * statement.
     *
     */
    private boolean replaceOldExpressionWithNew( FilterItem filter, ExpressionInterface filterExpr,
                                                 ExpressionInterface oldExpr, ExpressionInterface newExpr )
      throws MetadataException
    {
        boolean found = false;
        if ( filterExpr == oldExpr )
        {
            filter.setExpression( newExpr );
            found = true;
            return found;
        }
        if ( filterExpr instanceof CompoundConditionalExpression )
        {
            CompoundConditionalExpression cce = (CompoundConditionalExpression) filterExpr;
            if ( cce.getLeftExpression() == oldExpr )
            {
                cce.setLeftExpression( newExpr );
                found = true;
            }
            else if ( cce.getRightExpression() == oldExpr )
            {
                cce.setRightExpression( newExpr );
                found = true;
            }
            else
            {
                found = replaceOldExpressionWithNew( filter, cce.getLeftExpression(), oldExpr, newExpr )
                  || replaceOldExpressionWithNew( filter, cce.getRightExpression(), oldExpr, newExpr );
            }
        }
        else if ( filterExpr instanceof MultipleConditionalExpression )
        {
            MultipleConditionalExpression mce = (MultipleConditionalExpression) filterExpr;
            for ( int i = 0; !found && i < mce.getExpressionCount(); i++ )
            {
                if ( mce.getExpression( i ) == oldExpr )
                {
                    mce.setExpression( i, newExpr );
                    found = true;
                }
                else
                {
                    found = replaceOldExpressionWithNew( filter, mce.getExpression( i ), oldExpr, newExpr );
                }
            }
        }
        else if ( filterExpr instanceof ConditionalExpressionAdapter )
        {
            ConditionalExpressionAdapter cea = (ConditionalExpressionAdapter) filterExpr;
            if ( cea.getExpression() == oldExpr )
            {
                cea.setExpression( newExpr );
                found = true;
            }
            else
            {
                found = replaceOldExpressionWithNew( filter, cea.getExpression(), oldExpr, newExpr );
            }
        }

        return found;
    }

    /**
     * convertROLAPToRelational()
     *
     * For ROLAP models, keep background and hidden items hidden and make all other
     * selected items columns.
     *
     */
    private void convertROLAPToRelational( DataSelection cloneDS )
      throws GenerationException
    {
        boolean isROLAP = DataRetrievalUtil.isModelROLAP( cloneDS );
        if ( isROLAP )
        {
            Iterator it = cloneDS.getSelectedItems().iterator();

            while ( it.hasNext() )
            {
                SelectedItem selectedItem = (SelectedItem) it.next();
                Role siRole = selectedItem.getRole();
                if ( siRole == Role.BACKGROUND
                  || siRole == Role.HIDDEN )
                {
                    selectedItem.setRole( Role.HIDDEN );
                }
                else
                {
                    selectedItem.setRole( Role.COLUMN );
                }
            }
        }
    }

    /**
     * hideOriginalCategoriesMeasures()
     *
     * Hide Original categories and measures for measures/categories.
     *
     */
    private Role hideOriginalCategoriesMeasures( boolean isMeasures, DataSelection cloneDS )
    {
        List selectedItems = cloneDS.getSelectedItems();
        Iterator it = selectedItems.iterator();
        while ( it.hasNext() )
        {
            SelectedItem selectedItem = (SelectedItem) it.next();
            DataItem item = selectedItem.getItem();

            if ( isMeasures == false )
            {
                // For categories, every original item is hidden.
                selectedItem.setRole( Role.HIDDEN );
            }
            else if ( ( isMeasures == true ) && ( isMeasure( item ) ) )
            {
                selectedItem.setRole( Role.HIDDEN );
            }
        }

        return Role.HIDDEN;
    }

    /**
     * setHiddenItemsOnQuery()
     *
     * Makes the DataItems from the hiddenValues list columns on the DataSelection.
     *
     */
    private void setHiddenItemsOnQuery( boolean isMeasures, List hiddenItems, DataSelection cloneDS,
                                        Role inactiveRole )
      throws MetadataException
    {
        Iterator it = hiddenItems.iterator();
        while ( it.hasNext() )
        {
            DataItem hiddenItem = (DataItem) it.next();

            Iterator it2 = cloneDS.getSelectedItems( inactiveRole ).iterator();
            while ( it2.hasNext() )
            {
                SelectedItem cloneSelectedHiddenItem = (SelectedItem) it2.next();
                DataItem cloneItem = cloneSelectedHiddenItem.getItem();

                if ( hiddenItem.getLabel().equals( cloneItem.getLabel() ) )
                {
                    cloneSelectedHiddenItem.setRole( Role.COLUMN );
                }

                // If we are doing measures and the item already an aggregate, we will leave it
                // as is.  Else we need to convert the item to a detail item.
                // If we are doing categories we need all the items to be distinct:
                if ( ( isMeasures == false )
                  && cloneItem.isActionSupported( DataItemActionType.USAGE_DETAIL ) )
                {
                    cloneItem.setUsage( DataItemActionType.USAGE_DETAIL );
                }
            }
        }
    }

    /**
     * removeRanking()
     *
     * Removes ranking from the query.
     *
     */
    private void removeRanking( DataSelection cloneDS )
      throws MetadataException
    {
        List emptySteps = new ArrayList();

        // first remove from the data items themselves.
        List selectedItems = cloneDS.getSelectedItems();
        Iterator it = selectedItems.iterator();
        while ( it.hasNext() )
        {
            SelectedItem selectedItem = (SelectedItem) it.next();
            DataItem item = selectedItem.getItem();

            List steps = item.getSteps( true );
            if ( ( steps != null ) && ( steps.size() > 0 ) )
            {
                item.setSteps( emptySteps );
            }
        }

        // then remove any from the data selection:
        cloneDS.setSteps( new ArrayList(), Role.COLUMN );
        cloneDS.setSteps( new ArrayList(), Role.ROW );
    }

    /**
     * removeSorting()
     *
     * Removes sorting from the query.
     *
     */
    private void removeSorting( DataSelection cloneDS )
      throws MetadataException
    {
        // first remove from the data items themselves.
        List selectedItems = cloneDS.getSelectedItems();
        Iterator it = selectedItems.iterator();
        while ( it.hasNext() )
        {
            SelectedItem selectedItem = (SelectedItem) it.next();
            DataItem item = selectedItem.getItem();

            item.setSortDirection( DataItemActionType.SORT_NONE );
        }
        // then remove any from the data selection:
        cloneDS.setSortOrderPrecedence( new ArrayList() );
    }

    /**
     * removeTotals()
     *
     * Removes totals from the query.
     *
     */
    private void removeTotals( DataSelection cloneDS )
      throws MetadataException
    {
        cloneDS.setTotalType( "TOTAL_NONE", Role.COLUMN );
        cloneDS.setTotalType( "TOTAL_NONE", Role.ROW );
    }

    /**
     * createContextFilters()
     *
     * For all the contextValues, create filters.
     *
     * @param originalDS The DataSelection which we are trying to the type of context.
     * @param cloneDS The clone of the originalDS which we will place the context on.
     * @param contextValues The type of context we are including.
     *
     * @return A list of Filters to add to the query.
     *
     */
    private List createContextFilters( DataSelection originalDS, DataSelection cloneDS, List contextValues )
      throws MetadataException, DataRetrievalException
    {
        List returnList = new ArrayList();
        List simpleFilters = new ArrayList();

        Iterator it = contextValues.iterator();
        while ( it.hasNext() )
        {
            FilterItem filter = createSimpleFilter( originalDS, cloneDS, (ContextValue) it.next() );
            if ( filter != null )
            {
                simpleFilters.add( filter );
            }
        }

        // OK, we have our list of simple filters, which may or may not be logically connected.
        // First lets see if we have any filters
        if ( simpleFilters.size() > 0 )
        {
            // Use our helper method to get a compound or simple filter:
            int currentIndex = 0;
            returnList.add( newSimpleOrCompoundFilter( cloneDS, currentIndex, simpleFilters ) );
        }

        return returnList;
    }


    /**
     * newSimpleOrCompoundFilter
     *
     * Build a FilterItem for a list of simple filters.
     *
     * @param ds The DataSelection to which to filters with be attached.
     * @param currentIndex The filter to be processed during this method call.
     * @param inputFilter The list of simple filters to create/get
     *
     * @return The simple filter, or a CompoundFilter that ANDs it with the remaining filters.
     *
     */
    private FilterItem newSimpleOrCompoundFilter( BusinessModel ds, int currentIndex, List inputFilter )
      throws MetadataException
    {
        FilterItem currentFilterItem = (FilterItem) inputFilter.get( currentIndex );
        currentIndex++;
        if ( currentIndex < inputFilter.size() )
        {
            CompoundFilter compoundFilter = ds.newCompoundFilter();

            compoundFilter.setLeftFilter( currentFilterItem );
            compoundFilter.setRelationType( ConditionalRelationType.AND );
            compoundFilter.setRightFilter( newSimpleOrCompoundFilter( ds, currentIndex, inputFilter ) );

            ds.addBusinessItem( compoundFilter );
            currentFilterItem = compoundFilter;
        }
        return currentFilterItem;
    }

    /**
     * createSimpleFilter()
     *
     * Given a context value construct the appropriate filter for the clone query.
     *
     * @param clientDS The dataSelection with which the contextValue was retrieved.
     * @param cloneDS The clone of the clientDS.
     * @param cv The ContextValue we are processing.
     *
     * @return The new FilterItem.
     *
     */
    private FilterItem createSimpleFilter( DataSelection clientDS, DataSelection cloneDS, ContextValue cv )
      throws MetadataException, DataRetrievalException
    {
        FilterItem filter = null;

        DataItem di = cv.getItem();
        boolean isFormatted = cv.isFormatted();

        DataItemFormattingExpression dife = new DataItemFormattingExpression();

        DataItem equivItem = DataSelectionUtilities.getEquivalentDataItem( cloneDS, di );
        DataItemReference dir = cloneDS.newDataItemReference( equivItem );
        cloneDS.addBusinessItem( dir );

        dir.setFormat( di.getFormat() );

        if ( dir.isActionSupported( DataItemActionType.USAGE_DETAIL ) )
        {
            dir.setUsage( DataItemActionType.USAGE_DETAIL );
        }
        dife.setDataItem( dir );


        dife.setIsFormatted( isFormatted );


        ConstantExpression expr = new ConstantExpression();
        expr.setExpressionType( dife.getExpressionType() );

        Object value = cv.getData();

        String string = null;
        if ( value instanceof MissingValues )
        {
            string = MissingValues.toQueryString( (MissingValues) value );
        }
        else
        {
            string = value.toString();
        }

        expr.setValue( string );

        filter = cloneDS.newFilterItem();
        cloneDS.addBusinessItem( filter );

        // create the actual expression that will be on the right of the filter.
        ExpressionInterface filterExpression = createSimpleConditionalExpression( dife, expr );

        // Add the expression to the filter
        filter.setExpression( filterExpression );

        return filter;
    }

    /**
     * createSimpleConditionalExpression()
     *
     * Given a left/right expression create a conditional filter expression
     *
     * @param left The left expression
     * @param right The right expression
     *
     * @return ExpressionInterface The Expression we created.
     *
     */
    private ExpressionInterface createSimpleConditionalExpression( ExpressionInterface left,
                                                                   ExpressionInterface right )
    {
        ExpressionInterface expression = new SimpleConditionalExpression_Comparison();
        SimpleConditionalExpression_Comparison scec =
          (SimpleConditionalExpression_Comparison) expression;

        scec.setLeftExpression( left );
        scec.setComparisonOperator( ComparisonOperator.COMPARE_EQ );
        scec.setRightExpression( right );

        return expression;
    }

    /**
     * getQueryPersistenceText()
     *
     * Using the private metadata api, get the "Write" form of the query information.
     *
     * @param query The BusinessQuery we want to get persistence text for.
     *
     * @return The Text string format for the query.
     *
     */
    public String getQueryPersistenceText( BusinessQuery query )
      throws MetadataException
    {
        // Write the query to a DOM element
        Element element = getQueryPersistenceElement( query );

        return IQImplProxy.toString( element );
    }

    /**
     * getQuery()
     *
     * Using the private metadata api, recreate the query from the text.
     *
     * @param queryXML Text describing the query.
     * @param metadataService The Metadata service for resolving clusters.
     *
     * @return The recreated Query.
     *
     */
    public BusinessQuery getQuery( String queryXML,
                                   IntelligentQueryMetadataServiceInterface metadataService, SessionContextInterface session )
      throws DataRetrievalException
    {
        return _getQuery( queryXML, metadataService, session );
    }




    /**
     * getQueryPersistenceElement()
     *
     * Using the private metadata api, get an DOM of the query.
     *
     * @param query The query to Implode.
     *
     * @return Element A DOM Element that can be exploded to query information.
     *
     */
    Element getQueryPersistenceElement( BusinessQuery query )
      throws MetadataException
    {
        Element bqElement = IQImplProxy.newDocumentWithElementName( MODEL_ELEMENT_BUSINESS_QUERY );

        // Explode the query to a document
        //
        LinkedList queries = new LinkedList();
        queries.add( query );

        // Populate the list of queries, with each query's ancestors also
        // added to the list.
        //
        BusinessQuery parent = query.getParentQuery();
        while ( parent != null )
        {
            queries.add( 0, parent );
            parent = parent.getParentQuery();
        }

        // Write out the specifications of each query to the export-import element.
        //
        Iterator qIt = queries.iterator();
        while ( qIt.hasNext() )
        {
            BusinessQuery q = (BusinessQuery) qIt.next();
            q.write( bqElement );
        }

        return bqElement;
    }

    /**
     * _getQuery()
     *
     * Using the private metadata api, recreate the query from the string.
     *
     * @param queryXML Text describing the query.
     * @param metadataService The Metadata service for resolving clusters.
     *
     * @return The recreated Query.
     *
     */
    private BusinessQuery _getQuery( String queryXML,
                                     IntelligentQueryMetadataServiceInterface metadataService,
                                     SessionContextInterface session )
      throws DataRetrievalException
    {
        // Load the export-import document
        //
        Document doc = null;
        try
        {
            doc = IQImplProxy.newDocument( queryXML );
        }
        catch ( MetadataException e )
        {
            throw new DataRetrievalException( e, null );
        }

        Element queryElement = doc.getDocumentElement();

        return _getQuery( queryElement, metadataService, session );
    }

    /**
     * _getQuery()
     *
     * Using the private metadata api, recreate the query from the element.
     *
     * @param queryElement DOM of the query
     * @param metadataService The Metadata service for resolving clusters.
     *
     * @return The recreated Query.
     *
     */
    private BusinessQuery _getQuery( Element queryElement,
                                     IntelligentQueryMetadataServiceInterface metadataService,
                                     SessionContextInterface session )
      throws DataRetrievalException
    {
        // Validate the element tag name
        //
        String qeTagName = queryElement.getTagName();
        if ( !qeTagName.equalsIgnoreCase( MODEL_ELEMENT_BUSINESS_QUERY ) )
        {
            String[] args = new String[] { MODEL_ELEMENT_BUSINESS_QUERY };
            throw new DataRetrievalException( IQDataServicesResourceBundle.getMessageFormatter(
              "HiddenValueSupport._getQuery.queryTagMissing.fmt.txt", args ) );
        }

        // Read query definitions present in the supplied element.
        //
        HashMap map = new HashMap();
        BusinessQuery result = null;
        NodeList queries = queryElement.getChildNodes();
        for ( int i = 0; i < queries.getLength(); i++ )
        {
            Node qNode = queries.item( i );
            if ( qNode instanceof Element )
            {
                DataSelection ds = null;
                try
                {
                    ds = CombinedDataSelectionFactory.readDataSelection( (Element) qNode, map, metadataService,
                      session );
                }
                catch ( MetadataException e )
                {
                    throw new DataRetrievalException( e, null );
                }
                map.put( ds.getReferenceInfo(), ds );
                result = ds;
            }
        }

        return result;
    }

    private static final String MODEL_ELEMENT_BUSINESS_QUERY = "BusinessQuery";


    /**
     * Private class for the purpose of grabbing an IQModelImplUtilities proxy
     * object which in turn allows us access to the private API for reading and
     * writing querys.
     */
    private static class IQImplProxy extends IQModelImplUtilities
    {
        public static Element newDocumentWithElementName( String elementName )
          throws MetadataException
        {
            return IQModelImplUtilities.newDocumentWithElementName( elementName );
        }

        public static Document newDocument( String documentText )
          throws MetadataException
        {
            return IQModelImplUtilities.newDocument( documentText );
        }

        public static String toString( Element element )
        {
            return IQModelImplUtilities.toString( element );
        }
    }
}
