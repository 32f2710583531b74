/*
 * Backs the prototype filter method by forwarding the receiver, the callback in argument 0 and its
 * this in argument 1 to ArrayPrototype.filter, which copies elements with truthy callback results
 * into a new array.
 */
package net.rim.ecmascript.runtime;

final class FilterFunction extends HostFunction {
    FilterFunction(final ArrayPrototype arrayPrototype,
                   final String className, 
                   final String name,
                   final int flag,
                   final GlobalObject globalObject)
        throws ThrownValue {
        // The arity is always 1, whatever flag is given.
        super(className, name, 1, globalObject);
    }


    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* filter elements of list and put those into a set */
        return ArrayPrototype.filter(globalObject, 
            this.getThis(), this, this.getParm(0), this.getParm(1));
    }
}
