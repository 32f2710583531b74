package net.rim.ecmascript.runtime;

/**
 * Maps the this value through parm 0, with parm 1 as the callback's this; extra constructor
 * arguments are unused.
 */
final class MapFunction extends HostFunction {

    MapFunction(final ArrayPrototype arrayPrototype,
                           final String className, 
                           final String name,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        super(className, name, 1, globalObject);
    }


    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        /* map the elements of the list through a function into a new list */
        return ArrayPrototype.map(globalObject, 
            this.getThis(), this, this.getParm(0), this.getParm(1));
    }
}
