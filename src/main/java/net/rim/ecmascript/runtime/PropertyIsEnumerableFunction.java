package net.rim.ecmascript.runtime;

/**
 * Returns true only for an own element whose attribute bit 2 is clear. Elements only reachable
 * through the prototype give false. Length is fixed at 1.
 */
final class PropertyIsEnumerableFunction extends HostFunction
{
    PropertyIsEnumerableFunction(ObjectBuiltins objBuiltins,
                                 String className, String objName,
                                 int length, GlobalObject object)
        throws ThrownValue
    {
        super(className, objName, 1, object);
    }


    @Override
    public final long run(GlobalObject object)
        throws ThrownValue
    {
        ESObject obj = getThis();
        long index = getParm(0);
        boolean hasElement = false;

        // Looks up the element directly instead of creating a String;
        // attribute bit 2 marks the element as not enumerable
        if (getThis().hasOwnElement(index))
            if ((obj.getElementAttributes(index) & 2) == 0)
                hasElement = true;

        return Value.makeBooleanValue(hasElement);
    }
}
