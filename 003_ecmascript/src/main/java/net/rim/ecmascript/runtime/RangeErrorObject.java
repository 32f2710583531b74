package net.rim.ecmascript.runtime;

/**
 * The ECMAScript %RangeError% object.
 */
final class RangeErrorObject extends NativeError
{
    /**
     * Builds RangeError instances from rangeErrorPrototype.
     */
    static final class RangeErrorConstructor extends NativeError.ErrorConstructor
    {
        RangeErrorConstructor( GlobalObject  object)
        {
            super( Names.RangeError,     // name
                   object.rangeErrorPrototype,    // prototype
                   object);           // owner
        }
    }

    RangeErrorObject(GlobalObject object)
    {
        // The prototype object for RangeError, which itself inherits from errorPrototype.
        super( Names.RangeError, object.errorPrototype);
    }


    @Override
    final void link(GlobalObject object)
    {
        // The constructor is attached in link, reading object.rangeErrorConstructor at that time.
        setConstructor(object.rangeErrorConstructor);
    }
}
