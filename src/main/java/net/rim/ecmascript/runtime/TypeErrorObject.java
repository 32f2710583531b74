package net.rim.ecmascript.runtime;

/**
 * The ECMAScript %TypeError% object.
 */
final class TypeErrorObject extends ErrorObject
{
    /**
     * Builds TypeError instances from typeErrorPrototype.
     */
    static final class TypeErrorConstructor extends ErrorObject.ErrorConstructor
    {
        TypeErrorConstructor( GlobalObject  object)
        {
            super( Names.TypeError,     // name
                   object.typeErrorPrototype,    // prototype
                   object);           // owner
        }
    }

    TypeErrorObject(GlobalObject object)
    {
        // The prototype object for TypeError, which itself inherits from errorPrototype.
        super( Names.TypeError, object.errorPrototype);
    }


    @Override
    final void installMembers(GlobalObject object)
    {
        addErrorFields(object.typeErrorConstructor);
    }
}
