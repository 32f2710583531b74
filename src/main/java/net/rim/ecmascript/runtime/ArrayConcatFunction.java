/*
 * The method form of concat. It takes the receiver and then each argument in order, flattens
 * arrays one level while dropping their holes, and appends any other value as one element.
 */
package net.rim.ecmascript.runtime;

final class ArrayConcatFunction extends HostFunction {
    ArrayConcatFunction(ArrayBuiltins self, String name, 
            String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 1, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        // Starts at 0 because the receiver is not among the arguments. With no arguments, the
        // result is a dense copy of an array receiver, or a one-element array holding any other
        // receiver.
        int parm_index = 0;
        int pushlen = getNumParms();
        ESArray out = new ESArray();
        long item = Value.makeObjectValue(thisobj);
        do {
            ESArray items;
            if ((items = Value.checkIfArrayValue(item)) != null) {
                final long limit = items.getArrayLength();
                for (long k = 0; k < limit; ++k) {
                    if (items.hasOwnIndex(k)) {
                        out.append(items.getIndex(k));
                    }
                }
            } else {
                out.append(item);
            }
            if (parm_index == pushlen) {
                return Value.makeObjectValue(out);
            }
            item = getParm(parm_index++);
        } while (true);        
    }

}
