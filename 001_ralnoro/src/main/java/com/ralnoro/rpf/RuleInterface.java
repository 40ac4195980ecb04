package com.ralnoro.rpf;

import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.expr.EvaluateException;

/**
 * A condition on a {@link DataVector} together with the targets to notify when it holds.
 */
public interface RuleInterface {

    /**
     * Evaluates the rule against the data; when it holds, the rule's targets are told so.
     * @return whether the rule held
     */
    boolean execute(DataVector data) throws EvaluateException;
}
