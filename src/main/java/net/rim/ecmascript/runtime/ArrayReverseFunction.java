/*
 * Runs the prototype reverse on the receiver from getThis: run reads length once, walks a head and
 * a tail index toward each other until head reaches stop, and returns the same receiver object.
 */
package net.rim.ecmascript.runtime;

/**
 * Prototype reverse, in place: swaps index i with length-1-i for each i below floor(length/2),
 * moving holes along with values. Length 3 swaps 0 and 2 and leaves 1. Length 0 or 1 changes
 * nothing.
 */
final class ArrayReverseFunction extends HostFunction {
    ArrayReverseFunction(ArrayBuiltins self, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 0, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        final long limit = Convert.toUint32(
                thisobj.getField(Names.length));
        long stop = Arithmetic.floorDivide(limit, 2);
        long head_idx = 0;
        long tail_idx = limit - 1;
        while (head_idx != stop) {
            // hasIndex also counts inherited elements as present.
            if (thisobj.hasIndex(head_idx)) {
                // The head value is saved first because head is overwritten before the tail
                // receives it.
                long temp = thisobj.getIndex(head_idx);
                if (thisobj.hasIndex(tail_idx)) {
                    thisobj.putIndex(
                            head_idx, thisobj.getIndex(tail_idx));
                } else {
                    // An absent tail leaves a hole at head, while the tail gains the head value.
                    thisobj.deleteIndex(head_idx);
                }
                thisobj.putIndex(tail_idx, temp);
            } else if (thisobj.hasIndex(tail_idx)) {
                thisobj.putIndex(
                        head_idx, thisobj.getIndex(tail_idx));
                // The hole moves to the tail; when both ends are absent nothing is written.
                thisobj.deleteIndex(tail_idx);
            }
            ++head_idx;
            --tail_idx;
        }
        return Value.makeObjectValue(thisobj);
    }

}
