/*
 * The method form of pop. It removes the element at length-1 and returns it, then lowers length by
 * one.
 */
package net.rim.ecmascript.runtime;

final class ArrayPopFunction extends HostFunction {
    ArrayPopFunction(ArrayBuiltins self, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 0, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        long len;
        // An empty receiver gets length written back as 0 and returns UNDEFINED. For example, a
        // length of 3 instead returns index 2 and leaves the length at 2.
        if ((len = Convert.toUint32(thisobj.getField(Names.length))) == 0) {
            thisobj.putField(Names.length, Value.ZERO);
            return Value.UNDEFINED;
        }
        --len;
        long ret_val;
        ret_val = thisobj.getElement(Value.makeLongValue(len));
        thisobj.deleteElement(Value.makeLongValue(len));
        thisobj.putField(Names.length, Value.makeLongValue(len));
        return ret_val;
    }

}
