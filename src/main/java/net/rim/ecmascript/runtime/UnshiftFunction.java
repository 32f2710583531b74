/*
 * Backs the prototype unshift method. ArrayPrototype.unshift moves each element up by the argument
 * count, working from the end so nothing is overwritten, then writes the arguments from index 0
 * and returns the new length.
 */
package net.rim.ecmascript.runtime;

final class UnshiftFunction extends HostFunction {

    UnshiftFunction(final ArrayPrototype arrayPrototype,
                           final String className,
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // Declares zero parameters.
        super(className, name, 0, globalObject);
    }


    public final long run(final GlobalObject globalObject)
        throws ThrownValue {

        /* Add elements to the front of the list */

        return ArrayPrototype.unshift(this.getThis(), this, 0);
    }
}
