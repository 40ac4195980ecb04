package com.ralnoro.rpf.data;

import com.ralnoro.rpf.expr.EvaluateException;

/**
 * Signals an operation on values of types that do not go together, e.g. comparing text with a number.
 */
public class IncompatibleTypeException extends EvaluateException {
    private static final long serialVersionUID = 1L;

    public IncompatibleTypeException(String message) {
        super(message);
    }
}
