package net.rim.ecmascript.runtime;

/**
 * Non-object arguments give false. So does any ancestor above the argument's direct prototype.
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

        // only the direct prototype of the argument is checked
        if ((value = Value.checkIfObjectValue(getParm(0))) != null
                && getThis() == value.getPrototype())
            isPrototypeOf = true;

        return Value.makeBooleanValue(isPrototypeOf);
    }
}
