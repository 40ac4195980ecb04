/*
 * Models a business rule that refers to one stored process and takes that process's label when it
 * is built. The process is reported as the rule's only referenced item and can be swapped through
 * replaceDirectReferences. The rule is unusable with reason 90 when no process is set, or 91 when
 * the process reports itself unresolved.
 */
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
    private StoredProcess _storedProcess;

    public RunStoredProcessImpl()
    {
    }

    public RunStoredProcessImpl(BusinessModel model, StoredProcess storedProcess)
    {
        setBusinessModel(model);
        _storedProcess = storedProcess;
        // Without a stored process the label keeps its inherited value.
        if (storedProcess != null)
            setLabel(storedProcess.getLabel());
    }

    public StoredProcess getStoredProcess()
    {
        return _storedProcess;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // A missing process contributes nothing, so the list may come back empty.
        if (_storedProcess != null)
            intoList.add(_storedProcess);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_storedProcess == null)
            reasons.add(new Reason(this, Reason.CATEGORY_RESOURCE, 90, "RunStoredProcess.NoStoredProcess.fmt.txt", new Object[] { getLabel() }));
        else if (_storedProcess.isUnresolved())
            reasons.add(new Reason(this, Reason.CATEGORY_RESOURCE, 91, "RunStoredProcess.Unresolved.fmt.txt", new Object[] { _storedProcess.getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _storedProcess = (StoredProcess) replace(_storedProcess, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "RunStoredProcess";
    }
}
