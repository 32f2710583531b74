package net.rim.ecmascript.runtime;

/**
 * Prototype map: this is the source, and parameter 0 is the callback.
 */
final class ArrayMapFunction extends HostFunction {
    ArrayMapFunction(ArrayBuiltins self, String name, 
            String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 1, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        return ArrayBuiltins.map(
                global,
                getThis(),
                this, getParm(0), getParm(1));
    }

}
