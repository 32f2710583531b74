package net.rim.ecmascript.runtime;

/**
 * A built-in constructor: a HostFunction whose prototype field is the prototype of the objects
 * it makes.
 */
class Constructor extends HostFunction {

    Constructor(String name, ESObject prototype, GlobalObject global) {
        this(0, name, prototype, 1, global);
    }

    Constructor(int id, String name, ESObject prototype, int length, GlobalObject global) {
        super(id, Names.Function, name, length, global);
        addField(Names.prototype, 7, Value.makeObjectValue(prototype));
    }
}
