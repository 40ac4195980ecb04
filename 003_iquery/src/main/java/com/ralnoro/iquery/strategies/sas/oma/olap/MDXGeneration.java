package com.ralnoro.iquery.strategies.sas.oma.olap;

import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;

/**
 * The MDX generation for OLAP servers older than 9.02: the olapv2 generation, set up from the query
 * itself (cube, server, metadata and OLAP values of the query's cube).
 */
public class MDXGeneration extends com.ralnoro.iquery.strategies.sas.oma.olapv2.MDXGeneration
{
    public ExecutionInstructionInterface generateInstructions(DataSelection dataSelection, String uniqueID)
        throws GenerationException
    {
        String cubeName = OLAPConnectionInfoUtil.getCubeName(dataSelection);
        setCubeName(cubeName);
        setLogicalServer(OLAPConnectionInfoUtil.getLogicalServer(OLAPConnectionInfoUtil.getCube(dataSelection)));
        setOLAPValues(new OLAPValues(null, dataSelection.getResultItems(), dataSelection));
        return super.generateInstructions(dataSelection, uniqueID);
    }
}
