package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.RunStoredProcess;
import com.ralnoro.iquery.metadata.physical.StoredProcess;

import java.util.List;

/**
 * A business rule of a model that runs a stored process before the model's queries.
 */
public class RunStoredProcessImpl extends AbstractModelItem implements RunStoredProcess
{
    private StoredProcess m_storedProcess;

    public RunStoredProcessImpl()
    {
    }

    public RunStoredProcessImpl(BusinessModel model, StoredProcess storedProcess)
    {
        setBusinessModel(model);
        m_storedProcess = storedProcess;
        if (storedProcess != null)
            setLabel(storedProcess.getLabel());
    }

    public StoredProcess getStoredProcess()
    {
        return m_storedProcess;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_storedProcess != null)
            intoList.add(m_storedProcess);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_storedProcess == null)
            reasons.add(new Reason(this, 6, 90, "RunStoredProcess.NoStoredProcess.fmt.txt", new Object[] { getLabel() }));
        else if (m_storedProcess.isUnresolved())
            reasons.add(new Reason(this, 6, 91, "RunStoredProcess.Unresolved.fmt.txt", new Object[] { m_storedProcess.getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_storedProcess = (StoredProcess) replace(m_storedProcess, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "RunStoredProcess";
    }
}
