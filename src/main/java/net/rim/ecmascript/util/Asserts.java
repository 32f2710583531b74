package net.rim.ecmascript.util;

/**
 * Internal consistency checks.
 */
public final class Asserts {

    private Asserts() {
    }

    /**
     * @throws IllegalStateException when the condition does not hold
     */
    public static void check(boolean condition) {
        if (!condition)
            throw new IllegalStateException("Assertion failed");
    }
}
