/*
 * Implements the Array built-ins for the script runtime. The callback iterators filter, every,
 * forEach, map and some share one pattern: build a CallSupport.Caller, bind a three-slot argument
 * array once, call the callback for each index, and release the Caller in a finally block.
 * sortArray copies the indexed values into a boxed array, sorts them with SortComparator, then
 * writes them back, deleting each slot whose sorted value is Value.DEFAULT. ArrayConstructor
 * registers generic forms on the constructor itself; these take the receiver as argument 0, so
 * their other argument indexes sit one higher than in the prototype-style classes. The join and
 * toString functions build their text in a pooled StringBuffer taken from ESObjectCache and hand
 * it back afterwards.
 */
package net.rim.ecmascript.runtime;

import java.util.Arrays;
import java.util.Comparator;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.ESObjectCache;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * The built-in functions of the Array object.  This class is hidden.
 */
final class ArrayBuiltins extends ESArray {

    /////////////////////////// Native functions

    static long filter(GlobalObject global, ESObject obj, HostFunction self,
            long js_function, long js_thisobj) throws ThrownValue {
        // Decides how missing indexes are handled. For an ESArray, an index that is not an own
        // property is skipped entirely. For any other object, every index from 0 to len-1 is
        // visited and read through getIndex.
        boolean obj_is_array = obj instanceof ESArray;
        // The length is read once, before the loop, so a callback that changes the length does not
        // change how many indexes are visited.
        long len = Convert.toUint32(obj.getField(Names.length));
        ESFunction function;
        ESObject thisobj;
        // Anything that is not a function raises an error whose message includes the string form
        // of the argument.
        if ((function = Value.checkIfFunctionValue(js_function)) == null) {
            throw ThrownValue.makeError(
                    Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(js_function));
        }
        // Whatever checkIfObjectValue yields, including for a non-object argument, is passed to
        // setup unchanged as the callback's this.
        thisobj = Value.checkIfObjectValue(js_thisobj);
        // The Caller is created before the try block so that the finally block can always reach
        // fini. This holds whether the method returns normally or the callback throws.
        CallSupport.Caller invocation = new CallSupport.Caller(function, global);
        try {
            // Argument slots are (element, index, object). Slot 2 never changes and is filled
            // once. Slots 0 and 1 are rewritten before every call, and this same array is what
            // setup binds to the caller.
            long parms[] = Misc.newMixedArray(3);
            parms[2] = Value.makeObjectValue(obj);
            invocation.setup(thisobj, parms, self.getContext());
            // The result grows only by append, so it is dense. For example, [5,,7] with a
            // predicate that returns true gives [5,7] with length 2.
            ESArray out = new ESArray();
            for (int k = 0; k < len; ++k) {
                if (!(obj_is_array && !obj.hasOwnIndex(k))) {
                    parms[0] = obj.getIndex(k);
                    parms[1] = Value.makeIntegerValue(k);
                    // Any callback result is accepted; it is converted with Convert.toBoolean, so
                    // values such as 0 or an empty string reject the element.
                    if (Convert.toBoolean(invocation.invoke())) {
                        out.append(parms[0]);
                    }
                }
            }
            return Value.makeObjectValue(out);
        } finally {
            invocation.fini();
        }
    }

    /**
     * Stops at the first element whose callback result converts to false and returns false without
     * visiting the rest. It returns true when no element fails, including when the length is 0.
     */
    static long every(GlobalObject global, ESObject obj, HostFunction self,
            long js_function, long js_thisobj) throws ThrownValue {
        boolean obj_is_array = obj instanceof ESArray;
        long len = Convert.toUint32(obj.getField(Names.length));
        ESFunction function;
        ESObject thisobj;
        if ((function = Value.checkIfFunctionValue(js_function)) == null) {
            throw ThrownValue.makeError(
                    Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(js_function));
        }
        thisobj = Value.checkIfObjectValue(js_thisobj);
        CallSupport.Caller invocation = new CallSupport.Caller(function, global);
        try {
            long parms[] = Misc.newMixedArray(3);
            parms[2] = Value.makeObjectValue(obj);
            invocation.setup(thisobj, parms, self.getContext());
            for (int k = 0; k < len; ++k) {
                if (!(obj_is_array && !obj.hasOwnIndex(k))) {
                    parms[0] = obj.getIndex(k);
                    parms[1] = Value.makeIntegerValue(k);
                    if (!Convert.toBoolean(invocation.invoke())) {
                        return Value.makeBooleanValue(false);
                    }
                }
            }
            return Value.makeBooleanValue(true);
        } finally {
            invocation.fini();
        }
    }

    /**
     * Calls the callback only for its effects and discards every result. The return value is
     * Value.DEFAULT whatever the callbacks produced.
     */
    static long forEach(GlobalObject global, ESObject obj, HostFunction self,
            long js_function, long js_thisobj) throws ThrownValue {
        boolean obj_is_array = obj instanceof ESArray;
        long len = Convert.toUint32(obj.getField(Names.length));
        ESFunction function;
        ESObject thisobj;
        if ((function = Value.checkIfFunctionValue(js_function)) == null) {
            throw ThrownValue.makeError(
                    Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(js_function));
        }
        thisobj = Value.checkIfObjectValue(js_thisobj);
        CallSupport.Caller invocation = new CallSupport.Caller(function, global);
        try {
            long parms[] = Misc.newMixedArray(3);
            parms[2] = Value.makeObjectValue(obj);
            invocation.setup(thisobj, parms, self.getContext());
            for (int k = 0; k < len; ++k) {
                if (!(obj_is_array && !obj.hasOwnIndex(k))) {
                    parms[0] = obj.getIndex(k);
                    parms[1] = Value.makeIntegerValue(k);
                    invocation.invoke();
                }
            }
            return Value.DEFAULT;
        } finally {
            invocation.fini();
        }
    }

    /**
     * Mirrors filter, but stores each callback result at the same index it came from.
     */
    static long map(GlobalObject global, ESObject obj, HostFunction self,
            long js_function, long js_thisobj) throws ThrownValue {
        boolean obj_is_array = obj instanceof ESArray;
        long len = Convert.toUint32(obj.getField(Names.length));
        ESFunction function;
        ESObject thisobj;
        if ((function = Value.checkIfFunctionValue(js_function)) == null) {
            throw ThrownValue.makeError(
                    Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(js_function));
        }
        thisobj = Value.checkIfObjectValue(js_thisobj);
        CallSupport.Caller invocation = new CallSupport.Caller(function, global);
        try {
            long parms[] = Misc.newMixedArray(3);
            parms[2] = Value.makeObjectValue(obj);
            invocation.setup(thisobj, parms, self.getContext());
            // Created with the source length so that skipped holes stay holes at the same
            // positions. For example, [1,,3] maps to a three-long array with index 1 absent.
            ESArray out = new ESArray(len);
            for (int k = 0; k < len; ++k) {
                if (!(obj_is_array && !obj.hasOwnIndex(k))) {
                    parms[0] = obj.getIndex(k);
                    parms[1] = Value.makeIntegerValue(k);
                    out.putIndex(k, invocation.invoke());
                }
            }
            return Value.makeObjectValue(out);
        } finally {
            invocation.fini();
        }
    }

    /**
     * The mirror image of every. It returns true at the first callback result that converts to
     * true, and false when none does or the length is 0.
     */
    static long some(GlobalObject global, ESObject obj, HostFunction self,
            long js_function, long js_thisobj) throws ThrownValue {
        boolean obj_is_array = obj instanceof ESArray;
        long len = Convert.toUint32(obj.getField(Names.length));
        ESFunction function;
        ESObject thisobj;
        if ((function = Value.checkIfFunctionValue(js_function)) == null) {
            throw ThrownValue.makeError(
                    Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(js_function));
        }
        thisobj = Value.checkIfObjectValue(js_thisobj);
        CallSupport.Caller invocation = new CallSupport.Caller(function, global);
        try {
            long parms[] = Misc.newMixedArray(3);
            parms[2] = Value.makeObjectValue(obj);
            invocation.setup(thisobj, parms, self.getContext());
            for (int k = 0; k < len; ++k) {
                if (!(obj_is_array && !obj.hasOwnIndex(k))) {
                    parms[0] = obj.getIndex(k);
                    parms[1] = Value.makeIntegerValue(k);
                    if (Convert.toBoolean(invocation.invoke())) {
                        return Value.makeBooleanValue(true);
                    }
                }
            }
            return Value.makeBooleanValue(false);
        } finally {
            invocation.fini();
        }
    }

    /**
     * Sorts the receiver's indexed values in place and returns the receiver.
     */
    static long sortArray(GlobalObject global, ESObject thisobj, long parmorder) throws ThrownValue {
        long values[];
        // Nothing to order when there are no indexed values or fewer than two, so the receiver is
        // returned untouched.
        if ((values = thisobj.getIndexedValues()) == null || values.length < 2) {
            return Value.makeObjectValue(thisobj);
        }
        // Create sort comparator to perform sorting practically in-place.
        ESFunction sort_function;
        // A non-function comparator gives null here, which makes SortComparator compare the string
        // forms of the values.
        sort_function = Value.checkIfFunctionValue(parmorder);
        SortComparator sort_comparator;
        sort_comparator = new SortComparator(global, sort_function, values);
        try {
            // Arrays.sort on an object array is a stable merge sort, so entries that compare equal
            // keep their original relative order.
            Arrays.sort(sort_comparator.boxValues(), sort_comparator);
        } catch (ComparatorAbort scabort) {
            /*
             * Comparator bailed out, throw the thrown value from the comparator.
             */
            throw sort_comparator.getThrownValue();
        } finally {
            // Runs on success and on abort alike, so the comparator's Caller is always finalized
            // before the method leaves.
            sort_comparator.release();
        }
        // Writes the sorted order back into the same long array that getIndexedValues returned.
        values = sort_comparator.unboxValues();
        /*
         * Turn values back into properties.
         */
        for (int i = 0; i < values.length; ++i) {
            // compare orders Value.DEFAULT entries after everything else, so they collect at the
            // tail and those indexes are deleted rather than stored. For example, [3,DEFAULT,1]
            // sorts to [1,3,DEFAULT] and index 2 is deleted.
            if (values[i] == Value.DEFAULT) {
                thisobj.deleteIndex(i);
            } else {
                thisobj.putIndex(i, values[i]);
            }
        }
        return Value.makeObjectValue(thisobj);
    }

    /////////////////////////// Internal machinery

    ArrayBuiltins(GlobalObject global) {
        // Starts as an empty ESArray whose prototype is the plain object prototype, not the array
        // prototype.
        super(0L, global);
        setPrototype(global.objectPrototype);
    }

    /** {@inheritDoc}*/
    protected final int getNumInitialFields() {
        return 20;
    }

    /**
     * Normalizes a given Javascript array index to the actual array.
     * @param index the index to normalize.
     * @param len the length of the array to normalize to.
     * @return the normalized array index.
     */
    static long clampIndex(long index, long len) {
        // Counts a negative index back from the end, with a floor of 0, and caps a positive index
        // at len. With len 5: -2 gives 3, -7 gives 0, 9 gives 5 and 3 stays 3.
        index = index < 0 ? index + len < 0 ? 0 : index + len :
            index > len ? len : index;
        return index;
    }

    /**
     * The toString function of arrays.
     */
    static final class ArrayToStringFunction extends ArrayJoinFunction {
        /**
         * Passes 0 as the function length and then replaces the join name with the supplied one,
         * so this function reports its own name.
         */
        ArrayToStringFunction(String name, GlobalObject global) {
            super(0, global);
            this._name = name;
        }

        /** {@inheritDoc}*/
        public final long run(GlobalObject global) throws ThrownValue {
            // Only real ESArray receivers are accepted. Any other receiver raises an
            // incompatible-this error that names toString.
            if (!(getThis() instanceof ESArray)) {
                throw ThrownValue.makeError(
                        Resources.getString(J2SEConstants.runtimeIncompatibleThis),
                        Names.toString);
            } else {
                if (global.version == 120) {
                    /*
                     * JavaScript 1.2 renders the array as a bracketed list.
                     */
                    ESArray array = (ESArray) getThis();
                    long limit = Convert.toUint32(getThis().getField(Names.length));
                    String separator = ", ";
                    ESObjectCache cache;
                    StringBuffer strbuf;

                    cache = ESObjectCache.getInstance();
                    // The buffer is pre-sized with Misc.separatedArraySize, which takes the
                    // element count and the separator length.
                    strbuf = cache.getStringBuffer(
                            Misc.separatedArraySize(limit, separator.length()));

                    strbuf.append('[');
                    boolean appendTrailingComma = false;
                    for (long k = 0; k < limit; ++k) {
                        if (k > 0) {
                            strbuf.append(separator);
                            // The abort flag is checked only when k is a multiple of 4096 (k &
                            // 0xfff is 0). When it is set, the loop stops and the partial text is
                            // still closed with a bracket and returned.
                            if ((k & 0xfffL) == 0 &&
                                    global.abortRequested) {
                                break;
                            }
                        }
                        // Holes and values of type code 2 print nothing but set the flag. If the
                        // last slot is such a value, one extra separator goes before the closing
                        // bracket so the empty slot stays visible. For example, [1, hole] renders
                        // as "[1, , ]".
                        if (!array.hasOwnIndex(k)) {
                            appendTrailingComma = true;
                        } else {
                            if (Value.getType(array.getIndex(k)) ==
                                    2) {
                                appendTrailingComma = true;
                            } else {
                                appendTrailingComma = false;
                                strbuf.append(
                                        Convert.toElementString(
                                                array.getIndex(k),
                                                false));
                            }
                        }
                    }
                    if (appendTrailingComma) {
                        strbuf.append(separator);
                    }
                    strbuf.append(']');
                    // The string is made before the buffer goes back to the cache, because the
                    // cache may hand that buffer to another caller.
                    long ret_val = Value.makeStringValue(strbuf.toString());
                    cache.recycleStringBuffer(strbuf);
                    return ret_val;
                } else {
                    // In any other version, toString produces the same text as join, with the
                    // separator taken from argument 0.
                    return super.run(global);
                }
            }
        }
    }

    /**
     * The join function of arrays.
     */
    static class ArrayJoinFunction extends HostFunction {
        ArrayJoinFunction(int numParms, GlobalObject global) {
            // numParms is passed through to HostFunction as its length; the one-argument constructor uses 1.
            super(Names.Array, Names.join, numParms, global);
        }

        ArrayJoinFunction(GlobalObject global) {
            this(1, global);
        }

        /** {@inheritDoc}*/
        public long run(GlobalObject global) throws ThrownValue {
            ESObject thisobj = getThis();
            long parmsep = getParm(0);
            // The reference comparison selects locale conversion of the elements only when this
            // function's name is the very Names.toLocaleString object.
            boolean is_toLocaleString = (getName() == Names.toLocaleString);
            long limit = Convert.toUint32(thisobj.getField(Names.length));
            String separator;
            // An argument of type code 2 gives a comma separator; any other value is converted to
            // a string. For example, join("-") on [1,2] gives "1-2".
            if (Value.getType(parmsep) == 2) {
                separator = ",";
            } else {
                separator = Convert.toString(parmsep);
            }
            ESObjectCache cache;
            StringBuffer strbuf;
            cache = ESObjectCache.getInstance();
            strbuf = cache.getStringBuffer(
                    Misc.separatedArraySize(limit, separator.length()));
            // The first element is written outside the loop so separators appear only between
            // elements. A length of 0 gives an empty string.
            if (limit != 0) {
                // Copy in the first element.
                strbuf.append(
                        Convert.toElementString(
                                thisobj.getIndex(0), is_toLocaleString));
                // Copy in the remaining elements.
                for (long k = 1; k < limit; ++k) {
                    strbuf.append(separator);
                    strbuf.append(
                                Convert.toElementString(
                                        thisobj.getIndex(k),
                                        is_toLocaleString));
                    // Checks the abort flag once every 4096 elements and returns the text built so
                    // far when it is set.
                    if ((k & 0xfffL) == 0 &&
                            global.abortRequested) {
                        break;
                    }
                }
            }
            long ret_val = Value.makeStringValue(strbuf.toString());
            cache.recycleStringBuffer(strbuf);
            return ret_val;
        }
    }

    /**
     * The implementation of the {@code Array} function.
     */
    static final class ArrayConstructor extends Constructor {
        /**
         * Creates an instance.
         * @param global the parent global object to attach to.
         */
        ArrayConstructor(GlobalObject global) {
            // Registers the array prototype with the constructor and gives the constructor a
            // length of 1.
            super(44, Names.Array, global.arrayPrototype, 1,
                    global);
            // Every registration runs inside this try block. Any Throwable, including a checked
            // ThrownValue, is rethrown through sneakyThrow, so the constructor needs no throws
            // clause.
            try {
            addHostFunction(
                    new HostFunction(Names.Array, Names.concat, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            // The receiver arrives as argument 0, so the items to concatenate
                            // start at parameter index 1.
                            ESObject obj = Convert.toObject(getParm(0));
                            int parm_index = 1;
                            int pushlen = getNumParms();
                            ESArray out = new ESArray();
                            long item = Value.makeObjectValue(obj);
                            // The receiver is processed first, then each remaining argument in
                            // order. Arrays are flattened one level with their holes dropped, and
                            // any other value is appended as one element. For example, with
                            // receiver [1,,2] and arguments 3 and [4], the result is [1,2,3,4].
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
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.every, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            // Maps argument 0 to the receiver, argument 1 to the callback and
                            // argument 2 to the callback's this. The filter, forEach, map and some
                            // wrappers below use the same layout.
                            return every(
                                    global,
                                    Convert.toObject(getParm(0)),
                                    this, getParm(1), getParm(2));
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.filter, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            return filter(
                                    global,
                                    Convert.toObject(getParm(0)),
                                    this, getParm(1), getParm(2));
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.forEach, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            return forEach(
                                    global,
                                    Convert.toObject(getParm(0)),
                                    this, getParm(1), getParm(2));
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.indexOf, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            ESObject thisobj = Convert.toObject(getParm(0));
                            long parmpat = getParm(1);
                            long parmpos = getParm(2);
                            long limit = Convert.toUint32(thisobj.getField(Names.length));
                            int pos = 0;
                            // An argument of type code 2 leaves the search starting at 0.
                            if (Value.getType(parmpos) != 2) {
                                pos = Convert.toInteger(parmpos);
                            }
                            // Bias if negative.
                            if (pos < 0) {
                                // A negative start counts back from the length. With limit 5, a
                                // start of -2 becomes 3, and -9 becomes -4 and is then clamped to
                                // 0.
                                pos += limit;
                            }
                            // Clamp aggressively if still negative.
                            if (pos < 0) {
                                pos = 0;
                            }
                            for (int k = pos; k < limit; ++k) {
                                // Uses strict equality and reads holes through getIndex. It
                                // returns the first matching index at or after pos, or -1 when
                                // there is none.
                                if (Expr.stricteq(thisobj.getIndex(k), parmpat)) {
                                    return Value.makeIntegerValue(k);
                                }
                            }
                            return Value.makeIntegerValue(-1);
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.join, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            // Works like ArrayJoinFunction.run, but the receiver comes from
                            // argument 0 and the separator from argument 1, and locale conversion
                            // is never used.
                            ESObject thisobj = Convert.toObject(getParm(0));
                            long parmsep = getParm(1);
                            boolean is_toLocaleString = false;
                            long limit = Convert.toUint32(thisobj.getField(Names.length));
                            String separator;
                            if (Value.getType(parmsep) == 2) {
                                separator = ",";
                            } else {
                                separator = Convert.toString(parmsep);
                            }
                            ESObjectCache cache;
                            StringBuffer strbuf;
                            cache = ESObjectCache.getInstance();
                            strbuf = cache.getStringBuffer(
                                    Misc.separatedArraySize(limit, separator.length()));
                            if (limit != 0) {
                                // Copy in the first element.
                                strbuf.append(
                                        Convert.toElementString(
                                                thisobj.getIndex(0), is_toLocaleString));
                                // Copy in the remaining elements.
                                for (long k = 1; k < limit; ++k) {
                                    strbuf.append(separator);
                                    strbuf.append(
                                                Convert.toElementString(
                                                        thisobj.getIndex(k),
                                                        is_toLocaleString));
                                    if ((k & 0xfffL) == 0 &&
                                            global.abortRequested) {
                                        break;
                                    }
                                }
                            }
                            long ret_val = Value.makeStringValue(strbuf.toString());
                            cache.recycleStringBuffer(strbuf);
                            return ret_val;
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.lastIndexOf, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            ESObject thisobj = Convert.toObject(getParm(0));
                            long parmpat = getParm(1);
                            long parmpos = getParm(2);
                            // The length is converted with toInt32 here, whereas indexOf uses
                            // toUint32.
                            int limit = Convert.toInt32(
                                    thisobj.getField(Names.length));
                            // By default the search starts at the last index. With limit 5, a
                            // start of 9 is capped to 4, -2 becomes 3, and -9 becomes -4, so the
                            // loop does not run and the result is -1.
                            int pos = limit - 1;
                            if (Value.getType(parmpos) != 2) {
                                pos = Convert.toInteger(parmpos);
                            }
                            // Clamp if more than length.
                            if (pos >= limit) {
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
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.map, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            return map(
                                    global,
                                    Convert.toObject(getParm(0)),
                                    this, getParm(1), getParm(2));
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.pop, 1, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            ESObject thisobj = Convert.toObject(getParm(0));
                            long len;
                            // On an empty receiver, length is written back as 0 and UNDEFINED is
                            // returned.
                            if ((len = Convert.toUint32(thisobj.getField(Names.length))) == 0) {
                                thisobj.putField(Names.length, Value.ZERO);
                                return Value.UNDEFINED;
                            }
                            --len;
                            long ret_val;
                            // Reads the element at len-1, deletes it, and stores len-1 as the new
                            // length. For example, a length of 3 returns index 2 and leaves the
                            // length at 2.
                            ret_val = thisobj.getElement(Value.makeLongValue(len));
                            thisobj.deleteElement(Value.makeLongValue(len));
                            thisobj.putField(Names.length, Value.makeLongValue(len));
                            return ret_val;
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(33, Names.Array, Names.push, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            ESObject thisobj = Convert.toObject(getParm(0));
                            int parm_index = 1;
                            long pos = Convert.toUint32(
                                    thisobj.getField(Names.length));
                            int pushlen = getNumParms();
                            long item = Value.UNDEFINED;
                            // Stores argument 1 and onward at consecutive positions starting at
                            // the current length. item keeps the last value pushed.
                            for (; parm_index < pushlen; ++parm_index) {
                                item = getParm(parm_index);
                                thisobj.putIndex(pos++, item);
                            }
                            long len = Value.makeLongValue(pos);
                            // The length field is written here only for receivers that are not
                            // ESArray.
                            if (!(thisobj instanceof ESArray)) {
                                thisobj.putField(Names.length, len);
                            }
                            // In version 120 the last pushed value is returned, or UNDEFINED when
                            // nothing was pushed. Otherwise the new length is returned. For
                            // example, pushing 7 and 8 onto a two-long array returns 8 or 4.
                            return global.version == 120 ? item : len;
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.reverse, 1, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            ESObject thisobj = Convert.toObject(getParm(0));
                            final long limit = Convert.toUint32(thisobj.getField(Names.length));
                            // Swaps pairs inward from both ends for floor(limit/2) steps, so the
                            // middle element of an odd length stays put. For example, limit 5
                            // swaps (0,4) and (1,3). A limit of 0 does nothing.
                            long stop = Arithmetic.floorDivide(limit, 2);
                            long head_idx = 0;
                            long tail_idx = limit - 1;
                            while (head_idx != stop) {
                                // The hasIndex checks keep holes: when only one end of a pair
                                // exists, its value moves to the other end and its own slot is
                                // deleted.
                                if (thisobj.hasIndex(head_idx)) {
                                    long temp = thisobj.getIndex(head_idx);
                                    if (thisobj.hasIndex(tail_idx)) {
                                        thisobj.putIndex(
                                                head_idx, thisobj.getIndex(tail_idx));
                                    } else {
                                        thisobj.deleteIndex(head_idx);
                                    }
                                    thisobj.putIndex(tail_idx, temp);
                                } else if (thisobj.hasIndex(tail_idx)) {
                                    thisobj.putIndex(
                                            head_idx, thisobj.getIndex(tail_idx));
                                    thisobj.deleteIndex(tail_idx);
                                }
                                ++head_idx;
                                --tail_idx;
                            }
                            return Value.makeObjectValue(thisobj);
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.shift, 1, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            ESObject thisobj = Convert.toObject(getParm(0));
                            long len;
                            if ((len = Convert.toUint32(thisobj.getField(Names.length))) == 0) {
                                thisobj.putField(Names.length, Value.ZERO);
                                return Value.UNDEFINED;
                            }
                            // The first element is saved before it is overwritten by the shift.
                            long ret_val = thisobj.getIndex(0);
                            // Moves each index k down to k-1 in ascending order. Any index that is
                            // absent deletes its destination, so holes move along with the data.
                            for (int k = 1; k < len; ++k) {
                                if (thisobj.hasIndex(k)) {
                                    thisobj.putIndex(k - 1, thisobj.getIndex(k));
                                } else {
                                    thisobj.deleteIndex(k - 1);
                                }
                            }
                            // The last slot is deleted because its value now sits one lower. For
                            // example, [a,b,c] returns a and leaves [b,c] with length 2.
                            len -= 1;
                            thisobj.deleteIndex(len);
                            thisobj.putField(Names.length, len);
                            return ret_val;
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.some, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            return some(
                                    global,
                                    Convert.toObject(getParm(0)),
                                    this, getParm(1), getParm(2));
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(42, Names.Array, Names.sort, 2, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            // Maps argument 0 to the receiver and argument 1 to the comparator.
                            return sortArray(
                                    global, Convert.toObject(getParm(0)), getParm(1));
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.slice, 3, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            ESObject thisobj = Convert.toObject(getParm(0));
                            long parm_start = getParm(1);
                            long parm_end = getParm(2);
                            boolean obj_is_array = thisobj instanceof ESArray;
                            long len = Convert.toUint32(thisobj.getField(Names.length));
                            ESArray extract = new ESArray();
                            long slice_start = 0;
                            // The start defaults to 0 and the end to len, and both are clamped
                            // with clampIndex. For example, with len 5, arguments (1,-1) copy
                            // indexes 1 to 3.
                            if (Value.getType(parm_start) != 2) {
                                slice_start = clampIndex(Convert.toInteger(parm_start), len);
                            }
                            long slice_end = len;
                            if (Value.getType(parm_end) != 2) {
                                slice_end = clampIndex(Convert.toInteger(parm_end), len);
                            }
                            long out_pos = 0;
                            for (; slice_start < slice_end; ++slice_start) {
                                // A hole in an ESArray source is skipped, but out_pos still
                                // advances, so the hole keeps its position in the result.
                                if (!(obj_is_array && !thisobj.hasIndex(slice_start))) {
                                    extract.putIndex(
                                            out_pos,
                                            thisobj.getElement(slice_start));
                                }
                                ++out_pos;
                            }
                            // The length is set explicitly so that trailing holes still count. For
                            // example, [1,,3] sliced from 0 has length 3 with index 1 absent.
                            extract.putField(
                                    Names.length, out_pos);
                            return Value.makeObjectValue(extract);
                        }
                    }
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.splice, 3, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            ESObject thisobj = Convert.toObject(getParm(0));
                            int parm_index = 1;
                            ESArray souts = new ESArray();
                            long ret_val = Value.makeObjectValue(souts);
                            boolean obj_is_array = thisobj instanceof ESArray;
                            long len = Convert.toUint32(thisobj.getField(Names.length));
                            // The start is clamped to [0,len], and the removal count is clamped to
                            // [0, len-start]. For example, with len 5, arguments (3,10) remove 2
                            // elements.
                            long start = clampIndex(
                                    Convert.toInteger(getParm(parm_index)), len);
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
                            // Copies the removed range into the result, keeping holes, and sets
                            // the result's length to the count.
                            for (int k = 0; k < count; ++k) {
                                if (!(obj_is_array && !thisobj.hasIndex(k + start))) {
                                    souts.putIndex(k, thisobj.getIndex(k + start));
                                }
                            }
                            souts.putField(
                                    Names.length, Value.makeLongValue(count));
                            // Counts the values to insert: all parameters after the receiver, the
                            // start and the count.
                            int pushcount = getNumParms() - 2 - parm_index;
                            if (pushcount < 0) {
                                pushcount = 0;
                            }
                            // Growing case. The tail [start+count, len) moves right by
                            // pushcount-count, working from the end so that no source is
                            // overwritten before it is read. For example, with len 5, start 1,
                            // count 1 and pushcount 3, indexes 4, 3 and 2 move to 6, 5 and 4.
                            if (pushcount > count) {
                                long pos = len - count;
                                long src_idx = pos + count - 1;
                                long dest_idx = pos + pushcount - 1;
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
                                long dest_idx = pos + pushcount;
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
                            // Writes the inserted values starting at start. They come from
                            // parameter 3 onward.
                            long dest_idx = start;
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
            );
            addHostFunction(
                    new HostFunction(Names.Array, Names.unshift, 1, global) {
                        public final long run(GlobalObject global) throws ThrownValue {
                            // The receiver is argument 0, so the values to prepend number
                            // getNumParms()-1.
                            ESObject thisobj = Convert.toObject(getParm(0));
                            int parm_index = 1;
                            final long len = Convert.toUint32(thisobj.getField(Names.length));
                            final int pushlen = getNumParms() - parm_index;
                            // Shift existing out of the way.
                            long tail_index = len - 1;
                            long head_index = tail_index + pushlen;
                            // Each existing index moves up by pushlen, working from the top down
                            // so that nothing is overwritten before it is read. Holes carry over
                            // as deletions. For example, with len 2 and two new values, index 1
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
                            // Returns the new length. For example, 2 existing elements plus 2
                            // prepended values give 4.
                            long out_len = len + pushlen;
                            thisobj.putField(Names.length, out_len);
                            return Value.makeLongValue(out_len);
                        }
                    }
            );
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /** {@inheritDoc} */
        public final long run(GlobalObject global) throws ThrownValue {
            ESArray array;
            int pushlen;
            // In version 120 a single argument always becomes the one element of the array, even
            // if it is numeric.
            if ((pushlen = getNumParms()) == 1 && global.version == 120) {
                array = new ESArray(1L);
                array.reserveIndexes(1);
                array.putIndex(0L, getParm(0));
            } else {
                if (pushlen <= 1) {
                    // With no argument, the default is Value.ZERO, so Array() gives an empty
                    // array.
                    long item = getParm(0, Value.ZERO);
                    // Values of type code 0 or 9 are taken as a length, and an invalid length
                    // raises an error. Any other single value becomes the array's one element.
                    switch (Value.getType(item)) {
                    case 0:
                    case 9:
                    {
                        long len;
                        if ((len = ESArray.toArrayLength(item)) == -1) {
                            throw ThrownValue.invalidArrayLength(Convert.toString(item));
                        }
                        array = new ESArray(len);
                        break;
                    }
                    default:
                        array = new ESArray(1L);
                        array.reserveIndexes(1);
                        array.putIndex(0L, item);
                        break;
                    }
                } else {
                    // With two or more arguments, each argument becomes an element, in order.
                    array = new ESArray(pushlen);
                    array.reserveIndexes(pushlen);
                    for (int k = 0; k < pushlen; ++k) {
                        array.putIndex(k, getParm(k));
                    }
                }
            }
            return Value.makeObjectValue(array);
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to the type variable is erased, so the checked throwable passes through
            // without a throws clause. The method never returns normally; its return type lets
            // callers write "throw sneakyThrow(...)".
            throw (T) thrown;
        }
    }

    /**
     * Comparator for array sort.
     */
    private static final class SortComparator implements Comparator {
        // Working copy of the main values.
        private long values[];
        // Error state caught during comparison.
        private ThrownValue thrown;
        // Boxed working copy of the values.
        private Long boxed_values[];
        // Argument buffer for the comparison function.
        private long argBuffer[] = Misc.newMixedArray(2);
        // Pseudo-structure for the function call and its parm block.
        private CallSupport.Caller invocation;

        /**
         * Creates an instance with the given function to call for comparison.
         * @param global the global object.
         * @param f the function to call, or null to compare as strings.
         * @param values the values to sort.
         * @throws ThrownValue
         */
        SortComparator(final GlobalObject global, final ESFunction f, final long[] values)
                        throws ThrownValue {
            // This is the same array the caller passes in; unboxValues later overwrites it with
            // the sorted order.
            this.values = values;
            // When there is a comparison function, argBuffer is bound once here, with a null this
            // and a null context. compare then only refills the two slots before each call.
            // Without a function, invocation stays null and compare falls back to comparing
            // strings.
            if (f != null) {
                invocation = new CallSupport.Caller(f, global);
                invocation.setup(null, argBuffer, null);
            }
        }

        /**
         * Release the call invocation.
         */
        final void release() {
            // The Caller exists only when a comparison function was given.
            if (invocation != null) {
                invocation.fini();
            }
        }

        /**
         * Boxes the primitive values for sorting.
         * @return the boxed array of values to sort.
         */
        final Long[] boxValues() {
            // Arrays.sort with a Comparator needs objects, so each long is boxed once before
            // sorting.
            boxed_values = new Long[values.length];
            for (int i = values.length - 1; i >= 0; --i) {
                boxed_values[i] = new Long(values[i]);
            }
            return boxed_values;
        }

        /**
         * Retrieves the thrown value.
         * @return the thrown value object.
         */
        final ThrownValue getThrownValue() {
            return thrown;
        }

        /**
         * Unboxes the sorted values into position for re-insertion into the
         * script.
         * @return the unboxed array of sorted values.
         */
        final long[] unboxValues() {
            // Must run after boxValues and the sort. It overwrites values in place with the sorted
            // order.
            for (int i = boxed_values.length - 1; i >= 0; --i) {
                values[i] = boxed_values[i].longValue();
            }
            return values;
        }

        // This is to ensure the argument buffer is freed.
        /** {@inheritDoc}*/
        public final void finalize() {
            // Frees the mixed argument buffer when the comparator is collected.
            Misc.freeMixedArray(argBuffer);
        }

        // Comparator interface.

        /** {@inheritDoc}*/
        public final int compare(Object obj_entry1, Object obj_entry2) {
            long entry1 = ((Long) obj_entry1).longValue();
            long entry2 = ((Long) obj_entry2).longValue();
            // Sets the order: Value.DEFAULT after everything, then values of type code 2, then all
            // other values by string or by function. For example, [DEFAULT, x, type 2] sorts to
            // [x, type 2, DEFAULT].
            if (entry1 == Value.DEFAULT) {
                return entry2 == Value.DEFAULT ? 0 : 1;
            } else if (entry2 == Value.DEFAULT) {
                return -1;
            } else if (Value.getType(entry1) == 2) {
                return Value.getType(entry2) == 2 ? 0 : 1;
            } else if (Value.getType(entry2) == 2) {
                return -1;
            } else {
                try {
                    if (invocation == null) {
                        // String comparison orders by UTF-16 code units, so 10 sorts before 9
                        // because "10" is less than "9".
                        return Convert.toString(entry1).compareTo(
                                Convert.toString(entry2));
                    }
                    argBuffer[0] = entry1;
                    argBuffer[1] = entry2;
                    long diff;
                    // A result of type code 0 is cast straight to int. Any other result is
                    // converted to a double and reduced to its sign, and NaN gives 0 because both
                    // tests are false.
                    if (Value.getType(
                            diff = invocation.invoke()) ==
                            0) {
                        return (int) diff;
                    } else {
                        double result = Convert.toDouble(diff);
                        return result < 0 ? -1 : result > 0 ? 1 : 0;
                    }
                } catch (ThrownValue e) {
                    // A checked ThrownValue cannot pass through Comparator.compare. It is stored
                    // and an unchecked ComparatorAbort is raised, which sortArray catches and
                    // turns back into the stored value.
                    thrown = e;
                    throw new ComparatorAbort();
                }
            }
        }
    }

    /**
     * An unchecked marker used only to unwind Arrays.sort; it carries no data of its own.
     */
    static final class ComparatorAbort extends RuntimeException {
    }
}
