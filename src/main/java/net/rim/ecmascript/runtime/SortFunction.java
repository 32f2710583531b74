/*
 * Backs the prototype sort method. Argument 0 is the optional comparator passed to
 * ArrayPrototype.sort, which sorts the receiver's indexed values in place, puts Value.DEFAULT
 * entries last as deleted indexes, and returns the receiver.
 */
package net.rim.ecmascript.runtime;

final class SortFunction extends HostFunction {
   
    SortFunction(final ArrayPrototype arrayPrototype,
                           final int pfsi,
                           final String className,
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // The leading 41 goes to the superclass unchanged.
        super(41, className, name, 1, globalObject);
    }

    /**
        sort
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        return ArrayPrototype.sort(globalObject, 
            this.getThis(), this.getParm(0));
    }
}
