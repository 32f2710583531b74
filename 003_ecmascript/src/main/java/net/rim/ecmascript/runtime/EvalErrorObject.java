package net.rim.ecmascript.runtime;

/**
 * The ECMAScript %EvalError% object.
 */
final class EvalErrorObject extends NativeError
{
    /**
     * Builds EvalError instances from evalErrorPrototype.
     */
    static final class EvalErrorConstructor extends NativeError.ErrorConstructor
    {
        EvalErrorConstructor( GlobalObject  ownerVal)
        {
            super( Names.EvalError,        // name
                   ownerVal.evalErrorPrototype, // prototype
                   ownerVal);                 // owner
        }
    }

    EvalErrorObject(GlobalObject object)
    {
        // The prototype object for EvalError, which itself inherits from errorPrototype.
        super( Names.EvalError, object.errorPrototype);
    }


    @Override
    final void link( GlobalObject object)
    {
        // The constructor is attached in link, reading object.evalErrorConstructor at that time.
        setConstructor( object.evalErrorConstructor);
    }
}
