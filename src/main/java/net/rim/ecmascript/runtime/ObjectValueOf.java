/*
 * Host function with length 0 that returns its this object itself as an object value, with no
 * conversion.
 */
package net.rim.ecmascript.runtime;

final class ObjectValueOf extends HostFunction
{
    ObjectValueOf(ObjectBuiltins objBuiltins, String className,
                  String objName, int length, GlobalObject object)
    {
        super(className, objName, 0, object);
    }


    @Override
    public final long run(GlobalObject object)
    {
        return Value.makeObjectValue(getThis());
    }
}
