package net.rim.ecmascript.runtime;

/**
 * The ECMAScript %EvalError% object.
 */
final class EvalErrorObject extends ErrorObject
{
    /**
     * Builds EvalError instances from evalErrorPrototype.
     */
    static final class EvalErrorConstructor extends ErrorObject.ErrorConstructor
    {
        EvalErrorConstructor( GlobalObject  object)
        {
            super( Names.EvalError,        // name
                   object.evalErrorPrototype, // prototype
                   object);                 // owner
        }
    }

    EvalErrorObject(GlobalObject object)
    {
        // The prototype object for EvalError, which itself inherits from errorPrototype.
        super( Names.EvalError, object.errorPrototype);
    }


    @Override
    final void installMembers( GlobalObject object)
    {
        // The constructor is attached in installMembers, reading object.evalErrorConstructor at that time.
        addErrorFields( object.evalErrorConstructor);
    }
}
