/*
 * Backs the prototype slice method. Arguments 0 and 1 become the start and end for
 * ArrayPrototype.slice, where negatives count back from the length and are clamped; for example,
 * length 5 with slice(-2) copies indexes 3 and 4.
 */
package net.rim.ecmascript.runtime;

final class SliceFunction extends HostFunction {
    SliceFunction(final ArrayPrototype arrayPrototype, 
                            final String className, 
                            final String name,
                            final int flag,
                            final GlobalObject globalObject)
        throws ThrownValue {
        // Declares two parameters, start and end.
        super(className, name, 2, globalObject);
    }

    /**
        slice - slice elements of list to another list 
    */
    
    public final long run(final GlobalObject globalObject)
        throws ThrownValue {
        return ArrayPrototype.slice(this.getThis(), 
            this.getParm(0), this.getParm(1));
    }
}
