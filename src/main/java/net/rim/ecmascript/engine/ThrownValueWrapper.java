package net.rim.ecmascript.engine;

import net.rim.ecmascript.runtime.ThrownValue;

/**
 * Carries a value a script threw through Java code as an unchecked exception.
 */
public class ThrownValueWrapper extends RuntimeException {
    private final ThrownValue thrownValue;

    public ThrownValueWrapper(ThrownValue thrownValue) {
        super(thrownValue.getMessage());
        this.thrownValue = thrownValue;
    }

    /**
     * @return the value the script threw.
     */
    public ThrownValue getThrownValue() {
        return thrownValue;
    }
}
