package net.rim.ecmascript.runtime;

/**
 * Sorts the this value in place with parm 0 as compare function; pfsi, flag and arrayPrototype are
 * not read.
 */
final class SortFunction extends HostFunction {
   
    SortFunction(final ArrayPrototype arrayPrototype,
                           final int pfsi,
                           final String name,
                           final String propName,
                           final int flag,
                           final GlobalObject globalObject)
        throws ThrownValue {
        super(41, name, propName, 1, globalObject);
    }

    /**
        sort
    */

    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        return ArrayPrototype.sort(globalObject, 
            this.getThis(), this.getParm(0));
    }
}
