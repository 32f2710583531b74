package net.rim.ecmascript.runtime;

import net.rim.ecmascript.util.Resources;

/**
 * A callable object: a compiled script function, or a HostFunction written in Java.
 */
public class ESFunction extends ESObject {

    /** The compiled code of a script function, null for a HostFunction. */
    CompiledScript script;

    /** The scope chain a script function was made in. */
    ScopeChain scope;

    /**
     * A script function made from compiled code in a scope.
     */
    public ESFunction(CompiledScript script, ScopeChain scope, GlobalObject global) {
        super(Names.Function, global.functionPrototype);
        this.script = script;
        this.scope = scope;
        ESObject prototype = new ESObject(Names.Object, global.objectPrototype);
        prototype.addField(Names.constructor, 2, Value.makeObjectValue(this));
        addField(Names.prototype, 4, Value.makeObjectValue(prototype));
    }

    ESFunction(ESObject prototype) {
        super(Names.Function, prototype);
    }

    /**
     * @return the source text of the function
     */
    public String getSource() {
        return Resources.getString(19);
    }
}
