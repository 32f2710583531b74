package net.rim.ecmascript.runtime;

/**
 * The ECMAScript %RangeError% object.
 */
final class RangeErrorObject extends ErrorObject
{
    /**
     * Builds RangeError instances from rangeErrorPrototype.
     */
    static final class RangeErrorConstructor extends ErrorObject.ErrorConstructor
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
    final void installMembers(GlobalObject object)
    {
        // The constructor is attached in installMembers, reading object.rangeErrorConstructor at that time.
        addErrorFields(object.rangeErrorConstructor);
    }
}
