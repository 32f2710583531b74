package net.rim.ecmascript.runtime;

/**
 * Removes and returns the last element of the this value; extra constructor arguments are unused.
 */
final class PopFunction extends HostFunction {
    PopFunction(final ArrayPrototype arrayPrototype,
                           final String name,
                           final String propName,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        super(name, propName, 0, globalObject);
    }

    /**
        pop - Remove the last element of the array
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        return ArrayPrototype.pop(this.getThis());
    }


}
