/*
 * The method form of push. It stores the arguments at consecutive indexes starting at the
 * receiver's length.
 */
package net.rim.ecmascript.runtime;

final class ArrayPushFunction extends HostFunction {
    ArrayPushFunction(ArrayBuiltins self, int arrGroup, String name, 
                          String funcName, int argLen, GlobalObject global) throws ThrownValue {
        super(32, name, funcName, 1, global);
    }

    public final long run(GlobalObject global) throws ThrownValue {
        ESObject thisobj = getThis();
        int parm_index = 0;
        long pos = Convert.toUint32(
                thisobj.getField(Names.length));
        int pushlen = getNumParms();
        long item = Value.UNDEFINED;
        for (; parm_index < pushlen; ++parm_index) {
            item = getParm(parm_index);
            thisobj.putIndex(pos++, item);
        }
        long len = Value.makeLongValue(pos);
        // The length field is written only for receivers that are not ESArray.
        if (!(thisobj instanceof ESArray)) {
            thisobj.putField(Names.length, len);
        }
        // In version 120 the last pushed value is returned, or UNDEFINED when there are no
        // arguments. Otherwise the new length is returned.
        return global.version == 120 ? item : len;
    }

}
