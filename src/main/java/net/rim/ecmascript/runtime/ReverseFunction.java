/*
 * Backs the prototype reverse method. ArrayPrototype.reverse swaps elements in place pairwise from
 * both ends toward the middle, moves holes along with values, and returns the receiver itself.
 */
package net.rim.ecmascript.runtime;

final class ReverseFunction extends HostFunction {
    ReverseFunction(final ArrayPrototype arrayPrototype,
                           final String className,
                           final String name,
                           final int flag, 
                           final GlobalObject globalObject)
        throws ThrownValue {
        // Declares zero parameters.
        super(className, name, 0, globalObject);
    }

    /**
        reverse 
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* Reverse the order of elements in a list */
        return ArrayPrototype.reverse(this.getThis());
    }
}
