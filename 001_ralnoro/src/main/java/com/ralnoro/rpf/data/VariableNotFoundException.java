package com.ralnoro.rpf.data;

import com.ralnoro.rpf.expr.EvaluateException;

/**
 * Signals that an expression refers to a variable the data vector has no value for.
 */
public class VariableNotFoundException extends EvaluateException {
    private static final long serialVersionUID = 1L;

    public VariableNotFoundException(String variableName) {
        super("Variable " + variableName + " has no value");
    }
}
