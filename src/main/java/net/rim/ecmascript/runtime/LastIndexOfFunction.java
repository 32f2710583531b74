/*
 * Backs the prototype lastIndexOf method. ArrayPrototype.lastIndexOf gets the receiver, the sought
 * value in argument 0 and a start index in argument 1, scans down to index 0 with strict equality,
 * and gives -1 when nothing matches.
 */
package net.rim.ecmascript.runtime;

final class LastIndexOfFunction extends HostFunction {
    LastIndexOfFunction(final ArrayPrototype arrayPrototype, 
                                final String className,
                                final String name,
                                final int flag,
                                final GlobalObject globalObject)
        throws ThrownValue {
        // The arity is always 1.
        super(className, name, 1, globalObject);
    }


    /**
        lastIndexOf
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* Find the last index of an element in the list */
        return ArrayPrototype.lastIndexOf(this.getThis(), 
            this.getParm(0), this.getParm(1));
    }
}
