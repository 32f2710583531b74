package net.rim.ecmascript.runtime;

/**
 * The ECMAScript %ReferenceError% object.
 */
final class ReferenceErrorObject extends NativeError
{
    /**
     * Builds ReferenceError instances from referenceErrorPrototype.
     */
    static final class ReferenceErrorConstructor extends NativeError.ErrorConstructor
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
    final void link( GlobalObject object)
    {
        // The constructor is attached in link rather than in the constructor, reading
        // object.referenceErrorConstructor at that time.
        setConstructor( object.referenceErrorConstructor);
    }
}
