package net.rim.ecmascript.runtime;

/**
 * An object whose fields and elements stand somewhere else (for instance in a host object): the
 * runtime reaches them through the redirect hooks requestFieldValue, notifyFieldChanged,
 * requestElementValue and notifyElementChanged, which a subclass overrides.
 */
public abstract class RedirectedObject extends ESObject {

    protected RedirectedObject(ESObject prototype) {
        super(Names.Object, prototype);
    }
}
