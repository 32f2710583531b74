/*
 * Backs the prototype pop method by handing the receiver to ArrayPrototype.pop. That method
 * removes and returns the element at length - 1 and stores the reduced length; an empty receiver
 * gives undefined.
 */
package net.rim.ecmascript.runtime;

final class PopFunction extends HostFunction {
    PopFunction(final ArrayPrototype arrayPrototype,
                           final String className,
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        // Declares zero parameters.
        super(className, name, 0, globalObject);
    }

    /**
        pop - Remove the last element of the array
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        return ArrayPrototype.pop(this.getThis());
    }


}
