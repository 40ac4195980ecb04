package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.strategies.sas.oma.olap.OLAPStrategy;
import com.ralnoro.iquery.strategies.sas.oma.relational.subqueries.RelationalDataSelectionProcessor;

/**
 * Chooses the strategy of a query: the OLAP strategy (MDX on the OLAP server) for a query of an OLAP
 * model, the relational strategy (SQL on the workspace server) for the others.
 */
public class StrategySelector
{
    public void selectStrategy(QueryContainer container) throws IntelligentQueryException
    {
        DataSelection query = container.getBusinessQuery();
        if (query == null)
            throw new IntelligentQueryException(IQDataServicesResourceBundle.getStringResource("StrategySelector.NoQuery.txt"));
        boolean olap;
        try
        {
            olap = query.getStructure().isOLAP();
        }
        catch (Exception e)
        {
            throw new IntelligentQueryException(e, IQDataServicesResourceBundle.getStringResource("StrategySelector.StructureUnreadable.txt"));
        }
        try
        {
            container.setStrategy(olap ? (StrategyInterface) new OLAPStrategy()
                                       : new RelationalDataSelectionProcessor.Strategy());
        }
        catch (DataRetrievalException e)
        {
            throw new IntelligentQueryException(e, e.getLocalizedMessage());
        }
    }
}
