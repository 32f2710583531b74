/*
 * The method form of indexOf. It searches forward from an optional start position for the first
 * element strictly equal to argument 0, and returns that index or -1.
 */
package net.rim.ecmascript.runtime;

final class ArrayIndexOfFunction extends HostFunction {
    ArrayIndexOfFunction(ArrayBuiltins self, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 1, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        long parmpat = getParm(0);
        long parmpos = getParm(1);
        long limit = Convert.toUint32(thisobj.getField(Names.length));
        int pos = 0;
        if (Value.getType(parmpos) != 2) {
            pos = Convert.toInteger(parmpos);
        }
        // Bias if negative.
        if (pos < 0) {
            // A negative start counts back from the length. With length 5, a start of -2 gives 3,
            // and -9 gives -4, which is then clamped to 0.
            pos += limit;
        }
        // Clamp aggressively if still negative.
        if (pos < 0) {
            pos = 0;
        }
        for (int k = pos; k < limit; ++k) {
            if (Expr.stricteq(thisobj.getIndex(k), parmpat)) {
                return Value.makeIntegerValue(k);
            }
        }
        return Value.makeIntegerValue(-1);
    } 
     

}
