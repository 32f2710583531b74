/*
 * Backs the prototype push method. run gives ArrayPrototype.push the receiver and argument index
 * 0, so every argument is stored from the current length upward; the result is the new length, or
 * the last pushed value under version 120.
 */
package net.rim.ecmascript.runtime;

final class PushFunction extends HostFunction {

    PushFunction(final ArrayPrototype arrayPrototype,
                           final int pfsi,
                           final String className,
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // The leading 32 goes to the superclass unchanged.
        super(32, className, name, 1, globalObject);
    }

    /**
        push
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {


        /* Add elements to the end of the list */

        return ArrayPrototype.push(this.getThis(), globalObject, this, 0);
    }
}
