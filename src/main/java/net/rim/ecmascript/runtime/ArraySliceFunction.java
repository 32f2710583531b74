/*
 * The method form of slice. It copies the receiver's range [start,end) into a new array, with both
 * bounds clamped by ArrayBuiltins.clampIndex.
 */
package net.rim.ecmascript.runtime;

final class ArraySliceFunction extends HostFunction {
    ArraySliceFunction(ArrayBuiltins self, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(name, funcName, 2, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        long parm_start = getParm(0);
        long parm_end = getParm(1);
        boolean obj_is_array = thisobj instanceof ESArray;
        long len = Convert.toUint32(thisobj.getField(Names.length));
        ESArray extract = new ESArray();
        long     slice_start = 0;
        if (Value.getType(parm_start) != 2) {
            slice_start = ArrayBuiltins.clampIndex(Convert.toInteger(parm_start), len);
        }
        long     slice_end = len;
        if (Value.getType(parm_end) != 2) {
            slice_end = ArrayBuiltins.clampIndex(Convert.toInteger(parm_end), len);
        }
        long out_pos = 0;
        for (; slice_start < slice_end; ++slice_start) {
            // A hole in an ESArray source is skipped, but out_pos still advances, and the explicit
            // length below keeps any trailing holes. For example, [1,,3] gives a result of length
            // 3.
            if (!(obj_is_array && !thisobj.hasIndex(slice_start))) {
                extract.putIndex(out_pos, thisobj.getElement(slice_start));
            }
            ++out_pos;
        }
        extract.putField(Names.length, out_pos);
        return Value.makeObjectValue(extract);
    }

}
