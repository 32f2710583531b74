package net.rim.ecmascript.runtime;

/**
 * Runs the bytecode of script functions.
 */
final class Interpreter {

    private Interpreter() {
    }

    /**
     * Calls a script function with count parameters from parms, starting at off.
     *
     * @param construct whether the call is a constructor call
     */
    static long invoke(GlobalObject global, ESFunction function, ESObject that, long[] parms, int off,
            int count, boolean construct, Object context) throws ThrownValue {
        throw ThrownValue.error("Bytecode execution is not available yet.");
    }
}
