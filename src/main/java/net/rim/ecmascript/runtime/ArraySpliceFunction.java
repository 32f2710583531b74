/*
 * The method form of splice. It removes count elements at start into a new array, moves the tail
 * of the receiver to make room or close the gap, writes the inserted arguments, and sets the new
 * length.
 */
package net.rim.ecmascript.runtime;

final class ArraySpliceFunction extends HostFunction {
    ArraySpliceFunction(ArrayBuiltins self, String name, 
            String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 2, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        int parm_index = 0;
        ESArray souts = new ESArray();
        long ret_val = Value.makeObjectValue(souts);
        boolean obj_is_array = thisobj instanceof ESArray;
        long len = Convert.toUint32(thisobj.getField(Names.length));
        long start = ArrayBuiltins.clampIndex(
                Convert.toInteger(getParm(parm_index)), len);
        // The count is clamped to [0, length-start]. For example, with length 5, arguments (3,10)
        // remove 2 elements.
        long count = Convert.toInteger(getParm(parm_index + 1));
        if (count < 0) {
            count = 0;
        } else if (count > len - start) {
            count = len - start;
        }
        // Special case for JS1.2 mandate
        if (global.version == 120) {
            if (count == 0) {
                ret_val = Value.UNDEFINED;
            } else if (count == 1) {
                ret_val = thisobj.getIndex(start);
            }
        }
        for (int k = 0; k < count; ++k) {
            if (!(obj_is_array && !thisobj.hasIndex(k + start))) {
                souts.putIndex(k, thisobj.getIndex(k + start));
            }
        }
        souts.putField(Names.length, Value.makeLongValue(count));
        // Counts the values to insert: every argument after the start and the count.
        int pushcount = getNumParms() - 2 - parm_index;
        if (pushcount < 0) {
            pushcount = 0;
        }
        long dest_idx;
        // Growing case. The tail moves right, working from the end so that nothing is overwritten
        // before it is read. For example, with length 5, start 1, count 1 and three inserts,
        // indexes 4, 3 and 2 move to 6, 5 and 4.
        if (pushcount > count) {
            long pos = len - count;
            long src_idx = pos + count - 1;
            dest_idx = pos + pushcount - 1;
            while (pos > start) {
                if (obj_is_array && !thisobj.hasIndex(src_idx)) {
                    thisobj.deleteIndex(dest_idx);
                } else {
                    thisobj.putIndex(
                            dest_idx, thisobj.getIndex(src_idx));
                }
                --pos;
                --dest_idx;
                --src_idx;
            }
        } else if (pushcount < count) {
            long pos = start;
            long src_idx = pos + count;
            dest_idx = pos + pushcount;
            long count_limit = len - count;
            while (pos < count_limit) {
                if (obj_is_array && !thisobj.hasIndex(src_idx)) {
                    thisobj.deleteIndex(dest_idx);
                } else {
                    thisobj.putIndex(
                            dest_idx, thisobj.getIndex(src_idx));
                }
                ++pos;
                ++dest_idx;
                ++src_idx;
            }
            // Delete the vacated tail.
            count_limit = (dest_idx = (len - 1)) - count +
                    pushcount;
            while (dest_idx > count_limit) {
                thisobj.deleteIndex(dest_idx);
                --dest_idx;
            }
        }
        // The inserted values are written from start onward. They come from argument 2 onward.
        dest_idx = start;
        for (int push_index = 0; push_index < pushcount; ++push_index) {
            thisobj.putIndex(
                    dest_idx, getParm(push_index + 2 + parm_index));
            ++dest_idx;
        }
        thisobj.putField(
                Names.length,
                (len - count) + pushcount);
        return ret_val;
    }
}
