/*
 * Host function that tells whether its this object has parameter 0 as an own element, passing the
 * raw value to hasOwnElement rather than converting it to a string first.
 */
package net.rim.ecmascript.runtime;

final class HasOwnPropertyFunction extends HostFunction
{
    HasOwnPropertyFunction(ObjectBuiltins objBuiltins, String className,
                           String objName, int length,
                           GlobalObject object)
        throws ThrownValue
    {
        super(className, objName, 1, object);
    }


    @Override
    public final long run(GlobalObject object)
        throws ThrownValue
    {
        long index = getParm(0);
        // Looks up the element directly instead of creating a String
        return Value.makeBooleanValue(getThis().hasOwnElement(index));
    }
}
