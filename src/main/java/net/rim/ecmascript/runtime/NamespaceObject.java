/*
 * Provides the Namespace constructor and the prototype object it builds on. The constructor turns
 * parameter 0 into a prefix and parameter 1 into a uri, and wraps them in a new ESNamespace. The
 * prototype object has an empty prefix and uri and inherits from the object prototype.
 */
package net.rim.ecmascript.runtime;

/**
 * The ECMAScript %Namespace% object.
 */
final class NamespaceObject extends ESNamespace
{
    /**
     * Namespace constructor
     */
    static final class NamespaceConstructor extends Constructor
    {
        NamespaceConstructor(GlobalObject object)
        {
            super( Names.Namespace, // objName
                   object.namespacePrototype,
                   object);      // owner
        }


        // namespace [prefix], [uri]
        @Override
        public final long run(GlobalObject object)
            throws ThrownValue
        {
            long value;
            String prefix;
            String uri;

            // A parameter of type code 2 gives an empty prefix, but a uri of that type becomes
            // null rather than empty.
            if (Value.getType(value = getParm(0)) == 2)
                prefix = "";
            else
                prefix = Convert.toString(value);

            if (Value.getType(value = getParm(1)) == 2)
                uri = null;
            else
                uri = Convert.toString(value);

            return Value.makeObjectValue(new ESNamespace(object, prefix, uri));
        }
    }

    NamespaceObject(GlobalObject owner)
    {
        super(owner, "", "", true);
        setPrototype(owner.objectPrototype);
    }
}
