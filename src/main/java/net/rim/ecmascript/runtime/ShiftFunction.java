package net.rim.ecmascript.runtime;

/**
 * Removes and returns the first element of the this value. The extra constructor arguments are not
 * read.
 */
final class ShiftFunction extends HostFunction {

    ShiftFunction(final ArrayPrototype arrayPrototype,
                           final String name,
                           final String propName,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        super(name, propName, 0, globalObject);
    }

    /**
        shift
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* Remove the first element of the array */
        return ArrayPrototype.shift(this.getThis());
    }
}
