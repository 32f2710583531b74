/*
 * Backs the prototype some method. ArrayPrototype.some gets the receiver, the callback in argument
 * 0 and its this in argument 1, and returns true at the first truthy callback result, false if
 * none occurs.
 */
package net.rim.ecmascript.runtime;

final class SomeFunction extends HostFunction {
    SomeFunction(final ArrayPrototype arrayPrototype, 
                                final String className,
                                final String name, 
                                final int flag,
                                final GlobalObject globalObject)
        throws ThrownValue {
        // The arity is always 1.
        super(className, name, 1, globalObject);
    }

    /**
        some - see if some elements of a list return true 
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        return ArrayPrototype.some(globalObject, 
            this.getThis(), this, this.getParm(0), this.getParm(1));
    }
}
