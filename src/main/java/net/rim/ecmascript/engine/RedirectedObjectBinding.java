package net.rim.ecmascript.engine;

import java.util.Vector;

import net.rim.device.api.script.Scriptable;
import net.rim.ecmascript.runtime.ESObject;
import net.rim.ecmascript.runtime.RedirectedObject;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

/**
 * What a script gets for a host Scriptable: fields and elements the script has not set itself
 * are read from and written to the Scriptable. A field the Scriptable leaves undefined is looked
 * up on the prototype, which stands for the Scriptable's parent.
 */
public class RedirectedObjectBinding extends RedirectedObject implements ECMABinding {
    private final ECMAScriptEngine engine;
    private final Scriptable target;

    public RedirectedObjectBinding(ECMAScriptEngine engine, Scriptable target, ESObject prototype) {
        super(prototype);
        this.engine = engine;
        this.target = target;
    }

    public Object getBoundObject() {
        return target;
    }

    public long requestFieldValue(String field) throws ThrownValue {
        return getScriptableField(engine, target, field);
    }

    public boolean notifyFieldChanged(String field, long value) throws ThrownValue {
        return putScriptableField(engine, target, field, value);
    }

    public long requestElementValue(long index) throws ThrownValue {
        return getScriptableElement(engine, target, index);
    }

    public boolean notifyElementChanged(long index, long value) throws ThrownValue {
        return putScriptableElement(engine, target, index, value);
    }

    public void enumerate(Vector result, boolean includePrototypeChain) {
        super.enumerate(result, includePrototypeChain);
        enumerateScriptableFields(target, result);
    }

    /**
     * Reads a field of a Scriptable; Value.DEFAULT when the Scriptable leaves it undefined.
     */
    static long getScriptableField(ECMAScriptEngine engine, Scriptable s, String field) throws ThrownValue {
        Object value;
        try {
            value = s.getField(field);
        } catch (Exception e) {
            throw engine.javaToEcma(e);
        }
        return value == Scriptable.UNDEFINED ? Value.DEFAULT : engine.javaToEcma(field, value);
    }

    /**
     * Writes a field of a Scriptable; true when the Scriptable took the value.
     */
    static boolean putScriptableField(ECMAScriptEngine engine, Scriptable s, String field, long value) throws ThrownValue {
        try {
            return s.putField(field, engine.ecmaToJava(value));
        } catch (Exception e) {
            throw engine.javaToEcma(e);
        }
    }

    /**
     * Reads an element of a Scriptable; Value.DEFAULT when the Scriptable leaves it undefined.
     */
    static long getScriptableElement(ECMAScriptEngine engine, Scriptable s, long index) throws ThrownValue {
        Object value;
        try {
            value = s.getElement((int) index);
        } catch (Exception e) {
            throw engine.javaToEcma(e);
        }
        return value == Scriptable.UNDEFINED ? Value.DEFAULT : engine.javaToEcma(null, value);
    }

    /**
     * Writes an element of a Scriptable; true when the Scriptable took the value.
     */
    static boolean putScriptableElement(ECMAScriptEngine engine, Scriptable s, long index, long value) throws ThrownValue {
        try {
            return s.putElement((int) index, engine.ecmaToJava(value));
        } catch (Exception e) {
            throw engine.javaToEcma(e);
        }
    }

    /**
     * Adds the names of a Scriptable's fields.
     */
    static void enumerateScriptableFields(Scriptable s, Vector names) {
        s.enumerateFields(names);
    }
}
