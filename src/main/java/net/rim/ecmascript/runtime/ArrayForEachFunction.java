/*
 * The method form of forEach. It passes the receiver, argument 0 as the callback and argument 1 as
 * the callback's this to ArrayBuiltins.forEach.
 */
package net.rim.ecmascript.runtime;

final class ArrayForEachFunction extends HostFunction {
    ArrayForEachFunction(ArrayBuiltins self, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 1, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        return ArrayBuiltins.forEach(
                global,
                getThis(),
                this, getParm(0), getParm(1));        
    }

}
