/*
 * The method form of shift. It returns index 0, moves every later index down by one while keeping
 * holes, and shortens the receiver by one.
 */
package net.rim.ecmascript.runtime;

final class ArrayShiftFunction extends HostFunction {
    ArrayShiftFunction(ArrayBuiltins self, String name, 
            String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 0, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        long len;
        if ((len = Convert.toUint32(thisobj.getField(Names.length))) == 0) {
            thisobj.putField(Names.length, Value.ZERO);
            // On an empty receiver, length is rewritten as 0 and UNDEFINED is returned.
            return Value.UNDEFINED;
        }
        long ret_val = thisobj.getIndex(0);
        for (int k = 1; k < len; ++k) {
            if (thisobj.hasIndex(k)) {
                thisobj.putIndex(k - 1, thisobj.getIndex(k));
            } else {
                thisobj.deleteIndex(k - 1);
            }
        }
        // The top slot is deleted because its value now sits one lower. For example, [a,b,c]
        // returns a and leaves [b,c].
        len -= 1;
        thisobj.deleteIndex(len);
        thisobj.putField(Names.length, len);
        return ret_val;
    }

}
