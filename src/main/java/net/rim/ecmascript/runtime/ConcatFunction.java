/*
 * Backs the prototype concat method. run passes the receiver and this host object to
 * ArrayPrototype.concat with argument index 0, so every call argument is added after the
 * receiver's elements.
 */
package net.rim.ecmascript.runtime;

final class ConcatFunction extends HostFunction {
    ConcatFunction(final ArrayPrototype arrayPrototype,
                           final String className,
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // The declared parameter count is always 1, whatever flag is passed in.
        super(className, name, 1, globalObject);
    }


    /**
        concat
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* concat all the elements of the list into a new list */
        return ArrayPrototype.concat(this.getThis(), this, 0);
    }

}
