package net.rim.ecmascript.runtime;

/**
 * Non-object arguments give false.
 * Length is fixed at 1.
 */
final class IsPrototypeOfFunction extends HostFunction
{
    IsPrototypeOfFunction(ObjectBuiltins objBuiltins,
                          String className, String objName,
                          int length, GlobalObject object)
    {
        super(className, objName, 1, object);
    }


    @Override
    public final long run(GlobalObject object)
    {
        ESObject value;
        boolean  isPrototypeOf = false;

        // the direct prototype of the argument first, then the ones up its chain
        if ((value = Value.checkIfObjectValue(getParm(0))) != null
                && getThis() == value.getPrototype())
            isPrototypeOf = true;
        while (!isPrototypeOf && value != null && (value = value.getPrototype()) != null)
            isPrototypeOf = getThis() == value.getPrototype();

        return Value.makeBooleanValue(isPrototypeOf);
    }
}
