package net.rim.ecmascript.runtime;

/**
 * A namespace value: a prefix and a URI, held in the ReadOnly fields prefix and uri (a null URI
 * reads as undefined).
 */
class ESNamespace extends ESObject {

    ESNamespace(GlobalObject global, String prefix, String uri) {
        super(Names.Namespace, global.namespacePrototype);
        setNames(prefix, uri);
    }

    /**
     * The form for the Namespace prototype, made while the global object is being built.
     */
    ESNamespace(GlobalObject global, String prefix, String uri, boolean bootstrap) {
        super(Names.Namespace, global.namespacePrototype, bootstrap);
        setNames(prefix, uri);
    }

    private void setNames(String prefix, String uri) {
        addField(Names.prefix, 7, Value.makeStringValue(prefix));
        addField(Names.uri, 7, uri == null ? Value.UNDEFINED : Value.makeStringValue(uri));
    }
}
