/*
 * Backs the prototype splice method. With argument index 0, argument 0 is the start, argument 1
 * the delete count, and the rest are inserted; ArrayPrototype.splice shifts the tail to fit and
 * returns the removed elements in a new array, except under version 120.
 */
package net.rim.ecmascript.runtime;

final class SpliceFunction extends HostFunction {
    SpliceFunction(final ArrayPrototype arrayPrototype, 
                           final String className,
                           final String name, 
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // Declares two parameters, start and delete count.
        super(className, name, 2, globalObject);
    }

    /**
        splice
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* splice elements of list into another list */
        return ArrayPrototype.splice(this.getThis(), globalObject, 
                                    this, 0);
    }
}
