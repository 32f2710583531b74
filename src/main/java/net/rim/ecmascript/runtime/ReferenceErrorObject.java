package net.rim.ecmascript.runtime;

/**
 * The ECMAScript %ReferenceError% object.
 */
final class ReferenceErrorObject extends ErrorObject
{
    /**
     * Builds ReferenceError instances from referenceErrorPrototype.
     */
    static final class ReferenceErrorConstructor extends ErrorObject.ErrorConstructor
    {
        ReferenceErrorConstructor(GlobalObject object)
        {
            super( Names.ReferenceError,            // name
                   object.referenceErrorPrototype,  // prototype
                   object);                         // owner
        }
    }

    ReferenceErrorObject(GlobalObject object)
    {
        // The prototype object for ReferenceError, which itself inherits from errorPrototype.
        super( Names.ReferenceError, object.errorPrototype);
    }


    @Override
    final void installMembers( GlobalObject object)
    {
        // The constructor is attached in installMembers rather than in the constructor, reading
        // object.referenceErrorConstructor at that time.
        addErrorFields( object.referenceErrorConstructor);
    }
}
