/*
 * The method form of lastIndexOf. It searches backward from an optional start position, which
 * defaults to the last index, for an element strictly equal to argument 0, and returns its index
 * or -1.
 */
package net.rim.ecmascript.runtime;

final class ArrayLastIndexOfFunction extends HostFunction {
    ArrayLastIndexOfFunction(ArrayBuiltins self, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 1, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        long parmpat = getParm(0);
        long parmpos = getParm(1);
        int limit = Convert.toInt32(
                thisobj.getField(Names.length));
        int pos = limit - 1;
        if (Value.getType(parmpos) != 2) {
            pos = Convert.toInteger(parmpos);
        }
        // Clamp if more than length.
        if (pos >= limit) {
            // With length 5, a start of 9 is capped to 4, -2 becomes 3, and -9 stays negative, so
            // the loop does not run and -1 is returned.
            pos = limit - 1;
        }
        // Bias if negative.
        if (pos < 0) {
            pos += limit;
        }
        for (long k = pos; k >= 0; --k) {
            if (Expr.stricteq(thisobj.getIndex(k), parmpat)) {
                return Value.makeIntegerValue((int) k);
            }
        }
        return Value.makeIntegerValue(-1);
    }
    
}
