package com.ralnoro.rpf.expr;

/**
 * Signals that a rule expression could not be parsed or evaluated.
 */
public class EvaluateException extends Exception {
    private static final long serialVersionUID = 1L;

    public EvaluateException(String message) {
        super(message);
    }
}
