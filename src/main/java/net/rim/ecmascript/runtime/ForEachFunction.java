/*
 * Backs the prototype forEach method. run forwards the receiver, the callback in argument 0 and
 * its this value in argument 1 to ArrayPrototype.forEach, which invokes the callback per element
 * and returns Value.DEFAULT.
 */
package net.rim.ecmascript.runtime;

final class ForEachFunction extends HostFunction {

    ForEachFunction(final ArrayPrototype arrayPrototype,
                           final String className, 
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // The arity is always 1.
        super(className, name, 1, globalObject);
    }

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* call a function on every element in the list */
        return ArrayPrototype.forEach(globalObject, 
            this.getThis(), this, this.getParm(0), this.getParm(1));
    }
}
