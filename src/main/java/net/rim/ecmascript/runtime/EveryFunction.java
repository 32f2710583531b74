/*
 * Backs the prototype every method. run passes the receiver, argument 0 as the callback and
 * argument 1 as the callback's this to ArrayPrototype.every, which gives false at the first falsy
 * callback result and true otherwise.
 */
package net.rim.ecmascript.runtime;

final class EveryFunction extends HostFunction {
    EveryFunction(final ArrayPrototype arrayPrototype,
                           final String className, 
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // The declared parameter count is always 1.
        super(className, name, 1, globalObject);
    }

   /**
        every - check every element in the list for true over a
                function
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        return ArrayPrototype.every(globalObject, 
            this.getThis(), this, this.getParm(0), this.getParm(1));
    }
}
