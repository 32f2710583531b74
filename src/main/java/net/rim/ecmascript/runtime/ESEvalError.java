package net.rim.ecmascript.runtime;

/**
 * Represents the runtime JavaScript {@code EvalError} value.
 */
public class ESEvalError extends ESError {

    /**
     * Creates a new instance of {@link ESEvalError} with specified {@code message}.
     * 
     * @param message the error message.
     */
    public ESEvalError(String message) {
        // Passes evalErrorPrototype, not the errorPrototype the two-argument ESError constructor
        // would use.
        super(Names.EvalError, message, GlobalObject.getInstance().evalErrorPrototype);
    }
}
