/*
 * Backs the prototype shift method. ArrayPrototype.shift returns element 0, moves every later
 * element down one index, deletes the last slot and stores length - 1; an empty receiver gives
 * undefined.
 */
package net.rim.ecmascript.runtime;

final class ShiftFunction extends HostFunction {

    ShiftFunction(final ArrayPrototype arrayPrototype,
                           final String className,
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // Declares zero parameters.
        super(className, name, 0, globalObject);
    }

    /**
        shift
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* Remove the first element of the array */
        return ArrayPrototype.shift(this.getThis());
    }
}
