package net.rim.ecmascript.runtime;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.ecmascript.resources.J2SEConstants;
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

    /** The text and the compiler of a function compiled when it is first called, else null. */
    private String source;
    private Compiler compiler;

    /**
     * A script function whose text is compiled when it is first called.
     */
    ESFunction(String source, Compiler compiler, ScopeChain scope, GlobalObject global) {
        this(null, scope, global);
        this.source = source;
        this.compiler = compiler;
    }

    /**
     * @return the compiled code, compiled first if that was put off
     */
    CompiledScript getScript(GlobalObject global) throws ThrownValue {
        if (script == null && compiler != null) {
            try {
                script = compiler.compile().getFirstFunction();
            } catch (CompileError e) {
                throw ThrownValue.error(e.toString());
            }
            global.retainCompiledCode(compiler.getGlobalCompiledCode());
            compiler = null;
        }
        return script;
    }

    /**
     * The length field of a script function: its number of parameters, ReadOnly.
     */
    @Override
    public long requestFieldValue(String name)
            throws ThrownValue, FunctionThrowException, FunctionCallException, FunctionReturnException {
        if (name.equals(Names.length) && (script != null || compiler != null))
            return Value.makeIntegerValue(getScript(GlobalObject.getInstance()).paramCount);
        return super.requestFieldValue(name);
    }

    @Override
    public boolean notifyFieldChanged(String name, long value) throws ThrownValue {
        return name.equals(Names.length) && (script != null || compiler != null)
                || super.notifyFieldChanged(name, value);
    }

    ESFunction(ESObject prototype) {
        super(Names.Function, prototype);
    }

    /**
     * @return the source text of the function
     */
    public String getSource() {
        if (source != null)
            return source;
        return script != null && script.source != null ? script.source : Resources.getString(J2SEConstants.compilerSourceNotAvailable);
    }
}
