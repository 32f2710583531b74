package net.rim.ecmascript.runtime;

import java.util.Arrays;
import java.util.Comparator;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.ESObjectCache;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * Prototype of array objects
 */

final class ArrayPrototype extends ESArray {

    /**
     * Unchecked carrier that lets compare() leave Arrays.sort, since Comparator.compare cannot
     * throw the checked ThrownValue; the real ThrownValue is kept by SortComparator and rethrown
     * by sortValues.
     */
    static final class SortAbort extends RuntimeException {
    }

    /*
     * Private helper functions
     */

    private static long filterElements(final GlobalObject globalObject,
            final ESObject target,
            final HostFunction host,
            final long callback,
            final long thisArg) throws ThrownValue {

        // skipHoles is true just for ESArray targets: their indices with no own property are
        // skipped, while any other object has every index from 0 to length-1 visited.
        final boolean skipHoles = (target instanceof ESArray);

        // Length is read once before the loop, so elements the callback adds past it are not
        // visited.
        final long length = Convert.toUint32(target.getField(Names.length));

        /* If the callback is not a function, throw. */

        final ESFunction callbackF;

        // The callback is checked before the Caller is built, so this error path needs no fini.
        if ((callbackF = Value.checkIfFunctionValue(callback)) == null) {
            throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(callback));
        }

        /* Get the explicit this arg as an object, if it is one. */

        final ESObject explicitThisArg = Value.checkIfObjectValue(thisArg);

        // From here on every exit, including an exception from the callback, must pass through the
        // finally so fini runs once.
        final CallSupport.Caller cback =
                    new CallSupport.Caller(callbackF, globalObject);

        try {

            /* Construct the argument array for the callback. */

            final long[] argArray = Misc.newMixedArray(3);

            // The third argument is me:

            argArray[2] = Value.makeObjectValue(target);

            /* Initialize the callback's caller object. */

            cback.setup(explicitThisArg, argArray, host.getContext());

            /*
             * Loop through all the elements of the object, in order from left
             * to right.  For each item process with the function
             */

            final ESArray results = new ESArray();

            for (int i = 0; i < length; i++) {

                /*
                 * If we're dealing with an array, we must make sure the
                 * property is set before calling the callback function
                 */

                if ((!skipHoles) || target.hasOwnIndex(i)) {

                    /*
                     * Construct our arguments.  The element is first,
                     * followed by its index; the object itself is third.
                     */

                    argArray[0] = target.getIndex(i);
                    // argArray is reused for every call; slots 0 and 1 are overwritten each pass
                    // while slot 2 keeps the target.
                    argArray[1] = Value.makeIntegerValue(i);

                    final long retVal = cback.invoke();

                    // truthy - put on results list

                    if (Convert.toBoolean(retVal)) {
                       // The value appended is the one read before the call, so a callback that
                       // rewrites the element still gets the old value kept.
                       results.append(argArray[0]);
                    }
                }
            }
            // The result is a new array filled by append; it is empty when length is 0 or no
            // element passes.
            return (Value.makeObjectValue(results));
        } finally {
            cback.fini();
        }
    }

    /**
     * Stops at the first element whose callback result converts to false and returns false; an
     * empty or all-hole target gives true.
     */
    private static long testEvery(final GlobalObject globalObject,
                                     final ESObject target,
                                     final HostFunction host,
                                     final long callback,
                                     final long thisArg) throws ThrownValue {

        final boolean skipHoles = (target instanceof ESArray);

        final long length = Convert.toUint32(target.getField(Names.length));

        /* If the callback is not a function, throw. */

        final ESFunction callbackF;

        if ((callbackF = Value.checkIfFunctionValue(callback)) == null) {
            throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(callback));
        }

        /* Get the explicit this arg as an object, if it is one. */

        final ESObject explicitThisArg = Value.checkIfObjectValue(thisArg);

        final CallSupport.Caller cback =
                    new CallSupport.Caller(callbackF, globalObject);

        try {

            /* Construct the argument array for the callback. */

            final long[] argArray = Misc.newMixedArray(3);

            /* The last arg is me */
            argArray[2] = Value.makeObjectValue(target);

            /* Initialize the callback's caller object. */

            cback.setup(explicitThisArg, argArray, host.getContext());

            /*
             * Loop through all the elements of the object, in order from left
             * to right.  For each item process with the function
             */

            for (int i = 0; i < length; i++) {

                /*
                 * If we're dealing with an array, we must make sure the
                 * property is set before calling the callback function
                 */

                if ((!skipHoles) || target.hasOwnIndex(i)) {

                    /*
                     * Construct our arguments.  The element is first,
                     * followed by its index; the object itself is third.
                     */

                    argArray[0] = target.getIndex(i);
                    argArray[1] = Value.makeIntegerValue(i);

                    // This early return still runs fini through the finally.
                    if (!Convert.toBoolean(cback.invoke())) {
                        return Value.makeBooleanValue(false);
                    }
                }
            }

            return Value.makeBooleanValue(true);

        } finally {
            cback.fini();
        }
    }

    /**
     * The callback results are ignored; the caller always gets Value.DEFAULT back.
     */
    private static long forEachElement(final GlobalObject globalObject,
            final ESObject target,
            final HostFunction host,
            final long callback,
            final long thisArg) throws ThrownValue {

        final boolean skipHoles = (target instanceof ESArray);

        final long length = Convert.toUint32(target.getField(Names.length));

        /* If the callback is not a function, throw. */

        final ESFunction callbackF;

        if ((callbackF = Value.checkIfFunctionValue(callback)) == null) {
            throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(callback));
        }

        /* Get the explicit this arg as an object, if it is one. */

        final ESObject explicitThisArg =
            Value.checkIfObjectValue(thisArg);

        final CallSupport.Caller cback =
            new CallSupport.Caller(callbackF, globalObject);

        try {

            /* Construct the argument array for the callback. */

            final long[] argArray = Misc.newMixedArray(3);

            /* The last arg is me */
            argArray[2] = Value.makeObjectValue(target);

            /* Initialize the callback's caller object. */

            cback.setup(explicitThisArg, argArray, host.getContext());

            /*
             * Loop through all the elements of the object, in order from left
             * to right.  For each item process with the function
             */

            for (int i = 0; i < length; i++) {

                /*
                 * If we're dealing with an array, we must make sure the
                 * property is set before calling the callback function
                 */

                if ((!skipHoles) || target.hasOwnIndex(i)) {

                    /*
                     * Construct our arguments.  The element is first,
                     * followed by its index; the object itself is third.
                     */

                    argArray[0] = target.getIndex(i);
                    argArray[1] = Value.makeIntegerValue(i);

                    cback.invoke();
                }
            }
            return (Value.DEFAULT);
        } finally {
            cback.fini();
        }
    }

    /**
     * The result is created with the source length, so skipped holes stay absent at the same
     * positions in the mapped array.
     */
    private static long mapElements(final GlobalObject globalObject,
                                   final ESObject target,
                                   final HostFunction host,
                                   final long callback,
                                   final long thisArg) throws ThrownValue {

        final boolean skipHoles = (target instanceof ESArray);

        final long length = Convert.toUint32(target.getField(Names.length));

        /* If the callback is not a function, throw. */

        final ESFunction callbackF;

        if ((callbackF = Value.checkIfFunctionValue(callback)) == null) {
            throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(callback));
        }

        /* Get the explicit this arg as an object, if it is one. */

        final ESObject explicitThisArg = Value.checkIfObjectValue(thisArg);
        
        final CallSupport.Caller cback =
                    new CallSupport.Caller(callbackF, globalObject);

        try {

            /* Construct the argument array for the callback. */

            final long[] argArray = Misc.newMixedArray(3);


            /* The last arg is me */
            argArray[2] = Value.makeObjectValue(target);

            /* Initialize the callback's caller object. */

            cback.setup(explicitThisArg, argArray, host.getContext());

            /*
             * Loop through all the elements of the object, in order from left
             * to right.  For each item process with the function
             */

            final ESObject mappedObject = new ESArray(length);

            for (int i = 0; i < length; i++) {

                /*
                 * If we're dealing with an array, we must make sure the
                 * property is there before calling the callback function
                 */

                if ((!skipHoles) || target.hasOwnIndex(i)) {

                    /*
                     * Construct our arguments.  The element is first,
                     * followed by its index; the object itself is third.
                     */

                    argArray[0] = target.getIndex(i);
                    argArray[1] = Value.makeIntegerValue(i);

                    // Each result is stored at the source index i, not appended, so positions line
                    // up with the source.
                    mappedObject.putIndex(i, cback.invoke());
                }
            }
            return (Value.makeObjectValue(mappedObject));
        } finally {
            cback.fini();
        }
    }

    /**
     * Stops at the first element whose callback result converts to true and returns true; an empty
     * target gives false.
     */
    private static long testSome(final GlobalObject globalObject,
                                final ESObject target,
                                final HostFunction host,
                                final long callback,
                                final long thisArg) throws ThrownValue {

        final boolean skipHoles = (target instanceof ESArray);

        final long length = Convert.toUint32(target.getField(Names.length));

        /* If the callback is not a function, throw. */

        final ESFunction callbackF;

        if ((callbackF = Value.checkIfFunctionValue(callback)) == null) {
            throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                    Convert.toString(callback));
        }

        /* Get the explicit this arg as an object, if it is one. */

        final ESObject explicitThisArg =
            Value.checkIfObjectValue(thisArg);

        final CallSupport.Caller cback =
            new CallSupport.Caller(callbackF, globalObject);

        try {

            /* Construct the argument array for the callback. */

            final long[] argArray = Misc.newMixedArray(3);

            /* The last arg is me */
            argArray[2] = Value.makeObjectValue(target);

            /* Initialize the callback's caller object. */

            cback.setup(explicitThisArg, argArray, host.getContext());

            /*
             * Loop through all the elements of the object, in order from left
             * to right.  For each item process with the function
             */

            for (int i = 0; i < length; i++) {

                /*
                 * If we're dealing with an array, we must make sure the
                 * property is set before calling the callback function
                 */

                if ((!skipHoles) || target.hasOwnIndex(i)) {

                    /*
                     * Construct our arguments.  The element is first,
                     * followed by its index; the object itself is third.
                     */

                    argArray[0] = target.getIndex(i);
                    argArray[1] = Value.makeIntegerValue(i);

                    if (Convert.toBoolean(cback.invoke())) {
                         return Value.makeBooleanValue(true);
                    }
                }
            }
            return Value.makeBooleanValue(false);
        } finally {
            cback.fini();
        }
    }

    private static long sortValues(final GlobalObject globalObject,
                                  final ESObject target,
                                  final long compare) throws ThrownValue {
        long values[];
        // Sorting happens just when a value array with at least two entries is available;
        // otherwise the target comes back unchanged.
        if (((values = target.getIndexedValues()) != null) &&
            (values.length >= 2)) {
            // A compare argument that is not a function yields null here, and the comparator then
            // falls back to string order.
            final ESFunction function =
                Value.checkIfFunctionValue(compare);
            final SortComparator c =
                new SortComparator(globalObject, function, values);
            try {
                // The sort runs over boxed copies; values is rewritten from them by unboxValues
                // after the sort completes.
                Arrays.sort(c.boxValues(), c);
            } catch (final SortAbort e) {
                // SortAbort carries no data; the script exception is the ThrownValue saved inside
                // compare.
                throw c.getThrownValue();
            } finally {
                // fini runs on both a normal finish and an abort.
                c.fini();
            }
            values = c.unboxValues();
            ESObject current = target;
            for (int i = 0; i < values.length; i++) {
                // Value.DEFAULT entries are sorted to the end and become deleted indexes there
                // instead of stored values.
                if (values[i] == Value.DEFAULT) {
                    current.deleteIndex(i);
                } else {
                    current.putIndex(i, values[i]);
                }
            }
        }
        return (Value.makeObjectValue(target));
    }

    /* Standard JavaScript comparison class */

    private static final class SortComparator implements Comparator {
        /**
         * callback stays null when no compare function was given; compare then orders by string
         * form.
         */
        private CallSupport.Caller callback;
        private Long boxedValues[];
        private long values[];
        /**
         * One argument array serves every comparison; its two slots are overwritten per call and
         * it is freed in finalize.
         */
        private long argArray[] = Misc.newMixedArray(2);
        private ThrownValue thrownValue;

        SortComparator(final GlobalObject globalObject,
                       final ESFunction f,  final long values[])
            throws ThrownValue {
            this.values = values;
            if (f != null) {
                callback = new CallSupport.Caller(f, globalObject);
                // The compare function is called with a null this and a null context.
                callback.setup(null, argArray, null);
            }
        }

        final void fini() {
            if (callback != null) callback.fini();
        }

        /**
         * The boxed copy is kept in boxedValues so unboxValues can copy the sorted order back.
         */
        final Long[] boxValues() {
            boxedValues = new Long[values.length];
            for (int i = values.length - 1; i >= 0; --i) {
                boxedValues[i] = new Long(values[i]);
            }
            return boxedValues;
        }

        public final void finalize() {
            Misc.freeMixedArray(argArray);
        }

        /**
         * Order: ordinary values first, then type-2 values, then Value.DEFAULT entries. Example:
         * [DEFAULT, "b", type-2 value, "a"] sorts to ["a", "b", type-2 value, DEFAULT].
         */
        public final int compare(final Object o1, final Object o2) {
            final long v1 = ((Long)o1).longValue();
            final long v2 = ((Long)o2).longValue();
            if (v1 == Value.DEFAULT) {
                return (v2 == Value.DEFAULT) ? 0 : +1;
            } else if (v2 == Value.DEFAULT) {
                return -1;
            } else if (Value.getType(v1) == 2) {
                return (Value.getType(v2) == 2) ? 0 : +1;
            } else if (Value.getType(v2) == 2) {
                return -1;
            }

            try {
                long diff;
                if (callback == null) {
                    // String.compareTo orders by UTF-16 code units, so "10" sorts before "9".
                    return Convert.toString(v1).compareTo(
                            Convert.toString(v2));
                } else {
                    argArray[0] = v1;
                    argArray[1] = v2;
                    diff = callback.invoke();
                    if (Value.getType(diff) == 0) {
                        return (int)diff;
                    } else {
                        final double result = Convert.toDouble(diff);
                        return (result < 0.) ? -1 : ((result > 0.) ? +1 : 0);
                    }
                }
            } catch (final ThrownValue t) {
                // The checked ThrownValue is saved and replaced by SortAbort so it can cross
                // Arrays.sort.
                thrownValue = t;
                throw new SortAbort();
            }
        }

        final ThrownValue getThrownValue() {
            return thrownValue;
        }

        /**
         * Writes back into the same array obtained from getIndexedValues.
         */
        final long[] unboxValues() {
            for (int i = boxedValues.length - 1; i >= 0; --i) {
                values[i] = boxedValues[i].longValue();
            }
            return values;
        }
    }

    /* inner class for join and toString */

    static class JoinFunction extends HostFunction {

        JoinFunction(final int numParms,
                     final GlobalObject globalObject) {
            super(Names.Array, Names.join, numParms, globalObject);
        }

        JoinFunction(final GlobalObject globalObject) {
            this(1, globalObject);
        }

        /**
         * The name check is a reference comparison, so locale conversion applies only when the
         * name is the Names.toLocaleString instance itself.
         */
        public long run(final GlobalObject globalObject) throws ThrownValue {
            return ArrayPrototype.join(globalObject,
                                       this.getThis(),
                                       this.getParm(0),
                                       this.getName() == Names.toLocaleString);
        }
    }

    static final class ArrayToStringFunction extends JoinFunction {

        ArrayToStringFunction(final String name,
                              final GlobalObject globalObject) {
            super(0, globalObject);
            // _name is set after super so getName reports the given name; join then uses locale
            // conversion when that is Names.toLocaleString.
            this._name = name;
        }

        public final long run(final GlobalObject globalObject)
            throws ThrownValue {

            // toString is valid only on ESArray receivers; anything else throws.
            if (!(this.getThis() instanceof ESArray)) {
                throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis),
                    Names.toString);
            }
            // Version 120 gives a bracketed list with ", " between slots, holes and type-2 values
            // left blank. Example: length 3 holding 1, hole, 3 gives "[1, , 3]"; length 2 holding
            // 1, hole gives "[1, , ]".
            if (globalObject.version == 120) {
                final ESObject object = this.getThis();
                final long length =
                    Convert.toUint32(this.getThis().getField(Names.length));
                final String separator = ", ";
                final ESObjectCache cache = ESObjectCache.getInstance();
                final StringBuffer buffer = cache.getStringBuffer(
                    Misc.separatedArraySize(length, separator.length()));
                buffer.append('[');

                /* separator exists if prior one existed */

                boolean separatorPending = false;

                for (long i = 0; i < length; ++i) {
                    if (i > 0) {
                        buffer.append(separator);
                        // Abort is polled every 4096 elements (low 12 bits zero); an aborted
                        // result is cut short but still closed with ']'.
                        if (((i & 0xfffL) == 0) && (globalObject.abortRequested)) {
                            break;
                        }
                    }
                    if (!object.hasOwnIndex(i)) {
                        separatorPending = true;
                    } else if (Value.getType(object.getIndex(i)) == 2) {
                        separatorPending = true;
                    } else {
                        separatorPending = false;
                        buffer.append(
                            Convert.toElementString(object.getIndex(i), false));
                    }
                }

                /* if last entries were skipped, must still use separator */

                if (separatorPending) {
                    buffer.append(separator);
                }
                buffer.append(']');
                final long rc = Value.makeStringValue(buffer.toString());
                cache.recycleStringBuffer(buffer);
                return rc;
            } else {
                return super.run(globalObject);
            }
        }
    }

    /* inner class for ArrayConstructor */

    static final class ArrayConstructor extends Constructor {

        ArrayConstructor(final GlobalObject globalObject) {

            // Registers generic forms on the constructor itself: the target array is parm 0, so
            // each delegate reads its own arguments from parm 1 on.
            super(44, Names.Array,
                  globalObject.arrayPrototype, 1, globalObject);

            /* Add the other methods */

            try {
            // argIndex 1 because parm 0 is the target being concatenated onto.
            this.addHostFunction(
                new HostFunction(Names.Array, Names.concat, 2, globalObject) {

                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {

                        /*
                         * concat an array to us.  If our target is not an
                         * array, then we should just add that to us.
                         */

                        return ArrayPrototype.concat(
                            Convert.toObject(this.getParm(0)), this, 1);

                    }
                }
            );
   
            this.addHostFunction(
                new HostFunction(Names.Array, Names.every, 2, globalObject) {
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {

                        /*
                         * check every element in the list to make sure they
                         * pass a test
                         */

                        return ArrayPrototype.every(globalObject,  
                            Convert.toObject(this.getParm(0)), 
                            this, this.getParm(1), this.getParm(2));
                    }
                }
            );
   
            this.addHostFunction(
                new HostFunction(Names.Array, Names.filter, 2, globalObject) {
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {

                        /*
                         * filter elements of list and put those into a set
                         * which is then returned
                         */

                        return ArrayPrototype.filter(globalObject,  
                            Convert.toObject(this.getParm(0)), 
                            this, this.getParm(1), this.getParm(2));
                    }
                }
            );
   
            this.addHostFunction(
                new HostFunction(Names.Array, Names.forEach, 2, globalObject) {
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
                       
                        /*
                         * check every element in the list to make a call
                         * against it
                         */
                            
                        return ArrayPrototype.forEach(globalObject,  
                            Convert.toObject(this.getParm(0)), 
                            this, this.getParm(1), this.getParm(2));
                    }
                }
            );
                    
            this.addHostFunction(
                new HostFunction(Names.Array, Names.indexOf, 2, globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
   
                        /* get the target index of an object in the list */

                        return ArrayPrototype.indexOf(
                            Convert.toObject(this.getParm(0)),
                            this.getParm(1), this.getParm(2));
                    }
                }
            );
   
            this.addHostFunction(
                new HostFunction(Names.Array, Names.join, 2, globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {

                        /* join the elements of a list with a string */

                        return ArrayPrototype.join(globalObject,
                                            Convert.toObject(this.getParm(0)),
                                            this.getParm(1), false);
                    }   
                }
            );
   
            this.addHostFunction(
                new HostFunction(  Names.Array, Names.lastIndexOf, 2, 
                                    globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
   
                        /* get the target index of an object in the list */
   
                        return ArrayPrototype.lastIndexOf(
                                Convert.toObject(this.getParm(0)),
                                this.getParm(1), this.getParm(2));
                    }   
                }   
            );

            this.addHostFunction(
                new HostFunction(Names.Array, Names.map, 2, globalObject) {
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {

                        /*
                         * map this list of values across a function to produce  
                         * a new list of elements to be returned
                         */

                        return ArrayPrototype.map(globalObject,  
                            Convert.toObject(this.getParm(0)), 
                            this, this.getParm(1), this.getParm(2));
                    }
                }
            );

            this.addHostFunction(
                new HostFunction(Names.Array, Names.pop, 1, globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
                        /* Remove the last element of the array */
                        return ArrayPrototype.pop(
                            Convert.toObject(this.getParm(0)));
                    }   
                }   
            );

            this.addHostFunction(
                new HostFunction(
                    33, Names.Array, Names.push, 2, globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
   
                        /* Add an element to the end of the list. */
                        return ArrayPrototype.push(
                            Convert.toObject(this.getParm(0)), globalObject,  
                                this, 1);
                    }   
                }   
            );   

            this.addHostFunction(
                new HostFunction( Names.Array, Names.reverse, 1,
                                    globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
                        /* Reverse the order of elements in a list */
                        return ArrayPrototype.reverse(
                            Convert.toObject(this.getParm(0)));
                    }   
                }   
            );
   
            this.addHostFunction(
                new HostFunction(Names.Array, Names.shift, 1, globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
                        /* Remove the first element of the array */
                        return ArrayPrototype.shift(
                            Convert.toObject(this.getParm(0)));
                    }   
                }   
            );   

            this.addHostFunction(
                new HostFunction(Names.Array, Names.some, 2, globalObject) {

                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {

                        /*
                         * check elements for to true over a function
                         * until one of them is true
                         */

                        return ArrayPrototype.some(globalObject,  
                            Convert.toObject(this.getParm(0)), 
                            this, this.getParm(1), this.getParm(2));
                    }
                }
            );

            this.addHostFunction(
                new HostFunction( 
                    42, Names.Array, Names.sort, 2, globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
                        /* put array elements in order */
                        return ArrayPrototype.sort(globalObject,
                            Convert.toObject(this.getParm(0)), 
                            this.getParm(1));
                    }   
                }   
            );

            this.addHostFunction(
                new HostFunction( Names.Array, Names.slice, 3, globalObject) {
   
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
                        /* slice elements of list and put those into a set */
                        return ArrayPrototype.slice(
                            Convert.toObject(this.getParm(0)), 
                            this.getParm(1), this.getParm(2));
                    }   
                }   
            );

            this.addHostFunction(
                new HostFunction( Names.Array, Names.splice, 3, globalObject) {

                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {

                        /* splice elements of list into another list */

                        return ArrayPrototype.splice(
                            Convert.toObject(this.getParm(0)), globalObject, 
                            this, 1);
                    }
                }
            );

            this.addHostFunction(
                new HostFunction( 
                    Names.Array, Names.unshift, 1, globalObject) {
                    public final long run(final GlobalObject globalObject)
                        throws ThrownValue {
                        /* Add elements to the front of the list */
                        return ArrayPrototype.unshift(
                            Convert.toObject(this.getParm(0)), this, 1);
                    }
                }
            );
            } catch (final Throwable undeclared) {
                // Any Throwable from registration, checked ThrownValue included, is rethrown
                // unchanged.
                throw sneakyThrow(undeclared);
            }

        }

        public final long run(final GlobalObject globalObject)
            throws ThrownValue {

            /* Create a new Array based on the number of arguments */

            final int parmCount = this.getNumParms();

            final ESObject array;

            // In version 120 a single argument is stored as the sole element, even when it is a
            // number.
            if (parmCount == 1 &&
                (globalObject.version == 120)) {
                array = new ESArray(1);
                array.reserveIndexes(1);
                array.putIndex(0L, this.getParm(0));
            } else if (parmCount > 1) {
                array = new ESArray(parmCount);
                array.reserveIndexes(parmCount);
                for (int i = 0; i < parmCount; ++i) {
                    array.putIndex(i, this.getParm(i));
                }
            } else {

                // With no argument the Value.ZERO default gives an empty array of length 0.
                final long valueJSV =
                    this.getParm(0, Value.ZERO);
                switch (Value.getType(valueJSV)) {
                    case 0:
                    case 9:
                        final long length;
                        // Types 0 and 9 give a length; toArrayLength returns -1 for a value that
                        // is not a valid length, which throws.
                        if ((length = ESObject.toArrayLength(valueJSV)) ==
                            -1) {
                            throw ThrownValue.invalidArrayLength(
                                Convert.toString(valueJSV));
                        }
                        array = new ESArray(length);
                        break;
                    // A single argument of any other type becomes the sole element, so Array(x)
                    // gives [x].
                    default:
                        array = new ESArray(1);
                        array.reserveIndexes(1);
                        array.putIndex(0L, valueJSV);
                        break;
                }
            }
            return Value.makeObjectValue(array);
        }

        /* Rethrows a throwable unchanged without declaring it */

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(
                final Throwable thrown) throws T {
            // The unchecked cast is erased, so the original throwable propagates as is; the
            // RuntimeException return type lets callers write "throw sneakyThrow(...)".
            throw (T) thrown;
        }
    }

    /* Clamps a relative index into the range 0..length */

    private static long resolveIndex(final long index, final long length) {
        // Negative indexes count from the end and the result is clamped to 0..length. For length
        // 5: -2 gives 3, -9 gives 0, 7 gives 5, 2 gives 2.
        if (index < 0) {
            if (index + length < 0) {
                return 0;
            } else {
                return (index + length);
            }
        } else if (index > length) {
            return length;
        }
        return index;
    }

    /**
        concat
    */
    static long concat(final ESObject thisInstance,
                                 final HostFunction host,
                                 int argIndex // 0 to start
                               ) throws ThrownValue {

        final int parms = host.getNumParms();

        ESArray answer = new ESArray();

        /*
         * loop through our 'this' value and then all the arguments to the
         * method, starting at argIndex.
         */

        long value = Value.makeObjectValue(thisInstance);

        ESObject valueObject;
        
        // The this value is handled before any argument; the break after it means argIndex ==
        // parms adds nothing else.
        for (;;) {
            // Only array values are spread; other objects and primitives are appended whole.
            if ((valueObject = Value.checkIfArrayValue(value)) != null) {
            
                /* array object has its own elements spread into the result */
                
                final long length = valueObject.getArrayLength();
                for (long ix = 0L; ix < length;
                     ix += 1L) {
                    // A hole stays a hole: a source holding 1, hole, 3 adds three elements.
                    if (valueObject.hasOwnIndex(ix)) {
                        answer.append(valueObject.getIndex(ix));
                    } else
                        answer.putField(Names.length,
                                Value.makeDoubleValue(answer.getArrayLength() + 1));
                }
            } else {
                /*
                 * non-array object goes on list as is
                 */
                answer.append(value);
            }
            if (argIndex == parms) break;
            value = host.getParm(argIndex++);
        }
        return Value.makeObjectValue(answer);
    }

    /**
        every
    */

    static long every(     final GlobalObject globalObject,
                                final ESObject thisInstance,
                                final HostFunction host,
                                final long callback,
                                final long funcThis) throws ThrownValue {
        return testEvery(globalObject,
            thisInstance, host, callback, funcThis);
    }

    /**
        filter
    */

    static long filter(    final GlobalObject globalObject,
                                final ESObject thisInstance,
                                final HostFunction host,
                                final long callback,
                                final long funcThis) throws ThrownValue {
        return filterElements(globalObject,
            thisInstance, host, callback, funcThis);
    }

    /**
        forEach
    */

    static long forEach(   final GlobalObject globalObject,
                                final ESObject thisInstance,
                                final HostFunction host,
                                final long callback,
                                final long funcThis) throws ThrownValue {
        return forEachElement(globalObject,
            thisInstance, host, callback, funcThis);
    }

    /**
        indexOf
    */

    static long indexOf(   final ESObject thisInstance,
                                final long thing, final long fromIndex)
        throws ThrownValue {

        final long length = Convert.toUint32(
            thisInstance.getField(Names.length));

        int start;

        // A type-2 fromIndex starts the search at 0.
        if (Value.getType(fromIndex) == 2) {
            start = 0;
        } else {
            start = Convert.toInteger(fromIndex);
        }
        // A negative start counts from the end and is floored at 0: for length 5, -2 gives 3 and
        // -9 gives 0.
        if (start < 0) {
            start = (int)(start + length);
        }
        if (start < 0) {
            start = 0; 
        }

        /* search forward for a strictly equal element */

        for (int i = start; i < length; i++) {
            if (Expr.stricteq(thisInstance.getIndex(i), thing)) {
                return Value.makeIntegerValue(i);
            }
        }
        return Value.makeIntegerValue(-1);
    }

    /** join */

    static long join(  final GlobalObject globalObject,
                                 final ESObject array,
                                 final long separator,
                                 final boolean toLocal)
        throws ThrownValue {

        long string;

        final long length = Convert.toUint32(array.getField(Names.length));

        final String separatorString;
        // A type-2 separator falls back to ","; e.g. "a","b" with "-" gives "a-b".
        if (Value.getType(separator) == 2) {
            separatorString = ",";
        } else {
            separatorString = Convert.toString(separator);
        }
        final ESObjectCache cache = ESObjectCache.getInstance();
        final StringBuffer buffer = cache.getStringBuffer(
            Misc.separatedArraySize(length, separatorString.length()));

        /* do the first converting */

        if (length != 0) {
            buffer.append(Convert.toElementString(
                array.getIndex(0), toLocal));
            for (long currIndex = 1; currIndex < length;
                 ++currIndex) {

                /* now do the rest of them */

                buffer.append(separatorString);
                buffer.append(Convert.toElementString(
                    array.getIndex(currIndex), toLocal));
                // Abort is polled every 4096 elements; an aborted join returns the text built so
                // far.
                if (((currIndex & 0xfffL) == 0) &&
                        (globalObject.abortRequested)) {
                    break;
                }
            }
        }
        string = Value.makeStringValue(buffer.toString());
        cache.recycleStringBuffer(buffer);
        return string;
    }

    /** lastIndexOf */

    static long lastIndexOf(final ESObject array,
                                  final long thing,
                                  final long fromIndex)
        throws ThrownValue {


        int length;

        int backwardIndex =
            (length = Convert.toInt32(array.getField(Names.length))) - 1;

        // Without a type-2 fromIndex the search starts at the last element.
        if (Value.getType(fromIndex) != 2) {
            backwardIndex = Convert.toInteger(fromIndex);
        }

        // Start is clamped to length-1 and a negative start counts from the end once: for length
        // 5, 9 gives 4, -2 gives 3, and -7 stays negative so -1 is returned.
        if (backwardIndex >= length) {
            backwardIndex = length - 1;
        }
        if (backwardIndex < 0) {
            backwardIndex += length;
        }

        /*
         * Loop through all the elements of the object, in order from right to
         * left until the element is found. 
         */

        for (long i = backwardIndex; i >= 0; i--) {
            if (Expr.stricteq(array.getIndex(i), thing)) {
                return Value.makeIntegerValue((int) i);
            }
        }

        return Value.makeIntegerValue(-1);
    }

    /**
        map
    */

    static long map(   final GlobalObject globalObject, 
                                final ESObject thisInstance,
                                final HostFunction host,
                                final long callback,
                                final long funcThis) throws ThrownValue {
        return mapElements(globalObject,
            thisInstance, host, callback, funcThis);
    }

    /**
        pop
    */

    static long pop(  final ESObject thisInstance) throws
        ThrownValue {

        final long length = Convert.toUint32(
            thisInstance.getField(Names.length));

        // An empty object gets length written as 0 and returns undefined.
        if (length == 0) {
            thisInstance.putField(Names.length, Value.ZERO);
            return Value.UNDEFINED;
        }

        /*
         *  - get entry at ix = (length) -1.
         *  - delete that entry
         */

        final long index = Value.makeLongValue(length - 1);
        // The element is read before it is deleted, and length then drops to its index: length 3
        // returns index 2 and leaves length 2.
        final long rc = thisInstance.getElement(index);
        thisInstance.deleteElement(index);

        /* And we need to update length. */

        thisInstance.putField(Names.length, index);

        return rc;
    }

    /**
        push
    */

    static long push( final ESObject thisInstance,
                                final GlobalObject globalObject,
                                final HostFunction host, int argIndex )
        throws ThrownValue  {

        // Each argument is stored at the current length, which then grows by one: length 2 with
        // two arguments ends at 4.
        long length = Convert.toUint32(
            thisInstance.getField(Names.length));

        /* while we have item on our list, add 'em. */

        final int parmCount = host.getNumParms();
        long value = Value.UNDEFINED;

        for (int i = argIndex; i < parmCount; i++) {
            value = host.getParm(i);
            thisInstance.putIndex(length, value);
            ++length;
        }
        final long rc = Value.makeLongValue(length);
        // Length is written here just for non-ESArray objects.
        if (!(thisInstance instanceof ESArray)) {
            thisInstance.putField(Names.length, rc);
        }
        // Version 120 returns the last value pushed (undefined when none); other versions return
        // the new length.
        return (globalObject.version == 120) ? value : rc;
    }

    /**
        reverse
    */ 


    static long reverse(  final ESObject thisInstance) throws ThrownValue {
 
        final long length = Convert.toUint32(
            thisInstance.getField(Names.length));
        // Pairs from both ends swap until pivotPoint: length 5 swaps (0,4) and (1,3) and leaves 2
        // alone; length 0 or 1 does nothing.
        final long pivotPoint = Arithmetic.floorDivide(length, 2);

        /* Loop through elements of list */
        for (long l = 0L, r = length - 1; l != pivotPoint;
             ++l, --r) {
            // When just one side of a pair exists, it moves across and the other slot is deleted,
            // so holes move with the swap.
            if (thisInstance.hasIndex(l)) {
                final long tmp = thisInstance.getIndex(l);
                if (thisInstance.hasIndex(r)) {
                    thisInstance.putIndex(l,
                        thisInstance.getIndex(r));
                } else {
                    thisInstance.deleteIndex(l);
                }
                thisInstance.putIndex(r, tmp);
            } else if (thisInstance.hasIndex(r)) {
                thisInstance.putIndex(l,
                    thisInstance.getIndex(r));
                thisInstance.deleteIndex(r);
            }
        }
        return Value.makeObjectValue(thisInstance);
    }

    /**
        shift
    */

    static long shift(
            final ESObject thisInstance) throws ThrownValue {

        /* First remember our entry */

        final long length = Convert.toUint32(
            thisInstance.getField(Names.length));

        // An empty object gets length written as 0 and returns undefined.
        if (length == 0) {
            thisInstance.putField(Names.length, Value.ZERO);
            return Value.UNDEFINED;
        }
        final long rc = thisInstance.getIndex(0L);

        /* Move every other element down by one */

        int i = 1;
        for (; i < length; i++) {
            // Holes move down as well: a missing index deletes the slot below it.
            if (thisInstance.hasIndex(i)) {
                thisInstance.putIndex(i - 1, thisInstance.getIndex(i));
            } else {
                thisInstance.deleteIndex(i - 1);
            }
        }
        // The old last slot is cleared and length drops by one: [a,b,c] returns a and leaves
        // [b,c].
        thisInstance.deleteIndex(length - 1);
        thisInstance.putField(Names.length, length - 1);
        return rc;
    }
    
    /**
        some
    */

    static long some( final GlobalObject globalObject, 
                            final ESObject thisInstance,
                            final HostFunction host,
                            final long callback,
                            final long funcThis) throws ThrownValue {
        return testSome(globalObject, thisInstance, host, callback, funcThis);
    }

    /**
        sort
    */


    static long sort(  final GlobalObject globalObject, 
                                  final ESObject thisInstance,
                                  final long thisFunction) throws ThrownValue {
        return sortValues(globalObject, thisInstance, thisFunction);
    }

    /**
        slice
    */

    static long slice( final ESObject thisInstance,
                             final long start,
                             final long end) throws
        ThrownValue {

        final boolean skipHoles = (thisInstance instanceof ESArray);

        /* Get length of array */
    
        final long length = Convert.toUint32(
            thisInstance.getField(Names.length));

        /* we have to do this the long way since we need indexable new array */
            
        final ESObject newObject;
        
        newObject = new ESArray();
        
        long from = 0L;
        
        // A type-2 start means 0 and a type-2 end means length; others are clamped by
        // resolveIndex. slice(1,-1) on length 5 copies indexes 1 to 3.
        if (Value.getType(start) != 2) {
            from = resolveIndex(Convert.toInteger(start), length);
        }
        
        long to = length;
        
        if (Value.getType(end) != 2) {
            to = resolveIndex(Convert.toInteger(end), length);
        }
        
        long newIndex = 0L;

        for (; from < to; from += 1L) {
            // Holes in an ESArray source stay holes, but newIndex still advances so positions are
            // kept.
            if (!skipHoles || thisInstance.hasIndex(from)) {
                newObject.putIndex(newIndex,
                    thisInstance.getElement(from));
            }
            newIndex += 1L;
        }

        // Length is set explicitly so trailing holes still count.
        newObject.putField(Names.length, newIndex);
    
        return (Value.makeObjectValue(newObject));
    }

    /**
        splice
    */

    static long splice( final ESObject thisInstance, 
                                final GlobalObject globalObject,
                                final HostFunction host, int argIndex) throws ThrownValue{

        final ESObject deletedStuff = new ESArray();
        long state =
            Value.makeObjectValue(deletedStuff);

        /*
         * Enumerate the debris that was deleted from the 
         * original array into the new array.
         */

        final boolean skipHoles = (thisInstance instanceof ESArray);

        final long length = Convert.toUint32(
            thisInstance.getField(Names.length));
        
        // start is clamped to 0..length and the count to 0..length-start: length 5, start -2,
        // count 10 gives start 3, count 2.
        final long start = resolveIndex(
            Convert.toInteger(host.getParm(argIndex)), length);
        
        long deleteNumber = Convert.toInteger(
            host.getParm(argIndex+1));

        if (deleteNumber < 0) {
            deleteNumber = 0;
        } else if (deleteNumber > length - start) {
            deleteNumber = length - start;
        }
         
        /*
         * Now choose the return value; version 120 returns undefined or the
         * single deleted element.
         */

        if (globalObject.version == 120) {
            // Version 120 returns undefined for no deletion and the element itself for one; two or
            // more still return the array.
            if (deleteNumber == 0) {
                state = Value.UNDEFINED;
            } else if (deleteNumber == 1) {
                state = thisInstance.getIndex(start);
            }
        }

        /* Copy the deleted elements over */

        for (int h = 0; h < deleteNumber; h++) {
            if ((!skipHoles) || thisInstance.hasIndex(start + h)) {
                deletedStuff.putIndex(
                    h, thisInstance.getIndex(start + h));
            }
        }

        deletedStuff.putField(Names.length, 
            Value.makeLongValue(deleteNumber));
            
        /* We now update the array - shift what's above the delete point */
        
        int itemCountPlus;
        
        // Inserted items are the arguments after start and count: argIndex 0 with 4 parms inserts
        // 2.
        if ((itemCountPlus = host.getNumParms() - 2 - argIndex) < 0) {
            itemCountPlus = 0;
        }
    
        // Growing moves the elements above the deleted range from the top down, so none is
        // overwritten before it is copied.
        if (itemCountPlus > deleteNumber) {
        /* Insertion causes expansion - scooch to make room */
        
            final long oldLength = length - deleteNumber;
            long copyTo = oldLength + deleteNumber - 1;
            long moveTo = oldLength + itemCountPlus - 1L;
            for (long i = oldLength; i > start; --i) {
                if (skipHoles) {
                    if (thisInstance.hasIndex(copyTo)) {
                        thisInstance.putIndex(moveTo,
                            thisInstance.getIndex(copyTo));
                    } else {
                        thisInstance.deleteIndex(moveTo);
                    }
                } else {
                    thisInstance.putIndex(moveTo,
                        thisInstance.getIndex(copyTo));
                }
                copyTo--;
                moveTo--;
            }
        } else if (itemCountPlus < deleteNumber) { 
        
            /* Contraction - scooch things (the stuff above) lower */
            
            final long oldLength = length - deleteNumber;
            
            // Shrinking copies upward from the bottom, then deletes the leftover top slots.
            long copyTo = start + deleteNumber;
            long moveTo = start + itemCountPlus;
            
            for (long i = start; i < oldLength; ++i) {
                if (skipHoles) {
                    if (thisInstance.hasIndex(copyTo)) {
                        thisInstance.putIndex(moveTo,
                            thisInstance.getIndex(copyTo));
                    } else {
                        thisInstance.deleteIndex(moveTo);
                    }
                } else {
                    thisInstance.putIndex(moveTo,
                        thisInstance.getIndex(copyTo));
                }
      
                copyTo++;
                moveTo++;
            }
            // Length 5, start 1, delete 3, insert 1: index 4 moves to 2, then 4 and 3 are deleted,
            // leaving length 3.
            long dix = length - 1L;
            moveTo = (length - 1L) - deleteNumber + itemCountPlus;
            for (long i = dix; i > moveTo; --i) {
                thisInstance.deleteIndex(i);
            }
        }
            
        // Skips the start and count arguments to reach the items to insert.
        argIndex += 2;
        long moveTo = start;
        /* Now we just copy over the new stuff and we're done */
            
        for (int i = 0; i < itemCountPlus; i++) {
            thisInstance.putIndex(moveTo,
                host.getParm(argIndex + i));
            moveTo++;
        }
    
        /*
         * Fixup the length.
         */
    
        thisInstance.putField(Names.length,
            length - deleteNumber + itemCountPlus);
        // Returns the array of removed elements unless version 120 replaced it above.
        return state;
    }

    /**
        unshift
    */
    static long unshift( final ESObject thisInstance,
                                   final HostFunction host,
                                   int index ) throws ThrownValue {

        final long length = Convert.toUint32(
            thisInstance.getField(Names.length));
    
        /* shift everything first */
        
        int addLen;
    
        // Every argument from index on is prepended, in order.
        addLen = host.getNumParms() - index;
        long from = length - 1;
        long to = from + addLen;
        // Elements move top-down by addLen so none is overwritten first; holes move as deleted
        // slots. [a,b] with x gives [x,a,b], length 3.
        while (from >= 0) {
            if (thisInstance.hasIndex(from)) {
                thisInstance.putIndex(to, thisInstance.getIndex(from));
            } else {
                thisInstance.deleteIndex(to);
            }
            --from;
            --to;
        }
    
        /* Now add our elements */
        for (int h = 0; h < addLen; h++) {
            thisInstance.putIndex(h,
                                host.getParm(h + index));
        }
            
        final long rc   = length + addLen;
        thisInstance.putField(Names.length, rc);
        return (Value.makeLongValue(rc));
    }

    /*
     * Creates an instance of 'Array'.
     */

    ArrayPrototype(final GlobalObject globalObject) {
        // Starts as an empty array whose prototype is the Object prototype.
        super(0L, globalObject);
        this.setPrototype(globalObject.objectPrototype);
    }

    /*
     * Adds the prototype methods.
     */

    final void installMembers(final GlobalObject globalObject)
        throws ThrownValue {
        this.addHostFunction(new ConcatFunction(this, Names.Array, Names.concat, 1, globalObject));
        this.addHostFunction(new EveryFunction(this, Names.Array, Names.every, 1, globalObject));
        this.addHostFunction(new FilterFunction(this, Names.Array, Names.filter, 1, globalObject));
        this.addHostFunction(new ForEachFunction(this, Names.Array, Names.forEach, 1, globalObject));
        this.addHostFunction(new IndexOfFunction(this, Names.Array, Names.indexOf, 1, globalObject));
        this.addHostFunction(new LastIndexOfFunction(this, Names.Array, Names.lastIndexOf, 1,
                                                     globalObject));
        this.addHostFunction(new MapFunction(this, Names.Array, Names.map, 1, globalObject));
        this.addHostFunction(new PopFunction(this, Names.Array, Names.pop, 0, globalObject));
        this.addHostFunction(new PushFunction(this, 0, Names.Array, Names.push, 1, globalObject));
        this.addHostFunction(new ReverseFunction(this, Names.Array, Names.reverse, 0, globalObject));
        this.addHostFunction(new ShiftFunction(this, Names.Array, Names.shift, 0, globalObject));
        this.addHostFunction(new SliceFunction(this, Names.Array, Names.slice, 2, globalObject));
        this.addHostFunction(new SomeFunction(this, Names.Array, Names.some, 1, globalObject));
        this.addHostFunction(new SortFunction(this, 0, Names.Array, Names.sort, 1, globalObject));
        this.addHostFunction(new SpliceFunction(this, Names.Array, Names.splice, 2, globalObject));
        this.addHostFunction(new UnshiftFunction(this, Names.Array, Names.unshift, 0, globalObject));
        this.addHostFunction(new JoinFunction(globalObject));
        this.addHostFunction(new ArrayToStringFunction(Names.toString, globalObject));
        this.addHostFunction(new ArrayToStringFunction(Names.toLocaleString, globalObject));
    }

    protected final int getNumInitialFields() {
        return 20;
    }
}
