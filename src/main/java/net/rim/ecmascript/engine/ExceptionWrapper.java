package net.rim.ecmascript.engine;

import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

/**
 * A script exception that stands for a Java exception; when it reaches Java again the Java
 * exception itself is thrown.
 */
public class ExceptionWrapper extends ThrownValue {
    private final RuntimeException exception;

    public ExceptionWrapper(RuntimeException exception) {
        super(Value.makeStringValue(exception.toString()));
        this.exception = exception;
    }

    /**
     * @return the Java exception to throw in place of this script exception.
     */
    RuntimeException getException() {
        return exception;
    }
}
