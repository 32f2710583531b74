package net.rim.ecmascript.runtime;

/**
 * Prototype sort: sorts this in place by parameter 0, or by strings when parameter 0 is not a
 * function.
 */
final class ArraySortFunction extends HostFunction {
    ArraySortFunction(ArrayBuiltins self, int arrGroup, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
            super(41, name, funcName, 1, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        return ArrayBuiltins.sortArray(global, getThis(), getParm(0));
    }

}
