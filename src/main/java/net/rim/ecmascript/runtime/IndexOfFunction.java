/*
 * Backs the prototype indexOf method. The receiver, the sought value in argument 0 and a start
 * index in argument 1 go to ArrayPrototype.indexOf, which searches forward with strict equality
 * and gives -1 when nothing matches.
 */
package net.rim.ecmascript.runtime;

final class IndexOfFunction extends HostFunction {
    IndexOfFunction(final ArrayPrototype arrayPrototype,
                           final String className,
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // The arity is always 1.
        super(className, name, 1, globalObject);
    }

    /**
        indexOf
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* Find the first index of an element in the list */

        return ArrayPrototype.indexOf(this.getThis(), 
                this.getParm(0), this.getParm(1));
    }

}
