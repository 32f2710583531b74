/*
 * Adapts an engine-side ESFunction to the ScriptableFunction host interface so that Java code can
 * call, construct and inspect it. For invoke and construct, the engine converts the Java
 * this-object and arguments into engine values, runs the function, and converts the result back. A
 * ThrownValue raised by the engine is converted through the engine and rethrown to the Java
 * caller. Field and element access delegate to the wrapped function, converting values in each
 * direction.
 */
package net.rim.ecmascript.engine;

import java.util.Vector;

import net.rim.device.api.script.Scriptable;
import net.rim.device.api.script.ScriptableFunction;
import net.rim.ecmascript.runtime.ESFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.Misc;

/**
 *    Glue code between Java executable stuff and ECMAScript Function
 * objects.
 */
public class HostFunctionWrapper extends ScriptableFunction
{
    private ECMAScriptEngine engine;
    private ESFunction function;

    public HostFunctionWrapper(final ECMAScriptEngine engine, final ESFunction function) {
        this.engine = engine;
        this.function = function;
    }

    protected ESFunction getESFunction() {
        return function;
    }

    /**
     * Rejects null because invoke, construct, getParent and the field and element methods all use
     * function directly.
     */
    protected void setESFunction(final ESFunction function) {
        if (function == null)
            throw new NullPointerException();
        this.function = function;
    }

    /**
     * A null args array yields null rather than an empty array. Otherwise each element is
     * converted with a null name into a long array of the same length, so {"a", 2} gives a
     * long[2].
     */
    protected long[] javaToEcma(final Object[] args) throws ThrownValue {
        long[] ecmaArgs = null;

        if (args != null) {
            final int length;

            ecmaArgs = new long[length = args.length];

            for (int i = length - 1; i >= 0; i--)
                ecmaArgs[i] = engine.javaToEcma(null, args[i]);
        }

        return ecmaArgs;
    }

    @Override
    public Object invoke(final Object thisObj, final Object[] args) {
        try {
            return engine.ecmaToJava(engine.callFunction(function, engine.javaToESObject(null, thisObj), javaToEcma(args)));
        }
        catch (ThrownValue thrown) {
            throw engine.ecmaToJava(thrown);
        }
    }

    @Override
    public Object construct(final Object thisObj, final Object[] args) {
        try {
            return engine.ecmaToJava(engine.callConstructor(function, engine.javaToESObject(null, thisObj), javaToEcma(args)));
        }
        catch (ThrownValue thrown) {
            throw engine.ecmaToJava(thrown);
        }
    }

    @Override
    public Scriptable getParent() {
        final Object parent;

        // Only a prototype that converts to a Scriptable is reported as the parent; any other
        // result gives null.
        if ((parent = engine.esobjectToJava(function.getPrototype())) instanceof Scriptable)
            return (Scriptable) parent;

        return null;
    }

    @Override
    public void enumerateFields(final Vector fields) {
        function.enumerate(fields, false);
    }

    @Override
    public Object getField(final String name) throws Exception {
        return engine.ecmaToJava(function.getField(Misc.stringIntern(name)));
    }

    @Override
    public boolean putField(final String name, final Object value) throws Exception {
        // Unlike putElement, this passes the field name to the conversion.
        return function.putField(Misc.stringIntern(name), engine.javaToEcma(name, value));
    }

    @Override
    public int getElementCount() {
        // The cast truncates any array length that lies outside the int range.
        return (int) function.getArrayLength();
    }

    @Override
    public Object getElement(final int index) throws Exception {
        // The int index is wrapped as an integer Value before the lookup.
        return engine.ecmaToJava(function.getElement(Value.makeIntegerValue(index)));
    }

    @Override
    public boolean putElement(final int index, final Object value) throws Exception {
        return function.putElement(Value.makeIntegerValue(index), engine.javaToEcma(null, value));
    }
}
