/*
 * The method form of unshift. It moves existing elements up by the number of arguments, writes the
 * arguments at indexes 0 onward, and returns the new length.
 */
package net.rim.ecmascript.runtime;

final class ArrayUnshiftFunction extends HostFunction {
    ArrayUnshiftFunction(ArrayBuiltins self, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 0, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        int parm_index = 0;
        final long len = Convert.toUint32(thisobj.getField(Names.length));
        final int pushlen = getNumParms() - parm_index;
        // Shift existing out of the way.
        long tail_index = len - 1;
        long head_index = tail_index + pushlen;
        // Works from the top index down so that no element is overwritten before it is moved.
        // Holes carry over as deletions. For example, with length 2 and two arguments, index 1
        // moves to 3 and index 0 moves to 2.
        while (tail_index >= 0) {
            if (thisobj.hasIndex(tail_index)) {
                thisobj.putIndex(
                        head_index, thisobj.getIndex(tail_index));
            } else {
                thisobj.deleteIndex(head_index);
            }
            --tail_index;
            --head_index;
        }
        // Copy in new arguments.
        for (int k = 0; k < pushlen; ++k) {
            thisobj.putIndex(k, getParm(k + parm_index));
        }
        // The new length is the old length plus the number of arguments. For example, 2 existing
        // elements plus 2 arguments give 4, which is stored and returned.
        long out_len = len + pushlen;
        thisobj.putField(Names.length, out_len);
        return Value.makeLongValue(out_len);
    }

}
